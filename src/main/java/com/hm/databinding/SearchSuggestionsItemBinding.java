/*
 * Binds the search_suggestions_item layout: a root ConstraintLayout holding an icon and a text
 * view, mapped into three slots. The constructor reads the slots, clears the root's mapping tag,
 * stores the binding on the root and marks it dirty. There are no variables or observed fields, so
 * the dirty flag is the only state, and executeBindings just resets it. The inflate overloads
 * without a parent go through bind, which checks the root's layout tag.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hm.R;
import com.hm.widget.TrueTypeTextView;

public class SearchSuggestionsItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    /**
     * The icon and the text view are found by id in slots 1 and 2.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView iconImageView;
    public final TrueTypeTextView suggestionTextview;
    private final ConstraintLayout mboundView0;
    /**
     * 1 while a rebind is pending, 0 after executeBindings.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_image_view, 1);
        sViewsWithIds.put(R.id.suggestion_textview, 2);
    }

    public SearchSuggestionsItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observed fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Three slots; index 0 is the root ConstraintLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        iconImageView = (ImageView) bindings[1];
        mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the mapping tag before setRootTag places the binding on the root.
        mboundView0.setTag(null);
        suggestionTextview = (TrueTypeTextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // A single flag value stands for the whole layout.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero only until the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Declines every change report.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id without storing it.
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Resets the flag under the lock; nothing is written to the views.
            mDirtyFlags = 0;
        }
    }

    public static SearchSuggestionsItemBinding inflate(LayoutInflater inflater, ViewGroup viewGroup,
                                                       boolean attachToParent) {
        return inflate(inflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchSuggestionsItemBinding inflate(LayoutInflater inflater, ViewGroup viewGroup,
                                                       boolean attachToParent, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.search_suggestions_item, viewGroup, attachToParent, bindingComponent);
    }

    public static SearchSuggestionsItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchSuggestionsItemBinding inflate(LayoutInflater inflater,
                                                       android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached from a parent, then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.search_suggestions_item, null, false), bindingComponent);
    }

    public static SearchSuggestionsItemBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static SearchSuggestionsItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException for a null tag or a tag from another layout.
        if (!"layout/search_suggestions_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SearchSuggestionsItemBinding(bindingComponent, view);
    }
}
