/*
 * The product list is stored and returned as the same List object, so changes made through getObj
 * show up in the model.
 */
package com.landerel.compress.diy.loginAndVip.model;

import java.util.List;

/**
 * VIP price list reply: status code, message and the products on sale.
 */
public class VipConfigModel {

    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(List<VipGoodsModel> obj) {
        this.obj = obj;
    }
}
