/*
 * Checks the toast that TinPermissionManager.requestPermissionTips shows for each permission kind.
 * Each message points the user to the device's app-management settings, and the storage message
 * also says that a recording cannot be saved.
 */
package com.brinovel.libbase;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TinPermissionManagerTest {

    @Test
    public void tellsWhereToGrantEachPermission() {
        // An activity is set up first, so the app is in the foreground when the toast is shown.
        Robolectric.buildActivity(LeavesPainted.class).setup();
        TinPermissionManager.requestPermissionTips(TinPermissionManager.Permission.RECORD_AUDIO);
        assertEquals("请在「设备设置-应用管理」中打开麦克风权限", ShadowToast.getTextOfLatestToast());
        // The tip is shown as a long toast. Only the first call's duration is checked.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        TinPermissionManager.requestPermissionTips(TinPermissionManager.Permission.WRITE_AND_READ_STORAGE);
        assertEquals("录音无法保存，请在「设备设置-应用管理」中打开文件存储权限", ShadowToast.getTextOfLatestToast());
    }
}
