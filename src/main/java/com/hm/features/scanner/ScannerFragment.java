/*
 * Runs the barcode scanning screen. Camera preview frames are handed to a zbar ImageScanner, and
 * the decoded symbols are checked against the accepted barcode patterns. A matching set is looked
 * up online; without a network it is stored in scan history and an error page opens instead. A
 * successful lookup saves the scan and opens the product viewer, and a failed one opens
 * ScannerErrorFragment with the returned code. mLookupId and mAbortLoading are shared with the
 * lookup callbacks so that late or cancelled results are dropped, and the camera is released in
 * onPause and re-initialised in onResume.
 */
package com.hm.features.scanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.scanner.history.ScanHistoryDatabase;
import com.hm.features.scanner.tutorial.TutorialPopdownActivity;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.VirtualCategory;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.InternetDetector;
import com.hm.utils.PermissionsUtil;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;

import java.util.ArrayList;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Main UI for scanning products.
 */
public class ScannerFragment extends HMFragment implements CameraPreview.CameraViewListener, TealiumPage {
    // Load iconv library
    static {
        // Runs once, when the class is first initialised, before setupScanner creates any
        // ImageScanner.
        System.loadLibrary("iconv");
    }
    
    /**
     * In milliseconds, as postDelayed takes it: the hint switches after 20 seconds without a
     * lookup.
     */
    private static final int UPDATE_HINT_DELAY = 20000;

    /** Symbol types used for scanning. */
    private static final int[] SCAN_MODES = {
        25, 
        128, 
        8, 
        13, 
        12
    };
    
    private CameraPreview mCameraHelper;
    private ImageScanner mScanner;
    /**
     * True from onCreateView until the first accepted barcode set starts a lookup. The hint timer
     * changes the text only while it is still true.
     */
    private boolean mNothingFound;
    /**
     * Set when the loading dialog is cancelled or the fragment is destroyed, and reset at the
     * start of each lookup. While it is true, the callbacks skip saving and navigation.
     */
    private boolean mAbortLoading = false;
    /**
     * Incremented for each lookup and captured by that lookup's callbacks, so success and error
     * results from an older lookup are ignored.
     */
    private int mLookupId = 0;
    /**
     * Symbol data collected from the current frame. It is cleared on resume, on a rejected frame
     * and when loading is cancelled.
     */
    private ArrayList<String> mBarcodes = new ArrayList<String>();
    
    private boolean mTutorialButtonClicked = false;
    private boolean mScanHistoryButtonClicked = false;
    
    private TextView mScanHistoryCountTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.scanner, container, false);
        
        // Set up scanner
        setupScanner();
        
        // Handle scan history button
        setupScanHistory(v);
        
        setupTutorial();
        
        // Sets up camera helper object
        mCameraHelper = (CameraPreview) v.findViewById(R.id.scanner_cameraview);
        mCameraHelper.setCameraViewListener(this);

        // Set hint timer
        startHintTimer(v);
        
        // Request permission
        if (!PermissionsUtil.hasCameraPermission(getActivity())) {
            // Request code 1. The camera is initialised in onResume only once the permission is
            // held.
            requestPermissions(PermissionsUtil.CAMERA_PERMISSION, 1);
        } 
        
        return v;
    }
    
    private void setupScanner() {
        mScanner = new ImageScanner();
        // X and Y scan density
        mScanner.setConfig(0, 256, 3);
        mScanner.setConfig(0, 257, 3);
        
        // Remove all symbol support
        if (SCAN_MODES != null) {
            // Must run before the loop, which turns back on only the types listed in SCAN_MODES.
            mScanner.setConfig(0, 0, 0);
            
            // Add modes we're interested in
            for (int code : SCAN_MODES) {
                mScanner.setConfig(code, 0, 1);
            }
        }
    }
    
    private void setupTutorial() {
        final ImageButton tutorialButton = new ImageButton(mActivity);
        tutorialButton.setImageResource(R.drawable.general_menu_icon_info);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mTutorialButtonClicked is cleared in onResume, not by the delayed runnable, so
                // further taps are ignored until this fragment resumes again.
                if (mTutorialButtonClicked == false) {
                    mTutorialButtonClicked = true;
                    startActivity(new Intent(mActivity, TutorialPopdownActivity.class));
                    
                    tutorialButton.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            tutorialButton.setSelected(false);
                        }
                    }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                }
            }
        });
        
        setActionBarButton(tutorialButton);
    }

    private void setupScanHistory(View v) {
        // Handle scan history button
        final View scanHistoryButton = v.findViewById(R.id.scan_history_button);
        final View seenButtonIcon = scanHistoryButton.findViewById(R.id.scan_history_button_imageview_icon);
        
        mScanHistoryCountTextView = (TextView) scanHistoryButton.findViewById(R.id.scan_history_button_textview_badge);
        
        scanHistoryButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seenButtonIcon.setEnabled(false);
                    scanHistoryButton.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                } else if (event.getAction() == MotionEvent.ACTION_UP && mScanHistoryButtonClicked == false) {
                    // Reached on release only when no history navigation is pending. Otherwise the
                    // pressed look stays until the delayed runnable resets it.
                    seenButtonIcon.setEnabled(true);
                    scanHistoryButton.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                }
                
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        
        scanHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only start new activity if button hasn't been clicked
                if (mScanHistoryButtonClicked == false) {
                    // Set before routing so that repeated taps within the revert delay do nothing.
                    // The runnable then restores the unpressed background, the icon and the flag.
                    mScanHistoryButtonClicked = true;
                    
                    Router.gotoLink(getString(R.string.router_link_scan_history), mActivity);
                    
                    scanHistoryButton.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            scanHistoryButton.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                            seenButtonIcon.setEnabled(true);
                            mScanHistoryButtonClicked = false;
                        }
                    }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                }
            }
        });
    }

    private void startHintTimer(View v) {
        mNothingFound = true;
        
        final TextView hintView = (TextView) v.findViewById(R.id.scanner_textview_hint1);
        // Posted once per view creation. If a lookup has started by the time it runs, the original
        // hint stays.
        hintView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (mNothingFound) {
                    hintView.setText(Texts.get(mActivity, "scanner.hint.text1.alt"));
                }
            }
        }, UPDATE_HINT_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Release the camera, other apps may want to use it
        mCameraHelper.releaseCamera();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Re-enables the tutorial button after returning to this screen.
        mTutorialButtonClicked = false;
        
        // Drops symbol data left over from a scan that led away from this screen.
        mBarcodes.clear();
        
        // Without the permission the camera stays uninitialised here; onCreateView is where the
        // permission is requested.
        if (PermissionsUtil.hasCameraPermission(mActivity)) {
            // Initialize the camera after a small delay
            mCameraHelper.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mCameraHelper.initCamera();
                }
            }, 100);
        }
        updateScanHistoryCount();
    }
    
    private void updateScanHistoryCount() {
        // mScanHistoryCountTextView is assigned in setupScanHistory during onCreateView, which
        // runs before onResume calls this. A count of 0 hides the badge.
        int badgeNumber = ScanHistoryDatabase.getInstance(mActivity).getCount(mActivity);
        
        if (badgeNumber == 0) {
            mScanHistoryCountTextView.setVisibility(View.GONE);
        } else {
            mScanHistoryCountTextView.setVisibility(View.VISIBLE);
            mScanHistoryCountTextView.setText("" + badgeNumber);
        }
        // Called from every onResume, so each return to the scanner reports a page view.
        trackPageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Makes any lookup still in flight skip saving and navigation when its callback arrives.
        mAbortLoading = true;
        
        if (mScanner != null) {
            mScanner.destroy();
        }
        
        // Close database
        ScanHistoryDatabase.getInstance(mActivity).close();
    }

    @Override
    public void onCameraInitFailed() {
        ErrorDialog.showGeneralErrorDialog(mActivity, true);
    }

    @Override
    public void onPreviewFrame(Image barcode) {
        try {
            int result = mScanner.scanImage(barcode);

            // Only handle scan results of 1 or 3
            if (result != 1 && result != 3) {
                // Any other result leaves the preview running and waits for the next frame.
                return;
            }

            // Paused before the results are read. From here, the preview restarts only on a
            // rejected set or a cancelled loading dialog.
            mCameraHelper.pausePreview();
            
            SymbolSet syms = mScanner.getResults();
            
            int length8 = 0;
            int length12 = 0;
            int length22 = 0;

            for (Symbol sym : syms) {
                String data = sym.getData();
                int type = sym.getType();
                
                // A symbol of any of these types ends handling of the whole frame with the
                // not-found page. The preview stays paused, and mBarcodes keeps what was added so
                // far until onResume clears it.
                if (isOfflineBarcodeType(type)) {
                    ScannerErrorFragment.launchErrorPage(mActivity, ScannerErrorFragment.ERROR_NOT_FOUND);
                    return;
                }
                
                // Skip symbols without data
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                
                // Lengths other than 8, 12 and 22 are not counted but are still added, so they
                // make the size checks below fail.
                int l = data.length();
                if (l == 8) {
                    length8++;
                } else if (l == 12) {
                    length12++;
                } else if (l == 22) {
                    length22++;
                }
                
                // Add the data to barcodes list
                mBarcodes.add(data);
            }
            
            // If we have 3 barcodes in total with 1 8-digit barcode and 2 12-digit barcodes OR 
            // if only one 22-digit barcode was detected, we can accept the data. Restart otherwise
            boolean shouldLookUp = (mBarcodes.size() == 3 && length8 == 1 && length12 == 2) || (mBarcodes.size() == 1 && length22 == 1);
            // Example: data of lengths 8, 12 and 12 passes. Lengths 8, 12 and 13 give a length12
            // of 1 and fail. A single 22-character value passes alone, but not together with any
            // other symbol.
            if (!shouldLookUp) {
                mBarcodes.clear();
                mCameraHelper.startPreview();
                return;
            }
            
            // If internet is not enabled, save the product with the scanned info and notify users of error    
            if (!InternetDetector.isInternetEnabled(mActivity)) {
                // On the offline path the product carries only the barcodes. It is saved to
                // history and the network error page opens; no lookup is attempted and the preview
                // stays paused.
                String[] sentInBarcodes = mBarcodes.toArray(new String[mBarcodes.size()]);
                
                ScannedProduct product = new ScannedProduct(sentInBarcodes);
                saveScan(product);
                ScannerErrorFragment.launchErrorPage(mActivity, ScannerErrorFragment.ERROR_NETWORK);
                return;
            }
            
            lookupBarcodes(mBarcodes);
        } catch (Error e) {
            // Only Error is caught here, which releases the camera and shows the general dialog.
            // Exceptions are not caught.
            handleCriticalError();
        }
    }

    private void lookupBarcodes(ArrayList<String> barcodes) {
        // Since we've found something, set hint text to something else
        mNothingFound = false;

        mAbortLoading = false;
        // Captured before the lookup starts, so each callback can compare it with the latest
        // mLookupId.
        final int lookupId = ++mLookupId;
        
        ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        
        // Show loading spinner
        LoadingSpinnerDialog.showLoadingSpinnerDialog(mActivity, Texts.get(mActivity, "general.loading"), new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Clears the collected barcodes and restarts the preview so scanning can continue.
                // Pending callbacks see mAbortLoading and skip saving and navigation.
                mAbortLoading = true;
                mBarcodes.clear();
                
                // Restart preview
                mCameraHelper.startPreview();
            }
        });
        
        // True only if the cancel listener has already run by this point.
        if (mAbortLoading) { // Loading was aborted
            LoadingSpinnerDialog.dismissProgressDialog();
            return;
        }
        
        // Start looking up barcodes
        BarcodeLookup.lookup(mActivity, barcodes, new BarcodeLookup.BarcodeLookupListener() {
            
            @Override
            public void onLookupCriticalError() {
                // Show general error dialog
                handleCriticalError();
                // Neither this callback nor onLookupCancelled checks lookupId, so they dismiss the
                // spinner for any lookup.
                LoadingSpinnerDialog.dismissProgressDialog();
            }
            
            @Override
            public void onLookupCancelled() {
                LoadingSpinnerDialog.dismissProgressDialog();
            }
            
            @Override
            public void onBarcodeSuccess(ScannedProduct product) {
                // A stale result returns before dismissing the spinner, leaving that to the
                // callbacks of the current lookup.
                if (lookupId != mLookupId) {
                    return;
                }
                // Save scan and launch PDP
                if (!mAbortLoading) {
                    saveScan(product);
                    launchPDP(product);
                }
                LoadingSpinnerDialog.dismissProgressDialog();
            }
            
            @Override
            public void onBarcodeError(ScannedProduct product, int code) {
                if (lookupId != mLookupId) {
                    return;
                }
                // Launch error fragment
                if (!mAbortLoading) {
                    // Save the product if network error occurred
                    if (code == ScannerErrorFragment.ERROR_NETWORK) {
                        // Only network failures are recorded in history; not-found and general
                        // errors are not saved.
                        saveScan(product);
                    }
                    
                    // The code is used directly as a ScannerErrorFragment error code, so values
                    // outside its constants show the general texts.
                    ScannerErrorFragment.launchErrorPage(mActivity, code);
                }
                LoadingSpinnerDialog.dismissProgressDialog();
            }
        });
    }
    
    private void handleCriticalError() {
        // Release the camera and show a general error
        mCameraHelper.releaseCamera();
        ErrorDialog.showGeneralErrorDialog(mActivity, true);
    }
    
    /**
     * Save a scanned product in the scanned products database.
     */
    private void saveScan(ScannedProduct product) {
        ScanHistoryDatabase.getInstance(mActivity).addScannedProduct(mActivity, product);
    }
    
    private void launchPDP(Product product) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("virtual_category", VirtualCategory.SCAN);
        bundle.putString("extra_web_shop_origin", "SC");
        
        // The product goes in as a Parcelable under the viewer's single-product key, alongside the
        // scan virtual category and the origin code.
        bundle.putParcelable("com.hm.features.store.view.productvieweractivity.extra_single_product", product);
        
        Router.gotoLink(getString(R.string.router_link_viewer), bundle, mActivity);
    }

    public void trackPageView() {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageCategory("SCAN_BUY");
        pageView.setPageId("Scan");
        
        TealiumUtil.trackPageView(pageView);
    }
    
    private boolean isOfflineBarcodeType(int type) {
        switch (type) {
            // Three of the five SCAN_MODES types land here, so only symbols of the other two
            // types, 25 and 128, can reach the length checks in onPreviewFrame.
            case 8:
            case 12:
            case 13:
                return true;
        }
        
        return false;
    }
}
