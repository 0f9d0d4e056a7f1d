// Stand-in for the ad SDK's ATAdInfo: what a listener is told of the ad that showed.
package com.anythink.core.api;

public class ATAdInfo {

    public static ATAdInfo fromAdapter(com.anythink.core.b.a.b adapter) {
        return new ATAdInfo();
    }
}
