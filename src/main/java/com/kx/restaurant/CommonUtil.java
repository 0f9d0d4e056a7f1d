/*
 * Static helpers that gather device, app and locale facts, read manifest meta-data, check for or
 * launch other apps, turn strings into Bundle or Properties objects and pick a cache directory.
 * The getters that take an Activity share one pattern: they log and fall through when the activity
 * is null, catch lookup failures, and return the literal string "null" rather than null or an
 * empty string. Nothing is cached; each call queries Build, the package manager or a system
 * service again.
 */
package com.kx.restaurant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kx.andserver.util.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class CommonUtil {

    private final static String TAG = CommonUtil.class.getName();
    private static final boolean isANE = false;

    public static String getDeviceType() {
        String device = Build.MODEL;

        if (device == null || device.length() <= 0) {
            device = "null";
        }

        return device;
    }

    /**
     * Gives exactly the same value as getDeviceType; no further detail is added.
     */
    public static String getDetailDeviceType() {
        return getDeviceType();
    }

    public static String getDeviceVersion() {
        String version = android.os.Build.VERSION.RELEASE;

        if( version == null || version.length() <= 0 ){
            version = "null";
        }

        return version;
    }

    /**
     * Derives an ID by passing the Wi-Fi connection's MAC address through CommonMD5Util.getMD5;
     * any exception from the Wi-Fi service is logged and the result falls back to "null".
     */
    public static String getDeviceID(Activity context) {
        String deviceID = null;
        if (context == null) {
            Log.i("com.kx.androidsdk.debug","getUUID activity is null");
        } else {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    if (info != null)
                        deviceID = CommonMD5Util.getMD5( info.getMacAddress());
                }
            }catch(Exception e) {
                Logger.e( e );
            }
        }

        if( deviceID == null || deviceID.length() <= 0 ){
            deviceID = "null";
        }

        return deviceID;
    }

    /**
     * Lower-cases the MAC address with the English locale so the result does not depend on the
     * device language's case rules; a missing, empty or failed lookup yields "null".
     */
    public static String getMac(Activity activity) {
        String macStr = null;
        if (activity == null) {
            Log.i("com.kx.androidsdk.debug","getMac activity is null");
        } else {
            try {
                WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    if(info != null) {
                        macStr = info.getMacAddress();
                        if( macStr != null && macStr.length() > 0 ){
                            macStr = macStr.toLowerCase( Locale.ENGLISH);
                        }
                    }
                }
            }catch(Exception e) {
                Logger.e( e );
            }
        }

        if( macStr == null || macStr.length() <= 0 ){
            macStr = "null";
        }

        return macStr;
    }

    /**
     * Reads the ro.serialno system property by reflection, because android.os.SystemProperties is
     * not part of the public SDK; any reflection failure is logged and "null" is returned.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            if(c != null) {
                Method get = c.getMethod("get", String.class);
                if(get != null)
                    serialNumber = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception ignored) {
            Logger.e( ignored );
        }

        if( serialNumber == null || serialNumber.length() <= 0 ){
            serialNumber = "null";
        }

        return serialNumber;
    }

    /**
     * Maps a TelephonyManager network type to a generation label: the six listed 3G constants give
     * "3G", and every other value, including the listed 2G constants and any unknown one, reaches
     * default and gives "2G".
     */
    private static String solveType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:        // 3G
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EDGE:        // 2G
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            default:
                return "2G";
        }

    }

    /**
     * Returns the packageName of the PackageInfo looked up by the activity's own package name;
     * NameNotFoundException is logged and gives "null".
     */
    public static String getAppID(Activity activity) {
        String appId = null;
        if (activity == null) {
            Log.i("com.kx.androidsdk.debug","getAppID activity is null");
        } else {
            PackageManager pmsManager = activity.getPackageManager();
            try {
                String pkName = activity.getPackageName();
                if (pmsManager != null && pkName!=null) {
                    PackageInfo packageInfo = pmsManager.getPackageInfo(pkName, 0);
                    if (packageInfo != null)
                        appId = packageInfo.packageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e( e );
            }
        }

        if( appId == null || appId.length() <= 0 ){
            appId = "null";
        }

        return appId;
    }

    /**
     * Returns versionName from the app's PackageInfo and logs it. MainActivity uses this value as
     * the cache subdirectory name, so a missing version name gives a directory called "null".
     */
    public static String getAppVersion(Activity activity) {
        String versionName =null;
        if (activity == null) {
            Log.i("com.kx.androidsdk.debug","getAppVersion activity is null");
        } else {
            PackageManager pmsManager = activity.getPackageManager();
            try {
                String pkName = activity.getPackageName();
                if (pmsManager != null && pkName!=null) {
                    PackageInfo packageInfo = pmsManager.getPackageInfo(pkName, 0);
                    if (packageInfo != null) {
                        versionName = packageInfo.versionName;
                        Logger.i( "versionname:" + versionName );
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e( e );
            }
        }

        if( versionName == null || versionName.length() <= 0 ){
            versionName = "null";
        }

        return versionName;
    }

    /**
     * A constant, not read from the package, so it does not follow the app's versionName.
     */
    public static String getSDKVersion() {
        return "1.1.6";
    }

    /**
     * Keeps a meta-data string only when it starts with "gameid_" and returns what follows the
     * prefix: "gameid_42" gives "42", while "42" or a bare "gameid_" give "null".
     */
    public static String getGameID(Activity activity) {
        String gameID = null;
        if (activity == null) {
            Log.i("com.kx.androidsdk.debug","getGameID activity is null");
        } else {
            PackageManager pmsManager = activity.getPackageManager();
            try {
                String pkName = activity.getPackageName();
                if (pmsManager != null && pkName != null) {
                    // GET_META_DATA is needed here, otherwise applicationInfo.metaData is not
                    // filled in and stays null.
                    ApplicationInfo applicationInfo = pmsManager.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        Bundle metaDataBundle = applicationInfo.metaData;
                        if (metaDataBundle != null) {
                            String prefixString = "gameid_";
                            String tempString = metaDataBundle.getString("renrengameskit_gameid");
                            if (tempString != null && tempString.length() > 0) {
                                if (tempString.startsWith(prefixString)) {
                                    gameID = tempString.substring(prefixString.length());
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e( e );
            }
        }

        if( gameID == null || gameID.length() <= 0 ){
            gameID = "null";
        }

        return gameID;
    }


    /**
     * Counts a package as installed only when the package manager has a launch intent for it, so
     * an installed package with no launcher activity reports false; any exception also yields
     * false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        try {
            Log.i(TAG,"start isAppInstalled:" + uri);
            PackageManager pm = context.getPackageManager();
            boolean installed = false;

            if (pm.getLaunchIntentForPackage(uri) != null) {
                installed = true;
            } else {
                installed = false;
            }

            Log.i(TAG,"isAppInstalled over:" + installed);

            return installed;
        }catch(Exception e){
            Log.i(TAG,"error:" + e.getMessage());
        }
        return false;
    }


    /**
     * Starts the package's launcher activity; when there is none, or starting throws, the call
     * only logs and returns without telling the caller.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            Log.i(TAG, "start launchApp");
            Intent intent=context.getPackageManager().getLaunchIntentForPackage(packageName);
            if(intent!=null) {
                context.startActivity(intent);
                Log.i(TAG,"launchApp over");
            }else{
                Log.i(TAG,"launchApp fail ,com.tencent.mm not found");
            }
        } catch (Exception e) {
            Log.i(TAG,"error:" + e.getMessage());
        }
    }


    /**
     * Returns the label the package manager holds for this app.
     */
    public static String getApplicationName(Context context){
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }


    /**
     * The context must be an Activity, because the dialog is posted through runOnUiThread. The
     * single button opens updateUrl with an ACTION_VIEW intent and then ends the whole process
     * with System.exit(0) right after starting that intent.
     */
    public static void updateApp(final Context context, final String title, final String message, final String buttonText, final String updateUrl) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse(updateUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                                System.exit(0);
                            }
                        })
                .create()

                .show();
            }
        });
        }

        /**
         * Parses str as a JSON object and stores each entry in the Bundle as a string through
         * toString; null values are dropped, so {"a":1,"b":null} gives a Bundle holding only
         * a="1".
         */
        public static Bundle strings2Bundle(String str) {
            JSONObject m = JSON.parseObject(str);
            Bundle bundle = new Bundle();

            for (Map.Entry<String, Object> entry : m.entrySet()) {
                Object data = entry.getValue();

                if( data != null )  {
                    bundle.putString( entry.getKey(),  data.toString() );
                }
            }

            return bundle;
        }

        /**
         * Splits str on '#' and takes the pieces alternately as key and value: "k1#v1#k2#v2" gives
         * {k1=v1, k2=v2}, and an odd trailing piece such as k3 in "k1#v1#k3" is dropped. Null
         * input or input of two characters or fewer returns an empty Properties.
         */
        public static Properties strings2Properties (String str) {
        Properties p = new Properties();
        if( str != null && str.length() > 2 ) {
            String array[] = str.split("#");

            if (array != null && array.length > 0) {
                String key = null;

                // key holds the piece waiting for its value; it is reset to null after each pair
                // so the next piece starts a new pair.
                for (String tmp : array) {
                    if (key == null) {
                        key = tmp;
                    } else {
                        p.put(key, tmp);
                        key = null;
                    }
                }
            }
        }
        return p;
    }

        /**
         * Prefers an exact key match. Only when that key is absent does it lower-case both sides
         * and take the first match in the Bundle's key order, so "AppId" finds an entry stored as
         * "APPID". An exact key holding a non-string value yields null from getString, not
         * defaultValue.
         */
        public static String getValueWithDefaultValue( Bundle bundle, String key, String defaultValue ) {
        String value = defaultValue;

        if( bundle.containsKey(key) ){
            value = bundle.getString(key);
        }else {
            key = key.toLowerCase();
            for( String oldKey : bundle.keySet() ){
                if( key.equals(oldKey.toLowerCase()) ){
                    value = bundle.getString(oldKey);
                    break;
                }
            }
        }

        return value;
    }

        /**
         * Same lookup as the String overload but read with getInt; an entry found by either match
         * that is not an int gives getInt's own 0 rather than defaultValue.
         */
        public static int getValueWithDefaultValue( Bundle bundle, String key, int defaultValue ) {
            int value = defaultValue;

            if( bundle.containsKey(key) ){
                value = bundle.getInt(key);
            }else {
                key = key.toLowerCase();
                for( String oldKey : bundle.keySet() ){
                    if( key.equals(oldKey.toLowerCase()) ){
                        value = bundle.getInt(oldKey);
                        break;
                    }
                }
            }

            return value;
        }

        /**
         * Builds "language-country" from the primary locale, taken from LocaleList from Android N
         * on. Locale.getScript exists only from Lollipop, so there zh with script Hant becomes
         * "zh-TW" (zh-Hant-HK gives "zh-TW", zh-Hans-HK stays "zh-HK"), while older releases turn
         * every Chinese country except CN, an empty one included, into "TW". A non-Chinese locale
         * without a country ends in a bare hyphen, as in "en-".
         */
        public static String getSysLocale() {
        Locale tLocale;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tLocale = Locale.getDefault();
        } else {
            tLocale = LocaleList.getDefault().get(0);
        }
        String version = tLocale.getLanguage();
        String country = tLocale.getCountry();
        if ("zh".equals(version)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i("lang", country );
                if ("Hant".equals(tLocale.getScript())) {
                    country = "TW";
                }
            } else {
                if (!"CN".equals(country)) {
                    country = "TW";
                }
            }
        }
        return version + "-" + country;
    }

    /**
     * Returns any meta-data value under key as text through toString, so an integer or boolean
     * entry comes back as "5" or "true"; an absent key, empty value or failed lookup gives "null".
     */
    public static String getMetaData( Activity activity, String key ){
        String data = null;
        if (activity == null) {
            Log.i("com.kx.androidsdk.debug"," activity is null");
        } else {
            PackageManager pmsManager = activity.getPackageManager();
            try {
                String pkName = activity.getPackageName();
                if (pmsManager != null && pkName != null) {
                    ApplicationInfo applicationInfo = pmsManager.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        Bundle metaDataBundle = applicationInfo.metaData;

                        if (metaDataBundle != null) {
                            Object arr = metaDataBundle.get(key);
                            if( arr != null )
                                data = arr.toString();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e( e );
            }
        }

        if( data == null || data.length() <= 0 ){
            data = "null";
        }

        return data;
    }

    /**
     * Looks up a public static method whose parameter types are exactly the runtime classes of
     * args and invokes it. Any of the caught lookup or invocation exceptions is printed and
     * Boolean false is returned in place of the method's result.
     */
    public static Object callStaticMethod(String className, String methodName, Object []args) {
        Object object = false;
        try {
            Class<?> clazz = Class.forName(className);
            int argsLength = args.length;
            Class<?> [] argsClass = new Class<?>[argsLength];
            for(int i =0; i < args.length; i++){
                argsClass[i] = args[i].getClass();
            }
            Method method = clazz.getMethod(methodName, argsClass);
            object = method.invoke(null, args);
            return object;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
        return object;
    }


    /**
     * Returns the string "false" on every call; no check of the device is made.
     */
    public static String isJailBroken(){
        return "false";
    }


    /**
     * Uses the external Downloads files directory when storage is mounted or not removable and the
     * directory is available, and the internal files directory otherwise.
     */
    public static String getCachePath(Context context){
        String cachePath;
        // getExternalFilesDir can return null when shared storage is unavailable, which is why
        // downloads is tested as well as the storage state.
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && downloads != null) {
            cachePath = downloads.getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        // The path has no trailing separator; MainActivity adds '/' and the app version to it for
        // FileManager's cache directory.
        return cachePath;
    }


    public static String getAppType() {
        return "android";
    }
}
