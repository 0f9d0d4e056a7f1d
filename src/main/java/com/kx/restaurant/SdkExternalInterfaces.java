/*
 * Bridges the Egret native runtime and the ad and tracking SDK. setExternalInterfaces registers
 * handlers for named calls from the game script. Most of them log, pass parsed JSON to the SDK, or
 * read and write the "localStorage" SharedPreferences file. Once the static config is non-null,
 * the running-state handler adds app version, package name, runtime type, locale and stored
 * preferences to it and sends it back as "egretGameStarted". The inited and guide_finish flags are
 * shared between handlers and lifecycle methods, and onCreate must run before initSdk and the ad
 * handlers.
 */
package com.kx.restaurant;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kx.sdk.SDK;
import com.kx.sdk.SdkNotificationListener;

import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class SdkExternalInterfaces implements SdkNotificationListener {
    /**
     * Used both to register handlers and to call back into the game script; its root layout also
     * supplies the context for package and version lookups.
     */
    private EgretNativeAndroid nativeAndroid;
    private BaseActivity activity;
    public static final String TAG = SdkExternalInterfaces.class.getName();
    private SDK sdk;
    /**
     * Set by the first initSdk call; it stops the SDK from being initialized twice and gates the
     * onPause/onResume notices to the script.
     */
    private boolean inited = false;

    /**
     * In-memory copy of the persisted "guide_finish" preference; it is loaded only in the
     * running-state handler, so until then it is false.
     */
    private boolean guide_finish = false;

    /**
     * Shared static game configuration; the handlers that read it skip their config work while it
     * is null.
     */
    public static JSONObject config;

    public SdkExternalInterfaces(EgretNativeAndroid nativeAndroid, BaseActivity activity) {
        this.nativeAndroid = nativeAndroid;
        this.activity = activity;
        // The SDK gets this object as its listener, so ad replies come back through
        // callExternalInterface.
        sdk = new SDK(this);
    }

    /**
     * Listener callback the SDK uses to reply to the script; the name and JSON text are passed to
     * the runtime unchanged.
     */
    @Override
    public void callExternalInterface(String functionName, String value) {
        // A null or empty name is dropped.
        if (functionName == null || "".equals(functionName)) {
            return;
        }
        nativeAndroid.callExternalInterface(functionName, value);
    }

    /**
     * 获取版本号
     */
    public static String getVerName(Context context, String packagename) {
        // Returned as is when the lookup throws NameNotFoundException.
        String verName = "0.0.0";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            verName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verName;
    }

    /**
     * Reads the label resource of this app's own package; any failure, e.g. a labelRes of 0 making
     * getString throw, is logged and yields "".
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void onCreate() {
        // Hands the activity to the SDK, which uses it in initSdk and for ads, so this must come
        // first.
        sdk.onCreate(activity);
    }

    public void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("@egretCustomGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, message);
            }
        });
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, message);
                // setLocale is sent on every state message, not only on running.
                String locale = CommonUtil.getSysLocale();

                nativeAndroid.callExternalInterface("setLocale", locale);

                // Only a state message containing "running" leads to the config reply below.
                if (message.indexOf("running") > -1) {

                    if (config == null) {
                        return;
                    }

                    Context context = nativeAndroid.getRootFrameLayout().getContext();
                    String packageName = context.getPackageName();
                    String verName = getVerName(context, packageName);

                    SharedPreferences preferences = activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        // Refreshes the guide flag from storage so the logEvent handler can skip a
                        // repeated guide event.
                        guide_finish = preferences.getBoolean("guide_finish", false);
                        JSONObject localStorage = new JSONObject();
                        Map<String, ?> maps = preferences.getAll();
                        for (String key : maps.keySet()) {
                            Log.i("sdk", key + ":" + maps.get(key).toString());
                            // gamecoreData holds JSON text (setlocalStorage stores non-primitive
                            // values with toString), so it is parsed back to nest as an object
                            // instead of a quoted string.
                            if ("gamecoreData".equals(key)) {
                                localStorage.put(key, JSON.parse(maps.get(key).toString()));
                            } else {
                                localStorage.put(key, maps.get(key));
                            }
                        }
                        // Every stored key is copied, so config carries a full preferences
                        // snapshot each time the running state is reported.
                        config.put("localStorage", localStorage);
                    }

                    // These fields overwrite any entries with the same names already in config.
                    config.put("AppVersion", verName);
                    config.put("BundleID", packageName);
                    config.put("runtimeType", "android");
                    config.put("LOCALETYPE", CommonUtil.getSysLocale());

                    String v;
                    try {
                        v = config.toJSONString();
                        // An empty serialization or any exception falls back to a hand-built
                        // object with only version, package and runtime type, dropping
                        // localStorage and locale.
                        if ("".equals(v) || v == null) {
                            v = "{" +
                                    "\"AppVersion\":" +
                                    "\"" + verName + "\"," +
                                    "\"BundleID\":" +
                                    "\"" + packageName + "\"," +
                                    "\"runtimeType\":" +
                                    "\"android\"" +
                                    "}";
                        }
                    } catch (Exception e) {
                        v = "{" +
                                "\"AppVersion\":" +
                                "\"" + verName + "\"," +
                                "\"BundleID\":" +
                                "\"" + packageName + "\"," +
                                "\"runtimeType\":" +
                                "\"android\"" +
                                "}";
                    }
                    nativeAndroid.callExternalInterface("egretGameStarted", v);
                }
            }
        });

        nativeAndroid.setExternalInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("SdkExternalInterfaces", message);
                String locale = CommonUtil.getSysLocale();
                nativeAndroid.callExternalInterface("setLocale", locale);
                // Re-sends the current config on request, once the area list has set it.
                if (SdkExternalInterfaces.config != null) {
                    nativeAndroid.callExternalInterface("egretGameStarted", SdkExternalInterfaces.config.toJSONString());
                }

            }
        });

        nativeAndroid.setExternalInterface("showRewardedVideoAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("showRewardedVideoAd", message);
                // The message must parse to a JSON object; the SDK reads its slotId and callback
                // fields.
                JSONObject param = (JSONObject) JSON.parse(message);
                sdk.showRewardVideoAd(param);
            }
        });


        nativeAndroid.setExternalInterface("loadRewardedVideoAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("loadRewardedVideoAd", message);
                JSONObject param = (JSONObject) JSON.parse(message);
                sdk.loadRewardedVideoAd(param);
            }
        });

        nativeAndroid.setExternalInterface("@log", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("log", message);
            }
        });

        nativeAndroid.setExternalInterface("logEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JSONObject param = (JSONObject) JSON.parse(message);
                // A message that parses to null is ignored entirely.
                if (param != null) {
                    String eventName = param.getString("eventName");
                    // "guide finish" is persisted and logged once; after the flag is true, later
                    // events with that name return before sdk.logEvent.
                    if ("guide finish".equals(eventName)) {
                        if (guide_finish) {
                            return;
                        }
                        SharedPreferences preferences = activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("guide_finish", true);
                        // commit writes synchronously, so the flag is on disk before the event is
                        // logged.
                        editor.commit();
                        guide_finish = true;
                    }
                    sdk.logEvent(eventName);
                }
            }
        });

        nativeAndroid.setExternalInterface("showLoading", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Shows the splash over the runtime's root layout; initSdk hides it.
                activity.showSplash(nativeAndroid.getRootFrameLayout());
            }
        });


        nativeAndroid.setExternalInterface("setlocalStorage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SharedPreferences preferences = activity.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                JSONObject param = (JSONObject) JSON.parse(message);
                // Each value is stored by type: booleans as booleans, numbers as ints (2.7 becomes
                // 2), and anything else as its string form.
                for (String key : param.keySet()) {
                    Object object = param.get(key);
                    if (object instanceof Number) {
                        Number value = (Number) object;
                        edit.putInt(key, value.intValue());
                    } else if (object instanceof Boolean) {
                        Boolean value = (Boolean) object;
                        edit.putBoolean(key, value);
                    } else {
                        edit.putString(key, object.toString());
                    }
                }
                // A single commit after the loop writes all keys of the message together.
                edit.commit();
            }
        });

        /**
         * 初始化SDK，应返回 {"appVersion":"xx","BundleID":"xxxxx"}
         */
        nativeAndroid.setExternalInterface("initSdk", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The reply goes to the function named by the message's callback field.
                JSONObject param = (JSONObject) JSON.parse(message);
                String cb = param.getString("callback");
                Context context = nativeAndroid.getRootFrameLayout().getContext();
                String packageName = context.getPackageName();
                String verName = getVerName(context, packageName);
                // Only the first call initializes the SDK; later calls still reply and hide the
                // splash.
                if (!inited) {
                    // Both BUAdAppID and BUAdAppKey must be in config; they then replace any appId
                    // and appKey sent by the script.
                    if (SdkExternalInterfaces.config != null && SdkExternalInterfaces.config.containsKey("BUAdAppID") && SdkExternalInterfaces.config.containsKey("BUAdAppKey")) {
                        param.put("appId", SdkExternalInterfaces.config.getString("BUAdAppID"));
                        param.put("appKey", SdkExternalInterfaces.config.getString("BUAdAppKey"));
                    }
                    sdk.initSdk(param);
                    inited = true;
                }

                // Example: version 1.2 and package a.b give {"appVersion":"1.2","BundleID":"a.b"}.
                nativeAndroid.callExternalInterface(cb, "{\"appVersion\":\"" + verName + "\",\"BundleID\":\"" + packageName + "\"}");

                activity.hideSplash();
            }
        });
    }

    public void onPause() {
        sdk.onPause();
        // The script is told about pause and resume only after initSdk has run once.
        if (inited) {
            nativeAndroid.callExternalInterface("onPause", "");
        }
    }

    public void onResume() {
        sdk.onResume();
        if (inited) {
            nativeAndroid.callExternalInterface("onResume", "");
        }
    }

    public void onDestroy() {
        sdk.onDestroy();
    }

    public void logSentFriendRequestEvent() {
        sdk.logSentFriendRequestEvent();
    }

    protected void sendNotification(String message) {
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking another, and
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = activity.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(activity, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(activity.getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves it unchanged, so repeating this on
            // each call adds nothing.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 is reused, so each notification replaces the one before it.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
