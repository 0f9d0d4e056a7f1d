/*
 * Loads a splash ad, puts it on screen through a show helper, and passes the adapter's events on
 * to the app's ATSplashAdListener. The load entry point stores the container and splash view
 * first, then hands off to the base class. When an adapter instance reaches the overriding
 * a(baseAd, unitGroup, serviceExtras), it and those views go to the helper together with
 * splashListener. Load and failure events from the adapter go back to the base class. Show, click
 * and dismiss events are tracked and then sent to y. The fields container, splashView,
 * loadedAdapter, a_5 and y are shared by the callbacks and by the cleanup in f and dismiss.
 */
package com.anythink.splashad.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.b.a.d;
import com.anythink.core.b.a.e;
import com.anythink.core.b.d_2;
import com.anythink.core.b.f.a;
import com.anythink.core.b.f_2;
import com.anythink.core.b.g.f;
import com.anythink.core.b.g.m;
import com.anythink.core.c.c;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashListener;

import java.util.List;
import java.util.Map;

public final class b extends f_2 {
    /**
     * Each callback checks this for null. The failure path and dismiss set it to null, so no later
     * event reaches the app.
     */
    ATSplashAdListener y;

    private ViewGroup container;
    private View splashView;
    /**
     * Set by the first dismiss, so that repeated dismiss callbacks neither clean up nor notify a
     * second time.
     */
    boolean a_5;
    /**
     * Set when the adapter reports a load. Show, click and dismiss build their ATAdInfo from this
     * adapter, not from the adapter passed to the callback.
     */
    private CustomSplashAdapter loadedAdapter;

    protected b(Context context) {
        super(context);
    }

    @Override
    public final void a(com.anythink.core.b.a.b baseAd, c.b unitGroup, Map<String, Object> serviceExtras) {
        // Nothing is shown unless the ad is a CustomSplashAdapter and c_3.get() yields an
        // Activity.
        if (baseAd instanceof CustomSplashAdapter) {
            if (c_3.get() instanceof Activity) {
                com.anythink.splashad.a.a.a.a(((Activity) c_3.get()), this.container, this.splashView, (CustomSplashAdapter) baseAd, serviceExtras, this.splashListener);
            }
        }
    }

    @Override
    public final void a() {
        // The listener is called from inside a Runnable handed to e.a(), not directly from this
        // method.
        e.a().a(new Runnable() {
            @Override
            public final void run() {
                if (y != null) {
                    y.onAdLoaded();
                }
            }
        });
    }

    @Override
    public final void a(final AdError adError) {
        e.a().a(new Runnable() {
            @Override
            public final void run() {
                // Hides and cleans the view before reporting the error, then drops the listener so
                // that no later adapter event reaches the app.
                f();
                if (y != null) {
                    y.onNoAdError(adError);
                }
                y = null;
            }
        });
    }

    @Override
    public final void e() {
        // Local views and the adapter are released before the base class does its own cleanup.
        f();
        super.e();
    }

    private void setAdListener(ATSplashAdListener listener) {
        this.y = listener;
    }

    /**
     * Bridges adapter events. Load and failure go to the base class a(...) methods; show, click
     * and dismiss are tracked here and then forwarded to y.
     */
    private CustomSplashListener splashListener = new CustomSplashListener() {
        @Override
        public final void onSplashAdLoaded(CustomSplashAdapter adapter) {
            // Recorded before forwarding, so the later show, click and dismiss events can report
            // this adapter's info.
            loadedAdapter = adapter;
            a(adapter, (List) null);
        }

        @Override
        public final void onSplashAdFailed(CustomSplashAdapter adapter, AdError error) {
            a(adapter, error);
        }

        @Override
        public final void onSplashAdShow(final CustomSplashAdapter shownAdapter) {
            // Tracking and onAdShow both run inside a Runnable handed to
            // com.anythink.core.b.g.a.a.a().
            com.anythink.core.b.g.a.a.a().a(new Runnable() {
                @Override
                public final void run() {
                    // When j is set, neither tracking nor onAdShow happens.
                    if (j) {
                        return;
                    }

                    com.anythink.core.b.c.b trackingInfo = null;
                    if (shownAdapter != null) {
                        trackingInfo = shownAdapter.getTrackingInfo();

                        // The same timestamp nt goes into the value stored by trackingInfo.b and
                        // into the record made by a.a(b_3), so the two agree.
                        long nt = System.currentTimeMillis();
                        trackingInfo.b(f.a(trackingInfo.E(), trackingInfo.n(), nt));

                        m.a(b_3, trackingInfo);

                        a.a(b_3).a(4, trackingInfo, nt);

                        shownAdapter.log(d.e.c, d.e.f, "");
                        String result = "";
                        // result stays empty when d_2.a(u) returns null, and it is stored in
                        // trackingInfo.p before event 13 is recorded.
                        d_2 deviceInfo = d_2.a(u);
                        if (deviceInfo != null) {
                            result = deviceInfo.a();
                        }
                        if (trackingInfo != null) trackingInfo.p = result;
                        a.a(b_3).a(13, trackingInfo);
                    }
                    if (y != null) {
                        y.onAdShow(ATAdInfo.fromAdapter(loadedAdapter));
                    }
                    if (trackingInfo != null) {
                        com.anythink.core.a.a.a(b_3).a(trackingInfo.F(), u, trackingInfo.n());
                        com.anythink.core.a.b.a();
                        com.anythink.core.a.b.a(u);
                        com.anythink.core.a.b.a().a(u, trackingInfo.n());
                    }
                }
            });


        }

        @Override
        public final void onSplashAdClicked(final CustomSplashAdapter adapter) {
            // Clicks are ignored when j is set. Tracking needs a non-null adapter, but the app
            // listener is told even without one.
            if (j) {
                return;
            }
            if (adapter != null) {
                a.a(b_3).a(6, adapter.getTrackingInfo());
                adapter.log(d.e.d, d.e.f, "");
            }
            if (y != null) {
                y.onAdClick(ATAdInfo.fromAdapter(loadedAdapter));
            }
        }

        @Override
        public final void onSplashAdDismiss(CustomSplashAdapter adapter) {
            dismiss();
        }
    };

    /**
     * Runs once. It logs through the adapter when tracking info exists, drops the view references,
     * cleans the adapter, and then notifies with info built from loadedAdapter after the clean.
     * Last, it clears y.
     */
    private void dismiss() {
        if (!a_5) {
            a_5 = true;
            if (loadedAdapter != null && loadedAdapter.getTrackingInfo() != null) {
                loadedAdapter.log(d.e.e, d.e.f, "");
            }
            container = null;
            splashView = null;
            if (loadedAdapter != null) {
                loadedAdapter.clean();
            }

            if (y != null) {
                y.onAdDismiss(ATAdInfo.fromAdapter(loadedAdapter));
            }
            y = null;
        }
    }

    /**
     * Container and view must be stored before calling the base class, because the overriding
     * a(baseAd, ...) reads them when it hands the ad to the show helper.
     */
    protected final void a(ViewGroup container, View splashView, String adSourceId, String requestId, c requestInfo, List<c.b> excludeList) {
        this.container = container;
        this.splashView = splashView;
        super.a(adSourceId, requestId, requestInfo, excludeList);
    }

    /**
     * INVISIBLE hides the container but keeps its layout space. loadedAdapter is cleaned but not
     * cleared, so the info for later callbacks still comes from it.
     */
    protected final void f() {
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }

        if (loadedAdapter != null) {
            loadedAdapter.clean();
        }
        container = null;
        splashView = null;
    }


}
