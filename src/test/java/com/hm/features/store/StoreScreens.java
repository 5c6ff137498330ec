/*
 * Base class for the store screen tests. It holds a BagTestApp rule for the gb market, the context
 * taken from that rule, and the MainActivity controller that a subclass sets when it opens a
 * screen. The main looper runs paused, so posted work runs only when a test idles it or waits.
 * closeScreen tears that controller down after each test. runForResult plays a screen that was
 * started for a result against the page held in the controller.
 */
package com.hm.features.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

/**
 * The search, listing and department screens' tests: the gb market on a server of the test's own,
 * spinners that select as on a device, and the screen that the test opened in MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class StoreScreens {

    @Rule
    public final BagTestApp mShop = shop();
    /**
     * Field initializers run in order, so mShop already exists when its context is read here.
     */
    protected final Context mContext = mShop.context;
    /**
     * Stays null until a subclass opens a screen, and closeScreen skips teardown while it is null.
     */
    protected ActivityController<MainActivity> mController;

    private static BagTestApp shop() {
        // the sort spinner resets itself to its title item; as on a device, that must not select again
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        return new BagTestApp("en_gb", "gb", "en");
    }

    /**
     * The screen goes away before its server, as on leaving the app: a request of its that fails
     * after the test shows no error on it in the next test's set-up.
     */
    @After
    public void closeScreen() {
        if (mController != null) {
            // JUnit runs @After methods inside the rule, so this teardown happens before the
            // rule's own after-test work.
            mController.pause().stop().destroy();
        }
    }

    /** The screen started for a result covers the page while it runs, and answers it when it closes. */
    protected <T extends Activity> void runForResult(Class<T> screen, Consumer<T> use) {
        // The pending request's intent builds the started screen, and the same intent is passed
        // back with the result.
        ShadowActivity.IntentForResult request = shadowOf(mController.get()).getNextStartedActivityForResult();
        // The page is paused and stopped first, as it is when another activity covers it.
        mController.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, request.intent).setup();
        use.accept(controller.get());
        // use must finish the screen; a result counts only once the screen is finishing.
        assertTrue(controller.get().isFinishing());
        // The result code and data that the screen set reach the page before the page restarts,
        // matching Android's order of onActivityResult ahead of onResume.
        shadowOf(mController.get()).receiveResult(request.intent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
        mController.restart().resume();
    }
}
