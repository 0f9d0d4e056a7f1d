// Stand-in for Tencent's analytics SDK: it only logs the call.
package com.tencent.stat;

import android.app.Application;
import android.util.Log;

public class StatService {

    public static void registerActivityLifecycleCallbacks(Application application) {
        Log.i("StatService", "registerActivityLifecycleCallbacks " + application.getPackageName());
    }
}
