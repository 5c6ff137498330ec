/*
 * Shows one row of the scan history list and reacts to taps and long taps on it. A static list of
 * all scanned products is shared by every row, along with the subset that is resolved and
 * available online and one selection listener, so setProducts must run before a row is tapped or
 * reset is called. Binding a row that is unresolved or not online shows an icon overlay and, if
 * unresolved and online, starts a barcode lookup with the row as callback; lookup results are
 * written to the scan history database.
 */
package com.hm.features.scanner.history;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hm.R;
import com.hm.features.scanner.BarcodeLookup;
import com.hm.features.scanner.ScannedProduct;
import com.hm.features.scanner.ScannerErrorFragment;
import com.hm.features.store.productlisting.ProductListingItem;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.InternetDetector;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanHistoryItem extends ProductListingItem implements BarcodeLookup.BarcodeLookupListener {

	/**
	 * Used to open the viewer, show dialogs, look up texts and reach the database, so setActivity
	 * must be called before binding or tapping.
	 */
	private Activity mActivity;
	private CheckBox mCheckBox;
	private static List<ScannedProduct> sProducts;
	/**
	 * Holds only resolved, online products from sProducts, in the same order and as the same
	 * instances, which is what launchPDP's identity search relies on.
	 */
	private static ArrayList<ScannedProduct> sLoadedProducts = new ArrayList<ScannedProduct>();
	private static ScanHistoryFragment.CheckBoxListener mCheckBoxListener;

	public ScanHistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		mRowHeight = res.getDimensionPixelSize(R.dimen.scan_history_row_height);
		mSaleRowHeight = res.getDimensionPixelSize(R.dimen.scan_history_sale_row_height);
	}

	protected void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Rebuilds the online subset from scratch on every call, so products that have become resolved
	 * since the last call are picked up here and not earlier.
	 */
	protected static void setProducts(List<ScannedProduct> products) {
		sProducts = products;
		sLoadedProducts.clear();
		for (ScannedProduct product : sProducts) {
			if (product.isResolved() && product.isAvailableOnline()) {
				sLoadedProducts.add(product);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mCheckBox = (CheckBox) findViewById(R.id.product_listing_item_checkbox_selected);

		// Taps on unresolved rows do nothing; online rows need mPosition to be set and a network
		// connection before the viewer opens.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ScannedProduct product = (ScannedProduct) mProduct;
				if (!product.isResolved()) {
					return;
				}

				if (!product.isAvailableOnline()) {
					ScannerErrorFragment.launchErrorPage(mActivity, 1);
				} else if (mPosition != -1) {
					if (InternetDetector.isInternetEnabled(getContext().getApplicationContext())) {
						// The view tag is read as the row's index into sProducts, not into the
						// loaded subset.
						launchPDP((Integer) v.getTag());
					} else {
						showErrorMessage();
					}
				}
			}
		});

		// Consuming the long press stops it from also being delivered as a normal click.
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				toggleSelected();
				return true;
			}
		});

		mCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSelected();
			}
		});
	}

	private void toggleSelected() {
		toggleSelected((ScannedProduct) mProduct);
	}

	/**
	 * Opens the product viewer with the whole online subset so the user can page through it,
	 * starting at the tapped product. For example, with sProducts = [A unresolved, B, C],
	 * sLoadedProducts is [B, C] and tapping C (tag 2) gives a start position of 1.
	 */
	private void launchPDP(int position) {
		Bundle extras = new Bundle();
		extras.putSerializable("virtual_category", VirtualCategory.SCAN);
		ScannedProduct product = sProducts.get(position);

		// Find the product's position among the loaded products
		int positionInLoadedProducts = 0;
		// Matches by reference, not equals; if the product is absent the count ends at the list
		// size.
		for (ScannedProduct scannedProduct : sLoadedProducts) {
			if (scannedProduct != product) {
				positionInLoadedProducts++;
			} else {
				break;
			}
		}
		extras.putParcelableArrayList("com.hm.features.store.view.productvieweractivity.extra_product_arraylist", sLoadedProducts);
		extras.putInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", positionInLoadedProducts);
		extras.putString("extra_web_shop_origin", "SH");
		Router.gotoLink(mActivity.getString(R.string.router_link_viewer), extras, mActivity);
	}

	private void showErrorMessage() {
		final String title = Texts.get(getContext(), "scan.history.no.connection.popup.title");
		final String text = Texts.get(getContext(), "scan.history.no.connection.popup.text");
		ErrorDialog.showErrorDialogPopup(mActivity, title, text, null);
	}


	/**
	 * The selected state is applied before any early return, so the checkbox is kept in step on
	 * every bind.
	 */
	public void setProduct(ScannedProduct product, int position) {
		boolean availableOnline = product.isAvailableOnline();
		boolean resolved = product.isResolved();
		View view = this.findViewById(R.id.scan_history_item_icon_container);

		handleSelectedState(product);

		if (resolved && availableOnline) {
			view.setVisibility(View.GONE);
		} else {
			// Binding the same product again skips the overlay, the lookup and super.setProduct,
			// so a lookup is not started a second time for a row that is already shown.
			if (mProduct == product) {
				return;
			}

			view.setVisibility(View.VISIBLE);
			TextView textView = (TextView) view.findViewById(R.id.scan_history_item_icon_textview);
			if (availableOnline) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.scan_history_saved_scan, 0, 0);
				textView.setText(Texts.get(mActivity, "scan.history.savedscan"));
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.scan_history_not_available, 0, 0);
				textView.setText(Texts.get(mActivity, "scan.history.notavailable"));
			}

			// Hide sale flag for unresolved or unavailable products
			findViewById(R.id.product_listing_item_textview_sale).setVisibility(View.GONE);

			if (!resolved && InternetDetector.isInternetEnabled(mActivity)) {
				BarcodeLookup.lookup(mActivity, product.getBarcodes(), this);
			}
		}

		super.setProduct(product, position, false);
	}


	private void handleSelectedState(ScannedProduct product) {
		CheckBox checkBox = (CheckBox) this.findViewById(R.id.product_listing_item_checkbox_selected);
		checkBox.setChecked(product.isSelected());
	}

	/**
	 * Flips the flag on the product itself, then reports the row's tag index and the new state to
	 * the shared listener, if one is set.
	 */
	private void toggleSelected(ScannedProduct product) {
		boolean selected = !product.isSelected();
		product.setSelected(selected);
		if (mCheckBoxListener != null) {
			mCheckBoxListener.onChecked((Integer) getTag(), selected);
		}
	}

	@Override
	public void onBarcodeSuccess(ScannedProduct product) {
		updateScannedProduct(product);
	}

	@Override
	public void onBarcodeError(ScannedProduct product, int errorCode) {
		// Only error code 1 changes the product, by marking it not available online; other codes
		// leave it as it is.
		if (1 == errorCode) {
			product.setAvailableOnline(false);
			updateScannedProduct(product);
		}
	}

	@Override
	public void onLookupCancelled() {
		// Do nothing
	}

	@Override
	public void onLookupCriticalError() {
		// Do nothing
	}

	private void updateScannedProduct(ScannedProduct product) {
		ScanHistoryDatabase.getInstance(mActivity).updateScannedProduct(mActivity, product);
	}

	public static void setCheckBoxListener(ScanHistoryFragment.CheckBoxListener checkBoxListener) {
		mCheckBoxListener = checkBoxListener;
	}

	/**
	 * Clears the selection on every product in the shared list, not just this row's, and does not
	 * update checkboxes until rows are bound again.
	 */
	@Override
	public void reset() {
		for (ScannedProduct product : sProducts) {
			product.setSelected(false);
		}
	}
}
