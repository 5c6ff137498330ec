/*
 * Binds one store's details to a map overlay layout and routes its clicks to a handler object.
 * Each setter stores a value, sets one bit in mDirtyFlags and asks for a rebind; executeBindings
 * later takes and clears those bits and updates only the views that depend on a changed value. The
 * bits are 0x1 store sizes, 0x2 shouldShowPhone, 0x4 handlers, 0x8 store, 0x10 opening date and
 * 0x20 full refresh. Each view mask includes 0x20, so a full refresh rewrites every view. Clicks
 * on three views go through numbered callbacks into _internalCallbackOnClick, which reads the
 * current handlers and store at click time.
 */
package com.hm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.hm.BR;
import com.hm.R;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.map.MapOverlay;
import com.hm.utils.CollectionUtil;
import com.hm.utils.StringUtil;

import java.util.List;

public class StoreLocatorMapOverlayBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout has no included sub-layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 14 to 22 of the bindings array, for views found by id that no
     * expression updates; slots 0 to 13 are the views the binding writes to.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.store_locator_overlay, 14);
        sViewsWithIds.put(R.id.store_locator_overlay_scrollable_container, 15);
        sViewsWithIds.put(R.id.store_locator_overlay_address_container, 16);
        sViewsWithIds.put(R.id.icon_location_pin, 17);
        sViewsWithIds.put(R.id.store_locator_overlay_store_opening_hours_title, 18);
        sViewsWithIds.put(R.id.store_locator_overlay_store_opening_date_title, 19);
        sViewsWithIds.put(R.id.store_locator_overlay_store_opening_hours_exception_title, 20);
        sViewsWithIds.put(R.id.icon_phone, 21);
        sViewsWithIds.put(R.id.store_locator_overlay_store_customer_service_title, 22);
    }

    /**
     * Each public view is taken from the bindings array in the constructor and never reassigned,
     * so callers may hold on to these references for the binding's lifetime.
     */
    @NonNull
    public final android.widget.ImageView iconLocationPin;
    @NonNull
    public final android.widget.ImageView iconPhone;
    @NonNull
    public final android.support.design.widget.FloatingActionButton mapOverlayFloatingButton;
    @NonNull
    public final android.support.design.widget.CoordinatorLayout overlayCoordinator;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorOverlay;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorOverlayAddressContainer;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorOverlayBottomButton;
    @NonNull
    public final android.support.v4.widget.NestedScrollView storeLocatorOverlayScrollableContainer;
    @NonNull
    public final android.widget.TextView storeLocatorOverlaySizeText;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreAddressText;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreCustomerServiceText;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreCustomerServiceTitle;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreName;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreOpeningDateText;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreOpeningDateTitle;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreOpeningHoursExceptionText;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreOpeningHoursExceptionTitle;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreOpeningHoursText;
    @NonNull
    public final com.hm.widget.TrueTypeTextView storeLocatorOverlayStoreOpeningHoursTitle;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorStoreCustomerServiceContainer;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorStoreOverlayHoursContainer;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorStoreOverlayHoursExceptionContainer;
    @NonNull
    public final android.widget.RelativeLayout storeLocatorStoreOverlayOpeningDateContainer;
    // variables
    @Nullable
    private SpannableStringBuilder mStoreSizes;
    /**
     * Primitive with a default of false, so the customer service container stays hidden and the
     * bottom button visible until a caller sets it.
     */
    private boolean mShouldShowPhone;
    @Nullable
    private MapOverlay.MapOverlayHandlers mMapOverlayHandlers;
    @Nullable
    private Store mStore;
    @Nullable
    private String mOpeningDate;
    /**
     * Starts with every bit set, but the constructor's invalidateAll call replaces that with 0x20
     * before any binding pass. It is read and written only under the binding's own lock.
     */
    private long mDirtyFlags = -1;

    // OnClickListener
    private final android.view.View.OnClickListener mCallback9;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback8;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback10;

    /**
     * Gathers the 23 views of the inflated layout and keeps typed references to them. Views the
     * binding writes to get their tag cleared, the root keeps the binding through setRootTag, and
     * a full refresh is queued last.
     */
    public StoreLocatorMapOverlayBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 23 is the total slot count: 14 expression-bound views (0 to 13) plus the 9 id-only views
        // listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.iconLocationPin = (android.widget.ImageView) bindings[17];
        this.iconPhone = (android.widget.ImageView) bindings[21];
        this.mapOverlayFloatingButton = (android.support.design.widget.FloatingActionButton) bindings[1];
        this.mapOverlayFloatingButton.setTag(null);
        this.overlayCoordinator = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.overlayCoordinator.setTag(null);
        this.storeLocatorOverlay = (android.widget.RelativeLayout) bindings[14];
        this.storeLocatorOverlayAddressContainer = (android.widget.RelativeLayout) bindings[16];
        this.storeLocatorOverlayBottomButton = (android.widget.RelativeLayout) bindings[13];
        this.storeLocatorOverlayBottomButton.setTag(null);
        this.storeLocatorOverlayScrollableContainer = (android.support.v4.widget.NestedScrollView) bindings[15];
        this.storeLocatorOverlaySizeText = (android.widget.TextView) bindings[4];
        this.storeLocatorOverlaySizeText.setTag(null);
        this.storeLocatorOverlayStoreAddressText = (com.hm.widget.TrueTypeTextView) bindings[3];
        this.storeLocatorOverlayStoreAddressText.setTag(null);
        this.storeLocatorOverlayStoreCustomerServiceText = (com.hm.widget.TrueTypeTextView) bindings[12];
        this.storeLocatorOverlayStoreCustomerServiceText.setTag(null);
        this.storeLocatorOverlayStoreCustomerServiceTitle = (com.hm.widget.TrueTypeTextView) bindings[22];
        this.storeLocatorOverlayStoreName = (com.hm.widget.TrueTypeTextView) bindings[2];
        this.storeLocatorOverlayStoreName.setTag(null);
        this.storeLocatorOverlayStoreOpeningDateText = (com.hm.widget.TrueTypeTextView) bindings[8];
        this.storeLocatorOverlayStoreOpeningDateText.setTag(null);
        this.storeLocatorOverlayStoreOpeningDateTitle = (com.hm.widget.TrueTypeTextView) bindings[19];
        this.storeLocatorOverlayStoreOpeningHoursExceptionText = (com.hm.widget.TrueTypeTextView) bindings[10];
        this.storeLocatorOverlayStoreOpeningHoursExceptionText.setTag(null);
        this.storeLocatorOverlayStoreOpeningHoursExceptionTitle = (com.hm.widget.TrueTypeTextView) bindings[20];
        this.storeLocatorOverlayStoreOpeningHoursText = (com.hm.widget.TrueTypeTextView) bindings[6];
        this.storeLocatorOverlayStoreOpeningHoursText.setTag(null);
        this.storeLocatorOverlayStoreOpeningHoursTitle = (com.hm.widget.TrueTypeTextView) bindings[18];
        this.storeLocatorStoreCustomerServiceContainer = (android.widget.RelativeLayout) bindings[11];
        this.storeLocatorStoreCustomerServiceContainer.setTag(null);
        this.storeLocatorStoreOverlayHoursContainer = (android.widget.RelativeLayout) bindings[5];
        this.storeLocatorStoreOverlayHoursContainer.setTag(null);
        this.storeLocatorStoreOverlayHoursExceptionContainer = (android.widget.RelativeLayout) bindings[9];
        this.storeLocatorStoreOverlayHoursExceptionContainer.setTag(null);
        this.storeLocatorStoreOverlayOpeningDateContainer = (android.widget.RelativeLayout) bindings[7];
        this.storeLocatorStoreOverlayOpeningDateContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new android.databinding.generated.callback.OnClickListener(this, 2);
        // The numbers 1, 2 and 3 are the source ids that _internalCallbackOnClick switches on; the
        // listeners are only attached to views during a full refresh pass.
        mCallback8 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback10 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Sets flag 0x20 and requests a rebind, so the first executeBindings attaches the click
        // listeners and fills every text and visibility from the current, still default, values.
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x20 instead of OR-ing, which is enough because every mask
     * tested in executeBindings contains 0x20.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Any nonzero flag means a setter or invalidateAll ran since the last executeBindings cleared
     * the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an id this layout does not declare, so a caller can try the same id on
     * other bindings. A value of the wrong type throws ClassCastException. A null for
     * shouldShowPhone throws NullPointerException when it is unboxed to boolean.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.storeSizes == variableId) {
            setStoreSizes((SpannableStringBuilder) variable);
        }
        else if (BR.shouldShowPhone == variableId) {
            setShouldShowPhone((Boolean) variable);
        }
        else if (BR.mapOverlayHandlers == variableId) {
            setMapOverlayHandlers((MapOverlay.MapOverlayHandlers) variable);
        }
        else if (BR.store == variableId) {
            setStore((Store) variable);
        }
        else if (BR.openingDate == variableId) {
            setOpeningDate((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Like every setter here, it writes the field, sets its own flag bit under the lock, notifies
     * observers of the property and requests a rebind. The view update itself happens later, in
     * executeBindings.
     */
    public void setStoreSizes(@Nullable SpannableStringBuilder StoreSizes) {
        this.mStoreSizes = StoreSizes;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.storeSizes);
        super.requestRebind();
    }
    @Nullable
    public SpannableStringBuilder getStoreSizes() {
        return mStoreSizes;
    }
    public void setShouldShowPhone(boolean ShouldShowPhone) {
        this.mShouldShowPhone = ShouldShowPhone;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.shouldShowPhone);
        super.requestRebind();
    }
    public boolean getShouldShowPhone() {
        return mShouldShowPhone;
    }
    /**
     * Bit 0x4 is set, but no view mask in executeBindings tests it. Handlers are read at click
     * time in _internalCallbackOnClick, so a change takes effect on the next click without any
     * rebinding.
     */
    public void setMapOverlayHandlers(@Nullable MapOverlay.MapOverlayHandlers MapOverlayHandlers) {
        this.mMapOverlayHandlers = MapOverlayHandlers;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.mapOverlayHandlers);
        super.requestRebind();
    }
    @Nullable
    public MapOverlay.MapOverlayHandlers getMapOverlayHandlers() {
        return mMapOverlayHandlers;
    }
    public void setStore(@Nullable Store Store) {
        this.mStore = Store;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.store);
        super.requestRebind();
    }
    @Nullable
    public Store getStore() {
        return mStore;
    }
    public void setOpeningDate(@Nullable String OpeningDate) {
        this.mOpeningDate = OpeningDate;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.openingDate);
        super.requestRebind();
    }
    @Nullable
    public String getOpeningDate() {
        return mOpeningDate;
    }

    /**
     * Copies the fields into locals so the whole pass sees one consistent set of values. Each view
     * is written only when its mask matches the taken flags: 0x21 size text, 0x22 bottom button,
     * 0x28 store texts, 0x2a customer service container, 0x30 opening date views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags together under the lock means a setter that runs during
        // this pass leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final SpannableStringBuilder storeSizes = mStoreSizes;
        final boolean shouldShowPhone = mShouldShowPhone;
        final Store store = mStore;
        final String openingDate = mOpeningDate;
        int sizeTextVisibility = 0;
        int bottomButtonVisibility = 0;
        String storeName = null;
        List<String> storeOpeningHoursExceptions = null;
        String storeAddressLines = null;
        String storeOpeningHours = null;
        String storePhone = null;
        boolean isEmptyPhone = false;
        boolean isEmptyExceptions = false;
        int hoursExceptionContainerVisibility = 0;
        boolean openingDateIsNull = false;
        int hoursContainerVisibility = 0;
        int openingDateContainerVisibility = 0;
        boolean hasPhone = false;
        int customerServiceContainerVisibility = 0;

        if ((dirtyFlags & 0x21L) != 0) {
            // 8 is View.GONE and 0 is View.VISIBLE, so the size text disappears when no sizes
            // builder is set.
            sizeTextVisibility = storeSizes == null ? 8 : 0;
        }
        // Mask 0x2a fires on a change to shouldShowPhone or the store, because the customer
        // service container depends on both.
        if ((dirtyFlags & 0x2aL) != 0) {
            // the phone is only looked up when it may be shown
            if (shouldShowPhone) {
                dirtyFlags |= 0x80000L;
            }
            if ((dirtyFlags & 0x22L) != 0) {
                // Hides the bottom button exactly when the phone may be shown. For example,
                // shouldShowPhone true gives 8 (gone); false gives 0 (visible).
                bottomButtonVisibility = shouldShowPhone ? 8 : 0;
            }
        }
        // Reads every store field in one place. With a null store all of them stay null, the phone
        // counts as empty and the exception list counts as empty, so the exceptions container
        // becomes GONE.
        if ((dirtyFlags & 0x28L) != 0) {
            List<String> storeAddressLinesList = null;
            List<String> storeOpeningHoursList = null;
            if (store != null) {
                storePhone = store.getPhone();
                storeAddressLinesList = store.getAddressLines();
                storeOpeningHoursList = store.getOpeningHours();
                storeOpeningHoursExceptions = store.getOpeningHoursExceptions();
                storeName = store.getName();
            }
            isEmptyPhone = TextUtils.isEmpty(storePhone);
            storeAddressLines = StringUtil.listToMultilineString(storeAddressLinesList);
            storeOpeningHours = StringUtil.listToMultilineString(storeOpeningHoursList);
            isEmptyExceptions = CollectionUtil.isEmpty(storeOpeningHoursExceptions);
            // the exceptions text is only built when there are exceptions
            if (!isEmptyExceptions) {
                dirtyFlags |= 0x1000L;
            }
            hoursExceptionContainerVisibility = isEmptyExceptions ? 8 : 0;
        }
        // A null date shows the regular hours container and hides the date container. A non-empty
        // date does the reverse. An empty string is not null, so it hides both containers.
        if ((dirtyFlags & 0x30L) != 0) {
            openingDateIsNull = openingDate == null;
            hoursContainerVisibility = openingDateIsNull ? 0 : 8;
            openingDateContainerVisibility = TextUtils.isEmpty(openingDate) ? 8 : 0;
        }
        // Joins the exception lines only when there is at least one exception (bit 0x1000).
        // Otherwise the value stays null here and the check below decides it.
        String exceptions = (dirtyFlags & 0x1000L) != 0 ? StringUtil.listToMultilineString(storeOpeningHoursExceptions) : null;
        // Reads the phone again here because this can run when only shouldShowPhone changed, in
        // which case the store block above did not read it. It leaves hasPhone false whenever the
        // phone may not be shown.
        if ((dirtyFlags & 0x80000L) != 0) {
            if (store != null) {
                storePhone = store.getPhone();
            }
            isEmptyPhone = TextUtils.isEmpty(storePhone);
            hasPhone = !isEmptyPhone;
        }
        // Turns a null date into an empty text, so the date text view is cleared rather than left
        // with an earlier date.
        final String openingDateText = (dirtyFlags & 0x30L) != 0 ? (openingDateIsNull ? "" : openingDate) : null;
        // When the store changed and there are no exceptions, the text becomes "" so the previous
        // store's exceptions are cleared. The text is written only under the same 0x28 mask, so
        // the null set on the other branch never reaches the view.
        if ((dirtyFlags & 0x28L) != 0) {
            if (isEmptyExceptions) {
                exceptions = "";
            }
        } else {
            exceptions = null;
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            // Visible only when both conditions hold. For example, shouldShowPhone true with phone
            // "123" gives 0 (visible), while the same flag with an empty phone gives 8 (gone).
            customerServiceContainerVisibility = shouldShowPhone && hasPhone ? 0 : 8;
        }
        // Falls back to the literal "PHONE" when the store has no phone number. The container is
        // hidden in that case, so the text is only seen if visibility is changed elsewhere.
        final String customerServiceText = (dirtyFlags & 0x28L) != 0 ? (isEmptyPhone ? "PHONE" : storePhone) : null;

        if ((dirtyFlags & 0x21L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlaySizeText, storeSizes);
            this.storeLocatorOverlaySizeText.setVisibility(sizeTextVisibility);
        }
        // Listeners are attached only on a full refresh; they never change afterwards because each
        // callback looks up the current handlers when clicked.
        if ((dirtyFlags & 0x20L) != 0) {
            this.mapOverlayFloatingButton.setOnClickListener(mCallback8);
            this.storeLocatorOverlayBottomButton.setOnClickListener(mCallback10);
            this.storeLocatorStoreCustomerServiceContainer.setOnClickListener(mCallback9);
        }
        // All store-derived texts are written together, so changing the store replaces name,
        // address, phone, hours and exceptions in one pass.
        if ((dirtyFlags & 0x28L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlayStoreAddressText, storeAddressLines);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlayStoreCustomerServiceText, customerServiceText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlayStoreName, storeName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlayStoreOpeningHoursExceptionText, exceptions);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlayStoreOpeningHoursText, storeOpeningHours);
            this.storeLocatorStoreOverlayHoursExceptionContainer.setVisibility(hoursExceptionContainerVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.storeLocatorOverlayBottomButton.setVisibility(bottomButtonVisibility);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.storeLocatorStoreCustomerServiceContainer.setVisibility(customerServiceContainerVisibility);
        }
        // The date text and both containers are written under one mask, so the date view and the
        // regular hours view never fall out of step with each other.
        if ((dirtyFlags & 0x30L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.storeLocatorOverlayStoreOpeningDateText, openingDateText);
            this.storeLocatorStoreOverlayHoursContainer.setVisibility(hoursContainerVisibility);
            this.storeLocatorStoreOverlayOpeningDateContainer.setVisibility(openingDateContainerVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // store
        final com.hm.features.storelocator.api.model.Store store = mStore;
        // mapOverlayHandlers
        final com.hm.features.storelocator.map.MapOverlay.MapOverlayHandlers mapOverlayHandlers = mMapOverlayHandlers;
        // mapOverlayHandlers != null
        final boolean mapOverlayHandlersJavaLangObjectNull = mapOverlayHandlers != null;

        // The source id tells which view was clicked: 1 the floating button, 2 the customer
        // service container, 3 the bottom button. Without handlers every click is ignored. The
        // store is passed as it is at click time and may be null.
        switch(sourceId) {
            case 1: {
                // android.view.View.OnClickListener
                // handler.onFloatingButtonClick()
                if(mapOverlayHandlersJavaLangObjectNull) {
                    // Unlike the other two cases, this one passes no store argument.
                    mapOverlayHandlers.onFloatingButtonClick();
                }
                break;
            }
            case 2: {
                // android.view.View.OnClickListener
                // mapOverlayHandlers.onBottomButtonClick(store)
                if (mapOverlayHandlersJavaLangObjectNull) {
                    // The customer service container reaches the same handler method as the bottom
                    // button, with the same store argument.
                    mapOverlayHandlers.onBottomButtonClick(store);
                }
                break;
            }
            case 3: {
                // android.view.View.OnClickListener
                // mapOverlayHandlers.onBottomButtonClick(store)
                if (mapOverlayHandlersJavaLangObjectNull) {
                    mapOverlayHandlers.onBottomButtonClick(store);
                }
                break;
            }
        }
    }
    @NonNull
    public static StoreLocatorMapOverlayBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, so any custom adapters registered globally take part
        // in the binding.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static StoreLocatorMapOverlayBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the layout into the given parent and
        // returns the binding created for it.
        return android.databinding.DataBindingUtil.inflate(inflater, R.layout.store_locator_map_overlay, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static StoreLocatorMapOverlayBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static StoreLocatorMapOverlayBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach the view, so the caller must add
        // binding.getRoot() to a view hierarchy itself.
        return bind(inflater.inflate(R.layout.store_locator_map_overlay, null, false), bindingComponent);
    }
    @NonNull
    public static StoreLocatorMapOverlayBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static StoreLocatorMapOverlayBinding bind(@NonNull android.view.View view, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry the layout's tag, which is present only when this exact layout was
        // inflated. A view from another layout fails here with a RuntimeException naming its tag
        // instead of later ClassCastExceptions in the constructor.
        if (!"layout/store_locator_map_overlay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new StoreLocatorMapOverlayBinding(bindingComponent, view);
    }
    /**
     * Returns false because this binding observes no fields (the constructor passed 0 to the
     * superclass), so change notifications from bound objects never trigger a rebind; only the
     * setters do.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
