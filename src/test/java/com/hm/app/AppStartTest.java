/*
 * Robolectric tests that run the app's start from SplashActivity against a local ShopServer that
 * is started once for the class on a free port. System properties and a preview backend preference
 * point the app's tracking, experiment and service URLs at that port. Each test gets a new
 * AppDriver, which records started activities and errors. The tests launch the app, run the main
 * looper until a condition or a top activity appears, and inspect the fragment shown in
 * content_frame. They cover the first start's market choice, a later start, no network, a closed
 * site, a market notice, router links and the web view.
 */
package com.hm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.features.featurepromotion.FeaturePromotionActivity;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.navigation.NavigationItem;
import com.hm.navigation.NavigationItemLink;
import com.hm.navigation.NavigationParser;
import com.hm.navigation.Router;
import com.hm.settings.market.Market;
import com.hm.settings.market.MarketSelectorActivity;
import com.hm.settings.market.MarketSelectorFragment;
import com.hm.utils.LocalizationFramework;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** The jobs of the app's start: market choice, next start, no network, router links and the web view. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Shared by every test in the class; its port is read back for each URL the tests build.
     */
    private static ShopServer server;
    private Context context;
    private AppDriver driver;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port, so every URL below must use server.port()
        // rather than a fixed number.
        server = ShopServer.start(0);
        // the tag-management and A/B stand-ins, started with the app, are pointed at it too
        System.setProperty("tealium_collect_url", "http://localhost:" + server.port() + "/tracking/tealium");
        System.setProperty("optimizely_datafile_url", "http://localhost:" + server.port() + "/abtest/experiments");
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the properties keeps later test classes in the same JVM from inheriting URLs
        // for a server that is about to stop.
        System.clearProperty("tealium_collect_url");
        System.clearProperty("optimizely_datafile_url");
        server.stop();
    }

    @Before
    public void setUp() {
        // The preference must be written before launch() so that the app's services read this
        // server's address when they start.
        context = RuntimeEnvironment.getApplication();
        // the preview backend setting points the app's services at this server
        context.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + server.port()).commit();
        // A new driver for each test; the tests below index driver.started from the start of this
        // test's activities and expect driver.errors to be empty.
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // Waiting for outstanding requests here stops a request from one test from finishing
        // during the next test, or after the server has stopped.
        AppDriver.waitForRequestsToEnd();
    }

    private Activity launch() {
        // ACTION_MAIN on SplashActivity makes the start look like a launch from the home screen.
        return driver.launch(new Intent(context, SplashActivity.class).setAction(Intent.ACTION_MAIN));
    }

    private static List<Market> markets(Activity activity) {
        // Returns the Market items bound to the selector's list view, so an empty list means the
        // markets have not loaded yet.
        return AppDriver.all(activity.findViewById(R.id.market_selector_listview), Market.class);
    }

    private static Fragment shownFragment(Activity activity) {
        // The cast needs a MainActivity, and a null result means no fragment is in content_frame
        // yet.
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The main screen, once the user has closed the feature promotions. */
    private MainActivity mainScreen() {
        // The promotions must be closed first; otherwise MainActivity would never become the top
        // activity within the 60 second limit.
        closePromotions();
        return driver.runUntilTop(MainActivity.class, 60000);
    }

    /** The start page's first showing opens the feature promotions over the app; the user closes them. */
    private void closePromotions() {
        // Runs until the driver has recorded the promotion activity's start, and only finishes it
        // if it is still on top at that moment.
        Activity top = driver.runUntil(a -> driver.started.contains("FeaturePromotionActivity"), 60000);
        if (top instanceof FeaturePromotionActivity) {
            top.finish();
        }
    }

    private MainActivity startInMarket(String locale, String name, String country, String language) {
        // Storing a locale before launch makes this a later start: the market selector is skipped,
        // as the next-start test checks.
        LocalizationFramework.storeLocale(context, locale, name, country, language);
        launch();
        return mainScreen();
    }

    @Test
    public void firstStartChoosesTheMarketThenOpensTheStartPage() {
        launch();
        // Runs until the list shows at least one market, so the assertions below do not read a
        // half-filled list.
        Activity selector = driver.runUntil(a -> markets(a).size() > 0, 60000);
        List<Market> markets = markets(selector);
        // The server offers four markets, and the United Kingdom is the first row.
        assertEquals(4, markets.size());
        Market unitedKingdom = markets.get(0);
        assertEquals("en_gb", unitedKingdom.getLocale());

        // a finger's tap on its row
        AppDriver.tap(unitedKingdom);
        // The tap opens a confirmation dialog, and the test waits up to 5 seconds for it before
        // pressing the positive button.
        driver.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity main = mainScreen();

        assertEquals("en_gb", LocalizationFramework.getLocale(context));
        assertEquals("gb", LocalizationFramework.getLocaleCountry(context));
        assertTrue(LocalizationFramework.isTransactional(context));
        assertTrue(shownFragment(main) instanceof StartPageFragment);
        // The second recorded start must be the market selector, which places it directly after
        // the splash screen.
        assertTrue(driver.started.get(1).startsWith("MarketSelectorActivity"));
        android.widget.ListView drawer = main.findViewById(R.id.main_navigation_drawer);
        // The navigation drawer lists 12 entries for the chosen market.
        assertEquals(12, drawer.getAdapter().getCount());
    }

    @Test
    public void nextStartGoesStraightToTheMainScreenWithTheServersNavigation() {
        MainActivity main = startInMarket("en_gb", "United Kingdom", "gb", "en");

        // The started list is the failure message, so a failure shows the order in which
        // activities started.
        assertFalse(driver.started.toString(), driver.started.toString().contains("MarketSelectorActivity"));
        assertTrue(shownFragment(main) instanceof StartPageFragment);
        List<String> titles = new ArrayList<>();
        // The parser's navigation items come from the server; only link items have titles, so
        // other item types are skipped.
        for (NavigationItem item : NavigationParser.getNavigationItems()) {
            if (item instanceof NavigationItemLink) {
                titles.add(((NavigationItemLink) item).getTitle());
            }
        }
        assertTrue(titles.toString(), titles.contains("Shop") && titles.contains("Ladies") && titles.contains("Favourites"));
    }

    @Test
    public void noNetworkOpensTheNoInternetScreenAndRetryRunsStartupAgain() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be restored for the retry after the shadow
        // reports none.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        NoInternetActivity noInternet = driver.runUntilTop(NoInternetActivity.class, 30000);

        // The network is restored before the tap; otherwise the retry would land on the
        // no-internet screen again.
        shadowOf(cm).setActiveNetworkInfo(network);
        noInternet.findViewById(R.id.no_internet_button_retry).performClick();
        // No locale has been stored, so a successful retry goes on to the market selector.
        driver.runUntilTop(MarketSelectorActivity.class, 60000);
    }

    @Test
    public void closedSiteOpensTheSiteErrorScreenWhoseRetryStartsOver() {
        // With the Swedish market the server reports the site as closed, so startup ends on the
        // site error screen.
        LocalizationFramework.storeLocale(context, "sv_se", "Sweden", "se", "sv");
        launch();
        HMSiteErrorActivity siteError = driver.runUntilTop(HMSiteErrorActivity.class, 60000);

        // The size before the tap marks where the retry's own starts begin in driver.started.
        int before = driver.started.size();
        siteError.findViewById(R.id.button_retry).performClick();
        // it starts over, and the site, still closed, shows its error again
        driver.runUntil(a -> a instanceof HMSiteErrorActivity && a != siteError, 60000);
        assertEquals(driver.started.toString(), "SplashActivity", driver.started.get(before));
        assertEquals(driver.started.toString(), "HMSiteErrorActivity", driver.started.get(driver.started.size() - 1));
    }

    @Test
    public void marketNoticeShowsTheWarningOverTheMainScreen() {
        // The German market's notice carries delivery-time text, which is checked below through
        // the shown texts.
        LocalizationFramework.storeLocale(context, "de_de", "Deutschland (Deutsch)", "de", "de");
        launch();
        // the notice opens with one of the first answers, before the start page's promotions
        closePromotions();
        HMWarningActivity warning = driver.runUntilTop(HMWarningActivity.class, 60000);
        assertTrue(driver.shownTexts().toString(), driver.shownTexts().contains("Lieferzeiten"));

        warning.findViewById(R.id.button_close).performClick();
        // Closing the notice finishes the warning activity.
        assertTrue(warning.isFinishing());
    }

    @Test
    public void aNoticeWithAPercentSignIsKeptWhenClosed() {
        // The info text contains a percent sign, which must survive being stored and read back.
        Intent notice = new Intent(context, HMWarningActivity.class)
                .putExtra(HMWarningActivity.EXTRA_WARN_ID, "sale-1")
                .putExtra(HMWarningActivity.EXTRA_TITLE_TEXT, "Sale")
                .putExtra(HMWarningActivity.EXTRA_INFO_TEXT, "Up to 50% off");
        // The activity is built and taken through its lifecycle directly, without the app's start.
        HMWarningActivity warning = Robolectric.buildActivity(HMWarningActivity.class, notice).setup().get();

        warning.findViewById(R.id.button_close).performClick();
        assertTrue(warning.isFinishing());
        // The stored message must match the notice text exactly, percent sign included.
        assertEquals("Up to 50% off", HMWarning.getMessage(context));
    }

    @Test
    public void routerLinkOpensItsScreenInTheMainScreen() {
        MainActivity main = startInMarket("en_gb", "United Kingdom", "gb", "en");

        // gotoLink returns true when it recognises the link and false otherwise, as the unknown
        // link on the last line shows.
        assertTrue(Router.gotoLink(context.getString(R.string.router_link_market_selector), main));
        driver.runUntil(a -> shownFragment(a) instanceof MarketSelectorFragment, 30000);
        assertFalse(Router.gotoLink("hmbridge://no-such-screen", main));
    }

    @Test
    public void webViewLinkOpensTheWebViewOnTheServersWebAddress() {
        MainActivity main = startInMarket("en_gb", "United Kingdom", "gb", "en");

        // The page path is appended to the webview link, and the app maps it onto the server's web
        // address.
        Router.gotoLink(context.getString(R.string.router_link_webview) + "/help/faq", main);
        driver.runUntil(a -> shownFragment(a) instanceof HMWebViewFragment, 30000);
        WebView webView = main.findViewById(R.id.hm_webview_webview);
        // For a link ending in /help/faq, the web view must have loaded https on the server's port
        // with /web placed before the path.
        assertEquals("https://localhost:" + server.port() + "/web/help/faq", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aWebPagesQuestionLeftWithTheBackKeyIsAnsweredNo() {
        MainActivity main = startInMarket("en_gb", "United Kingdom", "gb", "en");
        Router.gotoLink(context.getString(R.string.router_link_webview) + "/help/faq", main);
        driver.runUntil(a -> shownFragment(a) instanceof HMWebViewFragment, 30000);
        WebView webView = main.findViewById(R.id.hm_webview_webview);
        // The receiver does nothing; the test reads the result's cancelled state through its
        // shadow.
        JsResult answer = new JsResult(r -> { });
        // The confirm callback is called directly, in the way the page would raise a confirm
        // dialog.
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, null, "Leave the page?", answer);
        // Pressing Back on the dialog must cancel the result, which counts as answering no.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppDriver.waitFor("the page's answer", () -> shadowOf(answer).wasCancelled());
    }

    @Test
    public void webViewLinkWithoutAPageJustClosesAgain() {
        MainActivity main = startInMarket("en_gb", "United Kingdom", "gb", "en");

        Router.gotoLink(context.getString(R.string.router_link_webview), main);
        // A condition that is always true lets the looper run briefly, so any error raised by
        // handling the link is recorded.
        driver.runUntil(a -> true, 10000);
        assertTrue(driver.errors.toString(), driver.errors.isEmpty());
        // Without a page the web view closes again, so the start page is still the fragment shown.
        assertTrue(shownFragment(main) instanceof StartPageFragment);
    }
}
