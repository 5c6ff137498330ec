/*
 * Turns price widget models into CampaignViewerBubble objects placed over a campaign view, each
 * tied to a product. fetchPriceBubbles uses products already held if there are any. Otherwise it
 * requests the products for the widgets' article codes and builds bubbles from the response.
 * onComplete stores the products for later calls and hands the bubbles to the listener. Widgets
 * whose article code matches no product get no bubble.
 */
package com.hm.cms.component.widget;

import android.content.Context;
import android.text.TextUtils;

import com.hm.cms.component.widget.model.PriceWidgetModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.store.products.Product;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PriceWidgetTransformer {

    private final Context mContext;
    /**
     * Starts as an empty list, so the first fetch goes to the network unless setProducts supplies
     * products first.
     */
    private List<Product> mProducts = new ArrayList<>();
    private final Collection<PriceWidgetModel> mPriceModuleWidgets;

    public interface BubbleLoaderListener {
        void onBubblesCreated(List<CampaignViewerBubble> bubbles);
    }

    public PriceWidgetTransformer(final Context context, Collection<PriceWidgetModel> priceModuleWidgets) {
        mContext = context;
        mPriceModuleWidgets = priceModuleWidgets;
    }

    public void setProducts(final List<Product> products) {
        mProducts = products;
    }

    /**
     * With no held products and no non-empty article codes, nothing is requested and the listener
     * is never called.
     */
    public void fetchPriceBubbles(final BubbleLoaderListener bubbleLoaderListener) {
        if(mProducts != null && !mProducts.isEmpty()) {
            onComplete(mProducts, bubbleLoaderListener);
        } else {
            final Set<String> articleCodes = getArticleCodesForPriceWidgets();
            if (!articleCodes.isEmpty()) {
                FetchDAParser fetchDAParser = new FetchDAParser(mContext);
                new HmRequest.Builder(mContext)
                        .get()
                        .service(WebService.Service.PRODUCTS_FETCH_DA)
                        .serviceArguments(FetchDAParser.parameterListToString(articleCodes), true)
                        .parser(fetchDAParser)
                        .create()
                        .enqueue(new Callback() {
                            @Override
                            public void onResponse(final HmResponse response) {
                                // A failed response leaves this list empty, so the listener gets
                                // an empty bubble list. mProducts also becomes empty, so the next
                                // call fetches again.
                                List<Product> products = new ArrayList<>();
                                if (response.isSuccess()) {
                                    products = fetchDAParser.getProducts();
                                }
                                onComplete(products, bubbleLoaderListener);
                            }
                        });
            }
        }
    }

    private Set<String> getArticleCodesForPriceWidgets() {
        // A set drops duplicate codes. Three widgets sharing one code request that product once.
        final Set<String> articleCodes = new HashSet<>();
        for (PriceWidgetModel model : mPriceModuleWidgets) {
            if (!TextUtils.isEmpty(model.getArticleCode())) {
                articleCodes.add(model.getArticleCode());
            }
        }
        return articleCodes;
    }

    private void onComplete(final List<Product> products, final BubbleLoaderListener bubbleLoaderListener) {
        mProducts = products;
        if (bubbleLoaderListener != null) {
            bubbleLoaderListener.onBubblesCreated(getBubbles(products));
        }
    }

    /**
     * Produces one bubble per widget with a matching product, in widget order. Two widgets with
     * the same code each get a bubble carrying the same product.
     */
    private List<CampaignViewerBubble> getBubbles(final List<Product> products) {
        final List<CampaignViewerBubble> priceBubbles = new ArrayList<>();
        if (!products.isEmpty() && !mPriceModuleWidgets.isEmpty()) {
            for (PriceWidgetModel priceWidget : mPriceModuleWidgets) {
                final Product product = getProduct(products, priceWidget.getArticleCode());
                if (product != null) {
                    final CampaignViewerBubble bubble = new CampaignViewerBubble();
                    bubble.setProduct(product);
                    bubble.setArticleCode(priceWidget.getArticleCode());
                    // Left and top become percentages, as the bubble overlay places them; a null
                    // or non-numeric value throws here.
                    bubble.setX(parseMarker(priceWidget.getLeft()));
                    bubble.setY(parseMarker(priceWidget.getTop()));
                    bubble.setCategoryId(priceWidget.getCampaignId());
                    bubble.setProductCampaignId(priceWidget.getProductCampaignId());
                    priceBubbles.add(bubble);
                }
            }
        }
        return priceBubbles;
    }

    /**
     * A marker in percent gives its number, "40%" gives 40; one in pixels of the 385 px wide
     * resources gives its share of that width, "154px" gives 40 too.
     */
    private static double parseMarker(final String marker) {
        if (marker.endsWith("px")) {
            return Double.parseDouble(marker.substring(0, marker.length() - 2)) * 100 / 385;
        }
        // A bare number such as "40" also gives 40. The px test is case sensitive, so "154PX"
        // reaches parseDouble and throws NumberFormatException.
        return Double.parseDouble(marker.replace("%", ""));
    }

    /**
     * Returns the first product whose code equals articleCode, or null. A null articleCode matches
     * nothing; a product with a null code throws NullPointerException.
     */
    private Product getProduct(final List<Product> products, final String articleCode) {
        Product product = null;
        for (Product element : products) {
            if (element.getArticleCode().equals(articleCode)) {
                product = element;
                break;
            }
        }
        return product;
    }
}
