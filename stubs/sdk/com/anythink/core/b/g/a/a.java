// Stand-in for the ad SDK's background task runner.
package com.anythink.core.b.g.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {
    private static final a INSTANCE = new a();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static a a() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
        executor.execute(runnable);
    }
}
