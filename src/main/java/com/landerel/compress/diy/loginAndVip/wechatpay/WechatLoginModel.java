/*
 * Public fields named as in the reply, including the snake_case access_token.
 */
package com.landerel.compress.diy.loginAndVip.wechatpay;

/**
 * WeChat OAuth access-token reply.
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
