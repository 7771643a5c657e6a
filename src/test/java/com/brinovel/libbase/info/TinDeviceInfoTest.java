/*
 * Tests TinDeviceInfo's device queries and its connectivity callback under Robolectric. The native
 * onNetworkChangeCallback is replaced by a shadow that records each status it receives. Each test
 * sets up a LeavesPainted activity before calling TinDeviceInfo. The network helper builds shadow
 * NetworkInfo objects. These are either installed as the active network or carried in
 * CONNECTIVITY_ACTION broadcasts, which are delivered only when the main looper idles.
 */
package com.brinovel.libbase.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinDeviceInfoTest.ShadowTinDeviceInfo.class)
public class TinDeviceInfoTest {

    /** The engine's side: what reaches the native callback. */
    @Implements(TinDeviceInfo.class)
    public static class ShadowTinDeviceInfo {
        /**
         * It is static, so it outlives a single test; setUp clears it.
         */
        static final List<Integer> statuses = new ArrayList<>();

        @Implementation
        protected static void onNetworkChangeCallback(int networkStatus) {
            statuses.add(networkStatus);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowTinDeviceInfo.statuses.clear();
    }

    /**
     * Pairs the coarse state with a matching detailed state: CONNECTED maps to
     * DetailedState.CONNECTED and any other state maps to DISCONNECTED. The subtype is 0 and the
     * network is marked available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    @Config(qualifiers = "w640dp-h960dp-large-mdpi")
    public void answersTheDeviceQueries() {
        Robolectric.buildActivity(LeavesPainted.class).setup();
        assertEquals(android.os.Build.VERSION.RELEASE, TinDeviceInfo.osversion());
        assertEquals(android.os.Build.MODEL, TinDeviceInfo.name());
        assertTrue(TinDeviceInfo.isPad());
        String udid = TinDeviceInfo.udid();
        // The second call returns the same 33-character value, so udid is stable within a run
        // rather than new on each call.
        assertEquals(33, udid.length());
        assertEquals(udid, TinDeviceInfo.udid());
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "a1b2");
        assertEquals("a1b2", TinDeviceInfo.getAndroidId());
        // 640x960 px at 160 dpi: sqrt(4² + 6²) inches.
        assertEquals(Math.sqrt(52), TinDeviceInfo.screenInches(), 0.05);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isNetworkable follows the active network's state: the same Wi-Fi type gives true when
        // CONNECTED and false when DISCONNECTED.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(TinDeviceInfo.isNetworkable());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertFalse(TinDeviceInfo.isNetworkable());
    }

    @Test
    public void connectivityChangesReachTheEngineAsZeroOneTwo() {
        Robolectric.buildActivity(LeavesPainted.class).setup();
        // Registration has to come after activity setup and before the broadcasts, since a
        // receiver gets nothing sent before it is registered.
        TinDeviceInfo.registNetWorkStatusCallback();
        Intent wifi = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        Intent mobile = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        Intent ethernet = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        // Five broadcasts: Wi-Fi, mobile and Ethernet connected, Wi-Fi lost, and one with no
        // network extra at all.
        for (Intent intent : Arrays.asList(wifi, mobile, ethernet, lost, new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            app.sendBroadcast(intent);
        }
        // sendBroadcast only queues delivery on the main looper, and idling runs the receiver once
        // per intent in send order.
        shadowOf(Looper.getMainLooper()).idle();
        // Wi-Fi maps to 1 and mobile maps to 2. Ethernet, a disconnected network and a missing
        // extra all map to 0.
        assertEquals(Arrays.asList(1, 2, 0, 0, 0), ShadowTinDeviceInfo.statuses);
    }
}
