/*
 * Tests TMDiversion against a local StandInServer. It covers opening the WeChat mini program when
 * WeChat reports installed, fetching a QR URL from the server otherwise, the common service
 * parameter lookup, this device's follow status, and a server whose answer is not JSON. Listener
 * callbacks become strings on a blocking queue, and next takes them one at a time, so each test
 * reads results in the order it expects. setUp resets the WeChat shadow's static flag and list
 * before it starts the LeavesPainted activity.
 */
package com.telrolin.diversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinovel.libbase.info.TinDeviceInfo;
import com.brinovel.libwechat.TinWechatService;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.StandInServer;

/**
 * TMDiversion against the stand-in server and the README's data. WeChat's app is played by a
 * shadow of TinWechatService (installed or not; keeps what would be sent to it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brinovel.libwechat", shadows = TMDiversionTest.WeChat.class)
public class TMDiversionTest {
    /**
     * A product key the server data knows. The QR test switches to UNKNOWN to get a 404.
     */
    private static final String KEY = "LP-PRODUCT-KEY";

    @Implements(TinWechatService.class)
    public static class WeChat {
        /**
         * Static so that the test and the static isInstalled shadow share it. setUp sets it to
         * false before each test.
         */
        static boolean installed;
        /**
         * Holds each mini-program request in the order sent. Tests read the newest one, and setUp
         * clears the list.
         */
        static final List<WXLaunchMiniProgram.Req> sent = new CopyOnWriteArrayList<>();
        /**
         * The real TinWechatService object, which sendReq casts to TMWechatLaunchMiniProgram to
         * reach its request.
         */
        @RealObject
        private TinWechatService real;

        @Implementation
        protected static boolean isInstalled() {
            return installed;
        }

        @Implementation
        protected void sendReq() {
            sent.add((WXLaunchMiniProgram.Req) ((TMWechatLaunchMiniProgram) real).requset());
        }
    }

    /**
     * Unbounded queue that the listeners fill from whatever thread calls them. next takes items in
     * arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final TMDiversion.OnTMDiversionEventLister qr = new TMDiversion.OnTMDiversionEventLister() {
        public void onGetQRUrl(String url) { events.add("qr " + url); }
        public void onGetQRUrlFailed(int code, String message) { events.add("qrFailed " + code); }
    };
    private final TMDiversion.OnCommonServiceParamListener param = new TMDiversion.OnCommonServiceParamListener() {
        public void OnCommonServiceParamSuccess(String value) { events.add("param " + value); }
        public void OnCommonServiceParamFailed(int code, String msg) { events.add("paramFailed " + code); }
    };
    private final TMDiversion.OnFollowOfficialAccountsListener follow = new TMDiversion.OnFollowOfficialAccountsListener() {
        public void OnGetFollowSuccess(boolean isFollow) { events.add("follow " + isFollow); }
        public void onGetFollowFailed(int code, String message) { events.add("followFailed " + code); }
    };
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/server/data.json"), new File("target/standin-store"));
        WeChat.installed = false;
        WeChat.sent.clear();
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Gives null when nothing arrives within ten seconds, which fails the test at the next
     * assertion.
     */
    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void initLoadsTheTypeThatTheMiniProgramOpensWith() throws Exception {
        WeChat.installed = true;
        TMDiversion.init(activity, "wx0123456789abcdef", KEY, "secret", "2");
        WXLaunchMiniProgram.Req req = null;
        // Until the data init loads in the background has arrived, the request lacks the expected
        // user name. The loop therefore repeats the call every 100 ms, up to 100 times, and keeps
        // the newest request.
        for (int i = 0; i < 100 && (req == null || !"gh_leavespainted".equals(req.userName)); i++) {
            Thread.sleep(100);
            TMDiversion.startDevisionWithScene("S1", "T", true, "a b", qr);
            // Throws if nothing has been sent, so each call in the loop must produce a request.
            req = WeChat.sent.get(WeChat.sent.size() - 1);
        }
        assertEquals("gh_leavespainted", req.userName);
        // The path carries the scene and target, then type 11 with the qrtype given to init. It
        // ends with the product key, secret, the app version and the form-encoded extend
        // parameter, whose space becomes a plus.
        assertTrue(req.path, req.path.startsWith("pages/index/index?sceneValue=S1&diversionTarget=T&platform=android&channel="));
        assertTrue(req.path, req.path.contains("&type=11&qrtype=2&appBundleIdentifier=com.brinovel.LeavesPainted&"));
        assertTrue(req.path, req.path.endsWith("&productKey=" + KEY + "&productSecretKey=secret&productVersion=4.44.0&extendParam=a+b"));
        // When WeChat handles the scene, no QR listener callback fires.
        assertTrue(events.isEmpty());
    }

    @Test
    public void withoutWeChatTheQrUrlComesFromTheServer() throws Exception {
        // WeChat reports not installed here, so the QR URL comes from the server, built from the
        // product key, the scene and scan type 2 given to init.
        TMDiversion.init(activity, "wx0123456789abcdef", KEY, "secret", "2");
        TMDiversion.startDevisionWithScene("S1", null, true, null, qr);
        String url = next();
        assertTrue(url, url.startsWith("qr https://portal.example/diversion/qr?productKey=" + KEY + "&sceneValue=S1&scanType=2&channel="));
        // After init with a key the server does not know, it answers 404, and onGetQRUrlFailed
        // receives that as the code.
        TMDiversion.init(activity, "wx0123456789abcdef", "UNKNOWN", "secret", "2");
        TMDiversion.startDevisionWithScene("S1", null, false, null, qr);
        assertEquals("qrFailed 404", next());
        // Neither path sent anything to WeChat.
        assertTrue(WeChat.sent.isEmpty());
    }

    @Test
    public void commonServicesGetParamByKey() throws Exception {
        TMDiversion.commonServicesGetParam("TPPV70", param);
        // The expected value is read from the same server data that serves it.
        assertEquals("param " + server.data.getAsJsonObject("diversion").getAsJsonObject("params").get("TPPV70").getAsString(), next());
        // With the server closed the request cannot connect, and the failure arrives with code -1
        // rather than an HTTP status.
        server.close();
        TMDiversion.commonServicesGetParam("TPPV70", param);
        assertEquals("paramFailed -1", next());
    }

    @Test
    public void followStatusOfThisDevice() throws Exception {
        TMDiversion.getFollowOfficialAccountsStatus(follow);
        // This device's udid is not yet in the app's follower list, so the status is false. Adding
        // the udid to the server data makes the next query true.
        assertEquals("follow false", next());
        JsonArray followers = server.data.getAsJsonObject("diversion").getAsJsonObject("follows").getAsJsonArray("com.brinovel.LeavesPainted");
        followers.add(TinDeviceInfo.udid());
        TMDiversion.getFollowOfficialAccountsStatus(follow);
        assertEquals("follow true", next());
        // For a bundle id that has no follower list on the server, the answer is 404.
        TMDiversion.getFollowOfficialAccountsStatus(TinDeviceInfo.udid(), "com.other.app", follow);
        assertEquals("followFailed 404", next());
    }

    @Test
    public void anAnswerThatIsNotJson() throws Exception {
        // Closes the StandInServer to free port 443 for an HTTPS server that uses the same key
        // store and answers every path with HTML.
        server.close();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(StandInServer.KEY_STORE)) {
            keys.load(in, StandInServer.PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, StandInServer.PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer html = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        html.setHttpsConfigurator(new HttpsConfigurator(ssl));
        html.createContext("/", exchange -> StandInServer.reply(exchange, 200, "<html>maintenance</html>"));
        html.start();
        try {
            TMDiversion.startDevisionWithScene("S1", null, false, null, qr);
            String url = next();
            // A non-JSON answer does not fail the QR call. onGetQRUrl still gets a URL, on another
            // host, whose query starts with the scene and platform.
            assertTrue(url, url.startsWith("qr https://api.example/usercenter/v1/wechat/getQR?sceneValue=S1&platform=android&"));
            // The follow query fails instead, with -1, the same code a connection failure gives.
            TMDiversion.getFollowOfficialAccountsStatus(follow);
            assertEquals("followFailed -1", next());
        } finally {
            // Stopped in finally so that port 443 is free even when an assertion fails.
            html.stop(0);
        }
    }
}
