/*
 * Turns a CMS page JSON string into an HmPage, which getHmPage then exposes. Gson is given two
 * runtime type factories that pick a concrete class from each object's "type" field: one for page
 * components and one for the widgets nested inside them. After deserializing, the component list
 * is rebuilt: overlay-container components are taken out and their overlays are moved into the
 * page's overlay list. handleJsonData must run before getHmPage returns anything but null.
 */
package com.hm.cms.component;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.hm.cms.component.banner.BannerModel;
import com.hm.cms.component.campaign.CampaignContainerModel;
import com.hm.cms.component.campaign.OverlayTextModel;
import com.hm.cms.component.headline.HeadlineModel;
import com.hm.cms.component.image.ImageCmsApiModel;
import com.hm.cms.component.lifeteaser.model.LifeTeaserContainerModel;
import com.hm.cms.component.mobileentrance.model.MobileEntrancesContainerModel;
import com.hm.cms.component.newarrivals.model.NewArrivalsModel;
import com.hm.cms.component.overlay.OverlayCollector;
import com.hm.cms.component.plainslide.PlainSlideContainerModel;
import com.hm.cms.component.productcarousel.ProductCarouselModel;
import com.hm.cms.component.productlist.ProductListModel;
import com.hm.cms.component.productlistscroll.ProductlistScrollModel;
import com.hm.cms.component.productnavigation.ProductNavigation;
import com.hm.cms.component.quote.QuoteTextModel;
import com.hm.cms.component.scopebar.model.ScopeBarModel;
import com.hm.cms.component.teaser.model.TeaserContainerModel;
import com.hm.cms.component.video.VideoCmsApiModel;
import com.hm.cms.component.viewproducts.ViewProductsModel;
import com.hm.cms.component.widget.Widget;
import com.hm.cms.component.widget.model.PriceWidgetModel;
import com.hm.scom.JsonHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CmsPageParser implements JsonHandler {

    /**
     * Replaced on every handleJsonData call; stays null if that call yields no page.
     */
    private HmPage mHmPage;

    @Override
    public void handleJsonData(String data) throws JSONException {
        // Each JSON object deserialized as a CmsApiComponent is matched by its "type" value
        // against the labels registered below. The labels do not follow the ApiComponentType
        // names: "campaignImage" maps to ImageCmsApiModel and "overlayContainer" maps to
        // OverlayCollector.
        RuntimeTypeAdapterFactory<CmsApiComponent> componentAdapter = RuntimeTypeAdapterFactory.of(CmsApiComponent.class, "type");

        componentAdapter.registerSubtype(LifeTeaserContainerModel.class, "lifeTeasersContainer");
        componentAdapter.registerSubtype(BannerModel.class, "banner");
        componentAdapter.registerSubtype(ScopeBarModel.class, "scopeBar");
        componentAdapter.registerSubtype(NewArrivalsModel.class, "newArrivals");
        componentAdapter.registerSubtype(TeaserContainerModel.class, "teaserContainer");
        componentAdapter.registerSubtype(PlainSlideContainerModel.class, "plainSlideContainer");
        componentAdapter.registerSubtype(ProductNavigation.class, "productNavigation");
        componentAdapter.registerSubtype(ProductListModel.class, "productList");
        componentAdapter.registerSubtype(MobileEntrancesContainerModel.class, "mobileEntrancesContainer");
        componentAdapter.registerSubtype(ProductCarouselModel.class, "productCarousel");
        componentAdapter.registerSubtype(VideoCmsApiModel.class, "video");
        componentAdapter.registerSubtype(HeadlineModel.class, "headline");
        componentAdapter.registerSubtype(CampaignContainerModel.class, "campaignContainer");
        componentAdapter.registerSubtype(ImageCmsApiModel.class, "campaignImage");
        componentAdapter.registerSubtype(ProductlistScrollModel.class, "campaignProductList");
        componentAdapter.registerSubtype(QuoteTextModel.class, "quoteText");
        componentAdapter.registerSubtype(ViewProductsModel.class, "viewProducts");
        componentAdapter.registerSubtype(OverlayCollector.class, "overlayContainer");

        // Widgets use a separate factory keyed on their own "type" field, so they resolve
        // independently of the component labels, e.g. "priceModule" becomes PriceWidgetModel.
        RuntimeTypeAdapterFactory<Widget> widgetAdapter = RuntimeTypeAdapterFactory.of(Widget.class, "type");
        widgetAdapter.registerSubtype(OverlayTextModel.class, "campaignImageText");
        widgetAdapter.registerSubtype(PriceWidgetModel.class, "priceModule");

        // Gson with both type adapters and identity field naming
        mHmPage = new GsonBuilder().registerTypeAdapterFactory(componentAdapter).registerTypeAdapterFactory(widgetAdapter).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create().fromJson(data, HmPage.class);

        // Gson returns null for null or empty input, which leaves mHmPage null with nothing
        // further done.
        if (mHmPage != null) {
            // Builds a new list instead of removing from the parsed one while iterating. Example:
            // components [banner, overlayContainer holding 2 overlays, null, headline] become
            // [banner, headline], and the page's overlay list gains those 2 overlays.
            List<CmsApiComponent> componentNoOverlayList = new ArrayList<>();
            if (mHmPage.getComponents() != null) {
                for (CmsApiComponent component : mHmPage.getComponents()) {
                    if (component != null) {
                        // The cast below assumes that only OverlayCollector reports the Overlays
                        // type.
                        if (component.getType() == CmsApiComponent.ApiComponentType.Overlays) {
                            OverlayCollector collector = (OverlayCollector) component;
                            // Appends to the list HmPage creates empty, so overlays from several
                            // containers accumulate in page order.
                            mHmPage.getOverlay().addAll(collector.getOverlays());
                        } else {
                            componentNoOverlayList.add(component);
                        }
                    }
                }
            }
            // Runs even when the parsed list was null, so a parsed page always ends up with a
            // non-null, null-free component list.
            mHmPage.setComponents(componentNoOverlayList);
        }

    }

    /**
     * Null until handleJsonData has parsed a page.
     */
    public HmPage getHmPage() {
        return mHmPage;
    }
}
