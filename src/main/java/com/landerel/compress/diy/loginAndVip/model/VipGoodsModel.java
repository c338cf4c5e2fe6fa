/*
 * Describes one purchasable membership product: app, keys, name, original and current price, and
 * state, all held as Strings behind plain getters and setters. Three constants give the month,
 * year and permanent membership labels as Chinese text.
 */
package com.landerel.compress.diy.loginAndVip.model;

public class VipGoodsModel {

    public final static String MONTH_VIP = "月度会员";
    public final static String YEAR_VIP = "年度会员";
    public final static String FOREVER_VIP = "永久会员";

    private String appName;
    private String key;
    private String productKey;
    private String productName;
    /**
     * Both prices are text, so comparing the original price with the current one or showing a
     * discount needs parsing by the caller; nothing here checks the format.
     */
    private String productOriginalPrice;
    private String productPrice;
    /**
     * Kept verbatim; no allowed values are defined for it here.
     */
    private String productState;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
