/*
 * Exercises TinAnalyse end to end through the Sensors analytics SDK after StatisticHelper starts
 * it. A track callback copies every event the SDK tracks into a blocking queue, with the event
 * name added under "event". next() then skips the SDK's own "$"-prefixed events. The steps must
 * run in order, because each one changes user state that later events carry: user id and tag,
 * timed events and pages, then clearing the id and then the tag.
 */
package com.brinovel.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jaltetro.biz.statisitic.StatisticHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataTrackEventCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TinAnalyseTest {
    /**
     * The SDK calls the callback on its own thread, so a thread-safe queue hands events to the
     * test thread.
     */
    private final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    /** The SDK tracks on its own thread; the next event that the app itself tracked, with its properties. */
    private JSONObject next() throws Exception {
        // Loops until the first event whose name does not start with "$". If no event arrives
        // within 10 s, poll gives null, which is returned as is, and the caller's next getString
        // then fails the test.
        while (true) {
            JSONObject event = events.poll(10, TimeUnit.SECONDS);
            if (event == null || !event.getString("event").startsWith("$")) {
                return event;
            }
        }
    }

    @Test
    public void tracksThroughTheSensorsSdkThatTheAppStarts() throws Exception {
        // As TinGameApplication.initSDKS starts it, once the user has agreed.
        StatisticHelper.INSTANCE.initSensors("https://api.example/sa", true, false, null);
        // The callback must be set after initSensors, because sharedInstance is read right after
        // that call.
        SensorsDataAPI.sharedInstance().setTrackEventCallBack(new SensorsDataTrackEventCallBack() {
            @Override
            public boolean onTrackEvent(String eventName, JSONObject properties) {
                try {
                    // put returns the same properties object, so the queued entry holds both the
                    // SDK's properties and the event name.
                    events.add(properties.put("event", eventName));
                } catch (org.json.JSONException e) {
                    // onTrackEvent cannot throw a checked exception, so a JSON error is rethrown
                    // as an AssertionError, which still fails the test.
                    throw new AssertionError(e);
                }
                // Returning true lets the SDK go on with the event.
                return true;
            }
        });
        assertEquals("https://api.example/sa", SensorsDataAPI.sharedInstance().getServerUrl());

        // Both the user id and the tag are set before tracking. The event then carries "uid" =
        // "u1" and "level" = "7", and the second trackEvent argument appears as "label".
        TinAnalyse.setUserId("u1");
        TinAnalyse.setUserTag("level", "7");
        TinAnalyse.trackEvent("play", "stage1");
        JSONObject play = next();
        assertEquals("play", play.getString("event"));
        assertEquals("stage1", play.getString("label"));
        assertEquals("u1", play.getString("uid"));
        assertEquals("7", play.getString("level"));
        assertEquals("u1", SensorsDataAPI.sharedInstance().getLoginId());

        TinAnalyse.beginEvent("load");
        // Moving the shadow clock 2 s between begin and end makes event_duration come out as
        // exactly 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        TinAnalyse.endEvent("load", Collections.singletonMap("from", "menu"));
        JSONObject load = next();
        assertEquals("load", load.getString("event"));
        assertEquals("menu", load.getString("from"));
        assertEquals(2, load.getInt("event_duration"));

        TinAnalyse.beginPage("shop");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        TinAnalyse.endPage("shop");
        JSONObject shop = next();
        assertEquals("shop", shop.getString("event"));
        assertEquals(3, shop.getInt("event_duration"));

        // After clearUserId, events still carry a "uid", but it is "111111", and the SDK's login
        // id becomes the empty string.
        TinAnalyse.clearUserId();
        TinAnalyse.trackEvent("quit");
        assertEquals("111111", next().getString("uid"));
        assertEquals("", SensorsDataAPI.sharedInstance().getLoginId());

        // Clearing the user tag removes "uid" from events altogether, not just the id's value.
        TinAnalyse.clearUserTag();
        TinAnalyse.trackEvent("again");
        assertFalse(next().has("uid"));
    }
}
