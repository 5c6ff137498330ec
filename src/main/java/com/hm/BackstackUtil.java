/*
 * Packs the given fragment classes into a Bundle under the back-stack extra key, for a later
 * reader of that key.
 */
package com.hm;

import android.os.Bundle;

import com.hm.app.HMFragment;

public class BackstackUtil{
	
	public static Bundle buildBackstack(Class<? extends HMFragment>... fragments){
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.hm.extra_back_stack", fragments);
		return bundle;
	}

}
