package com.mobile.auth.gatewayauth.model;

/*
 * Stand-in for Aliyun's one-key login SDK (com.mobile.auth.gatewayauth), which no registry serves:
 * one result, sent to the TokenResultListener as JSON and parsed back with fastjson.
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
