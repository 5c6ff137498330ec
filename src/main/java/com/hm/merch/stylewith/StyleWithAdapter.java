/*
 * Backs a drawer of style-with article views and opens the product viewer when one is tapped. The
 * controller fills it through clear and then addArticles. getView binds each article either to a
 * price-showing item or to an image-only item, depending on a property flag. onDrawerItemClicked
 * turns the whole list into products for the viewer.
 */
package com.hm.merch.stylewith;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.store.products.Product;
import com.hm.merch.MerchArticle;
import com.hm.navigation.Router;
import com.hm.widget.drawer.DrawerItem;
import com.hm.widget.drawer.DrawerItemPrice;

import java.util.ArrayList;

public class StyleWithAdapter extends BaseAdapter implements DrawerItem.OnDrawerItemClickedListener {

	private Context mContext;
	/**
	 * Media code and source describe the group currently shown; both are null after clear.
	 */
	private String mMediaCode = null;
	private StyleWithParser.StyleWithSource mStyleWithSource;
	private ArrayList<MerchArticle> mArticles = new ArrayList<MerchArticle>();

	public StyleWithAdapter(Context context) {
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

	/**
	 * Articles are appended, not replaced, while the media code and source are overwritten, so
	 * callers clear first to show a single group.
	 */
	public void addArticles(String mediaCode, StyleWithParser.StyleWithSource styleWithSource, ArrayList<? extends MerchArticle> articles) {
		mMediaCode = mediaCode;
		mStyleWithSource = styleWithSource;
		mArticles.addAll(articles);
	}

	public void clear() {
		mMediaCode = null;
		mStyleWithSource = null;
		mArticles.clear();
	}

	public String getMediaCode() {
		return mMediaCode;
	}

	@Override
	public View getView(int postition, View convertView, ViewGroup parent) {

		// The property is read on every call; when it is "true" in any case, items show price
		// details, otherwise only the image.
		if(Boolean.parseBoolean(HMProperties.getProperty(mContext, mContext.getString(R.string.property_pra1_enabled)))) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_item_price, parent, false);
			}	
			
			((DrawerItemPrice) convertView).setArticle(mArticles.get(postition), postition);
		} else {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_item, parent, false);
			}	
			
			((DrawerItem) convertView).setArticle(mArticles.get(postition).getImageUrl(), postition);
		}
		
		((DrawerItem) convertView).setOnDrawerItemClickedListener(this);
		
		return convertView;
	}

	@Override
	public void onDrawerItemClicked(int position) {

		// Every article is converted, not just the tapped one, so the viewer receives the full
		// list and opens at the given position.
		ArrayList<Product> products = new ArrayList<Product>();
		for (MerchArticle article : mArticles) {
			products.add(article.convertToProduct());
		}

		Bundle extras = new Bundle();
		extras.putSerializable("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", products);
		extras.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", position);
        extras.putString("com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type", mArticles.get(position).getImageType());
        // Only the PRA9 source maps to "PRA9"; STYLE_WITH and a null source both give
        // "GOES_WITH_PD".
        extras.putString("extra_search_origin",
        		mStyleWithSource == StyleWithParser.StyleWithSource.PRA9? "PRA9" : "GOES_WITH_PD");
      
        Router.gotoLink(mContext.getString(R.string.router_link_viewer), extras, mContext);
	}

	public void enableItems() {
		// A static call on DrawerItem, not tied to the views of this adapter.
		DrawerItem.enableTouch();
	}

}
