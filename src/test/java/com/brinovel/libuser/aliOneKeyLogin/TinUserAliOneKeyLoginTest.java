/*
 * Tests TinUserAliOneKeyLogin, the bridge between the engine and the com.mobile.auth.gatewayauth
 * one-key phone-number login SDK. Each native callback is shadowed to record one line. calls()
 * idles the main looper, then takes and clears those lines, so each assertion sees only what the
 * last step produced. The H5 API root is shadowed to a fixed URL. Under Robolectric there is no
 * SIM, so setup reports failure 600007 and the check reports disabled, yet the login page still
 * opens and closes. The second test feeds results to the SDK's token listener directly to pin
 * which codes count as success.
 */
package com.brinovel.libuser.aliOneKeyLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovel.libbase.info.TinApiNetWorkService;
import com.brinovel.libuser.R;
import com.mobile.auth.gatewayauth.TokenResultListener;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TinUserAliOneKeyLoginTest.ShadowOneKeyLogin.class, TinUserAliOneKeyLoginTest.ShadowApiRoot.class})
public class TinUserAliOneKeyLoginTest {

    /** The engine's side: each native callback as a line. */
    @Implements(TinUserAliOneKeyLogin.class)
    public static class ShadowOneKeyLogin {
        /**
         * It is static so the shadow methods can reach it; setUp clears it before each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void oneKeyCheckEnableCallback(boolean enable) {
            calls.add("enable " + enable);
        }

        @Implementation
        protected static void oneKeyCloseDialogCallback() {
            calls.add("close");
        }

        @Implementation
        protected static void oneKeyTokenSuccessCallback(String token) {
            calls.add("token " + token);
        }

        @Implementation
        protected static void oneKeyTokenFailedCallback(int code, String msg) {
            calls.add("failed " + code);
        }

        @Implementation
        protected static void oneKeyEventCallback(int event) {
            calls.add("event " + event);
        }
    }

    @Implements(TinApiNetWorkService.class)
    public static class ShadowApiRoot {
        @Implementation
        protected static String getH5ApiRootInfo() {
            return "https://portal.example";
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        ShadowOneKeyLogin.calls.clear();
    }

    // Idles first because callbacks may be posted to the main looper. Copying and then clearing
    // gives each call a fresh batch.
    private static List<String> calls() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>(ShadowOneKeyLogin.calls);
        ShadowOneKeyLogin.calls.clear();
        return calls;
    }

    // Depth-first search of the view tree for a TextView whose text equals the given string
    // exactly.
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void reportsThatThisDeviceHasNoSimAndOpensAndClosesThePage() {
        // Setting the context starts the SDK, which at once reports the missing SIM as close,
        // failure and event, all with code 600007.
        TinUserAliOneKeyLogin.setContext(activity, "sdk-key");
        assertEquals(Arrays.asList("close", "failed 600007", "event 600007"), calls());
        TinUserAliOneKeyLogin.checkOneKeyEnable();
        assertEquals(Arrays.asList("enable false"), calls());
        assertFalse(TinUserAliOneKeyLogin.simSupportedIsOK());

        // Mode 0 opens the login page, judged by its heading, and mode 1 below opens the binding
        // page; the second argument is 5 both times.
        TinUserAliOneKeyLogin.startOneKeyLogin(0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.onekey_bg).getVisibility());
        assertTrue(shows(page.getWindow().getDecorView(), "本机号码登录"));
        TinUserAliOneKeyLogin.closeOneKeyLoginDialog();
        // Closing from the engine's side reports only close, with no failure or event.
        assertEquals(Arrays.asList("close"), calls());
        assertFalse(page.isShowing());

        // Binding: the page's back button leaves it, as a cancel.
        TinUserAliOneKeyLogin.startOneKeyLogin(1, 5);
        shadowOf(Looper.getMainLooper()).idle();
        page = ShadowDialog.getLatestDialog();
        assertTrue(shows(page.getWindow().getDecorView(), "本机号码一键绑定"));
        ViewGroup content = page.findViewById(android.R.id.content);
        // The navigation bar is the second child of the page's root layout, and its first child is
        // the back button.
        ViewGroup nav = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        ((ImageView) nav.getChildAt(0)).performClick();
        // Back on the binding page counts as a cancel: close, then failure and event with 700000.
        assertEquals(Arrays.asList("close", "failed 700000", "event 700000"), calls());
        assertFalse(page.isShowing());
    }

    @Test
    public void onlyCode600000IsASuccessAndAnUnreadableResultIsAFailure() {
        TinUserAliOneKeyLogin.setContext(activity, "sdk-key");
        calls();
        // The listener is a private static field, read by reflection so results can be fed to it
        // without the SDK.
        TokenResultListener listener = ReflectionHelpers.getStaticField(TinUserAliOneKeyLogin.class, "mTokenListener");
        // Code 600000 stores the token, closes the page and hands the token to the engine.
        listener.onTokenSuccess("{\"code\":\"600000\",\"msg\":\"ok\",\"token\":\"tk-1\"}");
        assertEquals(Arrays.asList("close", "token tk-1", "event 600000"), calls());
        assertEquals("tk-1", TinUserAliOneKeyLogin.getAliOneKeyToken());
        // 600001 is only passed on as an event, and the stored token stays.
        listener.onTokenSuccess("{\"code\":\"600001\",\"msg\":\"page shown\"}");
        assertEquals(Arrays.asList("event 600001"), calls());
        assertEquals("tk-1", TinUserAliOneKeyLogin.getAliOneKeyToken());
        // Text that is not JSON is reported as failure -1, the same as the empty failure result
        // below.
        listener.onTokenSuccess("not json");
        assertEquals(Arrays.asList("close", "failed -1", "event -1"), calls());
        listener.onTokenFailed("");
        assertEquals(Arrays.asList("close", "failed -1", "event -1"), calls());
    }
}
