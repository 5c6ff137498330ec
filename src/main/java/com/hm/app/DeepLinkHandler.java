package com.hm.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.applinks.AppLinkData;
import com.hm.R;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkHandler {

    /**
     * Requires exactly five digits for the product id, and five digits, a dash and one letter for
     * the article; links with other id shapes do not match here.
     */
    private static final Pattern PDP_PRODUCT_ARTICLE_PATTERN = Pattern.compile(".*/product/(\\d{5})\\?article=(\\d{5}-[a-zA-Z])");
    private static final Pattern PDP_PRODUCT_PATTERN = Pattern.compile(".*/product/(\\w*)");
    private static final Pattern PRODUCTLISTING_SEARCH_PATTERN = Pattern.compile(".*/products/search\\??(.*)");
    /**
     * This pattern would also match search URLs, with group 1 as "search", so the search matcher
     * must stay ahead of it in the list.
     */
    private static final Pattern PRODUCTLISTING_PATTERN = Pattern.compile(".*/products/([_a-zA-Z/]*)\\??(.*)");
    /**
     * The referrer group is optional, so group(1) is null when the URL simply ends in /start.
     */
    private static final Pattern HOME_PATTERN = Pattern.compile(".*/start(?:\\?referrer=(.*))?");
    private static final Pattern DEPARTMENT_PATTERN = Pattern.compile(".*/department/(\\w*)");
    private static final Pattern LIFE_PATTERN = Pattern.compile(".*/magazine(.*)");
    /**
     * Matching uses Matcher.matches on the whole string, so this pattern does not match the
     * ?nav=follow or ?nav=help variants below, and their order relative to it does not matter.
     */
    private static final Pattern CUSTOMER_SERVICE_PATTERN = Pattern.compile(".*/customer-service");
    private static final Pattern FOLLOW_US_PATTERN = Pattern.compile(".*/customer-service\\?nav=follow");
    private static final Pattern HELP_PATTERN = Pattern.compile(".*/customer-service\\?nav=help");
    private static final Pattern STORE_LOCATOR_PATTERN = Pattern.compile(".*/store-locator");
    private static final Pattern MY_HM_CLUB_PATTERN = Pattern.compile(".*/hmclub");
    private static final Pattern CAMPAIGN_PATTERN = Pattern.compile(".*/inspiration(.*)");
    private static final Pattern GALLERY_PATTERN = Pattern.compile(".*/hmgallery");
    private static final Pattern GALLERY_PATTERN_ITEM = Pattern.compile(".*/hmgallery#opi(\\d*)");
    private static final Pattern FREEFORM_PATTERN = Pattern.compile(".*/freeform(.*)");
    /**
     * Passed to UrlUtil.cleanUrl when tidying the intent data string; target URIs from AppLinkData
     * bypass it.
     */
    private static final List<String> sBlackList = Collections.singletonList("target_url");
    /**
     * Built lazily on the first modifyIntent call and then reused, so every matcher callback keeps
     * the context from that first call.
     */
    private static List<DeepLinkMatcher> sDeepLinkMatchers;

    public static void modifyIntent(Intent currentIntent, Context context, AppLinkData appLinkData) {
        if (sDeepLinkMatchers == null) {
            sDeepLinkMatchers = createDeepLinkMatchers(context);
        }
        String dataString = getDataString(currentIntent.getDataString(), appLinkData);
        // The tester fallback runs only outside release builds, and only when neither AppLinkData
        // nor the intent data gave a link.
        if (TextUtils.isEmpty(dataString) && !BuildConfigUtil.isReleaseBuildType()) {
            if (currentIntent.getBooleanExtra("extra_go_to_url", false) && !TextUtils.isEmpty(currentIntent.getStringExtra("extra_url"))) {
                dataString = getDataString(currentIntent.getStringExtra("extra_url"), appLinkData);
                DebugUtils.log(String.format("Hi there tester! We are using your deeplink %s as supplied from the Settings app", dataString));
            }
        }
        if (!TextUtils.isEmpty(dataString)) {
            if (dataString.startsWith("hmbridge://")) {
                // If the go-to-url extras are already set, as on the tester path above, they are
                // left alone; otherwise the bridge link itself becomes the router URL.
                if (!currentIntent.getBooleanExtra("extra_go_to_url", false)) {
                    currentIntent.putExtra("extra_go_to_url", true);
                    currentIntent.putExtra("extra_url", dataString);
                }
                return;
            }
            // The list order decides which callback runs; break stops after the first match so
            // that later, broader patterns never overwrite the extras.
            for (DeepLinkMatcher matcher : sDeepLinkMatchers) {
                if (matcher.matches(currentIntent, dataString)) {
                    break;
                }
            }
        }
    }

    private static String getDataString(String dataString, AppLinkData appLinkData) {
        // A target URI from AppLinkData wins over the intent's own data and is used without
        // cleaning.
        if (appLinkData != null && appLinkData.getTargetUri() != null) {
            dataString = appLinkData.getTargetUri().toString();
        } else if (!TextUtils.isEmpty(dataString)) {
            dataString = UrlUtil.cleanUrl(dataString, sBlackList);
            DebugUtils.log("Tidy deeplink: " + dataString);
        } else {
            dataString = null;
        }
        return dataString;
    }

    private static List<DeepLinkMatcher> createDeepLinkMatchers(final Context context) {
        DeepLinkMatcher galleryMatcher = new DeepLinkMatcher(GALLERY_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_hm_gallery));
        });

        DeepLinkMatcher galleryItemMatcher = new DeepLinkMatcher(GALLERY_PATTERN_ITEM, (intent, matcher) -> {
            // groupCount counts the groups in the pattern, so it is 1 here. A fragment of "#opi"
            // with no digits yields an empty id, which the isEmpty check catches, so no
            // MEDIA_ID_LIST is added while the link still routes to the gallery item.
            if (matcher.groupCount() > 0) {
                String mediaId = matcher.group(1);
                if (!TextUtils.isEmpty(mediaId)) {
                    ArrayList<String> mediaIdList = new ArrayList<>();
                    mediaIdList.add(mediaId);
                    intent.putStringArrayListExtra("MEDIA_ID_LIST", mediaIdList);
                }
            }
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_gallery_item));
        });

        DeepLinkMatcher homeMatcher = new DeepLinkMatcher(HOME_PATTERN, (intent, matcher) -> {
            // group(1) is null when there is no ?referrer= part; TextUtils.isEmpty covers that
            // null, so the referrer extra is set only when a referrer is present.
            if (matcher.groupCount() > 0) {
                String referrer = matcher.group(1);
                if (!TextUtils.isEmpty(referrer)) {
                    intent.putExtra("com.hm.extra_referrer", referrer);
                }
            }
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_start));
        });

        DeepLinkMatcher lifeMatcher = new DeepLinkMatcher(LIFE_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            // Anything after /magazine, including a path or query, is appended to the magazine
            // router link; for a bare /magazine the group is empty and the base link is used.
            String url = matcher.groupCount() > 0 ? matcher.group(1) : "";
            intent.putExtra("extra_url", context.getString(R.string.router_link_magazine) + url);
        });

        DeepLinkMatcher freefromMatcher = new DeepLinkMatcher(FREEFORM_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            String url = matcher.groupCount() > 0 ? matcher.group(1) : "";
            intent.putExtra("extra_url", context.getString(R.string.router_link_freeform) + url);
        });

        DeepLinkMatcher helpMatcher = new DeepLinkMatcher(CUSTOMER_SERVICE_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_customer_service));
        });

        DeepLinkMatcher followUsMatcher = new DeepLinkMatcher(FOLLOW_US_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_customerservice) + "/Follow");
        });

        DeepLinkMatcher helpBubbleMatcher = new DeepLinkMatcher(HELP_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_help));
        });

        DeepLinkMatcher findStoreMatcher = new DeepLinkMatcher(STORE_LOCATOR_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_store_locator));
        });

        DeepLinkMatcher myHMClubMatcher = new DeepLinkMatcher(MY_HM_CLUB_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            // Boolean.parseBoolean gives false for a missing property or any value other than
            // "true" (ignoring case), so those cases route to the storefront.
            if (Boolean.parseBoolean(HMProperties.getProperty(context, context.getString(R.string.property_loyalty_enabled)))) {
                intent.putExtra("extra_url", context.getString(R.string.router_link_loyalty));
            } else {
                intent.putExtra("extra_url", context.getString(R.string.router_link_shop_storefront));
            }
        });

        DeepLinkMatcher campaignMatcher = new DeepLinkMatcher(CAMPAIGN_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url",
                    context.getString(R.string.router_link_inspiration_fashion_details) + matcher.group(1));
        });

        DeepLinkMatcher productListingMatcher = new DeepLinkMatcher(PRODUCTLISTING_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            String anchor = matcher.group(1);
            // Example: .../products/men/shirts?sort=asc gives anchor men/shirts and query
            // sort=asc, so extra_url becomes the products router link plus men/shirts?sort=asc;
            // with no query the result still ends in "?".
            String queryString = matcher.groupCount() > 1 ? matcher.group(2) : "";
            intent.putExtra("extra_url", context.getString(R.string.router_link_products) + anchor + "?" + queryString);

        });

        // The list order is the matching order; the search matcher sits before
        // productListingMatcher, which would otherwise claim search links.
        return Arrays.asList(galleryMatcher, galleryItemMatcher, homeMatcher, new DeepLinkMatcher(PRODUCTLISTING_SEARCH_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            // Group 1 is everything after "search" and an optional "?", so
            // .../products/search?q=red produces the products router link plus search?q=red.
            String searchTerm = matcher.groupCount() > 0 ? matcher.group(1) : "";
            intent.putExtra("extra_url", context.getString(R.string.router_link_products) + "search?" + searchTerm);
        }), productListingMatcher, new DeepLinkMatcher(PDP_PRODUCT_ARTICLE_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            String productId = matcher.group(1);
            String articleId = matcher.group(2);
            intent.putExtra("extra_url", context.getString(R.string.router_link_pdp) + productId + "?article=" + articleId);
        }), new DeepLinkMatcher(PDP_PRODUCT_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            intent.putExtra("extra_url", context.getString(R.string.router_link_pdp) + matcher.group(1));
        }), new DeepLinkMatcher(DEPARTMENT_PATTERN, (intent, matcher) -> {
            intent.putExtra("extra_go_to_url", true);
            // The department id is joined with an explicit slash, unlike the PDP link, which
            // appends the id directly.
            intent.putExtra("extra_url", context.getString(R.string.router_link_department) + "/" + matcher.group(1));
        }), lifeMatcher, freefromMatcher, helpMatcher, followUsMatcher, helpBubbleMatcher, findStoreMatcher, myHMClubMatcher, campaignMatcher);
    }

    private static class DeepLinkMatcher {

        private Pattern mPattern;
        /**
         * Overwritten on each matches call and handed to the callback immediately, so its groups
         * always belong to the link just checked.
         */
        private Matcher mMatcher;

        private OnMatchCallback mOnMatchCallback;

        DeepLinkMatcher(Pattern pattern, OnMatchCallback callback) {
            mPattern = pattern;
            mOnMatchCallback = callback;
        }

        private boolean isValidDeepLink(String data) {
            mMatcher = mPattern.matcher(data);
            // matches() requires the whole link to fit the pattern, which is why every pattern
            // starts with .* to absorb the scheme and host.
            return mMatcher.matches();
        }

        boolean matches(Intent intent, String data) {
            if (isValidDeepLink(data)) {
                mOnMatchCallback.onMatch(intent, mMatcher);
                return true;
            } else {
                return false;
            }
        }

        interface OnMatchCallback {
            void onMatch(Intent intent, Matcher matcher);
        }
    }
}
