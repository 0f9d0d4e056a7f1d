// Stand-in for the ad SDK's base ad adapter: it carries its request's tracking record and logs
// what it is asked to log.
package com.anythink.core.b.a;

import android.util.Log;

public class b {
    private com.anythink.core.b.c.b trackingInfo;

    public void setTrackingInfo(com.anythink.core.b.c.b trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public com.anythink.core.b.c.b getTrackingInfo() {
        return trackingInfo;
    }

    public void log(String action, String format, String extra) {
        Log.i("ATAdapter", action + " " + format + " " + extra);
    }
}
