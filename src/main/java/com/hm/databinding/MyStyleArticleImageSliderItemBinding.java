/*
 * Binds one image slide of a style article pager so that tapping the image opens the item's
 * product page through a handlers object. The item model and the handlers are stored by their
 * setters or by setVariable. executeBindings only attaches one click listener, created in the
 * constructor, and does so on a full pass. On a click, _internalCallbackOnClick reads the item and
 * handlers fields at that moment, so later setter calls take effect without any view being
 * rewritten. The sale and marker text views are exposed as fields and are not written here.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hm.BR;
import com.hm.R;
import com.hm.features.myfeed.MyStyleArticlePagerAdapter;
import com.hm.features.myfeed.MyStyleItemModel;
import com.hm.images.ResizableImageView;
import com.hm.widget.TrueTypeTextView;

public class MyStyleArticleImageSliderItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 and 3 are the text views found by id; slots 0 and 1 are the root and the image,
     * whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ResizableImageView myStyleArticleSliderImage;
    /**
     * The single click callback, with source id 1; it forwards clicks to _internalCallbackOnClick
     * on this binding.
     */
    private final View.OnClickListener mCallback1;
    /**
     * Bit 1 means the item was set, bit 2 the handlers and bit 4 a full invalidation. Guarded by
     * this object's lock.
     */
    private long mDirtyFlags;
    private MyStyleArticlePagerAdapter.MyStyleArticlePagerAdapterHandlers mHandlers;
    private MyStyleItemModel mMystyleItem;
    private final RelativeLayout mboundView0;
    public final TrueTypeTextView mystyleItemTextviewSale;
    public final TrueTypeTextView mystyleItemVisualProductMarkerText;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mystyle_item_textview_sale, 2);
        sViewsWithIds.put(R.id.mystyle_item_visual_product_marker_text, 3);
    }

    public void setMystyleItem(MyStyleItemModel mystyleItem) {
        this.mMystyleItem = mystyleItem;
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }
        // Bit 1 is not tested in executeBindings; the new item is picked up when a click reads the
        // field.
        this.notifyPropertyChanged(BR.mystyleItem);
        super.requestRebind();
    }

    public MyStyleItemModel getMystyleItem() {
        return this.mMystyleItem;
    }

    public void setHandlers(MyStyleArticlePagerAdapter.MyStyleArticlePagerAdapterHandlers handlers) {
        this.mHandlers = handlers;
        synchronized(this) {
            // Bit 2 marks the handlers as changed.
            this.mDirtyFlags |= 2;
        }
        this.notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }

    public MyStyleArticlePagerAdapter.MyStyleArticlePagerAdapterHandlers getHandlers() {
        return this.mHandlers;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public MyStyleArticleImageSliderItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // The array has 4 slots, indices 0 to 3.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.myStyleArticleSliderImage = (ResizableImageView) bindings[1];
        this.myStyleArticleSliderImage.setTag(null);
        this.mystyleItemTextviewSale = (TrueTypeTextView) bindings[2];
        this.mystyleItemVisualProductMarkerText = (TrueTypeTextView) bindings[3];
        setRootTag(root);
        // The callback must exist before invalidateAll queues the first pass, because that pass
        // attaches it to the image.
        this.mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Sets exactly bit 4, the only bit executeBindings tests, so a full pass attaches the
            // click listener again.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ids BR.mystyleItem for the item and BR.handlers for the handlers are accepted. Any other id
     * returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.mystyleItem == variableId) {
            setMystyleItem((MyStyleItemModel) variable);
        } else if (BR.handlers == variableId) {
            setHandlers((MyStyleArticlePagerAdapter.MyStyleArticlePagerAdapterHandlers) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MyStyleItemModel mystyleItem = this.mMystyleItem;
        MyStyleArticlePagerAdapter.MyStyleArticlePagerAdapterHandlers handlers = this.mHandlers;
        // For example, right after construction the flags are 4, and 4 & 4 = 4, so the listener is
        // set. After only setHandlers the flags are 2, and 2 & 4 = 0, so the views are left alone.
        if ((dirtyFlags & 4) != 0) {
            this.myStyleArticleSliderImage.setOnClickListener(this.mCallback1);
        }
    }

    /**
     * sourceId is not checked because only one callback exists. With no handlers the click does
     * nothing. When handlers are set, a null item is still passed to openPDP.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        MyStyleArticlePagerAdapter.MyStyleArticlePagerAdapterHandlers mHandlers = this.mHandlers;
        MyStyleItemModel mMystyleItem = this.mMystyleItem;
        if (mHandlers != null) {
            mHandlers.openPDP(mMystyleItem);
        }
    }

    public static MyStyleArticleImageSliderItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleArticleImageSliderItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which creates the binding for this layout with the given
        // component.
        return DataBindingUtil.inflate(inflater, R.layout.my_style_article_image_slider_item, root, attachToRoot, bindingComponent);
    }

    public static MyStyleArticleImageSliderItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleArticleImageSliderItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, then lets bind check the view's tag.
        return bind(inflater.inflate(R.layout.my_style_article_image_slider_item, null, false), bindingComponent);
    }

    public static MyStyleArticleImageSliderItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleArticleImageSliderItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from this layout carries this tag. Anything else throws a
        // RuntimeException that reports the tag it found.
        if ("layout/my_style_article_image_slider_item_0".equals(view.getTag())) {
            return new MyStyleArticleImageSliderItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
