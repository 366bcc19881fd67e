package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK's start-up call (com.umeng.commonsdk.UMConfigure, not served):
 * it only logs that analytics was started and for which channel.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType,
                            String pushSecret) {
        Log.i("UMConfigure", "init channel=" + channel);
    }
}
