// Stand-in for the ad SDK's splash loader: it has the adapter load into the container.
package com.anythink.splashad.a.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashListener;

import java.util.Map;

public class a {

    public static void a(Activity activity, ViewGroup container, View splashView, CustomSplashAdapter adapter,
                         Map<String, Object> serviceExtras, CustomSplashListener listener) {
        adapter.loadSplash(activity, container, listener);
    }
}
