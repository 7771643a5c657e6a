/*
 * Passes analytics calls through to the shared SensorsDataAPI instance. User ids are logged in and
 * mirrored as a "uid" super property, single events are tracked with optional properties, and
 * durations come from a timer that starts on an id and stops on the same id. Labels and maps are
 * sent as JSON properties.
 */
package com.brinovel.libbase;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TinAnalyse {

    private static final  String EVENT_LABEL_PLACEHOLD = "label_placehold" ;


    public static void setEnableLog() {
        SensorsDataAPI.sharedInstance().enableLog(true);
    }

    public static void setConversionParam(String key, String value) {
    }

    public static void setUserId(String userId) {
        SensorsDataAPI.sharedInstance().login(userId);
        // Registered as a super property, so the id is also attached to every event tracked after
        // this call.
        setUserTag("uid",userId);
    }

    public static void clearUserId() {

        SensorsDataAPI.sharedInstance().logout();
        // Logging out does not remove the "uid" super property but overwrites it with a fixed
        // value, so later events still carry a "uid".
        setUserTag("uid","111111");
    }

    public static void setUserTag(String key, String value) {
            JSONObject userTag = new JSONObject();

        try {
            // Super properties stay registered and are merged into every later event until
            // clearUserTag runs. Registering the same key again replaces its value.
            userTag.put(key,value);

            /*可以看成属性的集合，比如在注册阶段，进行性别和年龄的注册，我们就可以通过这个方法可以实现这个需求*/
            SensorsDataAPI.sharedInstance().registerSuperProperties(userTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearUserTag() {
        SensorsDataAPI.sharedInstance().clearSuperProperties();
    }

    public static void trackEvent(String eventId) {
        SensorsDataAPI.sharedInstance().track(eventId);
    }

    public static void trackEvent(String eventId, String label) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("label",label);
            SensorsDataAPI.sharedInstance().track(eventId,properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String eventId, Map<String, String> map) {
        // Each map entry becomes one string property of the event.
        SensorsDataAPI.sharedInstance().track(eventId,new JSONObject(map));
    }

    public static void beginEvent(String eventId) {
        SensorsDataAPI.sharedInstance().trackTimerStart(eventId);
    }

    public static void beginEvent(String eventId, String label) {
        SensorsDataAPI.sharedInstance().trackTimerStart(eventId);

    }

    public static void beginEvent(String eventId, Map<String, String> map) {
        SensorsDataAPI.sharedInstance().trackTimerStart(eventId);
    }

    public static void endEvent(String eventId) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventId);
    }

    public static void endEvent(String eventId, String label) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("label",label);
            // The label is attached when the timer stops, so it goes on the event that carries the
            // measured duration.
            SensorsDataAPI.sharedInstance().trackTimerEnd(eventId,properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void endEvent(String eventId, Map<String, String> map) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventId,new JSONObject(map));
    }

    public static void beginPage(String pageName) {
        // Pages are timed as ordinary events named by the page name, so a page and an event with
        // the same name share one timer.
        SensorsDataAPI.sharedInstance().trackTimerStart(pageName);
    }

    public static void endPage(String pageName) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(pageName);
    }
}
