/*
 * Runs TinConfigClient against a local StandInServer that serves canned data. The shadow replaces
 * the native onGetConfigInfo and queues each result as "errCode key value". next() waits for that
 * queue while running the main looper. setUp gives the app a UMENG_CHANNEL meta-data entry and
 * starts the server, and tearDown stops it. A second test checks that the identifying string is
 * the app id and a timestamp, encrypted with the secret as an AES key.
 */
package com.brinovel.libbase.configClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinConfigClientTest.ShadowTinConfigClient.class)
public class TinConfigClientTest {
    /** The engine's side: what reaches the native onGetConfigInfo. */
    @Implements(TinConfigClient.class)
    public static class ShadowTinConfigClient {
        /**
         * Results are kept in arrival order, and next() takes them from the front.
         */
        static final List<String> results = new ArrayList<>();

        @Implementation
        protected static void onGetConfigInfo(String configKey, String configValue, int errCode) {
            results.add(errCode + " " + configKey + " " + configValue);
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts a channel entry into the app's manifest meta-data through the shadow package
        // manager before each test.
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "leafstore");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        ShadowTinConfigClient.results.clear();
        server = StandInServer.start(new File("stubs/server/data.json"), new File("target/standin-store"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Waits up to 10 s, idling the main looper every 10 ms so that posted results can arrive. If
     * none comes, remove(0) throws and the test fails.
     */
    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowTinConfigClient.results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowTinConfigClient.results.remove(0);
    }

    @Test
    public void resultsReachTheEngine() throws Exception {
        TinConfigClient.init("standin-app", "standin-secret16");
        TinConfigClient.setUserAuthToken("user-token");
        TinConfigClient.getConfigInfoWithKey("home_banner", "{}");
        // A known key gives code 200 with the key as passed and the configured JSON as the value.
        assertEquals("200 home_banner {\"title\":\"Spring leaves\",\"link\":\"https://portal.example/spring\"}", next());
        TinConfigClient.getAdContent("[\"home_banner\",\"ad_splash\"]", "{}");
        String ad = next();
        // For ads, the key is the JSON array exactly as passed, and the value holds an object per
        // requested key.
        assertTrue(ad, ad.startsWith("200 [\"home_banner\",\"ad_splash\"] {\"home_banner\":{"));
        assertTrue(ad, ad.contains("\"ad_splash\":{"));
        TinConfigClient.getConfigInfoWithKey("no_such_key", null);
        // An unknown key with null parameters gives code -1 and an error message in place of a
        // value.
        assertEquals("-1 no_such_key unknown config key: no_such_key", next());
    }

    @Test
    public void applicationIdentifyingIsTheSignedAppId() throws Exception {
        TinConfigClient.init("standin-app", "standin-secret16");
        // The 16-byte secret is used directly as an AES key in ECB mode with PKCS5 padding, and
        // the identifying string is decoded from Base64 before decryption.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("standin-secret16".getBytes(), "AES"));
        String plain = new String(cipher.doFinal(Base64.decode(TinConfigClient.getApplicationIdentifying(), Base64.DEFAULT)));
        // The plain text must be the app id, a comma, then a "yyyy-MM-dd HH:mm:ss" timestamp.
        assertTrue(plain, plain.matches("standin-app,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
