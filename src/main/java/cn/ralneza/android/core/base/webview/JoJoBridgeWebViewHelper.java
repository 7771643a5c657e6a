/*
 * Keeps a registry of native methods that pages may call, and turns each request JSON into a
 * reflective call plus a JSON status response. register scans a handler object for annotated
 * public methods and stores them by method name. parsingData parses the request, and checkMethods
 * picks one of three paths: a synchronous call whose return value becomes the response data, an
 * asynchronous call that appends a callback as the last argument, or, for unknown names, a
 * fallback to a registered "nativeCallCocos" method. The outcomes are reported through dealData,
 * which builds the response object and passes its JSON to the bridge callback. The registry and
 * context live in one shared instance, so init must run before any dispatched method reads the
 * context.
 */
package cn.ralneza.android.core.base.webview;

import android.content.Context;

import cn.ralneza.android.core.base.jsbridge.CallBackFunction;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsMethod;
import cn.ralneza.android.core.base.webview.bean.JoJoJsDataBean;
import cn.ralneza.android.core.base.webview.bean.JoJoJsRequestBean;
import cn.ralneza.android.core.base.webview.bean.JoJoJsRequestDataBean;
import cn.ralneza.android.core.base.webview.bean.JoJoJsResponseBean;
import cn.ralneza.android.core.base.webview.bean.ReflectTargetInfo;
import cn.ralneza.android.core.base.webview.utils.ParameterNameUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class JoJoBridgeWebViewHelper {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static volatile JoJoBridgeWebViewHelper instance = new JoJoBridgeWebViewHelper();

    /**
     * serializeNulls keeps null fields, such as a null original payload, in the JSON sent back to
     * the page.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Keyed by the plain method name; the same map is read by hasApi to answer whether a name is
     * registered.
     */
    private Map<String, ReflectTargetInfo> map = new HashMap<>();

    private Context mContext;

    private JoJoBridgeWebViewHelper() {}

    public static JoJoBridgeWebViewHelper getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Each call replaces the stored context, so handlers see the context of the most recently
        // initialized view.
        this.mContext = context;
        // 注册基础方法
        register(new JoJoJsBasicMethod());
    }

    // 获取上下文
    public Context getContext() {
        return mContext;
    }

    public Map<String, ReflectTargetInfo> getMap() {
        return map;
    }

    /**
     * 注册方法
     *
     * @param jojo js方法
     */
    public synchronized void register(JoJoJsInterface jojo) {

        // 获取所有方法
        Method[] methods = jojo.getClass().getMethods();
        // 遍历
        for (Method method : methods) {
            // 获取方法上所有注解
            Annotation[] annotations = method.getAnnotations();
            // 遍历
            for (Annotation annotation : annotations) {
                // getMethods lists only public methods, including inherited ones, so an annotated
                // method that is not public is never registered.
                if (annotation instanceof JoJoJsMethod) {
                    // 创建反射目标类的信息
                    ReflectTargetInfo targetInfo = new ReflectTargetInfo();
                    // 绑定对象
                    targetInfo.setTargetObject(jojo);
                    // 绑定方法
                    targetInfo.setMethod(method);
                    // 设置方法的参数名集合
                    targetInfo.setMethodParameterNames(
                            ParameterNameUtils.getMethodParameterNamesByAnnotation(method));
                    // 设置方法是否有异步回调
                    targetInfo.setCallBack(ParameterNameUtils.checkHaveCallBack(method));
                    // Overloads share one key, so the method that comes last in getMethods order
                    // replaces the earlier ones, and registering another object with the same
                    // method names replaces them too.
                    map.put(method.getName(), targetInfo);
                }
            }
        }
    }

    /**
     * 解析数据
     *
     * @param data 数据json字符串
     */
    public void parsingData(String data, CallBackFunction function) {
        JoJoJsRequestBean requestBean;
        requestBean = gson.fromJson(data, JoJoJsRequestBean.class);
        // Gson yields null for empty input, so an empty string, or JSON without "data", is
        // reported as a syntax error, which the view turns into status 601.
        if (requestBean == null || requestBean.getData() == null) {
            throw new JsonSyntaxException("no data object in " + data);
        }
        checkMethods(data, requestBean, function);
    }

    private void checkMethods(String originalData, JoJoJsRequestBean data, CallBackFunction function) {
        // 获取所有方法
        Map<String, ReflectTargetInfo> methods = getMap();
        JoJoJsRequestDataBean dataBean = data.getData();
        // An empty registry answers 404 at once, before any lookup, and skips the fallback below.
        if (methods.size() <= 0) {
            dealData(404, dataBean, "未找到该方法", function);
            return;
        }
        ReflectTargetInfo reflectTargetInfo = methods.get(dataBean.getMethod());

        if (reflectTargetInfo != null) {
            String[] params = reflectTargetInfo.getMethodParameterNames();
            // A method counts as synchronous when ParameterNameUtils found no callback parameter
            // for it.
            if (reflectTargetInfo.getCallBack() == null) { // 同步执行
                call(dataBean, reflectTargetInfo, params, function);
            } else { // 异步执行
                asyncCall(dataBean, originalData, reflectTargetInfo, params, function);
            }
        } else { // 处理Cocos的js
            checkGameCocosMethod(originalData, dataBean, function);
        }
    }

    /**
     * 检测该方法是否为游戏js方法
     */
    private void checkGameCocosMethod(String originalData,
                                      JoJoJsRequestDataBean requestDataBean,
                                      CallBackFunction function) {
        // Unknown names are forwarded whole: the fallback method receives the raw request JSON and
        // a callback, and its reply is parsed by parsingCocosData. A fallback registered without a
        // callback parameter yields 404, as does any exception thrown while invoking it.
        ReflectTargetInfo reflectTargetInfo = getMap().get("nativeCallCocos");
        if (reflectTargetInfo != null) {
            try {
                if (reflectTargetInfo.getCallBack() == null) {
                    dealData(404, requestDataBean, "未找到该方法", function);
                } else {
                    reflectTargetInfo.getMethod().invoke(reflectTargetInfo.getTargetObject(),
                            originalData, (JoJoJsAsyncCallBack) s -> parsingCocosData(s, originalData, function));
                }
            } catch (Exception e) {
                // 未找到该方法
                dealData(404, requestDataBean, "未找到该方法", function);
                e.printStackTrace();
            }
        } else {
            // 未找到该方法
            dealData(404, requestDataBean, "未找到该方法", function);
        }
    }

    // 同步调用
    private void call(JoJoJsRequestDataBean requestDataBean,
                      ReflectTargetInfo targetInfo, String[] params,
                      CallBackFunction function) {

        try {
            // A request with no parameters is valid only for a method whose parameter-name array
            // is null; a method that declares names gets 400 instead.
            if (requestDataBean.getParameters() == null
                    || requestDataBean.getParameters().size() <= 0) { // 无参
                if (params == null) {
                    Object data = targetInfo.getMethod().invoke(targetInfo.getTargetObject());
                    dealData(200, requestDataBean, data == null ? "" : data.toString(), function);
                } else {
                    dealData(400, requestDataBean, "目标方法参数数量错误", function);
                }
            } else { // 有参
                // 有参但没标注名称
                if (params == null) {
                    dealData(602, requestDataBean, "目标方法参数未添加注解", function);
                    return;
                }

                // Only the count is checked and values are fetched by name, not by position; for
                // example, names ["a","b"] and request {"a":1,"c":2} pass the test but pass null
                // for b.
                if (requestDataBean.getParameters().size() != params.length) {
                    dealData(400, requestDataBean, "目标方法参数数量错误", function);
                    return;
                }
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    values[i] = requestDataBean.getParameters().get(params[i]);
                }
                // 方法执行的返回结果
                Object data = targetInfo.getMethod().invoke(targetInfo.getTargetObject(), values);
                // A null return becomes "", which Gson parses to null data. A return whose
                // toString is not a JSON object throws while parsing, before any callback is sent,
                // and the catch below answers 603.
                dealData(200, requestDataBean, data == null ? "" : data.toString(), function);
            }
        } catch (IllegalAccessException e) { // 目标方法为非public
            dealData(604, requestDataBean, "非法访问异常", function);
            e.printStackTrace();
        } catch (Exception e) {  // 执行异常
            dealData(603, requestDataBean, "目标方法调用异常", function);
            e.printStackTrace();
        }
    }

    // 异步调用
    private void asyncCall(JoJoJsRequestDataBean requestDataBean,
                           String originalData,
                           ReflectTargetInfo targetInfo,
                           String[] params,
                           CallBackFunction function) {
        try {
            if (requestDataBean.getParameters() == null
                    || requestDataBean.getParameters().size() <= 0) { // 无参
                // With no request parameters, the callback is the only argument; if the method
                // also expects other parameters, invoke throws and the result is 603.
                targetInfo.getMethod().invoke(targetInfo.getTargetObject(),
                        (JoJoJsAsyncCallBack) s -> parsingCocosData(s, originalData, function));
            } else { // 有参
                // 有参但没标注名称
                if (params == null) {
                    dealData(602, requestDataBean, "目标方法参数未添加注解", function);
                    return;
                }

                // The name array includes the callback slot, so the request must carry one
                // parameter fewer. For example, openBrowser has two names, needs exactly {"url":
                // ...}, and is invoked with [url, callback].
                if (requestDataBean.getParameters().size() != params.length - 1) {
                    dealData(400, requestDataBean, "目标方法参数数量错误", function);
                    return;
                }
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length - 1; i++) {
                    values[i] = requestDataBean.getParameters().get(params[i]);
                }
                values[params.length - 1] =
                        (JoJoJsAsyncCallBack) s -> parsingCocosData(s, originalData, function);
                // The return value is ignored; the response is sent only when the target calls the
                // callback, so a target that never calls it leaves the page without a reply.
                targetInfo.getMethod().invoke(targetInfo.getTargetObject(), values);
            }
        } catch (IllegalAccessException e) { // 目标方法为非public
            dealData(604, requestDataBean, "非法访问异常", function);
            e.printStackTrace();
        } catch (Exception e) {  // 目标方法调用异常
            dealData(603, requestDataBean, "目标方法调用异常", function);
            e.printStackTrace();
        }
    }

    /**
     * 处理同步数据
     *
     * @param status 返回码
     * @param originData 原始数据
     * @param msg 数据
     * @param function 处理js回调方法的接口
     */
    public <T> void dealData(int status, T originData, String msg, CallBackFunction function) {
        JoJoJsResponseBean<T> response = new JoJoJsResponseBean<>();
        response.setOriginalData(originData);
        response.setStatus(status);
        // A response other than 200 carries msg as its message. For 200, the message is fixed to
        // "success", and msg is treated as a JSON object string and parsed into a Map for the data
        // field.
        if (status != 200) {
            response.setMsg(msg);
        } else {
            response.setMsg("success");
            if (msg != null) { // 有返回数据的方法
                response.setData(gson.fromJson(msg, Map.class));
            }
        }
        // With a null bridge callback the response is built but never delivered.
        if (function != null) {
            function.onCallBack(gson.toJson(response));
        }
    }

    private void parsingCocosData(String s, String originalData, CallBackFunction function) {
        try {
            // The handler's reply must be JSON with status, msg and data fields, and on 200 its
            // data string goes through dealData's JSON parse. A null or unparsable reply, or a
            // failure in that parse, becomes 603 with the raw request as the original data.
            JoJoJsDataBean dataBean = gson.fromJson(s, JoJoJsDataBean.class);
            if (dataBean.getStatus() == 200) {
                dealData(200, originalData, dataBean.getData(), function);
            } else {
                dealData(dataBean.getStatus(), originalData, dataBean.getMsg(), function);
            }
        } catch (Exception e) {
            dealData(603, originalData, "数据解析发生异常", function);
        }
    }

}
