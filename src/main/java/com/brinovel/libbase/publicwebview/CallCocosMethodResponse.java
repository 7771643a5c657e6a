package com.brinovel.libbase.publicwebview;

/**
 * The answer of a JS method of JoJoExtendsJSInterface, sent to the page as JSON.
 */
public class CallCocosMethodResponse {
    private int status;
    private String msg;
    private String data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(String data) {
        this.data = data;
    }
}
