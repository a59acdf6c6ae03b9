/*
 * Turns each activity lifecycle callback into one info entry tagged ActivityLifecycle, naming the
 * callback and the activity's toString. It keeps no state and has effect only while registered
 * with an Application. Its entries appear only while PluginLogger's debug flag is on.
 */
package com.quatetec.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quatetec.plugin.utils.PluginLogger;

/**
 * Logs each lifecycle callback of the host's activities.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Tests count log entries under this tag, so renaming it breaks them.
     */
    private static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PluginLogger.i(TAG, "onActivityCreated " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        PluginLogger.i(TAG, "onActivityStarted " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PluginLogger.i(TAG, "onActivityResumed " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PluginLogger.i(TAG, "onActivityPaused " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PluginLogger.i(TAG, "onActivityStopped " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        PluginLogger.i(TAG, "onActivitySaveInstanceState " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PluginLogger.i(TAG, "onActivityDestroyed " + activity);
    }
}
