/*
 * Links downloaded products to a campaign slide by article code. Each page's bubbles get their
 * product, category id and page id, and a bubble whose article code matches no product is removed
 * from the page. Each page also gets a list of drawer item view models. Under PER_SLIDE that list
 * is built from the page's own articles; otherwise one list built from the articles argument is
 * shared by every page. A drawer item is kept only if its product has an image URL.
 */
package com.hm.features.inspiration.campaigns.viewer.helpers;

import com.hm.features.inspiration.campaigns.viewer.model.CampaignArticle;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignPage;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.viewer.model.ProductsPerSlide;
import com.hm.features.inspiration.campaigns.viewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CampaignSlideInitializer {

    /**
     * Mutates the slide in place, and the bubble removal works on the live lists that the pages
     * return.
     */
    public static void applyProductsOnCampaignSlide(CampaignSlide slide, List<Product> products, List<CampaignArticle> articles) {
        String categoryId = slide.getCategoryId();
        String pageId = slide.getPageId();

        ProductsPerSlide productsPerSlide = slide.getProductsPerSlide();

        // This one list is built before the loop so the same instance can be assigned to all pages
        // when products are not per slide.
        ArrayList<CampaignDrawerItemViewModel> drawerItemViewModels = prepareDrawerItemViewModels(articles, products);

        for (CampaignPage campaignPage : slide.getCampaignPages()) {
            setupCampaignViewerBubbles(products, categoryId, pageId, campaignPage);

            setupCampaignDrawerItemViewModels(products, productsPerSlide, campaignPage, drawerItemViewModels);
        }
    }

    private static void setupCampaignDrawerItemViewModels(List<Product> products, ProductsPerSlide productsPerSlide, CampaignPage campaignPage, List<CampaignDrawerItemViewModel> drawerItemViewModels) {
        // Any value other than PER_SLIDE, including null, takes the shared-list branch.
        if (productsPerSlide == ProductsPerSlide.PER_SLIDE) {
            campaignPage.setCampaignDrawerItemViewModels(prepareDrawerItemViewModels(campaignPage.getArticles(), products));
        } else {
            campaignPage.setCampaignDrawerItemViewModels(drawerItemViewModels);
        }
    }

    private static void setupCampaignViewerBubbles(List<Product> products, String categoryId, String pageId, CampaignPage campaignPage) {
        Iterator<CampaignViewerBubble> bubbleIterator = campaignPage.getBubbles().iterator();
        while (bubbleIterator.hasNext()) {
            CampaignViewerBubble bubble = bubbleIterator.next();
            Product product = getProductFromArticleCode(products, bubble.getArticleCode());
            if (product != null) {
                bubble.setProduct(product);
                bubble.setCategoryId(categoryId);
                bubble.setPageId(pageId);
            } else {
                // Removing through the iterator is needed because removing from the list while
                // using for-each would throw ConcurrentModificationException.
                bubbleIterator.remove();
            }
        }
    }

    /**
     * Does a linear search and returns the first product whose article code equals the given one;
     * a null list or null code returns null.
     */
    private static Product getProductFromArticleCode(List<Product> products, String articleCode) {
        if (products != null && articleCode != null) {
            for (Product product : products) {
                if (product.getArticleCode() != null && product.getArticleCode().equals(articleCode)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null; null inputs, unmatched articles and products without an image all result
     * in fewer entries or an empty list.
     */
    private static ArrayList<CampaignDrawerItemViewModel> prepareDrawerItemViewModels(List<CampaignArticle> articles, List<Product> products) {
        ArrayList<CampaignDrawerItemViewModel> itemViewModels = new ArrayList<>();
        if (articles != null && products != null) {
            for (CampaignArticle article : articles) {
                Product product = getProductFromArticleCode(products, article.getArticleCode());
                if (product != null) {
                    CampaignDrawerItemViewModel drawerItemViewModel = new CampaignDrawerItemViewModel();
                    if (prepareDrawerItemViewModelWithDisplayData(drawerItemViewModel, product)) {
                        itemViewModels.add(drawerItemViewModel);
                    }
                }
            }
        }
        return itemViewModels;
    }

    /**
     * Prefers the secondary image when its type is STILL_LIFE_FRONT and otherwise uses the primary
     * image. The image type is recorded before the URL check, but returns false, leaving the model
     * unused, when the chosen URL is null or empty.
     */
    private static boolean prepareDrawerItemViewModelWithDisplayData(CampaignDrawerItemViewModel drawerItemViewModel, Product product) {
        String url;
        if ("STILL_LIFE_FRONT".equals(product.getSecondaryImageType())) {
            url = product.getSecondaryImageUrl();
            drawerItemViewModel.setImageType(product.getSecondaryImageType());
        } else {
            url = product.getPrimaryImageUrl();
            drawerItemViewModel.setImageType(product.getImageType());
        }

        if (url == null || "".equals(url)) {
            return false;
        }

        drawerItemViewModel.setImageUrl(url);
        drawerItemViewModel.setPrice(product.getPrice());
        drawerItemViewModel.setOldPrice(product.getOldPrice());
        drawerItemViewModel.setMultiPrice(product.isMultiPrice());
        drawerItemViewModel.setProduct(product);
        return true;
    }
}
