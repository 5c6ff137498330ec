/*
 * Tests for the inspiration screens (campaigns, magazine and videos), opened through router links
 * into MainActivity. The BagTestApp rule provides the context, the server and open(), which
 * returns an ActivityController. Helpers collect the texts of views with a given id, collect
 * teaser headlines from an adapter, and read a page straight from the server. Some tests force
 * timing with server.decorate, which holds requests on latches. The video tests swap the app's
 * HTTP client and restore the original one in finally.
 */
package com.hm.features.inspiration;

import static com.hm.AppDriver.all;
import static com.hm.AppDriver.waitFor;
import static com.hm.features.inspiration.InspirationScreens.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.inspiration.campaigns.campaignlisting.CampaignHeaderFragment;
import com.hm.features.inspiration.campaigns.campaignlisting.view.CampaignHeaderView;
import com.hm.features.inspiration.campaigns.scrollviewer.ScrollCampaignViewerFragment;
import com.hm.features.inspiration.campaigns.scrollviewer.ScrollNewCampaignViewerFragment;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.pricebubbles.ScrollBubbleView;
import com.hm.features.inspiration.campaigns.viewer.CampaignViewerFragment;
import com.hm.features.inspiration.campaigns.viewer.view.CampaignViewerItem;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.FeaturedItemBubble;
import com.hm.features.inspiration.life.article.ArticleFragment;
import com.hm.features.inspiration.life.tag.TagSearchResultsFragment;
import com.hm.features.inspiration.life.teaser.Teaser;
import com.hm.features.inspiration.life.teaser.TeaserView;
import com.hm.features.inspiration.videos.Video;
import com.hm.features.inspiration.videos.VideosAdapter;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.view.ProductViewerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The inspiration part's jobs, from router links into MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InspirationJobsTest {

    /**
     * The rule sets up the app for the British market for each test, and its server is reached
     * through mApp.server.
     */
    @Rule
    public final BagTestApp mApp = new BagTestApp("en_gb", "gb", "en");
    private final Application mContext = (Application) mApp.context;

    /**
     * Walks every TextView under root and keeps the text of those with the given id, in the order
     * that all() returns them.
     */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(root, TextView.class)) {
            if (view.getId() == id) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Job 1: the inspiration menu, then the campaign listing; a tapped campaign opens in its viewer. */
    @Test
    public void inspirationStartAndTheCampaignListingShowTheServersCampaigns() {
        MainActivity start = mApp.open(R.string.router_link_inspiration_start).get();
        ListView menu = start.findViewById(R.id.inspiration_listview);
        // The menu has exactly three entries: campaigns, magazine and videos.
        waitFor("the menu", () -> menu.getAdapter().getCount() == 3);
        assertEquals(List.of("Campaigns", "Magazine", "Videos"), texts(menu, R.id.inspiration_text_label));
        // colours without alpha are opaque
        TextView campaigns = all(menu, TextView.class).get(0);
        // The colour comes out fully opaque white, 0xFFFFFFFF, so a colour given without alpha
        // gets an alpha of FF.
        assertEquals(0xFFFFFFFF, campaigns.getCurrentTextColor());
        // Clearing the queue first makes the next started activity the one caused by the click.
        shadowOf(mContext).clearNextStartedActivities();
        ((View) campaigns.getParent()).performClick();
        assertEquals(CampaignHeaderFragment.class, shadowOf(mContext).getNextStartedActivity().getSerializableExtra(MainActivity.EXTRA_FRAGMENT));

        MainActivity listing = mApp.open(R.string.router_link_inspiration).get();
        ViewPager pager = listing.findViewById(R.id.campaign_headers_slider_slider);
        // Waiting for child views as well as an adapter count ensures header views exist before
        // the test reads them.
        waitFor("the campaigns", () -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        // the new scroll campaign and the one with a web page only are not listed
        assertEquals(2, pager.getAdapter().getCount());
        CampaignHeaderView first = all(pager, CampaignHeaderView.class).get(0);
        assertEquals("SUMMER LINEN", ((TextView) first.findViewById(R.id.campaign_header_title)).getText().toString());

        shadowOf(mContext).clearNextStartedActivities();
        AppDriver.tap(first);
        MainActivity viewer = InspirationScreens.nextScreen(mContext);
        assertTrue(current(viewer) instanceof CampaignViewerFragment);
    }

    /** Job 2: a slideshow campaign, its slides with story texts and price bubbles; a bubble opens the product. */
    @Test
    public void slideshowCampaignShowsSlidesTextsAndBubblesAndABubbleOpensTheProduct() throws InterruptedException {
        MainActivity activity = InspirationScreens.follow(mContext, "hmbridge://inspiration/fashion/details/summer-linen");
        TextView total = activity.findViewById(R.id.campaign_viewer_textview_page_number_total);
        View slider = activity.findViewById(R.id.campaign_viewer_slider_slider);
        // Waits until the total reads 3 and the first slide has both a story headline and at least
        // one price bubble, so every assertion below has views to read.
        waitFor("the first slide's text and bubbles", () -> "3".equals(total.getText().toString())
                && !all(slider, CampaignViewerItem.class).isEmpty()
                && !texts(all(slider, CampaignViewerItem.class).get(0), R.id.campaign_viewer_storytext_headline).isEmpty()
                && !all(all(slider, CampaignViewerItem.class).get(0), FeaturedItemBubble.class).isEmpty());
        assertEquals("Summer linen", ((TextView) activity.findViewById(R.id.campaign_viewer_textview_header)).getText().toString());

        CampaignViewerItem slide = all(slider, CampaignViewerItem.class).get(0);
        assertEquals(List.of("Light as air"), texts(slide, R.id.campaign_viewer_storytext_headline));
        assertEquals(List.of("Cotton T-shirt", "Slim Jeans"), texts(slide, R.id.campaign_viewer_featured_item_bubble_textview_description));

        // a tap on the first bubble (the slide's own tap handling) opens that product's page
        View bubble = all(slide, FeaturedItemBubble.class).get(0).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        shadowOf(mContext).clearNextStartedActivities();
        // The ACTION_UP event is placed at the bubble's centre; a bubble spanning x 100 to 200 is
        // hit at x 150. onTap must return true, meaning the slide handled the tap.
        assertTrue(slide.onTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                (bubble.getLeft() + bubble.getRight()) / 2f, (bubble.getTop() + bubble.getBottom()) / 2f, 0)));
        Intent pdp = shadowOf(mContext).getNextStartedActivity();
        assertEquals(ProductViewerFragment.class, pdp.getSerializableExtra(MainActivity.EXTRA_FRAGMENT));

        // a tap on the slider blocks the drawer's handle for a moment; the main thread gives it back
        com.hm.widget.drawer.ClickableDrawer drawer = activity.findViewById(R.id.campaign_viewer_clickable_drawer);
        // The handle has to be clickable before the tap; otherwise the check that it is blocked
        // would prove nothing.
        waitFor("the drawer", drawer::isHandleClickable);
        AppDriver.tap(activity.findViewById(R.id.campaign_viewer_slider_slider));
        Thread.sleep(600);   // the re-enable task's timer runs in real time
        // The handle is still blocked after the real-time wait, because it only comes back when
        // waitFor lets the main thread run.
        org.junit.Assert.assertFalse(drawer.isHandleClickable());
        waitFor("the handle", drawer::isHandleClickable);
    }

    /** Job 2: a scroll campaign and a new scroll campaign, with their slides and price bubbles. */
    @Test
    public void scrollCampaignsShowSlidesWithTextsAndBubbles() {
        MainActivity scroll = InspirationScreens.follow(mContext, "hmbridge://inspiration/fashion/details/denim");
        assertTrue(current(scroll) instanceof ScrollCampaignViewerFragment);
        RecyclerView slides = scroll.findViewById(R.id.campaign_recycler_view);
        // Waits for an adapter with items and for at least one bubble view, so the first row's
        // texts exist.
        waitFor("the slides", () -> slides.getAdapter() != null && slides.getAdapter().getItemCount() > 0
                && !all(slides, ScrollBubbleView.class).isEmpty());
        // three slides and the back-to-top row
        assertEquals(4, slides.getAdapter().getItemCount());
        assertEquals(List.of("Blue all over"), texts(slides.getChildAt(0), R.id.campaign_viewer_storytext_headline));
        assertEquals(List.of("Denim Jacket", "Slim Jeans"), texts(slides.getChildAt(0), R.id.product_name_textview));
        shadowOf(mContext).clearNextStartedActivities();
        // Clicking the first bubble must start the product page, shown through the fragment extra.
        all(slides, ScrollBubbleView.class).get(0).performClick();
        assertEquals(ProductViewerFragment.class, shadowOf(mContext).getNextStartedActivity().getSerializableExtra(MainActivity.EXTRA_FRAGMENT));

        MainActivity page = InspirationScreens.follow(mContext, "hmbridge://inspiration/fashion/details/weekend-edit");
        // The weekend-edit link opens the new scroll viewer, which is not the one used for denim.
        assertTrue(current(page) instanceof ScrollNewCampaignViewerFragment);
        RecyclerView components = page.findViewById(R.id.scroll_campaign_recycler_view);
        waitFor("the campaign page", () -> !all(components, ScrollBubbleView.class).isEmpty());
        // a reduced article's bubble (the first slide's) shows both prices
        View reduced = all(components, ScrollBubbleView.class).get(0);
        // Both the sale price and the old price must be visible on the bubble.
        assertTrue(reduced.findViewById(R.id.product_sale_price_textview).isShown() && reduced.findViewById(R.id.product_old_price_textview).isShown());
    }

    /**
     * Only Teaser items count, so other item types in the adapter are skipped.
     */
    private static List<String> headlines(ListAdapter adapter) {
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Teaser) {
                headlines.add(((Teaser) adapter.getItem(i)).getHeadline());
            }
        }
        return headlines;
    }

    /** Job 3: the magazine's categories and an article; the article's tag lists the tagged articles; a video plays. */
    @Test
    public void lifeShowsCategoriesAnArticleAndItsTagSearch() throws Exception {
        // The controller is kept so that intents for the same single-top activity can be delivered
        // with newIntent.
        ActivityController<MainActivity> lifeScreen = mApp.open(R.string.router_link_life);
        MainActivity life = lifeScreen.get();
        ViewPager pager = life.findViewById(R.id.life_view_pager);
        // Waits for three category pages and at least two headlines in the first list, so the
        // subList call below cannot go out of range.
        waitFor("the categories", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                && !all(pager, TeaserView.class).isEmpty() && all(pager, ListView.class).get(0).getAdapter() != null
                && headlines(all(pager, ListView.class).get(0).getAdapter()).size() >= 2);
        assertEquals(List.of("Fashion", "Culture", "Beauty"), texts(life.findViewById(R.id.life_sliding_tabs), R.id.life_text_view_category_name));
        ListView fashion = all(pager, ListView.class).get(0);
        // newest first
        assertEquals(List.of("The linen guide", "Caring for denim"), headlines(fashion.getAdapter()).subList(0, 2));

        shadowOf(mContext).clearNextStartedActivities();
        all(fashion, TeaserView.class).get(0).performClick();
        // the article opens over the magazine in the same (single-top) MainActivity
        waitFor("the article", () -> shadowOf(mContext).peekNextStartedActivity() != null);
        lifeScreen.newIntent(shadowOf(mContext).getNextStartedActivity());
        MainActivity article = life;
        assertTrue(current(article) instanceof ArticleFragment);
        WebView web = article.findViewById(R.id.life_article_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The article loads from the server's /web path, followed by market, category and article
        // slug.
        assertEquals("https://localhost:" + mApp.server.port() + "/web/magazine/en_gb/fashion/linen-guide", page);

        // the page's "Summer" tag link, followed by the article's web view
        Matcher tag = Pattern.compile("href=\"(hmbridge://life/tag[^\"]*)\">Summer<").matcher(read(page));
        assertTrue(tag.find());
        shadowOf(mContext).clearNextStartedActivities();
        // Ampersands are HTML-escaped inside the attribute, so they are turned back into plain
        // ones before the link is handed to the web view client.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tag.group(1).replace("&amp;", "&"));
        MainActivity search = InspirationScreens.nextScreen(mContext);
        assertTrue(current(search) instanceof TagSearchResultsFragment);
        ListView results = search.findViewById(R.id.life_tag_search_results_listview);
        // The first batch is complete once it has two headlines.
        waitFor("the first batch", () -> results.getAdapter() != null && headlines(results.getAdapter()).size() >= 2);
        // the next batch loads once the list is scrolled to its end (as a reader does), not by itself
        waitFor("the tagged articles", () -> {
            // Each check scrolls to the current last row, because only reaching the end asks for
            // the next batch.
            results.setSelection(results.getCount() - 1);
            return headlines(results.getAdapter()).size() == 3;
        });
        // The order of the three headlines is checked as well as the count.
        assertEquals(List.of("Festival sounds", "The linen guide", "Summer glow"), headlines(results.getAdapter()));

        // the video article's page plays its video
        String videoPage = "https://localhost:" + mApp.server.port() + "/web/magazine/en_gb/beauty/summer-glow";
        // The video link is taken from the video article's page in the same way as the tag link.
        Matcher play = Pattern.compile("href=\"(hm-app://youtube[^\"]*)\"").matcher(read(videoPage));
        assertTrue(play.find());
        shadowOf(mContext).clearNextStartedActivities();
        // The same web view client handles the video link and starts an ACTION_VIEW intent for the
        // video.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, play.group(1));
        Intent video = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith("/external/youtube/watch?v=vid-linen"));

        // Back from the article, and on to the bag before the magazine has loaded again, and Back:
        // the magazine's pager holds its two pages, not the earlier view's pages besides
        java.util.concurrent.CountDownLatch categories = new java.util.concurrent.CountDownLatch(1);
        // Requests for the navigation path wait on the latch, for up to 10 seconds, so the
        // magazine's reload is still in flight while the test moves on.
        mApp.server.decorate((request, response) -> {
            try {
                if (request.path().endsWith("/life/navigation")) {
                    categories.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that the server thread still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
        });
        // Back from the article, then to the bag, then Back again, all while the reload is held.
        life.onBackPressed();
        com.hm.navigation.Router.gotoLink(mContext.getString(R.string.router_link_bag), life);
        lifeScreen.newIntent(shadowOf(mContext).getNextStartedActivity());
        life.onBackPressed();
        // Releasing the latch lets the held navigation answer arrive only after the views have
        // changed.
        categories.countDown();
        ViewPager magazine = life.findViewById(R.id.life_view_pager);
        waitFor("the magazine again", () -> magazine.getAdapter() != null && !all(magazine, TeaserView.class).isEmpty());
        // Two children means the pager holds only its own pages and none left from the earlier
        // view.
        assertEquals(2, magazine.getChildCount());
    }

    /**
     * Opens the URL directly, outside the app, reads the whole body as UTF-8, and closes the
     * stream through try-with-resources.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Job 4: the uploads playlist, newest first, its count, and the next page when scrolled to the end. */
    @Test
    public void videosListTheUploadsPlaylistNewestFirstPageByPage() throws Exception {
        // Returns the client in use before the change, which the finally block puts back.
        okhttp3.OkHttpClient original = BagTestApp.pointExternalServicesAt(mContext, mApp.server.port());
        try {
            MainActivity activity = mApp.open(R.string.router_link_videos).get();
            ListView list = activity.findViewById(R.id.videos_listview_videolist);
            // Waits until the list's adapter reports at least four rows.
            waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
            // The label shows the playlist's total of 5 videos, although fewer than five have
            // loaded at this point.
            assertEquals("5 videos", ((TextView) activity.findViewById(R.id.videos_textview_item_count)).getText().toString());
            VideosAdapter videos = (VideosAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // at the end of the list the next page loads
            videos.onScroll(list, 0, videos.getCount() + 1, videos.getCount() + 1);
            // Five videos in the adapter means the second page has been added.
            waitFor("the second page", () -> videos.getCount() == 5);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < videos.getCount(); i++) {
                titles.add(((Video) videos.getItem(i)).getTitle());
            }
            // The titles must be in newest-first order across both pages.
            assertEquals(List.of("One belt, five looks", "How to wear linen", "Knits for every day", "Winter show", "Behind the seams"), titles);
        } finally {
            BagTestApp.setClient(original);
        }
    }

    /** Job 4: a page whose videos didn't come is asked again at the next scroll; a page joins the list on the main thread. */
    @Test
    public void aVideosPageThatFailedLoadsAgainAndJoinsTheListOnTheMainThread() throws Exception {
        okhttp3.OkHttpClient original = BagTestApp.pointExternalServicesAt(mContext, mApp.server.port());
        java.util.concurrent.atomic.AtomicBoolean offline = new java.util.concurrent.atomic.AtomicBoolean();
        // The interceptor fails a videos request only while the offline flag is set, and
        // getAndSet(false) clears the flag, so exactly one request fails.
        BagTestApp.setClient(com.hm.scom.OkHttpClientFactory.getOkHttpClient(mContext).newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/youtube/videos") && offline.getAndSet(false)) {
                throw new java.io.IOException("no connection");
            }
            return chain.proceed(chain.request());
        }).build());
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        mApp.server.decorate((request, response) -> {
            try {
                // The failed request never reaches the server, so the second request counted here
                // is the retry, and it is held until the latch opens.
                if (request.path().endsWith("/youtube/videos") && asked.incrementAndGet() == 2) {
                    held.await(10, java.util.concurrent.TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            ListView list = mApp.open(R.string.router_link_videos).get().findViewById(R.id.videos_listview_videolist);
            waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            VideosAdapter videos = (VideosAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // From here the next page request fails once.
            offline.set(true);
            // Each check scrolls to the end again; the first scroll's request fails, and a later
            // scroll must ask again until the server sees the retry.
            waitFor("the second page asked again", () -> {
                videos.onScroll(list, 0, 4, 4);
                return asked.get() == 2;
            });
            held.countDown();
            // The real-time wait gives the worker time to receive the page while the main thread
            // does not run.
            Thread.sleep(1000);   // the worker's time, while the main thread doesn't run
            // The wrapped adapter still holds 3 videos, the list adapter's 4 rows minus one, so
            // the page has not been added off the main thread.
            assertEquals(3, videos.getCount());
            // Once the main thread runs, the second page is added and the count reaches 5.
            waitFor("the second page", () -> videos.getCount() == 5);
            assertEquals("Behind the seams", ((Video) videos.getItem(4)).getTitle());
        } finally {
            // Counting down again here means a failed test never leaves the server thread waiting
            // out its 10 seconds.
            held.countDown();
            BagTestApp.setClient(original);
        }
    }
}
