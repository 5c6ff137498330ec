/*
 * Feeds Style-with articles to a list of drawer item views and, on a click, opens the product
 * viewer over every article. addArticles appends items and records the media code of the latest
 * batch, and clear empties both. Each recycled view is rebound to its row's image and to this
 * adapter as click listener.
 */
package com.hm.features.store.view.stylewith;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerActivity;
import com.hm.widget.drawer.DrawerItem;

import java.util.ArrayList;

/**
 * Represents the adapter that supplies Style-with articles as drawer items.
 */
public class StyleWithAdapter extends BaseAdapter implements DrawerItem.OnDrawerItemClickedListener {
    private String mMediaCode = null;

    private ArrayList<StyleWithArticle> mArticles = new ArrayList<StyleWithArticle>();

    private Context mContext;

    public StyleWithAdapter(final Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Object getItem(final int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Appends rather than replaces, so calling twice without clear keeps both batches while only
     * the second media code remains.
     */
    public void addArticles(final String mediaCode, final ArrayList<StyleWithArticle> items) {
        mMediaCode = mediaCode;
        mArticles.addAll(items);
    }

    public void clear() {
        mMediaCode = null;
        mArticles.clear();
    }

    public String getMediaCode() {
        return mMediaCode;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        // Reuses the recycled view when given; the cast below assumes the drawer_item layout's
        // root is a DrawerItem.
        if (null == convertView) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.drawer_item, parent, false);
        }

        ((DrawerItem) v).setArticle(mArticles.get(position).getImageUrl(), position);
        ((DrawerItem) v).setOnDrawerItemClickedListener(this);
        return v;
    }

    /**
     * Opens the product viewer for all articles, starting at the given item position.
     * 
     * @param itemPosition the position of the selected item
     */
    @Override
    public void onDrawerItemClicked(final int itemPosition) {
        // Every article is converted in list order, so itemPosition indexes both the product list
        // and mArticles; e.g. clicking row 2 opens the viewer on the third product.
        ArrayList<Product> products = new ArrayList<Product>();
        for (StyleWithArticle article : mArticles) {
            products.add(article.convertToProduct());
        }

        Intent i = new Intent(mContext, ProductViewerActivity.class);
        // Starting an activity from a context that is not an activity needs this flag.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", products);
        i.putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position",
                itemPosition);
        i.putExtra("extra_web_shop_origin", "SW");
        // The first image type is taken from the clicked article, as convertToProduct does not
        // pass it on.
        i.putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type",
                mArticles.get(itemPosition).getImageType());
        mContext.startActivity(i);
    }

    /**
     * Represents the feature for enabling the drawer items.
     */
    public void enableItems() {
        // A static call, so it does not depend on this adapter's own rows.
        DrawerItem.enableTouch();
    }
}
