/*
 * Builds a MainActivity intent that opens ProductListingFragment. With a link tail it passes the
 * tail, any deep link copied from the supplied bundle and a product-item-listing flag of true;
 * without one it forwards the bundle unchanged. The flags reuse an existing MainActivity rather
 * than stacking a new one.
 */
package com.hm.features.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.ProductListingFragment;
import com.hm.navigation.Router;

public class StoreListingsRouterHandler implements Router.RouteHandler {

    @Override
    public void handle(Context context, String linkTail, Bundle data, boolean navDrawer) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_fragment", ProductListingFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (linkTail !=null) {

            // The bundle is optional on this path; without it no deep-link extra is added.
            if (data != null) {
                intent.putExtra("com.hm.features.store.productlisting.productlistingactivity.arg_deep_link",
                        data.getString("com.hm.features.store.productlisting.productlistingactivity.arg_deep_link"));
            }
            intent.putExtra("com.hm.features.store.productlisting.productlistingactivity.arg_link_tail", linkTail);
            intent.putExtra("com.hm.features.store.productlisting.product_item_listing", true);
        }else {
            intent.putExtras(data);
        }
        context.startActivity(intent);

    }

}
