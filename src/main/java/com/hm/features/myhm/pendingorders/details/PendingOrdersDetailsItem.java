/*
 * One row of the order list, showing the PendingOrder at a given position in a PendingDelivery. It
 * shows the thumbnail, name, prices, quantity, colour, size, article number and dates. A
 * touch-down shows a highlight overlay that is hidden on cancel or outside, or by showReleased. A
 * click disables the shared TouchLockToken and passes the delivery and position to the listener
 * the adapter installs. onDraw sizes the highlight to the row, and updateView resets that size for
 * each new binding.
 */
package com.hm.features.myhm.pendingorders.details;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.myhm.pendingorders.data.PendingOrder;
import com.hm.features.store.products.Product;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.preview.PreviewUtils;
import com.hm.text.Texts;

public class PendingOrdersDetailsItem extends RelativeLayout {
    private CancellableImageView mThumbnailView;
    private TextView mNameView;
    private TextView mPriceView;
    private TextView mItemPriceView;
    private TextView mOldPriceView;
    private TextView mQuantityView;
    private TextView mColourNameView;
    private TextView mSizeNameView;
    private TextView mActivityArticleNumberView;
    private TextView mOrderDateView;
    private TextView mShippingDateView;
    private View mHighlightView;
    /**
     * Set on each updateView together with mPosition, and handed back unchanged to the click
     * listener.
     */
    private PendingDelivery mPendingDelivery;
    private int mPosition;
    private ImageLoader mImageLoader;
    private PendingOrderDetailsItemClickListener mClickListener;
    private Context mContext;

    /**
     * Creates a PendingOrdersDetailsItem.
     *
     * @param context The application context.
     * @param attrs   Attribute set.
     */
    public PendingOrdersDetailsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mImageLoader = ImageLoader.getInstance(mContext);
        // ViewGroups skip onDraw by default; this turns drawing on so onDraw can size the
        // highlight.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mThumbnailView =
                (CancellableImageView) findViewById(
                        R.id.my_pending_orders_details_item_imageview_thumbnail);
        mNameView = (TextView) findViewById(R.id.my_pending_orders_details_item_textview_name);
        mPriceView =
                (TextView) findViewById(R.id.my_pending_orders_details_item_textview_total_price);
        mItemPriceView =
                (TextView) findViewById(R.id.my_pending_orders_details_item_textview_price);
        mOldPriceView =
                (TextView) findViewById(R.id.my_pending_orders_details_item_textview_price_old);
        mQuantityView =
                (TextView) findViewById(
                        R.id.my_pending_orders_details_item_textview_quantity_value);
        mColourNameView =
                (TextView) findViewById(R.id.my_pending_orders_details_item_textview_color_value);
        mSizeNameView =
                (TextView) findViewById(R.id.my_pending_orders_details_item_textview_size_value);
        mActivityArticleNumberView = (TextView) findViewById(
                R.id.my_pending_orders_details_item_textview_article_nbr_value);
        mOrderDateView =
                (TextView) findViewById(
                        R.id.my_pending_orders_details_item_textview_order_date_value);
        mShippingDateView =
                (TextView) findViewById(
                        R.id.my_pending_orders_details_item_textview_shipping_date_value);
        mHighlightView =  findViewById(R.id.my_pending_orders_details_item_view_highlight);

        // The listener returns false so the click listener still runs. ACTION_UP is not handled,
        // so after a click the highlight stays until the fragment's onResume calls showReleased.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (TouchLockToken.isEnabled()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHighlightView.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        showReleased();
                    }
                }
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the token is disabled or no listener is set. The token
                // is disabled before calling the listener, so a quick second tap cannot open the
                // product twice.
                if (TouchLockToken.isEnabled() && mClickListener != null) {
                    TouchLockToken.setEnabled(false);
                    mClickListener.onClick(mPendingDelivery, mPosition);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size the highlight to cover this item once it has been measured.
        if (mHighlightView.getWidth() == 0 || mHighlightView.getHeight() == 0) {
            mHighlightView.getLayoutParams().width = getMeasuredWidth();
            mHighlightView.getLayoutParams().height = getMeasuredHeight();
            mHighlightView.requestLayout();
        }
    }

    /**
     * Updates the view.
     *
     * @param pendingDelivery The PendingDelivery used for this view.
     * @param position        The position of the view in the pendingdelivery.
     */
    public void updateView(PendingDelivery pendingDelivery, int position) {
        mPosition = position;
        mPendingDelivery = pendingDelivery;
        // position must be a valid index into the delivery's order list; the adapter's count is
        // that same list's size.
        PendingOrder pendingOrder = mPendingDelivery.getPendingOrders().get(mPosition);
        Product product = pendingOrder.getProduct();
        // Cancelling the pending load and clearing the drawable keeps a recycled row from briefly
        // showing, or later receiving, the previous product's image.
        mThumbnailView.cancelImageRequest();
        mThumbnailView.setImageDrawable(null);
        // The thumbnail parameter string has spaces in it, so we must replace them with plus signs
        String thumbnailUrl = createThumbnailUrl(product.getThumbnailUrl());

        mImageLoader.load(thumbnailUrl).into(mThumbnailView);

        mNameView.setText(product.getName());

        mPriceView.setText(pendingOrder.getTotalPrice());
        mItemPriceView.setText(product.getPrice());
        // The old price is struck through, and the current price turned red, only when an old
        // price exists and differs as text. Otherwise the old price is set INVISIBLE, keeping its
        // space, and the color is reset to dark. The reset is needed because a recycled row may
        // still carry red from an earlier binding.
        boolean priceHasChanged = product.getOldPrice() != null
                && !product.getOldPrice().equals(product.getPrice());
        if (priceHasChanged) {
            mOldPriceView.setVisibility(VISIBLE);
            mOldPriceView.setText(product.getOldPrice());
            mOldPriceView.setPaintFlags(mOldPriceView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            mItemPriceView.setTextColor(mContext.getResources().getColor(
                    R.color.text_red_normal));
        } else {
            mOldPriceView.setVisibility(View.INVISIBLE);
            mItemPriceView.setTextColor(mContext.getResources()
                    .getColor(R.color.text_dark_normal));
        }
        mQuantityView.setText(String.valueOf(pendingOrder.getQuantity()));
        mColourNameView.setText(pendingOrder.getColorName());
        // A null or empty size name falls back to the localized no-size text.
        if (pendingOrder.getSizeName() != null
                && !pendingOrder.getSizeName().equals("")) {
            mSizeNameView.setText(pendingOrder.getSizeName());
        } else {
            mSizeNameView.setText(Texts.get(mContext, "store.viewer.size.no.size"));
        }
        mActivityArticleNumberView.setText(pendingOrder.getActivityArticleNumber());
        mOrderDateView.setText(pendingOrder.getOrderDate());
        mShippingDateView.setText(pendingOrder.getShippingDate());

        // The highlight's layout size is zeroed for the new binding; onDraw sets it to the row's
        // measured size when the highlight's width or height is zero.
        mHighlightView.getLayoutParams().width = 0;
        mHighlightView.getLayoutParams().height = 0;
    }

    /**
     * The scheme from PreviewUtils is prefixed to the image path and every space is then replaced
     * with "+". For example, the path "img/a b.jpg" ends in "img/a+b.jpg".
     */
    private String createThumbnailUrl(String image) {
        String prefix = PreviewUtils.getScheme(mContext);
        String urlString = prefix + image;
        urlString = urlString.replaceAll(" ", "+");
        return urlString;
    }

    /**
     * Makes sure that pressed state is refreshed into released state.
     */
    public void showReleased() {
        // INVISIBLE rather than GONE keeps the overlay in the layout, so the next touch-down only
        // toggles its visibility.
        mHighlightView.setVisibility(INVISIBLE);
    }

    /**
     * Sets item click listener.
     *
     * @param clickListener The listener.
     */
    public void setItemClickListener(PendingOrderDetailsItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Package-private callback receiving the row's delivery and position; the fragment implements
     * it to open the product page.
     */
    interface PendingOrderDetailsItemClickListener {
        void onClick(PendingDelivery pendingDelivery, int position);
    }
}
