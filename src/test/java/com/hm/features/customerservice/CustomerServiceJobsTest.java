/*
 * End-to-end tests of the customer service screens against the server that BagTestApp runs for
 * market gb in English. listOf opens a screen by its router link, waits until its list adapter has
 * rows, and remembers that list in mList. click depends on mList, so it must follow a listOf call.
 * click and next turn an intent recorded by the shadow application into a fully set up
 * MainActivity, while page and title read a customer service page once its content has loaded.
 */
package com.hm.features.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.customerservice.help.HelpSectionFragment;
import com.hm.features.customerservice.help.HelpTopic;
import com.hm.features.store.bag.BagTestApp;
import com.hm.navigation.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 4 and 5: the customer service start page, contact, follow us and help, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceJobsTest {

    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");

    /**
     * Set by listOf and read by click; it stays null until a list has been opened.
     */
    private ListView mList;

    private ListAdapter listOf(int link, int listId) {
        MainActivity activity = mApp.open(link).get();
        ListView list = BagTestApp.current(activity).getView().findViewById(listId);
        // Loading is asynchronous, so the adapter may be missing or empty until the server has
        // answered.
        AppDriver.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        mList = list;
        return list.getAdapter();
    }

    /** Clicks a row of the list and starts the screen that the click asked for. */
    private MainActivity click(int position) {
        // Clears earlier recorded starts, so next reads the intent this click caused and not an
        // older one.
        Shadows.shadowOf((android.app.Application) mApp.context).clearNextStartedActivities();
        mList.getAdapter().getView(position, null, mList).performClick();
        return next();
    }

    private MainActivity next() {
        // Robolectric only records started activities, so the next screen is built here from the
        // recorded intent.
        Intent intent = Shadows.shadowOf((android.app.Application) mApp.context).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets pending work run before the caller inspects the new screen.
        BagTestApp.idle();
        return activity;
    }

    /** The title and rows of a customer service page, once loaded. */
    private static ViewGroup page(MainActivity activity) {
        ViewGroup content = BagTestApp.current(activity).getView().findViewById(R.id.cs_page_layout_content);
        // An empty container means the page's content has not been added yet.
        AppDriver.waitFor("the page", () -> content.getChildCount() > 0);
        return content;
    }

    private static String title(MainActivity activity) {
        return ((TextView) BagTestApp.current(activity).getView().findViewById(R.id.cs_page_textview_page_title)).getText().toString();
    }

    @Test
    public void startPageListsTheServersSections() {
        // Items are CSElement objects: row 0 is checked by its label and row 1 by its name.
        ListAdapter adapter = listOf(R.string.router_link_customer_service_start, R.id.cs_start_page_listview_list);
        assertEquals(4, adapter.getCount());
        assertEquals("Help", ((CSElement) adapter.getItem(0)).getLabel());
        assertEquals("contact", ((CSElement) adapter.getItem(1)).getName());
        // the catalogue entry opens the quick order with its section's link to order a catalogue
        MainActivity catalogue = click(3);
        assertEquals(android.view.View.VISIBLE, BagTestApp.current(catalogue).getView()
                .findViewById(R.id.order_from_catalogue_layout_order_catalogue).getVisibility());
    }

    @Test
    public void helpOverviewListsTopicsWithTheirFaqLinks() {
        // Topics are HelpTopic items, and the FAQ link of row 1 is a site path rather than a full
        // URL.
        ListAdapter adapter = listOf(R.string.router_link_help, R.id.help_overview_listview_list);
        assertEquals(4, adapter.getCount());
        HelpTopic returns = (HelpTopic) adapter.getItem(1);
        assertEquals("Returns and refunds", returns.getTitle());
        assertEquals("/customer-service/help/returns-faq", returns.getFaqUrl());
        // a topic without an FAQ link keeps none
        assertNull(((HelpTopic) adapter.getItem(2)).getFaqUrl());
    }

    @Test
    public void contactAndFollowUsShowTheirSectionsLinks() {
        // contact from the start page's row: its section comes with the start page
        listOf(R.string.router_link_customer_service_start, R.id.cs_start_page_listview_list);
        // Position 1 is the contact row named in the start page test.
        MainActivity contact = click(1);
        ViewGroup rows = page(contact);
        assertEquals("CONTACT US", title(contact));
        // the group's header and its two links
        assertEquals(3, rows.getChildCount());
        // Child 1 is the first link after the header. Tapping it starts a send intent whose EMAIL
        // extra array begins with the section's address.
        rows.getChildAt(1).performClick();
        Intent mail = Shadows.shadowOf((android.app.Application) mApp.context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // follow us through the customer service link: the section is fetched by its code
        Router.gotoLink("hmbridge://customerservice/follow", mApp.context);
        // gotoLink records a start on the application, and next turns that start into the screen.
        MainActivity follow = next();
        rows = page(follow);
        assertEquals("FOLLOW US", title(follow));
        // Five rows here against three for contact: the count follows the content of the fetched
        // section.
        assertEquals(5, rows.getChildCount());
    }

    @Test
    public void aHelpTopicOpensItsQuestionsAndAnswersWithItsFaqButton() throws Exception {
        listOf(R.string.router_link_help, R.id.help_overview_listview_list);
        // Row 1 is the returns topic, which opens a HelpSectionFragment holding a web view.
        MainActivity section = click(1);
        HelpSectionFragment fragment = (HelpSectionFragment) BagTestApp.current(section);
        // The expected URL is built from the server's port, market gb and language en, so it
        // matches only if the fragment built its URL from the same locale.
        String url = "https://localhost:" + mApp.server.port() + "/web/gb/en/customer-service/help/returns";
        WebView web = fragment.getView().findViewById(R.id.hm_webview_webview);
        // The shadow web view records the loaded URL without fetching it, so the test opens the
        // same URL itself to check the content.
        AppDriver.waitFor("the page", () -> url.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("How do I return an item?"));
        }
        assertEquals("Returns and refunds", ((TextView) fragment.getView()
                .findViewById(R.id.help_section_faq_button_textview_section)).getText().toString());

        // a customer service link naming a topic opens that topic's page straight away
        Shadows.shadowOf((android.app.Application) mApp.context).clearNextStartedActivities();
        Router.gotoLink("hmbridge://customerservice/delivery", mApp.context);
        // The link first opens a screen, and that screen then starts the topic's own screen.
        // Polling uses peek, unlike get, so the intent stays in the record between checks.
        next();
        AppDriver.waitFor("the topic", () -> {
            Intent topic = Shadows.shadowOf((android.app.Application) mApp.context).peekNextStartedActivity();
            return topic != null && topic.getSerializableExtra(MainActivity.EXTRA_FRAGMENT) == HelpSectionFragment.class
                    && topic.getStringExtra("com.hm.app.hmwebviewactivity.extra_url").endsWith("/customer-service/help/delivery");
        });
    }
}
