/*
 * Shows the current market's scan history in a grid and reloads it from the ScanHistoryDatabase
 * singleton on resume, and on every change the database reports while this fragment is its
 * listener, from onResume to onPause. Checking items drives a contextual action mode whose title
 * is the number of selected items and whose menu toggles select-all or deletes. Delete asks for
 * confirmation, removes the selected rows and reloads. A connectivity receiver, registered over
 * the same resume-to-pause span, redraws the grid when a connection is present and some items are
 * still unresolved.
 */
package com.hm.features.scanner.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.scanner.ScannedProduct;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.text.Texts;
import com.hm.utils.InternetDetector;
import com.hm.utils.dialogs.QuestionDialog;

/**
 * Fragment showing the scanned products history.
 */

public class ScanHistoryFragment extends HMFragment implements ActionMode.Callback, ScanHistoryDatabase.OnDbChangedListener, TealiumPage {

    private GridView mGrid;

    private ScanHistoryAdapter mAdapter;

    private ActionMode mActionMode;

    private MenuItem mMenuDelete;

    /**
     * Select-all toggle: the first press selects everything, the next clears everything, and it
     * flips on each press.
     */
    private boolean mSelectAll = true;

    private final InternetReceiver mInternetReciver = new InternetReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_history, container, false);

        // Remove leftover action bar buttons before the contextual action bar is used.
        clearActionBarButtons();

        // Track the customer's selection of scan history products.
        ScanHistoryItem.setCheckBoxListener(new CheckBoxListener() {

            @Override
            public void onChecked(int position, boolean isChecked) {
                enableDeleteButton(mAdapter.isAtLeastOneItemSelected());
                mAdapter.selectItem(position, isChecked);
                // The title only changes while an action mode exists.
                setItemsSelectedTitle();
            }
        });

        // The static checkbox listener set above reads mAdapter when it fires, so it uses
        // whichever adapter this line last assigned.
        mAdapter = new ScanHistoryAdapter(mActivity);

        mGrid = (GridView) view.findViewById(R.id.scan_history_gridview);
        mGrid.setAdapter(mAdapter);
        mGrid.setEmptyView(view.findViewById(R.id.scan_history_empty_view));
        return view;
    }

    /**
     * Starting only when none is active avoids stacking action modes; finishing leads to
     * onDestroyActionMode, which clears mActionMode.
     */
    private void setActionModeEnabled(boolean enabled) {
        if (enabled) {
            if (mActionMode == null) {
                mActionMode = ((AppCompatActivity) mActivity).startSupportActionMode(this);
            }
        } else {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
    }

    private void enableDeleteButton(boolean enabled) {
        setActionModeEnabled(enabled);

        // Skipped until onCreateActionMode has found the delete item, and while that item is
        // hidden.
        if ((mMenuDelete != null) && mMenuDelete.isVisible()) {
            mMenuDelete.setEnabled(enabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause; these calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        mActivity.registerReceiver(mInternetReciver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        ScanHistoryDatabase db = ScanHistoryDatabase.getInstance(mActivity);
        // The listener is set before the first reload, so any later database change triggers
        // refreshProducts.
        db.setOnDbChangedListener(this);
        refreshProducts(db);

        // Reset the currently visible items.
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            ((ScanHistoryItem) mGrid.getChildAt(i)).reset();
        }

        trackPageView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mInternetReciver);
        ScanHistoryDatabase db = ScanHistoryDatabase.getInstance(mActivity);
        // Clearing the listener stops database callbacks from reaching a paused fragment.
        db.setOnDbChangedListener(null);
    }

    @Override
    public void onDestroy() {
        ScanHistoryDatabase db = ScanHistoryDatabase.getInstance(mActivity);
        // Closes the shared helper's open database; the singleton object stays, and its methods
        // reopen the database on their next access.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setActionModeEnabled(false);
    }

    private void clearScanHistory() {
        ScanHistoryDatabase db = ScanHistoryDatabase.getInstance(mActivity);
        boolean isDbUpdated = false;

        // Reads fresh rows from the database, which also purges old entries, and removes each row
        // the adapter reports as selected, matching by barcodes.
        for (ScannedProduct product : db.getScannedProducts(mActivity)) {
            if (mAdapter.isItemSelected(product)) {
                boolean isUpdated = db.removeScannedProduct(mActivity, product.getBarcodes());
                // The removal runs before the OR, so later products are still removed once an
                // earlier one has succeeded.
                isDbUpdated = isDbUpdated || isUpdated;
            }
        }

        if (isDbUpdated) {
            // removeScannedProduct does not notify the listener, so the reload is started here by
            // hand.
            onDbChanged(db);
        }
    }

    @Override
    public void onDbChanged(ScanHistoryDatabase db) {
        refreshProducts(db);
    }

    private void refreshProducts(ScanHistoryDatabase db) {
        // addProducts appends, so clearing first makes the reload replace the list instead of
        // duplicating rows.
        mAdapter.clear();
        mAdapter.addProducts(db.getScannedProducts(mActivity));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.scan_history_context_menu, menu);
        mMenuDelete = menu.findItem(R.id.menu_item_delete);

        // Each new action mode starts with nothing selected.
        mAdapter.checkAllScannedProducts(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete: {
                String question = Texts.get(mActivity, "scan.history.delete.confirmation.question");
                String deleteButton = Texts.get(mActivity, "general.delete");
                String cancelButton = Texts.get(mActivity, "general.cancel");

                QuestionDialog.showQuestionDialog(mActivity, question, deleteButton, cancelButton, new Runnable() {

                    @Override
                    public void run() {
                        // Runs only on confirmation; finishing the mode then ends it through
                        // onDestroyActionMode, which deselects everything.
                        clearScanHistory();
                        mode.finish();
                    }
                }, null);
            }
                // Returns right away; the deletion happens later, and only if the dialog is
                // confirmed.
                return true;

            case R.id.menu_item_select_all:
                // With mSelectAll true, every item is checked, delete is enabled and the title
                // shows the full count; the flag then turns false, so the next press unchecks
                // everything and finishes the mode.
                mAdapter.checkAllScannedProducts(mSelectAll);
                enableDeleteButton(mSelectAll);
                setItemsSelectedTitle();
                mSelectAll = !mSelectAll;
                return true;

            default:
                return false;
        }
    }

    private void setItemsSelectedTitle() {
        if (mActionMode != null) {
            String title = String.valueOf(mAdapter.countSelectedItems());
            mActionMode.setTitle(title);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets setActionModeEnabled start a new mode later, and clearing all
        // checks leaves no stale selection on the grid.
        mActionMode = null;
        mAdapter.checkAllScannedProducts(false);
    }

    /** Listener for the check box. */
    public interface CheckBoxListener {
        /** When check box is checked. */
        void onChecked(int position, boolean isChecked);
    }

    /**
     * Inner class so onReceive can reach this fragment's adapter.
     */
    private class InternetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Redraws only when a connection is present and at least one product is still
            // unresolved.
            if (InternetDetector.isInternetEnabled(context) && !mAdapter.areAllItemsResolved()) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void trackPageView() {
        TealiumPageView tpv = new TealiumPageView();
        tpv.setPageCategory("SCAN_BUY");
        tpv.setPageId("Scan History");

        TealiumUtil.trackPageView(tpv);
    }
}
