/*
 * Opens inspiration screens the way the app does. follow clears the started-activity queue and
 * hands the link to Router.gotoLink. nextScreen then waits for the next started intent, builds and
 * shows a MainActivity from it and idles the app before returning it.
 */
package com.hm.features.inspiration;

import static com.hm.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.robolectric.Robolectric;

/** The inspiration screens as the app opens them, for the job and rule tests. */
final class InspirationScreens {

    private InspirationScreens() {
    }

    /** The activity that the app starts next (a route handler may start it after a request), built and shown. */
    static MainActivity nextScreen(Application app) {
        Intent[] next = new Intent[1];
        // The one-slot array carries the intent out of the lambda, which cannot assign a local
        // variable.
        waitFor("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Idling after setup lets work posted by the new screen run before callers inspect it.
        BagTestApp.idle();
        return activity;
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
}
