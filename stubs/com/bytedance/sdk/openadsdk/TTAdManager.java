// Stand-in for the ad SDK com.bytedance.sdk.openadsdk, which no registry serves: only what the
// project calls. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
