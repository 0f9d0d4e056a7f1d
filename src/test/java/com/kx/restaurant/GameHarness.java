package com.kx.restaurant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.kx.andserver.FileManager;
import com.kx.andserver.ServerManager;
import com.yanzhenjie.andserver.Server;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StaticFileServer;

/** Runs the app as the phone would: stand-in server up, MainActivity started, permission granted. */
public class GameHarness {
    public static final Path WWW = Path.of("stubs/www").toAbsolutePath();

    public StaticFileServer standIn;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** A fresh process: no FileManager yet and no area list. */
    public GameHarness(Path standInRoot) throws Exception {
        ReflectionHelpers.setStaticField(FileManager.class, "sInstance", null);
        SdkExternalInterfaces.config = null;
        standIn = new StaticFileServer(standInRoot, new URL(BuildConfig.arealistUrl).getPort());
    }

    /** Starts MainActivity, grants storage as a user would and waits until the game runs. */
    public MainActivity launch() {
        int started = sent("egretGameStarted").size();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerStorage(activity, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> sent("egretGameStarted").size() > started);
        return activity;
    }

    /** The user's answer to the storage request, delivered the way the system delivers it. */
    public static void answerStorage(MainActivity activity, int result) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 111), ClassParameter.from(Intent.class, answer));
    }

    public EgretNativeAndroid engine() {
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** The game calling the app through a registered interface. */
    public void callFromGame(String name, String message) {
        assertTrue(name, engine().callFromGame(name, message));
    }

    /** Ends the activity and waits until the local server's port is free again. */
    public void close() {
        try {
            if (controller != null && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
            waitFor(() -> !serverRunning() && !serverListening());
        } finally {
            standIn.stop();
        }
    }

    /** The values the game was sent under that name, in order. */
    public static List<String> sent(String name) {
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.TAG)) {
            if (item.msg.startsWith(name + " ")) {
                values.add(item.msg.substring(name.length() + 1));
            }
        }
        return values;
    }

    /** The messages logged under that tag, in order. */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs the UI thread's queue until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the app's AndServer has finished starting and not yet finished stopping. */
    public boolean serverRunning() {
        Object service = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mServerManager"), "mService");
        return ReflectionHelpers.<Server>getField(service, "mServer").isRunning();
    }

    public static boolean serverListening() {
        try (Socket socket = new Socket("127.0.0.1", ServerManager.SERVICEPORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** GET from the app's local server: the status code, then the body. */
    public static String[] get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerManager.SERVICEPORT + path).openConnection();
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        conn.disconnect();
        return new String[] {String.valueOf(code), out.toString("UTF-8")};
    }
}
