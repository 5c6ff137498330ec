package com.hm.features.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.hm.metrics.adobe.AdobeUtil;
import com.hm.utils.DebugUtils;

public class AdobeFirebaseInstanceIDService extends FirebaseInstanceIdService {

	/**
	 * Called when the InstanceID token is refreshed; registers the new token
	 * for Adobe push messaging.
	 */
	@Override
	public void onTokenRefresh() {
		// The token is read here and passed on unchanged, so registration always uses the latest
		// refreshed value.
		String token = FirebaseInstanceId.getInstance().getToken();
		DebugUtils.log("Adobe Refreshed token: " + token);
        AdobeUtil.registerPushToken(token);
	}
}
