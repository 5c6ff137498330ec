/*
 * Checks that tracking calls leave the app as HTTP requests to the server BagTestApp runs, and how
 * web-view callbacks become cached tracking parameters. setUp points the collect URL at that
 * server, initialises TealiumUtil and notes how many records already exist; collected then
 * searches only newer records, newest first, polling for about five seconds because sending is
 * asynchronous. The first test opens a screen through the router and sends an add-to-bag event
 * built from parsed bag XML; the second feeds callback URIs and uses reference identity to show
 * that rejected calls left the cache untouched.
 */
package com.hm.metrics.telium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.bag.data.BagEntryParser;
import com.hm.features.store.bag.tracking.TrackableBagEntriesFactory;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.trackables.events.shopevents.AddToBagEvent;
import com.hm.metrics.telium.webview.TealiumWebViewCallbackHandler;
import com.hm.navigation.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import shopserver.ShopServer;

/** The app's own tracking: page views and events reach the stand-in server's collect endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Set in setUp.
     */
    private Application mApp;
    /** A server of its own, the app pointed at it. */
    @Rule
    public final BagTestApp mShop = new BagTestApp("en_gb", "gb", "en");
    /** Records before this test's (other tests' calls) are not looked at. */
    private static int sFirstRecord;

    @Before
    public void setUp() {
        mApp = ApplicationProvider.getApplicationContext();
        // the tag-management stand-in pointed at the server
        System.setProperty("tealium_collect_url", Uri.parse(mApp.getString(R.string.tealium_collect_url)).buildUpon()
                .encodedAuthority("localhost:" + mShop.server.port()).toString());
        TealiumUtil.initTealium(mApp, null);
        // Taken after initialisation, so any record added before this line, including by the init
        // itself, is skipped.
        sFirstRecord = ShopServer.records().size();
    }

    @After
    public void tearDown() {
        System.clearProperty("tealium_collect_url");
    }

    /** The newest call that reached the collect endpoint whose JSON has key=value, or null after a few seconds. */
    static JsonObject collected(String key, String value) throws InterruptedException {
        // 100 tries 50 ms apart, about five seconds before null is returned.
        for (int i = 0; i < 100; i++) {
            // Scans backwards so the newest match wins; the list's monitor is held for the whole
            // scan.
            synchronized (ShopServer.records()) {
                for (int r = ShopServer.records().size() - 1; r >= sFirstRecord; r--) {
                    ShopServer.Record record = ShopServer.records().get(r);
                    // Records from other endpoints are skipped, so only collect bodies are parsed
                    // as JSON.
                    if (record.path.equals("/tracking/tealium")) {
                        JsonObject call = JsonParser.parseString(record.body).getAsJsonObject();
                        // getAsString compares as text, so a numeric value must be asked for as
                        // its string form.
                        if (call.has(key) && value.equals(call.get(key).getAsString())) {
                            return call;
                        }
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void openingAScreenSendsItsPageViewAndAddingToBagItsEvent() throws Exception {
        // the licences screen, reached by its router link
        Router.gotoLink("hmbridge://licences", mApp);
        // The router starts a MainActivity intent rather than showing the screen itself, so the
        // test builds that activity.
        Intent started = Shadows.shadowOf(mApp).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, started).setup();
        // Runs the posted work that sends the page view.
        ShadowLooper.idleMainLooper();

        JsonObject view = collected("page_id", "Settings : Licenses");
        assertNotNull("page view collected", view);
        assertEquals("view", view.get("tealium_event_type").getAsString());
        assertEquals("MY_HM", view.get("page_category").getAsString());
        assertEquals("ANDROID", view.get("session_touchpoint").getAsString());

        // the event of a bag row, as the product page builds it
        BagEntryParser bag = new BagEntryParser(mApp);
        // BagEntryParser is the SAX handler, so the one row of this XML becomes the one bag entry
        // used in the event.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(("<?xml version=\"1.0\"?><shoppingBag><rows><row><orderRowId>1</orderRowId>"
                + "<productCode>P7</productCode><articleCode>P7002</articleCode><stockSizeCode>P7002003</stockSizeCode>"
                + "<quantity>1</quantity><productName>Shirt</productName><itemPrice>£ 9.99</itemPrice></row></rows></shoppingBag>")
                .getBytes(StandardCharsets.UTF_8)), bag);
        // The cart count of 3 is set independently of the single row.
        TealiumUtil.trackEvent(new AddToBagEvent.Builder()
                .setShop5Component(new Shop5Component(TrackableBagEntriesFactory.getInstance().buildBagEntry(mApp, bag.getBagEntries())))
                .setOrigin(AddToBagEvent.AddToBagOrigin.Pdp)
                .setCartCount(3)
                .create());
        JsonObject event = collected("event_type", "add_to_bag");
        assertNotNull("event collected", event);
        assertEquals("link", event.get("tealium_event_type").getAsString());
        assertEquals(AddToBagEvent.AddToBagOrigin.Pdp.toString(), event.get("event_category").getAsString());
        // The row's article code, not its product code, is reported as the product article id.
        assertEquals("P7002", event.getAsJsonArray("product_article_id").get(0).getAsString());
    }

    private static URI callback(String json) throws Exception {
        // The JSON goes into the URI path after a slash; this constructor quotes the braces and
        // quotes that a single-string URI would reject.
        return new URI("hmtealium", "", "/" + json, null);
    }

    @Test
    public void webPagesChooseBetweenPageViewAndEventAndIncompleteCallsAreDropped() throws Exception {
        TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(
                callback("{\"event_type\":\"page_view\",\"utag_data\":{\"page_id\":\"Checkout\",\"products\":[\"a\",\"b\"]}}"));
        // A page_view copies utag_data into the cached parameters, arrays as lists.
        Map<String, Object> payload = TealiumUtil.getCachedTrackingParams();
        assertEquals("Checkout", payload.get("page_id"));
        assertEquals(java.util.Arrays.asList("a", "b"), payload.get("products"));

        TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(
                callback("{\"event_type\":\"event\",\"utag_data\":{\"event_id\":\"Pay\"}}"));
        payload = TealiumUtil.getCachedTrackingParams();
        assertEquals("Pay", payload.get("event_id"));
        // An event replaces the cache rather than merging into it, so the page view's page_id is
        // gone.
        assertNull(payload.get("page_id"));

        // no utag_data, an unknown type, broken JSON: nothing is tracked
        TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(callback("{\"event_type\":\"event\"}"));
        TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(callback("{\"event_type\":\"other\",\"utag_data\":{}}"));
        // Built as an encoded single string because an unencoded brace would make the URI
        // constructor throw.
        TealiumWebViewCallbackHandler.handleWebViewTealiumCallback(new URI("hmtealium://x/" + URLEncoder.encode("{broken", "UTF-8")));
        // The same object, not merely an equal one: none of the three calls replaced the cache.
        assertSame(payload, TealiumUtil.getCachedTrackingParams());
    }
}
