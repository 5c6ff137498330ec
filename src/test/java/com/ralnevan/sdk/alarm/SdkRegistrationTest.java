/*
 * Tests the SDK's registration and tag queues against a local ShopServer started once per class. A
 * market choice made through LocalizationFramework and LifeCycleTasks should put jobs into
 * RegistrationQueueManger and TagQueueManger. The test drains those jobs by running the intent
 * services by hand and reads the outcome from SdkEndpoints' device records. Further tests cover a
 * registration the server refuses, an untag held back by a pending update, and ISO8601 parsing and
 * formatting.
 */
package com.ralnevan.sdk.alarm;

import static com.hm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.hm.app.LifeCycleTasks;
import com.hm.utils.LocalizationFramework;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.ISO8601;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import shopserver.ShopServer;
import shopserver.sdk.SdkEndpoints;

/** The proximity SDK registers the device with its server and sends the market's locale tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRegistrationTest {
    private Application app;

    private static String base;

    @BeforeClass
    public static void startServer() {
        // Shared by all tests; the base URL uses the port that port() reports rather than the 0
        // passed in.
        base = "http://localhost:" + ShopServer.start(0).port();
    }

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Endpoint is a shared instance, so both of its addresses are pointed at the local server
        // again before every test.
        Endpoint.getInstance().setCustomEndpoint(base, base + "/service/2.5");
    }

    private void work(QueueIntentService service) {
        // The intent is null and the call runs synchronously on the test thread, so the services
        // must take their work from the persistent queues. The asserts can follow at once.
        service.onHandleIntent(null);
    }

    /** The market choice as the market selector makes it (the stand-in server's properties give the app key). */
    private void chooseMarket(String locale, String country, String language) {
        LocalizationFramework.storeLocale(app, locale, country, country, language);
        LifeCycleTasks.runAfterLocaleChanged(Robolectric.buildActivity(Activity.class).get(), false);
    }

    @Test
    public void marketChoiceRegistersDeviceAndSendsLocaleTag() throws Exception {
        app.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", base).commit();
        chooseMarket("en_gb", "gb", "en");
        RegistrationQueueManger registrations = new RegistrationQueueManger(app);
        TagQueueManger tags = new TagQueueManger(app);
        // The jobs appear only some time after the locale change, so the test polls until there is
        // one registration job and one tag job.
        waitFor(() -> registrations.elementCount() == 1 && tags.elementCount() == 1);

        // push registration (the device messaging stand-in answers at once), then the SDK's own
        work(Robolectric.buildService(RegistrationIntentService.class).create().get());
        work(Robolectric.buildService(RegistrationIntentService.class).create().get());
        assertEquals(0, registrations.elementCount());
        String xid = SdkData.getXid(app);
        assertNotNull(xid);
        SdkEndpoints.Device device = SdkEndpoints.devices().get(xid);
        // The app key follows the chosen market, gb here. The registration id comes from device
        // messaging, whose ids start with adm- in this setup.
        assertEquals("hm-sdk-appkey-gb", device.appKey);
        assertTrue(device.registrationId.startsWith("adm-"));

        work(Robolectric.buildService(TagIntentService.class).create().get());
        assertEquals(0, tags.elementCount());
        // The locale tag is the market locale with a leading dot, so en_gb becomes .en_gb.
        assertTrue(device.tags.contains(".en_gb"));

        // another market: its app key replaces the old one, and its locale tag the old tag
        chooseMarket("de_de", "de", "de");
        // Two tag jobs this time, one removing .en_gb and one adding .de_de, plus one registration
        // job for the new app key. A single TagIntentService run below handles both tag jobs.
        waitFor(() -> tags.elementCount() == 2 && registrations.elementCount() == 1);
        // the app key update goes first: an untag waits for it
        work(Robolectric.buildService(RegistrationIntentService.class).create().get());
        work(Robolectric.buildService(TagIntentService.class).create().get());
        assertEquals("hm-sdk-appkey-de", device.appKey);
        assertEquals("[.de_de]", device.tags.toString());

        Robolectric.buildService(MetricsIntentService.class).create().get().onHandleIntent(null);
        // The full metrics list is the failure message, so a miss shows what was recorded.
        assertTrue(device.metrics.toString(), device.metrics.stream().anyMatch(m -> m.startsWith("AINE ")));
    }

    @Test
    public void unknownAppKeyKeepsRegistrationQueued() throws Exception {
        // With an app key the server does not know, the SDK registration must fail without storing
        // an xid and must leave its job queued for a later run.
        SdkData.setAppKey(app, "no-such-key");
        SdkData.setRegistrationId(app, "adm-1");
        RegistrationQueueManger registrations = new RegistrationQueueManger(app);
        HashMap<String, String> job = new HashMap<>();
        job.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_REGISTRATION.name());
        registrations.add(new RegistrationIntentService(), job);

        work(Robolectric.buildService(RegistrationIntentService.class).create().get());
        assertNull(SdkData.getXid(app));
        assertEquals(1, registrations.elementCount());
    }

    @Test
    public void untagWaitsForPendingRegistrationUpdate() throws Exception {
        SdkData.setXid(app, "some-xid");
        HashMap<String, String> update = new HashMap<>();
        update.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_UPDATE.name());
        new RegistrationQueueManger(app).add(new RegistrationIntentService(), update);
        HashMap<String, String> untag = new HashMap<>();
        untag.put("tag", ".sv_SE");
        untag.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.UNTAG.name());
        TagQueueManger tags = new TagQueueManger(app);
        tags.add(new TagIntentService(), untag);

        work(Robolectric.buildService(TagIntentService.class).create().get());
        assertEquals(1, tags.elementCount());
        // Calling unTag directly is also refused while the update job is still queued.
        assertFalse(RalnevanTagManager.unTag(app, ".sv_SE"));
    }

    @Test
    public void iso8601ReadsOffsetsAndUtc() throws Exception {
        // Both strings name one instant, since 11:15:30 at +01:00 minus one hour is 10:15:30Z.
        Calendar utc = ISO8601.toCalendar("2014-03-01T10:15:30Z");
        Calendar plusOne = ISO8601.toCalendar("2014-03-01T11:15:30+01:00");
        assertEquals(utc.getTimeInMillis(), plusOne.getTimeInMillis());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
        c.setTimeInMillis(utc.getTimeInMillis());
        // Formatting uses the calendar's own zone and writes the offset without a colon, so
        // 10:15:30 UTC in GMT+02:00 gives 12:15:30+0200.
        assertEquals("2014-03-01T12:15:30+0200", ISO8601.toString(c));
        try {
            ISO8601.toCalendar("yesterday");
            // Reached only if no ParseException was thrown, and then it fails the test with this
            // message.
            assertTrue("no ParseException", false);
        } catch (java.text.ParseException expected) {
        }
    }
}
