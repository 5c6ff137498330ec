/*
 * One row of the order-details list, binding an OrderRow to cached child views and loading its
 * thumbnail. onFinishInflate looks up the children once after inflation, and setOrderRow, called
 * for each row bound, relies on those fields being set. Because a row view can be bound again to
 * another OrderRow, setOrderRow writes every field, sets the sale styling in both branches, and
 * clears the image before loading.
 */
package com.hm.features.myhm.orderhistory.details;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.orderhistory.OrderRow;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.preview.PreviewUtils;
import com.hm.text.Texts;

public class OrderHistoryDetailsItem extends RelativeLayout {

    private Context mContext;
    private TextView mName;
    private TextView mQuantity;
    private TextView mColor;
    private TextView mSize;
    private TextView mArticleNumber;
    private TextView mOrderDate;
    private TextView mNewPrice;
    private TextView mOldPrice;
    private TextView mItemPrice;
    private CancellableImageView mImage;
    private ImageLoader mImageLoader;

    public OrderHistoryDetailsItem(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        // Loader taken from getInstance and used for every thumbnail this row loads.
        mImageLoader = ImageLoader.getInstance(mContext);
    }

    /**
     * Caches the child views so each bind avoids searching the hierarchy. setOrderRow called
     * before this point would fail on null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mName = (TextView) findViewById(R.id.my_shopping_details_item_textview_name);
        mQuantity = (TextView) findViewById(R.id.my_shopping_details_item_textview_quantity_value);
        mColor = (TextView) findViewById(R.id.my_shopping_details_item_textview_color_value);
        mSize = (TextView) findViewById(R.id.my_shopping_details_item_textview_size_value);
        mArticleNumber = (TextView) findViewById(R.id.my_shopping_details_item_textview_article_nbr_value);
        mOrderDate = (TextView) findViewById(R.id.my_shopping_details_item_textview_order_date_value);
        mNewPrice = (TextView) findViewById(R.id.my_shopping_details_item_textview_total_price);
        mOldPrice = (TextView) findViewById(R.id.my_shopping_details_item_textview_price_old);
        mItemPrice = (TextView) findViewById(R.id.my_shopping_details_item_textview_price);
        mImage = (CancellableImageView) findViewById(R.id.my_shopping_details_item_imageview_thumb);
    }

    protected void setOrderRow(OrderRow orderRow) {
        mName.setText(orderRow.getName());
        mQuantity.setText(orderRow.getQuantity());
        mColor.setText(orderRow.getColorName());
        // A null or empty size name shows the localized "no size" text instead.
        if (orderRow.getSizeName() != null && !"".equals(orderRow.getSizeName())) {
            mSize.setText(orderRow.getSizeName());
        } else {
            mSize.setText(Texts.get(mContext, "store.viewer.size.no.size"));
        }
        mArticleNumber.setText(orderRow.getActivityArticleNumber());
        mOrderDate.setText(orderRow.getOrderDate());
        mNewPrice.setText(orderRow.getTotalPrice());
        mItemPrice.setText(orderRow.getItemPrice());
        // On sale, the old price is shown struck through and the item price turns red. Otherwise
        // the old price is INVISIBLE rather than GONE, so it keeps its space, and the item price
        // goes back to dark.
        if (orderRow.isOnSale()) {
            mOldPrice.setVisibility(View.VISIBLE);
            mOldPrice.setText(orderRow.getOldPrice());
            // OR-ing adds the strike-through while keeping the paint flags already set.
            mOldPrice.setPaintFlags(mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_red_normal));
        } else {
            mOldPrice.setVisibility(View.INVISIBLE);
            mItemPrice.setTextColor(mContext.getResources().getColor(R.color.text_dark_normal));
        }
        // Clearing the drawable first keeps a rebound row from showing the previous item's image
        // while the new one loads.
        mImage.setImageDrawable(null);
        String thumbnailUrl = createThumbnailUrl(orderRow.getImageUrl());
        mImageLoader.load(thumbnailUrl).into(mImage);
    }

    /**
     * Prefixes the scheme from PreviewUtils and replaces each space with '+'. For example, with
     * scheme S, "//host/a b.jpg" becomes S + "//host/a+b.jpg". replaceAll takes a regex, but a
     * single space has no special meaning in one.
     */
    private String createThumbnailUrl(String imageUrl) {
        String url = PreviewUtils.getScheme(mContext) + imageUrl;
        url = url.replaceAll(" ", "+");
        return url;
    }
}
