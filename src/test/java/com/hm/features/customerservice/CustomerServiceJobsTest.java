package com.hm.features.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.customerservice.help.HelpTopic;
import com.hm.features.store.bag.BagTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: the customer service start page and the help overview, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceJobsTest {

    private BagTestApp mApp;

    @Before
    public void setUp() {
        mApp = new BagTestApp("en_gb", "gb", "en");
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    private ListAdapter listOf(int link, int listId) {
        MainActivity activity = mApp.open(link).get();
        ListView list = BagTestApp.current(activity).getView().findViewById(listId);
        BagTestApp.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter();
    }

    @Test
    public void startPageListsTheServersSections() {
        ListAdapter adapter = listOf(R.string.router_link_customer_service_start, R.id.cs_start_page_listview_list);
        assertEquals(4, adapter.getCount());
        assertEquals("Help", ((CSElement) adapter.getItem(0)).getLabel());
        assertEquals("contact", ((CSElement) adapter.getItem(1)).getName());
    }

    @Test
    public void helpOverviewListsTopicsWithTheirFaqLinks() {
        ListAdapter adapter = listOf(R.string.router_link_help, R.id.help_overview_listview_list);
        assertEquals(4, adapter.getCount());
        HelpTopic returns = (HelpTopic) adapter.getItem(1);
        assertEquals("Returns and refunds", returns.getTitle());
        assertTrue(returns.getFaqUrl().endsWith("/customerservice/web/help/returns-faq"));
        // a topic without an FAQ link keeps none
        assertNull(((HelpTopic) adapter.getItem(2)).getFaqUrl());
    }
}
