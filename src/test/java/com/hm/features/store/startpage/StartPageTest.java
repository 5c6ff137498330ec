package com.hm.features.store.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.cms.component.CmsPageComponent.ViewComponentType;
import com.hm.features.featurepromotion.FeaturePromotionActivity;
import com.hm.navigation.Router;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** The start page: the router's start link, the CMS page from the stand-in server, its links. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    private final Application mContext = RuntimeEnvironment.getApplication();
    private ShopServer mServer;

    @Before
    public void setUp() {
        mServer = ShopServer.start(Uri.parse(mContext.getString(R.string.base_url)).getPort());
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        HMProperties.update(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private RecyclerView openStartPage() {
        Router.gotoLink(mContext.getString(R.string.router_link_start), mContext);
        Intent intent = shadowOf(mContext).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.startpage_recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    private static List<ViewComponentType> types(RecyclerView list) {
        List<ViewComponentType> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(ViewComponentType.values()[list.getAdapter().getItemViewType(i)]);
        }
        return types;
    }

    /** Binds row i into a new holder and returns its view. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startLinkShowsTheServersCmsPage() {
        RecyclerView list = openStartPage();

        List<ViewComponentType> types = types(list);
        assertEquals(ViewComponentType.USP, types.get(0));
        assertEquals(ViewComponentType.BannerModel, types.get(1));
        assertTrue(showsText(row(list, 1), "2 items reduced, up to 20% off"));
        // the teaser container: its headline, then one teaser per product of the stand-in
        assertEquals(ViewComponentType.Headline, types.get(2));
        assertEquals(6, types.subList(3, 9).stream().filter(t -> t == ViewComponentType.Teaser).count());
        assertTrue(showsText(row(list, 3), "Cotton T-shirt"));
        assertTrue(types.contains(ViewComponentType.ProductCarousel));
        assertTrue(types.contains(ViewComponentType.ScopeBar));
        assertTrue(types.contains(ViewComponentType.PlainSlideContainerModel));
        assertTrue(types.contains(ViewComponentType.CampaignProductList));
    }

    @Test
    public void tappingATeaserWithOneLinkRoutesToItsProduct() {
        RecyclerView list = openStartPage();
        // 10004 (one colour) has a single CTA: the teaser itself links to the product page
        View teaser = row(list, 6);
        assertTrue(showsText(teaser, "Leather Belt"));
        FrameLayout parent = new FrameLayout(list.getContext());
        parent.addView(teaser);
        ((ViewGroup) teaser).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(mContext).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.hm.features.store.view.ProductViewerFragment",
                ((Class<?>) next.getSerializableExtra(MainActivity.EXTRA_FRAGMENT)).getName());
    }

    @Test
    public void featurePromotionShowsOnceThenNotAgain() {
        openStartPage();
        Intent promotions = shadowOf(mContext).getNextStartedActivity();
        assertEquals(FeaturePromotionActivity.class.getName(), promotions.getComponent().getClassName());
        assertEquals(3, promotions.getParcelableArrayListExtra(FeaturePromotionActivity.EXTRA_FEATURE_PROMOTIONS).size());
        FeaturePromotionActivity shown = Robolectric.buildActivity(FeaturePromotionActivity.class, promotions).setup().get();
        assertEquals(3, ((ViewGroup) shown.findViewById(R.id.feature_promotions_views_container)).getChildCount());

        openStartPage();
        assertNull(shadowOf(mContext).getNextStartedActivity());
    }
}
