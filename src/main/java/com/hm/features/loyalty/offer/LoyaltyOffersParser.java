/*
 * Turns a loyalty offers JSON response into a list of LoyaltyOfferItem objects and an optional
 * error status. handleJsonData first records any "error.httpStatus" as an HMError. It then walks
 * the "propositions" array and builds one offer per entry through parseOfferItem. An entry missing
 * a required field is logged and skipped, so one bad entry does not lose the rest. The constructor
 * fixes whether large or small image keys are read. Callers read the results through getOffers and
 * getError after handleJsonData has run.
 */
package com.hm.features.loyalty.offer;

import com.hm.app.HMError;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyOffersParser implements JsonHandler {
    public static final int ERROR_AUTH = 401; // Unauthorized.

    private static final String TAG_ERROR = "error";
    private static final String HTTP_STATUS = "httpStatus";
    private static final String PROPOSITIONS = "propositions";
    private static final String PROPOSITION_ID = "propositionID";
    private static final String OFFER_PARENT_TYPE = "offerParentType";
    private static final String REDEEM_LINK = "redeemLink";

    private static final String TITLE = "offerTitle";
    private static final String VIGNETTE = "offerVignette";
    private static final String PREAMBLE = "offerPreamble";
    private static final String IMAGE_LARGE = "imageLarge";
    private static final String IMAGE_SMALL = "imageSmall";
    private static final String DETAIL_IMAGE_LARGE = "detailPageImageLarge";
    private static final String DETAIL_IMAGE_SMALL = "detailPageImageSmall";
    private static final String LINK = "link";

    private static final String WHAT_TEXT = "whatText";
    private static final String POINTS_IMPACT = "pointsImpact";
    private static final String FORMATTED_END_DATE = "formattedEndDate";
    private static final String NOT_ENOUGH_POINTS_FLAG = "notEnoughPointsFlag";
    private static final String NOT_ENOUGH_POINTS_TEXT = "notEnoughPointsText";
    private static final String REDEEM_TEXT = "redeemText";

    private static final String PROMOTIONAL_MARKER = "promotionalMarker";
    private static final String PROMOTIONAL_TITLE = "title";
    private static final String PROMOTIONAL_BG_COLOR = "color";

    private static final String KEY_METRICS = "metrics";

    private static final String KEY_PAGE_ID = "pageId";
    private static final String KEY_PAGE_CATEGORY = "categoryId";

    private static final String LINK_TEXT = "linkText";

    private static final String CONDITIONS = "conditions";
    private static final String ONLINE_CONDITIONS = "onlineConditions";
    private static final String BARCODE = "offerDiscountCodeStore";

    private static final String OFFER_NAME_LINK_AEM = "offerNameLinkAEM";

    /**
     * Filled in array order by handleJsonData and never cleared, so calling handleJsonData twice
     * on one parser appends the second response's offers to the first.
     */
    private final List<LoyaltyOfferItem> mOffers = new ArrayList<LoyaltyOfferItem>();
    /**
     * Chosen once in the constructor; parseOfferItem reads the list image and detail image through
     * these keys.
     */
    private final String mImageKey, mDetailImageKey;

    private JSONUtils mJsonUtils = new JSONUtils();

    /**
     * Stays null unless the response carries an "error" object with an integer "httpStatus".
     */
    private HMError mError;

    /**
     * Creates parser with given parameter - if is true large photos will be loaded.
     *
     * @param loadWithLargePhoto if is true large images paths and url will be loaded.
     */
    public LoyaltyOffersParser(boolean loadWithLargePhoto) {

        // load large photos if necessary
        if (loadWithLargePhoto) {
            mImageKey = IMAGE_LARGE;
            mDetailImageKey = DETAIL_IMAGE_LARGE;
        } else {
            mImageKey = IMAGE_SMALL;
            mDetailImageKey = DETAIL_IMAGE_SMALL;
        }
    }

    @Override
    public void handleJsonData(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // Check for an error.
        try {
            // When "error" or its "httpStatus" is absent, these calls throw and the catch leaves
            // mError as it was. For example {"error":{"httpStatus":401}} yields an HMError with
            // status 401. Parsing then still goes on to the "propositions" array.
            JSONObject error = json.getJSONObject(TAG_ERROR);
            int status = error.getInt(HTTP_STATUS);
            mError = new HMError(status, null);
        } catch (JSONException ex) {
            // Ignore.
        }

        // Check propositions
        JSONArray propositions = json.getJSONArray(PROPOSITIONS);
        for (int i = 0; i < propositions.length(); i++) {
            JSONObject proposition = (JSONObject) propositions.get(i);

            try {
                // A JSONException here drops only this proposition; earlier and later entries are
                // still added.
                LoyaltyOfferItem item = parseOfferItem(proposition);
                mOffers.add(item);
            } catch (JSONException e) {
                // If something is wrong with the current item, just write a debug message
                // and continue with the next (continue with the rest).
                DebugUtils.error("Failed to parse loyalty offer item.", e);
            }
        }

    }

    /**
     * Parses a member offer encoded in JSON.
     *
     * @return The parsed {@link LoyaltyOfferItem}.
     * @throws JSONException in case there was a problem parsing the JSON.
     */
    private LoyaltyOfferItem parseOfferItem(JSONObject jsonObject) throws JSONException {

        // These four values go through getRequiredString. A missing or empty link, propositionID,
        // offerParentType or redeemLink throws, and handleJsonData skips the whole entry.
        LoyaltyOfferItem offer = new LoyaltyOfferItem(
            getRequiredString(jsonObject, LINK),
            getRequiredString(jsonObject, PROPOSITION_ID),
            getRequiredString(jsonObject, OFFER_PARENT_TYPE),
            getRequiredString(jsonObject, REDEEM_LINK));

        // Optional fields go through getString, so a missing or empty value becomes null.
        // LoyaltyOfferFragment hides the matching title and text views when it sees null.
        offer.setVignette(getString(jsonObject, VIGNETTE));
        offer.setTitle(getString(jsonObject, TITLE));
        offer.setPreamble(getString(jsonObject, PREAMBLE));
        offer.setImageUrl(getString(jsonObject, mImageKey));
        offer.setDetailImageUrl(getString(jsonObject, mDetailImageKey));

        offer.setWhatText(getString(jsonObject, WHAT_TEXT));
        // Kept as a string; LoyaltyOfferFragment appends "p" to it for display.
        offer.setPointsImpact(getString(jsonObject, POINTS_IMPACT));

        offer.setEndDate(getString(jsonObject, FORMATTED_END_DATE));

        offer.setLinkText(getString(jsonObject, LINK_TEXT));

        offer.setConditionsText(getString(jsonObject, CONDITIONS));
        offer.setOnlineConditionsText(getString(jsonObject, ONLINE_CONDITIONS));

        offer.setRedeemText(getString(jsonObject, REDEEM_TEXT));

        offer.setBarcode(getString(jsonObject, BARCODE));

        // The metrics object is optional. Page id and category are set only when it is present,
        // and the fragment passes them to page view tracking.
        JSONObject metrics = mJsonUtils.getJSONObject(jsonObject, KEY_METRICS);
        if (metrics != null) {
            String elementId = mJsonUtils.getString(metrics, KEY_PAGE_ID);
            String elementCategory = mJsonUtils.getString(metrics, KEY_PAGE_CATEGORY);
            offer.setPageCategory(elementCategory);
            offer.setPageId(elementId);
        }

        // Must run after the offer exists, since it writes into it.
        setNotEnoughPointsText(jsonObject, offer);

        // not all offers may have a promotionalMarker - may be null
        try {
            // org.json throws when the key is missing or is not an object, so the catch is what
            // handles offers without a marker. A null promotional title makes the fragment hide
            // the marker.
            JSONObject promoMarker = jsonObject.getJSONObject(PROMOTIONAL_MARKER);
            if (promoMarker != null) {
                offer.setPromotionalTitle(getString(promoMarker, PROMOTIONAL_TITLE));
                offer.setPromotionalBgColor(getString(promoMarker, PROMOTIONAL_BG_COLOR));
            }
        } catch (JSONException e) {
            // the promotional marker is optional
        }

        offer.setOfferNameLinkAEM(getString(jsonObject, OFFER_NAME_LINK_AEM));

        return offer;
    }

    /**
     * Sets the text only when the flag is true. For
     * {"notEnoughPointsFlag":true,"notEnoughPointsText":"Need 200 more"} the text is stored. With
     * the flag false or missing, the text stays null even if present, and the fragment shows the
     * use button instead.
     */
    private void setNotEnoughPointsText(JSONObject jsonObject, LoyaltyOfferItem VoucherItem) {
        boolean notEnoughPointsFlag = false;

        try {
            // A missing or non-boolean flag throws and leaves the default false.
            notEnoughPointsFlag = jsonObject.getBoolean(NOT_ENOUGH_POINTS_FLAG);
        } catch (JSONException e) {
            //notEnoughPointsFlag may not exist in the json
        }

        if (notEnoughPointsFlag) {
            String notEnoughPointsText = getString(jsonObject, NOT_ENOUGH_POINTS_TEXT); //field 'may' exist, not must
            VoucherItem.setNotEnoughPointsText(notEnoughPointsText);
        }
    }


    /**
     * Rejects a missing key, which org.json reports by throwing, and also an empty string. Either
     * case ends in a JSONException naming the key.
     */
    private String getRequiredString(JSONObject jsonObject, String which) throws JSONException {
        String value = jsonObject.getString(which);

        if (value == null || value.isEmpty()) {
            throw new JSONException(which + " must not be null");
        }

        return value;
    }

    /**
     * Turns any failure of the required read into null, so empty and missing values are treated
     * alike.
     */
    private String getString(JSONObject jsonObject, String which) {
        try {
            return getRequiredString(jsonObject, which);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the parser's own list rather than a copy, so changes made by the caller affect this
     * parser's state.
     */
    public List<LoyaltyOfferItem> getOffers() {
        return mOffers;
    }

    public HMError getError() {
        return mError;
    }
}
