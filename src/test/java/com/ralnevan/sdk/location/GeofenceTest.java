/*
 * Tests geofence handling against a local ShopServer. After registering a device directly over
 * HTTP, it asks GeofenceManager for the geofences near a location and checks what reaches
 * LocationClient. It then fires enter and exit transitions by running GeofenceIntentService on
 * intents built from the saved transition PendingIntent. The server's device record shows the
 * resulting pushes and events, and an entry after the clock has moved on eight days must push
 * again.
 */
package com.ralnevan.sdk.location;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.util.HttpHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import shopserver.ShopServer;
import shopserver.sdk.SdkEndpoints;

/** Entering a geofence that the server names posts its message, also after a week; leaving it does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceTest {

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = "http://localhost:" + ShopServer.start(0).port();
    }

    @Test
    public void enteringNearbyGeofencePostsItsMessageAndLeavingDoesNot() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Endpoint.getInstance().setCustomEndpoint(base, base + "/service/2.5");
        String body = new JSONObject().put("appKey", "hm-sdk-appkey-se").put("installID", "geo-device")
                .put("registrationID", "adm-3").toString();
        String xid = new JSONObject(HttpHelper.postJson(base + "/2.0/users/register", body)
                .getResponseMessage()).getString("xid");
        SdkData.setXid(app, xid);
        SdkData.setAppKey(app, "hm-sdk-appkey-se");
        SdkEndpoints.Device device = SdkEndpoints.devices().get(xid);

        Location here = new Location("network");
        here.setLatitude(59.3300);
        here.setLongitude(18.0600);
        GeofenceManager.getInstance(app).registerNearbyGeofences(here);
        // The lookup finishes some time later, so the test polls until current regions have been
        // stored.
        waitFor(() -> SdkData.getCurrentRegions(app) != null);
        // nearest first: the Stockholm store before the New York one
        assertEquals("[g-drottninggatan, g-fifth-avenue]", LocationClient.GEOFENCES.keySet().toString());

        // Starts from the intent wrapped by the SDK's transition PendingIntent and adds the
        // transition type and triggered ids, as location services would deliver them.
        Intent enter = new Intent(Shadows.shadowOf(LocationClient.transitionIntent).getSavedIntent())
                .putExtra(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, new String[]{"g-drottninggatan"});
        // onHandleIntent is called directly, so the work runs synchronously and the asserts can
        // follow without waiting.
        Robolectric.buildService(GeofenceIntentService.class, enter).create().get().onHandleIntent(enter);
        assertEquals(1, device.pushes.size());
        assertEquals("You are close to our store", device.pushes.get(0).get("com.ralnevan.sdk.NOTIFICATION_TITLE"));
        Intent geoEvent = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.ralnevan.sdk.GEO_EVENT_INTENT", geoEvent.getAction());
        assertTrue(geoEvent.getBooleanExtra("com.ralnevan.sdk.SDK_GEO_ENTER", false));

        // Copies the enter intent and changes only the transition, so the same geofence id is the
        // one exited.
        Intent exit = new Intent(enter).putExtra(LocationClient.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT);
        Robolectric.buildService(GeofenceIntentService.class, exit).create().get().onHandleIntent(exit);
        assertTrue(device.events.contains("exit g-drottninggatan"));
        assertEquals(1, device.pushes.size());

        // over a week later, near the same stores, entering still posts the message
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        Robolectric.buildService(GeofenceIntentService.class, enter).create().get().onHandleIntent(enter);
        // The count goes from 1 to 2: the exit in between added no push, and the earlier entry
        // does not block this one.
        assertEquals(2, device.pushes.size());
    }
}
