/*
 * Wraps a BagTestApp for the en_gb market and, when constructed, routes the app's external service
 * requests to that app's ShopServer, keeping the OkHttpClient that was in place so stop can
 * restore it before the app itself stops.
 */
package com.hm.features.hmgallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;

import org.robolectric.android.controller.ActivityController;

import okhttp3.OkHttpClient;

/**
 * The app on the stand-in server for the gallery tests (BagTestApp). The gallery service's base URL
 * is a resource naming the server's usual port; its requests are sent to this test's server instead.
 */
public final class GalleryTestApp {

    final BagTestApp app;
    private final OkHttpClient mClient;

    GalleryTestApp() throws ReflectiveOperationException {
        app = new BagTestApp("en_gb", "gb", "en");
        mClient = BagTestApp.pointExternalServicesAt(app.context, app.server.port());
    }

    void stop() throws ReflectiveOperationException {
        // The earlier client goes back before the app stops, so later tests do not keep sending
        // requests to this test's server port.
        BagTestApp.setClient(mClient);
        app.stop();
    }

    /** Delivers the screen that the app started last to the running MainActivity, as its launch flags do. */
    static Fragment follow(ActivityController<MainActivity> controller) {
        // Robolectric records started activities instead of running them; newIntent hands the
        // recorded intent to the running activity, and idling lets its fragment change finish
        // before the current fragment is read.
        Intent next = shadowOf((Application) controller.get().getApplicationContext()).getNextStartedActivity();
        controller.newIntent(next);
        BagTestApp.idle();
        return BagTestApp.current(controller.get());
    }
}
