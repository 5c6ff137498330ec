/*
 * Drives the search screens through MainActivity. open follows a router link and builds the
 * activity from the intent that the link starts, and follow delivers each later intent to that
 * same activity. current finds the resumed fragment of a given type. list measures and lays out a
 * RecyclerView so that its rows exist as child views, and rowText reads a text view from one of
 * them. Waits go through waitFor because server answers arrive later. The search history is
 * cleared before each test so that the landing starts without history.
 */
package com.hm.features.store;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.ProductListingFragment;
import com.hm.features.store.products.ProductManager;
import com.hm.navigation.Router;
import com.hm.utils.SearchHistoryStorage;
import com.hm.utils.SearchTerm;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Product search as the app opens it from its router link, against the stand-in shop server: the
 * landing's trending terms and history, suggestions while typing, and the result listing.
 */
public class SearchJobTest extends StoreScreens {

    @Before
    public void setUp() {
        // Clearing first means that the hidden history layout and history.get(0) depend only on
        // what this test searches.
        SearchHistoryStorage.clearSearchHistory(mContext);
    }

    /** Follows a router link the way the app does and opens the screen it starts. */
    private void open(String link) {
        // gotoLink starts an activity from the application context. The shadow application records
        // that intent instead of launching it, so it can be read back as the next started
        // activity.
        Router.gotoLink(link, mContext);
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so that its views can be found and tapped.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
    }

    /** The next screen the app started, opened in the running activity. */
    private void follow() {
        Intent intent = shadowOf((android.app.Application) mContext).getNextStartedActivity();
        // newIntent hands the intent to the running activity rather than building a second one,
        // and idling lets the resulting screen change run on the paused main looper.
        mController.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first resumed fragment of the type, or null while there is none, which lets
     * waitFor conditions poll it.
     */
    private <T extends Fragment> T current(Class<T> type) {
        for (Fragment f : mController.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView list(Fragment f, int id) {
        RecyclerView list = (RecyclerView) f.getView().findViewById(id);
        // RecyclerView creates its child views only during layout. The list is therefore measured
        // at exactly 720 wide and at most 4000 high, then laid out, before getChildAt can return
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /**
     * position is a child index; for a list that has not been scrolled, it matches the adapter
     * position.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private SearchLandingFragment openLanding() {
        open(mContext.getString(R.string.router_link_search_landing));
        // A one-element array is used because the lambda can only capture effectively final locals
        // but has to hand the found fragment back.
        SearchLandingFragment[] landing = new SearchLandingFragment[1];
        // The landing counts as open only once it is resumed and its trending list holds at least
        // one row.
        waitFor(() -> (landing[0] = current(SearchLandingFragment.class)) != null
                && list(landing[0], R.id.trending_Search_recycler).getAdapter().getItemCount() > 0);
        return landing[0];
    }

    // ---- the job: landing, typing, submitting

    @Test
    public void landingSuggestsAndSubmittingListsTheMatchingProducts() {
        SearchLandingFragment landing = openLanding();
        RecyclerView trending = list(landing, R.id.trending_Search_recycler);
        assertEquals("jeans", rowText(trending, 0, R.id.list_item_textview));
        // nothing searched yet: no history
        assertEquals(View.GONE, landing.getView().findViewById(R.id.search_history_layout).getVisibility());

        SearchView searchView = AppDriver.find(mController.get().getWindow().getDecorView(), SearchView.class);
        // false only sets the text without submitting it, so typing leads to suggestions rather
        // than a search.
        searchView.setQuery("jea", false);
        View preview = landing.getView().findViewById(R.id.search_preview);
        // The suggestions count only once the preview is shown and its list has a row.
        waitFor(() -> preview.getVisibility() == View.VISIBLE
                && list(landing, R.id.search_suggestion_recycler).getAdapter().getItemCount() > 0);
        RecyclerView suggestions = list(landing, R.id.search_suggestion_recycler);
        assertEquals("jeans", rowText(suggestions, 0, R.id.search_item_suggestion_headline));

        // choosing the suggestion lists the products that match it, and remembers the search
        suggestions.getChildAt(0).performClick();
        // The click starts the listing through an intent, and follow delivers that intent to the
        // running activity.
        follow();
        waitFor(() -> current(ProductListingFragment.class) != null && ProductManager.getSearchResult() != null
                && ProductManager.getSearchResult().getProductCount() > 0);
        // Two products match the term, and the count label checked below must agree with that.
        assertEquals(2, ProductManager.getSearchResult().getProductCount());
        TextView count = current(ProductListingFragment.class).getView().findViewById(R.id.product_listing_textview_product_count);
        // The label is checked both for its text and for being on screen, so a hidden or stale
        // count fails.
        waitFor(() -> "2 items".contentEquals(count.getText()) && AppDriver.onScreen(count));
        List<SearchTerm> history = SearchHistoryStorage.getSearchHistory(mContext);
        assertEquals("jeans", history.get(0).getTitle());
    }

    @Test
    public void submittingTheTypedTermListsTheMatchingProducts() {
        openLanding();
        // what the system hands the searchable activity when the search field is submitted
        mController.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "jeans"));
        // The searchable activity answers the search intent by starting the listing, which follow
        // picks up.
        follow();
        waitFor(() -> current(ProductListingFragment.class) != null && ProductManager.getSearchResult() != null
                && ProductManager.getSearchResult().getProductCount() > 0);
        assertEquals(2, ProductManager.getSearchResult().getProductCount());
    }

    // ---- the rules it rests on

    @Test
    public void aShortOrEmptyTermShowsTheGuideAndSendsNothing() {
        SearchLandingFragment landing = openLanding();
        SearchView searchView = AppDriver.find(mController.get().getWindow().getDecorView(), SearchView.class);
        View guide = landing.getView().findViewById(R.id.search_guide);
        View preview = landing.getView().findViewById(R.id.search_preview);

        // Two characters bring up the guide, whereas the three characters of "jea" in the first
        // test bring up the preview.
        searchView.setQuery("je", false);
        // The paused looper must be idled so that the query listener's work runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, preview.getVisibility());

        // true submits the empty query.
        searchView.setQuery("", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // open already took the landing's own intent, so any intent found here would come from the
        // empty submission.
        assertEquals(null, shadowOf((android.app.Application) mContext).getNextStartedActivity());
    }

    @Test
    public void aMisspeltTermOffersTheCorrection() {
        SearchLandingFragment landing = openLanding();
        SearchView searchView = AppDriver.find(mController.get().getWindow().getDecorView(), SearchView.class);

        searchView.setQuery("jeens", false);
        waitFor(() -> list(landing, R.id.search_suggestion_recycler).getAdapter().getItemCount() > 0);
        // The list is laid out again after the wait so that its first child exists.
        RecyclerView suggestions = list(landing, R.id.search_suggestion_recycler);
        // did-you-mean replaces the (empty) term suggestions
        assertEquals("jeans", rowText(suggestions, 0, R.id.search_item_suggestion_headline));
    }
}
