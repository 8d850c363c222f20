// Stand-in for the ad SDK com.bytedance.sdk.openadsdk, which no registry serves: only what the
// project calls. Not the real SDK.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad request asks for: the code id and the accepted view size in dp.
 */
public class AdSlot {

    String codeId;
    int acceptedWidth;
    int acceptedHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(int widthDp, int heightDp) {
            slot.acceptedWidth = widthDp;
            slot.acceptedHeight = heightDp;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
