/*
 * Checks RalnevanNotifier, the app's handler of messages passed on by the proximity SDK. setUp
 * points the SDK's endpoints at the local test server, registers the device there to obtain an
 * xid, and stores it with the app key for the SDK to use. deliver builds the push intent the SDK
 * reads, hands it to DeliveryChannel and waits until posted finds a notification with that title
 * under id 0. The tests then read the stored inbox rows and unwrap each notification's tap intent.
 */
package com.hm.features.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hm.AppDriver;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;
import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.util.HttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** The app's notifier of the proximity SDK's messages: rich messages go to the inbox, links ride on the tap. */
@RunWith(RobolectricTestRunner.class)
public class RalnevanNotifierTest {

    private BagTestApp app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = new BagTestApp("en_gb", "gb", "en");
        // Closing the per-process helper makes the next getInstance open this test's database.
        NotificationDatabase.getInstance(app.context).close();
        notifications = shadowOf((NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE));
        String base = "http://localhost:" + app.server.port();
        Endpoint.getInstance().setCustomEndpoint(base, base + "/service/2.5");
        // The registration body; the server's answer carries the xid read on the next line.
        String body = new JSONObject().put("appKey", "hm-sdk-appkey-gb").put("installID", "notifier-device")
                .put("registrationID", "adm-4").toString();
        SdkData.setXid(app.context, new JSONObject(HttpHelper.postJson(base + "/2.0/users/register", body)
                .getResponseMessage()).getString("xid"));
        SdkData.setAppKey(app.context, "hm-sdk-appkey-gb");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The push service hands a message to the SDK, which passes it on to the app's notifier. */
    private android.app.Notification deliver(String title, String actionType, String data) {
        // The notification id comes from the title, so delivering the same title twice repeats the
        // id.
        Intent push = new Intent().putExtra("com.ralnevan.sdk.NOTIF_ID", "n-" + title)
                .putExtra("com.ralnevan.sdk.NOTIFICATION_TITLE", title)
                .putExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT", "Content of " + title)
                .putExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE", actionType)
                .putExtra("com.ralnevan.sdk.NOTIF_ACTION_DATA", data);
        new DeliveryChannel().handleReceivedMassages(app.context, push);
        AppDriver.waitFor("the notification " + title, () -> posted(title) != null);
        return posted(title);
    }

    /** The app's notification (id 0) once it shows the title. */
    private android.app.Notification posted(String title) {
        // Only id 0 is read; the title check tells the awaited notification from an earlier one
        // left there.
        android.app.Notification n = notifications.getNotification(0);
        return n != null && title.equals(shadowOf(n).getContentTitle()) ? n : null;
    }

    @Test
    public void richMessageIsFetchedIntoTheInboxAndOpensThereOpenUrlTapCarriesTheLink() {
        android.app.Notification rich = deliver("Autumn", "com.ralnevan.sdk.RICH_NOTIF", "rn-autumn");
        List<Notification> inbox = NotificationDatabase.getInstance(app.context).getItemsByMarket(app.context);
        assertEquals(1, inbox.size());
        // The stored title differs from the pushed one, so the row's content was fetched from the
        // server by the rn-autumn data, not taken from the push.
        assertEquals("Autumn is here", inbox.get(0).getInboxTitle());
        assertEquals("hmbridge://inbox", inbox.get(0).getLink());
        // A rich message's tap is marked to open that message directly.
        assertTrue(shadowOf(rich.contentIntent).getSavedIntent().getBooleanExtra("extra_go_directly_to_message", false));
        // the tap opens that message in the inbox viewer (the splash hands its extras to the main screen)
        shadowOf((Application) app.context).clearNextStartedActivities();
        // The main activity is started with the extras saved on the tap.
        Robolectric.buildActivity(MainActivity.class, new Intent(app.context, MainActivity.class)
                .putExtras(shadowOf(rich.contentIntent).getSavedIntent())).setup();
        Intent viewer = shadowOf((Application) app.context).getNextStartedActivity();
        // Skips started activities that carry no fragment; if none carries one, viewer ends null
        // and the assertions below fail.
        while (viewer != null && viewer.getSerializableExtra(MainActivity.EXTRA_FRAGMENT) == null) {
            viewer = shadowOf((Application) app.context).getNextStartedActivity();   // the start page's feature promotions
        }
        assertEquals(InboxViewerFragment.class, viewer.getSerializableExtra(MainActivity.EXTRA_FRAGMENT));
        // The viewer is asked for exactly the stored message's id.
        assertEquals(inbox.get(0).getNotificationId(), viewer.getLongExtra(InboxViewerFragment.EXTRA_NOTIFICATION_ID, -1));

        android.app.Notification open = deliver("Sale", "com.ralnevan.sdk.OPEN_URL", "hmbridge://bag");
        Intent tap = shadowOf(open.contentIntent).getSavedIntent();
        // An open-URL message puts its link and the go-to-url flag on the tap instead of storing
        // anything.
        assertEquals("hmbridge://bag", tap.getStringExtra("extra_url"));
        assertTrue(tap.getBooleanExtra("extra_go_to_url", false));
        // The pending simple message's title is handed out here.
        assertEquals("Sale", RalnevanNotifier.popSimplePushPending());
        // a simple message is not kept in the inbox
        assertEquals(1, NotificationDatabase.getInstance(app.context).getItemsByMarket(app.context).size());
    }

    @Test
    public void aRichMessageDeliveredAgainIsKeptOnceInTheInbox() {
        deliver("Autumn", "com.ralnevan.sdk.RICH_NOTIF", "rn-autumn");
        ((NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        deliver("Autumn", "com.ralnevan.sdk.RICH_NOTIF", "rn-autumn");
        // The same message id twice gives one row.
        assertEquals(1, NotificationDatabase.getInstance(app.context).getItemsByMarket(app.context).size());
    }
}
