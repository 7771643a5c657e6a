/*
 * Exercises the JS bridge of JoJoBridgeWebView under Robolectric, with the Page helper playing the
 * page's side. A page message carries handlerName, data and callbackId, and the view answers with
 * responseData holding a JSON of status, msg and data. Tests cover built-in methods, dispatch to a
 * registered interface, and calls from the app to the page that wait until the page has finished
 * loading.
 */
package cn.ralneza.android.core.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import cn.ralneza.android.core.base.webview.annotation.JoJoJsCallBack;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsMethod;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsParameter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class JoJoBridgeWebViewTest {

    /**
     * Methods for the dispatch test, each built to reach one answer status.
     */
    public static class Probe implements JoJoJsInterface {
        @JoJoJsMethod
        public String pair(@JoJoJsParameter("a") String a, @JoJoJsParameter("b") String b) {
            return "{\"ab\":\"" + a + b + "\"}";
        }

        @JoJoJsMethod
        public String unnamed(String a) {
            return a;
        }

        @JoJoJsMethod
        public String broken() {
            throw new IllegalStateException();
        }

        @JoJoJsMethod
        public void later(@JoJoJsParameter("status") Double status, @JoJoJsCallBack("cb") JoJoJsAsyncCallBack cb) {
            cb.result("{\"status\":" + status.intValue() + ",\"msg\":\"late\",\"data\":\"{\\\"n\\\":1}\"}");
        }
    }

    private Activity activity;
    private JoJoBridgeWebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new JoJoBridgeWebView(activity);
        // The page is marked loaded by calling onPageFinished directly, since calls to the page
        // wait for it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/");
    }

    @Test
    public void pageRequestReachesItsMethodAndAnswerGoesBack() throws Exception {
        // Built-in methods such as appInfo are known without any register call.
        JSONObject answer = Page.ask(web, "hasApi", "{\"methodName\":\"appInfo\"}");
        assertEquals(200, answer.getInt("status"));
        assertTrue(answer.getJSONObject("data").getBoolean("hasApi"));
    }

    @Test
    public void callJsMethodWaitsForThePageAndTakesItsAnswer() throws Exception {
        JoJoBridgeWebView fresh = new JoJoBridgeWebView(activity);
        String[] result = new String[1];
        // The page of this fresh view has not finished, so the call waits and nothing is evaluated
        // yet.
        fresh.callJsMethod("refresh", null, s -> result[0] = s);
        assertNull(shadowOf(fresh).getLastEvaluatedJavascript());

        // Finishing the page sends the waiting call as clientCallJs with the method inside
        // data.data.
        shadowOf(fresh).getWebViewClient().onPageFinished(fresh, "https://portal.example/");
        JSONObject call = Page.received(fresh);
        assertEquals("clientCallJs", call.getString("handlerName"));
        assertEquals("refresh", new JSONObject(call.getString("data")).getJSONObject("data").getString("method"));

        // The page answers with responseId equal to the call's callbackId, which routes
        // responseData to the callback.
        Page.send(fresh, new JSONObject().put("responseId", call.getString("callbackId")).put("responseData", "{\"ok\":1}"));
        assertEquals("{\"ok\":1}", result[0]);
    }

    @Test
    public void dispatchMatchesParametersByNameAndAnswersWithStatusCodes() throws Exception {
        JoJoBridgeWebViewHelper.getInstance().register(new Probe());
        // Keys in reverse order still fill a and b correctly.
        JSONObject pair = Page.ask(web, "pair", "{\"b\":\"2\",\"a\":\"1\"}");
        assertEquals(200, pair.getInt("status"));
        assertEquals("12", pair.getJSONObject("data").getString("ab"));
        // A missing parameter answers 400.
        assertEquals(400, Page.ask(web, "pair", "{\"a\":\"1\"}").getInt("status"));
        assertEquals(602, Page.ask(web, "unnamed", "{\"a\":\"1\"}").getInt("status"));
        assertEquals(603, Page.ask(web, "broken", "{}").getInt("status"));
        // An extra key also answers 400; the callback parameter is not taken from the data.
        assertEquals(400, Page.ask(web, "later", "{\"status\":200,\"extra\":1}").getInt("status"));
        assertEquals(1, Page.ask(web, "later", "{\"status\":200}").getJSONObject("data").getInt("n"));
        JSONObject failed = Page.ask(web, "later", "{\"status\":501}");
        assertEquals(501, failed.getInt("status"));
        assertEquals("late", failed.getString("msg"));
        // An unknown method answers 404.
        assertEquals(404, Page.ask(web, "noSuchMethod", "{}").getInt("status"));
        // Data that is not JSON, is empty, or is an empty object answers 601.
        assertEquals(601, answerTo("not json"));
        assertEquals(601, answerTo(""));
        assertEquals(601, answerTo("{}"));
    }

    private int answerTo(String data) throws Exception {
        // Sends the raw data string without ask and reads the status of the answer the view sent
        // back.
        Page.send(web, new JSONObject().put("handlerName", "jsCallClient").put("data", data).put("callbackId", "js_2"));
        return new JSONObject(Page.received(web).getString("responseData")).getInt("status");
    }

    @Test
    public void basicMethodsAnswerPages() throws Exception {
        // Installs a fake package with a launcher activity so isAppInstalled finds it and openApp
        // has an activity to start.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        pm.installPackage(other);
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);

        // bundleID is the host app's package name.
        assertEquals(activity.getPackageName(), Page.ask(web, "appInfo", "{}").getJSONObject("data").getString("bundleID"));
        // Gives Settings.Secure an ANDROID_ID before deviceInfo is asked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("Android", Page.ask(web, "deviceInfo", "{}").getJSONObject("data").getString("platform"));
        assertTrue(installed("isAppInstalled", "{\"packageName\":\"com.example.other\"}"));
        assertFalse(installed("isAppInstalled", "{\"packageName\":\"com.example.none\"}"));
        // WeChat is not in Robolectric's package manager, so the answer is false.
        assertFalse(installed("isWechatInstalled", "{}"));
        assertFalse(Page.ask(web, "hasApi", "{\"methodName\":\"nope\"}").getJSONObject("data").getBoolean("hasApi"));

        // openBrowser starts an ACTION_VIEW activity with the given URL.
        assertEquals(200, Page.ask(web, "openBrowser", "{\"url\":\"https://portal.example/a\"}").getInt("status"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/a", browser.getDataString());

        // With empty urlScheme and page, openApp starts the package's launcher activity; a package
        // that is not installed answers 603.
        assertEquals(200, Page.ask(web, "openApp",
                "{\"packageName\":\"com.example.other\",\"urlScheme\":\"\",\"page\":\"\"}").getInt("status"));
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(603, Page.ask(web, "openApp",
                "{\"packageName\":\"com.example.none\",\"urlScheme\":\"\",\"page\":\"\"}").getInt("status"));
    }

    private boolean installed(String method, String parameters) throws Exception {
        // Reads the isInstalled flag inside the answer's data.
        return Page.ask(web, method, parameters).getJSONObject("data").getBoolean("isInstalled");
    }
}
