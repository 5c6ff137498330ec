/*
 * Binds the bottom bar layout of a style article item to a MyStyleItemModel, and writes only the
 * main article's name into one text view; the other views are exposed as fields for callers to
 * drive. The static inflate and bind methods create an instance from an inflated view, and the
 * constructor maps the layout's views into fields and queues a first full bind. setMystyleItem
 * stores the model, sets a dirty bit and requests a rebind. executeBindings later takes and clears
 * the dirty bits under the lock and pushes the name into the view.
 */
package com.hm.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.hm.BR;
import com.hm.R;
import com.hm.features.myfeed.MyStyleItemModel;
import com.hm.features.store.products.Product;
import com.hm.widget.TrueTypeTextView;
import com.hm.widget.viewpagerindicator.ViewPagerIndicatorView;

public class MyStyleArticleBottomBarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots 4 through 12 for the views found by id alone; slots 0 to 3
     * are not listed here and are the views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    public final TrueTypeTextView myStyleListItemProductName;
    public final ImageView mystyleFavoriteButton;
    public final ProgressBar mystyleFavoriteProgress;
    public final RelativeLayout mystyleItemBottomBar;
    public final View mystyleItemPriceInfo;
    public final View mystyleItemSwatch1;
    public final View mystyleItemSwatch2;
    public final View mystyleItemSwatch3;
    public final View mystyleItemSwatch4;
    public final LinearLayout mystyleItemSwatchContainer;
    public final ImageView mystylePlusSign;
    /**
     * Pending-change bits, guarded by this object's lock: 1 means a new item was set and 2 means a
     * full invalidation; zero means the views already match the current state.
     */
    private long mDirtyFlags;
    private MyStyleItemModel mMystyleItem;
    private final RelativeLayout mboundView0;
    public final ViewPagerIndicatorView viewPagerIndicator;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mystyle_item_swatch1, 4);
        sViewsWithIds.put(R.id.mystyle_item_swatch2, 5);
        sViewsWithIds.put(R.id.mystyle_item_swatch3, 6);
        sViewsWithIds.put(R.id.mystyle_item_swatch4, 7);
        sViewsWithIds.put(R.id.mystyle_item_price_info, 8);
        sViewsWithIds.put(R.id.mystyle_plus_sign, 9);
        sViewsWithIds.put(R.id.viewPagerIndicator, 10);
        sViewsWithIds.put(R.id.mystyle_favorite_progress, 11);
        sViewsWithIds.put(R.id.mystyle_favorite_button, 12);
    }

    public void setMystyleItem(MyStyleItemModel mystyleItem) {
        this.mMystyleItem = mystyleItem;
        // The bit is set under the lock so that it is not lost if executeBindings is taking and
        // clearing the flags at the same moment.
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }
        // setVariable uses the same id.
        this.notifyPropertyChanged(BR.mystyleItem);
        super.requestRebind();
    }

    public MyStyleItemModel getMystyleItem() {
        return this.mMystyleItem;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change notification never triggers a rebind here.
        return false;
    }

    public MyStyleArticleBottomBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All bits are set until invalidateAll below narrows them to bit 2.
        this.mDirtyFlags = -1;
        // The array has 13 slots, indices 0 to 12, which matches the highest index in
        // sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Tags are cleared only on the views that take part in binding (slots 0 to 3); the views
        // reached by id keep theirs.
        this.mboundView0.setTag(null);
        this.myStyleListItemProductName = (TrueTypeTextView) bindings[3];
        this.myStyleListItemProductName.setTag(null);
        this.mystyleFavoriteButton = (ImageView) bindings[12];
        this.mystyleFavoriteProgress = (ProgressBar) bindings[11];
        this.mystyleItemBottomBar = (RelativeLayout) bindings[1];
        this.mystyleItemBottomBar.setTag(null);
        this.mystyleItemPriceInfo = (View) bindings[8];
        this.mystyleItemSwatch1 = (View) bindings[4];
        this.mystyleItemSwatch2 = (View) bindings[5];
        this.mystyleItemSwatch3 = (View) bindings[6];
        this.mystyleItemSwatch4 = (View) bindings[7];
        this.mystyleItemSwatchContainer = (LinearLayout) bindings[2];
        this.mystyleItemSwatchContainer.setTag(null);
        this.mystylePlusSign = (ImageView) bindings[9];
        this.viewPagerIndicator = (ViewPagerIndicatorView) bindings[10];
        // Links the root view to this binding, so the binding can later be found again from the
        // view.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags with bit 2 rather than ORing it in. executeBindings' mask 3
            // matches bit 2, so the next pass rewrites the name even if no item was ever set.
            this.mDirtyFlags = 2;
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
     * This returns false for any id other than BR.mystyleItem, so the caller can tell the variable
     * does not belong to this layout.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.mystyleItem == variableId) {
            setMystyleItem((MyStyleItemModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copies and clears the flags under the lock. A setter that runs after this sets a
            // fresh bit and asks for another pass, so its change is not dropped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MyStyleItemModel mystyleItem = this.mMystyleItem;
        String mystyleItemMainArticleProductName = null;
        // Mask 3 covers bit 1 (item set) and bit 2 (full invalidation). For example, after
        // setMystyleItem(item) the flags are 1, and 1 & 3 = 1, so the name is read.
        if ((dirtyFlags & 3) != 0) {
            Product mystyleItemMainArticle = null;
            // A null item or a null main article leaves the name null, and the text view is then
            // set with null.
            if (mystyleItem != null) {
                mystyleItemMainArticle = mystyleItem.getMainArticle();
            }
            if (mystyleItemMainArticle != null) {
                mystyleItemMainArticleProductName = mystyleItemMainArticle.getName();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.myStyleListItemProductName, mystyleItemMainArticleProductName);
        }
    }

    public static MyStyleArticleBottomBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; the four-argument overload lets DataBindingUtil
        // create the binding.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleArticleBottomBarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.my_style_article_bottom_bar, root, attachToRoot, bindingComponent);
    }

    public static MyStyleArticleBottomBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleArticleBottomBarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind checks that the view came from this layout.
        return bind(inflater.inflate(R.layout.my_style_article_bottom_bar, null, false), bindingComponent);
    }

    public static MyStyleArticleBottomBarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static MyStyleArticleBottomBarBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of this layout carries this tag. Any other view, including one with no tag,
        // makes bind throw a RuntimeException whose message shows the tag it found.
        if ("layout/my_style_article_bottom_bar_0".equals(view.getTag())) {
            return new MyStyleArticleBottomBarBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
