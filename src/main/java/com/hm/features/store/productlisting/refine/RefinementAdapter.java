/*
 * List adapter that renders RefinementCategory rows in one of two modes fixed at construction.
 * When refining a search result, rows show a count, selected rows are drawn bold, zero-count rows
 * are disabled and no image is shown. In the other mode the count is hidden and a thumbnail is
 * loaded from the category or view-all image URL. Views are recycled through a ViewHolder stored
 * in each row's tag.
 */
package com.hm.features.store.productlisting.refine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hm.R;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.TypefaceCache;

import java.util.List;

public class RefinementAdapter extends ArrayAdapter<RefinementCategory>
{

	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder
	{
		TextView title;
		TextView count;
		View bg;
		CancellableImageView thumb;
	}


	private OnSelectionListener mListener;

	private Context mContext;
	private boolean mRefiningSearchResult;

	private ImageLoader mImageLoader;

	public RefinementAdapter(Context context, boolean refiningSearchResult)
	{
		// getView inflates its own layout, so the resource id handed to ArrayAdapter is not used
		// to build rows.
		super(context, -1);

		mContext = context;
		mRefiningSearchResult = refiningSearchResult;
		mImageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_listing_refine_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.bg = convertView.findViewById(R.id.search_result_refine_item_layout_background);
			viewHolder.title = (TextView) convertView.findViewById(R.id.search_result_refine_item_textview_title);
			viewHolder.count = (TextView) convertView.findViewById(R.id.search_result_refine_item_textview_count);
			viewHolder.thumb = (CancellableImageView) convertView.findViewById(R.id.category_selector_item_imageview_icon);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final RefinementCategory category = getItem(position);

		// The label, when set, replaces the name as the title.
		viewHolder.title.setText(category.getLabel() != null ? category.getLabel() : category.getName());
		if (mRefiningSearchResult)
		{
			highlightItem(viewHolder.title, category);
		}

		// Concatenated into a String because setText(int) would treat the number as a resource id.
		viewHolder.count.setText(category.getCount() + "");
		// Clears the image left by a recycled row before a new load or none.
		viewHolder.thumb.setImageDrawable(null);
		String imageUrl = null;

		if(category.isVirtualViewAllCategory())
		{
			imageUrl = category.getViewAllImageUrl();
		}
		else 
		{
			imageUrl = category.getImageUrl();
		}
		// don't show the image when refining a search result
		if (mRefiningSearchResult)
		{
			// The request in the opening paragraph says search results get no image, so the
			// thumbnail takes no space here. INVISIBLE in the last branch keeps the space so
			// titles stay aligned with rows that have images.
			viewHolder.thumb.setVisibility(View.GONE);
		}
		else if (URLUtil.isValidUrl(imageUrl))
		{
			viewHolder.thumb.setVisibility(View.VISIBLE);
			mImageLoader.load(imageUrl).into(viewHolder.thumb);
		}
		else
		{
			viewHolder.thumb.setVisibility(View.INVISIBLE);
		}
		viewHolder.count.setVisibility(!mRefiningSearchResult ? View.GONE : View.VISIBLE);

		// when refining a search result, disable any item with a count of 0
		if (!mRefiningSearchResult || category.getCount() != 0)
		{
			viewHolder.title.setEnabled(true);
			viewHolder.count.setEnabled(true);
		}
		else
		{
			viewHolder.title.setEnabled(false);
			viewHolder.count.setEnabled(false);

			// make sure a disabled row doesn't listen for touch events
			convertView.setOnTouchListener(null);
		}

		return convertView;
	}

	private void highlightItem(TextView title, RefinementCategory category)
	{
		// Both typefaces are set explicitly because a recycled TextView keeps whichever one it had
		// last.
		if (category.isSelected())
		{
			title.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_bold)));
		}
		else
		{
			title.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_regular)));
		}
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Unlike the visual disabling in getView, this makes zero-count rows unclickable in both
		// modes.
		final RefinementCategory item = getItem(position);
		return item != null && item.getCount() != 0;
	}


	public void setOnSelectionListener(OnSelectionListener listener)
	{
		this.mListener = listener;
	}

	public void addAllSafe(List<RefinementCategory> refinementCategory)
	{
		this.addAll(refinementCategory);
	}



	/**
	 * Callbacks for picking a category and for moving into one (parent).
	 */
	public interface OnSelectionListener
	{
		void onSelectionMade(RefinementCategory category);

		void onNavigate(RefinementCategory parent);
	}
}
