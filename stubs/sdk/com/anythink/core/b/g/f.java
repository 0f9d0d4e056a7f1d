// Stand-in for the ad SDK's timing helper: the time from a request to now.
package com.anythink.core.b.g;

public class f {

    public static long a(long requestTime, String requestId, long now) {
        return now - requestTime;
    }
}
