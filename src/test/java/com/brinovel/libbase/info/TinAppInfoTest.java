/*
 * Tests TinAppInfo's static getters in a Robolectric app whose manifest meta-data is replaced
 * before each test. The first test reads the name, bundle ID, version, key and channel from that
 * setup. The second writes a channel file under /data/etc/appchannel and expects it to win over
 * the manifest channel, and that channel makes isTV true.
 */
package com.brinovel.libbase.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TinAppInfoTest {
    // The channel file that the device's system image may hold for this package.
    private final File channelFile = new File("/data/etc/appchannel/combrinovelLeavesPainted.txt");
    /**
     * Holds the paths that were absent before the test, in parent-to-child order, so tearDown can
     * remove exactly those.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("APP_KEY", "key-1");
        metaData.putString("UMENG_CHANNEL", "huawei");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @After
    public void tearDown() {
        // Removes only what the test made, the file first.
        for (int i = made.size() - 1; i >= 0; i--) {
            // File.delete fails on a directory that is not empty, so deleting in forward order
            // would leave the directories behind.
            made.get(i).delete();
        }
    }

    @Test
    public void describesTheApp() {
        assertEquals("LeavesPainted", TinAppInfo.name());
        assertEquals("com.brinovel.LeavesPainted", TinAppInfo.bundleID());
        assertEquals("4.44.0", TinAppInfo.version());
        assertEquals("key-1", TinAppInfo.appkey());
        assertEquals("huawei", TinAppInfo.channel());
        assertFalse(TinAppInfo.isTV());
    }

    @Test
    public void theChannelFileComesBeforeTheManifest() throws Exception {
        // Each level is checked before mkdirs runs, so only levels missing now are recorded for
        // cleanup.
        for (File f : new File[]{new File("/data"), new File("/data/etc"), channelFile.getParentFile(), channelFile}) {
            if (!f.exists()) {
                made.add(f);
            }
        }
        channelFile.getParentFile().mkdirs();
        // The file ends in a newline but the expected channel does not, so the reader has to drop
        // it.
        Files.write(channelFile.toPath(), "xiaomitv\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("xiaomitv", TinAppInfo.channel());
        assertTrue(TinAppInfo.isTV());
    }
}
