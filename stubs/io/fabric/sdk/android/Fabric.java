// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), which starts crash-reporting
// kits. Not served by any registry: it records which kits were started, with which context.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static final List<Object> KITS = Collections.synchronizedList(new ArrayList<>());
    private static Context sContext;

    /** Starts the given kits. */
    public static Fabric with(Context context, Object... kits) {
        sContext = context.getApplicationContext();
        // Only records kits; Fabric starts them, and only those of its first call.
        Collections.addAll(KITS, kits);
        return new Fabric();
    }

    /** The kits started so far. */
    public static List<Object> kits() {
        return KITS;
    }
}
