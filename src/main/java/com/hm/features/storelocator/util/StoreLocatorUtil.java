/*
 * Stateless helpers for the store locator: two methods hand coordinates or a phone number to
 * another app through an implicit intent, one builds a store's size list with the selected size
 * emphasised, and one supplies the default search radius in metres.
 */
package com.hm.features.storelocator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.hm.R;
import com.hm.features.store.products.Product;
import com.hm.features.storelocator.api.model.Store;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;

public class StoreLocatorUtil {

    private static final int DEFAULT_SEARCH_RADIUS_IN_METERS = 100000;
    public static final String PLACEHOLDER_OPENING_DATE ="{0}";

    public static void openGoogleMapsDirections(String latitude, String longitude, Activity activity) {

        // The URI is the maps_directions_url prefix followed by "latitude,longitude". Any
        // Throwable, for example when no app handles the intent, is caught: the user sees the
        // localized no-app dialog and the coordinates are logged.
        try {
            Uri gmmIntentUri = Uri.parse(activity.getString(R.string.maps_directions_url) + latitude + "," + longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            activity.startActivity(mapIntent);
        } catch (Throwable t) {
            ErrorDialog.showErrorDialogPopup(activity, "error no app", Texts.get(activity, "error.no.app"), null);
            DebugUtils.error("Error starting directions activity for (" + latitude + "," + longitude + ")", t);
        }
    }

    public static void openDialerForCustomerService(String customerServicePhone, Activity activity) {

        // Unlike the directions method, a failure here is only logged, with no dialog shown.
        try {
            Intent phone = new Intent(Intent.ACTION_DIAL);
            phone.setData(Uri.parse("tel:" + customerServicePhone));
            activity.startActivity(phone);
        } catch (Throwable t) {
            DebugUtils.error("Error starting Dialer for " + customerServicePhone + "\n", t);
        }
    }

    /**
     * Returns null for a missing store or an empty size list. The span bounds are recorded around
     * the sizeName whose joshuaSizeCode equals selectedSize. With no match nothing is styled, and
     * with several matches the last one wins.
     */
    public static SpannableStringBuilder createSpannableStringBuilderForStoreSizes(Context context, Store chosenStore, String selectedSize){
        if(chosenStore==null || CollectionUtil.isEmpty(chosenStore.getStoreSizes()))
            return null;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        int startIndex = -1;
        int endIndex = -1;
        for (int i = 0; i<chosenStore.getStoreSizes().size(); i++) {
            Product.SizeInfoElement currentSize = chosenStore.getStoreSizes().get(i);

            // The localized label plus five spaces comes first, then sizes joined by " - ". A
            // label "Sizes:" with S, M, L gives "Sizes:     S - M - L", and with M selected the
            // span runs from 15 to 16.
            if(i==0) {
                spannableStringBuilder.append(Texts.get(context, "find.in.store.sizes.available"));
                spannableStringBuilder.append("     ");
            } else if (i < chosenStore.getStoreSizes().size()){
                spannableStringBuilder.append(" - ");
            }
            if(currentSize.joshuaSizeCode.equals(selectedSize))
                startIndex = spannableStringBuilder.length();
            spannableStringBuilder.append(currentSize.sizeName);
            if(currentSize.joshuaSizeCode.equals(selectedSize))
                endIndex = spannableStringBuilder.length();
        }
        if(startIndex!=-1 && endIndex!=-1){
            // Bold typeface and colour share one range, and exclusive bounds keep text added at
            // either edge unstyled.
            spannableStringBuilder.setSpan(new CustomTypefaceSpan(context, CustomTypefaceSpan.TYPEFACE_BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_black_suggestion_color)),
                    startIndex, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }

    public static int getDefaultSearchRadius(){
        return DEFAULT_SEARCH_RADIUS_IN_METERS;
    }
}
