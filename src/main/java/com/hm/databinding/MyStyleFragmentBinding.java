/*
 * Binds the feed screen layout and exposes its header, department spinner, swipe-to-refresh, feed
 * list, error page and loading spinner views as public fields. Its only variable is a
 * MyStyleFragmentHandler, and its only effect is the click action on the error page's try-again
 * text. setHandler sets bit 0x1 and invalidateAll bit 0x2; executeBindings takes the bits and,
 * when either is set, attaches or removes the try-again listener. Instances come from the static
 * inflate and bind methods.
 */
package com.hm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.hm.BR;
import com.hm.R;
import com.hm.features.myfeed.MyStyleFragment;

public class MyStyleFragmentBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    public final com.hm.widget.TrueTypeTextView mystyleErrorTryagain;
    @NonNull
    public final android.support.v7.widget.RecyclerView myStyleFeedList;
    @NonNull
    public final android.widget.Spinner mystyleDepartmentSpinner;
    @NonNull
    public final android.widget.RelativeLayout errorPageContainer;
    @NonNull
    public final com.hm.widget.TrueTypeTextView mystyleErrorTitle;
    @NonNull
    public final android.widget.ImageView mystyleLoadingSpinner;
    @NonNull
    public final android.support.v4.widget.SwipeRefreshLayout mystyleSwipeToRefresh;
    @NonNull
    public final com.hm.widget.TrueTypeTextView mystyleErrorMsg;
    @NonNull
    public final android.support.design.widget.AppBarLayout mystyleDepartmentSpinnerContainer;
    @NonNull
    public final com.hm.widget.TrueTypeTextView mystylePageHeader;
    @NonNull
    public final android.support.design.widget.CoordinatorLayout mystyleSuccessContainer;
    // variables
    private MyStyleFragment.MyStyleFragmentHandler mHandler;
    /**
     * One listener instance is kept and reused across passes; only the handler it points to
     * changes.
     */
    private OnClickListenerImpl mHandlerOnErrorTryAgainAndroidViewViewOnClickListener;
    /**
     * 0x1 is the handler, 0x2 a full invalidation; read and written only under this object's lock.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    static {
        sIncludes = null;
        // Ids are mapped to slots 2 to 11; slot 0 is the root and slot 1 the try-again text, the
        // one view with a bound expression.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mystyle_page_header, 2);
        sViewsWithIds.put(R.id.mystyle_success_container, 3);
        sViewsWithIds.put(R.id.mystyle_department_spinner_container, 4);
        sViewsWithIds.put(R.id.mystyle_department_spinner, 5);
        sViewsWithIds.put(R.id.mystyle_swipe_to_refresh, 6);
        sViewsWithIds.put(R.id.my_style_feed_list, 7);
        sViewsWithIds.put(R.id.error_page_container, 8);
        sViewsWithIds.put(R.id.mystyle_error_title, 9);
        sViewsWithIds.put(R.id.mystyle_error_msg, 10);
        sViewsWithIds.put(R.id.mystyle_loading_spinner, 11);
    }
    private final android.widget.RelativeLayout mboundView0;

    public MyStyleFragmentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observed fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        // Collects the layout's 12 views into slots by index.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.errorPageContainer = (android.widget.RelativeLayout) bindings[8];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.myStyleFeedList = (android.support.v7.widget.RecyclerView) bindings[7];
        this.mystyleDepartmentSpinner = (android.widget.Spinner) bindings[5];
        this.mystyleDepartmentSpinnerContainer = (android.support.design.widget.AppBarLayout) bindings[4];
        this.mystyleErrorMsg = (com.hm.widget.TrueTypeTextView) bindings[10];
        this.mystyleErrorTitle = (com.hm.widget.TrueTypeTextView) bindings[9];
        this.mystyleErrorTryagain = (com.hm.widget.TrueTypeTextView) bindings[1];
        // Only the try-again view and the root carry bound expressions, so only they have their
        // marker tags cleared.
        this.mystyleErrorTryagain.setTag(null);
        this.mystyleLoadingSpinner = (android.widget.ImageView) bindings[11];
        this.mystylePageHeader = (com.hm.widget.TrueTypeTextView) bindings[2];
        this.mystyleSuccessContainer = (android.support.design.widget.CoordinatorLayout) bindings[3];
        this.mystyleSwipeToRefresh = (android.support.v4.widget.SwipeRefreshLayout) bindings[6];
        setRootTag(root);
        // Makes the first binding pass set up the try-again listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns 0x2; executeBindings tests 0x3, so this covers the handler bit too.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any other variable id, so the caller can tell the value was not taken.
        if (BR.handler == variableId) {
            setHandler((MyStyleFragment.MyStyleFragmentHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable MyStyleFragment.MyStyleFragmentHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    @Nullable
    public MyStyleFragment.MyStyleFragmentHandler getHandler() {
        return mHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock keeps changes made during binding for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MyStyleFragment.MyStyleFragmentHandler handler = mHandler;
        OnClickListenerImpl handlerOnErrorTryAgainAndroidViewViewOnClickListener = null;

        // 0x3 is the handler bit or the full-invalidation bit.
        if ((dirtyFlags & 0x3L) != 0) {


            // With a null handler the listener stays null, so the try-again view gets its click
            // listener removed below.
            if (handler != null) {
                // read handler::onErrorTryAgain
                handlerOnErrorTryAgainAndroidViewViewOnClickListener = ((mHandlerOnErrorTryAgainAndroidViewViewOnClickListener == null) ? (mHandlerOnErrorTryAgainAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnErrorTryAgainAndroidViewViewOnClickListener).setValue(handler);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The listener is set under the same condition that computed it, so it always matches
            // the current handler.
            this.mystyleErrorTryagain.setOnClickListener(handlerOnErrorTryAgainAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private MyStyleFragment.MyStyleFragmentHandler value;
        public OnClickListenerImpl setValue(MyStyleFragment.MyStyleFragmentHandler value) {
            this.value = value;
            // Returns null for a null handler so the caller sets no listener; otherwise returns
            // this same instance, now pointing at the new handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached, because executeBindings only
            // attaches it after setValue with a non-null handler.
            this.value.onErrorTryAgain(arg0); 
        }
    }
    @NonNull
    public static MyStyleFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyStyleFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding, attaching to root when
        // asked.
        return android.databinding.DataBindingUtil.<MyStyleFragmentBinding>inflate(inflater, com.hm.R.layout.my_style_fragment, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MyStyleFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyStyleFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds the new view.
        return bind(inflater.inflate(R.layout.my_style_fragment, null, false), bindingComponent);
    }
    @NonNull
    public static MyStyleFragmentBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyStyleFragmentBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is not this layout's marker, so a view from another layout
        // cannot be bound with this class.
        if (!"layout/my_style_fragment_0".equals(view.getTag())) {            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new MyStyleFragmentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end
*/
}
