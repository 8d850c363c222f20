// Stand-in for the ad SDK com.bytedance.sdk.openadsdk, which no registry serves: only what the
// project calls. Not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Answers a banner request on the main thread: an error for an empty code id or an SDK not set up,
 * else one placeholder ad.
 */
public class TTAdNative {

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TTAdSdk.appId == null || TTAdSdk.appId.isEmpty()) {
                    listener.onError(-1, "sdk not initialized");
                } else if (slot.codeId == null || slot.codeId.isEmpty()) {
                    listener.onError(-2, "empty code id");
                } else {
                    listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
                }
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }
}
