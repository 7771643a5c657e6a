package cn.ralneza.android.core.base.webview.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import cn.ralneza.android.core.base.webview.annotation.JoJoJsCallBack;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsParameter;

public final class ParameterNameUtils {

    private ParameterNameUtils() {}

    /**
     * The names given by @JoJoJsParameter / @JoJoJsCallBack, in parameter order; null when the
     * method has no parameters or a parameter carries neither annotation.
     */
    public static String[] getMethodParameterNamesByAnnotation(Method method) {
        Annotation[][] annotations = method.getParameterAnnotations();
        if (annotations.length == 0) return null;
        String[] names = new String[annotations.length];
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof JoJoJsParameter) {
                    names[i] = ((JoJoJsParameter) annotation).value();
                } else if (annotation instanceof JoJoJsCallBack) {
                    names[i] = ((JoJoJsCallBack) annotation).value();
                }
            }
            if (names[i] == null) return null;
        }
        return names;
    }

    /**
     * The name of the method's @JoJoJsCallBack parameter, or null when it answers synchronously.
     */
    public static String checkHaveCallBack(Method method) {
        for (Annotation[] parameter : method.getParameterAnnotations()) {
            for (Annotation annotation : parameter) {
                if (annotation instanceof JoJoJsCallBack) return ((JoJoJsCallBack) annotation).value();
            }
        }
        return null;
    }
}
