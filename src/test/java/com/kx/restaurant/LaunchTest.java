/*
 * Starts MainActivity once, without the harness, and checks the state before storage is granted.
 * The splash image and the spinning overlay are up, the engine has eleven interfaces registered,
 * and storage has been requested.
 */
package com.kx.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSplashRegistersInterfacesAndAsksForStorage() {
        // Clearing the config puts the app in its state from before any area list is read.
        SdkExternalInterfaces.config = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        FrameLayout frame = activity.findViewById(R.id.frameLayout);
        assertNotNull(activity.findViewById(R.id.imageView));
        // The overlay sits on top of the frame and holds two views, the second a spinner whose
        // animation is running.
        RelativeLayout overlay = (RelativeLayout) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(2, overlay.getChildCount());
        ImageView spinner = (ImageView) overlay.getChildAt(1);
        assertNotNull(spinner.getAnimation());

        EgretNativeAndroid engine = ReflectionHelpers.getField(activity, "nativeAndroid");
        Map<String, ?> registered = ReflectionHelpers.getField(engine, "externalInterfaces");
        // Exactly these names are expected, so an added or dropped interface fails here.
        assertEquals(Set.of("@egretCustomGameStarted", "@onError", "@onState", "@egretGameStarted",
                "showRewardedVideoAd", "loadRewardedVideoAd", "@log", "logEvent", "showLoading",
                "setlocalStorage", "initSdk"), registered.keySet());

        // The last request asks for storage write alone.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Before the area list sets the config, the game asking for it is sent the locale alone.
        engine.callFromGame("@egretGameStarted", "{}");
        assertEquals(List.of("en-US"), GameHarness.sent("setLocale"));
        assertEquals(List.of(), GameHarness.sent("egretGameStarted"));
    }
}
