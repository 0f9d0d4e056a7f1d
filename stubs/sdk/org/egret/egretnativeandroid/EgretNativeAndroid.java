// Stand-in for the Egret runtime's EgretNativeAndroid. It renders nothing: its root view is a plain
// FrameLayout, it loads the game's page from the app's server and reports the runtime's own state
// events, and it logs every call the app sends to the game under the tag "EgretNativeAndroid".
package org.egret.egretnativeandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    public static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    /** What the game is sent. */
    public void callExternalInterface(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    /**
     * The game's script calling a registered native function, as the runtime passes it on.
     * Returns false when no function of that name is registered.
     */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = externalInterfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    /**
     * Loads the game's page off the UI thread, then reports "@onState" running, or "@onError",
     * on the UI thread.
     */
    public boolean initialize(final String url) {
        new Thread() {
            @Override
            public void run() {
                String event;
                String message;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        while (in.read(new byte[4096]) != -1) {
                        }
                        in.close();
                        event = "@onState";
                        message = "{\"state\":\"running\"}";
                    } else {
                        event = "@onError";
                        message = "{\"error\":\"load\",\"code\":" + code + "}";
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    event = "@onError";
                    message = "{\"error\":\"load\",\"message\":\"" + e + "\"}";
                }
                final String finalEvent = event;
                final String finalMessage = message;
                Log.i(TAG, "loaded " + url + ": " + finalEvent + " " + finalMessage);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callFromGame(finalEvent, finalMessage);
                    }
                });
            }
        }.start();
        return true;
    }

    public void pause() {
        Log.i(TAG, "(engine paused)");
    }

    public void resume() {
        Log.i(TAG, "(engine resumed)");
    }

    public void exitGame() {
        Log.i(TAG, "(engine exitGame)");
    }
}
