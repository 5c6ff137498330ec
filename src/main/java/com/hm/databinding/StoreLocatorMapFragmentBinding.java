/*
 * Connects the store_locator_map_fragment layout to a StoreLocatorMapFragment so that clicks on
 * the expand-map button reach that fragment. It observes nothing: the constructor registers zero
 * observable slots and onFieldChange always returns false. executeBindings acts only on the
 * invalidate-all bit, which attaches the click listener. setMapFragment changes nothing on screen
 * and only decides which object receives the next click.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.hm.BR;
import com.hm.R;
import com.hm.features.storelocator.map.StoreLocatorMapFragment;

public class StoreLocatorMapFragmentBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the map view is found by id, in slot 2. The constructor reads slots 0 and 1 as well.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.store_locator_map_view, 2);
    }
    public final FloatingActionButton expandMapButton;
    public final ConstraintLayout storeLocatorMapContainer;
    public final MapView storeLocatorMapView;
    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces that with 0x2.
     */
    private long mDirtyFlags = -1L;
    private StoreLocatorMapFragment mMapFragment;
    private final View.OnClickListener expandMapClickListener;

    public StoreLocatorMapFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.expandMapButton = (FloatingActionButton) bindings[1];
        this.expandMapButton.setTag(null);
        this.storeLocatorMapContainer = (ConstraintLayout) bindings[0];
        this.storeLocatorMapContainer.setTag(null);
        // Unlike the other two views, the map view keeps its tag.
        this.storeLocatorMapView = (MapView) bindings[2];
        setRootTag(root);
        // listeners
        this.expandMapClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit executeBindings checks, so this is what makes the click listener
            // get attached.
            mDirtyFlags = 0x2L;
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
        // Only BR.mapFragment is accepted. Any other id returns false and stores nothing.
        if (BR.mapFragment == variableId) {
            setMapFragment((StoreLocatorMapFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMapFragment(StoreLocatorMapFragment MapFragment) {
        this.mMapFragment = MapFragment;
        synchronized (this) {
            // 0x1 makes hasPendingBindings return true and triggers a rebind. executeBindings has
            // no step for this bit, because the fragment is read when a click happens.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.mapFragment);
        super.requestRebind();
    }

    public StoreLocatorMapFragment getMapFragment() {
        return mMapFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so there is never a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        com.hm.features.storelocator.map.StoreLocatorMapFragment mapFragment = mMapFragment;
        // When only the fragment has changed (0x1), this test fails and the listener already in
        // place is kept.
        if ((dirtyFlags & 0x2L) != 0) {

            this.expandMapButton.setOnClickListener(expandMapClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int mSourceId , View callbackArg_0) {
        // mapFragment != null
        boolean mapFragmentJavaLangObjectNull = false;
        com.hm.features.storelocator.map.StoreLocatorMapFragment mapFragment = mMapFragment;


        // A click before any fragment is set is ignored.
        mapFragmentJavaLangObjectNull = (mapFragment) != (null);
        if (mapFragmentJavaLangObjectNull) {


            mapFragment.onExpandMapButtonClick();
        }
    }

    public static StoreLocatorMapFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static StoreLocatorMapFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent component) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.store_locator_map_fragment, root, attachToRoot, component);
    }

    public static StoreLocatorMapFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static StoreLocatorMapFragmentBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent component) {
        // The layout is inflated without a parent and then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.store_locator_map_fragment, null, false), component);
    }

    public static StoreLocatorMapFragmentBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static StoreLocatorMapFragmentBinding bind(View view, android.databinding.DataBindingComponent component) {
        // The check fails for any view that is not the root of this layout, which raises a
        // RuntimeException.
        if (!"layout/store_locator_map_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new StoreLocatorMapFragmentBinding(component, view);
    }
    /* flag mapping
        flag 0 (0x1L): mapFragment
        flag 1 (0x2L): null
    flag mapping end*/
}
