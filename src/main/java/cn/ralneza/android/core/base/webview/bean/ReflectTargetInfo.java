package cn.ralneza.android.core.base.webview.bean;

import java.lang.reflect.Method;

/**
 * A registered JS method: its object, the method, the names of its parameters and, for an
 * asynchronous one, the name of its callback (null for a synchronous one).
 */
public class ReflectTargetInfo {
    private Object targetObject;
    private Method method;
    private String[] methodParameterNames;
    private String callBack;

    public Object getTargetObject() {
        return targetObject;
    }

    public void setTargetObject(Object targetObject) {
        this.targetObject = targetObject;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String[] getMethodParameterNames() {
        return methodParameterNames;
    }

    public void setMethodParameterNames(String[] methodParameterNames) {
        this.methodParameterNames = methodParameterNames;
    }

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }
}
