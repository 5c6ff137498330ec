/*
 * Drives the settings, market selector, distance unit and licences screens through MainActivity.
 * Each screen is opened by a router link, and the started intent is read from the shadow
 * application. The BagTestApp rule supplies a shop server, and setUp stores the United Kingdom
 * market and clears any signed-in user before each test. open() keeps the activity controller in a
 * field. Tests can then pause and resume the settings screen after a child screen or a background
 * sign-in changes something. Background work is awaited through AppDriver.waitFor and by idling
 * the main looper.
 */
package com.hm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.login.UserInfo;
import com.hm.navigation.NavigationItem;
import com.hm.navigation.NavigationItemLink;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.Router;
import com.hm.settings.distanceunit.DistanceUnit;
import com.hm.settings.market.Market;
import com.hm.settings.market.MarketSelectorFragment;
import com.hm.sharing.facebook.FacebookUtils;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The settings screen and the licences, reached by their router links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application mApp;
    /** A server of its own. */
    @Rule
    public final BagTestApp mShop = new BagTestApp("en_gb", "gb", "en");

    @Before
    public void setUp() {
        mApp = ApplicationProvider.getApplicationContext();
        // the United Kingdom market under its name in the market list
        LocalizationFramework.storeLocale(mApp, "en_gb", "United Kingdom", "gb", "en");
        // a visitor: no remember-me key left by an earlier class's sign-in (UserInfo keeps its store in a static)
        UserInfo.clear(mApp);
    }

    /**
     * Holds the controller of the last activity opened by open(), so tests can drive its lifecycle
     * after a child screen finishes.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> mController;

    /**
     * Router.gotoLink starts an activity instead of returning one, so the helper takes the queued
     * intent and builds MainActivity from it. setup() runs the activity through create, start,
     * resume and visible.
     */
    private MainActivity open(String link) {
        Router.gotoLink(link, mApp);
        Intent intent = Shadows.shadowOf(mApp).getNextStartedActivity();
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mController.get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsListItsOptionsAndLogInToFacebook() throws Exception {
        MainActivity activity = open("hmbridge://settings");
        // The settings fragment sits in content_frame. Its view is kept and read again after the
        // later lifecycle steps.
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("United Kingdom", text(settings, R.id.settings_textview_market_name));

        // log in to Facebook from its row: the stand-in signs in its account, the row shows it
        AppDriver.tap(settings.findViewById(R.id.facebook_login_button_layout_root));
        // The sign-in finishes in the background, so waitFor polls until FacebookUtils reports a
        // connection.
        AppDriver.waitFor("the sign-in", () -> FacebookUtils.isConnected(mApp));
        // the account's name is fetched after the sign-in; the row shows it when the screen is back
        Thread.sleep(300);
        // Pausing and resuming the settings activity lets the row pick up the connected account.
        mController.pause().resume();
        // Runs up to ten rounds. Each round idles the main looper for a second and then asks the
        // button to set up its status again. The loop stops as soon as the name text is non-empty.
        for (int i = 0; i < 10 && text(settings, R.id.facebook_login_button_textview_login_name).isEmpty(); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // the row's spinner hands over to the account view when its fade-out ends
            ((com.hm.sharing.facebook.FacebookLoginButton) settings.findViewById(R.id.settings_facebook_login_button)).setupStatus();
        }
        assertEquals("Logged in as Sam Standin", text(settings, R.id.facebook_login_button_textview_login_name));
    }

    /**
     * Finds a market by its display name among all Market objects under the list, returning null
     * when none matches, which lets waitFor poll until the list has loaded.
     */
    private static Market market(View list, String name) {
        return AppDriver.all(list, Market.class).stream().filter(m -> name.equals(m.getName())).findFirst().orElse(null);
    }

    @Test
    public void changingTheMarketRestartsTheAppInTheNewMarketWithItsPropertiesAndTexts() {
        MainActivity settings = open("hmbridge://settings");
        // the market row opens the market selector
        settings.findViewById(R.id.settings_viewgroup_market).performClick();
        // The selector opens as a new MainActivity, with its fragment class carried as a
        // serializable extra.
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(MarketSelectorFragment.class, next.getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        MainActivity selector = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View list = selector.findViewById(R.id.market_selector_listview);
        // The list fills asynchronously, so the test waits until the German market appears before
        // selecting it.
        AppDriver.waitFor("the market list", () -> market(list, "Deutschland (Deutsch)") != null);

        // the question answered no: the market stays (the row tapped as a finger does)
        AppDriver.tap(market(list, "Deutschland (Deutsch)"));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to shop in Deutschland (Deutsch)?", Shadows.shadowOf(question).getMessage().toString());
        // Answering no must leave the stored locale at en_gb.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("en_gb", LocalizationFramework.getLocale(mApp));

        // yes: the new market's properties and texts are loaded and the app restarts on its start page
        market(list, "Deutschland (Deutsch)").performClick();
        // The positive answer to the second question commits the market change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // (the new market's notice opens on the way)
        Intent[] restart = new Intent[1];
        // Several activities may start during the change, so the condition dequeues started
        // intents until one targets MainActivity. The one-element array holds that intent because
        // a lambda can capture only effectively final variables.
        AppDriver.waitFor("the restart", () -> (restart[0] = Shadows.shadowOf(mApp).getNextStartedActivity()) != null
                && restart[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        assertEquals(StartPageFragment.class, restart[0].getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        assertTrue(restart[0].getBooleanExtra(HMActivity.EXTRA_MARKET_CHANGE, false));
        // The selector finishes itself once the change has been made.
        assertTrue(selector.isFinishing());
        // The new locale, currency property, texts and navigation drawer are all in place by the
        // time the restart is seen, so they are checked straight away.
        assertEquals("de_de", LocalizationFramework.getLocale(mApp));
        assertEquals("EUR", HMProperties.getProperty(mApp, "hmrest.currency"));
        assertEquals("Abbrechen", Texts.get(mApp, "general.cancel"));
        List<String> drawer = new ArrayList<>();
        // Only NavigationItemLink entries contribute titles; other item types are skipped. The
        // collected list is the assertion's message, so a failure shows what the drawer actually
        // held.
        for (NavigationItem item : NavigationParser.getNavigationItems()) {
            if (item instanceof NavigationItemLink) {
                drawer.add(((NavigationItemLink) item).getTitle());
            }
        }
        assertTrue(drawer.toString(), drawer.contains("Damen") && drawer.contains("Einstellungen"));
    }

    @Test
    public void theDistanceUnitChosenFromItsRowShowsOnTheSettingsScreen() {
        MainActivity settings = open("hmbridge://settings");
        settings.findViewById(R.id.settings_viewgroup_dist_unit).performClick();
        // The distance unit row opens its selector as another MainActivity, built from the queued
        // intent.
        MainActivity selector = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.distance_unit_selector_list);
        // The list is measured and laid out by hand at 720 pixels wide and at most 2000 high, so
        // that it has row views for getChildAt to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 2000);
        // DistanceUnit.MILES is used as a row position, so its value must match the row order in
        // the list.
        list.getChildAt(DistanceUnit.MILES).performClick();
        assertTrue(selector.isFinishing());
        // Resuming the settings activity brings its unit row up to date with the choice just made.
        mController.pause().resume();
        // The expected text comes from Texts rather than a literal, so the check holds whatever
        // the market's translation is.
        assertEquals(Texts.get(mApp, "settings.distance.unit.miles"), text(settings.getWindow().getDecorView(), R.id.settings_textview_dist_unit_name));
    }

    @Test
    public void licencesListTheLibrariesAndEachOpensItsText() throws Exception {
        MainActivity activity = open("hmbridge://licences");
        WebView page = (WebView) activity.findViewById(R.id.license_webview);
        // The shadow WebView only records the last URL loaded, so the page's content is checked
        // separately from the asset.
        assertEquals("file:///android_asset/3d_party_licenses.html", Shadows.shadowOf(page).getLastLoadedUrl());

        // the page lists every licence, each linking to its text further down
        String html;
        // The asset is read as UTF-8 text straight from the application's assets.
        try (java.io.InputStream in = mApp.getAssets().open("3d_party_licenses.html")) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        String[] titles = mApp.getResources().getStringArray(R.array.licenses_titles);
        // Each title at index i needs a link to #lib i and a heading with id lib i; for example,
        // the first title needs lib0 for both. The order of licenses_titles must therefore match
        // the page's numbering.
        for (int i = 0; i < titles.length; i++) {
            assertTrue(titles[i], html.contains("<a href=\"#lib" + i + "\">" + titles[i] + "</a>"));
            assertTrue(titles[i], html.contains("<h2 id=\"lib" + i + "\">" + titles[i] + "</h2>"));
        }
    }
}
