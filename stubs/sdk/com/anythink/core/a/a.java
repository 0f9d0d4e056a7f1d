// Stand-in for the ad SDK's show-capping record: it logs the show it counts.
package com.anythink.core.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static final a INSTANCE = new a();

    public static a a(Context context) {
        return INSTANCE;
    }

    public void a(String unitGroupId, String placementId, String requestId) {
        Log.i("ATCap", placementId + " " + unitGroupId + " " + requestId);
    }
}
