/*
 * Order data fixed at construction; only the order number has a getter, and WechatPayTools puts it
 * into the pay request's extData.
 */
package com.landerel.compress.diy.loginAndVip.wechatpay;

/**
 * One WeChat Pay order: price in fen, body is the goods text.
 */
public class WechatModel {

    private final String orderNo;
    private final String price;
    private final String body;
    private final String packageName;
    private final String notifyUrl;

    public WechatModel(String orderNo, String price, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.price = price;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
