package com.hm.features.hmgallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        BagTestApp.setClient(mClient);
        app.stop();
    }

    /** Whether a text view under root shows this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Delivers the screen that the app started last to the running MainActivity, as its launch flags do. */
    static Fragment follow(ActivityController<MainActivity> controller) {
        Intent next = shadowOf((Application) controller.get().getApplicationContext()).getNextStartedActivity();
        controller.newIntent(next);
        BagTestApp.idle();
        return BagTestApp.current(controller.get());
    }
}
