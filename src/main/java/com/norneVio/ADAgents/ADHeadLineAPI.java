/*
 * Keeps one shared object that starts the ad SDK with the application context and an app id; the
 * flag makes every later init call on that object do nothing.
 */
package com.norneVio.ADAgents;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Sets up the ad SDK once.
 */
public class ADHeadLineAPI {

    private static ADHeadLineAPI instance = null;
    private boolean initialized = false;

    public static ADHeadLineAPI getInstance() {
        if (instance == null) {
            instance = new ADHeadLineAPI();
        }
        return instance;
    }

    public void init(Activity activity, String appId) {
        if (!initialized) {
            TTAdSdk.init(activity.getApplicationContext(), appId);
            initialized = true;
        }
    }
}
