/*
 * Adds name and category text views for top-match items to the shared product holder; they are
 * looked up after the base constructor has filled the image, price and swatch views.
 */
package com.hm.holder;

import android.view.View;

import com.hm.R;
import com.hm.widget.TrueTypeTextView;

public class TopMatchingProductHolder extends BasicPraViewHolder {

  public TrueTypeTextView mProductName;
  public TrueTypeTextView mProductCategory;

  public TopMatchingProductHolder(View itemView) {
    super(itemView);
    mProductName = (TrueTypeTextView) itemView.findViewById(R.id.top_match_product_name);
    mProductCategory = (TrueTypeTextView) itemView.findViewById(R.id.top_match_product_category);
  }
}
