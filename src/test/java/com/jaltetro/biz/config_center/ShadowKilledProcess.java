package com.jaltetro.biz.config_center;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** Ends a click at Process.killProcess, before exitProcess would end the test run. */
@Implements(Process.class)
public class ShadowKilledProcess extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
        throw new IllegalStateException("killed " + pid);
    }
}
