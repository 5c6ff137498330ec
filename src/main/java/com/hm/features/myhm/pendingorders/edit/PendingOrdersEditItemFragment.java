/*
 * Lets the user change the quantity of, or delete, the orders in one pending delivery, reusing the
 * bag product viewer. onCreateView reads the delivery from the arguments and installs a
 * PendingOrdersEditItemAdapter before the base view is built. The plus and minus buttons keep the
 * quantity of the order on screen between 1 and its max. Hiding the selector after the quantity
 * was lowered asks the user to confirm, and a background thread then sends a PUT request with the
 * new quantity. On success the refreshed delivery goes into the result bundle. Delete sends
 * quantity 0 and finishes the fragment, returning that bundle.
 */
package com.hm.features.myhm.pendingorders.edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.MainActivity;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesParser;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.myhm.pendingorders.data.PendingOrder;
import com.hm.features.store.bag.BagProductViewerFragment;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.AvailabilityTextView;
import com.hm.images.ImageLoader;
import com.hm.metrics.telium.Tealium;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PendingOrdersEditItemFragment extends BagProductViewerFragment {

	/**
	 * Key for the PendingDelivery parcelable, used both in the incoming arguments and in the
	 * result bundles.
	 */
	public static final String EXTRA_PENDING_DELIVERY = "extra pending delivery";

	private PendingOrder[] mOrders;
	private PendingDelivery mDelivery;

	/**
	 * Milliseconds the "saved" text stays up before the shipping date is shown again; the wait
	 * runs on the worker thread.
	 */
	protected static final long SAVE_MESSAGE_DISPLAY_TIME = 1500;

	/**
	 * Makes onResume open the quantity selector only the first time the fragment resumes.
	 */
	private boolean mFirstFocus = true;

	/**
	 * One-shot bypass: when it is true, the next hidingQuantitySelector call clears it and allows
	 * the hide without a dialog.
	 */
	private boolean mAllowNextHide = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		mDelivery = args.getParcelable(EXTRA_PENDING_DELIVERY);
		ArrayList<PendingOrder> pendingOrdersList = mDelivery.getPendingOrders();

		// If the delivery holds no order list, the fragment finishes as canceled and no view is
		// created.
		if (pendingOrdersList == null) {
			DebugUtils.log("PendingOrdersEditItemActivity was started without PendingOrder extra, finishing.");
			((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
			return null;
		}

		mOrders = new PendingOrder[pendingOrdersList.size()];
		pendingOrdersList.toArray(mOrders);
		ImageLoader.getInstance(getActivity().getApplicationContext());
		// The opening slider position defaults to 0 when the argument is absent.
		int startItemPosition = args.getInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", 0);
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		mAdapter = new PendingOrdersEditItemAdapter( // set mAdapter to replace super implementation
				getActivity().getApplicationContext(), mOrders, startItemPosition, display.getWidth(), display.getHeight());

		View v = super.onCreateView(inflater, container, savedInstanceState);

		setArticleAndSizeButtonsPermanentlyDisabled(v);
		// mSlider only exists after super.onCreateView, so the position is set afterwards.
		mSlider.setPosition(startItemPosition);
		// Persistent views stay suppressed until setExtraData clears the flag once product info
		// has arrived.
		preventPersistentViewsOnStart(true);
		mFragmentViewIsCreated = true;

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mFirstFocus) {
			showQuantitySelector();
			mFirstFocus = false;
		}
	}

	@Override
	protected void setExtraData(Product product) {
		super.setExtraData(product);
		
		String sizeName = null;
		// The first order whose product and article codes both match supplies the size; a null or
		// empty size shows the "no size" text instead.
		for (PendingOrder o : mOrders) {
			if (o != null 
				&& o.getProduct() != null 
				&& o.getProduct().getProductCode() != null 
				&& o.getProduct().getProductCode().equals(product.getProductCode()) 
				&& o.getProduct().getArticleCode().equals(product.getArticleCode())) {
				sizeName = o.getSizeName();
				break;
			}
		}
		updateSizeButton(sizeName == null || "".equals(sizeName) ? Texts.get(mContext, "store.viewer.size.no.size") : sizeName);
		preventPersistentViewsOnStart(false);
	}

	@Override
	protected void setQuantityText() {
		((TextView) getView().findViewById(R.id.bag_viewer_textview_selected_quantity))
		.setText(Integer.toString(((PendingOrdersEditItemAdapter) mAdapter).getOrder(mSlider.getPosition()).getQuantity()));
		
	}

	@Override
	protected void updateAvailability() {
		String deliveryDate = ((PendingOrdersEditItemAdapter) mAdapter).getOrder(mSlider.getPosition()).getShippingDate();
		((AvailabilityTextView) getView().findViewById(R.id.abstract_viewer_textview_availability))
		.setAvailability(Texts.get(mContext, "my.pending.orders.edit.delivery.date", deliveryDate), deliveryDate);
		
		// In fullscreen mode 1, or while persistent views are suppressed, the availability view is
		// only registered and not shown yet.
		if (mFullscreenMode == 1 || mPreventPersistentViews) {
			mViewHandler.setPersistentView(mViewIdAvailability);
		} else {
			mViewHandler.showViewPersistently(mViewIdAvailability);
		}
		
	}

	@Override
	public void showQuantitySelector() {
		// Plus is enabled below the max and minus above 1; for example, quantity 3 with max 3
		// gives plus off and minus on.
		showQuantitySelector(
				(getPendingOrder().getQuantity() < getPendingOrder().getMaxQuantity()),
				(getPendingOrder().getQuantity() > 1),
				getPendingOrder().getQuantity());
	}

	/**
	 * Decreases the quantity of product to buy.
	 */
	@Override
	protected void decreaseQuantity() {
		PendingOrder order = getPendingOrder();
		// The guard keeps the quantity at 1 or more; reaching 1 disables minus, and any value
		// below the max turns the plus image back on.
		if (order.getQuantity() > 1) {
			order.setQuantity(order.getQuantity()-1);

			if(order.getQuantity() == 1) {
				getView().findViewById(R.id.bag_viewer_layout_quantity_minus).setEnabled(false);
			}

			if(order.getQuantity() < order.getMaxQuantity()) {
				enablePlus();
			}

			((TextView) getView().findViewById(R.id.bag_viewer_textview_quantity_counter))
			.setText(Integer.toString(order.getQuantity()));
		}
	}

	/**
	 * Increases the quantity of product to buy.
	 */
	@Override
	protected void increaseQuantitiy() {
		PendingOrder order = getPendingOrder();
		// The guard caps the quantity at the max; reaching it shows the disabled plus image, and
		// any value above 1 re-enables minus.
		if (order.getQuantity() < order.getMaxQuantity()) {
			order.setQuantity(order.getQuantity()+1);

			if(order.getQuantity() == order.getMaxQuantity()) {
				disablePlus();
			}

			if(order.getQuantity() > 1) {
				getView().findViewById(R.id.bag_viewer_layout_quantity_minus).setEnabled(true);
			}

			((TextView) getView().findViewById(R.id.bag_viewer_textview_quantity_counter))
			.setText(Integer.toString(order.getQuantity()));
		}
	}

	/**
	 * Displays the enabled plus button.
	 */
	private void enablePlus() {
		((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.bag_viewer_plus_button);
	}

	/**
	 * Displays the disabled plus button.
	 */
	private void disablePlus() {
		((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled);
	}

	@Override
	protected boolean hidingQuantitySelector() {
		// Set by the dialog callbacks, so their own hide call passes through here once without
		// asking again.
		if (mAllowNextHide) {
			mAllowNextHide = false;
			return true;
		}

		final PendingOrder order = getPendingOrder();
		final int quantity = order.getQuantity();
		final int maxQuantity = order.getMaxQuantity();
		// The quantity can never exceed the max, so a difference means it was lowered. "Yes" runs
		// confirmQuantity on a new thread because it sends a network request. "No" restores the
		// max and hides again through the bypass flag.
		if (quantity != maxQuantity) {

			QuestionDialog.showYesNoDialog(
					getActivity(),
					Texts.get(mContext, "my.pending.orders.edit.confirm.quantity.change"),
					new Runnable() {
						public void run() {
							new Thread(new Runnable() {
								public void run() {
									confirmQuantity(order);
								}
							}).start();
						}
					},
					new Runnable() {
						public void run() {
							order.setQuantity(order.getMaxQuantity()); // set quantity to max again
							mAllowNextHide = true;
							hideQuantitySelector(); // -> go again inside this method (no loop)
						}
					}
					);
			return false; // first show the dialog, then do the hide
		}
		return true;
	}

	private void trackChangeQuantityPendingOrder() {
		Tealium.Event.CHANGED_NR_ITEMS.withParam("event_id", "Changed number of items")
		.withParam("event_category", "Pending orders").track();
	}

	private void confirmQuantity(final PendingOrder order) {
		// The confirmed quantity becomes the new ceiling, so plus cannot go back above it later.
		order.setMaxQuantity(order.getQuantity()); //new max quantity is now quantity
		// The flag is set before the hide is posted to the UI thread, so that hide skips the
		// dialog.
		mAllowNextHide = true;
		runOnUiThread(new Runnable() {
			public void run() {
				hideQuantitySelector();
				setQuantityText();
				((AvailabilityTextView) getView().findViewById(R.id.abstract_viewer_textview_availability))
				.setText(Texts.get(mContext, "my.pending.orders.edit.updating"));
			}
		});

		PendingDeliveriesParser parser = sendChange(order.getQuantity());
		final HMError error = parser.getError();
		if (error == null) {
			trackChangeQuantityPendingOrder();
			// The caller receives RESULT_OK, and the bundle carries the delivery with the same key
			// from the response. If the summary or its list is null, the bundle stays empty.
			mResultBundle = new Bundle();
			mResultCode = Activity.RESULT_OK;
			try {
				PendingDelivery delivery = findDelivery(parser.getOrdersSummary().getPendingDeliveries());
				if (delivery != null) {
					mResultBundle.putParcelable(EXTRA_PENDING_DELIVERY, delivery);
				}
			} catch (NullPointerException n) {}


			runOnUiThread(new Runnable() {
				public void run() {
					((AvailabilityTextView) getView().findViewById(R.id.abstract_viewer_textview_availability))
					.setText(Texts.get(mContext, "my.pending.orders.edit.saved"));
				}
			});
			try {
				Thread.sleep(SAVE_MESSAGE_DISPLAY_TIME);
			} catch (InterruptedException e) { }
			runOnUiThread(new Runnable() {
				public void run() {
					// After the wait the user may have left the screen, so nothing is updated when
					// the view is gone.
					if (getView() == null) {
						return;
					}
					String deliveryDate = 
						((PendingOrdersEditItemAdapter) mAdapter).getOrder(mSlider.getPosition()).getShippingDate();
					((AvailabilityTextView) getView().findViewById(R.id.abstract_viewer_textview_availability))
					.setAvailability(Texts.get(mContext, "my.pending.orders.edit.delivery.date", deliveryDate), deliveryDate);
				}
			});
		} else if (!mShowingFinishOnDismissErrorDialog) {

			// The flag stops a second finish-on-dismiss error dialog from opening while one is
			// already showing.
			mShowingFinishOnDismissErrorDialog = true;
			ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
		}
	}

	private PendingDelivery findDelivery(ArrayList<PendingDelivery> deliveries) {
		// Deliveries are matched on the key of the delivery this screen was opened with; null
		// means none in the list matched.
		for (PendingDelivery o : deliveries) {
			if (o.getDeliveryKey().equals(mDelivery.getDeliveryKey())) {
				return o;
			}
		}

		return null;
	}

	@Override
	protected void deleteProduct() {

		// A null "no" action means declining closes the dialog and changes nothing.
		QuestionDialog.showYesNoDialog(
				getActivity(), 
				Texts.get(mContext, "my.pending.orders.edit.confirm.delete"), 
				new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							public void run() {
								PendingDeliveriesParser parser = sendChange(0); // keep quantity at 0 for removing an order
								HMError error = parser.getError();
								// On success the fragment finishes with RESULT_OK, and the bundle
								// holds the matching refreshed delivery if the response contains
								// one.
								if (error == null) {
									Bundle bundle = new Bundle();

									try {
										PendingDelivery delivery = findDelivery(parser.getOrdersSummary().getPendingDeliveries());
										if (delivery != null) {
											bundle.putParcelable(EXTRA_PENDING_DELIVERY, delivery);
										}
									} catch (NullPointerException n) {}

									//Tealium tracking
									trackDeletedItemFromOrder(getProduct().getProductCode());

									((MainActivity) getActivity()).finishFragment(Activity.RESULT_OK, bundle); 

								} else if (!mShowingFinishOnDismissErrorDialog) {
									mShowingFinishOnDismissErrorDialog = true;
									ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
								}
							}
						}).start();
					}
				},
				null);
	}

	public void trackDeletedItemFromOrder(String productId) {
		Tealium.Event.DELETED_ITEM_FROM_ORDER.withParam("event_id", "Deleted item from order")
		.withParam("event_category", "Pending orders")
		.withParam("event_product_id", productId)
		.track();
	}

	/**
	 * @return the PendingOrderObject that corresponds to the product viewer item position
	 */
	private PendingOrder getPendingOrder() {
		// The order shown by the slider's current page; sendChange reads it too, so the request
		// targets the row that is on screen when the request is built.
		return ((PendingOrdersEditItemAdapter) mAdapter).getOrder(mSlider.getCurrentPosition());
	}

	/**
	 * Sends a request to change the quantity of the order.
	 * 
	 * @param newQuantity the new quantity
	 */
	private PendingDeliveriesParser sendChange(int newQuantity) {
		// The URL template is filled with the URL-encoded delivery key, the order's row id and the
		// new quantity, then sent as a PUT to the pending orders service.
		String deliveryKey = mDelivery.getDeliveryKey();
		String rowId = getPendingOrder().getRowId();

		PendingDeliveriesParser parser = new PendingDeliveriesParser();
		String url = getString(R.string.url_my_pending_orders_change, 
				URLEncoder.encode(deliveryKey), rowId, String.valueOf(newQuantity));
		new HmRequest.Builder(mActivity)
		.put(url)
		.service(WebService.Service.MY_PENDING_ORDERS)
		.parser(parser)
		.create().execute();
		// Callers read the error and the orders summary from this parser once the request has run.
		return parser;
	}
	
}
