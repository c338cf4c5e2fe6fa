/*
 * Plain holder of an account reply; fields start at their defaults (code 0, msg and obj null)
 * until the setters fill them, and the getters return exactly what was set.
 */
package com.landerel.compress.diy.loginAndVip.model;

/**
 * Account API reply: status code, message and the user record.
 */
public class ApiModel {

    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(User obj) {
        this.obj = obj;
    }
}
