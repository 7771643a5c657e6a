/*
 * An empty activity: onCreate only calls the superclass and adds nothing of its own.
 */
package com.brinovel.libbase.deeplink;

import android.app.Activity;
import android.os.Bundle;

// Deep Link跳转中间页
public class MiddleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
