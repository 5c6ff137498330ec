/*
 * Turns loader results into adapters for related products, style-with products and user posts, and
 * reports them to one listener. Calling loadRelatedProductsForPdp, loadUgcOnPdp or
 * loadRelatedProductsForBag builds a service URL and starts the shared RecommendedLoader. The
 * loader then calls onLoadingComplete or onUgcLoadingComplete. Adapters are kept per PraCategory
 * in a map and reused across loads. reset empties their contents but keeps them in the map.
 */
package com.hm.merch.related;

import android.content.Context;

import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.products.Product;
import com.hm.features.ugc.model.PostsModel;
import com.hm.merch.MerchController;
import com.hm.merch.recommended.PraCategory;
import com.hm.merch.recommended.RecommendedLoader;
import com.hm.merch.recommended.RecommendedLoaderListener;
import com.hm.merch.stylewith.StyleWithGroup;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.scom.WebService;
import com.hm.serverlog.ServerLogger;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedProductController extends MerchController implements RecommendedLoaderListener {
    private boolean mCancelled = false;
    private RelatedProductControllerListener mListener;
    private Product mProduct;
    private PdpUgcViewPagerAdapter mPdpUgcViewPagerAdapter;
    private Map<PraCategory, RelatedProductAdapter> mRelatedProductsAdapters = new HashMap();

    public RelatedProductController(Context context, RecommendedLoader recommendedLoader) {
        super(context);
        this.mPdpUgcViewPagerAdapter = new PdpUgcViewPagerAdapter(context);
        this.mRecommendedLoader = recommendedLoader;
        // The controller registers itself as the loader's listener, so every completed load
        // reaches this object.
        this.mRecommendedLoader.addRecommendedLoaderListener(this);
    }

    public int getState() {
        return this.mRecommendedLoader.getState();
    }

    public void setListener(RelatedProductControllerListener listener) {
        this.mListener = listener;
    }

    public void loadRelatedProductsForPdp(Product product) {
        // The product is kept so that onLoadingComplete can pick the matching style-with group
        // later.
        this.mProduct = product;
        String url = WebService.Service.RECOMMENDED_PDP_PRODUCTS.getUrl(this.mContext, new String[]{product.getProductCode(), getArticleCode(product), LocalizationFramework.getLocale(this.mContext)});
        this.mRecommendedLoader.loadRecommendedProducts(url);
    }

    public void loadUgcOnPdp(Product product) {
        this.mProduct = product;
        this.mRecommendedLoader.loadUgcOnPdp(WebService.Service.UGC_ON_PDP.getUrl(this.mContext, new String[]{getArticleCode(product)}));
    }

    public void loadRelatedProductsForBag(Context context) {
        String bagId = BagManager.getBagId(context);
        if (bagId != null) {
            // The bag id is URL-encoded before going into the URL. A missing id, or a failed
            // encoding that is logged, results in an empty string.
            try {
                bagId = URLEncoder.encode(bagId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ServerLogger.getLogger(getClass()).error(this.mContext, String.format("When calling for PRA3/PRA4, could not encode bagId: ", new Object[]{bagId}));
                bagId = "";
            }
        } else {
            bagId = "";
        }
        this.mRecommendedLoader.loadRecommendedProducts(WebService.Service.RECOMMENDED_BAG_PRODUCTS.getUrl(this.mContext, new String[]{bagId, LocalizationFramework.getLocale(context)}));
    }

    private void updateRelatedProductAdapters(Map<PraCategory, List<RelatedProduct>> map) {
        // A null or empty map leaves the existing adapters as they were. Otherwise each returned
        // category's adapter has its contents replaced.
        if (map != null && map.size() != 0) {
            for (Map.Entry<PraCategory, List<RelatedProduct>> entry : map.entrySet()) {
                RelatedProductAdapter adapter = getAdapterForPraCategory(entry.getKey());
                adapter.clear();
                adapter.addRelatedProducts(entry.getValue());
            }
        }
    }

    private RelatedProductAdapter getAdapterForPraCategory(PraCategory category) {
        if (!this.mRelatedProductsAdapters.containsKey(category)) {
            // Adapters are created lazily. The PraCategory's name must also name a VirtualCategory
            // constant, or valueOf throws IllegalArgumentException.
            this.mRelatedProductsAdapters.put(category, new RelatedProductAdapter(this.mContext, VirtualCategory.valueOf(category.name())));
        }
        return this.mRelatedProductsAdapters.get(category);
    }

    public void updateStyleWithAdapter(Product product) {
        List<StyleWithGroup> styleWithGroup = this.mRecommendedLoader.getStyleWithGroups();
        if (styleWithGroup != null && styleWithGroup.size() != 0) {
            List<RelatedProduct> articles = null;
            String imageCode = "";
            // With a single group, that group is used whatever the product image is.
            if (styleWithGroup.size() == 1) {
                articles = styleWithGroup.get(0).getArticles();
            } else if (product.getCurrentArticle() != null) {
                Product.ProductImage[] images = product.getCurrentArticle().productImages;
                Product.ProductImage image = images[product.getProductImageIndex()];
                // The shown image's media code is used if it is a fashion image; otherwise the
                // first fashion image of the article is used. Example: if image 0 is not a fashion
                // image and image 2 is a fashion image with code B, the group whose media code is
                // B is chosen.
                if (!image.isFashionImage()) {
                    for (Product.ProductImage innerImage : images) {
                        if (innerImage.isFashionImage()) {
                            imageCode = innerImage.mediaCode;
                            break;
                        }
                    }
                } else {
                    imageCode = image.mediaCode;
                }
                if (!"".equals(imageCode)) {
                    for (int i = 0; i < styleWithGroup.size(); i++) {
                        if (styleWithGroup.get(i).getMediaCode().equals(imageCode)) {
                            articles = styleWithGroup.get(i).getArticles();
                            break;
                        }
                    }
                }
                // If no group matches the image code, the first group is used. When there are
                // several groups and no current article, articles stays null.
                if (articles == null) {
                    articles = styleWithGroup.get(0).getArticles();
                }
            }
            if (articles != null) {
                RelatedProductAdapter adapter = getAdapterForPraCategory(PraCategory.PRA9);
                adapter.clear();
                adapter.addRelatedProducts(articles);
                // getAdapterForPraCategory has already stored this adapter, so this put maps PRA9
                // to the same object.
                this.mRelatedProductsAdapters.put(PraCategory.PRA9, adapter);
            } else if (this.mRelatedProductsAdapters.containsKey(PraCategory.PRA9)) {
                DebugUtils.warn("An adapter for PRA9 exists, even though it shouldn't");
            }
        }
    }

    public void enableItems() {
        RelatedProductAdapter.enableItems();
    }

    public void reset() {
        // Adapters are emptied but stay in the map, so later loads reuse them.
        super.reset();
        for (RelatedProductAdapter adapter : this.mRelatedProductsAdapters.values()) {
            adapter.clear();
        }
        this.mPdpUgcViewPagerAdapter.clear();
    }

    public void onLoadingComplete(int status) {
        Map<PraCategory, List<RelatedProduct>> map = this.mRecommendedLoader.getRelatedProductsMap();
        Map<PraCategory, String> mapTitle = this.mRecommendedLoader.getRelatedProductsTitlesMap();
        // The adapters are updated before the listener is told, so the listener receives filled
        // adapters; the status argument is not read.
        updateRelatedProductAdapters(map);
        updateStyleWithAdapter(this.mProduct);
        if (this.mListener == null) {
            return;
        }
        // This checks whether any adapter exists, not whether any adapter holds items. Because
        // reset keeps the adapters in the map, the empty callback fires only while no category has
        // ever been loaded.
        if (this.mRelatedProductsAdapters.isEmpty()) {
            String tag = "shop product details related products no products";
            this.mListener.onRelatedProductsEmpty(tag, Texts.get(this.mContext, "shop.product.details.related.products.no.products"));
            return;
        }
        this.mListener.onRelatedProductsLoaded(this.mRelatedProductsAdapters, mapTitle);
    }

    public void onUgcLoadingComplete(int status) {
        List<PostsModel> mediaModelList = this.mRecommendedLoader.getMediaModelList();
        // The UGC adapter is cleared even when the new list is null or empty; only a non-empty
        // list is appended and notified.
        updateUgcAdapter(mediaModelList);
        if (this.mListener != null) {
            // The raw list is passed along with the adapter and may be null.
            this.mListener.onRelatedProductsMediaModelList(this.mPdpUgcViewPagerAdapter, mediaModelList);
        }
    }

    private void updateUgcAdapter(List<PostsModel> mediaModelList) {
        this.mPdpUgcViewPagerAdapter.clear();
        if (mediaModelList != null && mediaModelList.size() != 0) {
            this.mPdpUgcViewPagerAdapter.addMediaList(mediaModelList);
        }
    }

    public void onRecommendedProductError(String tag, String message) {
        if (this.mListener != null) {
            this.mListener.onRelatedProductError(tag, message);
        }
    }

    public void cancelLoading(boolean isCanceled) {
        // Only stores the flag; nothing in this class reads it except isCancelled.
        this.mCancelled = isCanceled;
    }

    public boolean isCancelled() {
        return this.mCancelled;
    }
}
