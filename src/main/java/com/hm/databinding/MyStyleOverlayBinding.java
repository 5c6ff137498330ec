/*
 * Binds the views of the my_style_overlay layout to typed fields, and keeps a nested binding for
 * the included bottom-bar layout in step with it. The constructor maps the inflated tree into four
 * slots, registers the included binding as a contained child and marks everything dirty.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings first act on this
 * binding and then pass the call on to the child, so the two always rebind together. The static
 * inflate overloads without a parent go through bind, which checks the root's layout tag before
 * building.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hm.BR;
import com.hm.R;
import com.hm.features.myfeed.MyStyleOverlay;

public class MyStyleOverlayBinding extends ViewDataBinding {
    /**
     * Describes the single include: view slot 1 hosts my_style_style_with_bottom_bar, and that
     * layout's binding is stored in slot 2.
     */
    private static final IncludedLayouts sIncludes;
    /**
     * Maps the list's view id to slot 3 so mapBindings can locate it by id rather than by tag.
     */
    private static final SparseIntArray sViewsWithIds;
    public final MyStyleStyleWithBottomBarBinding myStyleStylewithBottomBarLayout;
    public final RecyclerView mystyleOverlayList;
    public final LinearLayout mystyleProductsContainer;
    private final MyStyleOverlay mboundView0;
    /**
     * Bit 0 (value 1) means the included binding reported a full change. Bit 1 (value 2) means the
     * whole layout was invalidated. Zero means nothing is pending.
     */
    private long mDirtyFlags;

    static {
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(1, new String[]{"my_style_style_with_bottom_bar"}, new int[]{2}, new int[]{R.layout.my_style_style_with_bottom_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mystyle_overlay_list, 3);
    }

    public MyStyleOverlayBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields; field 0 is the included binding, which
        // onFieldChange handles.
        super(bindingComponent, root, 1);
        // All bits are set until invalidateAll below replaces the value with 2.
        mDirtyFlags = -1;
        // Slots: 0 is the root overlay, 1 the products container, 2 the included binding and 3 the
        // list. The casts below depend on this order.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        mboundView0 = (MyStyleOverlay) bindings[0];
        // Clears the marker tag that was read during mapping; setRootTag then gives the root its
        // binding tag.
        mboundView0.setTag(null);
        myStyleStylewithBottomBarLayout = (MyStyleStyleWithBottomBarBinding) bindings[2];
        // Registers the child so that its rebinds are driven from this binding.
        setContainedBinding(myStyleStylewithBottomBarLayout);
        mystyleOverlayList = (RecyclerView) bindings[3];
        mystyleProductsContainer = (LinearLayout) bindings[1];
        mystyleProductsContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 1 and drops any pending bit 0, because a full rebind covers that case.
            mDirtyFlags = 2;
        }
        // The child is invalidated as well, so a single call dirties both layouts.
        myStyleStylewithBottomBarLayout.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout counts as pending here, because executeBindings runs
        // it.
        if (myStyleStylewithBottomBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so that the included layout follows the same lifecycle.
        myStyleStylewithBottomBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Field 0 is the included binding; any other id falls through and returns false.
                return onChangeMyStyleStylewithBottomBarLayout((MyStyleStyleWithBottomBarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeMyStyleStylewithBottomBarLayout(MyStyleStyleWithBottomBarBinding MyStyleStylewithBottomBarLayout, int fieldId) {
        // Only a change to all of the child's fields marks this binding dirty (bit 0). A
        // single-field change returns false and leaves the flags unchanged.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and stores nothing, so setting a variable has no effect on the
        // views.
        return true;
    }

    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change flagged during the rebind leaves
            // a fresh nonzero value for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Flushes the included layout in the same pass; this binding writes no view values of its
        // own.
        executeBindingsOn(myStyleStylewithBottomBarLayout);
    }

    public static MyStyleOverlayBinding inflate(LayoutInflater inflater, ViewGroup viewGroup,
                                                boolean attachToParent) {
        return inflate(inflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleOverlayBinding inflate(LayoutInflater inflater, ViewGroup viewGroup,
                                                boolean attachToParent, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.my_style_overlay, viewGroup, attachToParent, bindingComponent);
    }

    public static MyStyleOverlayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleOverlayBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then lets bind verify the root tag.
        return bind(inflater.inflate(R.layout.my_style_overlay, null, false), bindingComponent);
    }

    public static MyStyleOverlayBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleOverlayBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view from another layout fails this check, and so does one whose tag is null; in that
        // case the message ends in "null".
        if (!"layout/my_style_overlay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyStyleOverlayBinding(bindingComponent, view);
    }
}
