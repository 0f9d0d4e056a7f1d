// Stand-in for reYun's tracking SDK: it only logs the call.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i("Tracking", "initWithKeyAndChannelId " + appKey + " " + channelId);
    }
}
