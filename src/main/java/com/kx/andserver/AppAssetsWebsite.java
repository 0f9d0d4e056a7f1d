/*
 * An AndServer assets website that answers any path containing "arealist_" with the shared SDK
 * config as JSON and serves all other paths through the standard assets handling. The ETag comes
 * from FileManager's resource version.
 */
package com.kx.andserver;

import android.content.Context;

import com.kx.restaurant.SdkExternalInterfaces;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;

import java.io.IOException;

public class AppAssetsWebsite extends AssetsWebsite
{

    public AppAssetsWebsite(Context context, String rootPath, String indexFile) {
        super(context, rootPath, indexFile);
    }

    @Override
    public String getETag(HttpRequest request) throws IOException {
        // The path is ignored: readEtag returns the version set by addSearchPath, so every asset
        // shares one tag.
        return FileManager.getInstance().readEtag(request.getPath());
    }

    @Override
    public ResponseBody getBody(HttpRequest request, HttpResponse response) throws IOException {
        String pathInfo = request.getPath();
        int pos = pathInfo.indexOf("arealist_");
        // Matches anywhere in the path, e.g. "/data/arealist_1.json". The "localStorage" key is
        // removed from the shared config object itself, not from a copy.
        if (pos > -1) {
            SdkExternalInterfaces.config.remove("localStorage");
            return new JsonBody(SdkExternalInterfaces.config.toString());
        }

        return super.getBody(request, response);
    }

    @Override
    public boolean intercept(HttpRequest request) {
        // Returns true for every request, so this website claims all paths.
        return true;
    }

    @Override
    public long getLastModified(HttpRequest request) throws IOException {
        return -1;
    }
}
