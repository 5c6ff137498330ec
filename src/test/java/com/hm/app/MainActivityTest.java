/*
 * Robolectric tests of MainActivity's single fragment stack and of two helpers the app uses at
 * start. Each intent from open names a fragment class and a tag extra, and the activity shows that
 * fragment in content_frame. shown flushes pending transactions before reading the container, so
 * each assertion sees the committed stack. First records, on every resume, the result and
 * arguments the activity holds, which is how the result handed down by finishFragment is observed.
 * The cache, restart and disclaimer tests need no activity and work on the application context and
 * its shared preferences.
 */
package com.hm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.LegalUtil;
import com.hm.utils.RestartUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the main screen's fragment stack and the start rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Reads the last result as the app's screens do, when it shows again. */
    public static class First extends Fragment {
        /**
         * Static, so the assertions can read what the latest onResume saw without keeping the
         * fragment instance.
         */
        static int sResult;
        static String sAnswer;

        @Override
        public void onResume() {
            super.onResume();
            MainActivity main = (MainActivity) getActivity();
            sResult = main.getLastFragmentResult();
            // The arguments are read only after a null check, so a resume with no handed-back
            // bundle leaves sAnswer null.
            sAnswer = main.getLastFragmentArgs() == null ? null : main.getLastFragmentArgs().getString("answer");
        }
    }

    public static class Second extends Fragment {
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The fragment class travels as a serializable extra under EXTRA_FRAGMENT, and the tag extra
     * is its simple name. The first test finds that tag again in the shown fragment's arguments,
     * so the activity passes its extras on as arguments.
     */
    private static Intent open(Class<? extends Fragment> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_FRAGMENT, fragment).putExtra("tag", fragment.getSimpleName());
    }

    private static Fragment shown(MainActivity activity) {
        // Fragment transactions commit asynchronously. Without this flush, findFragmentById could
        // still return the fragment that was there before the last newIntent or finishFragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void finishedFragmentHandsItsResultToTheOneBelowAndTheLastClosesTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open(First.class)).setup();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof First);
        assertEquals("First", shown(main).getArguments().getString("tag"));

        // newIntent delivers the second launch to the running activity, so Second is pushed above
        // First inside the same screen.
        controller.newIntent(open(Second.class));
        assertTrue(shown(main) instanceof Second);
        Bundle data = new Bundle();
        data.putString("answer", "42");
        // Finishing Second pops it and resumes First, whose onResume records RESULT_OK and the
        // bundle's answer "42".
        main.finishFragment(Activity.RESULT_OK, data);

        assertTrue(shown(main) instanceof First);
        assertEquals(Activity.RESULT_OK, First.sResult);
        assertEquals("42", First.sAnswer);
        // answered once: a screen opened later reads no result
        assertEquals(Activity.RESULT_CANCELED, main.getLastFragmentResult());
        assertFalse(main.isFinishing());

        // With only First left there is nothing below it, so finishing it finishes the activity
        // itself.
        main.finishFragment(Activity.RESULT_CANCELED);
        assertTrue(main.isFinishing());
    }

    @Test
    public void openingAFragmentThatIsDownTheStackClearsWhatIsAboveIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open(First.class)).setup();
        MainActivity main = controller.get();
        controller.newIntent(open(Second.class));
        // First is already on the stack below Second, so this launch pops back to it and leaves
        // zero back stack entries instead of pushing a second copy.
        controller.newIntent(open(First.class));

        assertTrue(shown(main) instanceof First);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void fragmentViewCacheIsPerFragmentAndClearedOnMarketChange() {
        HMFragment one = new HMFragment();
        HMFragment two = new HMFragment();
        View view = new TextView(context);
        // The cache is static on MainActivity and keyed by fragment instance, so it outlives
        // activity instances; two was never cached and reads null.
        MainActivity.cacheFragment(one, view);

        assertSame(view, MainActivity.getCachedFragment(one));
        assertNull(MainActivity.getCachedFragment(two));
        MainActivity.clearFragmentCache();
        assertNull(MainActivity.getCachedFragment(one));
    }

    @Test
    public void restartIsDueOnlyAfterTheAppWasAwayPastTheTimeout() {
        RestartUtils restart = new RestartUtils(context);
        // A fresh RestartUtils with no stored time stamp does not ask for a restart, and neither
        // does one that was just stamped.
        assertFalse(restart.forceRestart());
        restart.updateTimeStamp();
        assertFalse(restart.forceRestart());

        // Writes the stamp straight into the preferences file that RestartUtils reads, one second
        // older than RESTART_TIMEOUT_MS, so a new instance sees the app as away past the timeout.
        // commit is synchronous, so the value is stored before the check.
        context.getSharedPreferences("com.hm.utils.RestartUtils", Context.MODE_PRIVATE).edit()
                .putLong("time_stamp", System.currentTimeMillis() - RestartUtils.RESTART_TIMEOUT_MS - 1000L).commit();
        assertTrue(new RestartUtils(context).forceRestart());
    }

    @Test
    public void legalDisclaimerShowsUntilTheUserClosesIt() {
        // The disclaimer is looked up by id under root, so any layout holding that id works.
        android.widget.FrameLayout root = new android.widget.FrameLayout(context);
        View disclaimer = new View(context);
        disclaimer.setId(R.id.legal_disclaimer);
        root.addView(disclaimer);

        LegalUtil.showOrHideLegalDisclaimer(context, root, R.id.legal_disclaimer);
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
        // Before acknowledgement, toggling hides a shown disclaimer.
        LegalUtil.toggleVisibilityLegalDisclaimer(context, root, R.id.legal_disclaimer);
        assertEquals(View.GONE, disclaimer.getVisibility());

        // Once acknowledged, neither toggling nor showOrHideLegalDisclaimer makes the disclaimer
        // visible again.
        LegalUtil.acknowledgeLegalDisclaimer(context);
        LegalUtil.toggleVisibilityLegalDisclaimer(context, root, R.id.legal_disclaimer);
        assertEquals(View.GONE, disclaimer.getVisibility());
        LegalUtil.showOrHideLegalDisclaimer(context, root, R.id.legal_disclaimer);
        assertEquals(View.GONE, disclaimer.getVisibility());
    }
}
