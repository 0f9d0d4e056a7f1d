/*
 * Adds rewarded video ads through the AnyThink SDK on top of BaseSdk. initSdk starts the ad SDK
 * and creates a per-slot cache, and adSdkInited, set from its success callback, gates loading and
 * showing. loadRewardedVideoAd creates, caches and loads one ad per slotId. showRewardVideoAd
 * records the script's callback name, then either shows a ready ad or replies at once.
 * callJsFunction sends each reply and consumes the stored name, so a show gets one reply.
 */
package com.kx.sdk;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.HashMap;

public class SDK extends BaseSdk {
    /**
     * Keyed by slotId; it is null until initSdk, so it is read only behind the adSdkInited check.
     */
    protected HashMap<String, ATRewardVideoAd> mRewardVideoAds;
    /**
     * Name of the script function waiting for the current show result; empty means no reply is
     * pending.
     */
    protected String callbackFun = "";
    /**
     * True only after the ad SDK's onSuccess; while false, load does nothing and show replies "no
     * init".
     */
    protected boolean adSdkInited = false;

    private String tag = "anythink";

    public SDK(SdkNotificationListener listener) {
        super(listener);
    }

    /**
     * The reply is sent 500 ms later on the UI thread, to the name taken now. The name is cleared
     * now, so a second reply to the same show is dropped.
     */
    private void callJsFunction(String args) {
        Log.i("sdk", args);
        if (callbackFun == null || "".equals(callbackFun)) {
            return;
        }
        final String fun = callbackFun;
        callbackFun = "";

        // The background thread only sleeps out the delay, then hands the call to the activity's
        // UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {

                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.callExternalInterface(fun, args);
                    }
                });
            }
        }.start();

    }

    @Override
    public void initSdk(JSONObject param) {
        // Runs BaseSdk's tracking setup first with the same param.
        super.initSdk(param);
        String appId = param.getString("appId");
        String appKey = param.getString("appKey");
        // A new map drops any cached ads, so a repeated call loses them.
        mRewardVideoAds = new HashMap<>();
        ATSDK.init(activity, appId, appKey, new ATSDKInitListener() {
            @Override
            public void onSuccess() {
                adSdkInited = true;
            }

            @Override
            public void onFail(String s) {
                adSdkInited = false;
            }
        });
    }

    protected ATRewardVideoAd createRewardVideoAd(String slotId) {

        final ATRewardVideoAd mRewardVideoAd = new ATRewardVideoAd(activity, slotId);

        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            // Set by onReward, so a video closed before its reward replies ret 1.
            private boolean rewarded = false;

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(tag, "onRewardedVideoAdLoaded"); //视频加载成功。
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorInfo) {
                Log.i(tag, "onRewardedVideoAdFailed");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                Log.i(tag, "onRewardedVideoAdPlayStart");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                Log.i(tag, "onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorInfo, ATAdInfo entity) {
                Log.i(tag, "onRewardedVideoAdPlayFailed");
                // Play failure replies ret 1, which clears the callback name, so a later close
                // sends nothing.
                callJsFunction("{\"ret\":1,\"msg\":\"onRewardedVideoAdPlayFailed\"}");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                Log.i(tag, "onRewardedVideoAdClosed");
                callJsFunction(rewarded ? "{\"ret\":0,\"msg\":\"OK\"}" : "{\"ret\":1,\"msg\":\"onRewardedVideoAdClosed\"}");
                // Cleared after replying so the same ad object starts its next showing unrewarded.
                rewarded = false;
                // Reloads after closing so the slot can be ready for the next show without another
                // load call.
                if (!mRewardVideoAd.isAdReady()) {
                    mRewardVideoAd.load();
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                Log.i(tag, "onRewardedVideoAdPlayClicked");
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.i(tag, "onReward");
                rewarded = true;
            }
        });

        return mRewardVideoAd;
    }


    @Override
    public void loadRewardedVideoAd(final JSONObject param) {
        String mCodeId = param.getString("slotId");

        if (adSdkInited) {
            ATRewardVideoAd mRewardVideoAd = mRewardVideoAds.get(mCodeId);

            // An ad is created on the first load of its slot and reused afterwards.
            if (mRewardVideoAd == null) {
                mRewardVideoAd = createRewardVideoAd(mCodeId);
                mRewardVideoAds.put(mCodeId, mRewardVideoAd);
            }

            // An ad that is already ready is not reloaded.
            if (!mRewardVideoAd.isAdReady()) {
                mRewardVideoAd.load();
            }
        }
    }

    @Override
    public void showRewardVideoAd(JSONObject param) {
        // Stored before any check so every branch below replies to it; a second show before the
        // reply replaces the name.
        this.callbackFun = param.getString("callback");

        if (adSdkInited) {
            String mCodeId = param.getString("slotId");
            ATRewardVideoAd mRewardVideoAd = mRewardVideoAds.get(mCodeId);

            // A slot never loaded, or not yet ready, replies ret 1 without showing.
            if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
                mRewardVideoAd.show(activity);
            } else {
                callJsFunction("{\"ret\":1,\"msg\":\"OK\"}");
            }
        } else {
            callJsFunction("{\"ret\":1,\"msg\":\"no init\"}");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
