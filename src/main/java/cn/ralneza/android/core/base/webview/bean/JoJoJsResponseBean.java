package cn.ralneza.android.core.base.webview.bean;

/**
 * The answer sent back to the page: status, msg, data and the request it answers.
 */
public class JoJoJsResponseBean<T> {
    private int status;
    private String msg;
    private Object data;
    private T originalData;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setOriginalData(T originalData) {
        this.originalData = originalData;
    }
}
