/*
 * Shows one pending delivery, taken from the fragment arguments, as a ListView. The list has a
 * header for payment and shipping, adapter-backed order rows and a totals footer. Row clicks route
 * to a product page with the delivery and the row index, while header clicks open web views. On
 * return with RESULT_OK, onStart either closes this screen with result 5 or loads an updated
 * delivery from the returned arguments. In the second case it keeps 5 as the code to return on
 * back. onResume re-enables the shared TouchLockToken that the header and rows disable on each
 * click.
 */
package com.hm.features.myhm.pendingorders.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;

/**
 * Pending order details fragment.
 */
public class PendingOrdersDetailsFragment extends HMFragment implements TealiumPage {
    /**
     * Argument key under which the caller must supply the PendingDelivery; without it onCreateView
     * finishes the fragment as cancelled.
     */
    public static final String EXTRA_PENDING_DELIVERY =
            "com.hm.features.myhm.myorders.pendingordersdetailsactivity.extra_pending_delivery";
    private Context mContext;
    private ListView mListView;
    private PendingOrdersDetailsHeaderView mHeaderView;
    private PendingOrdersDetailsFooterView mFooterView;
    private PendingOrderAdapter mPendingOrderAdapter;
    private PendingDelivery mPendingDelivery;
    private PendingOrdersDetailsItem.PendingOrderDetailsItemClickListener mDetailsItemClickListener;
    /**
     * Result passed to finishFragment on back: 0 by default, and 5 once onStart has loaded an
     * updated delivery.
     */
    private int mResultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the adapter, texts and routing, so none of them hold
        // on to the activity.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        clearActionBarButtons();
        if (!getArguments().containsKey(EXTRA_PENDING_DELIVERY)) {
            DebugUtils.log("PendingOrdersDetailsActivity started without PendingDelivery extra");
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
            // No view is created; the fragment has already asked MainActivity to finish it with
            // RESULT_CANCELED.
            return null;
        }

        // One listener is shared by every row; it bundles the delivery and the clicked row index
        // and routes to the pending-orders product link.
        mDetailsItemClickListener = new PendingOrdersDetailsItem.PendingOrderDetailsItemClickListener() {
            @Override
            public void onClick(PendingDelivery pendingDelivery, int position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra pending delivery", pendingDelivery);
                bundle.putInt(
                        "com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position",
                        position);
                Router.gotoLink(getString(R.string.router_link_pending_orders_pdp),
                        bundle, mContext);
            }
        };
        View v = inflater.inflate(R.layout.my_pending_orders_details, container, false);
        mHeaderView = (PendingOrdersDetailsHeaderView) inflater
                .inflate(R.layout.my_pending_orders_details_header, null);
        mFooterView = (PendingOrdersDetailsFooterView) inflater
                .inflate(R.layout.my_pending_orders_details_footer, null);
        mListView = (ListView) v.findViewById(R.id.my_pending_orders_details_list);
        // The header and footer are added before setAdapter, which older ListView versions require
        // for header and footer views.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);
        mPendingOrderAdapter = new PendingOrderAdapter(mContext,
                mDetailsItemClickListener);
        mListView.setAdapter(mPendingOrderAdapter);
        // The delivery is read only after the header, footer and adapter exist, because updateView
        // writes into all three.
        mPendingDelivery = getArguments().getParcelable(EXTRA_PENDING_DELIVERY);
        updateView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The last child screen's result and arguments come from MainActivity. A web-view result
        // state of "success" finishes this screen with 5. Any other OK result must carry an
        // updated delivery under "extra pending delivery", and without one the screen also
        // finishes with 5.
        if (((MainActivity) getActivity()).getLastFragmentResult() == Activity.RESULT_OK) {
            Bundle args = ((MainActivity) getActivity()).getLastFragmentArgs();
            if ("success".equals(
                    args.getString("com.hm.app.hmwebviewactivity.extra_result_state"))) {
                ((MainActivity) getActivity()).finishFragment(5);
            } else {
                mPendingDelivery = args.getParcelable("extra pending delivery");
                if (mPendingDelivery != null) {
                    mResultCode = 5;
                    // getView() returns the root view created in onCreateView, which updateView
                    // needs for the date title.
                    updateView(getView());
                    trackPageView();
                } else {
                    ((MainActivity) getActivity()).finishFragment(5);
                }
            }
        } else {
            // The page view is tracked on each start that is not an OK return, including the first
            // start.
            trackPageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header and the rows set their pressed look on ACTION_DOWN and clear it only on
        // CANCEL or OUTSIDE. A click that opened another screen therefore leaves them looking
        // pressed, and this resets them on return. Re-enabling the token afterwards lets the next
        // click through.
        mHeaderView.showReleased();
        // Force pending orders in list to release any pressed state
        for (int i = 0; i < mListView.getChildCount(); i++) {
            if (mListView.getChildAt(i) instanceof PendingOrdersDetailsItem) {
                ((PendingOrdersDetailsItem) mListView.getChildAt(i)).showReleased();
            }
        }
        TouchLockToken.setEnabled(true);
    }

    /**
     * Redraws the header, footer, date title and rows from mPendingDelivery, which must be
     * non-null. v must be the root view holding the date title. Calling clear and then add swaps
     * the adapter's list, and notifyDataSetChanged rebinds the rows.
     */
    private void updateView(View v) {
        mHeaderView.updateView(mPendingDelivery);
        mFooterView.updateView(mPendingDelivery);
        String pendingOrderDetailsTitle = Texts.get(mContext,
                "my.pending.orders.details.date.title",
                mPendingDelivery.getShippingDate());

        ((TextView) v.findViewById(R.id.my_pending_orders_details_textview_date_title))
                .setText(pendingOrderDetailsTitle);
        mPendingOrderAdapter.clear();
        mPendingOrderAdapter.add(mPendingDelivery);
        mPendingOrderAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleBack() {
        // Back is first offered to the superclass. If it is not handled, this screen always
        // finishes with mResultCode, for example 5 after an updated delivery was shown.
        if (super.handleBack()) {
            return true;
        }
        ((MainActivity) getActivity()).finishFragment(mResultCode);
        return true;
    }

    /**
     * Reports this screen with a fixed category and page id; called from onStart.
     */
    public void trackPageView() {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory("MY_HM");
        pageView.setPageId("Pending Orders: Delivery");
        TealiumUtil.trackPageView(pageView);
    }
}
