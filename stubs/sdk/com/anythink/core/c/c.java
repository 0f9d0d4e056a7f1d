// Stand-in for the ad SDK's placement strategy: the unit groups a placement loads from, each with
// the adapter of its ad network.
package com.anythink.core.c;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<b> a = new ArrayList<>();

    public static class b {
        public final String b;
        public final com.anythink.core.b.a.b a;

        public b(String unitGroupId, com.anythink.core.b.a.b adapter) {
            this.b = unitGroupId;
            this.a = adapter;
        }
    }
}
