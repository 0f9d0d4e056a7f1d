// Stand-in for the ad SDK's show recorder: it logs the show.
package com.anythink.core.b.g;

import android.content.Context;
import android.util.Log;

public class m {

    public static void a(Context context, com.anythink.core.b.c.b trackingInfo) {
        Log.i("ATShow", "show " + trackingInfo.n());
    }
}
