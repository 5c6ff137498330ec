/*
 * Binds the five views of the my_style_style_with_bottom_bar layout, whose root is the bottom-bar
 * container itself. MyStyleOverlayBinding builds this binding from its include slot, and calls
 * this binding's invalidateAll, hasPendingBindings and lifecycle owner from its own methods. It
 * also runs this binding's executeBindings inside its own pass. On its own, this binding only
 * tracks a single dirty flag. It can also be built directly through the inflate and bind
 * overloads.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.widget.TrueTypeTextView;

public class MyStyleStyleWithBottomBarBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    /**
     * Four ids fill slots 1 to 4; the root takes slot 0.
     */
    private static final SparseIntArray sViewsWithIds;
    public final RelativeLayout mystyleOverlayCloseButton;
    public final TrueTypeTextView mystyleOverlayTitle;
    public final ImageView mystyleStylewithArrow;
    public final RelativeLayout mystyleStylewithBottomBar;
    public final View mystyleStylewithGradiantTop;
    /**
     * 1 when a rebind is pending, 0 once executeBindings has run.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mystyle_stylewith_gradiant_top, 1);
        sViewsWithIds.put(R.id.mystyle_overlay_close_button, 2);
        sViewsWithIds.put(R.id.mystyle_overlay_title, 3);
        sViewsWithIds.put(R.id.mystyle_stylewith_arrow, 4);
    }

    public MyStyleStyleWithBottomBarBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observed fields, so onFieldChange always returns false.
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Five slots in all; the casts below rely on the indices set in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        mystyleOverlayCloseButton = (RelativeLayout) bindings[2];
        mystyleOverlayTitle = (TrueTypeTextView) bindings[3];
        mystyleStylewithArrow = (ImageView) bindings[4];
        mystyleStylewithBottomBar = (RelativeLayout) bindings[0];
        // The root is a public field here, and its mapping tag is cleared the same way as in the
        // other bindings.
        mystyleStylewithBottomBar.setTag(null);
        mystyleStylewithGradiantTop = (View) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Also reached through the including overlay binding's invalidateAll, which makes this
            // flag nonzero whenever the parent is invalidated.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // The overlay binding reads this result to decide whether it has pending work itself.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Declines every change report, because nothing is observed.
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id without storing it.
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Clears the pending state; no view values are written in this layout.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static MyStyleStyleWithBottomBarBinding inflate(LayoutInflater inflater,
                                                           ViewGroup viewGroup, boolean attachToParent) {
        return inflate(inflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleStyleWithBottomBarBinding inflate(LayoutInflater inflater,
                                                           ViewGroup viewGroup, boolean attachToParent,
                                                           android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.my_style_style_with_bottom_bar, viewGroup, attachToParent, bindingComponent);
    }

    public static MyStyleStyleWithBottomBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleStyleWithBottomBarBinding inflate(LayoutInflater inflater,
                                                           android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and passes the result through bind's tag check.
        return bind(inflater.inflate(R.layout.my_style_style_with_bottom_bar, null, false), bindingComponent);
    }

    public static MyStyleStyleWithBottomBarBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleStyleWithBottomBarBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws when the root's tag is missing or belongs to another layout.
        if (!"layout/my_style_style_with_bottom_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyStyleStyleWithBottomBarBinding(bindingComponent, view);
    }
}
