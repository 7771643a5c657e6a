/*
 * Shows a long toast that tells the user how to grant a missing permission. The text is chosen per
 * Permission value, and the toast is posted to the registered activity's UI thread, so callers may
 * be on any thread.
 */
package com.brinovel.libbase;

import android.widget.Toast;

public class TinPermissionManager {

    public static void requestPermissionTips(final Permission permission){
        TinBaseContextRegister.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tips = "所需";
                switch (permission){
                    case RECORD_AUDIO:
                        tips = "请在「设备设置-应用管理」中打开麦克风权限";
                        break;
                    case WRITE_AND_READ_STORAGE:
                        tips = "录音无法保存，请在「设备设置-应用管理」中打开文件存储权限";
                        break;
                }
                Toast.makeText(TinBaseContextRegister.getActivity(),tips,Toast.LENGTH_LONG).show();

            }
        });
    }
    public enum Permission{
        RECORD_AUDIO,
        WRITE_AND_READ_STORAGE
    }

}
