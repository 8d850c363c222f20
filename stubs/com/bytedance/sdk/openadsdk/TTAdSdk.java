// Stand-in for the ad SDK com.bytedance.sdk.openadsdk, which no registry serves: only what the
// project calls. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();
    static String appId = null;

    public static void init(Context context, String appId) {
        TTAdSdk.appId = appId;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
