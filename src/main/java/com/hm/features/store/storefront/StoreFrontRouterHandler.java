/*
 * Routes a navigation request to the start page by launching MainActivity with StartPageFragment's
 * class in its extras, merging any route data into the same intent. The flags bring an existing
 * MainActivity forward instead of stacking a new one.
 */
package com.hm.features.store.storefront;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.MainActivity;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.navigation.Router;

public class StoreFrontRouterHandler implements Router.RouteHandler {

    public StoreFrontRouterHandler() {
    }

    @Override
    public void handle(Context context, String widgetId, Bundle data, boolean startFetch) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_fragment", StartPageFragment.class);
        // NEW_TASK allows starting from a context that is not an Activity; CLEAR_TOP with
        // SINGLE_TOP hands the intent to an existing MainActivity instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        if (data != null) {
            intent.putExtras(data);   
        }
        
        context.startActivity(intent);
    }

}
