// Stand-in for the ad SDK's AdSlot (ad request settings).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private float expressWidth;
    private float expressHeight;

    float getExpressViewAcceptedWidth() {
        return expressWidth;
    }

    float getExpressViewAcceptedHeight() {
        return expressHeight;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        /**
         * Only setExpressViewAcceptedSize is kept here; the code id and the other settings are
         * dropped, while the real builder keeps them on the slot.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
