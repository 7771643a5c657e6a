/*
 * Checks that TinBaseContextRegister hands out the Application as its context and follows the
 * activity in front. It reports the activity while that activity is set up, and null once the
 * activity is destroyed.
 */
package com.brinovel.libbase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TinBaseContextRegisterTest {

    @Test
    public void followsTheActivityInFront() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LeavesPainted> controller = Robolectric.buildActivity(LeavesPainted.class).setup();
        // getContext gives the Application itself, not the activity that was just started.
        assertSame(app, TinBaseContextRegister.getContext());
        assertSame(controller.get(), TinBaseContextRegister.getActivity());
        // Runs the full pause, stop, destroy sequence, after which the register no longer holds
        // the activity.
        controller.pause().stop().destroy();
        assertNull(TinBaseContextRegister.getActivity());
    }
}
