/*
 * Opens the campaign viewer inside MainActivity from a route argument of the form index/code, or
 * from a passed bundle when there is no argument. The flags bring an existing MainActivity
 * instance to the front instead of stacking a new one.
 */
package com.hm.features.inspiration.campaigns.viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.MainActivity;
import com.hm.navigation.Router;
import com.hm.utils.DebugUtils;

public class InspirationItemRouteHandler implements Router.RouteHandler {

	@Override
	public void handle(Context context, String argument, Bundle bundle, boolean addToBackStack) {
		int campaignIndex = 0;
		String campaignCode = null;
		if (argument != null) {
			// Exactly two parts are required. "3/spring" gives index 3 and code "spring". "spring"
			// or "a/b/c" returns without navigating.
			String[] split = argument.split("/");
			switch (split.length) {
				case 2:
					campaignCode = split[1];
					try {
						campaignIndex = Integer.parseInt(split[0]);
					} catch (NumberFormatException e) {
						DebugUtils.error(e);
						// A non-numeric index is logged and navigation is dropped.
						return;
					}
					break;
				default:
					return;
			}
		}

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("extra_fragment", CampaignViewerFragment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (argument != null) {
			intent.putExtra("campaign_code", campaignCode);
			intent.putExtra("campaign_index", campaignIndex);
		} else {
			// With no argument, the caller's bundle supplies the extras instead of the parsed
			// values.
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

}
