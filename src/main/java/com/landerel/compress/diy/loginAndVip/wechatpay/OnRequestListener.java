/*
 * WechatPayTools calls it with -1 when the request cannot be sent, or with the code from WeChat's
 * reply.
 */
package com.landerel.compress.diy.loginAndVip.wechatpay;

/**
 * Pay result: code 0 means paid, anything else failed with errInfo.
 */
public interface OnRequestListener {
    void onCallback(int code, String errInfo);
}
