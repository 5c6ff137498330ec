/*
 * Keeps the views of the change-password layout in step with a ChangePasswordViewModel. Setting
 * the model, or a change notification from it, ORs a bit into mDirtyFlags and schedules a rebind.
 * executeBindings then takes and clears those bits under the lock and rewrites only the views
 * whose inputs changed. The constructor pulls every view out of the inflated tree by slot index
 * and marks everything dirty, so the first pass fills all bound views. The static inflate and bind
 * methods are the entry points, and bind rejects a root that does not carry this layout's tag.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hm.BR;
import com.hm.R;
import com.hm.login.ChangePasswordViewModel;
import com.hm.widget.TrueTypeEditText;
import com.hm.widget.TrueTypeTextView;

/**
 * Binds ChangePasswordViewModel to the change_password_view layout. Each bit of mDirtyFlags marks
 * one changed source: 0x1 is the view model itself, 0x2 its shouldShowPasswordError, 0x4 its
 * shouldShowPasswordRepeatError, and 0x8 a full invalidate.
 */
public class ChangePasswordViewBinding extends ViewDataBinding {

    /**
     * The layout includes no other layouts, so mapBindings receives null for included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids of views that have an id but no binding expression to their slots in the
     * bindings array. They take slots 9 to 11, after the bound views in slots 0 to 8.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.info_text, 10);
        sViewsWithIds.put(R.id.save_button, 11);
    }

    // views
    public final TrueTypeTextView infoText;
    private final RelativeLayout mboundView0;
    public final TrueTypeTextView passwordErrorText;
    public final TrueTypeEditText passwordField;
    public final TrueTypeTextView passwordFieldTitle;
    public final TrueTypeTextView passwordRepeatErrorText;
    public final TrueTypeEditText passwordRepeatField;
    public final TrueTypeTextView passwordRepeatFieldTitle;
    public final TrueTypeTextView passwordTooltipText;
    public final TrueTypeTextView requiredFieldsText;
    public final TrueTypeTextView saveButton;
    public final Toolbar toolbar;
    // variables
    private ChangePasswordViewModel mViewModel;
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before invalidateAll in
     * the constructor replaces the value with 0x8.
     */
    private long mDirtyFlags = -1L;

    public ChangePasswordViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields. Slot 0 is the view model, which matches
        // updateRegistration(0, ...) and case 0 in onFieldChange.
        super(bindingComponent, root, 1);
        // 12 is the total number of view slots: 0 to 8 are bound views and 9 to 11 are the id-only
        // views from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.infoText = (TrueTypeTextView) bindings[10];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only bound views have their tag cleared; infoText, saveButton and toolbar are found by
        // id and keep their tags untouched.
        this.mboundView0.setTag(null);
        this.passwordErrorText = (TrueTypeTextView) bindings[5];
        this.passwordErrorText.setTag(null);
        this.passwordField = (TrueTypeEditText) bindings[3];
        this.passwordField.setTag(null);
        this.passwordFieldTitle = (TrueTypeTextView) bindings[2];
        this.passwordFieldTitle.setTag(null);
        this.passwordRepeatErrorText = (TrueTypeTextView) bindings[8];
        this.passwordRepeatErrorText.setTag(null);
        this.passwordRepeatField = (TrueTypeEditText) bindings[7];
        this.passwordRepeatField.setTag(null);
        this.passwordRepeatFieldTitle = (TrueTypeTextView) bindings[6];
        this.passwordRepeatFieldTitle.setTag(null);
        this.passwordTooltipText = (TrueTypeTextView) bindings[4];
        this.passwordTooltipText.setTag(null);
        this.requiredFieldsText = (TrueTypeTextView) bindings[1];
        this.requiredFieldsText.setTag(null);
        this.saveButton = (TrueTypeTextView) bindings[11];
        this.toolbar = (Toolbar) bindings[9];
        // Stores this binding on the root view so the binding can be looked up again from that
        // view.
        setRootTag(root);
        // Without this call the views would show layout defaults until the first model change
        // arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because 0x8 falls inside every mask that
                // executeBindings tests (0xf, 0x9, 0xb and 0xd), so any earlier bits would add
                // nothing.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between a recorded change and the next executeBindings, which resets the
            // field to zero.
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
        // returns false, so the caller knows it was not taken.
        if (BR.viewModel == variableId) {
            setViewModel((ChangePasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(ChangePasswordViewModel ViewModel) {
        // Registers the new model as observed field 0 so that its property changes reach
        // onFieldChange, replacing whatever was registered in that slot before.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORed so that bits still pending from earlier changes are kept until the next binding
            // pass.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding itself, not of the model, that the viewModel variable
        // changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    public ChangePasswordViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ChangePasswordViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ChangePasswordViewModel ViewModel, int fieldId) {
        // BR._all sets 0x1, which lies in masks 0x9, 0xb and 0xd, so every view is refreshed as if
        // the model had been replaced. A true result asks for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.shouldShowPasswordError) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.shouldShowPasswordRepeatError) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else {
            // Properties other than the two error flags are ignored here, so the titles and the
            // required-fields text refresh only on 0x1 or 0x8.
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared inside one lock, so a change that arrives while views
        // are updated sets a fresh bit and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // These defaults apply when the model is null. Both error flags stay false, so the fields
        // get the normal background, the error texts are GONE, the tooltip is VISIBLE and the
        // titles are set to null.
        Drawable viewModelShouldShowPasswordErrorPasswordFieldDrawable = null;
        Drawable viewModelShouldShowPasswordRepeatErrorPasswordRepeatFieldDrawable = null;
        Spannable viewModelRequiredFieldsText = null;
        int viewModelShouldShowPasswordErrorViewVISIBLEViewGONE = 0;
        int viewModelShouldShowPasswordErrorViewGONEViewVISIBLE = 0;
        boolean viewModelShouldShowPasswordError = false;
        Spannable viewModelPasswordFieldTitle = null;
        Spannable viewModelRepeatPasswordFieldTitle = null;
        int viewModelShouldShowPasswordRepeatErrorViewVISIBLEViewGONE = 0;
        boolean viewModelShouldShowPasswordRepeatError = false;

        ChangePasswordViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0x9 = 0x1 | 0x8. The three spannable texts have no change bit of their own and are
            // read only when the model is set or everything is invalidated.
            if ((dirtyFlags & 0x9L) != 0) {
                if (viewModel != null) {
                    // read viewModel.repeatPasswordFieldTitle
                    viewModelRepeatPasswordFieldTitle = viewModel.getRepeatPasswordFieldTitle();
                    // read viewModel.requiredFieldsText
                    viewModelRequiredFieldsText = viewModel.getRequiredFieldsText();
                    // read viewModel.passwordFieldTitle
                    viewModelPasswordFieldTitle = viewModel.getPasswordFieldTitle();
                }
            }
            // 0xb = 0x1 | 0x2 | 0x8, so a change to shouldShowPasswordError alone refreshes only
            // the password error views, not the titles or the repeat field.
            if ((dirtyFlags & 0xbL) != 0) {
                if (viewModel != null) {
                    // read viewModel.shouldShowPasswordError
                    viewModelShouldShowPasswordError = viewModel.getShouldShowPasswordError();
                }
                if(viewModelShouldShowPasswordError) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }

                // Worked case: with shouldShowPasswordError true the field gets the error
                // background, passwordErrorText becomes VISIBLE and passwordTooltipText GONE. With
                // false the field gets the normal background and the tooltip and error text swap
                // visibility, so exactly one of the two is shown.
                viewModelShouldShowPasswordErrorPasswordFieldDrawable = ((viewModelShouldShowPasswordError) ? (getDrawableFromResource(passwordField, R.drawable.general_inputfield_error)) : (getDrawableFromResource(passwordField, R.drawable.general_inputfield_normal)));
                viewModelShouldShowPasswordErrorViewGONEViewVISIBLE = ((viewModelShouldShowPasswordError) ? (View.GONE) : (View.VISIBLE));
                viewModelShouldShowPasswordErrorViewVISIBLEViewGONE = ((viewModelShouldShowPasswordError) ? (View.VISIBLE) : (View.GONE));
            }
            // 0xd = 0x1 | 0x4 | 0x8, so a change to shouldShowPasswordRepeatError alone refreshes
            // only the repeat field's error views.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.shouldShowPasswordRepeatError
                    viewModelShouldShowPasswordRepeatError = viewModel.getShouldShowPasswordRepeatError();
                }
                if(viewModelShouldShowPasswordRepeatError) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }

                viewModelShouldShowPasswordRepeatErrorViewVISIBLEViewGONE = ((viewModelShouldShowPasswordRepeatError) ? (View.VISIBLE) : (View.GONE));
                // The repeat field has no tooltip, so only its error text and background follow
                // the flag.
                viewModelShouldShowPasswordRepeatErrorPasswordRepeatFieldDrawable = ((viewModelShouldShowPasswordRepeatError) ? (getDrawableFromResource(passwordRepeatField, R.drawable.general_inputfield_error)) : (getDrawableFromResource(passwordRepeatField, R.drawable.general_inputfield_normal)));
            }
        }
        // Each view is written under the same mask that computed its value, so a view is set only
        // in a pass where its value was actually read from the model.
        if ((dirtyFlags & 0xbL) != 0) {
            passwordErrorText.setVisibility(viewModelShouldShowPasswordErrorViewVISIBLEViewGONE);
            android.databinding.adapters.ViewBindingAdapter.setBackground(passwordField, viewModelShouldShowPasswordErrorPasswordFieldDrawable);
            passwordTooltipText.setVisibility(viewModelShouldShowPasswordErrorViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // With a null model these calls set null text and clear the titles.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordFieldTitle, viewModelPasswordFieldTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordRepeatFieldTitle, viewModelRepeatPasswordFieldTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.requiredFieldsText, viewModelRequiredFieldsText);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            passwordRepeatErrorText.setVisibility(viewModelShouldShowPasswordRepeatErrorViewVISIBLEViewGONE);
            android.databinding.adapters.ViewBindingAdapter.setBackground(passwordRepeatField, viewModelShouldShowPasswordRepeatErrorPasswordRepeatFieldDrawable);
        }
    }

    /**
     * Uses the default DataBindingComponent.
     */
    public static ChangePasswordViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ChangePasswordViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.change_password_view, root,
                attachToRoot, bindingComponent);
    }

    public static ChangePasswordViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ChangePasswordViewBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root gets no layout parameters from a container.
        return bind(inflater.inflate(R.layout.change_password_view, null, false), bindingComponent);
    }

    public static ChangePasswordViewBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ChangePasswordViewBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag, and a view inflated from any other layout fails
        // here with a RuntimeException.
        if (!"layout/change_password_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChangePasswordViewBinding(bindingComponent, view);
    }
}
