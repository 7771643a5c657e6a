package cn.ralneza.android.core.base.webview.bean;

/**
 * The answer of an asynchronous JS method: status, msg and data (a JSON object as a string).
 */
public class JoJoJsDataBean {
    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
