/*
 * Holds the inner data of a JoJoJsRequestBean: the method the page names, an eventId, and the
 * parameters map. The map's keys are the names that @JoJoJsParameter gives a method's parameters.
 */
package cn.ralneza.android.core.base.webview.bean;

import java.util.Map;

public class JoJoJsRequestDataBean {
    private String method;
    private String eventId;
    private Map<String, Object> parameters;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
}
