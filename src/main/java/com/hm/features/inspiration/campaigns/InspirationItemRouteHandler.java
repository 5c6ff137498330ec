/*
 * Turns a slash-separated route tail of the form index/code[/title[/info]] into an Intent that
 * opens CampaignOverviewActivity, with each segment as an extra. A tail with fewer than two or
 * more than four segments matches no case, so it is ignored. A non-numeric first segment is logged
 * and nothing is started. For example, "3/abc/Summer" gives index 3, code "abc", title "Summer"
 * and a null info.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.Router;
import com.hm.utils.DebugUtils;

public class InspirationItemRouteHandler implements Router.RouteHandler
{
	@Override
	public void handle(Context context, String tail, Bundle parameters)
	{
		String[] tailArgs = tail.split("/");

		String title = null;
		String info = null;
		int index = -1;
		String code = null;

		// Cases fall through: info and title are optional trailing segments
		switch (tailArgs.length)
		{
		case 4:
			info = tailArgs[3];
		case 3:
			title = tailArgs[2];
		case 2:
			code = tailArgs[1];

			try
			{
				index = Integer.parseInt(tailArgs[0]);
			}
			catch (NumberFormatException e)
			{
				DebugUtils.error(e);
				// Leaving here skips building and starting the Intent, so a bad index never opens
				// the overview.
				break;
			}

			Intent intent = new Intent(context, CampaignOverviewActivity.class);
			// SINGLE_TOP with CLEAR_TOP brings back an overview already on the stack instead of
			// stacking a new one. NEW_TASK lets startActivity work when the context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_code", code);
			intent.putExtra("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_info", info);
			intent.putExtra("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_title", title);
			intent.putExtra("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_index", index);
			context.startActivity(intent);
			break;
		}

	}

}
