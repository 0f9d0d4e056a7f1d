// Stand-in for the ad SDK's event reporter: it logs each event.
package com.anythink.core.b.f;

import android.content.Context;
import android.util.Log;

public class a {
    private static final a INSTANCE = new a();

    public static a a(Context context) {
        return INSTANCE;
    }

    public void a(int event, com.anythink.core.b.c.b trackingInfo) {
        Log.i("ATEvent", event + " " + trackingInfo.n());
    }

    public void a(int event, com.anythink.core.b.c.b trackingInfo, long time) {
        Log.i("ATEvent", event + " " + trackingInfo.n() + " " + time);
    }
}
