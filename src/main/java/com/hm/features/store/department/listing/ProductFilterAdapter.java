/*
 * Lists the refinements of one dimension, one ProductFilterItem row per refinement, and reports
 * row clicks to a FilterChangedListener. setProductRefinements stores the given list and does not
 * notify, so the caller must call notifyDataSetChanged afterwards. Each row's click handler reads
 * the refinement from the view at click time, so a recycled row reports the refinement it
 * currently shows.
 */
package com.hm.features.store.department.listing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.features.store.products.ProductRefinement;

import java.util.ArrayList;

public class ProductFilterAdapter extends BaseAdapter 
{

	private Context mContext;
	private ArrayList<ProductRefinement> mRefinements;
	private FilterChangedListener mListener;
	
	protected interface FilterChangedListener
	{
		public void onFilterChanged(ProductRefinement productRefinement);
	}


	public ProductFilterAdapter(Context context) 
	{
		super();

		mContext = context;
		mRefinements = new ArrayList<ProductRefinement>();
	}

	public void setProductRefinements(ArrayList<ProductRefinement> items)
	{
		mRefinements = items;
	}

	@Override
	public int getCount() {
		return mRefinements.size();
	}

	@Override
	public Object getItem(int position) {
		return mRefinements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			v = new ProductFilterItem(mContext);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Clicks before a listener is set are ignored.
					if ( mListener != null ) 
					{
						mListener.onFilterChanged( ((ProductFilterItem)v).getRefinement() );
					}
				}
			});
		}

		((ProductFilterItem)v).setRefinement(mRefinements.get(position));
		
		return v;
	}
	
	protected void setFilterChangedListener(FilterChangedListener listener) 
	{
		mListener = listener;
	}
}
