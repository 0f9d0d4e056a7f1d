package com.kx.sdk;

/**
 * Receives the SDK's replies for the game: the game function to call and its argument.
 */
public interface SdkNotificationListener {
    void callExternalInterface(String functionName, String value);
}
