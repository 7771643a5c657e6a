/*
 * Stand-in for Umeng's asms/ZID module (com.umeng.umzid), which no registry serves. Umeng's common
 * 9.8.9 finds it by reflection and calls only these members. The id is made here once, at random,
 * and kept in SharedPreferences, so every call gives the same one.
 */
package com.umeng.umzid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ZIDManager {
    private static final ZIDManager INSTANCE = new ZIDManager();

    public static ZIDManager getInstance() {
        return INSTANCE;
    }

    /** Common passes the app key and no callback; the id does not depend on the key. */
    public void init(Context context, String appkey, IZIDCompletionCallback callback) {
        getZID(context);
    }

    public synchronized String getZID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_zid", Context.MODE_PRIVATE);
        String zid = prefs.getString("zid", null);
        if (zid == null) {
            zid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("zid", zid).apply();
        }
        return zid;
    }

    /** The asms line common 9.8.9 is built for (its init message names 1.2.x). */
    public String getSDKVersion() {
        return "1.2.0";
    }
}
