/*
 * Registers, through AndServer's @Config hook, one AppAssetsWebsite that serves the "/web" root
 * with "index.html" as its index file.
 */
package com.kx.andserver;

import android.content.Context;

import com.yanzhenjie.andserver.annotation.AppInfo;
import com.yanzhenjie.andserver.annotation.Config;
import com.yanzhenjie.andserver.framework.config.WebConfig;

@AppInfo("com.kx.ditanand")
@Config
public class AppConfig implements WebConfig
{

    @Override
    public void onConfig(Context context, Delegate delegate) {

        AppAssetsWebsite website = new AppAssetsWebsite(context, "/web", "index.html");
        delegate.addWebsite(website);
    }
}
