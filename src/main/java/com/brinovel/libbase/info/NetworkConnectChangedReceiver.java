/*
 * Turns connectivity-change broadcasts into one of three listener calls: WiFi, mobile, or
 * disabled. The listener lives in a static field shared by every instance and is set by the
 * one-argument constructor. getInstance caches the single receiver that it creates on its first
 * call. An instance made with the no-argument constructor ignores broadcasts until some listener
 * has been stored.
 */
package com.brinovel.libbase.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * Static, so a listener set through any constructor applies to every instance of the receiver.
     */
    private static NetworkStatusChangeImpl mChangeImpl = null;
    private static NetworkConnectChangedReceiver changedReceiver = null;
    /**
     * Only the first call creates the receiver and stores its listener; later calls return the
     * cached receiver and ignore their argument.
     */
    public static NetworkConnectChangedReceiver getInstance( NetworkStatusChangeImpl instance ){
        if(changedReceiver == null){
            changedReceiver = new NetworkConnectChangedReceiver(instance);
        }
        return changedReceiver;
    }

    public NetworkConnectChangedReceiver()
    {

    }

    public NetworkConnectChangedReceiver(NetworkStatusChangeImpl instance){
        mChangeImpl = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener stored, broadcasts are dropped.
        if(mChangeImpl == null){
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo mobNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mobNetInfo != null) {
                // The network must be both CONNECTED and available; WiFi and mobile report their
                // own states, while any other type, a missing NetworkInfo or a lost connection all
                // report disabled.
                if (NetworkInfo.State.CONNECTED == mobNetInfo.getState() && mobNetInfo.isAvailable()) {
                    if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI || mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 当前使用3G或Wifi
                        if(mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                            Log.i("libbase", "Network_Status_TYPE_WIFI");
                            mChangeImpl.onNetworkStatusWiFi();
                        }else{
                            Log.i("libbase", "Network_Status_TYPE_MOBILE");
                            mChangeImpl.onNetworkStatusMOBILE();
                        }
                    }else{
                        // 未知网络
                        mChangeImpl.onNetworkStatusDisable();
                    }
                } else {
                    // 网络未连接
                    mChangeImpl.onNetworkStatusDisable();
                }
            } else {
                // 网络异常
                mChangeImpl.onNetworkStatusDisable();
            }
        }
    }

    /**
     * Gives a mobile-data label for TYPE_MOBILE, a WiFi label for TYPE_WIFI, and "" for any other
     * type.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
