/*
 * Binds one feed list item layout to a MyStyleItemModel and a MyStyleAdapterHandlers object, and
 * exposes the item's views and its two included bottom-bar bindings as public fields. Setters
 * record what changed as bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits, reads the item once, and sets visibilities, the department label and the user
 * name text, then runs the included bindings. Three click listeners created in the constructor
 * reach _internalCallbackOnClick by id, which reads the current handlers and item when the click
 * happens. Instances come from the static inflate and bind methods.
 */
package com.hm.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.hm.BR;
import com.hm.R;
import com.hm.features.myfeed.MyStyleAdapter;
import com.hm.features.myfeed.MyStyleItemModel;
import com.hm.features.myfeed.MyStyleUgcModel;
import com.hm.features.store.products.PrimaryCategory;
import com.hm.features.store.products.Product;

import java.util.List;

/**
 * Implements the callback listener interface so that each click listener built with an id calls
 * back into _internalCallbackOnClick on this instance.
 */
public class MyStyleArticleItemBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    @NonNull
    public final com.hm.widget.TrueTypeTextView myStyleUgcUsername;
    // variables
    private MyStyleAdapter.MyStyleAdapterHandlers mHandlers;
    /**
     * Item currently shown, may be null; a null item leaves every type check false, so the slider,
     * single image, look image and user details are hidden while the style-with bar stays visible.
     */
    private MyStyleItemModel mMyStyleItem;
    /**
     * Pending-change bits: 0x1 and 0x2 for the included bars, 0x4 for the item, 0x8 for the
     * handlers, 0x10 for a full invalidation; read and written only under this object's lock, and
     * the constructor's invalidateAll replaces the all-ones start value with 0x10.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(13);
        // Under the view at index 1, the two included layouts take binding slots 8 and 9 of the 13
        // the constructor maps.
        sIncludes.setIncludes(/* startIndex */ 1,
                                         /* layouts */ new String[] {"my_style_article_bottom_bar", "my_style_style_with_bottom_bar"},
                                         /* indexes */ new int[] {8, 9},
                                         /* layoutIds */ new int[] {R.layout.my_style_article_bottom_bar, R.layout.my_style_style_with_bottom_bar});
        // Views that have ids but no bound expressions, placed in slots 10 to 12.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.my_style_ugc_icon, 10);
        sViewsWithIds.put(R.id.my_style_ugc_profile_picture, 11);
        sViewsWithIds.put(R.id.my_style_welcome_msg_container, 12);
    }
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.TextView myStyleListItemDepartmentLabel;
    @NonNull
    public final com.hm.widget.AspectLockedViewPager myStyleListImageSlider;
    @NonNull
    public final android.widget.RelativeLayout ugcDetailsContainer;
    @NonNull
    public final MyStyleArticleBottomBarBinding myStyleArticleBottomBarLayout;
    @NonNull
    public final MyStyleStyleWithBottomBarBinding myStyleStyleWithBottomBarLayout;
    @NonNull
    public final android.widget.ImageView myStyleUgcProfilePicture;
    @NonNull
    public final android.widget.RelativeLayout myStyleArticleItemContainer;
    @NonNull
    public final android.widget.RelativeLayout myStyleWelcomeMsgContainer;
    @NonNull
    public final com.hm.images.ResizableImageView myStyleListSingelImage;
    @NonNull
    public final com.hm.images.AspectLockedImageView myStyleSingleLookImage;
    @NonNull
    public final android.widget.ImageView myStyleUgcIcon;
    // callback impls
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Ids 1, 2 and 3 pick the branch in _internalCallbackOnClick; executeBindings attaches them to
     * the look image, the single image and the user details container.
     */
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback3;

    public MyStyleArticleItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of included bindings observed; onFieldChange receives them as local
        // field ids 0 and 1.
        super(bindingComponent, root, 2);
        // Collects the layout's 13 views into slots by index; slots 8 and 9 hold the included
        // bindings rather than plain views.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Views carrying bound expressions have their marker tags cleared once mapped; setRootTag
        // below stores this binding on the root view.
        this.mboundView0.setTag(null);
        this.myStyleArticleBottomBarLayout = (MyStyleArticleBottomBarBinding) bindings[8];
        // Links the included binding to this one as its container.
        setContainedBinding(this.myStyleArticleBottomBarLayout);
        this.myStyleArticleItemContainer = (android.widget.RelativeLayout) bindings[1];
        this.myStyleArticleItemContainer.setTag(null);
        this.myStyleListImageSlider = (com.hm.widget.AspectLockedViewPager) bindings[3];
        this.myStyleListImageSlider.setTag(null);
        this.myStyleListItemDepartmentLabel = (android.widget.TextView) bindings[2];
        this.myStyleListItemDepartmentLabel.setTag(null);
        this.myStyleListSingelImage = (com.hm.images.ResizableImageView) bindings[5];
        this.myStyleListSingelImage.setTag(null);
        this.myStyleSingleLookImage = (com.hm.images.AspectLockedImageView) bindings[4];
        this.myStyleSingleLookImage.setTag(null);
        this.myStyleStyleWithBottomBarLayout = (MyStyleStyleWithBottomBarBinding) bindings[9];
        setContainedBinding(this.myStyleStyleWithBottomBarLayout);
        this.myStyleUgcIcon = (android.widget.ImageView) bindings[10];
        this.myStyleUgcProfilePicture = (android.widget.ImageView) bindings[11];
        this.myStyleUgcUsername = (com.hm.widget.TrueTypeTextView) bindings[7];
        this.myStyleUgcUsername.setTag(null);
        this.myStyleWelcomeMsgContainer = (android.widget.RelativeLayout) bindings[12];
        this.ugcDetailsContainer = (android.widget.RelativeLayout) bindings[6];
        this.ugcDetailsContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Listeners exist before invalidateAll so the first binding pass can attach them.
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Marks everything dirty so the first executeBindings fills all item views and attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns rather than ORs: 0x10 alone suffices because executeBindings tests 0x14
                // for item views and 0x10 for listeners.
                mDirtyFlags = 0x10L;
        }
        // Invalidating the included bindings too means a full rebind also refreshes both bottom
        // bars.
        myStyleArticleBottomBarLayout.invalidateAll();
        myStyleStyleWithBottomBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending when this binding has bits set or either included binding still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (myStyleArticleBottomBarLayout.hasPendingBindings()) {
            return true;
        }
        if (myStyleStyleWithBottomBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any variable id this layout does not declare, so the caller can tell
        // the value was not taken.
        if (BR.myStyleItem == variableId) {
            setMyStyleItem((MyStyleItemModel) variable);
        }
        else if (BR.handlers == variableId) {
            setHandlers((MyStyleAdapter.MyStyleAdapterHandlers) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMyStyleItem(@Nullable MyStyleItemModel MyStyleItem) {
        // The field is written before the bit is set, so the rebind that follows reads the new
        // item.
        this.mMyStyleItem = MyStyleItem;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.myStyleItem);
        super.requestRebind();
    }
    @Nullable
    public MyStyleItemModel getMyStyleItem() {
        return mMyStyleItem;
    }

    public void setHandlers(@Nullable MyStyleAdapter.MyStyleAdapterHandlers Handlers) {
        // No view property depends on the handlers; bit 0x8 only marks the binding pending, and
        // the click callbacks read mHandlers at click time, so a new value takes effect at the
        // next click.
        this.mHandlers = Handlers;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }
    @Nullable
    public MyStyleAdapter.MyStyleAdapterHandlers getHandlers() {
        return mHandlers;
    }

    @Override
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);

        // Both included bindings get the same lifecycle owner as this one.
        myStyleArticleBottomBarLayout.setLifecycleOwner(lifecycleOwner);
        myStyleStyleWithBottomBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the style-with bar and 1 the article bottom bar; any other id reports
        // no change.
        switch (localFieldId) {
            case 0 :
                return onChangeMyStyleStyleWithBottomBarLayout((MyStyleStyleWithBottomBarBinding) object, fieldId);
            case 1 :
                return onChangeMyStyleArticleBottomBarLayout((MyStyleArticleBottomBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMyStyleStyleWithBottomBarLayout(MyStyleStyleWithBottomBarBinding MyStyleStyleWithBottomBarLayout, int fieldId) {
        // BR._all: any property of the included binding
        if (fieldId != BR._all) {
            // A change to a single property returns false and leaves this binding unmarked.
            return false;
        }
        synchronized (this) {
            // 0x1 makes this binding pending; no view here is tested against it, but every pass
            // ends by running both included bindings.
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeMyStyleArticleBottomBarLayout(MyStyleArticleBottomBarBinding MyStyleArticleBottomBarLayout, int fieldId) {
        // BR._all: any property of the included binding
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a setter running during binding
            // sets fresh bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The item is read once so every view in this pass reflects the same object.
        MyStyleItemModel myStyleItem = mMyStyleItem;
        List<PrimaryCategory> myStyleItemMainArticlePrimaryCategory = null;
        boolean myStyleItemMainArticlePrimaryCategorySizeI0 = false;
        java.lang.String myStyleItemMyStyleUgcModelUserName = null;
        java.lang.String myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategoryName = null;
        java.lang.String departmentLabelText = null;
        // These defaults are only written to views inside blocks guarded by the same 0x14 test
        // that computes real values, so they never reach a view on their own.
        int myStyleListImageSliderVisibility = 0;
        int myStyleListSingelImageVisibility = 0;
        int myStyleSingleLookImageVisibility = 0;
        int myStyleStyleWithBottomBarLayoutRootVisibility = 0;
        int ugcDetailsContainerVisibility = 0;

        // 0x14 is the item bit 0x4 or the full-invalidation bit 0x10.
        if ((dirtyFlags & 0x14L) != 0) {
            Product myStyleItemMainArticle = null;
            MyStyleUgcModel myStyleItemMyStyleUgcModel = null;
            boolean myStyleItemIsLookType = false;
            boolean myStyleItemIsUserGeneratedContentType = false;
            boolean myStyleItemIsArticleType = false;

                // With a null item all flags stay false and the UGC model and main article stay
                // null.
                if (myStyleItem != null) {
                    // read myStyleItem.isLookType
                    myStyleItemIsLookType = myStyleItem.isLookType();
                    // read myStyleItem.myStyleUgcModel
                    myStyleItemMyStyleUgcModel = myStyleItem.getMyStyleUgcModel();
                    // read myStyleItem.mainArticle
                    myStyleItemMainArticle = myStyleItem.getMainArticle();
                    // read myStyleItem.isUserGeneratedContentType
                    myStyleItemIsUserGeneratedContentType = myStyleItem.isUserGeneratedContentType();
                    // read myStyleItem.isArticleType
                    myStyleItemIsArticleType = myStyleItem.isArticleType();
                }
            // Each branch bit records which way a condition went, in the local copy only; 0x100
            // from the category check is the one read later to decide whether the category name is
            // fetched.
            if((dirtyFlags & 0x14L) != 0) {
                if(myStyleItemIsLookType) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(myStyleItemIsUserGeneratedContentType) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(myStyleItemIsArticleType) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read myStyleItem.isLookType ? VISIBLE : GONE
                myStyleSingleLookImageVisibility = (myStyleItemIsLookType) ? (View.VISIBLE) : (View.GONE);
                // read myStyleItem.myStyleUgcModel != null
                boolean myStyleItemMyStyleUgcModelJavaLangObjectNull = (myStyleItemMyStyleUgcModel) != (null);
                // read myStyleItem.isUserGeneratedContentType ? VISIBLE : GONE
                myStyleListSingelImageVisibility = (myStyleItemIsUserGeneratedContentType) ? (View.VISIBLE) : (View.GONE);
                // read myStyleItem.isArticleType ? VISIBLE : GONE
                myStyleListImageSliderVisibility = (myStyleItemIsArticleType) ? (View.VISIBLE) : (View.GONE);
                // read !(myStyleItem.isArticleType)
                boolean myStyleItemIsArticleTypeNot = !(myStyleItemIsArticleType);
            if((dirtyFlags & 0x14L) != 0) {
                if(myStyleItemMyStyleUgcModelJavaLangObjectNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(myStyleItemIsArticleTypeNot) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
                // A null UGC model leaves the user name null and, through the null check above,
                // hides the details container.
                if (myStyleItemMyStyleUgcModel != null) {
                    // read myStyleItem.myStyleUgcModel.userName
                    myStyleItemMyStyleUgcModelUserName = myStyleItemMyStyleUgcModel.getUserName();
                }
                // A null main article leaves the category list null, so the size check stays false
                // and the label ends up empty.
                if (myStyleItemMainArticle != null) {
                    // read myStyleItem.mainArticle.primaryCategory
                    myStyleItemMainArticlePrimaryCategory = myStyleItemMainArticle.getPrimaryCategory();
                }

                // read myStyleItem.myStyleUgcModel != null ? VISIBLE : GONE
                ugcDetailsContainerVisibility = (myStyleItemMyStyleUgcModelJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE);
                // read !(myStyleItem.isArticleType) ? VISIBLE : GONE
                myStyleStyleWithBottomBarLayoutRootVisibility = (myStyleItemIsArticleTypeNot) ? (View.VISIBLE) : (View.GONE);
                // Example: a list with one category gives size() 1 > 0, true, so 0x100 is set
                // below.
                if (myStyleItemMainArticlePrimaryCategory != null) {
                    // read myStyleItem.mainArticle.primaryCategory.size() > 0
                    myStyleItemMainArticlePrimaryCategorySizeI0 = myStyleItemMainArticlePrimaryCategory.size() > 0;
                }
            // 0x100 marks a non-empty list; 0x80 an empty or missing one.
            if((dirtyFlags & 0x14L) != 0) {
                if(myStyleItemMainArticlePrimaryCategorySizeI0) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        // the category name is only read when the primary category list is not empty
        if ((dirtyFlags & 0x100L) != 0) {
            // get(0) here cannot hit an empty list, because 0x100 is only set when size() > 0.
            PrimaryCategory myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategory = null;
            if (myStyleItemMainArticlePrimaryCategory != null) {
                // read myStyleItem.mainArticle.primaryCategory.get(0)
                myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategory = myStyleItemMainArticlePrimaryCategory.get(0);
            }
            // A null first element leaves the name null.
            if (myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategory != null) {
                // read myStyleItem.mainArticle.primaryCategory.get(0).name
                myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategoryName = myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategory.getName();
            }
        }
        // Example: a first category named "Men" gives label "Men"; an empty or null list gives "";
        // a non-empty list whose first name is null gives null.
        if ((dirtyFlags & 0x14L) != 0) {
            // read myStyleItem.mainArticle.primaryCategory.size() > 0 ? myStyleItem.mainArticle.primaryCategory.get(0).name : ""
            departmentLabelText = (myStyleItemMainArticlePrimaryCategorySizeI0) ? (myStyleItemMainArticlePrimaryCategoryGetPositionPrimaryCategoryName) : ("");
        }

        // All item-driven views are updated together under the same condition that computed their
        // values.
        if ((dirtyFlags & 0x14L) != 0) {
            // The item is handed to the article bottom bar even when null.
            this.myStyleArticleBottomBarLayout.setMystyleItem(myStyleItem);
            this.myStyleListImageSlider.setVisibility(myStyleListImageSliderVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.myStyleListItemDepartmentLabel, departmentLabelText);
            this.myStyleListSingelImage.setVisibility(myStyleListSingelImageVisibility);
            this.myStyleSingleLookImage.setVisibility(myStyleSingleLookImageVisibility);
            // Visibility is set on the included layout's root view, so the whole bar shows only
            // when the item is not article type.
            this.myStyleStyleWithBottomBarLayout.getRoot().setVisibility(myStyleStyleWithBottomBarLayoutRootVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.myStyleUgcUsername, myStyleItemMyStyleUgcModelUserName);
            this.ugcDetailsContainer.setVisibility(ugcDetailsContainerVisibility);
        }
        // The listeners are fixed objects, so they are attached only on a full invalidation, which
        // the constructor triggers.
        if ((dirtyFlags & 0x10L) != 0) {
            this.myStyleListSingelImage.setOnClickListener(mCallback2);
            this.myStyleSingleLookImage.setOnClickListener(mCallback1);
            this.ugcDetailsContainer.setOnClickListener(mCallback3);
        }
        // Included bindings run after this binding's own views on every pass.
        executeBindingsOn(myStyleArticleBottomBarLayout);
        executeBindingsOn(myStyleStyleWithBottomBarLayout);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids match those given to the listeners in the constructor.
        switch(sourceId) {
            // Id 2 is the single image; the view and the current item, which may be null, are
            // forwarded only when handlers are set.
            case 2: {
                // localize variables for thread safety
                // handlers
                MyStyleAdapter.MyStyleAdapterHandlers handlers = mHandlers;
                // myStyleItem
                MyStyleItemModel myStyleItem = mMyStyleItem;
                // handlers != null
                boolean handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {


                    handlers.onImageClicked(callbackArg_0, myStyleItem);
                }
                break;
            }
            // Id 1 is the look image and does the same as id 2.
            case 1: {
                // localize variables for thread safety
                // handlers
                MyStyleAdapter.MyStyleAdapterHandlers handlers = mHandlers;
                // myStyleItem
                MyStyleItemModel myStyleItem = mMyStyleItem;
                // handlers != null
                boolean handlersJavaLangObjectNull = (handlers) != (null);
                if (handlersJavaLangObjectNull) {


                    handlers.onImageClicked(callbackArg_0, myStyleItem);
                }
                break;
            }
            // Id 3 is the user details container: the user name is forwarded only when handlers,
            // item and the item's UGC model are all present; otherwise the click does nothing.
            case 3: {
                // localize variables for thread safety
                // handlers.openInstagram(myStyleUgcModel.userName)
                // handlers
                MyStyleAdapter.MyStyleAdapterHandlers handlers = mHandlers;
                // myStyleItem
                MyStyleItemModel myStyleItem = mMyStyleItem;
                // myStyleUgcModel.userName
                MyStyleUgcModel myStyleUgcModel = null;
                java.lang.String myStyleUgcModelUserName = null;
                // myStyleItem != null
                boolean myStyleItemJavaLangObjectNull = (myStyleItem) != (null);
                // (handlers != null) && (myStyleItem != null)
                boolean handlersJavaLangObjectNullMyStyleItemJavaLangObjectNull = false;
                // handlers != null
                boolean handlersJavaLangObjectNull = (handlers) != (null);
                // myStyleUgcModel != null
                boolean myStyleUgcModelJavaLangObjectNull = false;


                handlersJavaLangObjectNullMyStyleItemJavaLangObjectNull = (handlersJavaLangObjectNull) && (myStyleItemJavaLangObjectNull);
                if (handlersJavaLangObjectNullMyStyleItemJavaLangObjectNull) {


                    if (myStyleItem != null) {
                        // read myStyleItem.myStyleUgcModel
                        myStyleUgcModel = myStyleItem.getMyStyleUgcModel();
                    }

                    myStyleUgcModelJavaLangObjectNull = (myStyleUgcModel) != (null);
                    if (myStyleUgcModelJavaLangObjectNull) {


                        // read myStyleUgcModel.userName
                        myStyleUgcModelUserName = myStyleUgcModel.getUserName();

                        // The user name passed on may itself be null.
                        handlers.openInstagram(myStyleUgcModelUserName);
                    }
                }
                break;
            }
        }
    }
    @NonNull
    public static MyStyleArticleItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyStyleArticleItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding, attaching to root when
        // asked.
        return android.databinding.DataBindingUtil.<MyStyleArticleItemBinding>inflate(inflater, com.hm.R.layout.my_style_article_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MyStyleArticleItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyStyleArticleItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds the new view.
        return bind(inflater.inflate(R.layout.my_style_article_item, null, false), bindingComponent);
    }
    @NonNull
    public static MyStyleArticleItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MyStyleArticleItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is not this layout's marker, so a view from another layout
        // cannot be bound with this class.
        if (!"layout/my_style_article_item_0".equals(view.getTag())) {            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new MyStyleArticleItemBinding(bindingComponent, view);
    }
}
