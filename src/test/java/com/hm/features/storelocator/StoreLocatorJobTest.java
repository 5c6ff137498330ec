/*
 * Drives the store locator end to end under Robolectric with a paused main looper. Each test
 * routes a link into a fresh MainActivity, then polls the views with waitFor until the server's
 * answers have been shown. One server serves the whole class and holds every /storelocator/ answer
 * until open has built and shown the activity, through the shared static latch. setUp points the
 * app's preferences and HTTP client at that server, fixes the locale and distance unit, and grants
 * a last known GPS fix. tearDown waits for calls still in flight, so they finish inside the test
 * that issued them.
 */
package com.hm.features.storelocator;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.storelocator.filter.StoreLocatorFilterActivity;
import com.hm.features.storelocator.list.StoreLocatorListFragment;
import com.hm.features.storelocator.map.StoreLocatorMapFragment;
import com.hm.navigation.Router;
import com.hm.settings.distanceunit.DistanceUnit;
import com.hm.settings.distanceunit.DistanceUnitUtils;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.widget.searchview.SearchSuggestion;
import com.hm.widget.searchview.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import shopserver.ShopServer;

/**
 * The store locator as the app opens it from its router links, against the stand-in shop server:
 * the stores near the device, a place search, the department and concept filter, a store's details
 * and the distance unit.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreLocatorJobTest {

    /**
     * Started once in startServer and stopped in stopServer; every test reads its port in setUp to
     * point the backend preference and the client at it.
     */
    private static ShopServer sServer;
    /**
     * The decorator reads this field when each request arrives, so an answer waits on whichever
     * latch open created last, for at most five seconds. It is volatile so that the write in open
     * is seen by whichever thread runs the decorator.
     */
    private static volatile CountDownLatch sLaidOut = new CountDownLatch(1);

    private Context mContext;
    private ActivityController<MainActivity> mController;
    /**
     * Set by openFilters from the request started for a result, so a test can later hand the
     * filter screen's result back to MainActivity under the same intent.
     */
    private ShadowActivity.IntentForResult mFilterRequest;
    /**
     * Returned by BagTestApp.pointExternalServicesAt; tearDown polls its dispatcher, which the
     * app's client shares, and then hands it back through BagTestApp.setClient.
     */
    private OkHttpClient mClient;

    @BeforeClass
    public static void startServer() {
        sServer = ShopServer.start(0);
        // the store locator's answers wait until the screen is laid out, as they would on a phone
        sServer.decorate((request, response) -> {
            if (request.path().startsWith("/storelocator/")) {
                try {
                    // The wait is bounded: if open never counts down, the answer still goes out
                    // after five seconds instead of hanging the test, and the await result is
                    // ignored.
                    sLaidOut.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the answer then goes out without waiting any
                    // longer.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        mContext = ApplicationProvider.getApplicationContext();
        // the preview backend setting points the app's services at this server; the places and
        // geocoding addresses (string resources) name the server's usual port, so the app's HTTP
        // client is pointed at this one
        mContext.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + sServer.port()).commit();
        mClient = BagTestApp.pointExternalServicesAt(mContext, sServer.port());
        // The locale is stored before HMProperties.update and Texts.updateTexts, which run after
        // it so that they pick up this market.
        LocalizationFramework.storeLocale(mContext, "en_de", "Germany", "de", "en");
        HMProperties.update(mContext);
        Texts.updateTexts(mContext);
        DistanceUnitUtils.setDistanceUnit(mContext, DistanceUnit.KILOMETERS);
        // the device stands in central Berlin
        shadowOf((Application) mContext).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well as given a fix, so
        // withoutAKnownPositionTheListAsksToTurnOnLocation can clear only the fix and leave
        // location itself on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        // Gives the fix a current timestamp; a Location built this way otherwise carries time 0.
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() throws Exception {
        // the screen's requests (the country's stores and countries) answer in this test, not in the
        // next one's set-up; the app's client shares mClient's dispatcher
        waitFor(() -> mClient.dispatcher().runningCallsCount() == 0);
        BagTestApp.setClient(mClient);
    }

    private void open(String link, Bundle args) {
        // A new latch for each opening: the previous one is already at zero, so without this the
        // server would not hold back the answers for this screen.
        sLaidOut = new CountDownLatch(1);
        Router.gotoLink(link, args, mContext);
        // Router.gotoLink only starts an activity on the application, so the intent it started is
        // taken from the shadow and used to build the MainActivity under test.
        Intent intent = shadowOf((Application) mContext).getNextStartedActivity();
        // setup() creates, starts and resumes the activity, and visible() attaches its window, so
        // the views exist before the latch releases the server's answers.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        // The waiting /storelocator/ answers may go out only now, so the screen receives them
        // after it has been laid out.
        sLaidOut.countDown();
    }

    /**
     * Breadth-first over the fragment tree. Each fragment's children are appended behind it while
     * the list is walked, and the size check in the loop picks them up. Returns the first added
     * fragment of the type, or null when none is added yet, which lets the waitFor conditions poll
     * before the screen exists.
     */
    private <T extends Fragment> T find(Class<T> type) {
        // A copy, because children are appended to it and the manager's own list must stay
        // unchanged.
        List<Fragment> all = new ArrayList<>(mController.get().getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private List<String> listedStores() {
        return listTexts(R.id.store_locator_list_row_name);
    }

    /** The texts of the views with the id in the store list's rows (store names, the result message). */
    private List<String> listTexts(int id) {
        StoreLocatorListFragment list = find(StoreLocatorListFragment.class);
        // Before the list fragment exists or has a view, an empty list is returned instead of
        // failing, so waitFor can start polling at once.
        if (list == null || list.getView() == null) {
            return new ArrayList<>();
        }
        return rowTexts((RecyclerView) list.getView().findViewById(R.id.store_locator_stores_list), id);
    }

    /**
     * Measures and lays out the list at 720 wide and up to 8000 high, so every row of a short list
     * is bound as a child, and reads the rows in on-screen order. A row without a view of that id,
     * or with that view hidden, adds nothing, so one call reads only the rows of one kind.
     */
    private static List<String> rowTexts(RecyclerView view, int id) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = (TextView) view.getChildAt(i).findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private StoreLocatorFragment openStoreLocator() {
        open(mContext.getString(R.string.router_link_store_locator), null);
        // The screen counts as open only when three stores near the fix are listed; every test
        // that calls this depends on that count.
        waitFor(() -> listedStores().size() == 3);
        return find(StoreLocatorFragment.class);
    }

    @Test
    public void theStoresNearTheDeviceAreListedNearestFirstAndMarkedOnTheMap() {
        openStoreLocator();
        assertEquals(List.of("Alexanderplatz", "Schönhauser Allee", "Kurfürstendamm"), listedStores());
        StoreLocatorMapFragment map = find(StoreLocatorMapFragment.class);
        com.google.android.gms.maps.MapView mapView = (com.google.android.gms.maps.MapView)
                map.getView().findViewById(R.id.store_locator_map_view);
        // Markers are added after the map is ready, so the map and the marker count are both
        // polled.
        waitFor(() -> mapView.getMap() != null && mapView.getMap().getMarkers().size() == 3);
        // one marker at each store's position (Alexanderplatz, Schönhauser Allee, Kurfürstendamm)
        List<Double> latitudes = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker marker : mapView.getMap().getMarkers()) {
            latitudes.add(marker.getPosition().latitude);
        }
        // Markers come back in no stated order, so the latitudes are sorted by natural order
        // before they are compared.
        latitudes.sort(null);
        assertEquals(List.of(52.5030, 52.5219, 52.5415), latitudes);

        // on the map tab a marker opens its store over the expanded map; Back closes the store,
        // Back again brings the search bar back
        AppDriver.tap(((android.support.design.widget.TabLayout) mController.get().findViewById(R.id.tab_layout)).getTabAt(1).view);
        // Any marker will do; the first one is clicked after switching to the map tab at index 1.
        mapView.getMap().clickMarker(mapView.getMap().getMarkers().get(0));
        // With the looper paused, idleFor advances the clock by a second so that posted and
        // delayed work from the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            mController.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertTrue(AppDriver.onScreen(mController.get().findViewById(R.id.storelocator_searchbar_area)));
    }

    @Test
    public void aPlaceSuggestionListsTheStoresNearItAndAPlaceWithoutStoresNone() {
        openStoreLocator();
        SearchView search = AppDriver.find(mController.get().getWindow().getDecorView(), SearchView.class);
        // The chosen suggestion's query is submitted, not the typed fragment, so the search goes
        // by the place the suggestion names.
        search.submitSearchQuery(suggestion(search, "Hambu", "Hamburg, Germany").getSearchQuery());
        waitFor(() -> listedStores().equals(List.of("Mönckebergstraße")));

        search.submitSearchQuery(suggestion(search, "Muni", "Munich, Germany").getSearchQuery());
        String none = Texts.get(mContext, "store.locator.error.no.stores");
        // An empty result shows no store rows but a row with the localised no-stores text, which
        // is read through the same list.
        waitFor(() -> listedStores().isEmpty() && listTexts(R.id.store_locator_error_message).equals(List.of(none)));
    }

    /** Opens the store locator, then its filter screen from the menu. */
    private StoreLocatorFilterActivity openFilters() {
        openStoreLocator();
        shadowOf(mController.get()).clickMenuItem(R.id.store_locator_filter);
        // Robolectric does not start the activity itself, so the request is taken from the shadow
        // and the filter activity is built from its intent.
        mFilterRequest = shadowOf(mController.get()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(StoreLocatorFilterActivity.class, mFilterRequest.intent)
                .setup().visible().get();
    }

    @Test
    public void aDepartmentAndAConceptChosenOnTheFilterScreenNarrowTheList() {
        StoreLocatorFilterActivity filters = openFilters();
        TextView conceptsRow = (TextView) filters.findViewById(R.id.store_locator_filter_concepts_row);
        // the departments and concepts come from the country's stores
        waitFor(() -> {
            // The row is clicked on every poll until the concept list exists, because the data
            // behind it comes from the server; each round lets 100 ms pass before checking.
            conceptsRow.performClick();
            // a frame passes: the menu of the concept list is built
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return filters.findViewById(R.id.store_locator_filter_list) != null;
        });
        // the concept page on top (the row may have been pressed more than once while the filters loaded)
        List<android.support.v4.app.Fragment> pages = filters.getSupportFragmentManager().getFragments();
        View page = pages.get(pages.size() - 1).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.store_locator_filter_list);
        // The names are read at full height, so index i in names matches child i of the list,
        // which the taps below rely on.
        List<String> names = rowTexts(list, R.id.store_locator_filter_concept_name);
        assertTrue(names.toString(), names.containsAll(List.of("All", "Kids", "Home", "Sport", "Divided")));
        // the screen laid out again as it shows (the rows were read at full length above)
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // a concept is chosen by its check box or by its row
        AppDriver.tap(list.getChildAt(names.indexOf("Kids")).findViewById(R.id.store_locator_filter_checkbox));
        AppDriver.tap(list.getChildAt(names.indexOf("Sport")));
        TextView done = (TextView) page.findViewById(R.id.store_locator_filter_done_button);
        assertEquals("Done", done.getText().toString());
        AppDriver.tap(done);
        shadowOf(Looper.getMainLooper()).idle();
        // Either order is accepted, because this test does not fix the order of the row text.
        assertTrue(conceptsRow.getText().toString().matches("Kids, Sport|Sport, Kids"));

        // The filter result is passed back by hand, under the intent it was requested with,
        // because Robolectric does not return it to MainActivity on its own.
        shadowOf(mController.get()).receiveResult(mFilterRequest.intent, shadowOf(filters).getResultCode(),
                shadowOf(filters).getResultIntent());
        // of the three Berlin stores only Schönhauser Allee has the Kids department and Sport
        waitFor(() -> listedStores().equals(List.of("Schönhauser Allee")));
    }

    @Test
    public void aFilterPageLeftBeforeItsMenuIsBuiltGoesBackToTheFilters() {
        StoreLocatorFilterActivity filters = openFilters();
        TextView conceptsRow = (TextView) filters.findViewById(R.id.store_locator_filter_concepts_row);
        // the concept page opens once the filters have come; Back is pressed before a frame passes
        waitFor(() -> {
            conceptsRow.performClick();
            // Applies the page's transaction without running the main looper, so the back stack
            // shows the page while its menu has not yet been built.
            filters.getSupportFragmentManager().executePendingTransactions();
            // One back-stack entry is the concept page, and the loop stops as soon as a click has
            // pushed it.
            return filters.getSupportFragmentManager().getBackStackEntryCount() == 1;
        });
        filters.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must pop the page without a frame having passed, which leaves the row of the
        // filters screen shown again.
        assertEquals(0, filters.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(conceptsRow.isShown());
    }

    @Test
    public void storeDetailsShowAddressAndDepartments() {
        openStoreLocator();
        StoreLocatorListFragment list = find(StoreLocatorListFragment.class);
        RecyclerView view = (RecyclerView) list.getView().findViewById(R.id.store_locator_stores_list);
        // the list laid out again as it shows; the row's arrow opens it, its button the store's page
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The first row is Alexanderplatz, the store nearest the fix, so the details page below
        // must name that store.
        AppDriver.tap(view.getChildAt(0).findViewById(R.id.store_locator_list_row_expand_button));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppDriver.tap(view.getChildAt(0).findViewById(R.id.store_locator_list_row_store_button));
        // The store button starts the details activity on the application, so it is built here
        // from that intent.
        Intent details = shadowOf((Application) mContext).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
                com.hm.features.storelocator.storeinformation.activity.StoreInformationPagerActivity.class, details)
                .setup().visible().get();
        // The details come from the server, so the name view is polled for before it is read.
        waitFor(() -> page.findViewById(R.id.store_details_textview_name) != null);
        assertEquals("Alexanderplatz", ((TextView) page.findViewById(R.id.store_details_textview_name)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.store_details_textview_address)).getText().toString()
                .contains("Alexanderplatz 9"));
    }

    @Test
    public void withoutAKnownPositionTheListAsksToTurnOnLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the fix is cleared; the permissions and the enabled provider from setUp stay, so
        // the screen has location access but no position.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        open(mContext.getString(R.string.router_link_store_locator), null);
        // find is checked first so that the condition does not dereference a fragment that is not
        // there yet.
        waitFor(() -> find(StoreLocatorListFragment.class) != null && find(StoreLocatorListFragment.class)
                .getView().findViewById(R.id.location_denied_view).getVisibility() == View.VISIBLE);
    }

    /** Types the text and waits for the suggestion with the given text. */
    private static SearchSuggestion suggestion(SearchView search, String typed, String text) {
        ((EditText) search.findViewById(R.id.edit_text)).setText(typed);
        // A one-element array because the lambda cannot assign a local. The last matching
        // suggestion wins, and polling goes on until one with exactly that query text arrives.
        SearchSuggestion[] found = new SearchSuggestion[1];
        waitFor(() -> {
            for (SearchSuggestion s : search.getSearchSuggestions()) {
                if (text.equals(s.getSearchQueryText())) {
                    found[0] = s;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

}
