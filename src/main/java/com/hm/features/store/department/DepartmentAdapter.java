/*
 * Shows departments as list rows, each with a name, a thumbnail from the image loader and an arrow
 * when the department has subtypes, and turns a tap into the next screen. A tapped row opens
 * another selector level if the department has subtypes, or a product listing otherwise. The new
 * screen gets codes, the sale flag and a growing tracking path as extras. The inherited enabled
 * flag is shared by all rows: the first accepted tap clears it so no other row reacts, and
 * enableItems restores it.
 */
package com.hm.features.store.department;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.department.listing.ProductListingActivity;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.ExtendedTouchListener;

/**
 * Simple array adapter for use with the common department selector activity.
 *
 */
public class DepartmentAdapter extends BlockableArrayAdapter {

	// Member variables
	private Context mContext;
	/**
	 * Obtained once per adapter; the task it returns for each row is attached to that row's thumb
	 * view.
	 */
	private ImageLoader mImageLoader;
	private boolean mSale;
	private String mDepartmentCode;
	/**
	 * Tracking path of the level this list belongs to; each click appends " : " and the row's
	 * tracking name.
	 */
	private String mCompoundDepartmentName;


	/**
	 * Instantiates an new department adapter.
	 *
	 * @param context the context
	 * @param departments the departments
	 * @param sale the sale
	 * @param departmentCode the department code
	 * @param compoundDepartmentCode the compound department code
	 */
	public DepartmentAdapter(Context context, Department[] departments, boolean sale, String departmentCode, String compoundDepartmentCode) {
		super(context, R.layout.category_selector_item);
		mImageLoader = ImageLoader.getInstance(context);
		mContext = context;
		mSale = sale;
		mDepartmentCode = departmentCode;
		mCompoundDepartmentName = compoundDepartmentCode;

		// Rows appear in the same order as the departments array.
		for (Department d : departments) {
			add(d);
		}
	}


	private static class ViewHolder {
		View bg;
		TextView title;
		CancellableImageView thumb;
		ImageView arrow;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// Only new row views are inflated and searched for their children; recycled views reuse
		// the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_selector_item, null);

			holder = new ViewHolder();
			holder.bg = convertView.findViewById(R.id.category_selector_layout_background);
			holder.title = (TextView) convertView.findViewById(R.id.category_selector_item_textview_title);
			holder.thumb = (CancellableImageView) convertView.findViewById(R.id.category_selector_item_imageview_icon);
			holder.arrow = (ImageView) convertView.findViewById(R.id.category_selector_item_imageview_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		// Final copies let the listener closures below use this row's holder and department; a new
		// listener is built on every bind, replacing the one from the row's previous position.
		final ViewHolder itemHolder = holder;
		final Department department = (Department) getItem(position);

		holder.title.setText(department.getName());

		// Clears any image left from a recycled row before the new request is started.
		holder.thumb.setImageDrawable(null);

		String url = department.getImageUrl();
		holder.thumb.setImageLoaderTask(mImageLoader.setImageToView(url, holder.thumb, true));

		if (department.getHasSubtypes()) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space in the row layout.
			holder.arrow.setVisibility(View.INVISIBLE);
		}

		ExtendedTouchListener listener = new ExtendedTouchListener(
			new Runnable() {
				@Override
				public void run() {
					// Press and release highlights are skipped while the adapter is disabled, so
					// the tapped row keeps its pressed background until the activity resets it.
					if (mIsEnabled) {
						itemHolder.bg.setBackgroundResource(R.drawable.general_list_item_pressed_bg);
					}
				}
			},
			// Keep background highlighted on task completed.
			// It will be reset on item enabling or return to the activity.
			new Runnable() {
				@Override
				public void run() {
				}
			},
			new Runnable() {
				@Override
				public void run() {
					if (mIsEnabled) {
						itemHolder.bg.setBackgroundResource(R.drawable.general_list_item_unselected_bg);
					}
				}
			},
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mIsEnabled) {
						
						// Disable element while loading to prevent double clicking of child pages
						mIsEnabled = false;

						// Check for subtypes and call appropriate activity
						if (department.getHasSubtypes()) {
							Intent intent = new Intent(mContext, DepartmentSelectorActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(DepartmentSelectorActivity.EXTRA_DEPARTMENT_CODE, mDepartmentCode);
							intent.putExtra(DepartmentSelectorActivity.EXTRA_SUB_DEPARTMENT_CODE, department.getCode());
							intent.putExtra(DepartmentSelectorActivity.EXTRA_DEPARTMENT_LABEL, department.getName());
							intent.putExtra(DepartmentSelectorActivity.EXTRA_SALE, mSale);
							// Example: a parent path "LADIES" and tracking name "Tops" give
							// "LADIES : Tops"; without a localized name the display name is used
							// instead.
							String trackingName = department.getTrackingName() != null ? department.getTrackingName() : department.getName();
							intent.putExtra(DepartmentSelectorActivity.EXTRA_COMPOUND_DEPARTMENT_NAME, mCompoundDepartmentName + " : " + trackingName);
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ProductListingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The listing's extras use literal keys rather than constants, and
							// only this branch passes the dim id and the department code as
							// sub-department id.
							intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_department_code", mDepartmentCode);
							intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_department_name", department.getName());
							intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_sale", mSale);
							intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_dim_id", department.getDimId());
							String trackingName = department.getTrackingName() != null ? department.getTrackingName() : department.getName();
							intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_compound_department_code", mCompoundDepartmentName + " : " + trackingName);
							intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_subdepartment_id", department.getCode());
							mContext.startActivity(intent);
						}
					}
				}
			}
		);

		listener.setOnPressDelay(mContext.getResources().getInteger(R.integer.on_press_delay));
		convertView.setOnTouchListener(listener);

		return convertView;
	}
	

	@Override
	public void enableItems() {
		// Re-arms every row after a click disabled them; the selector activity calls this from
		// onResume.
		mIsEnabled = true;
	}

}
