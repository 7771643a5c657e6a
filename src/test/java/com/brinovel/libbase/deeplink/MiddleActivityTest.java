/*
 * Checks that MiddleActivity, launched by a VIEW intent carrying a custom-scheme link with a page
 * query, is not finishing once Robolectric has run its create, start and resume steps.
 */
package com.brinovel.libbase.deeplink;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiddleActivityTest {

    @Test
    public void opensFromItsDeepLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("leavespainted://open?page=home"));
        assertFalse(Robolectric.buildActivity(MiddleActivity.class, link).setup().get().isFinishing());
    }
}
