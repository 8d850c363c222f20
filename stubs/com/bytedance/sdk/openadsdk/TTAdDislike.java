// Stand-in for the ad SDK com.bytedance.sdk.openadsdk, which no registry serves: only what the
// project calls. Not the real SDK.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
