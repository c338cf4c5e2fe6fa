package com.landerel.compress.diy.loginAndVip.wechatpay;

/**
 * WeChat user-info reply; errcode is set only on failure.
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
