// Stand-in for the ad SDK's log constants: the actions an adapter logs, and the splash format.
package com.anythink.core.b.a;

public class d {
    public static class e {
        public static final String c = "show";
        public static final String d = "click";
        public static final String e = "close";
        public static final String f = "splash";
    }
}
