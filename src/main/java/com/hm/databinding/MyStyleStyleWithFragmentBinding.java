/*
 * Binds the three views of the my_style_style_with_fragment layout: the root, a resizable image
 * and a product overlay container. The constructor maps the tree into three slots, clears the
 * root's mapping tag, stores the binding on the root and marks it dirty. The dirty flag is the
 * only mutable state; executeBindings resets it and writes nothing to the views. The static
 * inflate overloads lead to a constructor call, and those without a parent go through bind's tag
 * check first.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.images.ResizableImageView;

public class MyStyleStyleWithFragmentBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    /**
     * Two ids fill slots 1 and 2, and the root takes slot 0.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ResizableImageView myStyleArticleSliderImage;
    public final RelativeLayout mystyleProductOverlayContainer;
    private final RelativeLayout mboundView0;
    /**
     * 1 while a rebind is pending, 0 after executeBindings.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.my_style_article_slider_image, 1);
        sViewsWithIds.put(R.id.mystyle_product_overlay_container, 2);
    }

    public MyStyleStyleWithFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, matching the empty onFieldChange.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Three slots: 0 is the root, 1 the slider image and 2 the overlay container.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tag that marked the root during mapping; setRootTag then stores the binding
        // there.
        mboundView0.setTag(null);
        myStyleArticleSliderImage = (ResizableImageView) bindings[1];
        mystyleProductOverlayContainer = (RelativeLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks the whole layout for rebinding, then asks for a scheduled pass.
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
        // No observed fields, so no change is ever accepted.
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
            // Taken and cleared under the lock, so an invalidation made concurrently is not lost.
            mDirtyFlags = 0;
        }
    }

    public static MyStyleStyleWithFragmentBinding inflate(LayoutInflater inflater,
                                                          ViewGroup viewGroup, boolean attachToParent) {
        return inflate(inflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleStyleWithFragmentBinding inflate(LayoutInflater inflater,
                                                          ViewGroup viewGroup, boolean attachToParent,
                                                          android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.my_style_style_with_fragment, viewGroup, attachToParent,
                bindingComponent);
    }

    public static MyStyleStyleWithFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleStyleWithFragmentBinding inflate(LayoutInflater inflater,
                                                          android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and verifies the root tag in bind.
        return bind(inflater.inflate(R.layout.my_style_style_with_fragment, null, false), bindingComponent);
    }

    public static MyStyleStyleWithFragmentBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleStyleWithFragmentBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root with a null tag or another layout's tag is rejected with a RuntimeException.
        if (!"layout/my_style_style_with_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyStyleStyleWithFragmentBinding(bindingComponent, view);
    }
}
