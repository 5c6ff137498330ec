/*
 * Binds the search_view_widget layout: a root ConstraintLayout with a focusable frame, a search
 * icon, an edit text and a clear button, mapped into five slots. The constructor reads the slots,
 * clears the root's mapping tag, stores the binding on the root and marks it dirty.
 * executeBindings only resets that flag, because the layout has no variables or observed fields.
 * The inflate overloads without a parent go through bind, which checks that the root carries this
 * layout's tag.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hm.R;
import com.hm.widget.TrueTypeEditText;

public class SearchViewWidgetBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    /**
     * Four ids fill slots 1 to 4, in the order frame, icon, edit text, clear button.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageButton clearButton;
    public final TrueTypeEditText editText;
    public final FrameLayout focusableFrameLayout;
    public final ImageView searchIcon;
    private final ConstraintLayout mboundView0;
    /**
     * 1 when a rebind is pending, 0 after executeBindings.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.focusable_frame_layout, 1);
        sViewsWithIds.put(R.id.search_icon, 2);
        sViewsWithIds.put(R.id.edit_text, 3);
        sViewsWithIds.put(R.id.clear_button, 4);
    }

    public SearchViewWidgetBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, which leaves onFieldChange always returning false.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Five slots; the casts below must match the indices in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        clearButton = (ImageButton) bindings[4];
        editText = (TrueTypeEditText) bindings[3];
        focusableFrameLayout = (FrameLayout) bindings[1];
        mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag that marked the root during mapping.
        mboundView0.setTag(null);
        searchIcon = (ImageView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks the whole layout dirty and then schedules a pass.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True only between an invalidation and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so every change is declined.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and stores nothing.
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Taken and cleared under the lock; no view values follow.
            mDirtyFlags = 0;
        }
    }

    public static SearchViewWidgetBinding inflate(LayoutInflater inflater,
                                                  ViewGroup viewGroup, boolean attachToParent) {
        return inflate(inflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchViewWidgetBinding inflate(LayoutInflater inflater,
                                                  ViewGroup viewGroup, boolean attachToParent,
                                                  android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.search_view_widget, viewGroup, attachToParent,
                bindingComponent);
    }

    public static SearchViewWidgetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchViewWidgetBinding inflate(LayoutInflater inflater,
                                                  android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks the tag in bind.
        return bind(inflater.inflate(R.layout.search_view_widget, null, false), bindingComponent);
    }

    public static SearchViewWidgetBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchViewWidgetBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view whose tag is null or names another layout causes a RuntimeException here.
        if (!"layout/search_view_widget_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SearchViewWidgetBinding(bindingComponent, view);
    }
}
