/*
 * Header above the order rows, showing a delivery's payment method, an optional gift-card refund
 * text and its shipping method. Both method rows show a pressed background on touch-down and open
 * an edit web view on click. The web-view URL comes from WebviewURLBuilder with the delivery key
 * substituted in. Each click disables the shared TouchLockToken, so further taps do nothing until
 * the fragment re-enables it in onResume. The child views are looked up in onFinishInflate, so
 * updateView runs only after inflation. updateView also decides whether the payment row is
 * clickable.
 */
package com.hm.features.myhm.pendingorders.details;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.WebviewURLBuilder;

public class PendingOrdersDetailsHeaderView extends LinearLayout {

    private TextView mPaymentMethodView;
    private View mShippingMethodContainerView;
    private View mPaymentMethodContainerView;
    private TextView mShippingMethodView;
    private ImageView mPaymentMethodArrow;
    /**
     * Set by updateView; both click handlers do nothing while it is still null.
     */
    private PendingDelivery mPendingDelivery;
    private TextView mGCDesc;
    /**
     * Creates a PendingOrdersDetailsHeaderView.
     *
     * @param context The application context
     * @param attrs   Attribute set
     */
    public PendingOrdersDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPaymentMethodContainerView =
                findViewById(R.id.my_pending_orders_details_header_view_payment_method);
        mPaymentMethodView = (TextView) findViewById(
            R.id.my_pending_orders_details_header_textview_payment_method);
        mGCDesc = (TextView) findViewById(R.id.my_pending_orders_details_textview_gc_desc);
        mPaymentMethodArrow = (ImageView) findViewById(
                R.id.my_pending_orders_details_header_imageview_payment_method_arrow);
        // The payment row's click may later be neutralized by setPaymentMethodClickable(false).
        mPaymentMethodContainerView.setOnClickListener(view -> onPaymentMethodClick(view));
        mShippingMethodContainerView =
                findViewById(R.id.my_pending_orders_details_header_view_shipping_method);
        mShippingMethodView = (TextView) findViewById(
                R.id.my_pending_orders_details_header_textview_shipping_method);
        // The touch listener only paints the pressed and released backgrounds, and returns false
        // so the click still fires. ACTION_UP is not handled, so the pressed background stays
        // until showReleased runs. While the token is disabled, touches leave the background
        // unchanged.
        mPaymentMethodContainerView.setOnTouchListener((view, event) -> {
            if (TouchLockToken.isEnabled()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPaymentMethodContainerView
                            .setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    showPaymentMethodReleased();
                }
            }
            return false;
        });
        mShippingMethodContainerView.setOnTouchListener((view, event) -> {
            if (TouchLockToken.isEnabled()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mShippingMethodContainerView
                            .setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    showShippingMethodReleased();
                }
            }
            return false;
        });
        // Follows the same flow as onPaymentMethodClick but with the shipping-method URL property
        // and title. The token is disabled before routing, so a second tap while the web view
        // opens is ignored.
        mShippingMethodContainerView.setOnClickListener(view -> {
            if (TouchLockToken.isEnabled() && mPendingDelivery != null) {
                TouchLockToken.setEnabled(false);
                // String.replace swaps every occurrence of the placeholder string in the built URL
                // for this delivery's key.
                final String url = WebviewURLBuilder.buildWebviewUrl(getContext(),
                        R.string.property_webview_url_my_orders_shipping_method, true)
                        .replace(getContext().getString(R.string.webview_url_param_value_token),
                        mPendingDelivery.getDeliveryKey());

                final Bundle args = new Bundle();
                args.putString("com.hm.app.hmwebviewactivity.extra_title",
                        Texts.get(getContext(), "my.pending.orders.details.edit.shipping.method"));
                args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
                args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
                Router.gotoLink(getContext().getString(R.string.router_link_webview),
                        args, getContext());
            }
        });
    }

    /**
     * Updates the view based on the PendingDelivery to show.
     *
     * @param pendingDelivery The pending delivery to show.
     */
    public void updateView(PendingDelivery pendingDelivery) {
        // The property is read as a string. Boolean.parseBoolean is true only for "true" in any
        // letter case, so a missing or other value turns payment editing off.
        boolean allowPaymentMethodChange = Boolean.parseBoolean(HMProperties.getProperty(getContext(),
                getContext().getString(R.string.property_change_payment_method)));
        mPendingDelivery = pendingDelivery;
        mPaymentMethodView.setText(pendingDelivery.getPaymentMethod(getContext()));
        // The refund description is made visible and filled only when the delivery has non-empty
        // refund text.
        if (!TextUtils.isEmpty(pendingDelivery.getRefundGC(getContext()))) {
            mGCDesc.setVisibility(VISIBLE);
            mGCDesc.setText(pendingDelivery.getRefundGC(getContext()));
        }
        String shippingMethod = pendingDelivery.getShippingMethod();
        mShippingMethodView.setText(shippingMethod);
        // An empty or null shipping method hides the whole row, so its click handler cannot be
        // reached.
        if (TextUtils.isEmpty(shippingMethod)) {
            mShippingMethodContainerView.setVisibility(GONE);
        } else {
            mShippingMethodContainerView.setVisibility(VISIBLE);
        }
        // The payment row is editable only when the property allows it and the gift card does not
        // cover the whole delivery.
        if (allowPaymentMethodChange && (mPendingDelivery == null || !mPendingDelivery.isGiftcardCoversAll())) {
            setPaymentMethodClickable(true);
        } else {
            setPaymentMethodClickable(false);
        }
    }

    /**
     * Makes sure that payment and shipping methods in pressed state are refreshed into
     * released state.
     */
    public void showReleased() {
        showPaymentMethodReleased();
        showShippingMethodReleased();
    }

    /**
     * Listens to clicks on Payment method.
     */
    private void onPaymentMethodClick(View view) {
        // Requires the token to be enabled and a delivery to be set. The token is disabled before
        // routing, so repeated taps open only one web view.
        if (TouchLockToken.isEnabled() && mPendingDelivery != null) {
            TouchLockToken.setEnabled(false);
            final String url = WebviewURLBuilder.buildWebviewUrl(getContext(),
                    R.string.property_webview_url_my_orders_payment_method,
                    true).replace(getContext().getString(R.string.webview_url_param_value_token),
                    mPendingDelivery.getDeliveryKey());
            final Bundle args = new Bundle();
            args.putString("com.hm.app.hmwebviewactivity.extra_title",
                    Texts.get(getContext(), "my.pending.orders.details.edit.payment.method"));
            args.putBoolean("com.hm.app.hmwebviewactivity.extra_landscape", true);
            args.putString("com.hm.app.hmwebviewactivity.extra_url", url);
            Router.gotoLink(getContext().getString(R.string.router_link_webview),
                    args, getContext());
        }
    }

    private void showPaymentMethodReleased() {
            // Restores the normal background that ACTION_DOWN replaced with the pressed drawable.
            mPaymentMethodContainerView.setBackgroundResource(
                    R.drawable.general_list_item_alt_unselected_bg);
    }

    private void showShippingMethodReleased() {
        mShippingMethodContainerView.setBackgroundResource(
                R.drawable.general_list_item_alt_unselected_bg);
    }

    /**
     * Makes the Payment Method view clickable or not. Makes the arrow visible
     * if the View is clickable.
     *
     * @param clickable True if clickable, false otherwise.
     */
    private void setPaymentMethodClickable(boolean clickable) {
        // Making the row non-clickable also removes its touch listener and hides the arrow. On
        // Android M and later, where View.setForeground exists, it clears the foreground as well,
        // so the row gives no pressed feedback.
        mPaymentMethodContainerView.setClickable(clickable);
        mPaymentMethodArrow.setVisibility(clickable ? View.VISIBLE : View.GONE);
        if (!clickable) {
            mPaymentMethodContainerView.setOnTouchListener(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPaymentMethodContainerView.setForeground(null);
            }
        }
    }
}
