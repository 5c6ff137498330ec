/*
 * Holds one recommended product cell and looks up its image, container and price views once in the
 * constructor. Code that binds the cell can then use these fields without searching the view tree
 * again.
 */
package com.hm.search.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.images.AspectLockedImageView;
import com.hm.widget.products.PriceInfoView;

public class ArticlesViewHolder extends RecyclerView.ViewHolder {

    public AspectLockedImageView mProductImage;
    public LinearLayout mLinearLayoutContainer;
    public PriceInfoView mPriceInfoView;

    public ArticlesViewHolder(View itemView) {
        super(itemView);
        mProductImage = (AspectLockedImageView) itemView.findViewById(R.id.recommended_imageview);
        mLinearLayoutContainer = (LinearLayout) itemView.findViewById(
          R.id.recommended_product_container);
        mPriceInfoView = (PriceInfoView) itemView.findViewById(R.id.price_info_layout);
    }
}
