// Stand-in for Adobe Mobile's Analytics (analytics SDK, not served by any registry): records each
// state and action with a copy of its context data; nothing is sent while privacy is opted out.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {
    /** One call: kind is "state" or "action". */
    public static final class Hit {
        public final String kind;
        public final String name;
        public final Map<String, Object> data;

        Hit(String kind, String name, Map<String, Object> data) {
            this.kind = kind;
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + data;
        }
    }

    private static final List<Hit> HITS = Collections.synchronizedList(new ArrayList<>());

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        record("state", state, contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        record("action", action, contextData);
    }

    /** What was tracked so far, oldest first. */
    public static List<Hit> hits() {
        return HITS;
    }

    private static void record(String kind, String name, Map<String, Object> contextData) {
        // An unknown status records the hit at once here, while the Adobe SDK holds such hits
        // offline until opt-in or drops them.
        if (Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
            return;
        }
        HITS.add(new Hit(kind, name, contextData == null ? new HashMap<>() : new HashMap<>(contextData)));
    }
}
