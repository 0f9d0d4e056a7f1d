/*
 * Reads an optional SERVICEPORT meta-data value into the static port, then builds the CoreService
 * that binds to it. Start and stop are passed straight to that service.
 */
package com.kx.andserver;

import com.kx.restaurant.CommonUtil;
import com.kx.restaurant.MainActivity;

public class ServerManager
{
    //默认端口
    public static int SERVICEPORT = 18081;
    private CoreService mService;
    private MainActivity mActivity;

    public ServerManager(MainActivity activity) 
    {
        mActivity = activity;
        //从 meta-data 读取端口号
        String strport = CommonUtil.getMetaData(mActivity,"SERVICEPORT");
        // Only a non-empty value replaces 18081. parseInt throws on non-numeric text.
        if (!"".equals(strport)) {
            SERVICEPORT = Integer.parseInt(strport);
        }

        mService = new CoreService(mActivity);
    }

    public void startServer() 
    {
        mService.startServer();
    }

    public void stopServer()
    {
        mService.stopServer();
    }
    
    
}
