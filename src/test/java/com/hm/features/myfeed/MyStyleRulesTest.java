/*
 * Checks how the My Style feed recovers from failed loads, and that a dismissed welcome message
 * stays dismissed. Failures are made by stopping the rule's ShopServer. A new server is then
 * started on the same port, because the app keeps addressing that port, and tearDown stops only
 * that restarted server. Every load is awaited by polling the feed adapter's item count.
 */
package com.hm.features.myfeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

/** My Style's rules: a feed that can't be loaded offers to try again; the welcome message, once dismissed, stays away. */
@RunWith(RobolectricTestRunner.class)
public class MyStyleRulesTest {

    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    /**
     * Null unless a test restarted the server, so tearDown stops it only in that case.
     */
    private ShopServer mRestarted;

    @After
    public void tearDown() {
        if (mRestarted != null) {
            mRestarted.stop();
        }
    }

    /**
     * Looks the list up again through the current fragment, because going back can show a new
     * fragment view.
     */
    private RecyclerView feed(MainActivity activity) {
        return BagTestApp.current(activity).getView().findViewById(R.id.my_style_feed_list);
    }

    @Test
    public void aFeedThatCannotBeLoadedIsLoadedAgainOnTryAgain() {
        int port = mApp.server.port();
        // Stopping the server before the screen opens makes the first feed load fail.
        mApp.server.stop();
        MainActivity activity = mApp.open(R.string.router_link_mystyle).visible().get();
        View page = BagTestApp.current(activity).getView();
        AppDriver.waitFor("the error page", () -> page.findViewById(R.id.error_page_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.mystyle_success_container).getVisibility());

        // The port was read before stopping, so the new server answers at the address the app
        // already uses.
        mRestarted = ShopServer.start(port);
        page.findViewById(R.id.mystyle_error_tryagain).performClick();
        AppDriver.waitFor("the feed", () -> feed(activity).getAdapter() != null && feed(activity).getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mystyle_success_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.error_page_container).getVisibility());
    }

    @Test
    public void aFeedShownAgainAfterAFailedDepartmentHidesTheErrorPage() {
        ActivityController<MainActivity> screen = mApp.open(R.string.router_link_mystyle).visible();
        MainActivity activity = screen.get();
        AppDriver.waitFor("the feed", () -> feed(activity).getAdapter() != null && feed(activity).getAdapter().getItemCount() == 10);
        int port = mApp.server.port();
        // The feed has loaded once, so only the department change that follows fails.
        mApp.server.stop();
        View page = BagTestApp.current(activity).getView();
        ((Spinner) page.findViewById(R.id.mystyle_department_spinner)).setSelection(2);
        AppDriver.waitFor("the error page", () -> page.findViewById(R.id.error_page_container).getVisibility() == View.VISIBLE);

        // on to the bag and back: the feed loaded before shows again, and the error page is gone
        mRestarted = ShopServer.start(port);
        // The bag intent goes to the same activity and puts the bag on top; back then returns to
        // My Style, which must show the feed it loaded earlier.
        Router.gotoLink(activity.getString(R.string.router_link_bag), activity);
        screen.newIntent(shadowOf((Application) mApp.context).getNextStartedActivity());
        activity.onBackPressed();
        BagTestApp.idle();
        View again = BagTestApp.current(activity).getView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mystyle_success_container).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.error_page_container).getVisibility());
    }

    @Test
    public void theWelcomeMessageOnceDismissedStaysAway() {
        MainActivity activity = mApp.open(R.string.router_link_mystyle).visible().get();
        RecyclerView feed = feed(activity);
        AppDriver.waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 10);
        feed.scrollToPosition(0);
        BagTestApp.idle();
        // The dismisser sits on the welcome row at position 0, which is scrolled in first so that
        // its view holder exists.
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mystyle_welcome_dismisser).performClick();
        // Dismissing removes the row at once: 10 becomes 9.
        assertEquals(9, feed.getAdapter().getItemCount());

        MainActivity again = mApp.open(R.string.router_link_mystyle).visible().get();
        AppDriver.waitFor("the feed", () -> feed(again).getAdapter() != null && feed(again).getAdapter().getItemCount() == 9);
        // ARTICLE was at position 1 before the dismissal; seeing it first in a new activity shows
        // that the dismissal outlived the first screen.
        assertEquals("ARTICLE", ((MyStyleAdapter) feed(again).getAdapter()).getItems().get(0).getFeedItemType());
    }
}
