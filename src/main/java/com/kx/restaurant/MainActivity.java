/*
 * Starts an Egret native game. After checking OpenGL ES 2.0 support and wiring
 * SdkExternalInterfaces, it obtains storage permission and fetches a JSON area list on a worker
 * thread. Back on the UI thread it points FileManager at the resource root and cache directory and
 * starts the local ServerManager. When onServerStart is first called with an address, the engine
 * is initialized at that address's index.html and its view is placed in the frame layout. The
 * egretInited and resume flags tie the server to the lifecycle: it stops in onPause and is
 * restarted in onResume or onServerStop only once the engine exists, and by onServerStop only
 * while the activity is in front.
 */
package com.kx.restaurant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kx.andserver.FileManager;
import com.kx.andserver.ServerManager;
import com.kx.andserver.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class MainActivity extends BaseActivity{

    final private String TAG = MainActivity.class.getName();

    private EgretNativeAndroid nativeAndroid;
    private SdkExternalInterfaces externalInterfaces;
    private ServerManager mServerManager;
    private static String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Counts the repeat requests made after denials; onRequestPermissionsResult finishes the
     * activity once it passes 10.
     */
    private int requestPermissionsCount = 0;
    /**
     * Set once the engine is initialized in onServerStart; it blocks a second initialization and
     * decides whether onPause, onResume and onServerStop touch the server.
     */
    private boolean egretInited = false;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    private long exitTime = 0;
    /**
     * True while the activity is in front; onPause and onDestroy clear it so onServerStop does not
     * restart the server.
     */
    private boolean resume = true;

    /**
     * Used by startMainGame when the area list fetch fails; a successful fetch overwrites both
     * with its own fields.
     */
    private String resources = "https://cdn.studio.example/farm";
    private String resversion = "0.0.0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

         /**
         * 设置调试模式，发布时请改成false
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = true;
        nativeAndroid.config.loadingTimeout = 0;
        setExternalInterfaces();

        mServerManager = new ServerManager(this);

        setContentView(R.layout.activity_launch);
        this.showSplash(findViewById(R.id.frameLayout));
        // From Android M, WRITE_EXTERNAL_STORAGE has to be granted at runtime, so the area list
        // loads only after onRequestPermissionsResult reports a grant; older releases load
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(permissions[0]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 111);
            } else {
                loadArealist();
            }
        } else {
            loadArealist();
        }
        // The fetch thread posts startMainGame to the UI thread, which cannot run it before
        // onCreate returns, so the asset manager is always set before the game starts.
        FileManager.getInstance().setAssetManager(this.getAssets());
        Logger.i("onCreate");
    }

    private void loadArealist() {
        Context context = this.getApplicationContext();
        final String cId = context.getPackageName();
        // The random query string makes each request URL distinct, as in
        // .../arealist_<package>_<version>.xml?0.42; the body is still parsed as JSON, not XML.
        final String arealistUrl = BuildConfig.arealistUrl + "/arealist_" + cId + "_" + SdkExternalInterfaces.getVerName(context, cId) + ".xml?" + Math.random();
        Log.i(TAG, arealistUrl);
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(arealistUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Network I/O runs on this worker thread because Android forbids it on the
                    // main thread; the connect and read timeouts of 5000 ms limit how long the
                    // splash waits at each stage.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("charset", "UTF-8");
                    int code = connection.getResponseCode();
                    if(code == HttpURLConnection.HTTP_OK){
                        //得到服务器返回的输入流，用流读取信息，再转换成字符串
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int length = is.read(buffer);
                            if (length != -1) {
                                bos.write(buffer,0,length);
                            } else {
                                break;
                            }
                        }
                        String body = new String(bos.toByteArray());
                        Log.i(TAG, body);
                        JSONObject jsonObject = (JSONObject) JSON.parse(body);
                        resources = jsonObject.getString("resources");
                        resversion = jsonObject.getString("resversion");
                        // The whole object is kept so onServerStart can add HOSTS to it and pass
                        // it to FileManager.
                        SdkExternalInterfaces.config = jsonObject;
                    }else {
                        // A non-200 reply and any exception both leave an empty object, so
                        // onServerStart's put always has an object to write to.
                        SdkExternalInterfaces.config = new JSONObject();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkExternalInterfaces.config = new JSONObject();
                }finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Posted from finally, so the game starts on the UI thread whether or not the
                    // fetch succeeded, using whatever resources and resversion hold at that point.
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            startMainGame(resources, resversion);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Sets the cache directory to the cache path plus the app versionName, for example
     * .../Download/1.0.0, then starts the server; the engine itself is created later in
     * onServerStart.
     */
    private void startMainGame(String resRootPath, String versionPath){
        FileManager.getInstance().addSearchPath(resRootPath, versionPath);
        String dir = CommonUtil.getCachePath(this) + '/' + CommonUtil.getAppVersion(this);
        FileManager.getInstance().setCacheDir(dir);

        mServerManager.startServer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Each denial asks again and raises the counter; on the eleventh denial the count reaches
        // 11 and the activity finishes.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadArealist();
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(MainActivity.permissions, requestCode);
                    requestPermissionsCount++;
                    if (requestPermissionsCount > 10) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without OpenGL ES 2.0, onCreate returned before anything below was made.
        if (externalInterfaces == null) {
            return;
        }
        nativeAndroid.pause();
        externalInterfaces.onPause();
        FileManager.getInstance().save();
        resume = false;
        Logger.i("onPause");
        // With resume already false, the onServerStop call that follows this stop does not restart
        // the server.
        if(egretInited){
            mServerManager.stopServer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (externalInterfaces == null) {
            return;
        }
        externalInterfaces.onResume();
        nativeAndroid.resume();
        resume = true;
        Logger.i("onResume");
        if(egretInited) {
            mServerManager.startServer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two presses within 2000 ms exit: a first press at 10000 ms shows the toast and saves
            // files, a second at 11500 ms exits, while one at 12500 ms or later only shows the
            // toast again. Returning false without calling super keeps the first press from
            // closing the activity.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.back_exit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                FileManager.getInstance().save();
            } else {
                nativeAndroid.exitGame();
                return super.onKeyDown(keyCode, event);
            }
            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setExternalInterfaces() {
        externalInterfaces = new SdkExternalInterfaces(nativeAndroid, this);
        externalInterfaces.onCreate();
        externalInterfaces.setExternalInterfaces();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the guard so onServerStop no longer restarts the server once destruction
        // has begun.
        resume = false;
        if (externalInterfaces == null) {
            return;
        }

        mServerManager.stopServer();

        FileManager.getInstance().save();
        externalInterfaces.onDestroy();
        Logger.i("onDestroy");
    }

    public void onServerStart(final String ip){
        if(!egretInited){
            String url = "http://" + ip + ":" + ServerManager.SERVICEPORT +"/index.html";
            Logger.i(url);

            String host = "http://" + ip + ":" + ServerManager.SERVICEPORT;
            SdkExternalInterfaces.config.put("HOSTS", new String[]{host});

            FileManager.getInstance().setAreaList(SdkExternalInterfaces.config);

            if (!nativeAndroid.initialize(url)) {
                Toast.makeText(MainActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }
            // The engine's root view goes in at index 0, under the overlay that showSplash
            // appended to this same layout, and only while the imageView child is still present.
            FrameLayout frameLayout = findViewById(R.id.frameLayout);
            View splash = findViewById(R.id.imageView);
            if(splash != null) {
                frameLayout.removeView(splash);
                frameLayout.addView(nativeAndroid.getRootFrameLayout(), 0);
            }
            egretInited = true;
        }
        Logger.i("onServerStart");
    }

    public void onServerError(String error){
        Logger.i("onServerError");
    }
    public void onServerStop(){
        Logger.i("onServerStop");
        // Restarts only when the engine exists and the activity is in front; the stops made by
        // onPause and onDestroy clear resume first, so they are not undone here.
        if(egretInited && resume){
            mServerManager.startServer();
        }
    }

    public void logSentFriendRequestEvent() {
        externalInterfaces.logSentFriendRequestEvent();
    }
}
