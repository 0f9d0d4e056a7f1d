/*
 * Handles every request itself: "/" becomes "/index.html", "arealist_" paths get the config JSON,
 * and any other path is filled in by FileManager.loadFile.
 */
package com.kx.andserver;

import com.kx.restaurant.SdkExternalInterfaces;
import com.yanzhenjie.andserver.annotation.Interceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

@Interceptor
public class AssetsInterceptor implements HandlerInterceptor
{

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) {
        String path = request.getPath();

        // Only the exact root path is rewritten; "/sub/" keeps its trailing slash.
        if ("/".equals(path)) {
            path += "index.html";
        }

        int pos = path.indexOf("arealist_");
        if (pos > -1) {
            SdkExternalInterfaces.config.remove("localStorage");
            response.setBody(new JsonBody(SdkExternalInterfaces.config.toString()));
        } else {
            FileManager.getInstance().loadFile(path, response);
        }

        // Returns true even when loadFile has set a 404, so each request is marked as handled
        // here.
        return true;
    }
}
