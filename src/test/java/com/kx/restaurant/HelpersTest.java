/*
 * Exercises the static helpers of CommonUtil, and two of SdkExternalInterfaces, against a started
 * MainActivity. The checks cover device and package facts, manifest metadata, locale mapping,
 * parsing text into a Bundle or Properties, reflective static calls, launching apps, the update
 * dialog and the cache path. Several helpers answer a miss with the text "null" rather than a null
 * reference.
 */
package com.kx.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Installs a WifiInfo with the given MAC as the WifiManager's connection info, so the helpers
     * read that MAC.
     */
    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void deviceIdentityHashesTheWifiMacAndSaysNullWithoutOne() {
        assertEquals(Build.MODEL, CommonUtil.getDetailDeviceType());
        assertEquals(Build.VERSION.RELEASE, CommonUtil.getDeviceVersion());
        setMac("AA:BB:CC:DD:EE:FF");
        assertEquals("aa:bb:cc:dd:ee:ff", CommonUtil.getMac(activity));
        // The device ID is a fixed hash of that MAC, so the same MAC gives the same ID.
        assertEquals("6393cfc4ab6d416690b21278957aeab2", CommonUtil.getDeviceID(activity));
        setMac(null);
        // With no MAC, and with no context at all, both helpers answer the text null.
        assertEquals("null", CommonUtil.getMac(activity));
        assertEquals("null", CommonUtil.getDeviceID(activity));
        assertEquals("null", CommonUtil.getDeviceID(null));
    }

    @Test
    public void packageInfoAndMetaDataAsText() {
        assertEquals("com.kx.ditanand", CommonUtil.getAppID(activity));
        assertEquals("1.0.0", CommonUtil.getAppVersion(activity));
        assertEquals("Egret Game", CommonUtil.getApplicationName(activity));
        assertEquals("Egret Game", SdkExternalInterfaces.getAppName(activity));
        assertEquals("1.0.0", SdkExternalInterfaces.getVerName(activity, "com.kx.ditanand"));
        // A package that is not installed gives 0.0.0.
        assertEquals("0.0.0", SdkExternalInterfaces.getVerName(activity, "com.other.app"));

        // Metadata comes back as text, even the port, and a missing key gives null.
        assertEquals("18081", CommonUtil.getMetaData(activity, "SERVICEPORT"));
        assertEquals("null", CommonUtil.getMetaData(activity, "channelId"));
        assertEquals("null", CommonUtil.getGameID(activity));
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.kx.ditanand").applicationInfo.metaData;
        metaData.putString("renrengameskit_gameid", "gameid_42");
        // The game ID is the part after the underscore in a value like gameid_42.
        assertEquals("42", CommonUtil.getGameID(activity));
        metaData.putString("renrengameskit_gameid", "42");
        // A bare number with no prefix is rejected as null.
        assertEquals("null", CommonUtil.getGameID(activity));
    }

    @Test
    public void sysLocaleMapsHantToTaiwan() {
        assertEquals("en-US", CommonUtil.getSysLocale());
        LocaleList.setDefault(LocaleList.forLanguageTags("zh-Hant-HK"));
        // A Hant script maps to zh-TW whatever the region, here HK.
        assertEquals("zh-TW", CommonUtil.getSysLocale());
        LocaleList.setDefault(LocaleList.forLanguageTags("zh-Hans-HK"));
        // A Hans script keeps the region, giving zh-HK.
        assertEquals("zh-HK", CommonUtil.getSysLocale());
    }

    @Test
    public void textConversionsAndCaseInsensitiveLookups() {
        // JSON values are stored as strings, and null values are dropped.
        Bundle bundle = CommonUtil.strings2Bundle("{\"Sound\":1,\"skip\":null,\"name\":\"cook\"}");
        assertEquals("1", bundle.getString("Sound"));
        assertFalse(bundle.containsKey("skip"));
        // Lookups ignore key case, so NAME finds name.
        assertEquals("cook", CommonUtil.getValueWithDefaultValue(bundle, "NAME", "none"));
        assertEquals("none", CommonUtil.getValueWithDefaultValue(bundle, "missing", "none"));
        bundle.putInt("Level", 7);
        // The int form returns the stored int for a case-insensitive key, or the default when none
        // matches.
        assertEquals(7, CommonUtil.getValueWithDefaultValue(bundle, "level", 1));
        assertEquals(1, CommonUtil.getValueWithDefaultValue(bundle, "missing", 1));

        // The text splits on # into key, value pairs: the later k1 wins and the unpaired k3 is
        // dropped.
        Properties properties = CommonUtil.strings2Properties("k1#v1#k1#v2#k3");
        assertEquals("v2", properties.get("k1"));
        assertFalse(properties.containsKey("k3"));
        // A key with nothing after it gives an empty set.
        assertTrue(CommonUtil.strings2Properties("k#").isEmpty());
    }

    @Test
    public void callStaticMethodCallsByArgumentTypesAndGivesFalseWithoutMatch() {
        // The method is chosen by the arguments' runtime types, so a String matches
        // parseInt(String) and its result is returned.
        assertEquals(42, CommonUtil.callStaticMethod("java.lang.Integer", "parseInt", new Object[] {"42"}));
        // An Integer finds no match, and an unknown class fails too; both answer Boolean false,
        // not null.
        assertEquals(false, CommonUtil.callStaticMethod("java.lang.Integer", "parseInt", new Object[] {42}));
        assertEquals(false, CommonUtil.callStaticMethod("no.such.Type", "run", new Object[0]));
    }

    @Test
    public void otherAppsAreCheckedAndLaunched() {
        assertTrue(CommonUtil.isAppInstalled(activity, "com.kx.ditanand"));
        assertFalse(CommonUtil.isAppInstalled(activity, "com.other.app"));
        CommonUtil.launchApp(activity, "com.kx.ditanand");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogShowsTitleMessageAndButton() {
        CommonUtil.updateApp(activity, "New version", "Please update", "Update", "https://example.invalid/app");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void cachePathIsTheDownloadsFilesDir() {
        assertEquals(activity.getExternalFilesDir("Download").getPath(), CommonUtil.getCachePath(activity));
    }
}
