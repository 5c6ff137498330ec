/*
 * Shows a fixed grid of "new arrivals" products under an optional headline, loading its products
 * over the network. The constructor builds every row and cell up front from resource counts.
 * loadModel sends a request whose parser is kept in a field. The response then arrives through
 * onResponse, which fills the cells in order through populateView, or removes everything and hides
 * the view when no products came back. Click handlers send tracking events and then route to a
 * link or to the product viewer. The last area type received is shared by all instances through a
 * static field and used when the area becomes visible.
 */
package com.hm.cms.component.newarrivals;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.CmsApiComponent;
import com.hm.cms.component.cta.CtaModel;
import com.hm.cms.component.newarrivals.Utils.NewArrivalUriUtil;
import com.hm.cms.component.newarrivals.model.NewArrivalsViewModel;
import com.hm.cms.component.newarrivals.model.SingleNewArrivalViewModel;
import com.hm.cms.component.tealium.AreaVisibleTrackable;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.cmscomponent.tealium.TrackableCtaModel;
import com.hm.features.store.productlisting.ProductListingItem;
import com.hm.features.store.products.Product;
import com.hm.merch.recommended.RecommendedProductsParser;
import com.hm.metrics.esales.EsalesTrackTokenUtil;
import com.hm.metrics.telium.CmsTealiumUtil;
import com.hm.metrics.telium.trackables.events.cms.PromotionImpAreaTrackable;
import com.hm.navigation.Router;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.serverlog.ServerLogger;
import com.hm.utils.StringUtil;
import com.hm.utils.TimeUtils;
import com.hm.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class NewArrivalsView extends LinearLayout implements AreaVisibleTrackable, CmsPageComponentView<NewArrivalsViewModel>, TrackableCtaModel, Callback {

    /**
     * Static, so it is shared by every NewArrivalsView. It holds the last non-empty area type from
     * any response, and stays null until such a response arrives.
     */
    private static String mAreaType;

    private NewArrivalsViewModel mNewArrivalsViewModel;
    private RecommendedProductsParser mRecommendedProductsParser;
    /**
     * Filled row by row in the constructor, so holder index = row * COLUMN_COUNT + column. With 2
     * columns, index 3 is row 1, column 1. restoreViews relies on this order.
     */
    private final List<NewArrivalViewHolder> mViewHolderList = new ArrayList<>();
    /**
     * Field initializers run after super(context) but before the rest of the constructor body, so
     * this value is ready when the rows are built.
     */
    private final int COLUMN_COUNT = getResources().getInteger(R.integer.new_arrivals_column_count);

    private TextView mHeadlineView;

    public NewArrivalsView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mHeadlineView = setupHeadlineView();
        addView(mHeadlineView);
        // The grid size is fixed here at rowCount * COLUMN_COUNT cells. A response can never show
        // more products than that.
        int rowCount = getResources().getInteger(R.integer.new_arrivals_row_count);
        for (int i = 0; i < rowCount; i++) {
            addView(setupNewArrivalsRow());
        }
    }

    private View setupNewArrivalsRow() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout singleRowContainer = new LinearLayout(getContext());
        singleRowContainer.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < COLUMN_COUNT; i++) {

            // Inflated with this view as parent only for layout params; attachToRoot is false, so
            // the cell container adds it below.
            ProductListingItem productListingItem = (ProductListingItem) inflater.inflate(R.layout.product_listing_item, this, false);
            reducePaddingBottom(productListingItem);
            TextView ctaView = getCtaView();
            NewArrivalViewHolder viewHolder = new NewArrivalViewHolder(productListingItem, ctaView);

            mViewHolderList.add(viewHolder);
            View newArrivalViewContainer = getNewArrivalViewContainer(viewHolder, i);
            singleRowContainer.addView(newArrivalViewContainer);
        }
        return singleRowContainer;
    }

    /**
     * This method will reduce the empty space beneath each new Arrivals Image.
     *
     * @param productListingItem the View holding one new Arrivals image.
     */
    private void reducePaddingBottom(ProductListingItem productListingItem) {
        // Integer division: a bottom padding of 25 px becomes 2 px.
        productListingItem.setPadding(
                productListingItem.getPaddingLeft(),
                productListingItem.getPaddingTop(),
                productListingItem.getPaddingRight(),
                productListingItem.getPaddingBottom() / 10);
    }

    private View getNewArrivalViewContainer(NewArrivalViewHolder viewHolder, int i) {
        LinearLayout linearLayout = new LinearLayout(getContext());

        // Width 0 with weight 1 makes every cell in a row share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // Even columns get a 12 px right margin and odd columns a 12 px left margin. With two
        // columns this leaves a 24 px gap between them. The values are raw pixels, not converted.
        if (i % 2 == 0) {
            params.setMargins(0, 0, 12, 0);
        } else {
            params.setMargins(12, 0, 0, 0);
        }

        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(viewHolder.getProductListingItem());
        linearLayout.addView(viewHolder.getCtaView());
        return linearLayout;
    }

    private TextView getCtaView() {
        TextView ctaView = new TextView(getContext());
        ctaView.setTypeface(TypefaceCache.getTypeface(getContext(), getResources().getString(R.string.new_arrival_font)));
        // The font size and the paddings come from integer resources, converted through
        // CmsPageUtils.convertPixels before use.
        ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_cta_font_size), getContext()));
        ctaView.setPadding(CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_cta_padding_left), getContext()),
                CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_cta_padding_top), getContext()),
                CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_cta_padding_right), getContext()),
                CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_cta_padding_bottom), getContext()));
        ctaView.setTextColor(ContextCompat.getColor(getContext(), R.color.new_arrival_font_color));
        ctaView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ctaView.setGravity(Gravity.CENTER);
        return ctaView;
    }

    private TextView setupHeadlineView() {
        TextView headlineView = new TextView(getContext());
        headlineView.setTypeface(TypefaceCache.getTypeface(getContext(), getResources().getString(R.string.new_arrival_font)));
        headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_headline_font_size), getContext()));
        headlineView.setPadding(CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_headline_padding_left), getContext()),
                CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_headline_padding_top), getContext()),
                CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_headline_padding_right), getContext()),
                CmsPageUtils.convertPixels(getResources().getInteger(R.integer.new_arrival_headline_padding_bottom), getContext()));
        headlineView.setTextColor(getResources().getColor(R.color.new_arrival_font_color));
        headlineView.setGravity(Gravity.CENTER);
        return headlineView;
    }

    private void populateView() {
        // An empty or null headline collapses the headline with GONE, so it takes no space.
        if (TextUtils.isEmpty(mNewArrivalsViewModel.getHeadline())) {
            mHeadlineView.setVisibility(View.GONE);
        } else {
            mHeadlineView.setVisibility(View.VISIBLE);
            mHeadlineView.setText(mNewArrivalsViewModel.getHeadline());
        }
        List<SingleNewArrivalViewModel> singleNewArrivalViewModels = mNewArrivalsViewModel.getSingleNewArrivalViewModels();
        // Each model is matched to the holder at the same index, so the model count must not
        // exceed the number of built cells, or get(i) throws. Cells past the model count are left
        // as they were.
        for (int i = 0; i < singleNewArrivalViewModels.size(); i++) {
            final SingleNewArrivalViewModel singleNewArrivalViewModel = singleNewArrivalViewModels.get(i);
            final Product product = singleNewArrivalViewModel.getProduct();
            ProductListingItem productListingItem = mViewHolderList.get(i).getProductListingItem();
            // The flag is set on every filled cell, whether or not its product is present.
            productListingItem.setNewArrivalsProductsToBeLoaded(true);
            final TextView ctaView = mViewHolderList.get(i).getCtaView();
            if (product != null) {
                productListingItem.setProduct(product, i, false);
                // Passes the full product list, so the product viewer opened on click can page
                // through all returned products.
                productListingItem.setOnClickListener(setupClickListener(singleNewArrivalViewModel, product, mNewArrivalsViewModel.getProducts()));
                productListingItem.setVisibility(View.VISIBLE);
                CtaModel ctaModel = singleNewArrivalViewModel.getCtaModel();
                if (ctaModel != null && ctaModel.isValid()) {
                    ctaView.setText(ctaModel.getText());
                    ctaView.setOnClickListener(setupCtaClickListener(ctaModel, mNewArrivalsViewModel));
                    ctaView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the space, so cells in the same row stay
                    // aligned.
                    ctaView.setVisibility(View.INVISIBLE);
                }

            } else {
                // A missing product blanks both the image cell and its CTA but keeps their space
                // in the grid.
                productListingItem.setVisibility(View.INVISIBLE);
                ctaView.setVisibility(View.INVISIBLE);
                //Log error to serverlog
                ServerLogger.getLogger(getClass()).warn(getContext(), String.format("Failed to retrieve product with articleCode/category: %s/%s from backend", singleNewArrivalViewModel.getArticleCode(), singleNewArrivalViewModel.getCategory()));
            }
        }
    }

    /**
     * The trackable passed in is the whole NewArrivalsViewModel, so a CTA click is reported as a
     * click on the component's promotion.
     */
    private View.OnClickListener setupCtaClickListener(final CtaModel ctaModel, final PromotionImpAreaTrackable trackable) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                CmsTealiumUtil.trackPromotionClick(trackable);
                Router.gotoLink(ctaModel.getAppLink(), getContext());
            }
        };
    }


    @NonNull
    private OnClickListener setupClickListener(final SingleNewArrivalViewModel singleNewArrivalViewModel, final Product product, final List<Product> products) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking runs before navigation: a product click, then a promotion click for the
                // single arrival, then the eSales ticket when the product has one.
                CmsTealiumUtil.trackProductClick(product);
                CmsTealiumUtil.trackPromotionClick(singleNewArrivalViewModel);
                if (product.getESalesTicketId() != null) {
                    EsalesTrackTokenUtil.getInstance(getContext()).trackTicketId(product.getESalesTicketId());
                }
                launchPDP(product, products);
            }
        };
    }

    /**
     * Opens the product viewer on the clicked product. The list is copied into an ArrayList for
     * putParcelableArrayList. The position comes from indexOf, which uses equals and gives -1 if
     * the product is not in the list.
     */
    private void launchPDP(Product product, List<Product> products) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", new ArrayList(products));
        bundle.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", products.indexOf(product));
        Router.gotoLink(getContext().getString(R.string.router_link_viewer), bundle, getContext());
    }


    @Override
    public void loadModel(NewArrivalsViewModel newArrivalsViewModel) {
        // A reference check: loading the same model instance again sends no new request. An equal
        // but distinct instance still triggers one.
        if (mNewArrivalsViewModel == newArrivalsViewModel) {
            return;
        }
        mNewArrivalsViewModel = newArrivalsViewModel;
        // Recommendation codes are comma-joined for the URL, for example ["a", "b"] becomes "a,b".
        String newArrivalProductRecommendations = TextUtils.join(",", mNewArrivalsViewModel.getNewArrivalProductRecommendations());

        // A fresh parser for each request. onResponse reads products from whichever parser is in
        // this field when the response arrives.
        mRecommendedProductsParser = new RecommendedProductsParser(getContext());
        HmRequest hmRequest = new HmRequest.Builder(getContext())
                .get()
                .url(NewArrivalUriUtil.getnewArrivalsUrl(getContext(),
                        CmsApiComponent.ApiComponentType.NewArrivals.name(),
                        newArrivalProductRecommendations,
                        StringUtil.parameterListToString(mNewArrivalsViewModel.getColor()),
                        mNewArrivalsViewModel.getSale(),
                        mNewArrivalsViewModel.getNewArrival(),
                        StringUtil.parameterListToString(mNewArrivalsViewModel.getConcepts()),
                        TimeUtils.getISO8601StringForCurrentDate()))
                .serviceType(WebService.SERVICE_TYPE_V2)
                .parser(mRecommendedProductsParser)
                .create();
        // This view is the callback, so the result comes back through onResponse.
        hmRequest.enqueue(this);
    }

    @Override
    public NewArrivalsViewModel getModel() {
        return mNewArrivalsViewModel;
    }

    @Override
    public void onResponse(HmResponse hmResponse) {
        // An empty product list removes every child and hides the whole component; a later
        // response with products re-attaches them and shows the component again.
        mNewArrivalsViewModel.setProducts(mRecommendedProductsParser.getProducts());
        if (!mNewArrivalsViewModel.getProducts().isEmpty()) {
            if (!TextUtils.isEmpty(mRecommendedProductsParser.getAreaType())) {
                // An empty area type does not overwrite an earlier one.
                mAreaType = mRecommendedProductsParser.getAreaType();
            }
            // Restoring must come before populating, since an earlier empty response may have
            // removed every child.
            restoreViews();
            populateView();
        } else {
            removeAllViews();
            setVisibility(View.GONE);
            ServerLogger.getLogger(getClass()).warn(getContext(), "One or more product has not been properly set up and the app where therefore unable to retrieve the new arrivals component");
        }
    }

    /**
     * Re-attaches the headline and the rows that were detached by removeAllViews; views that are
     * still attached are left alone. Each product item's parent is its cell container, and that
     * container's parent is the row. Stepping by COLUMN_COUNT visits the first holder of each row,
     * for example indices 0 and 3 for 6 holders in 3 columns, so each row is added once.
     */
    private void restoreViews() {
        if (getChildCount() > 0) {
            return;
        }
        addView(mHeadlineView);
        for (int i = 0; i < mViewHolderList.size(); i += COLUMN_COUNT) {
            View cell = (View) mViewHolderList.get(i).getProductListingItem().getParent();
            addView((View) cell.getParent());
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getTargetPageCategory() {
        return null;
    }

    /**
     * Promotion creatives are comma-joined, for example ["x", "y"] becomes "x,y".
     */
    @Override
    public String getTargetPageId() {
        return TextUtils.join(",", mNewArrivalsViewModel.getPromotionCreative());
    }

    @Override
    public void onAreaVisible() {
        // Uses the shared static area type, which may have come from another instance's response,
        // or be null if none has arrived.
        CmsTealiumUtil.trackInternalAreaVisible(mNewArrivalsViewModel, mAreaType);
    }

    /**
     * Pairs the product item and the CTA text of one grid cell, so both can be found by one index.
     */
    private class NewArrivalViewHolder {

        private final ProductListingItem mProductListingItem;

        private final TextView mCtaView;

        public NewArrivalViewHolder(ProductListingItem productListingItem, TextView ctaView) {
            mProductListingItem = productListingItem;
            mCtaView = ctaView;
        }

        public ProductListingItem getProductListingItem() {
            return mProductListingItem;
        }

        public TextView getCtaView() {
            return mCtaView;
        }

    }
}
