/*
 * Opens the product listing screen for a router destination. The destination is split on "/" into
 * a department code, a filter string and up to two optional trailing tokens. A trailing token
 * equal to "SALE" marks a sale listing, and any other trailing token becomes the dim id. The
 * parsed values are passed to the activity as intent extras.
 */
package com.hm.features.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.Router;
import com.hm.features.store.department.listing.ProductListingActivity;

public class FilteredStoreListingRouterHandler implements Router.RouteHandler {

	public void handle(Context context, String destination, Bundle metadata) {

		// DepartmentCode/FilterString, optionally followed by DimId or SALE tokens
		String[] urlTokens = destination.split("/");
		
		String departmentCode = null;
		String dimId = null;
		String filterString = null;
		boolean isSale = false;
		
		// Token counts other than 2 to 4 leave every value null and isSale false, but the activity
		// is still started. For example, "D1/F/SALE" gives sale true and dimId null.
		switch (urlTokens.length) {
		case 2:
			departmentCode = urlTokens[0];
			filterString = urlTokens[1];
			break;
		case 3:
			if ("SALE".equals(urlTokens[2])) {
				isSale = true;
			} else {
				dimId = urlTokens[2];
				// An empty token, as in "D/F//SALE", becomes a null dim id rather than an empty
				// one.
				dimId = dimId.length()==0 ? null : dimId;
			}
			departmentCode = urlTokens[0];
			filterString = urlTokens[1];
			break;
		case 4:
			if ("SALE".equals(urlTokens[3])) {
				isSale = true;
			} else {
				dimId = urlTokens[3];
				dimId = dimId.length()==0 ? null : dimId;
			}
			// Token 2 is checked after token 3, so a non-SALE token 2 overwrites a dim id taken
			// from token 3. For example, "D/F/12/SALE" gives dimId "12" and sale true.
			if ("SALE".equals(urlTokens[2])) {
				isSale = true;
			} else {
				dimId = urlTokens[2];
				dimId = dimId.length()==0 ? null : dimId;
			}
			departmentCode = urlTokens[0];
			filterString = urlTokens[1];
			break;
		default:
			break;
		}
		
		Intent intent = new Intent(context, ProductListingActivity.class);
		// NEW_TASK lets a non-activity context start the screen. CLEAR_TOP together with
		// SINGLE_TOP reuses an existing listing instance instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_sale", isSale);
		intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_department_code", departmentCode);
		intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_dim_id", dimId);
		intent.putExtra("com.hm.features.store.department.listing.productlistingactivity.extra_filter_string", filterString);
		context.startActivity(intent);
	}
}
