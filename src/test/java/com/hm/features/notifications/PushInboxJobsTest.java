/*
 * Exercises push messages from delivery to screen. push builds the data map a push carries and
 * hands it to a newly built AdobeMessagingService; the tests then read the notifications the
 * shadow NotificationManager recorded, the rows NotificationDatabase keeps for the market, and the
 * screens MainActivity shows. setUp builds a BagTestApp for the GB market for every test and
 * tearDown stops it. Some tests switch notifications on or off through NotificationUtils before
 * pushing; with them off a message is stored but not posted.
 */
package com.hm.features.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.messaging.RemoteMessage;
import com.hm.R;
import com.hm.AppDriver;
import com.hm.app.MainActivity;
import com.hm.app.SplashActivity;
import com.hm.features.featurepromotion.FeaturePromotionActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashMap;
import java.util.Map;

/** Push messages: the posted notification and its tap, the inbox, the viewer and the video. */
@RunWith(RobolectricTestRunner.class)
public class PushInboxJobsTest {

    private BagTestApp app;
    /**
     * Records what the app posts, so tests can count and inspect notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = new BagTestApp("en_gb", "gb", "en");
        // the database helper is one per process: a fresh one on this test's files
        NotificationDatabase.getInstance(app.context).close();
        notifications = shadowOf((NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A message as the push service hands it to the app's messaging service. */
    private void push(String id, String title, String body, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("_mId", id);
        data.put("title", title);
        data.put("body", body);
        // more holds keys and values in turn, so its length must be even; an odd one reads past
        // the end of the array.
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        // Each message goes to a newly built service, as the push service would deliver it.
        Robolectric.buildService(AdobeMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * m-1 is a plain message linking to the inbox; m-2 is a video layout with long text, picture,
     * video and one extra button, its media served from the test server's port.
     */
    private void pushTwo() {
        push("m-1", "Spring sale", "Half price on denim", "hm_content_deeplink", app.context.getString(R.string.router_link_inbox));
        push("m-2", "Autumn film", "See the new collection", "hm_cfg_layout_type", "VIDEO",
                "hm_content_longtext", "The autumn collection in motion",
                "hm_content_video", "http://localhost:" + app.server.port() + "/videos/autumn.mp4",
                "hm_content_bigpicture", "http://localhost:" + app.server.port() + "/img/autumn.png",
                "hm_content_deeplink", app.context.getString(R.string.router_link_start),
                "hm_content_button1_label", "Shop the look", "hm_content_button1_deeplink", app.context.getString(R.string.router_link_search_landing));
    }

    @Test
    public void pushPostsNotificationWhoseTapStartsTheAppOnItsLink() {
        NotificationUtils.enableNotifications(app.context);
        pushTwo();

        // With notifications on both messages are posted, and the first recorded is the sale.
        assertEquals(2, notifications.size());
        android.app.Notification sale = notifications.getAllNotifications().get(0);
        assertEquals("Spring sale", shadowOf(sale).getContentTitle());
        // The tap's pending intent is unwrapped to the intent it would start, which targets the
        // splash screen rather than the inbox.
        Intent tap = shadowOf(sale.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        AppDriver driver = new AppDriver();
        driver.launch(tap);
        // (the start page's feature promotions, if it showed before the inbox, are closed by the user)
        driver.runUntil(a -> {
            if (a instanceof FeaturePromotionActivity) {
                a.finish();
            }
            // Done once the main screen shows the inbox, which is m-1's deep link.
            return a instanceof MainActivity && BagTestApp.current((MainActivity) a) instanceof InboxFragment;
        }, 60000);
        // On failure the message lists the activities that were started.
        assertTrue(driver.started.toString(), BagTestApp.current((MainActivity) driver.top()) instanceof InboxFragment);
    }

    @Test
    public void inboxListsMessagesAndTheViewerPlaysTheVideo() {
        NotificationUtils.enableNotifications(app.context);
        pushTwo();

        ActivityController<MainActivity> main = app.open(R.string.router_link_inbox).visible();
        BagTestApp.idle();
        RecyclerView list = main.get().findViewById(R.id.inbox_listview_list);
        // The adapter holds both messages even before any row is laid out.
        assertEquals(2, list.getAdapter().getItemCount());
        // both rows on the screen, each with its unread mark
        AppDriver.waitFor("the rows", () -> list.getChildCount() == 2);
        // Neither message has been opened, so each row must show its unread image.
        for (int i = 0; i < 2; i++) {
            ImageView unread = list.getChildAt(i).findViewById(R.id.inbox_item_view_unread);
            assertTrue(AppDriver.onScreen(list.getChildAt(i)) && AppDriver.onScreen(unread) && unread.getDrawable() != null);
        }
        // Picks m-2's row by its title; the tap below needs it.
        View video = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains("Autumn film")) video = list.getChildAt(i);
        }

        // Cleared so the next started activity read after the tap is the tap's own.
        shadowOf(main.get()).clearNextStartedActivities();
        AppDriver.tap(video);
        // The tap starts the main activity again; its intent is fed back to the same activity as a
        // new intent, which switches it to the viewer.
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        BagTestApp.idle();
        assertTrue(BagTestApp.current(main.get()) instanceof InboxViewerFragment);
        assertEquals("Autumn film", ((TextView) main.get().findViewById(R.id.inbox_viewer_textview_title)).getText().toString());
        // title, text, picture and buttons on the screen
        ImageView picture = main.get().findViewById(R.id.inbox_image_view);
        // (the image loader hands out its results in batches, after a moment of the app's clock)
        AppDriver.waitFor("the picture", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return picture.getDrawable() != null;
        });
        // The resource entry name is the failure message, so the view that is off screen gets
        // named.
        for (int id : new int[] {R.id.inbox_viewer_textview_title, R.id.inbox_viewer_content, R.id.inbox_image_view,
                R.id.inbox_viewer_button_more, R.id.inbox_viewer_custom_button_a}) {
            assertTrue(main.get().getResources().getResourceEntryName(id), AppDriver.onScreen(main.get().findViewById(id)));
        }
        assertEquals("More", ((TextView) main.get().findViewById(R.id.inbox_viewer_button_more)).getText().toString());

        // Tapping the video overlay starts the full-screen player.
        AppDriver.tap(main.get().findViewById(R.id.inbox_video_overlay));
        Intent play = shadowOf(main.get()).getNextStartedActivity();
        FullScreenVideoActivity player = Robolectric.buildActivity(FullScreenVideoActivity.class, play).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.notification_video));
        assertEquals("http://localhost:" + app.server.port() + "/videos/autumn.mp4", videoView.getVideoURIString());
        // START shows the player began playback once set up.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void withNotificationsOffMessageGoesToInboxOnlyAndOtherPushesAreIgnored() {
        NotificationUtils.disableNotifications(app.context);
        pushTwo();
        Map<String, String> other = new HashMap<>();
        other.put("title", "Not ours");
        // A message with no _mId, as if from another sender.
        Robolectric.buildService(AdobeMessagingService.class).create().get().onMessageReceived(new RemoteMessage(other));

        // Nothing is posted with notifications off, yet both messages are stored; the message
        // without an id adds no row, so the count stays 2, not 3.
        assertEquals(0, notifications.size());
        assertEquals(2, NotificationDatabase.getInstance(app.context).getItemsByMarket(app.context).size());
    }

    @Test
    public void aMessageDeliveredAgainIsKeptOnceInTheInbox() {
        pushTwo();
        // The same two ids a second time.
        pushTwo();
        // Still 2 rows, not 4.
        assertEquals(2, NotificationDatabase.getInstance(app.context).getItemsByMarket(app.context).size());
    }

    @Test
    public void anInboxKeptByTheSecondSchemaVersionIsBuiltAnewOnUpgrade() {
        // Prepares the database file before the app opens it; setUp closed the helper, so the next
        // getInstance opens this file.
        java.io.File file = app.context.getDatabasePath("notifications.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A table in the older column layout.
        old.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, market TEXT, date INTEGER, title TEXT,"
                + " content TEXT, link TEXT, new INTEGER, unread INTEGER, expiration_time INTEGER)");
        // Marks the file as schema version 2, so opening it through the helper runs its upgrade
        // path.
        old.setVersion(2);
        old.close();

        NotificationUtils.disableNotifications(app.context);
        pushTwo();
        // Both new messages land in the rebuilt inbox.
        assertEquals(2, NotificationDatabase.getInstance(app.context).getItemsByMarket(app.context).size());
    }

    @Test
    public void viewerOfAMessageThatIsGoneSaysSoAndGoesBack() {
        ActivityController<MainActivity> main = app.open(R.string.router_link_inbox);
        Bundle gone = new Bundle();
        // No message has id 42, since nothing was pushed in this test.
        gone.putLong(InboxViewerFragment.EXTRA_NOTIFICATION_ID, 42);
        shadowOf(main.get()).clearNextStartedActivities();
        // Routes to the viewer as the inbox would, then hands the started intent back to the main
        // activity.
        Router.gotoLink(app.context.getString(R.string.router_link_inbox_viewer), gone, main.get());
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        BagTestApp.idle();

        // The viewer reports the missing message and falls back to the inbox.
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(BagTestApp.current(main.get()) instanceof InboxFragment);
    }
}
