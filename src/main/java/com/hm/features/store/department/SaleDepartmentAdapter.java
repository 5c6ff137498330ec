/*
 * Shows each sale department as a row with an upper-cased label, a thumbnail loaded through
 * ImageLoader and a visible arrow. Tapping an enabled row opens DepartmentSelectorActivity for
 * that department. The click clears the inherited mIsEnabled flag first, so every row ignores
 * further taps and press highlights until enableItems sets it back. Each bind builds a fresh touch
 * listener that captures that position's department, so a recycled row always opens the department
 * it currently shows.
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
import com.hm.features.store.storefront.StoreFrontParser;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.utils.ExtendedTouchListener;

import java.util.Locale;

public class SaleDepartmentAdapter extends BlockableArrayAdapter
{

    private static class ViewHolder
    {
        TextView           title;
        CancellableImageView       thumb;
        View               bg;
        ImageView          arrow;
    }

    private ImageLoader mImageLoader;
    private Context     mContext;
    /**
     * Joined with a department code and " : " to form the hierarchy extra passed to the next
     * screen.
     */
    private String      mCompoundDepartmetCode;


    public SaleDepartmentAdapter(final Context context, final StoreFrontParser.StoreFrontItem[] departments,
                                 final String compoundDepartmentCode)
    {
        super(context, R.layout.category_selector_item);

        mImageLoader = ImageLoader.getInstance(context);
        mContext = context;
        mCompoundDepartmetCode = compoundDepartmentCode;

        // Keeps the array order, which is the order rows appear in the list.
        for (StoreFrontParser.StoreFrontItem i : departments)
        {
            // adding to super
            add(i);
        }
    }

    @Override
    public View getView(final int postion, final View convertView, final ViewGroup parent)
    {
        ViewHolder holder;
        View v = convertView;

        // A recycled row reuses the holder stored in its tag, so findViewById runs only once per
        // inflated row.
        if (v == null)
        {
            // creating view
            v = LayoutInflater.from(mContext).inflate(R.layout.category_selector_item, null);

            // assigning holder
            holder = new ViewHolder();
            holder.bg = v.findViewById(R.id.category_selector_layout_background);
            holder.title = (TextView) v.findViewById(R.id.category_selector_item_textview_title);
            holder.thumb = (CancellableImageView) v.findViewById(R.id.category_selector_item_imageview_icon);
            holder.arrow = (ImageView) v.findViewById(R.id.category_selector_item_imageview_arrow);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        final StoreFrontParser.StoreFrontItem department = (StoreFrontParser.StoreFrontItem) getItem(postion);
        holder.title.setText(department.label.toUpperCase(Locale.getDefault()));
        // Clears the previous picture first, so a recycled row does not show the old department's
        // thumbnail while the new image loads.
        holder.thumb.setImageDrawable(null);

        final String url = department.smallImageUrl;

        // setting url
        holder.thumb.setImageLoaderTask(mImageLoader.setImageToView(url, holder.thumb, true));

        holder.arrow.setVisibility(View.VISIBLE);

        final ViewHolder itemHolder = holder;
        final ExtendedTouchListener listener = new ExtendedTouchListener(new Runnable()
        {

            @Override
            public void run()
            {
                if (mIsEnabled)
                {
                    // Uses the pressed background only while taps are accepted, so rows show no
                    // feedback after a click has started navigation.
                    itemHolder.bg.setBackgroundResource(R.drawable.general_list_item_pressed_bg);
                }
            }
        }, new Runnable()
        {

            @Override
            public void run()
            {
            }
        }, new Runnable()
        {

            @Override
            public void run()
            {
                if (mIsEnabled)
                {
                    // Puts the normal background back, again only while enabled.
                    itemHolder.bg.setBackgroundResource(R.drawable.general_list_item_unselected_bg);
                }
            }
        }, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Make sure we are enabled
                if (mIsEnabled)
                {

                    // Disable
                    mIsEnabled = false;

                    // NEW_TASK is added because mContext may not be an Activity context, and
                    // starting an activity from a plain context needs that flag.
                    final Intent i = new Intent(mContext, DepartmentSelectorActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("extra_department_code", department.code);
                    i.putExtra("extra_sale", true);
                    // For example, a compound code "A" and department code "B" give "A : B".
                    i.putExtra("extra_department_hirarchksdagsk", mCompoundDepartmetCode + " : " + department.code);

                    mContext.startActivity(i);
                }
            }

        });
        listener.setOnPressDelay(100);

        v.setOnTouchListener(listener);

        return v;
    }

    @Override
    public void enableItems()
    {
        // Must be called by the host after a click has disabled the rows, or every row stays
        // unresponsive.
        mIsEnabled = true;
    }
}
