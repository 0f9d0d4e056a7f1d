// Stand-in for the ad SDK's base loader of one placement: it hands the adapter of the first unit
// group not excluded to the format's loader, and turns the adapter's result into the loaded or
// failed event.
package com.anythink.core.b;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.c.c;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class f_2 {
    protected final WeakReference<Context> c_3;
    protected final Context b_3;
    /** The placement id. */
    protected String u;
    /** Set once the loader is destroyed. */
    protected boolean j;

    public f_2(Context context) {
        c_3 = new WeakReference<>(context);
        b_3 = context.getApplicationContext();
    }

    public abstract void a(com.anythink.core.b.a.b baseAd, c.b unitGroup, Map<String, Object> serviceExtras);

    public abstract void a();

    public abstract void a(AdError adError);

    protected void a(String adSourceId, String requestId, c requestInfo, List<c.b> excludeList) {
        u = adSourceId;
        for (c.b unitGroup : requestInfo.a) {
            if (excludeList == null || !excludeList.contains(unitGroup)) {
                unitGroup.a.setTrackingInfo(new com.anythink.core.b.c.b(requestId, unitGroup.b));
                a(unitGroup.a, unitGroup, new HashMap<String, Object>());
                return;
            }
        }
        a(new AdError("4001", "no unit group left to load"));
    }

    /** The adapter loaded an ad. */
    public void a(com.anythink.core.b.a.b baseAd, List list) {
        a();
    }

    /** The adapter failed to load. */
    public void a(com.anythink.core.b.a.b baseAd, AdError adError) {
        a(adError);
    }

    public void e() {
        j = true;
    }
}
