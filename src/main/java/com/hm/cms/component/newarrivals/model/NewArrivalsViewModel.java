/*
 * Wraps a NewArrivalsModel for display and promotion tracking. The constructor builds one
 * SingleNewArrivalViewModel per product entry, copies the component's promotion name and id into
 * each, and keeps only those with a non-empty category. Products fetched later are attached by
 * setProducts and matched by position, so the order set up by the constructor must be kept. The
 * getters derive per-item lists (categories, article codes, recommendation URL parameters) in that
 * same order, and the tracking methods read the attached products.
 */
package com.hm.cms.component.newarrivals.model;

import android.text.TextUtils;

import com.hm.cms.component.CmsPageComponent;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewArrivalsViewModel implements CmsPageComponent, PromotionImpAreaTrackable {

    private NewArrivalsModel mNewArrivalsModel;
    /**
     * Filtered item list; an item's index here is what lines it up with setProducts and with the
     * lists the getters return.
     */
    private final List<SingleNewArrivalViewModel> mSingleNewArrivalViewModels = new ArrayList<>();
    /**
     * Set by setAreaVisibleTracked and cleared by resetTrackable, so visibility is reported once
     * until a reset.
     */
    private boolean mAreaVisibleTracked;

    public NewArrivalsViewModel(NewArrivalsModel model) {
        this.mNewArrivalsModel = model;
        // A null product list leaves the component empty.
        if (mNewArrivalsModel.getNewArrivalModels() == null) {
            return;
        }
        for (SingleNewArrivalModel newArrivalModel : mNewArrivalsModel.getNewArrivalModels()) {
            SingleNewArrivalViewModel singleNewArrivalViewModel = new SingleNewArrivalViewModel(newArrivalModel);
            singleNewArrivalViewModel.setPromotionName(mNewArrivalsModel.getPromotionName());
            singleNewArrivalViewModel.setPromotionId(mNewArrivalsModel.getPromotionId());
            // Items with an empty or null category are dropped. For example, three entries where
            // the second has category "" leave two view models at index 0 and 1.
            if (isValid(singleNewArrivalViewModel)) {
                mSingleNewArrivalViewModels.add(singleNewArrivalViewModel);
            }
        }
    }

    public NewArrivalsModel getNewArrivalsModel() {
        return mNewArrivalsModel;
    }

    public String getHeadline() {
        return mNewArrivalsModel.getHeadline();
    }

    public String getTrackingEsales() {
        return mNewArrivalsModel.getTrackingEsales();
    }

    public String getNewArrival() {
        return mNewArrivalsModel.getIsNewArrival();
    }

    public String getSale() {
        return mNewArrivalsModel.getIsSale();
    }

    public List<String> getColor() {
        return mNewArrivalsModel.getColor();
    }

    public List<String> getConcepts() {
        return mNewArrivalsModel.getConcepts();
    }

    public List<SingleNewArrivalViewModel> getSingleNewArrivalViewModels() {
        return mSingleNewArrivalViewModels;
    }

    /**
     * Items without an attached product are skipped, so before setProducts the list is empty, and
     * the result can be shorter than the item list, with its indexes no longer matching item
     * indexes.
     */
    public List<Product> getProducts() {
        List<Product> products = new ArrayList<>();
        for (SingleNewArrivalViewModel singleNewArrivalViewModel : mSingleNewArrivalViewModels) {
            if (singleNewArrivalViewModel.getProduct() != null) {
                products.add(singleNewArrivalViewModel.getProduct());
            }
        }
        return products;
    }

    /**
     * Has one entry per kept item; none are empty because the constructor filtered on category.
     */
    public List<String> getCategories() {
        List<String> categories = new ArrayList<>();
        for (SingleNewArrivalViewModel singleNewArrivalViewModel : mSingleNewArrivalViewModels) {
            categories.add(singleNewArrivalViewModel.getCategory());
        }
        return categories;
    }

    public List<String> getArticleCodes() {
        List<String> articleCodes = new ArrayList<>();
        for (SingleNewArrivalViewModel singleNewArrivalViewModel : mSingleNewArrivalViewModels) {
            String articleCode = singleNewArrivalViewModel.getArticleCode();
            // A null code becomes "" so the list always has exactly one entry per item.
            if (articleCode == null) {
                articleCodes.add("");
            } else {
                articleCodes.add(articleCode);
            }
        }
        return articleCodes;
    }

    @Override
    public boolean hasBottomDivider() {
        return true;
    }

    @Override
    public ViewComponentType getType() {
        return ViewComponentType.NewArrivals;
    }

    /**
     * The call is ignored unless the sizes are exactly equal: with four items and three products
     * nothing changes and earlier products stay. Matching is by index, so products must arrive in
     * item order; each item's setProduct also chooses its thumbnail.
     */
    public void setProducts(List<Product> products) {
        if (products == null || products.size() != mSingleNewArrivalViewModels.size()) {
            return;
        }
        for (int index = 0; index < products.size(); index++) {
            Product product = products.get(index);
            SingleNewArrivalViewModel singleNewArrivalViewModel = mSingleNewArrivalViewModels.get(index);
            singleNewArrivalViewModel.setProduct(product);
        }
    }

    /**
     * Builds one "&pr=" string per item, with seven fields joined by the encoded "|" delimiter:
     * article code, category or department, product type, context, concept, gender and age group.
     * Product type, context and concept go through encodeValue; the others go through replaceNull.
     */
    public List<String> getNewArrivalProductRecommendations() {
        List<String> newArrivalProductRecommendations = new ArrayList<>();
        String newArrivalsDelimiter = StringUtil.encodeValue("|");
        for (SingleNewArrivalViewModel singleNewArrivalViewModel : mSingleNewArrivalViewModels) {
            String productRecommendationUrlParams;
            // The second field is the category when it is non-empty, otherwise the department.
            if (!TextUtils.isEmpty(singleNewArrivalViewModel.getCategory())) {
                productRecommendationUrlParams = StringUtil.replaceNull(singleNewArrivalViewModel.getArticleCode()) + newArrivalsDelimiter +
                        StringUtil.replaceNull(singleNewArrivalViewModel.getCategory()) + newArrivalsDelimiter +
                        StringUtil.encodeValue(singleNewArrivalViewModel.getProductType()) + newArrivalsDelimiter +
                        StringUtil.encodeValue(singleNewArrivalViewModel.getContext()) + newArrivalsDelimiter +
                        StringUtil.encodeValue(singleNewArrivalViewModel.getConcept()) + newArrivalsDelimiter +
                        StringUtil.replaceNull(singleNewArrivalViewModel.getGender()) + newArrivalsDelimiter +
                        StringUtil.replaceNull(singleNewArrivalViewModel.getAgeGroup());
            } else {
                productRecommendationUrlParams = StringUtil.replaceNull(singleNewArrivalViewModel.getArticleCode()) + newArrivalsDelimiter +
                        StringUtil.replaceNull(singleNewArrivalViewModel.getDepartment()) + newArrivalsDelimiter +
                        StringUtil.encodeValue(singleNewArrivalViewModel.getProductType()) + newArrivalsDelimiter +
                        StringUtil.encodeValue(singleNewArrivalViewModel.getContext()) + newArrivalsDelimiter +
                        StringUtil.encodeValue(singleNewArrivalViewModel.getConcept()) + newArrivalsDelimiter +
                        StringUtil.replaceNull(singleNewArrivalViewModel.getGender()) + newArrivalsDelimiter +
                        StringUtil.replaceNull(singleNewArrivalViewModel.getAgeGroup());
            }
            if (productRecommendationUrlParams == null) {
                newArrivalProductRecommendations.add("");
            } else {
                newArrivalProductRecommendations.add("&pr=" + productRecommendationUrlParams);
            }
        }
        return newArrivalProductRecommendations;
    }

    /**
     * The only filter applied to items: a non-empty category.
     */
    private boolean isValid(SingleNewArrivalViewModel singleNewArrivalViewModel) {
        return !TextUtils.isEmpty(singleNewArrivalViewModel.getCategory());
    }

    @Override
    public boolean isAreaVisibleTracked() {
        return mAreaVisibleTracked;
    }

    @Override
    public void setAreaVisibleTracked() {
        mAreaVisibleTracked = true;
    }

    @Override
    public void resetTrackable() {
        mAreaVisibleTracked = false;
    }

    /**
     * One product code per attached product in item order, via getProducts, so it is empty before
     * setProducts.
     */
    @Override
    public List<String> getPromotionCreative() {
        List<Product> products = getProducts();
        List<String> creatives = new ArrayList<>();
        for (Product product : products) {
            creatives.add(product.getProductCode());
        }
        return creatives;
    }

    @Override
    public String getPromotionName() {
        return mNewArrivalsModel.getPromotionName();
    }

    @Override
    public String getPromotionId() {
        return mNewArrivalsModel.getPromotionId();
    }

    /**
     * Product names, built the same way as getPromotionCreative, so the two lists line up by
     * index.
     */
    @Override
    public List<String> getImpNames() {
        List<Product> products = getProducts();
        List<String> impNames = new ArrayList<>();
        for (Product product : products) {
            impNames.add(product.getName());
        }
        return impNames;
    }
}
