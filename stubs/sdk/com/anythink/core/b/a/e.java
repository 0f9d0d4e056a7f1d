// Stand-in for the ad SDK's UI-thread runner.
package com.anythink.core.b.a;

import android.os.Handler;
import android.os.Looper;

public class e {
    private static final e INSTANCE = new e();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static e a() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
        handler.post(runnable);
    }
}
