/*
 * Turns an internal products link into an Intent that opens MainActivity with a chosen fragment.
 * The first path segment of the link picks the target: "SEARCH", in any case, opens the product
 * listing with the query part as its tail. Every other link, and a null link, opens the department
 * fragment with the department code and path, or with the caller's bundle when there is no link.
 * Both branches add the same task flags before starting the activity.
 */
package com.hm.features.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.ProductListingFragment;
import com.hm.features.store.productlisting.cms.departments.DepartmentFragment;
import com.hm.navigation.Router;

public class ProductsRouteHandler implements Router.RouteHandler {

    @Override
    public void handle(Context context, String link, Bundle bundle, boolean fromDeepLink) {

        String path;
        String departmentCode = null;
        // parse link
        boolean isSale = false;
        boolean isSearch = false;
        if (link != null) {
            // The query part is cut off first, e.g. "sale/women/tops?page=2" gives path
            // "sale/women/tops", so parts[0] is "sale" and isSale is true.
            if (link.contains("?")) {
                path = link.substring(0, link.indexOf("?"));
            } else {
                path = link;
            }
            String[] parts = path.split("/");

            // A path made only of slashes splits into zero parts, which leaves departmentCode null
            // and both flags false.
            if (parts.length >= 1) {
                departmentCode = parts[0];
                isSale = "SALE".equalsIgnoreCase(departmentCode);
                isSearch = "SEARCH".equalsIgnoreCase(departmentCode);
            }
        } else {
            // With a null link isSearch stays false, so control always goes to the department
            // branch.
            path = null;
        }

        Intent intent = new Intent(context, MainActivity.class);

        if (isSearch) {
            goProductListing(link, bundle, intent);
        } else {
            goDepartment(link, bundle, path, departmentCode, isSale, intent);
        }

        context.startActivity(intent);

    }


    private void goDepartment(String link, Bundle bundle, String path, String departmentCode, boolean isSale, Intent intent) {
        intent.putExtra("extra_fragment", DepartmentFragment.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Link data wins: the caller's bundle is copied only when there is no link.
        if (link != null) {
            intent.putExtra("arg_product_item_listing", true);
            intent.putExtra("arg_sale", isSale);
            intent.putExtra("arg_department_code", departmentCode);
            intent.putExtra("arg_sub_department_path", path);
        } else if (bundle != null) {
            intent.putExtras(bundle);
        }
    }

    private void goProductListing(String link, Bundle bundle, Intent intent) {
        intent.putExtra("extra_fragment", ProductListingFragment.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only the deep-link string is taken from the bundle; other bundle entries are not passed
        // on.
        if (bundle != null) {
            intent.putExtra("com.hm.features.store.productlisting.productlistingactivity.arg_deep_link",
                    bundle.getString("com.hm.features.store.productlisting.productlistingactivity.arg_deep_link"));
        }

        // The link is non-null here, since isSearch is set only from a link. "SEARCH?q=shirt"
        // splits into "SEARCH" and "q=shirt"; the second piece becomes the tail.
        String[] linkElements = link.split("\\?");

        // a link without a query part has no tail
        intent.putExtra("com.hm.features.store.productlisting.productlistingactivity.arg_link_tail",
                linkElements.length > 1 ? linkElements[1] : null);

        intent.putExtra("com.hm.features.store.productlisting.product_item_listing", true);
    }

}
