/*
 * Tests TinGameController's static entry points as the engine calls them, against a LeavesPainted
 * activity set up before each test. The tests cover the stored context, orientation, the
 * permission request, SDK start-up after privacy consent, the refusal flag, the two-press back
 * exit and the loading picture. Consent is given from a separate thread, and nothing in the SDKs
 * changes until the main looper idles, so their start-up is posted there. The Bugly check polls
 * its local database because the caught exception is stored asynchronously.
 */
package com.brinovel.libgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import cn.ralneza.android.core.base.logger.logger.GeneralLogger;
import com.blankj.utilcode.util.SPUtils;
import com.brinovel.LeavesPainted.LeavesPainted;
import com.jaltetro.compliance.PrivacyAgreement;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The engine's calls on TinGameController, against LeavesPainted as the app starts it. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that System.currentTimeMillis in backKeyEvent follows Robolectric's clock.
@Config(instrumentedPackages = "com.brinovel.libgame")
public class TinGameControllerTest {
    private LeavesPainted activity;

    @Before
    public void start() {
        // Setting up the activity is what hands it to TinGameController, as the first test checks.
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
    }

    @Test
    public void startHandsTheActivityToTheController() {
        assertSame(activity, TinGameController.getContext());
    }

    @Test
    public void setDeviceOrientation() {
        // true requests landscape and false requests portrait, both on the activity the controller
        // was given.
        TinGameController.setDeviceOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        TinGameController.setDeviceOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void requestPermissionsAsksForMicrophoneAndStorage() {
        TinGameController.requestPermissions();
        // The request is posted to the main looper, so it is recorded only after idling. The three
        // permissions come in this order.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void sdksStartOnTheMainThreadOnlyAfterConsent() throws Exception {
        // These checks pin the state before consent: no analytics server URL, no Umeng init, and
        // Bugly not started.
        assertFalse(PrivacyAgreement.isPrivacyAgreed);
        assertNull(SensorsDataAPI.sharedInstance().getServerUrl());
        assertFalse(UMConfigure.getInitStatus());
        // Bugly answers "unknown" until it is started.
        assertEquals("unknown", CrashReport.getAppID());
        // The call comes from a worker thread, as the engine makes it; join ensures the call has
        // returned before the checks.
        Thread engine = new Thread(TinGameController::onPrivacyAagreed);
        engine.start();
        engine.join();
        assertTrue(PrivacyAgreement.isPrivacyAgreed);
        // The consent flag is set at once on the calling thread, but the SDKs start only when the
        // posted work runs.
        assertNull(SensorsDataAPI.sharedInstance().getServerUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://api.example/sa?project=default", SensorsDataAPI.sharedInstance().getServerUrl());
        assertTrue(UMConfigure.getInitStatus());
        // No toast may appear during SDK start-up.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("placeholder-bugly-app-id", CrashReport.getAppID());
        // Bugly keeps each caught exception in its database (table t_cr) until it can send it.
        GeneralLogger.e("page", new IllegalStateException("caught by GeneralLogger"));
        SQLiteDatabase bugly = SQLiteDatabase.openDatabase(activity.getDatabasePath("bugly_db_").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        long stored = 0;
        // Polls up to 50 times at 100 ms, about 5 seconds in all, stopping at the first nonzero
        // count.
        for (int i = 0; i < 50 && stored == 0; i++) {
            Thread.sleep(100);
            // The _dt column is searched as a blob, so the message is cast to a blob for instr to
            // find it inside.
            stored = DatabaseUtils.longForQuery(bugly, "SELECT count(*) FROM t_cr WHERE instr(_dt, CAST(? AS BLOB))",
                    new String[]{"caught by GeneralLogger"});
        }
        assertEquals(1, stored);
    }

    @Test
    public void onPrivacyDisagreeStoresTheRefusal() {
        // Setting it true first shows that the call clears it rather than finding it already
        // false.
        PrivacyAgreement.isPrivacyAgreed = true;
        TinGameController.onPrivacyDisagree();
        assertFalse(PrivacyAgreement.isPrivacyAgreed);
        // The read defaults to true, so only a stored false passes.
        assertFalse(SPUtils.getInstance().getBoolean("SP_IS_AGREE_PRIVACY", true));
    }

    @Test
    public void backKeyExitsOnlyOnASecondPressWithinTwoSeconds() {
        // Robolectric's clock starts near 0, where a real one is far past lastTime's start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        // At 2500 ms this first press only shows the exit toast and records its time.
        TinGameController.backKeyEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());
        // 2500 ms since the last press is outside the two-second window, so this press only shows
        // a second toast and restarts the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        TinGameController.backKeyEvent();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 1500 ms is inside the window, so this third press finishes the activity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        TinGameController.backKeyEvent();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startLoadingPicOnlyLogsFromApi24() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Even after the posted work runs, the content view gains no child; remove is then called
        // on that empty state.
        TinGameController.showStartLoadingPic();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
        TinGameController.removeStartLoadingPic();
    }
}
