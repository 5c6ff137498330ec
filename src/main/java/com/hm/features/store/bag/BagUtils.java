/*
 * Refreshes the stored bag item count and the start page spotlight message with one request to the
 * shopping bag count service. The request runs and its result is read within the same call, so the
 * calling thread waits for the network.
 */
package com.hm.features.store.bag;

import android.content.Context;

import com.hm.features.store.bag.data.BagManager;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.SpotlightMessageUtils;

public class BagUtils {

    public static void updateBag(Context context) {
        String queryParam = BagManager.getBagIdParameter(context);
        BagCountParser parser = new BagCountParser();
        // A null bag id parameter is sent as an empty argument string instead.
        boolean result = new HmRequest.Builder(context).get().service(WebService.Service.SHOPPING_BAG_COUNT)
                .serviceArguments((queryParam == null) ? "" : queryParam).parser(parser).create().execute()
                .isSuccess();
        // Both a successful request and a parser with no error are needed, and otherwise the count
        // and the message stay as they were.
        if (result && parser.getError() == null) {
            BagManager.setBagTotalNumber(parser.getCount());

            DebugUtils.log("HMCOM-29724: message from shoppingBagCount: " + parser.getSpotlightOfferMessage());
            SpotlightMessageUtils.getInstance().setStartPageSpotlightMessage(context,
                    parser.getSpotlightOfferMessage());
        }
    }
}
