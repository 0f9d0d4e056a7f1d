/*
 * A process-wide singleton that resolves request paths for the local game server. loadFile looks
 * first in the cache directory, then in the bundled assets under "web" indexed by tryScanFile, and
 * last downloads from resourcesUrl/resversion/path. Each download is written into the cache, and
 * its md5 entry is copied from the remote "resources" list into the local list, which save()
 * writes to md5.data. When addSearchPath has enabled the CDN, a local manifest lacking resversion
 * is replaced by a download, and other "/resource/" files are downloaded again when their local
 * and remote md5 differ. setAssetManager must run before loadFile, because mReader is used there.
 */
package com.kx.andserver;

import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kx.andserver.util.Logger;
import com.kx.restaurant.SdkExternalInterfaces;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.body.StreamBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManager {

    // 游戏包根目录
    public static final String mRootPath = "web";
    /**
     * Set to true only by addSearchPath. It gates the manifest version check and all md5 tracking.
     */
    private boolean useCDN = false;
    private boolean isScanned = false;
    private String cachePath = "";
    private String resourcesUrl ;
    private String resversion;
    /**
     * The "resources" array from the newest parsed default.res.json. Entries are matched by their
     * "url" value.
     */
    private JSONArray cacheRemoteMd5;
    /**
     * Records for cached files. For i18n files the language prefix is put before the url; see
     * getSubKey.
     */
    private JSONArray cacheLocalMd5;
    /**
     * Set by saveResItem and cleared by save, so md5.data is rewritten only after a record
     * changed.
     */
    private boolean needSave = false;

    private static FileManager sInstance;

    /**
     * Maps a request path with a leading separator to its asset path under "web"; filled by
     * tryScanFile.
     */
    private final Map<String, String> mPatternMap = new HashMap<>();
    private AssetsWebsite.AssetsReader mReader;
    private AssetManager mAssetManager;

    private JSONObject arealist;

    private FileManager()
    {
    }

    /**
     * Creates the single instance lazily, under a lock on the class.
     */
    public static FileManager getInstance() {
        if (sInstance == null) {
            synchronized (FileManager.class) {
                if (sInstance == null) {
                    sInstance = new FileManager();
                }
            }
        }
        return sInstance;
    }

    private boolean createDirs(String path){
        File folder = new File(path);
        boolean flag = true;
        if(!folder.exists()){
            flag = folder.mkdirs();
        }
        return flag;
    }

    public void addSearchPath(String url,String version) {
        this.resourcesUrl = url;
        this.resversion = version;
        useCDN = true;
    }

    /**
     * Reads the whole file into memory and returns a ByteArrayInputStream, so callers can reset()
     * and read it again. If the file can't be opened, it returns null, which loadFile treats as a
     * cache miss.
     */
    private InputStream readFile(File file){
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            in.close();
            in = new ByteArrayInputStream(data);
            outStream.close();
            return in;
        } catch (IOException e) {

        }
        return in;
    }

    /**
     * Decodes the file as UTF-8; the text stays null if reading throws an IOException.
     */
    public String readTextFile(File file) {
        InputStream in = readFile(file);
        String text = null;
        try {
            text = IOUtils.toString(in, StandardCharsets.UTF_8);
            in.close();
        } catch (IOException e) {
        }
        return text;
    }

    /**
     * The path is relative to cachePath. A target that resolves outside the cache directory is
     * refused. An existing file is replaced; otherwise its parent folders are created. Any
     * exception gives false.
     */
    private boolean writeFile(String path, byte[] data) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = new File(cachePath + path);
        if (!isInCache(file)) {
            return false;
        }
        try{
            if(file.exists()){
                file.delete();
            }else{
                File dir = file.getParentFile();
                createDirs(dir.getAbsolutePath());
            }
            file.createNewFile(); //创建文件

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.close();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
            }
        }

    }

    /**
     * Compares canonical paths, so ".." segments cannot leave the cache. With cachePath "/data/c",
     * the path "/../x" becomes "/data/x", which does not start with "/data/c/", so the result is
     * false. The trailing separator in the prefix also keeps "/data/cx" from matching.
     */
    private boolean isInCache(File file) {
        try {
            String base = new File(cachePath + File.separator).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the directory and, if md5.data holds text, takes its "resources" array. Either way
     * cacheLocalMd5 ends up non-null.
     */
    public void setCacheDir(String root){
        Logger.i("cacheDir:"+root);
        cachePath = root;
        if (createDirs(cachePath)) {
            File txt = new File(cachePath+"/md5.data");
            if(txt.exists()){
                String strs = readTextFile(txt);
                if(strs!=null&&!"".equals(strs)){
                    JSONObject jobj = JSON.parseObject(strs);
                    cacheLocalMd5 = jobj.getJSONArray("resources");
                }
            }
        }
        if (cacheLocalMd5 == null) {
            cacheLocalMd5 = new JSONArray();
        }

    }
    public void setAssetManager(AssetManager assetManager)
    {
        mReader = new AssetsWebsite.AssetsReader(assetManager);
        tryScanFile();
        // The bundled default.res.json is used as the local list only when cacheLocalMd5 is still
        // null, that is, when this runs before setCacheDir.
        if (cacheLocalMd5==null&&mPatternMap.containsKey("/resource/default.res.json")) {
            String assetsFile = mPatternMap.get("/resource/default.res.json");
            InputStream in = mReader.getInputStream(assetsFile);
            try {
                String strs = IOUtils.toString(in, StandardCharsets.UTF_8);
                in.close();
                if(strs!=null&&!"".equals(strs)){
                    JSONObject jobj = JSON.parseObject(strs);
                    cacheLocalMd5 = jobj.getJSONArray("resources");
                }
            } catch (IOException e){

            }
        }
    }

    /**
     * Removes "resources" from the caller's object itself before keeping it.
     */
    public void setAreaList(JSONObject json) {
        json.remove("resources");
        arealist = json;
    }

    public void loadFile(String path, HttpResponse response) {
        InputStream in = null;
        boolean islocal = true;

        // The game config is built from the shared SDK config, with "localStorage" removed, rather
        // than from a file.
        if ("/resource/gameconfig.json".equals(path)) {
            SdkExternalInterfaces.config.remove("localStorage");
            response.setBody(new JsonBody(SdkExternalInterfaces.config.toString()));
            return;
        }

        // Each request for the index page first downloads default.res.json, which refreshes
        // cacheRemoteMd5 for the checks that follow and also writes that file to the cache.
        if ("/index.html".equals(path)) {
            try {
                in = downloadFile("/resource/default.res.json");
                if(in!=null) {
                    String strs = IOUtils.toString(in, StandardCharsets.UTF_8);
                    if(strs!=null&&!"".equals(strs)){
                        JSONObject jobj = JSON.parseObject(strs);
                        cacheRemoteMd5 = jobj.getJSONArray("resources");
                    }
                }
            } catch(IOException e) {
                Logger.e(e);
            }
        }

        // A cached copy is preferred over the bundled assets.
        File cacheFile = new File(cachePath + path);
        in = isInCache(cacheFile) ? readFile(cacheFile) : null;

        if (in == null) {

            if (mPatternMap.containsKey(path)) {
                String assetsFile = mPatternMap.get(path);
                in = mReader.getInputStream(assetsFile);

            } else {
                // Downloaded content is marked non-local, so the CDN checks below skip it.
                islocal = false;
                //不在本地查找，直接网络加载
                in = downloadFile(path);
                if (in != null && "/resource/default.res.json".equals(path)) {
                    try {
                        String strs = IOUtils.toString(in, StandardCharsets.UTF_8);
                        if (strs != null && !"".equals(strs)) {
                            JSONObject jobj = JSON.parseObject(strs);
                            cacheRemoteMd5 = jobj.getJSONArray("resources");
                        }
                        // Works because downloadFile returns an in-memory stream. The rewind lets
                        // the response carry the full file after it was parsed.
                        in.reset();
                    } catch(IOException e) {
                    }
                }
            }
        }

        MediaType mediaType =  MediaType.getFileMediaType(path);
        try {
            // 如果找到文件，尝试从服务器获取最新版本
            if (islocal && useCDN) {
                if("/manifest.json".equals(path)||"/resource/default.res.json".equals(path)) {
                    mediaType =  MediaType.APPLICATION_JSON;
                    String manifest = IOUtils.toString(in, StandardCharsets.UTF_8);
                    // Plain text search: with resversion "v3", a manifest not containing "v3"
                    // anywhere is downloaded again.
                    if (!manifest.contains(resversion)) {
                        // A failed download keeps the local copy.
                        InputStream newer = downloadFile(path);
                        if (newer != null) {
                            in.close();
                            in = newer;
                        } else {
                            in.reset();
                        }
                    }else{
                        in.reset();
                    }
                    // Parsed after the possible swap, so the remote list matches the copy being
                    // served.
                    if ("/resource/default.res.json".equals(path)) {
                        String strs = IOUtils.toString(in, StandardCharsets.UTF_8);
                        if (strs != null && !"".equals(strs)) {
                            JSONObject jobj = JSON.parseObject(strs);
                            cacheRemoteMd5 = jobj.getJSONArray("resources");
                        }
                        in.reset();
                    }

                }else if(!isequal(path)){
                    InputStream newer = downloadFile(path);
                    if (newer != null) {
                        in.close();
                        in = newer;
                    }
                }
            }

            if (in != null) {
                // available() is used as the body length.
                response.setBody(new StreamBody(in,in.available(),mediaType));
            } else {
                response.setBody(new StringBody("not found"));
                response.setStatus(404);
            }
        }catch(IOException e){
            e.printStackTrace();
        }

    }


    /**
     * Returns true, meaning the copy is current, when the CDN is off, the path is outside
     * "/resource/", or the remote list has no entry. It returns false when the local entry is
     * missing or its md5 differs. For "/resource/i18n/en/ui.json" the remote key is "ui.json" and
     * the local key is "enui.json".
     */
    private synchronized boolean isequal(String path) {
        boolean equal = true;
        if (!useCDN || !path.startsWith("/resource/")) {
            return equal;
        }
        StringBuilder language = new StringBuilder();
        String surl = getSubKey(path, language);
        if (cacheLocalMd5 == null) {
            cacheLocalMd5 = new JSONArray();
        }
        JSONObject remoteObj = getResItem(cacheRemoteMd5, surl);
        if (remoteObj != null) {
            surl = language.append(surl).toString();
            JSONObject localObj = getResItem(cacheLocalMd5, surl);
            if(localObj!=null) {
                String localmd5 = localObj.getString("md5");
                String remotemd5 = remoteObj.getString("md5");
                equal = remotemd5.equals(localmd5);
            }else{
                equal = false;
            }
        }
        return equal;
    }

    /**
     * Linear scan that returns the first entry whose "url" equals surl; a null array gives null.
     */
    private JSONObject getResItem(JSONArray array, String surl) {
        if (array != null) {
            for (Object item : array) {
                JSONObject obj = (JSONObject) item;
                if (surl.equals(obj.getString("url"))) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Called after a successful download. It copies the remote md5 into the local record for the
     * same language-prefixed key, or adds a new record.
     */
    private synchronized void saveResItem(String path) {
        if (!useCDN || !path.startsWith("/resource/")) {
            return;
        }
        StringBuilder language = new StringBuilder();
        String surl = getSubKey(path, language);
        JSONObject remoteObj = getResItem(cacheRemoteMd5, surl);
        if (remoteObj != null) {
            surl = language.append(surl).toString();
            JSONObject localObj = getResItem(cacheLocalMd5, surl);
            if (localObj != null) {
                localObj.put("md5", remoteObj.getString("md5"));
            } else {
                // A copy, so the remote entry keeps its url for the other languages.
                remoteObj = (JSONObject) remoteObj.clone();
                remoteObj.put("url", surl);
                cacheLocalMd5.add(remoteObj);
            }
            needSave = true;
        }
    }

    public synchronized void save() {
        if (needSave) {
            // Writes the local list wrapped as {"resources": [...]}, the same shape setCacheDir
            // reads back.
            String txt = "{\"resources\":" + cacheLocalMd5.toString() + "}";
            writeFile("/md5.data",txt.getBytes());
            needSave = false;
        }
    }

    /**
     * "/resource/i18n/zh/a/b.png" gives language "zh" and returns "a/b.png". "/resource/img/x.png"
     * returns "img/x.png" and adds nothing to the language.
     */
    private String getSubKey(String path,StringBuilder language) {
        String surl = path.replaceFirst("/resource/","");
        if (surl.startsWith("i18n/")) {
            surl = surl.replaceFirst("i18n/","");
            int pos = surl.indexOf("/");
            language.append(surl.substring(0,pos));
            surl = surl.substring(pos+1);
        } else {
            language.append("");
        }
        return surl;
    }

    /**
     * With resourcesUrl "R", resversion "v3" and path "/resource/a.png", the URL is
     * "R/v3/resource/a.png". Only an HTTP 200 body is kept: it is buffered, written to the cache,
     * and its md5 record is updated if the write succeeded. Otherwise the result is null.
     */
    public InputStream downloadFile(String path) {
        HttpURLConnection conn = null;
        InputStream in = null;
        String url = resourcesUrl +"/" + resversion +path;
        Logger.i("downloadFile:"+url);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            //请求方式：GET
            conn.setRequestMethod("GET");
            // 6000000 ms is 100 minutes for both the connect and the read timeout.
            conn.setConnectTimeout(6000000);
            conn.setReadTimeout(6000000);
            conn.setUseCaches(true);

            //判断网络是否连接成功
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream  outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while( (len = input.read(buffer)) != -1){
                    outStream.write(buffer, 0, len);
                }
                byte[] data = outStream.toByteArray(); //网页的二进制数据
                if(writeFile(path,data)){
                    saveResItem(path);
                }
                input.close();
                in = new ByteArrayInputStream(data);
            }
        } catch (Exception e) {
            Logger.e("downloadFile:"+url);
            Logger.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();//断开连接
            }
        }
        return in;

    }

    /**
     * The path is ignored, so every asset gets the same version string as its ETag.
     */
    public String readEtag(String path){
        return resversion;
    }

    protected String addStartSlash(String path) {
        if (!path.startsWith(File.separator)) {
            return File.separator + path;
        }
        return path;
    }

    /**
     * Runs the scan once. The key drops the "web" prefix, so "web/index.html" becomes
     * "/index.html".
     */
    private void tryScanFile() {
        if (!isScanned) {
            synchronized (FileManager.class) {
                if (!isScanned) {
                    List<String> fileList = mReader.scanFile(mRootPath);
                    for (String file : fileList) {
                        String subFile = file.substring(mRootPath.length(), file.length());
                        subFile = addStartSlash(subFile);
                        mPatternMap.put(subFile, file);
                    }
                    isScanned = true;
                }
            }
        }
    }  

}
