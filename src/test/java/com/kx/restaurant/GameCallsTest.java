/*
 * Drives the launched app the way the game would: it calls the registered interfaces by name, then
 * reads back what the game was sent, what the SDKs logged and what landed in the localStorage
 * preferences. Each test gets a fresh app from setUp, already running against the served web tree,
 * and tearDown waits for the local server to stop. It covers state changes and the config they
 * send, SDK and tracking start, rewarded-video replies, events, stored values, the loading overlay
 * and notifications.
 */
package com.kx.restaurant;

import static com.kx.restaurant.GameHarness.logs;
import static com.kx.restaurant.GameHarness.sent;
import static com.kx.restaurant.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.anythink.rewardvideo.api.ATRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private GameHarness app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new GameHarness(GameHarness.WWW);
        activity = app.launch();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private SharedPreferences storage() {
        return activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
    }

    private static String last(List<String> values) {
        return values.get(values.size() - 1);
    }

    @Test
    public void stateSendsLocaleAndRunningSendsConfigWithSavedStorage() {
        // commit writes synchronously, so the saved values are in place before the running state
        // reads them.
        storage().edit().putString("gamecoreData", "{\"gold\":5}").putInt("level", 3).commit();
        app.callFromGame("@onState", "{\"state\":\"loading\"}");
        assertEquals(List.of("en-US", "en-US"), sent("setLocale"));
        // There is still only the one egretGameStarted that launch waited for, so the loading
        // state sends no config.
        assertEquals(1, sent("egretGameStarted").size());

        app.callFromGame("@onState", "{\"state\":\"running\"}");
        JSONObject started = JSON.parseObject(last(sent("egretGameStarted")));
        // gamecoreData was saved as a string but arrives as a nested object, while level keeps its
        // int.
        assertEquals(5, started.getJSONObject("localStorage").getJSONObject("gamecoreData").getIntValue("gold"));
        assertEquals(3, started.getJSONObject("localStorage").getIntValue("level"));
        assertEquals("a61e0f1b2c3d4", started.getString("BUAdAppID"));
        assertEquals("1.0.0 com.kx.ditanand android en-US", started.getString("AppVersion") + " "
                + started.getString("BundleID") + " " + started.getString("runtimeType") + " " + started.getString("LOCALETYPE"));

        app.callFromGame("@egretGameStarted", "{}");
        // Asked directly, the app answers with the whole current config, identical to its JSON
        // text.
        assertEquals(SdkExternalInterfaces.config.toJSONString(), last(sent("egretGameStarted")));
    }

    @Test
    public void initSdkRepliesEveryTimeInitialisesOnceWithConfigIdsAndHidesSplash() {
        String init = "{\"callback\":\"onInit\",\"appId\":\"game\",\"appKey\":\"gameKey\",\"reYun_appkey\":\"ry1\"}";
        app.callFromGame("initSdk", init);
        app.callFromGame("initSdk", init);
        String reply = "{\"appVersion\":\"1.0.0\",\"BundleID\":\"com.kx.ditanand\"}";
        // Every initSdk call is answered, but the ad SDK and tracking are started only once.
        assertEquals(List.of(reply, reply), sent("onInit"));
        // With both an ID and a key in the config, the config's BUAdAppID replaces the game's
        // appId.
        assertEquals(List.of("init a61e0f1b2c3d4"), logs("ATSDK"));
        // Tracking takes the game's reYun_appkey, with the channel _default_.
        assertEquals(List.of("initWithKeyAndChannelId ry1 _default_"), logs("Tracking"));
        // loadingView is cleared to null, which shows the splash was hidden.
        assertNull(ReflectionHelpers.getField(activity, "loadingView"));
    }

    @Test
    public void initSdkKeepsGameIdsUnlessConfigHasBothAndSkipsEmptyReYunKey() {
        // With BUAdAppKey gone the config no longer has both values, so the game's own appId is
        // used, and the empty reYun_appkey skips tracking altogether.
        SdkExternalInterfaces.config.remove("BUAdAppKey");
        app.callFromGame("initSdk", "{\"callback\":\"onInit\",\"appId\":\"game\",\"appKey\":\"gameKey\",\"reYun_appkey\":\"\"}");
        assertEquals(List.of("init game"), logs("ATSDK"));
        assertTrue(logs("Tracking").isEmpty());
    }

    @Test
    public void rewardedVideoRepliesOkAfterCloseAndOneForAnUnloadedSlot() {
        app.callFromGame("initSdk", "{\"callback\":\"onInit\"}");
        app.callFromGame("loadRewardedVideoAd", "{\"slotId\":\"s1\",\"slotType\":1}");
        app.callFromGame("showRewardedVideoAd", "{\"slotId\":\"s1\",\"callback\":\"onAd\"}");
        waitFor(() -> !sent("onAd").isEmpty());
        assertEquals(List.of("{\"ret\":0,\"msg\":\"OK\"}"), sent("onAd"));
        // s1 is loaded twice in all, which is once more than the explicit load asked for.
        assertEquals(List.of("load s1", "load s1"), logs("ATRewardVideoAd"));

        app.callFromGame("showRewardedVideoAd", "{\"slotId\":\"s2\",\"callback\":\"onAd2\"}");
        waitFor(() -> !sent("onAd2").isEmpty());
        // An unloaded slot replies ret 1, though its msg is still OK.
        assertEquals(List.of("{\"ret\":1,\"msg\":\"OK\"}"), sent("onAd2"));
    }

    @Test
    public void rewardedVideoClosedBeforeItsRewardRepliesOne() {
        app.callFromGame("initSdk", "{\"callback\":\"onInit\"}");
        app.callFromGame("loadRewardedVideoAd", "{\"slotId\":\"s1\"}");
        ATRewardVideoAd.closedEarly = true;
        try {
            app.callFromGame("showRewardedVideoAd", "{\"slotId\":\"s1\",\"callback\":\"onAd\"}");
        } finally {
            // closedEarly is static, so finally clears it even if the call throws, keeping it out
            // of other tests.
            ATRewardVideoAd.closedEarly = false;
        }
        waitFor(() -> !sent("onAd").isEmpty());
        // Closing before the reward gives ret 1, and msg names the close callback.
        assertEquals(List.of("{\"ret\":1,\"msg\":\"onRewardedVideoAdClosed\"}"), sent("onAd"));
    }

    @Test
    public void rewardedVideoBeforeSuccessfulInitRepliesNoInit() {
        // An empty BUAdAppKey makes init fail, so no ad is loaded and show answers no init.
        SdkExternalInterfaces.config.put("BUAdAppKey", "");
        app.callFromGame("initSdk", "{\"callback\":\"onInit\"}");
        app.callFromGame("loadRewardedVideoAd", "{\"slotId\":\"s1\"}");
        app.callFromGame("showRewardedVideoAd", "{\"slotId\":\"s1\",\"callback\":\"onAd\"}");
        waitFor(() -> !sent("onAd").isEmpty());
        assertEquals(List.of("{\"ret\":1,\"msg\":\"no init\"}"), sent("onAd"));
        assertTrue(logs("ATRewardVideoAd").isEmpty());
    }

    @Test
    public void guideFinishIsSavedAndSentToTheGameOtherEventsSaveNothing() {
        app.callFromGame("logEvent", "{\"eventName\":\"level up\"}");
        assertTrue(storage().getAll().isEmpty());
        app.callFromGame("logEvent", "{\"eventName\":\"guide finish\"}");
        assertTrue(storage().getBoolean("guide_finish", false));
        // The state here is plain text, not JSON, and it still sends the config with the saved
        // flag.
        app.callFromGame("@onState", "running");
        assertTrue(JSON.parseObject(last(sent("egretGameStarted"))).getJSONObject("localStorage").getBooleanValue("guide_finish"));
    }

    @Test
    public void setLocalStorageStoresIntsBooleansAndTextAndKeepsOtherKeys() {
        storage().edit().putString("keep", "me").commit();
        app.callFromGame("setlocalStorage", "{\"level\":3.7,\"sound\":true,\"name\":\"cook\",\"gamecoreData\":{\"gold\":5}}");
        // 3.7 is stored as the int 3, with the fraction dropped.
        assertEquals(3, storage().getInt("level", 0));
        assertTrue(storage().getBoolean("sound", false));
        assertEquals("cook", storage().getString("name", null));
        // A nested object is stored as its JSON text.
        assertEquals(5, JSON.parseObject(storage().getString("gamecoreData", null)).getIntValue("gold"));
        assertEquals("me", storage().getString("keep", null));
    }

    @Test
    public void showLoadingAddsSpinningOverlayThatHideSplashFadesOut() {
        FrameLayout root = app.engine().getRootFrameLayout();
        app.callFromGame("showLoading", "");
        // The overlay is the root's last child, so it is drawn on top.
        RelativeLayout overlay = (RelativeLayout) root.getChildAt(root.getChildCount() - 1);
        assertNotNull(overlay.getChildAt(1).getAnimation());

        activity.hideSplash();
        // hideSplash removes the spinner at once but keeps the overlay on top while it fades.
        assertEquals(1, overlay.getChildCount());
        assertEquals(overlay, root.getChildAt(root.getChildCount() - 1));
        // Advancing the main looper's clock by one second lets the fade finish and detach the
        // overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlay.getParent() == root);
    }

    @Test
    public void notificationShowsMessageAndOpensMainActivity() {
        SdkExternalInterfaces bridge = ReflectionHelpers.getField(activity, "externalInterfaces");
        bridge.sendNotification("Soup is ready");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Egret Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Soup is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The game_notice channel exists, which Android 8 and later need before a notification can
        // be posted.
        assertNotNull(manager.getNotificationChannel("game_notice"));
    }
}
