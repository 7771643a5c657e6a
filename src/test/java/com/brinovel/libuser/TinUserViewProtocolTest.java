/*
 * Tests TinUserViewProtocol's static UI calls, which act on the last activity in a stack that game
 * activities join when they are set up. The loading dialog, toast and error banner all go to the
 * activity in front. The error banner is a TextView added last to that activity's content view,
 * which banner reads back. An empty stack or a finishing front activity leaves these calls without
 * effect.
 */
package com.brinovel.libuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovel.LeavesPainted.LeavesPainted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TinUserViewProtocolTest {

    /**
     * Returns the content view's last child if it is a TextView, else null. With no children,
     * getChildAt(-1) gives null, so null comes back.
     */
    private static TextView banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextView ? (TextView) last : null;
    }

    @Test
    public void showsLoadingToastAndErrorOnTheActivityInFront() {
        // Each game activity joins the stack that the game activity hands on; the last one is in front.
        Activity behind = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        Activity front = Robolectric.buildActivity(LeavesPainted.class).setup().get();

        TinUserViewProtocol.onIndicatorViewShow();
        // The show is posted to the main looper, so the dialog exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog's context wraps the front activity, so the test compares the base context.
        assertEquals(front, ((ContextWrapper) loading.getContext()).getBaseContext());
        // The hide takes effect at once, without idling.
        TinUserViewProtocol.onIndicatorViewHide();
        assertFalse(loading.isShowing());

        TinUserViewProtocol.onAlertViewShow("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        TinUserViewProtocol.onShowError("no network");
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = banner(front);
        // The banner shows the message after two leading spaces.
        assertEquals("  no network", error.getText().toString());
        assertNull(banner(behind));
        TinUserViewProtocol.onHideError();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void leavesAnEmptyStackOrAClosingActivityAlone() {
        // With an empty stack, these calls return without error.
        TinUserViewProtocol.setActivityStack(Collections.<Activity>emptyList());
        TinUserViewProtocol.onIndicatorViewHide();
        TinUserViewProtocol.onShowError("ignored");

        // Setting up a new activity puts it back on the stack, in front.
        Activity closing = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        TinUserViewProtocol.onIndicatorViewShow();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Once the front activity is finishing, hide leaves the dialog showing and no error banner
        // is added.
        closing.finish();
        TinUserViewProtocol.onIndicatorViewHide();
        TinUserViewProtocol.onShowError("ignored");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isShowing());
        assertNull(banner(closing));
    }
}
