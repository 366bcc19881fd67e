package com.yidian.newssdk;

import android.content.Context;

/**
 * Stand-in for the Yidian news SDK (not served): build() only keeps the settings; no news service
 * is connected, so {@link com.yidian.newssdk.exportui.NewsPortalFragment} says so.
 */
public class NewsFeedsSDK {
    private static NewsFeedsSDK instance;

    private final Builder builder;

    private NewsFeedsSDK(Builder builder) {
        this.builder = builder;
    }

    public static NewsFeedsSDK getInstance() {
        return instance;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private Context context;
        private boolean debugEnabled;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public NewsFeedsSDK build() {
            instance = new NewsFeedsSDK(this);
            return instance;
        }
    }
}
