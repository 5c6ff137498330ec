/*
 * Backs a drawer list of campaign articles, each shown as a price item built from a
 * CampaignDrawerItemViewModel. addArticles appends articles and clear drops them all.
 * setCampaignInfo stores the category ID sent along when an item is opened. A tap on an item
 * gathers the products of all held articles and routes to the product viewer at the tapped index.
 */
package com.hm.features.inspiration.campaigns.scrollviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.features.inspiration.campaigns.scrollviewer.viewmodel.CampaignDrawerItemViewModel;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.navigation.Router;
import com.hm.widget.drawer.DrawerItem;
import com.hm.widget.drawer.DrawerItemPrice;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter implements DrawerItem.OnDrawerItemClickedListener
{
    /**
     * Sent as the campaign link source of every product viewer opened from this drawer.
     */
    private static final String FEATURED_PRODUCTS_SOURCE = "featured_product";

    private final List<CampaignDrawerItemViewModel> mArticles;

    /**
     * Stays null until setCampaignInfo is called, and is then passed on as the campaign ID.
     */
    private String mCategoryId;

    private Context mContext;

    public DrawerAdapter(Context context)
    {
        mArticles = new ArrayList<CampaignDrawerItemViewModel>();
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mArticles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mArticles.get(position);
    }

    public void addArticles(List<CampaignDrawerItemViewModel> articles)
    {
        // A null list is ignored, leaving the current articles unchanged.
        if (articles != null)
        {
            mArticles.addAll(articles);
        }
    }

    public void clear()
    {
        mArticles.clear();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // Recycled views are reused as they are. Either way the root view is cast to
        // DrawerItemPrice below, so the layout's root must be that type.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_item_price, parent, false);
        } else
        {
            view = convertView;
        }

        CampaignDrawerItemViewModel article = mArticles.get(position);
        DrawerItemPrice drawerItem = (DrawerItemPrice) view;
        // The position is handed to the item so its click callback can report which row was
        // tapped.
        drawerItem.setArticle(article.getImageUrl(), article.getPrice(), article.getOldPrice(), article.isMultiPrice(), position);
        drawerItem.setOnDrawerItemClickedListener(this);

        return view;
    }

    @Override
    public void onDrawerItemClicked(int position)
    {
        // The viewer gets the whole list, so with three articles a tap on row 1 opens it at the
        // second of the three products.
        ArrayList<Product> productList = new ArrayList<Product>();
        for (CampaignDrawerItemViewModel displayedArticle : mArticles)
        {
            productList.add(displayedArticle.getProduct());
        }
        final Bundle args = new ProductViewerArguments.Builder().withProducts(productList).withIndex(position).withCampaignLinkSource(FEATURED_PRODUCTS_SOURCE).withWebShopOrigin("CA")
                .withCampaignId(mCategoryId).build();
        Router.gotoLink(mContext.getString(R.string.router_link_viewer), args, mContext);
    }

    public void setCampaignInfo(String pCategoryId)
    {
        mCategoryId = pCategoryId;
    }

    /**
     * Delegates to a static DrawerItem method rather than to the rows of this adapter.
     */
    public void enableItems()
    {
        DrawerItem.enableTouch();
    }
}
