/*
 * Asks the activity that TinBaseContextRegister has in front for the listed permissions, on that
 * activity's UI thread. The result goes to that activity's onRequestPermissionsResult.
 */
package com.brinovel.libgame;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.brinovel.libbase.TinBaseContextRegister;

/**
 * Asks the activity in front for the permissions that TinPermissionManager's tips name: microphone
 * and storage.
 */
public class PermissionsUtil {
    /**
     * Comes back in onRequestPermissionsResult and identifies this request there.
     */
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static void requestPermission() {
        final Activity activity = TinBaseContextRegister.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
            }
        });
    }
}
