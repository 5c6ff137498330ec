/*
 * Caches the views of a product list item so an adapter can bind a product without repeated
 * lookups: the main image, the price block, and a swatch area with four color swatches and a plus
 * sign. All lookups run once, in the constructor. The item layout must therefore contain the image
 * and swatch container ids, or the constructor fails when it calls methods on a missing view.
 */
package com.hm.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.hm.R;
import com.hm.features.store.productlisting.SwatchView;
import com.hm.images.AspectLockedImageView;
import com.hm.widget.products.PriceInfoView;

import java.util.ArrayList;
import java.util.List;

public class BasicPraViewHolder extends RecyclerView.ViewHolder {

  public AspectLockedImageView mProductImage;
  public PriceInfoView mPriceInfoView;
  public View mSwatchContainer;
  public View mPlusSign;
  /**
   * Holds the swatches in layout order, so index 0 is colorswatch_item1 and index 3 is
   * colorswatch_item4.
   */
  public List<SwatchView> mSwatchViews = new ArrayList<>();

  public BasicPraViewHolder(View itemView) {
    super(itemView);
    mProductImage = (AspectLockedImageView) itemView.findViewById(R.id.image_component_main_image);
    mPriceInfoView = (PriceInfoView) itemView.findViewById(R.id.price_info_layout);
    // Center crop fills the image bounds and trims the overflow instead of letterboxing.
    mProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    mSwatchContainer = itemView.findViewById(R.id.swatch_container);
    // Swatches are searched only inside the swatch container, not in the whole item.
    mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item1));
    mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item2));
    mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item3));
    mSwatchViews.add((SwatchView) mSwatchContainer.findViewById(R.id.colorswatch_item4));
    mPlusSign = mSwatchContainer.findViewById(R.id.plus_sign);
  }

}
