/*
 * Shows an error screen after a failed barcode scan, with title, body and button text chosen by an
 * integer error code read from the fragment arguments. launchErrorPage is the entry point: it
 * packs the code under EXTRA_ERROR and routes to this screen. The main button calls finish(). A
 * scan history button opens the history list and shows a badge with the stored scan count, which
 * is refreshed on every resume together with a page-view event. A clicked flag keeps repeated taps
 * from opening history more than once until a delay has passed.
 */
package com.hm.features.scanner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.scanner.history.ScanHistoryDatabase;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.text.Texts;

/**
 * Fragment shown if a barcode could not be identified, due to some sort of error.
 */
public class ScannerErrorFragment extends HMFragment implements TealiumPage {

    /**
     * The codes are consecutive: ERROR_GENERAL is 0, ERROR_NOT_FOUND is 1 and ERROR_NETWORK is 2.
     * setTexts maps any other value to the general texts.
     */
    public static final String EXTRA_ERROR = "extra_error";
    public static final int ERROR_GENERAL = 0;
    public static final int ERROR_NOT_FOUND = ERROR_GENERAL + 1;
    public static final int ERROR_NETWORK = ERROR_NOT_FOUND + 1;

    private TextView mScanHistoryCountTextView;
    /**
     * True from a history tap until the delayed reset runs. The touch handler reads it to keep the
     * pressed look in the meantime.
     */
    private boolean mScanHistoryButtonClicked = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.scanner_error, container, false);
        
        setTexts(getArguments(), v);
       
        v.findViewById(R.id.scanner_error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        setupScanHistory(v);
        
        // No action buttons
        clearActionBarButtons();
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        updateScanHistoryCount();
    }
    
    private void setTexts(Bundle arguments, View seenView) {
        // A missing extra gives ERROR_GENERAL, but the arguments bundle itself must not be null.
        int errorCode = arguments.getInt(EXTRA_ERROR, ERROR_GENERAL);
        
        String title;
        String text;
        String buttonText;
        
        // Each branch picks three lookup keys for Texts.get rather than display strings. Unknown
        // codes fall to default and show the general error.
        switch (errorCode) {
            case ERROR_NOT_FOUND:
                title = "scanner.error.product.not.found.title";
                text = "scanner.error.product.not.found.text";
                buttonText = "scanner.error.product.not.found.button.text";
                break;
            case ERROR_NETWORK:
                title = "scanner.error.no.network.title";
                text = "scanner.error.no.network.text";
                buttonText = "scanner.error.no.network.button.text";
                break;
            default:
                title = "scanner.error.general.title";
                text = "scanner.error.general.text";
                buttonText = "scanner.error.general.button.text";
                break;
        }
        
        ((TextView) seenView.findViewById(R.id.scanner_error_textview_title)).setText(Texts.get(mActivity, title));
        ((TextView) seenView.findViewById(R.id.scanner_error_textview_body)).setText(Texts.get(mActivity, text));
        ((TextView) seenView.findViewById(R.id.scanner_error_button)).setText(Texts.get(mActivity, buttonText));
    }
    
    private void setupScanHistory(View v) {
        // Handle scan history button
        final View scanHistoryButton = v.findViewById(R.id.scan_history_button);
        final View seenButtonIcon = scanHistoryButton.findViewById(R.id.scan_history_button_imageview_icon);
        
        mScanHistoryCountTextView = (TextView) scanHistoryButton.findViewById(R.id.scan_history_button_textview_badge);
        
        
        scanHistoryButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                
                // onTouch returns false below so the click listener still fires. On release, the
                // normal look comes back only when no history navigation is pending.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seenButtonIcon.setEnabled(false);
                    scanHistoryButton.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                } else if (event.getAction() == MotionEvent.ACTION_UP && mScanHistoryButtonClicked == false) {
                    seenButtonIcon.setEnabled(true);
                    scanHistoryButton.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
                }
                
                return false;
            }
        });
        
        scanHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only start new activity if button hasn't been clicked
                if (mScanHistoryButtonClicked == false) {
                    // Set before navigating so that a second tap in the same window is ignored.
                    // The posted runnable clears it after the action_button_on_click_revert_delay
                    // interval.
                    mScanHistoryButtonClicked = true;
                    
                    Router.gotoLink(getString(R.string.router_link_scan_history), mActivity);
                    
                    scanHistoryButton.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            seenButtonIcon.setEnabled(true);
                            mScanHistoryButtonClicked = false;
                        }
                    }, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
                }
            }
        });
    }
    
    private void updateScanHistoryCount() {
        if (mScanHistoryCountTextView == null) {
            return;
        }
        
        int badgeNumber = ScanHistoryDatabase.getInstance(mActivity).getCount(mActivity);
        
        // A count of 0 hides the badge; any other count, for example 5, is shown as the text "5".
        if (badgeNumber == 0) {
            mScanHistoryCountTextView.setVisibility(View.GONE);
        } else {
            mScanHistoryCountTextView.setVisibility(View.VISIBLE);
            mScanHistoryCountTextView.setText("" + badgeNumber);
        }
        
        // Runs on every resume, so each return to this screen reports a page view.
        trackPageView();
    }

    public static void launchErrorPage(Context context, int errorCode) {
        Bundle b = new Bundle();
        b.putInt(ScannerErrorFragment.EXTRA_ERROR, errorCode);
        
        // The code travels in the bundle under EXTRA_ERROR, where setTexts reads it back.
        Router.gotoLink(context.getString(R.string.router_link_scanner_error), b, context);
    }

    public void trackPageView() {
        TealiumPageView pageView = new TealiumPageView();
        // The same category and page id are sent for every error code, including network and
        // general errors.
        pageView.setPageCategory("ERROR");
        pageView.setPageId("Scan: Product Not Found");
        
        TealiumUtil.trackPageView(pageView);
    }

}
