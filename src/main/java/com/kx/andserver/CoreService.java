/*
 * Builds an AndServer web server bound to the address from NetUtils.getLocalIPAddress and to
 * ServerManager.SERVICEPORT, and reports start, stop and error events to the activity. Starting is
 * skipped while the server already runs; stopping calls shutdown directly.
 */
package com.kx.andserver;

import com.kx.andserver.util.NetUtils;
import com.kx.restaurant.MainActivity;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class CoreService
{
    private Server mServer;

    public CoreService(MainActivity activity) 
    {
        // Captured by the listener, so onStarted reports the same address the server was bound to.
        InetAddress inetAddress = NetUtils.getLocalIPAddress();

        // SERVICEPORT is read here, when the server is built, so ServerManager must set it before
        // constructing this service.
        mServer = AndServer.webServer(activity)
            .inetAddress(inetAddress)
            .port(ServerManager.SERVICEPORT)
            .timeout(60000000, TimeUnit.SECONDS)
            .listener(new Server.ServerListener() {
                @Override
                public void onStarted() {
                    String hostAddress = inetAddress.getHostAddress();
                    activity.onServerStart(hostAddress);
                }

                @Override
                public void onStopped() {
                    activity.onServerStop();
                }

                @Override
                public void onException(Exception e) {
                    // Only the exception message is passed on, and getMessage may return null.
                    activity.onServerError(e.getMessage());
                }
            })
            .build();
    }

    public void startServer() {
        if (!mServer.isRunning()) {
            mServer.startup();
        }
    }

    public void stopServer() {
        mServer.shutdown();
    }

}
