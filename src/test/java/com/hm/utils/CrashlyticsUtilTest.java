/*
 * Checks crash reporting: after register, the last Fabric kit must be Crashlytics, and the default
 * uncaught-exception handler must be a new one that still reaches the handler set before it. A
 * tracked Tealium event supplies Crashlytics keys, and a simulated crash must leave those keys in
 * place and pass the same throwable on exactly once.
 */
package com.hm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.crashlytics.android.Crashlytics;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.TealiumUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/** Crash reporting: registered at start, a crash carries the last tracking data and still reaches the handler before it. */
@RunWith(RobolectricTestRunner.class)
public class CrashlyticsUtilTest {

    /**
     * Read when the test instance is built, before register replaces it, so that restore can put
     * it back; otherwise the chained handler would stay installed for later tests in the same JVM.
     */
    private final Thread.UncaughtExceptionHandler mOriginal = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
    }

    @Test
    public void aCrashCarriesTheLastTrackingDataAndReachesThePreviousHandler() {
        Application app = ApplicationProvider.getApplicationContext();
        List<Throwable> reachedBefore = new ArrayList<>();
        // Installed before register so the test can see that the new handler keeps this one and
        // forwards the crash to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reachedBefore.add(throwable));

        CrashlyticsUtil.register(app);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(Fabric.kits().get(Fabric.kits().size() - 1) instanceof Crashlytics);

        // an event whose parameter has no value (an advertising id that could not be read)
        TealiumUtil.initTealium(app, null);
        Tealium.Event.LOGOUT.withParam("logout_reason", (String) null).track();

        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);

        assertEquals("logout", Crashlytics.keys().get("event_type"));
        // A parameter passed as null is kept as the text "null" rather than dropped.
        assertEquals("null", Crashlytics.keys().get("logout_reason"));
        assertEquals(1, reachedBefore.size());
        assertSame(crash, reachedBefore.get(0));
    }
}
