package com.hm.features.store.productlisting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.store.products.GiftCardProduct;
import com.hm.features.store.products.Product;
import com.hm.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductListingAdapter extends BaseAdapter {
    private static final int PRODUCT_IMAGE_PREFETCH_COUNT = 2 * 4;

    private Context mContext;

    private List<Product> mProducts = new ArrayList<>();
    private List<GiftCardProduct> mGiftCardProducts = new ArrayList<>();
    private boolean mShowFooter = false;
    private boolean mAnimateFooterIntoView = false;

    private int mColumnCount;
    private boolean mSalesDepartment;
    private boolean mSearchResult;

    /**
     * Constructor
     *
     * @param context The context.
     * @param columnCount The column count.
     * @param isSalesDepartment Whether the listing belongs to the sales department.
     * @param isSearchResult Whether the listing shows a search result.
     */
    public ProductListingAdapter(Context context, int columnCount, boolean isSalesDepartment, boolean isSearchResult) {
        mContext = context;
        mColumnCount = columnCount;
        mSalesDepartment = isSalesDepartment;
        mSearchResult = isSearchResult;
    }

    @Override
    public int getCount() {

        // Gift cards come first, then products, then one footer row when the progress footer is
        // shown.
        int count = mProducts.size() + mGiftCardProducts.size();
        if (mShowFooter) {
            count += 1;
        }

        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Product getItem(int position) {
        
        //If we are at this position the item has to be a gift card
        if (position < mGiftCardProducts.size()) {
            // Positions below the gift card count map straight to gift cards; everything after is
            // offset into mProducts.
            return mGiftCardProducts.get(position);
        } else {
            // get the padded size
            int modifiedPosition = position - mGiftCardProducts.size();
            return mProducts.get(modifiedPosition);
        }
    }

    /**
     * Add a product to the product listing manually.
     *
     * @param product New product
     */
    public void addProduct(Product product) {
        mProducts.add(product);
    }

    /**
     * Add a group of products to the end of the current list.
     * @param pagedProducts The the collection of products to be appended.
     */
    public void addProducts(ArrayList<Product> pagedProducts) {
        if(pagedProducts != null) {
            mProducts.addAll(pagedProducts);
        }
    }

    /**
     * Set the gift card products of the list.
     * @param giftCards The gift card products.
     */
    public void setGiftCards(List<GiftCardProduct> giftCards) {
        // The given list is kept as is, not copied, and clear() leaves it in place, so gift cards
        // survive a product reset.
        mGiftCardProducts = giftCards;
    }

    /**
     * Clear the product listing of existing present data.
     */
    public void clear() {
        // Only the products are dropped; gift cards and the footer flag keep their state.
        mProducts.clear();
        
    }
    
    @Override
    
    public View getView(int position, View convertView, ViewGroup container) {
        
        //OPTIMIZATION: Do not create a new view if an existing one is already created
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_listing_item, container, false);
        }

        // The footer is always the last position and reuses the same item layout, switched into
        // progress mode.
        if (mShowFooter && position == getCount() - 1) {
            ((ProductListingItem) convertView).setProgress(mAnimateFooterIntoView);
            if (mAnimateFooterIntoView) {
                // Animation plays only for the first footer bind after setFooterProgressVisible,
                // so rebinding the row does not restart it.
                mAnimateFooterIntoView = false;
            }
        } else {
            //Note that the index can be negative here if the item is a gift card, 
            //the index is only set for products so the product item will not know 
            //that it's a gift card
            int index = position - mGiftCardProducts.size();
            ((ProductListingItem) convertView).setProduct(getItem(position), index, mSalesDepartment);
        }
        
        ((ProductListingItem) convertView).setInSearchResult(mSearchResult);
        
        //Note that it's possible that we "prefetch" image urls of gift card products, but that doesn't matter here.
        // Prefetch the thumbnails of the upcoming items, starting two positions ahead
        final int start = position + 2;
        // The end is capped by the product count, not getCount(), so the footer position is never
        // passed to getItem. With 3 gift cards the last few products are not prefetched, as
        // positions are shifted by the gift card count.
        final int end = Math.min(mProducts.size(), position + PRODUCT_IMAGE_PREFETCH_COUNT);
        for (int i = start; i < end; ++i) {
            Product prefetch = getItem(i);
            ImageLoader.getInstance(mContext).load(prefetch.getThumbnailUrl()).tag("IMAGE_LOADING_TAG").fetch();
        }

        return convertView;
    }

    public void setFooterProgressVisible(boolean shouldShow) {
        mShowFooter = shouldShow;
        // Set on every call so the next footer bind animates, even when hiding the footer.
        mAnimateFooterIntoView = true;
    }
}
