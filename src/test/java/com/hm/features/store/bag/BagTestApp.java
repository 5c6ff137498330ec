/*
 * Runs the app against a shop server that the test starts on a port of its own, so tests can fill
 * the bag, follow router links and send outside services to that server. The constructors point
 * the app's backend preference at the server. Given a market, they also clear the bag's database,
 * stored id and count, then store the market and load its properties and texts. addToBag posts
 * through the app's own request path and keeps the returned bag id and count in BagManager, where
 * later requests pick them up. As a JUnit rule, after() waits for open requests and stops the
 * server; otherwise the test calls stop() itself.
 */
package com.hm.features.store.bag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import androidx.test.core.app.ApplicationProvider;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.data.BagDatabase;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.view.AddToBagParser;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.OkHttpClientFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import shopserver.ShopServer;

/**
 * The app on a stand-in server of the test's own, on a market or none yet: for the bag, checkout
 * and favourites tests and the others that need the server; a test's rule, or started and stopped
 * by the test.
 */
public final class BagTestApp extends ExternalResource {

    /**
     * The application context through which all helpers here read preferences, strings and the
     * router; tests read it too, for example as the Application in CheckoutJobsTest.
     */
    public final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Started in the constructor and stopped only by stop(), so every instance has to be stopped
     * once.
     */
    public final ShopServer server;

    /** Starts a server of its own, no market chosen. */
    public BagTestApp() {
        AppDriver.touchMode();
        // The backend address below is built from port(), not from the number passed here.
        server = ShopServer.start(0);
        // the preview backend setting points the app's services at this server
        context.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + server.port()).commit();
    }

    /** Starts a server of its own and chooses the market (its properties and texts loaded). */
    public BagTestApp(String locale, String country, String language) {
        // Runs the no-market constructor first, so the server runs and the backend points at it
        // before any market state is set.
        this();
        // Clears rows stored by an earlier test in the same JVM, which BagManager would otherwise
        // still count.
        BagDatabase.destroy();
        // With no bag id, the first addToBag sends no id parameter and keeps the id the server
        // answers with.
        BagManager.setBagId(context, null);
        // a new session's bag is empty: no count kept from an earlier test of this JVM
        BagManager.setBagTotalNumber(-1);
        // The country is passed both as the market's name and as its code; BagDataTest passes a
        // separate name and code in these two places.
        LocalizationFramework.storeLocale(context, locale, country, country, language);
        HMProperties.update(context);
        Texts.updateTexts(context);
    }

    public void stop() {
        // Waits for requests still in flight, so that none of them reach a stopped server.
        AppDriver.waitForRequestsToEnd();
        server.stop();
    }

    /** As a test's rule (@Rule): the server stops after the test. */
    @Override
    protected void after() {
        stop();
    }

    /** Adds one item of the size to the server's bag as the product page does. */
    public AddToBagParser addToBag(String article, String size) {
        // Null for a new bag; otherwise a query parameter such as shoppingBagId=b+1 (see
        // BagDataTest), appended to the body after an &.
        String bagId = BagManager.getBagIdParameter(context);
        AddToBagParser parser = new AddToBagParser();
        // The body comes from the add_to_bag_content resource with the article, size, a fixed PD
        // and the optional id parameter; the parser is read as soon as execute returns.
        new HmRequest.Builder(context).post(context.getString(R.string.add_to_bag_content, article, size, "PD",
                bagId != null ? "&" + bagId : "", "")).service(WebService.Service.SHOPPING_BAG_ADD_ARTICLE)
                .parser(parser).create().execute();
        // Only an answer without error updates the stored count and bag id; on an error both stay
        // as they were, and the caller sees the error on the returned parser.
        if (parser.getError() == null) {
            BagManager.setBagTotalNumber(parser.getTotalNumberOfItemsInBag());
            BagManager.setBagId(context, parser.getShoppingBagId());
        }
        return parser;
    }

    /** Follows a router link and starts the screen it leads to; null when the router refused it. */
    public ActivityController<MainActivity> open(int link) {
        // Cleared first, so the intent read below is the one this link started and not one queued
        // earlier.
        shadowOf((android.app.Application) context).clearNextStartedActivities();
        // False when the router refuses the link, as for checkout in the Swedish market in
        // CheckoutJobsTest; no activity is built then.
        if (!Router.gotoLink(context.getString(link), context)) {
            return null;
        }
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // it posted before the controller is returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Outside services whose addresses (string resources) name the stand-in server's usual port
     * (18080) are sent to the test's server on its own port through the app's HTTP client.
     * Returns the client to put back with {@link #setClient}.
     */
    public static OkHttpClient pointExternalServicesAt(Context context, int port) throws ReflectiveOperationException {
        // The current shared client is returned so the test can restore it; the new client is
        // built from it and keeps its settings.
        OkHttpClient original = OkHttpClientFactory.getOkHttpClient(context);
        // Only requests on port 18080 are rewritten, and only their port changes. For example,
        // with 41234 passed, a request on 18080 goes out on 41234, same host and path; other
        // requests go out untouched.
        setClient(original.newBuilder().addInterceptor(chain -> {
            okhttp3.Request request = chain.request();
            if (request.url().port() == 18080) {
                request = request.newBuilder().url(request.url().newBuilder().port(port).build()).build();
            }
            return chain.proceed(request);
        }).build());
        return original;
    }

    public static void setClient(OkHttpClient client) throws ReflectiveOperationException {
        // Replaces the factory's private static client by reflection, so every later
        // getOkHttpClient call gets this one. A wrong field name throws NoSuchFieldException.
        Field field = OkHttpClientFactory.class.getDeclaredField("sOkHttpClient");
        field.setAccessible(true);
        field.set(null, client);
    }

    public static Fragment current(MainActivity activity) {
        // The fragment now in the main activity's content frame, or null when the frame is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
