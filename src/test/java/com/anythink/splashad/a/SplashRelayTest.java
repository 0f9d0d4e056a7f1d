/*
 * Drives a splash load through the relay with an adapter whose load either succeeds or fails, then
 * checks what reaches the listener and the container. A success is reported as loaded and shown,
 * then as exactly one click and one dismissal even when skip runs twice, and the container ends up
 * empty. A failure reports only no-ad and hides the container.
 */
package com.anythink.splashad.a;

import static com.kx.restaurant.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.c.c;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashRelayTest {
    /**
     * Copy-on-write, so waitFor can read the list while the callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);

    /** Starts a splash load through the relay, as the SDK's splash ad does. */
    private void load(CustomSplashAdapter adapter) {
        b relay = new b(activity);
        relay.y = new ATSplashAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onNoAdError(AdError adError) { events.add("noAd"); }
            public void onAdShow(ATAdInfo entity) { events.add("show"); }
            public void onAdClick(ATAdInfo entity) { events.add("click"); }
            public void onAdDismiss(ATAdInfo entity) { events.add("dismiss"); }
        };
        c strategy = new c();
        strategy.a.add(new c.b("unitGroup1", adapter));
        relay.a(container, null, "placement1", "request1", strategy, null);
    }

    @Test
    public void loadedAdIsShownClickedAndDismissedOnce() {
        CustomSplashAdapter adapter = new CustomSplashAdapter(true);
        load(adapter);
        waitFor(() -> events.size() == 2);
        // Compared as sets, because the test accepts loaded and show in either order.
        assertEquals(Set.of("loaded", "show"), Set.copyOf(events));
        container.getChildAt(0).performClick();
        adapter.skip();
        // The second skip must add nothing: the tail checked below holds a single dismiss.
        adapter.skip();
        assertEquals(List.of("click", "dismiss"), events.subList(2, events.size()));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failedLoadHidesContainerAndReportsNoAd() {
        load(new CustomSplashAdapter(false));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("noAd"), events);
        // A failed load leaves the container invisible, not gone.
        assertEquals(View.INVISIBLE, container.getVisibility());
    }
}
