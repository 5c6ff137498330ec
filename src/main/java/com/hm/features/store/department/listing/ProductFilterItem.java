/*
 * Shows one product refinement as a row with a name and a checkbox, and toggles that refinement's
 * active flag when the row is tapped. setRefinement binds the model and redraws. The touch
 * listener previews the toggled checkbox while pressed, restores it if the press ends without a
 * click, and on click flips the refinement and redraws. A disabled refinement ignores touches
 * entirely. The caller's click listener is told only after the flag has changed.
 */
package com.hm.features.store.department.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.store.products.ProductRefinement;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.TypefaceCache;

public class ProductFilterItem extends FrameLayout {

  private TextView mNameView;
  private ImageView mCheckView;
  private View mContainerView;
  private OnClickListener mOnClickListener;
  private ProductRefinement mRefinement;

  public ProductFilterItem(Context context) {
    super(context);

    // Inflated with this view as parent so the item's layout params resolve, then added by hand
    // because attachToRoot is false.
    mContainerView =
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.popdown_selector_item, this, false);
    addView(mContainerView);

    // The lookups work only because the inflated container was added on the line above.
    mNameView = (TextView) findViewById(R.id.popdown_selector_item_textview);
    mCheckView = (ImageView) findViewById(R.id.popdown_selector_item_imageview);

    // The handlers read mRefinement without a null check, so setRefinement must be called before
    // the view can be touched.
    ExtendedTouchListener touchListener =
        new ExtendedTouchListener(new Runnable() {
          // While pressed, preview the toggled checkbox state
          @Override
          public void run() {
            if (mRefinement.isEnabled()) {
              mCheckView.setImageResource(mRefinement.isActive() ? R.drawable.general_checkbox_unchecked
                  : R.drawable.general_checkbox_checked);
            }
          }
        }, new Runnable() {
          // On release without a click, restore the current checkbox state
          @Override
          public void run() {
            if (mRefinement.isEnabled()) {
              mCheckView.setImageResource(mRefinement.isActive() ? R.drawable.general_checkbox_checked
                  : R.drawable.general_checkbox_unchecked);
            }
          }
        }, new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mRefinement.isEnabled()) {
              // The flag is flipped before updateFilterState, so the redraw replaces the press
              // preview with the new real state.
              mRefinement.setActive(!mRefinement.isActive());
              updateFilterState();
              if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
              }
            }
          }
        });
    touchListener.setOnPressDelay(context.getResources().getInteger(R.integer.on_press_delay));
    setOnTouchListener(touchListener);
  }

  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    mOnClickListener = onClickListener;
  }

  public void setRefinement(ProductRefinement refinement) {
    mRefinement = refinement;
    mNameView.setText(refinement.getName());
    updateFilterState();
  }

  public ProductRefinement getRefinement() {
    return mRefinement;
  }

  private void updateFilterState() {
    // Three looks: disabled rows get a grey name and a disabled box, active rows a bold name and a
    // checked box, and inactive rows a regular name and an empty box.
    if (mRefinement.isEnabled()) {
      mNameView.setEnabled(true);
      mNameView.setTextColor(getResources().getColor(R.color.text_dark_normal));
      if (mRefinement.isActive()) {
        mCheckView.setImageResource(R.drawable.general_checkbox_checked);
        mNameView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_bold)));
      } else {
        mCheckView.setImageResource(R.drawable.general_checkbox_unchecked);
        mNameView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_regular)));
      }
    } else {
      mNameView.setEnabled(false);
      mNameView.setTextColor(getResources().getColor(R.color.text_dark_disabled));
      mNameView.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_regular)));
      mCheckView.setImageResource(R.drawable.general_checkbox_disabled);
    }
  }
}
