package com.hm.google.places;

import android.content.Context;

import com.hm.R;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;

import java.util.List;

/**
 * Wrapper for the Google Places autocomplete service.
 */
public class GooglePlacesApi {

    /**
     * Retrieve list of places based on the input string.
     *
     * @param input       The text string on which to search.
     * @param language    The language code, indicating in which language the results should be returned, if possible.
     * @param countryCode Country code (two-character ccTLD) to which the predictions are restricted.
     * @param listener    called when a network response is parsed
     */
    public static void getAutocompletePredictions(final Context context, String input, String language, String countryCode, final OnAutocompletePredictionsListener listener) {
        // No listener means no request is sent, since nothing could receive its result.
        if (listener == null) {
            DebugUtils.warn(context.getString(R.string.warning_message_no_request_listener, OnAutocompletePredictionsListener.class.getName()));
            return;
        }

        final AutocompletePredictionsParser parser = new AutocompletePredictionsParser();
        // The argument order input, language, countryCode, key must match what the service
        // definition expects.
        new HmRequest.Builder(context).get().service(WebService.Service.GOOGLE_PLACES_AUTOCOMPLETE)
            .serviceArguments(new Object[]{input, language, countryCode, context.getString(R.string.google_services_api_key)}).parser(parser).create()
            .enqueue(new Callback() {
                @Override
                public void onResponse(HmResponse response) {
                    // On success the list is never null when the parser ran, but it can be empty.
                    if (response.isSuccess()) {
                        listener.onPredictionsReceived(parser.getAutocompletePredictions());
                    } else {
                        listener.onAutocompletePredictionsError();
                    }
                }
            });
    }

    /**
     * Exactly one of these methods is called for each request that is sent.
     */
    public interface OnAutocompletePredictionsListener {

        void onPredictionsReceived(List<AutocompletePrediction> predictions);

        void onAutocompletePredictionsError();
    }
}
