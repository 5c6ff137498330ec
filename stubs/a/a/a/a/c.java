// Stand-in for Fabric's entry point (shrunk name a.a.a.a.c), which starts crash-reporting kits.
// Not served by any registry: it records which kits were started, with which context.
package a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {
    private static final List<Object> KITS = Collections.synchronizedList(new ArrayList<>());
    private static Context sContext;

    /** Fabric.with(context, kits...): starts the given kits. */
    public static c a(Context context, Object... kits) {
        sContext = context.getApplicationContext();
        Collections.addAll(KITS, kits);
        return new c();
    }

    /** The kits started so far. */
    public static List<Object> kits() {
        return KITS;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
