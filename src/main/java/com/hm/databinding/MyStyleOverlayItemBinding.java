/*
 * Gives typed access to the views of the my_style_overlay_item layout: nine slots including the
 * root, with no variables, includes or observed fields. The constructor maps the tree once,
 * assigns each field from its slot and marks the binding dirty. executeBindings later only clears
 * that dirty state, because nothing here writes view values. The static inflate overloads without
 * a parent go through bind, which accepts only a root tagged for this layout.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.images.AspectLockedImageView;
import com.hm.widget.TrueTypeTextView;

public class MyStyleOverlayItemBinding extends ViewDataBinding {
    /**
     * Null, because this layout includes no other layouts.
     */
    private static final IncludedLayouts sIncludes;
    /**
     * Seven views are found by id, in slots 2 to 8; slots 0 and 1 are reached through their tags
     * instead.
     */
    private static final SparseIntArray sViewsWithIds;
    public final AspectLockedImageView imageComponentMainImage;
    public final ImageView mystyleOverlayFavoriteButton;
    public final FrameLayout mystyleOverlayFavoriteContainer;
    public final ProgressBar mystyleOverlayFavoriteProgress;
    public final RelativeLayout mystyleOverlayItemBottomBar;
    public final TrueTypeTextView mystyleOverlayItemTextviewSale;
    public final TrueTypeTextView mystyleOverlayItemVisualMarkerText;
    public final View priceInfoLayout;
    private final RelativeLayout mboundView0;
    /**
     * 1 while a rebind is pending and 0 after executeBindings; -1 only briefly inside the
     * constructor.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.price_info_layout, 2);
        sViewsWithIds.put(R.id.image_component_main_image, 3);
        sViewsWithIds.put(R.id.mystyle_overlay_item_textview_sale, 4);
        sViewsWithIds.put(R.id.mystyle_overlay_item_visual_marker_text, 5);
        sViewsWithIds.put(R.id.mystyle_overlay_favorite_container, 6);
        sViewsWithIds.put(R.id.mystyle_overlay_favorite_progress, 7);
        sViewsWithIds.put(R.id.mystyle_overlay_favorite_button, 8);
    }

    public MyStyleOverlayItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, which is why onFieldChange has no case to handle.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Nine slots: 0 is the root, 1 the bottom bar, and 2 to 8 the id-mapped views listed in
        // the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        imageComponentMainImage = (AspectLockedImageView) bindings[3];
        mboundView0 = (RelativeLayout) bindings[0];
        // Clears the marker tag that was read during mapping.
        mboundView0.setTag(null);
        mystyleOverlayFavoriteButton = (ImageView) bindings[8];
        mystyleOverlayFavoriteContainer = (FrameLayout) bindings[6];
        mystyleOverlayFavoriteProgress = (ProgressBar) bindings[7];
        mystyleOverlayItemBottomBar = (RelativeLayout) bindings[1];
        // The bottom bar has no entry in sViewsWithIds and was found by its tag, so that tag is
        // cleared as well.
        mystyleOverlayItemBottomBar.setTag(null);
        mystyleOverlayItemTextviewSale = (TrueTypeTextView) bindings[4];
        mystyleOverlayItemVisualMarkerText = (TrueTypeTextView) bindings[5];
        priceInfoLayout = (View) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // One flag value covers the whole layout, since no individual field is observed.
            mDirtyFlags = 1;
        }
        // Schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero only between an invalidation and the following executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every change report is declined.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and stores nothing; no variable reaches the views.
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing under the lock keeps an invalidateAll that runs concurrently
            // from being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static MyStyleOverlayItemBinding inflate(LayoutInflater inflater, ViewGroup viewGroup,
                                                    boolean attachToParent) {
        return inflate(inflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleOverlayItemBinding inflate(LayoutInflater inflater, ViewGroup viewGroup,
                                                    boolean attachToParent, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.my_style_overlay_item, viewGroup, attachToParent, bindingComponent);
    }

    public static MyStyleOverlayItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleOverlayItemBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then hands the root to bind for the tag check.
        return bind(inflater.inflate(R.layout.my_style_overlay_item, null, false), bindingComponent);
    }

    public static MyStyleOverlayItemBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleOverlayItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's marker, including a null tag, by
        // throwing a RuntimeException.
        if (!"layout/my_style_overlay_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyStyleOverlayItemBinding(bindingComponent, view);
    }
}
