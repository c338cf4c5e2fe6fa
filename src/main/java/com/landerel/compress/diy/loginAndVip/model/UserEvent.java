package com.landerel.compress.diy.loginAndVip.model;

/**
 * 描述：登录成功后通过事件总线发送的用户变更事件。
 */
public class UserEvent {
}
