// Stand-in for the ad SDK's device details for a placement.
package com.anythink.core.b;

import android.os.Build;

public class d_2 {

    public static d_2 a(String placementId) {
        return new d_2();
    }

    public String a() {
        return Build.MODEL + " " + Build.VERSION.RELEASE;
    }
}
