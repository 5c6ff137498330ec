/*
 * Shows the inbox viewer layout under a toolbar used as the action bar, with its title set to the
 * empty-string resource.
 */
package com.hm.features.notifications;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.hm.R;
import com.hm.app.HMActivity;

public class InboxViewerActivity
		extends HMActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_viewer_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.empty_string);
	}

}
