/*
 * Static references kept current by lifecycle callbacks. getActivity follows whichever activity
 * was last created or resumed, while getContext stays the Application. Both return null until
 * init() has run.
 */
package com.brinovel.libbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds the Application and the activity in front, for the static bridges that the game calls.
 * The Application registers itself through init() in its onCreate.
 */
public class TinBaseContextRegister {
    private static Application s_application;
    private static Activity s_activity;

    public static void init(Application application) {
        s_application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation too, so an activity can be reached during its onCreate, before
                // it resumes.
                s_activity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                s_activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one, so a background
                // activity's destruction leaves the front one in place. After that it stays null
                // until another activity is created or resumed.
                if (s_activity == activity) {
                    s_activity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return s_application;
    }

    public static Activity getActivity() {
        return s_activity;
    }
}
