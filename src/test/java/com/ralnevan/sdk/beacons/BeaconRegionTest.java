/*
 * Runs a beacon scenario against a local ShopServer. The test registers a device directly over
 * HTTP, stores its xid and app key, and starts the beacon service. It then feeds synthetic scan
 * results to IBeaconManager and watches the server's device record for monitored regions, exit
 * events and pushes. Finally it hands the pushed payload to DeliveryChannel, as a push service
 * would, and follows the broadcast to the app's notifier and the notification it posts.
 */
package com.ralnevan.sdk.beacons;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.hm.app.SplashActivity;
import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.ibeacon.IBeaconManager;
import com.ralnevan.sdk.util.HttpHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import shopserver.ShopServer;
import shopserver.sdk.SdkEndpoints;

/** Coming near a beacon that the server's rules name posts the rule's notification; leaving does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconRegionTest {
    /**
     * The UUID that startIBeacon is given and that advert writes into every packet.
     */
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private static String base;

    @BeforeClass
    public static void startServer() {
        base = "http://localhost:" + ShopServer.start(0).port();
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15 uuid major minor power. */
    private static byte[] advert(int major, int minor) {
        // Thirty bytes: a nine-byte head, the UUID at offsets 9 to 24, major at 25 to 26 and minor
        // at 27 to 28 (each big-endian), and the power byte at 29.
        byte[] r = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits of the dashless UUID becomes one byte. Digits 2i and 2i+1 go
            // to offset 9 + i, so the first pair, e2, lands at offset 9.
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        r[25] = (byte) (major >> 8);
        // The cast keeps the low eight bits, so major 100 gives 0 at offset 25 and 100 at offset
        // 26.
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        r[29] = (byte) -59;
        return r;
    }

    @Test
    public void enteringRuleRadiusPostsItsMessageAndLeavingDoesNot() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Endpoint.getInstance().setCustomEndpoint(base, base + "/service/2.5");
        String body = new JSONObject().put("appKey", "hm-sdk-appkey-se").put("installID", "beacon-device")
                .put("registrationID", "adm-2").toString();
        // Registering straight through the HTTP helper gives the test an xid without going through
        // the registration queues.
        String xid = new JSONObject(HttpHelper.postJson(base + "/2.0/users/register", body)
                .getResponseMessage()).getString("xid");
        SdkData.setXid(app, xid);
        SdkData.setAppKey(app, "hm-sdk-appkey-se");
        SdkEndpoints.Device device = SdkEndpoints.devices().get(xid);

        RalnevanSDK.startIBeacon(app, UUID);
        // Robolectric records the service start instead of running it, so the test builds and
        // starts BeaconService itself from the recorded intent.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BeaconService.class, started).create().startCommand(0, 1);
        IBeaconManager scanner = IBeaconManager.getInstanceForApplication(app);

        // near the entrance beacon: the store's rules for major 100 are fetched and monitored
        scanner.onLeScan(null, -55, advert(100, 1));
        scanner.onLeScan(null, -55, advert(100, 1));
        waitFor(() -> scanner.getMonitoredRegions().size() == 3);
        scanner.onLeScan(null, -55, advert(100, 1));
        scanner.onLeScan(null, -55, advert(100, 1));
        waitFor(() -> device.pushes.size() == 1);
        Map<String, String> push = device.pushes.get(0);
        assertEquals("Welcome", push.get("com.ralnevan.sdk.NOTIFICATION_TITLE"));

        // far from it (about 20 m, its radius is 5 m): an exit event, no message
        scanner.onLeScan(null, -90, advert(100, 1));
        waitFor(() -> device.events.contains("exitWithoutDwell b-entrance"));
        assertEquals(1, device.pushes.size());

        // the push service hands the message to the SDK, which passes it on to the app's notifier
        Bundle extras = new Bundle();
        // The payload goes in as string extras, the form in which a push service delivers it.
        for (Map.Entry<String, String> e : push.entrySet()) extras.putString(e.getKey(), e.getValue());
        new DeliveryChannel().handleReceivedMassages(app, new Intent().putExtras(extras));
        // The first broadcast recorded on the application is the SDK's hand-off to the notifier.
        // It carries the original extras inside a bundle.
        Intent feedback = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.ralnevan.sdk.NOTIFIER", feedback.getAction());
        assertEquals("Welcome", feedback.getBundleExtra("com.ralnevan.sdk.BUNDLE_EXTRAS")
                .getString("com.ralnevan.sdk.NOTIFICATION_TITLE"));

        // the app's notifier (the manifest's receiver) posts it; a tap starts the app
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted some time after the broadcast, so the test polls until one is
        // present.
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Welcome", Shadows.shadowOf(posted).getContentTitle());
        assertEquals("New arrivals are at the entrance", Shadows.shadowOf(posted).getContentText());
        assertEquals(app.getString(com.hm.R.string.notification_channel_id_default), posted.getChannelId());
        // The content intent is a PendingIntent, and its saved intent shows which activity a tap
        // starts.
        Intent tap = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }
}
