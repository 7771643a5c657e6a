/*
 * A WebView subclass that ties itself to the shared helper singleton. Page requests arriving on
 * the "jsCallClient" handler are sent on to registered native methods, and native-initiated calls
 * go to the page through the "clientCallJs" handler. Each constructor first passes a possibly
 * replaced context to the parent, then runs initJoJoBridgeWebView, which initializes the helper,
 * tags the user agent and registers the incoming handler. Outgoing calls are wrapped in a request
 * object with a fresh event id and serialized with Gson. The page's reply is handed to the
 * caller's callback unchanged.
 */
package cn.ralneza.android.core.base.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.ralneza.android.core.base.jsbridge.BridgeWebView;
import cn.ralneza.android.core.base.webview.bean.JoJoJsRequestBean;
import cn.ralneza.android.core.base.webview.bean.JoJoJsRequestDataBean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class JoJoBridgeWebView extends BridgeWebView {

    private JoJoBridgeWebViewHelper mHelper;

    public JoJoBridgeWebView(Context context) {
        super(getFixedContext(context));
        initJoJoBridgeWebView(context);
    }

    public JoJoBridgeWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        initJoJoBridgeWebView(context);
    }

    public JoJoBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        initJoJoBridgeWebView(context);
    }

    /**
     * Only on API 21 and 22 does the parent receive a context built from a fresh, empty
     * Configuration; every other version gets the caller's context unchanged, and
     * initJoJoBridgeWebView always gets the original one.
     */
    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    public void initJoJoBridgeWebView(Context context) {
        // The helper is process-wide, so init replaces its stored context with this view's and
        // registers the basic methods again, overwriting the entries of the same names.
        mHelper = JoJoBridgeWebViewHelper.getInstance();
        mHelper.init(context);
        addUserAgent(context);
        registerHandler("jsCallClient", (data, function) -> {
            try {
                // Malformed JSON, or a request without a data object, surfaces here as
                // JsonSyntaxException and is answered with status 601 and a null original payload.
                mHelper.parsingData(data, function);
            } catch (JsonSyntaxException e) {
                mHelper.dealData(601, null, "数据解析异常", function);
                e.printStackTrace();
            }
        });
    }

    private void addUserAgent(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String userAgent = getSettings().getUserAgentString();
            // Appends the app's versionName and a fixed bridge version to the existing user agent;
            // if the package lookup fails, the user agent is left untouched.
            getSettings().setUserAgentString(userAgent + " JoJoWebViewSymbol/" + info.versionName
                    + " JoJoWebViewVersion/1.1.1 ");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 调用Js的方法
     *
     * @param methodName 方法名
     * @param parameterMap 参数列表
     * @param callBack 回调
     */
    public void callJsMethod(String methodName,
                             Map<String, Object> parameterMap,
                             JoJoJsResultCallBack callBack) {

        // A null or empty method name sends nothing and never calls the callback.
        if (TextUtils.isEmpty(methodName)) return;
        JoJoJsRequestBean request = new JoJoJsRequestBean();
        JoJoJsRequestDataBean requestData = new JoJoJsRequestDataBean();
        requestData.setEventId(generateEventId());
        requestData.setMethod(methodName);
        // A null map is replaced by an empty one so the parameters field serializes as an object.
        requestData.setParameters(parameterMap == null ? new HashMap<>() : parameterMap);
        request.setData(requestData);
        callJs(new Gson().toJson(request), callBack);
    }

    // 调用Js请求统一入口
    private void callJs(String data, JoJoJsResultCallBack callBack) {
        callHandler("clientCallJs", data, dataDelivery -> {
            if (callBack != null) callBack.result(dataDelivery);
        });
    }

    // 生成eventId
    private static String generateEventId() {
        long time = System.currentTimeMillis();
        int random = new Random().nextInt(1024);
        // The id is the millisecond time followed directly by a random value from 0 to 1023, with
        // no separator; for example, time 123456 and random 7 give "1234567".
        return String.valueOf(time) + random;
    }

}
