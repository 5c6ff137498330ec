/*
 * Connects the store_locator layout's views to a StoreLocatorViewModel and sends clicks on the
 * search-area button back to that model. The constructor finds every view once through
 * mapBindings. setViewModel and the model's change callbacks then set bits in mDirtyFlags and ask
 * for a rebind. executeBindings takes and clears those bits under a lock, calls only the model
 * getters whose bits are set, and pushes the results into the views. The static inflate and bind
 * methods build instances, and bind first checks the root view's tag.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hm.BR;
import com.hm.R;
import com.hm.features.storelocator.StoreLocatorViewModel;
import com.hm.features.storelocator.map.MapOverlay;
import com.hm.widget.TrueTypeButton;
import com.hm.widget.TrueTypeTextView;
import com.hm.widget.searchview.SearchView;

public class StoreLocatorBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slots in the bindings array, covering slots 4 to 9 only. The
     * constructor also reads slots 0 to 3, which this table does not list.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.storelocator_searchbar_area, 4);
        sViewsWithIds.put(R.id.store_locator_title, 5);
        sViewsWithIds.put(R.id.view_pager, 6);
        sViewsWithIds.put(R.id.tab_layout, 7);
        sViewsWithIds.put(R.id.store_locator_fragment_loading_spinner, 8);
        sViewsWithIds.put(R.id.store_details_overlay, 9);
    }
    private final RelativeLayout mboundView0;
    public final TrueTypeTextView resultsInfoTextview;
    public final TrueTypeButton searchAreaButton;
    public final SearchView searchView;
    public final MapOverlay storeDetailsOverlay;
    public final ImageView storeLocatorFragmentLoadingSpinner;
    public final TrueTypeTextView storeLocatorTitle;
    public final LinearLayout storelocatorSearchbarArea;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces that with 0x8. The
     * bit meanings are in the flag mapping at the end of the class, and every read or write
     * happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    private StoreLocatorViewModel mViewModel;
    private final View.OnClickListener areaSearchClickListener;

    public StoreLocatorBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Fills a 10-slot array whose indexes match the casts below and the values in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only the views in slots 0 to 3 have their tags cleared. The views found by id keep
        // theirs.
        this.mboundView0.setTag(null);
        this.resultsInfoTextview = (TrueTypeTextView) bindings[2];
        this.resultsInfoTextview.setTag(null);
        this.searchAreaButton = (TrueTypeButton) bindings[3];
        this.searchAreaButton.setTag(null);
        this.searchView = (SearchView) bindings[1];
        this.searchView.setTag(null);
        this.storeDetailsOverlay = (MapOverlay) bindings[9];
        this.storeLocatorFragmentLoadingSpinner = (ImageView) bindings[8];
        this.storeLocatorTitle = (TrueTypeTextView) bindings[5];
        this.storelocatorSearchbarArea = (LinearLayout) bindings[4];
        this.tabLayout = (TabLayout) bindings[7];
        this.viewPager = (ViewPager) bindings[6];
        setRootTag(root);
        // listeners
        this.areaSearchClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so pending bits 0x1 to 0x4 are dropped. That costs
            // nothing, because 0x8 is inside each mask 0xb, 0xd and 0x9, so every view is
            // refreshed and the click listener is attached.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted. Any other id returns false and stores nothing. A value of
        // the wrong type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((StoreLocatorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(StoreLocatorViewModel ViewModel) {
        // Registering slot 0 makes the model's property notifications arrive in onFieldChange with
        // localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x1 is part of all three update masks, so a new model (or null) refreshes the text,
            // the button visibility and the hint.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public StoreLocatorViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other id changes nothing.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((StoreLocatorViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * BR._all marks the whole model as changed (0x1). BR.resultsInfoText marks resultsInfoText
     * (0x2) and BR.isAreaSearchEnabled marks isAreaSearchEnabled (0x4). Any other field returns
     * false and schedules nothing.
     */
    private boolean onChangeViewModel(StoreLocatorViewModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.resultsInfoText) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == BR.isAreaSearchEnabled) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared in one locked step. A change that arrives while the
            // views are updating sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String viewModelSearchHint = null;
        java.lang.String viewModelResultsInfoText = null;
        boolean viewModelResultsInfoTextJavaLangObjectNull = false;
        int viewModelResultsInfoTextViewVISIBLEViewGONE = 0;
        boolean viewModelIsAreaSearchEnabled = false;
        int viewModelIsAreaSearchEnabledSearchAreaButtonVISIBLEViewGONE = 0;
        com.hm.features.storelocator.StoreLocatorViewModel viewModel = mViewModel;

        // 0xf covers all four mapped bits, so if none is set, no model getter is called.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xb is the model, resultsInfoText and invalidate-all. For example, a resultsInfoText
            // change sets 0x2: 0x2 & 0xb is non-zero, so the text is reread, while 0x2 & 0xd is 0,
            // so the button's visibility is left alone.
            if ((dirtyFlags & 0xbL) != 0) {

                viewModelResultsInfoText = ((viewModel) != (null)) ? viewModel.getResultsInfoText() : null;

                viewModelResultsInfoTextJavaLangObjectNull = ((viewModelResultsInfoText) != (null));
                if ((dirtyFlags & 0xbL) != 0) {
                    if (viewModelResultsInfoTextJavaLangObjectNull) {
                        // 0x20 and 0x10 sit above the four mapped bits and are set only in the
                        // local copy, to record which way the null test went.
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }

                // Null text, including the case where the model itself is null, hides the view
                // with GONE. Any non-null string makes it VISIBLE.
                viewModelResultsInfoTextViewVISIBLEViewGONE = ((viewModelResultsInfoTextJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0xdL) != 0) {

                // A null model counts as false, which hides the button.
                viewModelIsAreaSearchEnabled = ((viewModel) != (null)) ? viewModel.getIsAreaSearchEnabled() : false;
                if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModelIsAreaSearchEnabled) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }

                viewModelIsAreaSearchEnabledSearchAreaButtonVISIBLEViewGONE = ((viewModelIsAreaSearchEnabled) ? (View.VISIBLE) : (android.view.View.GONE));
            }
            // The hint has no flag of its own, so onChangeViewModel rejects a notification for it.
            // A new hint therefore shows only after setViewModel or invalidateAll.
            if ((dirtyFlags & 0x9L) != 0) {

                viewModelSearchHint = ((viewModel) != (null)) ? viewModel.getSearchHint() : null;
            }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.resultsInfoTextview, viewModelResultsInfoText);
            this.resultsInfoTextview.setVisibility(viewModelResultsInfoTextViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // searchAreaButton's visibility is recalculated only for the 0xd bits, so a
            // resultsInfoText change alone never touches it.
            this.searchAreaButton.setVisibility(viewModelIsAreaSearchEnabledSearchAreaButtonVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The listener is attached only on invalidate-all. Swapping the model does not need to
            // reattach it, because the click reads mViewModel at the moment it happens.
            this.searchAreaButton.setOnClickListener(areaSearchClickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            SearchView.setSearchHint(this.searchView, viewModelSearchHint);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int mSourceId , View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        com.hm.features.storelocator.StoreLocatorViewModel viewModel = mViewModel;


        // A click while no model is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onAreaSearchButtonClick();
        }
    }

    public static StoreLocatorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static StoreLocatorBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent component) {
        // R.layout.store_locator is inflated and bound in one step, attached to root only when
        // attachToRoot is true.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.store_locator, root, attachToRoot, component);
    }

    public static StoreLocatorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static StoreLocatorBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent component) {
        // The layout is inflated with no parent and then passed through bind, so it gets the same
        // tag check.
        return bind(inflater.inflate(R.layout.store_locator, null, false), component);
    }

    public static StoreLocatorBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static StoreLocatorBinding bind(View view, android.databinding.DataBindingComponent component) {
        // bind throws a RuntimeException if the view is not the root of this layout, because only
        // that root carries this tag.
        if (!"layout/store_locator_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new StoreLocatorBinding(component, view);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.resultsInfoText
        flag 2 (0x4L): viewModel.isAreaSearchEnabled
        flag 3 (0x8L): null
    flag mapping end*/
}
