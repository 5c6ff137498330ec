/*
 * Sends a Tealium event with the bag's product count when a cart is reactivated, and decides from
 * a login response whether that reactivation happened.
 */
package com.hm.metrics.telium;

import android.content.Context;

import com.hm.features.store.bag.data.BagManager;
import com.hm.login.LoginResponse;

public class CartReactivationUtil {

    public static void trackCartReactivation(final Context context){

        Tealium.Event.CART_REACTIVATION
                .withParam("cart_count",BagManager.getNumProductsInBag(context))
                .track();
    }

    public static boolean isCartReactivated(LoginResponse response){
        // A merge status of zero or above counts as reactivated; any negative value does not.
        return response.getMergeStatus() >= 0;
    }
}
