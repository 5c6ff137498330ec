/*
 * Maps a customer-service route URL to a target screen. A null URL, or one shorter than two
 * characters, goes to the customer-service start page. Otherwise every slash is removed and the
 * remaining tail chooses the target: "quickOrder" opens the catalogue; "follow", "contact" and
 * "help" open their own screens with the tail stored under "extra_link_tail"; anything else opens
 * help with a topic URL.
 */
package com.hm.features.customerservice;

import android.content.Context;
import android.os.Bundle;

import com.hm.R;
import com.hm.navigation.Router;

public class CustomerServiceRouterHandler implements Router.RouteHandler{

	@Override
	public void handle(Context context, String url, Bundle args, boolean anim) {
		if (args == null){
			args = new Bundle();
		}
		if (url == null || url.length() < 2){
			Router.gotoLink(context.getString(R.string.router_link_customer_service_start), args, context);
		}else{
			// Removes every slash, not only the edges, so "/contact/" becomes "contact" and "/a/b"
			// becomes "ab". The comparisons below ignore case.
			String linkTail = url.replaceAll("/", "");
			if (linkTail.equalsIgnoreCase("quickOrder")) {
				Router.gotoLink(context.getString(R.string.router_link_catalogue), args, context);
			} else if (linkTail.equalsIgnoreCase("follow")) {
				args.putString("extra_link_tail", linkTail);
				Router.gotoLink(context.getString(R.string.router_link_follow_us), args, context);
			} else if (linkTail.equalsIgnoreCase("contact")) {
				args.putString("extra_link_tail", linkTail);
				Router.gotoLink(context.getString(R.string.router_link_contact), args, context);
			} else if (linkTail.equalsIgnoreCase("help")) {
				args.putString("extra_link_tail", linkTail);
				Router.gotoLink(context.getString(R.string.router_link_help), args, context);
			} else {
				// A fresh Bundle is used, so the incoming args are not passed on. For example,
				// "/returns" becomes customer_service_url followed by "returns".
				Bundle helpArgs = new Bundle();
				String helpUrl = context.getString(R.string.customer_service_url);
				helpUrl += linkTail;
				helpArgs.putString("help_topic_url", helpUrl);
				Router.gotoLink(context.getString(R.string.router_link_help), helpArgs, context);
			}
		}
	}

}
