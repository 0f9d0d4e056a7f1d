package com.kx.andserver.util;

import java.net.InetAddress;

public class NetUtils {

    /**
     * The address the in-app engine reaches the local server on: the loopback IPv4 address.
     */
    public static InetAddress getLocalIPAddress() {
        return InetAddress.getLoopbackAddress();
    }
}
