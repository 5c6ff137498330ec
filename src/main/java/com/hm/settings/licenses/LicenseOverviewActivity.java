/*
 * Lists every license title from the licenses_titles array through a LicenseOverviewAdapter, which
 * onCreate builds once and keeps in fields. Each time the activity resumes, onResume clears the
 * pressed look of the rows and then re-enables the items, so rows become tappable again when the
 * user comes back to this list.
 */
package com.hm.settings.licenses;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;

/**
 * The activity that shows a list of all the licenses.
 * 
 */
public class LicenseOverviewActivity extends HMActivity {

	private Context mContext;
	private ListView mList;
	private LicenseOverviewAdapter mAdapter;

	/** Constructor */
	public LicenseOverviewActivity() {
		super(R.id.license_overview_main_menu_bar, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.license_overview);

		mContext = getApplicationContext();

		mList = (ListView) findViewById(R.id.license_overview_listview);
		String[] licenses = getResources().getStringArray(R.array.licenses_titles);
		mAdapter = new LicenseOverviewAdapter(mContext, licenses);
		mList.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only row views currently attached to the ListView are reset, because getChildCount
		// counts the visible children and not every adapter item.
		for (int i = 0; i < mList.getChildCount(); i++) {
			mAdapter.resetPressedState(mList.getChildAt(i));
		}

		// re-enable the list items
		mAdapter.enableItems();
	}
}
