/*
 * Builds the request URL for new-arrival recommended products by filling an argument string
 * resource with seven values, appending it to a base path resource, and passing the result through
 * WebService.buildUrl.
 */
package com.hm.cms.component.newarrivals.Utils;

import android.content.Context;

import com.hm.R;
import com.hm.scom.WebService;

public class NewArrivalUriUtil {

    public static String getnewArrivalsUrl(Context context, String productCDA, String department, String category, String gender, String ageGroup, String articleCode, String country) {
        return WebService.buildUrl(context, context.getString(R.string.url_new_arrivals_recommended_products) + getnewArrivalsUrlArgs(context, productCDA, department, category, gender, ageGroup, articleCode, country), true, true);
    }

    /**
     * The seven values fill the placeholders of the argument resource in the order given, since
     * Context.getString formats them like String.format; swapping two parameters swaps them in the
     * URL.
     */
    public static String getnewArrivalsUrlArgs(Context context, String productCDA, String department, String category, String gender, String age_group, String articleCode, String country) {
        return context.getString(R.string.url_new_arrivals_recommended_products_args, productCDA, department, category, gender, age_group, articleCode, country);
    }
}
