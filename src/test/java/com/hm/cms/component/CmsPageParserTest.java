/*
 * Tests for CmsPageParser, which reads a CMS page's JSON and builds an HmPage of typed components.
 * Each test passes JSON through parse(). The JSON is either the server's start page or a small
 * inline document. The tests cover component typing, moving overlay containers and dropping nulls,
 * empty input, price widget positions in percent and in pixels, and the error raised for an
 * unknown component type.
 */
package com.hm.cms.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParseException;
import com.hm.cms.component.banner.BannerModel;
import com.hm.cms.component.image.ImageCmsApiModel;
import com.hm.cms.component.plainslide.PlainSlideContainerModel;
import com.hm.cms.component.scopebar.model.ScopeBarModel;
import com.hm.cms.component.widget.PriceWidgetTransformer;
import com.hm.cms.component.widget.model.PriceWidgetModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.store.products.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import shopserver.cms.CmsEndpoints;

/**
 * Robolectric starts the plain Application instead of the app's own Application class, so none of
 * the app's startup runs for these parser tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CmsPageParserTest {

    /**
     * A new parser is created for every call, so no state carries over from one test to the next.
     */
    private static HmPage parse(String json) throws Exception {
        CmsPageParser parser = new CmsPageParser();
        parser.handleJsonData(json);
        return parser.getHmPage();
    }

    @Test
    public void parsesTheStandInStartPageIntoTypedComponents() throws Exception {
        // The start page is built for the "gb" country and the "localhost" host, then serialised
        // to a JSON string before parsing.
        HmPage page = parse(CmsEndpoints.startPage("gb", "localhost").toString());

        List<CmsApiComponent.ApiComponentType> types = new ArrayList<>();
        for (CmsApiComponent component : page.getComponents()) {
            types.add(component.getType());
        }
        // The comparison covers the order as well as the types, so the parser must keep the JSON's
        // order.
        assertEquals("[Banner, TeaserContainer, ProductCarousel, ScopeBarContainer, PlainSlideContainer, CampaignImage, Headline, CampaignProductList]",
                types.toString());
        // 2 of the stand-in's articles are reduced; each becomes a slide
        assertEquals(2, ((PlainSlideContainerModel) page.getComponents().get(4)).getSlides().size());
        // Index 3 matches ScopeBarContainer in the order asserted above.
        ScopeBarModel scopeBar = (ScopeBarModel) page.getComponents().get(3);
        assertEquals("Men T-shirts", scopeBar.getCategories().get(0).getCategoryName());
        assertEquals("startpage_gb", page.getMetrics().getPageId());
    }

    @Test
    public void movesOverlayContainersIntoTheOverlayListAndDropsNulls() throws Exception {
        // Four entries go in: a headline, a null, an overlay container holding two overlays, and a
        // banner.
        HmPage page = parse("{\"components\":[{\"type\":\"headline\",\"text\":\"A\"},null,"
                + "{\"type\":\"overlayContainer\",\"overlays\":[{\"overlayType\":\"standard\"},{\"overlayType\":\"video\"}]},"
                + "{\"type\":\"banner\",\"bannerType\":\"noCtaBanner\",\"headline\":\"B\"}]}");

        // Two components remain because the null is dropped and the overlay container leaves the
        // component list.
        assertEquals(2, page.getComponents().size());
        assertEquals(CmsApiComponent.ApiComponentType.Headline, page.getComponents().get(0).getType());
        assertTrue(page.getComponents().get(1) instanceof BannerModel);
        // Both overlays from the container end up in the page's overlay list.
        assertEquals(2, page.getOverlay().size());
    }

    @Test
    public void pageWithoutComponentsGetsAnEmptyListAndEmptyDataNoPage() throws Exception {
        // An object with no components key gives an empty list rather than null.
        assertTrue(parse("{}").getComponents().isEmpty());
        // Empty input yields no page at all.
        assertNull(parse(""));
    }

    @Test
    public void priceWidgetMarkersInPercentOrPixelsBecomeTheBubblesPosition() throws Exception {
        // Left is given in percent and top in pixels, so one widget exercises both kinds of
        // marker.
        ImageCmsApiModel image = (ImageCmsApiModel) parse("{\"components\":[{\"type\":\"campaignImage\",\"widgets\":[{\"type\":\"priceModule\","
                + "\"articleCode\":\"10001-a\",\"left\":\"30%\",\"top\":\"154px\"}]}]}").getComponents().get(0);
        PriceWidgetTransformer transformer = new PriceWidgetTransformer(RuntimeEnvironment.getApplication(),
                List.of((PriceWidgetModel) image.getWidgets().get(0)));
        // The product's second code matches the widget's article code "10001-a", which links the
        // bubble to this product.
        transformer.setProducts(List.of(new Product("10001", "10001-a", "Cotton T-shirt", null, "£9.99", null, false, false, null)));
        List<CampaignViewerBubble> bubbles = new ArrayList<>();
        // The assertions that follow read the list straight away, so they rely on the callback
        // having run before this call returns.
        transformer.fetchPriceBubbles(bubbles::addAll);
        assertEquals(30, bubbles.get(0).getX(), 0.001);
        // The 30% left value comes through as 30, while the 154px top value must come out as 40,
        // so pixel markers are converted and percent markers are not.
        assertEquals(40, bubbles.get(0).getY(), 0.001);
    }

    @Test
    public void unregisteredComponentTypeFailsThePage() throws Exception {
        try {
            // The test only passes if the parser throws a JsonParseException whose message names
            // the unregistered type.
            parse("{\"components\":[{\"type\":\"hologram\"}]}");
            fail("an unknown component type must not be skipped");
        } catch (JsonParseException expected) {
            assertTrue(expected.getMessage().contains("hologram"));
        }
    }
}
