/*
 * Base SDK whose hooks do nothing except two: onCreate keeps the activity and registers
 * StatService lifecycle callbacks, and initSdk starts reYun Tracking. onCreate must run before
 * initSdk, which reads the stored activity.
 */
package com.kx.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.stat.StatService;

public class BaseSdk {
    protected Activity activity;

    /**
     * Receives replies meant for the game script.
     */
    protected SdkNotificationListener listener;
    public static final String TAG = BaseSdk.class.getName();

    public BaseSdk(SdkNotificationListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        StatService.registerActivityLifecycleCallbacks(this.activity.getApplication());
    }

    public void showRewardVideoAd(JSONObject param) {

    }

    public void loadRewardedVideoAd(JSONObject param) {
    }

    public void initSdk(JSONObject param) {
        /**
         * init reYun sdk
         */
        String appKey = param.getString("reYun_appkey");
        // A missing or empty reYun_appkey skips tracking setup; the channel id is fixed to
        // "_default_".
        if (appKey != null && !"".equals(appKey)) {
            Tracking.initWithKeyAndChannelId(activity.getApplicationContext(), appKey, "_default_");
        }
    }

    public void logEvent(String eventName) {
    }

    public void logSentFriendRequestEvent() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public void showReviewAlert() {

    }


}
