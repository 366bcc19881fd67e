package com.yidian.newssdk;

import android.content.Context;

/**
 * Stand-in for the Yidian news SDK (not served): the builder takes the settings and build() connects
 * no news service, so {@link com.yidian.newssdk.exportui.NewsPortalFragment} says so.
 */
public class NewsFeedsSDK {

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            return this;
        }

        public NewsFeedsSDK build() {
            return new NewsFeedsSDK();
        }
    }
}
