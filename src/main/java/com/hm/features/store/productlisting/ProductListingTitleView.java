/*
 * A compound view that inflates its own title layout and shows a category title together with a
 * pluralised product count. The count text comes from a quantity string, and a count of zero or
 * below hides the count view while keeping its space.
 */
package com.hm.features.store.productlisting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;

/**
 * Shows the Title of the current category and the number of products in style.
 *
 */
public class ProductListingTitleView extends LinearLayout {

    private TextView mPageTitleTextView;
    private TextView mProductCountTextView;

    public ProductListingTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        inflater.inflate(R.layout.product_listing_title, this, true);

        mPageTitleTextView = (TextView) findViewById(R.id.product_listing_textview_department_name);
        mProductCountTextView = (TextView) findViewById(R.id.product_listing_textview_product_count);
    }

    public void setProductCount(int nbrProducts) {
        // Zero or negative counts hide the text with INVISIBLE, so the title keeps its position.
        if (nbrProducts > 0) {
            // The count is passed twice: once to choose the plural form and once as the value
            // formatted into it, so 1 and 12 get their own wording.
            String productCountText = Texts.getQuantityString(getContext(), "product.listing.quantity", nbrProducts, nbrProducts);
            mProductCountTextView.setText(productCountText);
            mProductCountTextView.setVisibility(VISIBLE);
        } else {
            // Hide the text but keep its location
            mProductCountTextView.setVisibility(INVISIBLE);
        }
    }

    public void setPageTitle(String title) {
        mPageTitleTextView.setText(title);
    }
}
