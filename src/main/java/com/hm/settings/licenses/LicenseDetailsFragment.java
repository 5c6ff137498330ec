/*
 * Shows one license's title and HTML text, chosen by an integer index passed in the fragment
 * arguments, and reports a page view to Tealium on every resume. The same index reads both the
 * licenses_titles and licenses_texts string arrays, so the two arrays must share order and length.
 * Without arguments it shows an error dialog, and the dialog's action finishes the fragment with
 * RESULT_CANCELED.
 */
package com.hm.settings.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.MainActivity;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.text.Texts;
import com.hm.utils.dialogs.ErrorDialog;

public class LicenseDetailsFragment extends HMFragment implements TealiumPage {
    public static final String EXTRA_LICENSE_ID = "extra_license_id";

    private int mLicenseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing index. If arguments exist but lack the key, Bundle.getInt yields 0,
        // so the first license shows instead of the error.
        mLicenseId = -1;
        Bundle args = getArguments();
        if (args != null) {
            this.mLicenseId = args.getInt(EXTRA_LICENSE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null on the error path, so the fragment has no view while the dialog is shown.
        View rootView = null;
        if (mLicenseId == -1) {
            ErrorDialog.showErrorDialog(mActivity, "general something wrong", Texts.get(mActivity, "general.something.wrong"), new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) mActivity).finishFragment(Activity.RESULT_CANCELED);
                }
            });
        } else {

            rootView = inflater.inflate(R.layout.license_details, container, false);
            TextView pageTitle = (TextView) rootView.findViewById(R.id.license_details_page_title);
            // An index outside either array throws ArrayIndexOutOfBoundsException; the overview
            // list passes its row positions, which follow the titles array.
            pageTitle.setText(getResources().getStringArray(R.array.licenses_titles)[mLicenseId]);

            TextView licenseText = (TextView) rootView.findViewById(R.id.license_details_textview);
            String text = getResources().getStringArray(R.array.licenses_texts)[mLicenseId];
            licenseText.setText(Html.fromHtml(text));
            clearActionBarButtons();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking here rather than at view creation counts each return to this page.
        trackPageView();
    }

    public void trackPageView() {
        TealiumPageView tealiumPageView = new TealiumPageView();
        tealiumPageView.setPageCategory("MY_HM");
        tealiumPageView.setPageId("Settings : Licenses : Details");
        TealiumUtil.trackPageView(tealiumPageView);
    }
}
