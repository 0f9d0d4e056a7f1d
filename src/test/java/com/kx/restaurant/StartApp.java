package com.kx.restaurant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kx.andserver.ServerManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The README's start command (not part of the test run): the app started as a phone would, kept
 * running for -Dseconds (until stopped when not given), printing what the game is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("seconds", Long.MAX_VALUE / 2000) * 1000;
        GameHarness app = new GameHarness(GameHarness.WWW);
        try {
            app.launch();
            System.out.println("Game server: http://127.0.0.1:" + ServerManager.SERVICEPORT + "/index.html");
            int printed = 0;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(EgretNativeAndroid.TAG);
                for (; printed < logs.size(); printed++) {
                    System.out.println("engine: " + logs.get(printed).msg);
                }
                Thread.sleep(100);
            }
        } finally {
            app.close();
        }
    }
}
