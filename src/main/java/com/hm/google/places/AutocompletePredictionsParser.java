/*
 * Extracts place autocomplete suggestions from a Places response. Each entry of the predictions
 * array contributes its description text as one AutocompletePrediction, in array order. The list
 * is rebuilt on every handleJsonData call and read afterwards through getAutocompletePredictions.
 */
package com.hm.google.places;

import android.text.TextUtils;

import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompletePredictionsParser implements JsonHandler {

    private static final String KEY_PREDICTIONS = "predictions";
    private static final String KEY_DESCRIPTION = "description";

    private List<AutocompletePrediction> mAutocompletePredictions;

    @Override
    public void handleJsonData(String data) throws JSONException {
        mAutocompletePredictions = new ArrayList<>();
        JSONUtils jsonUtils = new JSONUtils();
        JSONObject jsonResponse = jsonUtils.getJSONObject(data);
        JSONArray predictionsArray = jsonUtils.getJSONArray(jsonResponse, KEY_PREDICTIONS);
        // When predictionsArray is null, the list stays empty rather than null.
        if (predictionsArray != null) {
            for (int i = 0; i < predictionsArray.length(); i++) {
                JSONObject predictionObject = jsonUtils.getJSONObject(predictionsArray, i);
                String predictionTitle = jsonUtils.getString(predictionObject, KEY_DESCRIPTION);
                // Entries with a null or empty description are dropped; for example, descriptions
                // "Paris" and "" yield one prediction.
                if (!TextUtils.isEmpty(predictionTitle)) {
                    AutocompletePrediction prediction = new AutocompletePrediction(predictionTitle);
                    mAutocompletePredictions.add(prediction);
                }
            }
        }
    }

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return mAutocompletePredictions;
    }
}
