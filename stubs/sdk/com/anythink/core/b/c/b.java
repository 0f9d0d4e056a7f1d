// Stand-in for the ad SDK's tracking record of one request and its show.
package com.anythink.core.b.c;

public class b {
    /** Device details recorded at show time. */
    public String p;
    private final String requestId;
    private final String unitGroupId;
    private final long requestTime = System.currentTimeMillis();
    private long showDelay;

    public b(String requestId, String unitGroupId) {
        this.requestId = requestId;
        this.unitGroupId = unitGroupId;
    }

    public long E() {
        return requestTime;
    }

    public String n() {
        return requestId;
    }

    public String F() {
        return unitGroupId;
    }

    public void b(long showDelay) {
        this.showDelay = showDelay;
    }
}
