/*
 * Covers two libbase dialogs. One is the web dialog of TinCommDialogController, which forces
 * landscape, reveals its skip button after three seconds, reports a finished page load, and on
 * skip removes itself and returns to portrait. The other is DoubleOptionsDialog, checked for which
 * option it reports and for being rebuilt on a new activity. ShadowDialogController swaps the
 * page-loaded callback for a static counter, which setUp resets because it outlives each test.
 */
package com.brinovel.libbase.commdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.brinovel.LeavesPainted.LeavesPainted;
import com.brinovel.libbase.R;
import com.brinovel.libbase.commdialog.impl.DoubleOptionCallbackImpl;
import com.brinovel.libbase.commwebviewcontroller.TinCommWebViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TinCommDialogViewTest.ShadowDialogController.class)
public class TinCommDialogViewTest {

    @Implements(TinCommDialogController.class)
    public static class ShadowDialogController {
        /**
         * Counts page-loaded reports. It is static, so setUp resets it to zero.
         */
        static int loads;

        @Implementation
        protected static void webviewDidLoadCallback() {
            loads++;
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LeavesPainted.class).setup().get();
        ShadowDialogController.loads = 0;
    }

    @Test
    public void webDialogTurnsLandscapeShowsSkipAfterThreeSecondsAndSkipCloses() {
        TinCommDialogController.show("https://portal.example/event");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The dialog is added to the activity's content view, so the last child is the one just
        // shown.
        View root = content.getChildAt(content.getChildCount() - 1);
        View skip = root.findViewById(R.id.img_skip);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Running the main looper 3 s ahead runs the delayed task that makes the skip button
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // TinCommWebViewTest.webViewIn finds the dialog's web view by searching its view tree.
        WebView web = TinCommWebViewTest.webViewIn(root);
        assertEquals("https://portal.example/event", shadowOf(web).getLastLoadedUrl());
        // One finished load gives exactly one report.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/event");
        assertEquals(1, ShadowDialogController.loads);

        // Skip detaches the dialog's root from the content view and requests portrait again.
        skip.performClick();
        assertNull(root.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void doubleOptionsDialogReportsTheChosenOption() {
        List<String> chosen = new ArrayList<>();
        // The anonymous subclass records which option was chosen, so the order of both dialogs'
        // answers can be checked at the end.
        DoubleOptionCallbackImpl callback = new DoubleOptionCallbackImpl() {
            public void onConfirmOptionBeChoosed() {
                chosen.add("confirm");
            }

            public void onCancelOptionBeChoosed() {
                chosen.add("cancel");
            }
        };
        DoubleOptionsDialog plain = DoubleOptionsDialog.showDialog(activity, "Quit?", "Yes", "No", callback);
        assertEquals("Quit?", ((TextView) plain.findViewById(R.id.txt_message)).getText().toString());
        // A dialog shown without an explanation has no txt_explain view at all.
        assertNull(plain.findViewById(R.id.txt_explain));
        // Clicking the confirm option reports "confirm" and dismisses the dialog.
        plain.findViewById(R.id.txt_sure).performClick();
        assertFalse(plain.isShowing());

        DoubleOptionsDialog explained = DoubleOptionsDialog.showDialogWithExplain(activity, "Pay?", "Costs 6", "Pay", "Later", callback);
        assertEquals("Costs 6", ((TextView) explained.findViewById(R.id.txt_explain)).getText().toString());
        assertEquals("Later", ((TextView) explained.findViewById(R.id.txt_cancel)).getText().toString());
        explained.findViewById(R.id.txt_cancel).performClick();
        assertFalse(explained.isShowing());
        // Confirm from the first dialog comes first, then cancel from the second.
        assertEquals(Arrays.asList("confirm", "cancel"), chosen);
    }

    @Test
    public void twoOptionDialogOfADestroyedActivityIsBuiltAgain() {
        ActivityController<LeavesPainted> gone = Robolectric.buildActivity(LeavesPainted.class).setup();
        // The dialog is shown on an activity that is then destroyed. A later showDialog must not
        // reuse a dialog tied to that dead activity.
        DoubleOptionsDialog.showDialog(gone.get(), "Quit?", "Yes", "No", null);
        gone.pause().stop().destroy();
        ActivityController<LeavesPainted> next = Robolectric.buildActivity(LeavesPainted.class).setup();
        DoubleOptionsDialog shown = DoubleOptionsDialog.showDialog(next.get(), "Quit now?", "Yes", "No", null);
        // getActivityByContext unwraps the dialog's context, proving it belongs to the new
        // activity, and the message shows the new text.
        assertSame(next.get(), ActivityUtils.getActivityByContext(shown.getContext()));
        assertEquals("Quit now?", ((TextView) shown.findViewById(R.id.txt_message)).getText().toString());
        next.pause().stop().destroy();
    }
}
