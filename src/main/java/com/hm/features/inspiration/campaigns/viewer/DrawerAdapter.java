/*
 * Backs the product drawer of a campaign viewer. It keeps a list of drawer item models, binds each
 * one to a DrawerItemPrice view, and serves as the click listener for every item. A click opens
 * the product viewer with the products of all items, the clicked index, and the category and
 * product campaign IDs given earlier through setCampaignInfo and setProductCampaignId.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.features.store.products.Product;
import com.hm.navigation.Router;
import com.hm.widget.drawer.DrawerItem;
import com.hm.widget.drawer.DrawerItemPrice;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter implements DrawerItem.OnDrawerItemClickedListener {

    /**
     * Items are only appended by addArticles or removed by clear. Neither method calls
     * notifyDataSetChanged, so callers must notify the adapter themselves after changing the list.
     */
    private final List<CampaignDrawerItemViewModel> mArticles = new ArrayList<CampaignDrawerItemViewModel>();
    private Context mContext;

    private static final String FEATURED_PRODUCTS_SOURCE = "featured_product";

    private String mCategoryId;
    private String mProductCampaignId;

    public DrawerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Object getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addArticles(List<CampaignDrawerItemViewModel> items) {
        if (items != null) {
            mArticles.addAll(items);
        }
    }
    public void clear () {
        mArticles.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_item_price, parent, false);
        }

        CampaignDrawerItemViewModel model = mArticles.get(position);
        DrawerItemPrice itemView = (DrawerItemPrice) view;
        // The position is handed to the view so its click can report it back to
        // onDrawerItemClicked.
        itemView.setArticle(model.getImageUrl(), model.getPrice(), model.getOldPrice(), model.isMultiPrice(), position);
        itemView.setOnDrawerItemClickedListener(this);

        return view;
    }


    @Override
    public void onDrawerItemClicked(int position) {
        // The whole list is sent rather than only the clicked product, so the viewer gets every
        // drawer product together with the start index. Null products are passed along as they
        // are.
        ArrayList<Product> products = new ArrayList<Product>();

        for (CampaignDrawerItemViewModel item : mArticles) {
            products.add(item.getProduct());
        }

        Bundle extras = new Bundle();
        extras.putSerializable("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", products);
        extras.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", position);
        extras.putString("com.hm.features.store.view.productvieweractivity.extra_link_source", FEATURED_PRODUCTS_SOURCE);
        extras.putString("extra_web_shop_origin", "CA");

        // Either ID is null if its setter was never called before the click.
        extras.putString("extra_category_id", mCategoryId);
        extras.putString("extra_product_campaign_id", mProductCampaignId);

        Router.gotoLink(mContext.getString(R.string.router_link_viewer), extras, mContext);
    }

    public void setCampaignInfo(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductCampaignId = productCampaignId;
    }

    /**
     * Touch is re-enabled through a static call on DrawerItem, so it is not limited to this
     * adapter's items.
     */
    public void enableItems() {
        DrawerItem.enableTouch();
    }
}
