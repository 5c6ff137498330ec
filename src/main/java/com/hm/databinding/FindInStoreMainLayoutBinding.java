/*
 * Keeps the find-in-store screen in step with a FindInStoreViewModel: product name, number and
 * price, the search hint, the results info text and the area search button. It uses the same
 * scheme of change bits in mDirtyFlags, taken and cleared under the lock in executeBindings, so
 * only views whose inputs changed are rewritten. It also sends clicks on the area search button
 * back to the model: mCallback7 is attached once and calls _internalCallbackOnClick, which
 * forwards the click to the current model. The static inflate and bind methods create the binding,
 * and bind checks the root's layout tag first.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hm.BR;
import com.hm.R;
import com.hm.features.findinstore.FindInStoreViewModel;
import com.hm.features.storelocator.map.MapOverlay;
import com.hm.images.AspectLockedImageView;
import com.hm.widget.TrueTypeButton;
import com.hm.widget.TrueTypeTextView;
import com.hm.widget.searchview.SearchView;

/**
 * Binds FindInStoreViewModel to the find_in_store_main_layout layout. Dirty bits: 0x1 is the view
 * model itself, 0x2 productName, 0x4 productPrize, 0x8 resultsInfoText, 0x10 isAreaSearchEnabled,
 * and 0x20 a full invalidate.
 */
public class FindInStoreMainLayoutBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * No layouts are included, so mapBindings receives null for included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The id-only views take slots 7 to 17 of the bindings array; the bound views are in slots 0
     * to 6.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.searchbar_area, 8);
        sViewsWithIds.put(R.id.main_appbar, 9);
        sViewsWithIds.put(R.id.collapsing_area, 10);
        sViewsWithIds.put(R.id.product_container, 11);
        sViewsWithIds.put(R.id.store_item_imageview_thumbnail, 12);
        sViewsWithIds.put(R.id.product_info_container, 13);
        sViewsWithIds.put(R.id.result_info_divider, 14);
        sViewsWithIds.put(R.id.fragment_container, 15);
        sViewsWithIds.put(R.id.loading_spinner, 16);
        sViewsWithIds.put(R.id.store_details_overlay, 17);
    }

    // views
    public final RelativeLayout collapsingArea;
    public final FrameLayout fragmentContainer;
    public final ImageView loadingSpinner;
    public final AppBarLayout mainAppbar;
    private final LinearLayout mboundView0;
    public final RelativeLayout productContainer;
    public final RelativeLayout productInfoContainer;
    public final View resultInfoDivider;
    public final TrueTypeTextView resultsInfoTextview;
    public final TrueTypeButton searchAreaButton;
    public final SearchView searchView;
    public final LinearLayout searchbarArea;
    public final MapOverlay storeDetailsOverlay;
    public final AspectLockedImageView storeItemImageviewThumbnail;
    public final TrueTypeTextView storeProductName;
    public final TrueTypeTextView storeProductNumber;
    public final TrueTypeTextView storeProductPrice;
    public final Toolbar toolbar;
    // variables
    private FindInStoreViewModel mViewModel;
    // listeners
    private final android.view.View.OnClickListener mCallback7;
    /**
     * Starts with every bit set, so hasPendingBindings is true until the first binding pass clears
     * it.
     */
    private long mDirtyFlags = -1L;

    public FindInStoreMainLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed local field, slot 0, holds the view model.
        super(bindingComponent, root, 1);
        // 18 is the total number of view slots: 0 to 6 are bound and 7 to 17 are found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.collapsingArea = (RelativeLayout) bindings[10];
        this.fragmentContainer = (FrameLayout) bindings[15];
        this.loadingSpinner = (ImageView) bindings[16];
        this.mainAppbar = (AppBarLayout) bindings[9];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only bound views have their tag cleared; the views found through sViewsWithIds keep
        // theirs.
        this.mboundView0.setTag(null);
        this.productContainer = (RelativeLayout) bindings[11];
        this.productInfoContainer = (RelativeLayout) bindings[13];
        this.resultInfoDivider = (View) bindings[14];
        this.resultsInfoTextview = (TrueTypeTextView) bindings[5];
        this.resultsInfoTextview.setTag(null);
        this.searchAreaButton = (TrueTypeButton) bindings[6];
        this.searchAreaButton.setTag(null);
        this.searchView = (SearchView) bindings[1];
        this.searchView.setTag(null);
        this.searchbarArea = (LinearLayout) bindings[8];
        this.storeDetailsOverlay = (MapOverlay) bindings[17];
        this.storeItemImageviewThumbnail = (AspectLockedImageView) bindings[12];
        this.storeProductName = (TrueTypeTextView) bindings[2];
        this.storeProductName.setTag(null);
        this.storeProductNumber = (TrueTypeTextView) bindings[4];
        this.storeProductNumber.setTag(null);
        this.storeProductPrice = (TrueTypeTextView) bindings[3];
        this.storeProductPrice.setTag(null);
        this.toolbar = (Toolbar) bindings[7];
        // Stores this binding on the root so it can be fetched again from that view.
        setRootTag(root);
        // listeners
        mCallback7 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty, so the first pass fills every view and attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed, because 0x20 falls inside every mask that executeBindings
                // tests (0x3f, 0x29, 0x25, 0x21, 0x31, 0x23 and 0x20).
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between a recorded change and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // BR.viewModel is the variable id, the same id announced in setViewModel. Any other id
        // returns false.
        if (BR.viewModel == variableId) {
            setViewModel((FindInStoreViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(FindInStoreViewModel ViewModel) {
        // Observes the new model as field 0 so its property changes arrive in onFieldChange,
        // replacing the previous registration in that slot.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORed so that pending bits survive until the next binding pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    public FindInStoreViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0 is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FindInStoreViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(FindInStoreViewModel ViewModel, int fieldId) {
        // BR._all sets 0x1, which lies in every value mask but not in the 0x20-only listener step,
        // so the views refresh while the click listener is not attached again.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.productName) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.productPrize) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.resultsInfoText) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.isAreaSearchEnabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Other properties are ignored here, so storeProductNumberText and searchHint, which have
        // no bit of their own, refresh only on 0x1 or 0x20.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under one lock, so a change that arrives during this
        // pass sets a new bit and triggers its own rebind.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // These defaults apply to a null model: every text is null, and both the results info view
        // and the area search button end up GONE.
        boolean viewModelHasResultsInfo = false;
        java.lang.String viewModelResultsInfoText = null;
        java.lang.String viewModelProductName = null;
        java.lang.String viewModelStoreProductNumberText = null;
        int viewModelHasResultsInfoViewVISIBLEViewGONE = 0;
        int viewModelIsAreaSearchEnabledViewVISIBLEViewGONE = 0;
        FindInStoreViewModel viewModel = mViewModel;
        java.lang.String viewModelProductPrize = null;
        java.lang.String viewModelSearchHint = null;
        boolean viewModelIsAreaSearchEnabled = false;

        // 0x3f covers all six source bits.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x29 = 0x1 | 0x8 | 0x20. resultsInfoText alone refreshes only the results info text
            // and its visibility.
            if ((dirtyFlags & 0x29L) != 0) {
                if (viewModel != null) {
                    // read viewModel.resultsInfoText
                    viewModelResultsInfoText = viewModel.getResultsInfoText();
                }
                // results info is shown only when there is a text
                viewModelHasResultsInfo = viewModelResultsInfoText != null;
                if((dirtyFlags & 0x29L) != 0) {
                    if(viewModelHasResultsInfo) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // Worked case: a text of "3 stores" is shown VISIBLE with that text, while a
                    // null text sets null and hides the view with GONE. An empty but non-null
                    // string still counts as having results info.
                    viewModelHasResultsInfoViewVISIBLEViewGONE = ((viewModelHasResultsInfo) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x25 = 0x1 | 0x4 | 0x20. productPrize alone refreshes only the price.
            if ((dirtyFlags & 0x25L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.productPrize
                        viewModelProductPrize = viewModel.getProductPrize();
                    }
            }


            // 0x21 = 0x1 | 0x20. The product number and search hint have no change bit, so a
            // notification for them alone does not refresh them.
            if ((dirtyFlags & 0x21L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.storeProductNumberText
                        viewModelStoreProductNumberText = viewModel.getStoreProductNumberText();
                        // read viewModel.searchHint
                        viewModelSearchHint = viewModel.getSearchHint();
                    }
            }
            // 0x31 = 0x1 | 0x10 | 0x20. isAreaSearchEnabled toggles the area search button; a false
            // value or a null model hides it.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isAreaSearchEnabled
                        viewModelIsAreaSearchEnabled = viewModel.getIsAreaSearchEnabled();
                    }
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelIsAreaSearchEnabled) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read (viewModel.isAreaSearchEnabled) ? (View.VISIBLE) : (View.GONE)
                    viewModelIsAreaSearchEnabledViewVISIBLEViewGONE = ((viewModelIsAreaSearchEnabled) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x23 = 0x1 | 0x2 | 0x20. productName alone refreshes only the product name.
            if ((dirtyFlags & 0x23L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.productName
                        viewModelProductName = viewModel.getProductName();
                    }
            }
        }
        // Each view is written under the same mask that produced its value, so it is only set in
        // passes where that value was read.
        if ((dirtyFlags & 0x29L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.resultsInfoTextview, viewModelResultsInfoText);
            this.resultsInfoTextview.setVisibility(viewModelHasResultsInfoViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.searchAreaButton.setVisibility(viewModelIsAreaSearchEnabledViewVISIBLEViewGONE);
        }
        // Attached only on a full invalidate, which the constructor performs. The callback reads
        // mViewModel at click time, so replacing the model later needs no new listener.
        if ((dirtyFlags & 0x20L) != 0) {
            this.searchAreaButton.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // SearchView's static setSearchHint acts as the binding adapter that applies the hint.
            com.hm.widget.searchview.SearchView.setSearchHint(this.searchView, viewModelSearchHint);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeProductNumber, viewModelStoreProductNumberText);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeProductName, viewModelProductName);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeProductPrice, viewModelProductPrize);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        FindInStoreViewModel viewModel = mViewModel;
        // mViewModel is read once into a local. If no model has been set, the click does nothing.
        if (viewModel != null) {
            viewModel.onAreaSearchButtonClick();
        }
    }

    /**
     * Uses the default DataBindingComponent.
     */
    public static FindInStoreMainLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FindInStoreMainLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.find_in_store_main_layout,
                root, attachToRoot, bindingComponent);
    }

    public static FindInStoreMainLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FindInStoreMainLayoutBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root gets no layout parameters from a container.
        return bind(inflater.inflate(R.layout.find_in_store_main_layout, null, false), bindingComponent);
    }

    public static FindInStoreMainLayoutBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FindInStoreMainLayoutBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from any other layout fails with a
        // RuntimeException.
        if (!"layout/find_in_store_main_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FindInStoreMainLayoutBinding(bindingComponent, view);
    }
}
