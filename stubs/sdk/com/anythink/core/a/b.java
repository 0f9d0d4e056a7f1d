// Stand-in for the ad SDK's show-pacing record: it logs the show it times.
package com.anythink.core.a;

import android.util.Log;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public static void a(String placementId) {
        Log.i("ATPacing", "shown " + placementId);
    }

    public void a(String placementId, String requestId) {
        Log.i("ATPacing", placementId + " " + requestId);
    }
}
