package com.hm.features.inspiration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hm.app.MainActivity;
import com.hm.features.myhm.AccountScreens;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The inspiration screens as the app opens them, for the job and rule tests. */
final class InspirationScreens {

    private InspirationScreens() {
    }

    /** The activity that the app starts next (a route handler may start it after a request), built and shown. */
    static MainActivity nextScreen(Application app) {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        BagTestApp.idle();
        return activity;
    }

    /**
     * Runs the main looper, its clock moving on (the image loader hands finished pictures over
     * after a delay on the app's clock), until the condition holds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Follows an app link the way a link in a page or a notification does. */
    static MainActivity follow(Application app, String link) {
        shadowOf(app).clearNextStartedActivities();
        Router.gotoLink(link, app);
        return nextScreen(app);
    }

    static Fragment current(MainActivity activity) {
        return BagTestApp.current(activity);
    }

    /** The views of a type under the root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        return AccountScreens.all(root, type);
    }
}
