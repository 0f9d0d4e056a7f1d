// Stand-in for the ad SDK's ATSDK: init fails without an app id and key, and succeeds otherwise.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {

    public static void init(Context context, String appId, String appKey, ATSDKInitListener listener) {
        Log.i("ATSDK", "init " + appId);
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            listener.onFail("appId and appKey are required");
        } else {
            listener.onSuccess();
        }
    }
}
