/*
 * Static helpers for the store locator. They hand off to other apps through intents, either map
 * directions to a coordinate or the phone dialer, and they supply a default search radius of 100
 * km.
 */
package com.hm.features.storelocator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;

public class StoreLocatorUtil {	
	public static final String PLACEHOLDER_OPENING_DATE = "{0}";
	private static final int DEFAULT_SEARCH_RADIUS_IN_METERS = 100000;
	
	public static void openGoogleMapsDirections(String lat, String lng, Activity activity) {
        // The coordinate is appended as "lat,lng" directly to the directions URL taken from
        // resources.
        String navigateParam = lat + "," + lng;
        try {
            String url = activity.getString(R.string.maps_directions_url) + navigateParam;
            Uri uri = Uri.parse(url);
            activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
        } catch (Throwable t) {
	        ErrorDialog.showErrorDialogPopup(activity,"error no app", Texts.get(activity,"error.no.app"),null);
            DebugUtils.error("Error starting directions activity for (" +lat + "," + lng + ")", t);
        }
    }

	public static void openDialerForCustomerService(String customerServiceNumber, Activity activity) {
		try {
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent dial = new Intent(Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:" + customerServiceNumber));
			activity.startActivity(dial);
		} catch (Throwable t) {
			DebugUtils.error("Error starting Dialer for " + customerServiceNumber + "\n", t);
		}
	}
	
	public static int getDefaultSearchRadius() {
		return DEFAULT_SEARCH_RADIUS_IN_METERS;
	}

}
