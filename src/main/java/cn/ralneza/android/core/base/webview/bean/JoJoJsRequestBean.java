package cn.ralneza.android.core.base.webview.bean;

/**
 * A request between page and app: {"data": {"method", "eventId", "parameters"}}.
 */
public class JoJoJsRequestBean {
    private JoJoJsRequestDataBean data;

    public JoJoJsRequestDataBean getData() {
        return data;
    }

    public void setData(JoJoJsRequestDataBean data) {
        this.data = data;
    }
}
