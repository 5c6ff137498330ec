/*
 * Matches a product list to a campaign's slides by exact article code.
 * applyProductsOnCampaignSlidesAndBubbles first turns each usable product into a drawer item view
 * model once. Then, slide by slide, it prunes and fills the bubbles and assigns the view models
 * that match the slide's articles. Slides and their bubble lists are changed in place through the
 * Campaign passed in, so callers see the results on that same object.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.helpers;

import com.hm.features.inspiration.campaigns.scrollviewer.model.Campaign;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignArticle;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.scrollviewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.features.store.products.Product;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CampaignSlideInitializer {

    /**
     * With a null or empty product list every bubble is removed and each slide gets an empty
     * drawer list; the campaign's category id, possibly null, is copied onto each bubble that is
     * kept.
     */
    public static void applyProductsOnCampaignSlidesAndBubbles(Campaign campaign, List<Product> products) {

        final String categoryId = campaign.getCategoryId();
        // Built once and shared, so a product used on two slides appears as the same view model
        // instance in both slides' drawer lists.
        final ArrayList<CampaignDrawerItemViewModel> drawerItemViewModels = prepareDrawerItemViewModels(products);

        for (CampaignSlide campaignSlide : campaign.getCampaignPages()) {

            setupCampaignViewerBubbles(products, categoryId, campaignSlide);

            setupCampaignDrawerItemViewModels(campaignSlide, drawerItemViewModels);
        }
    }

    /**
     * Collects, in article order, every view model whose product has the same article code as an
     * article; an article code listed twice on a slide adds the same view model twice.
     */
    private static void setupCampaignDrawerItemViewModels(CampaignSlide campaignSlide,
                                                          List<CampaignDrawerItemViewModel> drawerItemViewModels) {
        List<CampaignDrawerItemViewModel> campaignViewModels = new ArrayList<>();
        for (CampaignArticle campaignArticle : campaignSlide.getArticles()) {
            for (CampaignDrawerItemViewModel drawerViewModel : drawerItemViewModels) {
                Product product = drawerViewModel.getProduct();
                // A missing product or article code ends the inner scan for the current article,
                // so later view models are not checked for it.
                if (product == null) {
                    break;
                }
                String articleCode = product.getArticleCode();
                if (articleCode == null) {
                    break;
                }
                if (articleCode.equals(campaignArticle.getArticleCode())) {
                    campaignViewModels.add(drawerViewModel);
                }
            }
        }

        // Replaces any earlier list; a slide with no articles or no matches gets an empty list, so
        // after this call the slide's list is never null.
        campaignSlide.setCampaignDrawerItemViewModels(campaignViewModels);
    }

    /**
     * Keeps a bubble only when a product with its article code exists, attaching that product and
     * the campaign category id; unmatched bubbles are deleted from the slide's own list.
     */
    private static void setupCampaignViewerBubbles(List<Product> products, String campaignCategoryId,
                                                   CampaignSlide campaignSlide) {
        Iterator<CampaignViewerBubble> bubbleIterator = campaignSlide.getBubbles().iterator();
        while (bubbleIterator.hasNext()) {
            CampaignViewerBubble bubble = bubbleIterator.next();
            final Product product = getProductFromArticleCode(products, bubble.getArticleCode());
            if (product != null) {
                bubble.setProduct(product);
                bubble.setCategoryId(campaignCategoryId);
            } else {
                // Removing through the iterator keeps iteration valid; removing from the list
                // itself inside this loop would throw ConcurrentModificationException.
                bubbleIterator.remove();
            }
        }
    }

    /**
     * Linear search that returns the first product with an equal article code, so with duplicate
     * codes the earlier product wins; returns null when the list or code is null or nothing
     * matches.
     */
    private static Product getProductFromArticleCode(List<Product> products, String articleCode) {
        if (products == null || articleCode == null) {
            return null;
        }
        for (Product product : products) {
            if (product.getArticleCode() == null) {
                continue;
            }
            if (product.getArticleCode().equals(articleCode)) {
                return product;
            }
        }
        return null;
    }

    /**
     * prepare view models for setup campaign drawer items
     *
     * @param products product have to convert to viewModels
     * @return a list with viewModels
     */
    private static ArrayList<CampaignDrawerItemViewModel> prepareDrawerItemViewModels(List<Product> products) {
        ArrayList<CampaignDrawerItemViewModel> viewModels = new ArrayList<>();

        if (products == null) {
            return viewModels;
        }

        for (Product product : products) {
            // Null products and products rejected for lacking an image URL are left out, so the
            // result can be shorter than the input.
            if (product == null) {
                continue;
            }

            CampaignDrawerItemViewModel viewModel = new CampaignDrawerItemViewModel();
            if (prepareDrawerItemViewModelWithDisplayData(viewModel, product)) {
                viewModels.add(viewModel);
            }
        }

        return viewModels;
    }

    private static boolean prepareDrawerItemViewModelWithDisplayData(CampaignDrawerItemViewModel viewModel,
                                                                     Product product) {
        String imageUrl;
        // The secondary image is used only when its type is STILL_LIFE_FRONT: such a product gets
        // its secondary URL and type, while any other secondary type, including null, falls back
        // to the primary URL with getImageType.
        if ("STILL_LIFE_FRONT".equals(product.getSecondaryImageType())) {
            imageUrl = product.getSecondaryImageUrl();
            viewModel.setImageType(product.getSecondaryImageType());
        } else {
            imageUrl = product.getPrimaryImageUrl();
            viewModel.setImageType(product.getImageType());
        }

        // Checked after the choice, so a STILL_LIFE_FRONT product with an empty secondary URL is
        // rejected even if it has a primary URL; the caller then drops the half-filled model.
        if (imageUrl == null || "".equals(imageUrl)) {
            return false;
        }

        viewModel.setImageUrl(imageUrl);
        viewModel.setPrice(product.getPrice());
        viewModel.setOldPrice(product.getOldPrice());
        viewModel.setMultiPrice(product.isMultiPrice());
        viewModel.setProduct(product);

        return true;
    }
}
