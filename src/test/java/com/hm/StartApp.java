package com.hm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.hm.app.HMWarningActivity;
import com.hm.app.MainActivity;
import com.hm.app.SplashActivity;
import com.hm.navigation.Router;
import com.hm.settings.market.Market;
import com.hm.settings.market.MarketSelectorActivity;
import com.ralnevan.sdk.Endpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/**
 * The README's start command (not a test: its name is outside surefire's default includes):
 *
 *   mvn -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dmarket=de_de] [-Dlink=hmbridge://webview/help]
 *
 * Starts the stand-in shop server, launches the splash as the launcher does, lets startup run
 * (first start: the market selector, where the market named by -Dmarket, a locale such as
 * "en_gb" or a market's name, or else the first in the list, is chosen), prints the texts that each
 * screen shows and saves screenshots under target/screenshots/. With -Dlink, the app then opens that
 * link: a router link (hmbridge://...) through the Router, a web address through the splash and
 * the app's DeepLinkHandler, as an app link would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // a spinner's setSelection calls its listener only on a change, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The server listens on the port of the app's base_url string, so the app's requests reach
        // it.
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url));
        ShopServer.start(base.getPort());
        // the proximity SDK's server is the stand-in too
        Endpoint.getInstance().setCustomEndpoint(base.toString(), base + "/service/2.5");
        AppDriver driver = new AppDriver();
        // The screenshot.dir property can point the pictures to another directory.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));

        Activity screen = driver.launch(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // On the selector the run waits for its list to have rows; on any other screen it is
        // enough that the splash is gone. The wait lasts up to 60 s.
        screen = driver.runUntil(a -> a instanceof MarketSelectorActivity ? markets(a).size() > 0
                : !(a instanceof SplashActivity), 60000);
        show(driver, "1-" + screen.getClass().getSimpleName(), dir);

        if (screen instanceof MarketSelectorActivity) {
            Market market = choose(markets(screen), System.getProperty("market"));
            System.out.println("== choosing market " + market.getName() + " (" + market.getLocale() + ")");
            AppDriver.tap(market);
            // Waits up to 5 s for a confirmation dialog; when none comes, the run goes on without
            // clicking.
            driver.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            if (question != null && question.isShowing()) {
                show(driver, "2-market-question", dir);
                // The positive button confirms the chosen market.
                question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // The condition amounts to any screen except the selector.
            screen = driver.runUntil(a -> a instanceof MainActivity || !(a instanceof MarketSelectorActivity), 60000);
            show(driver, "3-" + screen.getClass().getSimpleName(), dir);
        }
        if (screen instanceof HMWarningActivity) {
            // The market's notice: read, then closed with its button, as a user would.
            screen.findViewById(R.id.button_close).performClick();
            screen = driver.runUntil(a -> !(a instanceof HMWarningActivity), 30000);
            show(driver, "3-" + screen.getClass().getSimpleName(), dir);
        }

        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            System.out.println("== opening " + link);
            // Router links go to the Router from the current screen; any other address is launched
            // at the splash as a VIEW intent.
            if (link.startsWith(Router.HM_LINK_PREFIX)) {
                Router.gotoLink(link, screen);
            } else {
                driver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
            }
            screen = driver.runUntil(a -> a instanceof MainActivity || !(a instanceof SplashActivity), 60000);
            // pictures asked for once the screen's data came in are delivered a moment later
            screen = driver.runUntil(a -> false, 2000);
            show(driver, "4-link-" + screen.getClass().getSimpleName(), dir);
        }
        System.out.println("== activities started: " + driver.started);
    }

    /**
     * For the main screen it also prints the fragment in content_frame, the drawer titles ("----"
     * for items that are not links), the action bar titles and, for a web view fragment, the last
     * loaded address. The screenshot is skipped when no activity is on top.
     */
    private static void show(AppDriver driver, String name, File dir) throws Exception {
        Activity top = driver.top();
        System.out.println("== screen: " + (top == null ? "none" : top.getClass().getName()));
        if (top instanceof MainActivity) {
            android.support.v4.app.Fragment fragment = ((MainActivity) top).getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            System.out.println("== fragment: " + (fragment == null ? "none" : fragment.getClass().getName()));
            List<String> drawer = new ArrayList<>();
            for (com.hm.navigation.NavigationItem item : com.hm.navigation.NavigationParser.getNavigationItems()) {
                drawer.add(item instanceof com.hm.navigation.NavigationItemLink
                        ? ((com.hm.navigation.NavigationItemLink) item).getTitle() : "----");
            }
            List<String> actionBar = new ArrayList<>();
            for (com.hm.navigation.NavigationItemLink item : com.hm.navigation.NavigationParser.getActionbarItems()) {
                actionBar.add(item.getTitle());
            }
            System.out.println("== drawer: " + drawer + "  action bar: " + actionBar);
            android.view.View web = top.findViewById(R.id.hm_webview_webview);
            if (fragment instanceof com.hm.app.HMWebViewFragment && web instanceof android.webkit.WebView) {
                System.out.println("== web view loads: " + org.robolectric.Shadows.shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
            }
        }
        for (String text : driver.shownTexts()) {
            System.out.println("   " + text);
        }
        if (top != null) {
            System.out.println("== screenshot: " + driver.screenshot(new File(dir, name + ".png")).getPath());
        }
    }

    static List<Market> markets(Activity activity) {
        // The markets are the Market views inside the selector's list, in layout order.
        return AppDriver.all(activity.findViewById(R.id.market_selector_listview), Market.class);
    }

    /**
     * The first market whose locale or name equals the wanted value, ignoring case, wins: "DE_de"
     * matches the locale "de_de". No value or no match takes the first market, and an empty list
     * throws IndexOutOfBoundsException.
     */
    static Market choose(List<Market> markets, String wanted) {
        if (wanted != null) {
            for (Market market : markets) {
                if (wanted.equalsIgnoreCase(market.getLocale()) || wanted.equalsIgnoreCase(market.getName())) {
                    return market;
                }
            }
            System.out.println("== no market " + wanted + ", taking the first");
        }
        return markets.get(0);
    }
}
