// Stand-in for the ad SDK's splash adapter, doing an ad network's part itself. With an ad it
// reports loaded, puts a plain ad view into the container and reports it shown; a click on that
// view reports a click, and skip() (the ad's skip button) reports the dismissal. Without an ad it
// reports the failure.
package com.anythink.splashad.unitgroup.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

public class CustomSplashAdapter extends com.anythink.core.b.a.b {
    private final boolean hasAd;
    private CustomSplashListener listener;
    private ViewGroup container;
    private View adView;

    public CustomSplashAdapter(boolean hasAd) {
        this.hasAd = hasAd;
    }

    public void loadSplash(Activity activity, ViewGroup container, final CustomSplashListener listener) {
        this.listener = listener;
        if (!hasAd) {
            listener.onSplashAdFailed(this, new AdError("4001", "no fill"));
            return;
        }
        listener.onSplashAdLoaded(this);
        this.container = container;
        adView = new View(activity);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClicked(CustomSplashAdapter.this);
            }
        });
        container.addView(adView);
        listener.onSplashAdShow(this);
    }

    public void skip() {
        listener.onSplashAdDismiss(this);
    }

    public void clean() {
        if (container != null && adView != null) {
            container.removeView(adView);
        }
        adView = null;
    }
}
