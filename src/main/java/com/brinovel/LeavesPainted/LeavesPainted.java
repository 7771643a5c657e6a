/*
 * Hosts the game in an activity derived from TinGameActivity and hands this activity to
 * TinWechatService as its context after the base setup runs.
 */
package com.brinovel.LeavesPainted;

import android.os.Bundle;

import com.brinovel.libgame.TinGameActivity;
import com.brinovel.libwechat.TinWechatService;

public class LeavesPainted extends TinGameActivity {

    private boolean isPauseFromAudioFocus = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TinWechatService.setContext(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
