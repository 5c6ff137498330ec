package com.hm.settings.licenses;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.text.Texts;
import com.hm.utils.dialogs.ErrorDialog;

/**
 * The activity that shows the Licence details view. The activity must have the
 * id of the license, as an extra, to know which license's details to show.
 * 
 */
public class LicenseDetailsActivity extends HMActivity {

	/** The intent extra that holds the license id */
	public static final String EXTRA_LICENSE_ID = "extra_license_id";

	/**
	 * Constructor
	 */
	public LicenseDetailsActivity() {
		super(R.id.license_details_main_menu_bar, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.license_details);

		// A missing extra gives -1, which is treated as an error rather than used as an index.
		int licenseId = getIntent().getIntExtra(EXTRA_LICENSE_ID, -1);

		if (licenseId == -1) {
			// The error dialog closes the activity when dismissed, since there is no license to
			// show.
			ErrorDialog.showErrorDialog(this, Texts.get(getApplicationContext(), "general.something.wrong"), new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});
		} else {
			TextView pageTitle = (TextView) findViewById(R.id.license_details_page_title);
			// The id is used as an index into both string arrays, so it must be below the length
			// of each, and both arrays must list licenses in the same order.
			pageTitle.setText(getResources().getStringArray(R.array.licenses_titles)[licenseId]);

			TextView licenseText = (TextView) findViewById(R.id.license_details_textview);
			licenseText.setText(Html.fromHtml(getResources().getStringArray(R.array.licenses_texts)[licenseId]));
		}
	}
}
