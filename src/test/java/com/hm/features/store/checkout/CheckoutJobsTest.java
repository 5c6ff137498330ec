/*
 * Runs checkout through BagTestApp: each test builds an app for a market, fills the bag and opens
 * the checkout link, whose web view loads the checkout page from the local test server. Page
 * callbacks are sent by passing hm-app URLs straight to the web view's client, and their effect is
 * read from the started activities and BagManager's count. tearDown stops the app the test built.
 */
package com.hm.features.store.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.bag.data.BagManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: checkout opens the stand-in's checkout page; the thank-you page's callbacks; markets without it. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    /**
     * Assigned in each test because the tests use different markets.
     */
    private BagTestApp mApp;

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void checkoutLoadsTheCheckoutPageAndTheThankYouPageLeadsOn() throws Exception {
        mApp = new BagTestApp("en_gb", "gb", "en");
        mApp.addToBag("10001-b", "10001-XL");
        mApp.addToBag("10001-a", "10001-S");

        MainActivity activity = mApp.open(R.string.router_link_checkout).get();
        CheckoutFragment checkout = (CheckoutFragment) BagTestApp.current(activity);
        WebView web = AppDriver.find(checkout.getView(), WebView.class);
        AppDriver.waitFor("the checkout page", () -> shadowOf(web).getLastLoadedUrl() != null);

        String base = "https://localhost:" + mApp.server.port();
        // The page URL is built from the market's country and language, gb and en here, over HTTPS
        // on the test server's port.
        assertEquals(base + "/web/gb/en/checkout", shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(base + "/web/gb/en/checkout");
        // The app's session reaches the page through the web view's cookie store,
        // webviewProperties among it.
        assertTrue(cookies, cookies.contains("webviewProperties="));
        // the page, asked for with the web view's cookies (the app's session), lists the bag's rows
        java.net.URLConnection page = new java.net.URL(base + "/web/gb/en/checkout").openConnection();
        page.setRequestProperty("Cookie", cookies);
        try (java.io.InputStream in = page.getInputStream()) {
            String html = new String(in.readAllBytes(), "UTF-8");
            // One row per added variant: black in XL and white in S.
            assertTrue(html, html.contains("Cotton T-shirt (Black, XL)") && html.contains("Cotton T-shirt (White, S)"));
        }

        // the thank-you page's "save your details" link opens the account offer
        Application app = (Application) mApp.context;
        shadowOf(app).clearNextStartedActivities();
        // An error state aimed at the guest register link is the thank-you page's
        // save-your-details link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hm-app://viewState?state=error&where=hmbridge://register/guest");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThankyouPageInfoActivity.class.getName(), next.getComponent().getClassName());
        ThankyouPageInfoActivity offer = Robolectric.buildActivity(ThankyouPageInfoActivity.class, next).setup().get();
        TextView create = offer.findViewById(R.id.create);
        assertEquals("Create account", create.getText().toString());
        AppDriver.tap(create);
        // Create account closes the offer screen.
        assertTrue(offer.isFinishing());

        // a completed purchase empties the bag
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hm-app://viewState?state=success&where=hmbridge://purchase");
        // The purchase callback clears the bag, from 2 products to 0.
        assertEquals(0, BagManager.getNumProductsInBag(activity));
    }

    @Test
    public void anOutsidePageLinkedFromTheCheckoutDoesntEndIt() {
        mApp = new BagTestApp("en_gb", "gb", "en");
        mApp.addToBag("10001-b", "10001-XL");
        MainActivity activity = mApp.open(R.string.router_link_checkout).get();
        WebView web = AppDriver.find(BagTestApp.current(activity).getView(), WebView.class);
        AppDriver.waitFor("the checkout page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // the user follows a link to another site, whose link is no callback of the shop's
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/");
        // After the outside link the success callback no longer acts, so the one product stays in
        // the bag.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hm-app://viewState?state=success&where=hmbridge://purchase");
        assertEquals(1, BagManager.getNumProductsInBag(activity));
    }

    @Test
    public void aMarketThatDoesntSellOnlineHasNoCheckout() {
        mApp = new BagTestApp("sv_se", "se", "sv");
        // For the sv_se market, opening the checkout link returns null instead of a controller.
        assertNull(mApp.open(R.string.router_link_checkout));
    }
}
