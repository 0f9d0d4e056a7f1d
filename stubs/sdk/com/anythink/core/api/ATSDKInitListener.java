// Stand-in for the ad SDK's ATSDKInitListener.
package com.anythink.core.api;

public interface ATSDKInitListener {
    void onSuccess();

    void onFail(String error);
}
