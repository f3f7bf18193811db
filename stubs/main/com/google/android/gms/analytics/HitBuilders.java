// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics; the implementation is not served): builds
// a hit's parameter map, and send() keeps every hit in `sent` for tests to read. Nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    /** Every hit passed to send(), oldest first. */
    public static final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void send(Map<String, String> hit) {
        sent.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(hit)));
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> map = new LinkedHashMap<String, String>();

        public ScreenViewBuilder() {
            map.put("&t", "screenview");
        }

        public ScreenViewBuilder set(String paramName, String paramValue) {
            map.put(paramName, paramValue);
            return this;
        }

        /** Custom dimension `index` (1-based), sent as the parameter "&cd" + index. */
        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(map);
        }
    }
}
