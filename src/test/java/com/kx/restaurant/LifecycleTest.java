/*
 * Robolectric tests of MainActivity's lifecycle: storage permission refused again and again, the
 * local game server across pause and resume, and the back key. Tests that launch a full app keep
 * their GameHarness in the app field, so tearDown closes it even when an assertion fails. The
 * static harness helpers poll with waitFor and read what was logged or sent to the game.
 */
package com.kx.restaurant;

import static com.kx.restaurant.GameHarness.logs;
import static com.kx.restaurant.GameHarness.sent;
import static com.kx.restaurant.GameHarness.serverListening;
import static com.kx.restaurant.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.kx.andserver.ServerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Set only by tests that build a GameHarness; it stays null in the back-key test, which builds
     * a bare activity.
     */
    private GameHarness app;

    @After
    public void tearDown() {
        // Skipped when the test never built a harness.
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void refusalsAskAgainUntilTheEleventhFinishesAndGrantLoadsAreaList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Refusals one through ten must each leave the activity running; the check after the loop
        // expects the eleventh to finish it.
        for (int refusal = 1; refusal <= 11; refusal++) {
            assertFalse(activity.isFinishing());
            // Kept so the identity check below can prove that the refusal caused a new request
            // rather than leaving the old one in place.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            GameHarness.answerStorage(activity, PackageManager.PERMISSION_DENIED);
            assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        }
        assertTrue(activity.isFinishing());

        app = new GameHarness(GameHarness.WWW);
        app.launch();
        assertTrue(app.standIn.requests.contains("/serverlist_h5/arealist_com.kx.ditanand_1.0.0.xml"));
    }

    @Test
    public void pauseStopsServerResumeRestartsItAndGameHearsOnlyAfterInitSdk() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        app.launch();
        app.controller.pause();
        // The server stops off the test thread, so the test polls before checking that the port no
        // longer listens.
        waitFor(() -> !app.serverRunning());
        assertFalse(serverListening());
        app.controller.resume();
        waitFor(app::serverRunning);
        // Before initSdk the server still cycles, but the game is told nothing.
        assertTrue(sent("onPause").isEmpty() && sent("onResume").isEmpty());

        // After initSdk names a callback, each pause and each resume must send exactly one event
        // to the game.
        app.callFromGame("initSdk", "{\"callback\":\"onInit\"}");
        app.controller.pause();
        assertEquals(1, sent("onPause").size());
        waitFor(() -> !app.serverRunning());
        app.controller.resume();
        assertEquals(1, sent("onResume").size());
        waitFor(app::serverRunning);

        // The server stopping on its own while the game runs in the foreground is started again.
        ServerManager manager = ReflectionHelpers.getField(app.activity, "mServerManager");
        // Counting before the stop means only a new onServerStart can pass the wait, not an
        // earlier start.
        int starts = Collections.frequency(logs("AndServerKX"), "onServerStart");
        manager.stopServer();
        waitFor(() -> Collections.frequency(logs("AndServerKX"), "onServerStart") > starts);
        assertTrue(serverListening());
    }

    private static void pressBack(MainActivity activity) {
        // Both a down and an up event are sent, as with a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstBackWarnsSecondWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(activity);
        // The first press only shows the back_exit toast and leaves the activity running.
        assertEquals(activity.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // The engine stub logs "(engine exitGame)", which this lookup matches under the prefix
        // "(engine".
        assertTrue(sent("(engine").contains("exitGame)"));
        assertTrue(activity.isFinishing());
    }
}
