/*
 * Push messaging with no behaviour: a lazily created, unsynchronized singleton whose receive,
 * register and start methods do nothing. Incoming messages go to the native onGetMessage.
 */
package com.brinovel.libbase;

import android.app.Activity;
import android.content.Context;

public class TinPushMessage {

    private static TinPushMessage singleInstance;
    public static boolean isSupport;

    public static TinPushMessage shareInstance(){
        if (singleInstance == null) {
            singleInstance = new TinPushMessage();
        }
        return singleInstance;
    }

    public static void disable() {
       isSupport = false;
    }

    public void receive(Activity activity) {
    }
    public void register(Context context) {
    }
    public void initAddStart(Activity activity) {
    }
    public native void onGetMessage(String messageType, boolean isRegister);




}
