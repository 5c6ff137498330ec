/*
 * Turns a list of CMS page components into RecyclerView rows. getItemViewType reports each
 * component's enum ordinal, and onCreateViewHolder maps that ordinal back to a matching view,
 * wiring in the listeners and campaign id held in fields. onBindViewHolder then hands the
 * component at that position to the view's loadModel. In preview mode, views built through
 * createViewHolder are wrapped in a DebugView that shows their class name, and binding unwraps
 * them again. The component list is shared state: setComponents replaces it, a scope bar tab
 * selection rewrites it through ScopeBarListTransformer, and both refresh every row, while binding
 * also prefetches product thumbnails for the next few rows.
 */
package com.hm.cms.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.banner.BannerCtaListWrapperView;
import com.hm.cms.component.banner.BannerView;
import com.hm.cms.component.cta.ctalist.CtaDrawerStateListener;
import com.hm.cms.component.cta.ctalist.CtaListWrapperView;
import com.hm.cms.component.cta.singlecta.CtaView;
import com.hm.cms.component.divider.DividerView;
import com.hm.cms.component.headline.HeadlineView;
import com.hm.cms.component.image.ImageCtaView;
import com.hm.cms.component.lifeteaser.LifeTeaserHeadlineView;
import com.hm.cms.component.lifeteaser.LifeTeaserView;
import com.hm.cms.component.mobileentrance.MobileEntrancesTeaserView;
import com.hm.cms.component.newarrivals.NewArrivalsView;
import com.hm.cms.component.plainslide.PlainSlideCtaListWrapperView;
import com.hm.cms.component.productcarousel.ProductCarouselView;
import com.hm.cms.component.productlist.ProductCmsViewModel;
import com.hm.cms.component.productlistscroll.ProductlistScrollView;
import com.hm.cms.component.productnavigation.DepartmentLinkButtonView;
import com.hm.cms.component.quote.QuoteTextView;
import com.hm.cms.component.scopebar.ScopeBarListTransformer;
import com.hm.cms.component.scopebar.ScopeBarTabSelectedListener;
import com.hm.cms.component.scopebar.model.ScopeBarTabRowViewModel;
import com.hm.cms.component.scopebar.view.ScopeBarTabRowView;
import com.hm.cms.component.teaser.TeaserCtaListWrapperView;
import com.hm.cms.component.usp.UspView;
import com.hm.cms.component.video.VideoComponentView;
import com.hm.cms.component.viewproducts.ViewProductsView;
import com.hm.features.store.productlisting.cms.departments.ViewAllListener;
import com.hm.features.store.productlisting.cms.productlistcomponent.ProductListRowView;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.FilterAndSortView;
import com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort.OnFilterAndSortClickListener;
import com.hm.features.store.productlisting.cms.productlistcomponent.noproducts.NoHitsErrorView;
import com.hm.features.store.products.Product;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.trackables.events.cms.PromotionResetTrackable;
import com.hm.preview.PreviewUtils;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class CmsPageAdapter extends RecyclerView.Adapter<CmsPageAdapter.ViewHolder> {

    /**
     * Bounds the prefetch window in onBindViewHolder: for bound position p, rows from p+1 up to
     * but not including p+4 are scanned, so at most three rows ahead.
     */
    private static final int IMAGE_PREFETCH_ROW_COUNT = 4;

    /**
     * Starts empty so getItemCount returns 0 before setComponents runs; setComponents stores the
     * caller's list reference as is, and the scope bar listener swaps in a transformed list.
     */
    private List<CmsPageComponent> mCmsPageComponents = new ArrayList<>();
    /**
     * Activity used as the Context for constructed row views, inflation, resources and the image
     * loader.
     */
    private Activity mContext;
    private BannerView.InformationDialogListener mInformationDialogListener;
    /**
     * Told a row's adapter position when a CtaListWrapperView opens its drawer; may be null, which
     * onBindViewHolder checks.
     */
    private OnShouldAdjustScrollPositionListener mOnShouldAdjustScrollPositionListener;
    /**
     * Read only in onCreateViewHolder for Image and CampaignProductList rows, so it must be set
     * before those views are created; views created earlier keep the old value.
     */
    private String mProductCampaignId;
    /**
     * Adapter-wide cache of the products a ProductlistScrollView reports as loaded; null until the
     * first load.
     */
    private List<Product> mCampaignListingProducts;
    private OnFilterAndSortClickListener mOnFilterAndSortClickListener;
    /**
     * Applied only when Image and ViewProducts views are created; setComponents replaces it, and
     * the one-argument overload clears it to null.
     */
    private View.OnClickListener mOnImageComponentClickListener;
    /**
     * Given to DepartmentLinkButtonView at creation, so setViewAllListener must run before those
     * rows are created to reach them.
     */
    private ViewAllListener mViewAllListener;

    /**
     * Keeps the activity and the three listeners for later view creation and binding; the
     * component list starts empty.
     */
    public CmsPageAdapter(Activity context, BannerView.InformationDialogListener informationDialogListener,
            OnShouldAdjustScrollPositionListener listener, OnFilterAndSortClickListener onFilterAndSortClickListener) {
        mContext = context;
        mInformationDialogListener = informationDialogListener;
        mOnShouldAdjustScrollPositionListener = listener;
        mOnFilterAndSortClickListener = onFilterAndSortClickListener;
    }

    public void setViewAllListener(ViewAllListener viewAllListener) {
        mViewAllListener = viewAllListener;
    }

    @Override
    public CmsPageAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        ViewHolder viewHolder;
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] recovers the
        // component type; both sides rely on the same enum order.
        final CmsPageComponent.ViewComponentType componentType = CmsPageComponent.ViewComponentType.values()[viewType];
        View view;
        switch (componentType) {
            case USP:
                // USP rows get an autoplay delay of 5000 ms on the view.
                view = new UspView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((UspView) view).setAutoPlayDelayMillis(5000);
                viewHolder = createViewHolder(view);
                break;
            case LifeTeaserHeadLine:
                view = new LifeTeaserHeadlineView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case LifeTeaser:
                view = new LifeTeaserView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case Headline:
                view = new HeadlineView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case MobileEntrance:
                view = new MobileEntrancesTeaserView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case NewArrivals:
                view = new NewArrivalsView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case Teaser:
                view = new TeaserCtaListWrapperView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case ScopeBar:
                // The scope bar gets a listener bound to this adapter, so selecting a tab rewrites
                // this adapter's component list.
                view = new ScopeBarTabRowView(mContext, new ScopeBarTabChangedListener());
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case CTA:
                view = new CtaView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            // Built from the parent's context with the column count from the
            // product_listing_column_count integer resource; no RecyclerView layout params are set
            // here, unlike most rows.
            case ProductListingRow:
                viewHolder = createViewHolder(
                        new ProductListRowView(parent.getContext(),
                                mContext.getResources()
                                        .getInteger(R.integer.product_listing_column_count)));
                break;
            case DepartmentLinkButton:
                // Inflated against parent with attachToRoot false so the layout's own params are
                // generated without adding the view, since RecyclerView attaches rows itself.
                view = DepartmentLinkButtonView.class
                        .cast(LayoutInflater.from(mContext)
                                .inflate(R.layout.department_link_button, parent, false));
                ((DepartmentLinkButtonView) view).setViewAllListener(mViewAllListener);
                viewHolder = createViewHolder(view);
                break;
            case ProductCarousel:
                view = new ProductCarouselView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case BannerModel:
                // The information dialog listener goes to the inner BannerView, not to the
                // wrapper.
                view = new BannerCtaListWrapperView(mContext);
                ((BannerCtaListWrapperView) view).getBannerView()
                        .setInformationDialogListener(mInformationDialogListener);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case PlainSlideContainerModel:
                view = new PlainSlideCtaListWrapperView(mContext);
                viewHolder = createViewHolder(view);
                break;
            case Divider:
                view = new DividerView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case Video:
                view = new VideoComponentView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case Image:
                // Campaign id and click listener are copied in from the current fields at creation
                // time.
                view = new ImageCtaView(mContext);
                ((ImageCtaView) view).setProductCampaignId(mProductCampaignId);
                ((ImageCtaView) view).setOnClickListener(mOnImageComponentClickListener);
                viewHolder = createViewHolder(view);
                break;
            case ProductListingFilterAndSortView:
                // Filter and sort clicks go to the listener passed to the constructor.
                view = new FilterAndSortView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((FilterAndSortView) view).setOnFilterAndSortClickListener(mOnFilterAndSortClickListener);
                viewHolder = createViewHolder(view);
                break;
            case NoHitsError:
                view = new NoHitsErrorView(mContext);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case QuoteText:
                view = QuoteTextView.class.cast(
                        LayoutInflater.from(mContext)
                                .inflate(R.layout.quote_text,
                                        parent, false));
                viewHolder = createViewHolder(view);
                break;
            case CampaignProductList:
                // The loaded-products callback writes back into mCampaignListingProducts, and
                // setProducts seeds each new view from that cache, so a view created after an
                // earlier load receives the products already fetched.
                view = new ProductlistScrollView(mContext);
                ((ProductlistScrollView) view).setProductCampaignId(mProductCampaignId);
                ((ProductlistScrollView) view).setOnProductsLoadedListener(new ProductlistScrollView
                        .OnProductsLoadedListener() {
                    @Override
                    public void onProductsLoaded(List<Product> products) {
                        // Overwrites the adapter-wide cache; with several CampaignProductList rows
                        // the most recent load is what later views receive.
                        mCampaignListingProducts = products;
                    }
                });
                ((ProductlistScrollView) view).setProducts(mCampaignListingProducts);
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = createViewHolder(view);
                break;
            case ViewProducts:
                final ViewProductsView viewProductsView =
                        ViewProductsView.class.cast(LayoutInflater.from(mContext)
                                .inflate(R.layout.scroll_campaign_view_products, parent, false));
                // Shares the click listener used by Image rows.
                viewProductsView.setOnClickListener(mOnImageComponentClickListener);
                viewHolder = createViewHolder(viewProductsView);
                break;
            default:
                // Unknown types get an empty placeholder View built directly, so it is never
                // wrapped in a DebugView.
                DebugUtils.warn("Not handling components of type: " + componentType);
                viewHolder = new ViewHolder(new View(mContext));
                break;
        }

        return viewHolder;
    }

    public void setProductCampaignId(final String productCampaignId) {
        mProductCampaignId = productCampaignId;
    }

    /**
     * Wraps the row in a DebugView when PreviewUtils reports the class-name preview setting for
     * this context, so the holder's itemView is either the row or its wrapper; onBindViewHolder
     * checks which.
     */
    private ViewHolder createViewHolder(final View view) {
        final ViewHolder viewHolder;

        if (PreviewUtils.isShowCMSComponentClass(mContext)) {
            final View debugView = wrapInDebugView(view);
            viewHolder = new ViewHolder(debugView);
        } else {
            viewHolder = new ViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Builds a FrameLayout holding the row, then a black label with white text naming the row's
     * class; the label is added second, so FrameLayout draws it over the row's top-left corner.
     */
    private View wrapInDebugView(final View view) {
        final TextView textView = new TextView(mContext);
        // Simple class name only, for example ImageCtaView for an image row.
        final CharSequence cmsComponentId = view.getClass().getSimpleName();
        textView.setText(cmsComponentId);
        // setPadding takes raw pixels, so this is 10 px on each side, not dp.
        int padding = 10;
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.BLACK);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        final DebugView debugView = new DebugView(mContext);
        // The wrapper takes over the row's layout params so it sizes as the row would; rows that
        // set none fall back to full width and wrapped height.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        debugView.setLayoutParams(layoutParams);
        // Content must be added before the label because getContentView reads child 0.
        debugView.setContentView(view);
        debugView.addView(textView);
        return debugView;
    }

    @Override
    public void onBindViewHolder(final CmsPageAdapter.ViewHolder holder, int position) {
        if (holder.itemView instanceof DebugView) {
            ((DebugView) holder.itemView).getContentView().loadModel(mCmsPageComponents.get(position));
        } else {
            ((CmsPageComponentView) holder.itemView).loadModel(mCmsPageComponents.get(position));
        }
        // The drawer callback reads holder.getAdapterPosition() when the drawer opens rather than
        // capturing position, because the holder may be bound elsewhere by then and the loop below
        // reassigns position.
        if (holder.itemView instanceof CtaListWrapperView) {
            ((CtaListWrapperView) holder.itemView).setOnCtaDrawerOpenedListener(new CtaDrawerStateListener() {
                @Override
                public void onCtaDrawerOpened() {
                    if (mOnShouldAdjustScrollPositionListener != null) {
                        mOnShouldAdjustScrollPositionListener.adjustScrollPositionForItem(holder.getAdapterPosition());
                    }
                }
            });
        }

        // Prefetch images for upcoming product rows
        int count = Math.min(mCmsPageComponents.size(), position + IMAGE_PREFETCH_ROW_COUNT);
        // Pre-increments before testing, so the bound row itself is skipped: for position 5 in a
        // 20-item list, count is min(20, 9) = 9 and rows 6, 7 and 8 are scanned; for position 18,
        // count is 20 and only row 19 is scanned.
        while (++position < count) {
            final CmsPageComponent cmsPageComponent = mCmsPageComponents.get(position);
            // Only product-bearing components trigger requests, and a null product list is
            // skipped.
            if (cmsPageComponent instanceof ProductCmsViewModel) {
                final List<Product> products = ((ProductCmsViewModel) cmsPageComponent).getProducts();
                if (products != null) {
                    for (final Product product : products) {
                        // Each thumbnail is requested with no target view, under the shared
                        // IMAGE_LOADING_TAG tag.
                        ImageLoader.getInstance(mContext).load(product.getThumbnailUrl()).tag("IMAGE_LOADING_TAG").fetch();
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Components with equal types return equal ordinals, so RecyclerView can recycle one row
        // view for another of the same type.
        final CmsPageComponent cmsPageComponent = mCmsPageComponents.get(position);
        final CmsPageComponent.ViewComponentType type = cmsPageComponent.getType();
        return type.ordinal();
    }

    @Override
    public int getItemCount() {
        // Covers a null list passed to setComponents.
        return mCmsPageComponents == null ? 0 : mCmsPageComponents.size();
    }

    /**
     * Replaces the list and the image click listener, then rebinds every row; the list is kept by
     * reference, so the caller's later edits to it show only after another notify.
     */
    public void setComponents(List<CmsPageComponent> cmsPageComponents, View.OnClickListener onClickListener) {
        mCmsPageComponents = cmsPageComponents;
        mOnImageComponentClickListener = onClickListener;
        notifyDataSetChanged();
    }

    /**
     * Same as the two-argument form with the image click listener cleared.
     */
    public void setComponents(List<CmsPageComponent> cmsPageComponents) {
        setComponents(cmsPageComponents, null);
    }

    /**
     * Plain holder; all per-row state lives in itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class so it can replace the adapter's list; the transformer gets the current list, the
     * chosen tab and the activity, and every row is rebound.
     */
    private class ScopeBarTabChangedListener implements ScopeBarTabSelectedListener {

        @Override
        public void newScopeBarTabSelected(final ScopeBarTabRowViewModel selectedTab) {
            mCmsPageComponents =
                    ScopeBarListTransformer.transform(mCmsPageComponents, selectedTab, mContext);
            notifyDataSetChanged();
        }
    }

    /**
     * Preview-only FrameLayout whose first child is the real row and whose second is the
     * class-name label.
     */
    public static class DebugView extends FrameLayout {
        public DebugView(final Context context) {
            super(context);
        }

        private void setContentView(final View view) {
            addView(view);
        }

        /**
         * Returns child 0 cast to CmsPageComponentView, relying on setContentView running before
         * the label is added.
         */
        public CmsPageComponentView getContentView() {
            return ((CmsPageComponentView) getChildAt(0));
        }
    }

    /**
     * Calls resetTrackable on each component that implements PromotionResetTrackable, and does
     * nothing if the list is null.
     */
    public void resetComponentTrackedState() {
        if (mCmsPageComponents == null) return;

        for (final CmsPageComponent component : mCmsPageComponents) {
            if (component instanceof PromotionResetTrackable) {
                ((PromotionResetTrackable) component).resetTrackable();
            }
        }
    }
}
