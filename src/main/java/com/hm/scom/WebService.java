/*
 * Builds absolute request URLs for the backend and external endpoints the app calls. Each Service
 * constant pairs a URL string resource with an API version, a service type and two flags. getUrl
 * formats the resource, then lets the type decide how a host, an optional v2 segment and a
 * market/language part are placed in front of it. Hosts come from app resources, loaded properties
 * or a preview backend override. The market part falls back to fixed defaults when no locale has
 * been chosen.
 */
package com.hm.scom;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.preview.PreviewUtils;
import com.hm.utils.LocalizationFramework;

public class WebService {

    /**
     * Service types, used to choose the branch in getUrl; EXTERNAL has no branch there, so its URL
     * is the formatted resource as is.
     */
    public static final int SERVICE_TYPE_EXTERNAL = 0;
    public static final int SERVICE_TYPE_NORMAL = 1;
    public static final int SERVICE_TYPE_LIFE = 2;
    public static final int SERVICE_TYPE_V2 = 3;
    public static final int SERVICE_TYPE_LOYALTY = 4;
    public static final int SERVICE_TYPE_STORE_LOCATOR = 5;
    public static final int SERVICE_TYPE_FIND_IN_STORE = 6;

    /**
     * API version strings handed out through getVersion; services given null report no version.
     */
    public static final String HM_API_VERSION = "1.3";
    public static final String HM_API_VERSION_1_4 = "1.4";
    public static final String HM_API_STORE_LOCATOR_VERSION = "1.0";

    /**
     * Constants with two arguments are NORMAL, append the locale and do not ignore warnings. Three
     * arguments set the type with the same flag defaults, and five set every field.
     */
    public static enum Service {
        PROPERTIES(R.string.url_properties, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        DYNAMIC_PROPERTIES(R.string.url_dynamic_properties, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        STORE_FRONT(R.string.url_store_front, null, SERVICE_TYPE_V2),
        INSPIRATION_MENU(R.string.url_inspiration_menu, HM_API_VERSION),
        PRODUCTS_DISPLAY(R.string.url_products_display, null, SERVICE_TYPE_V2),
        PRODUCTS_FETCH_DA(R.string.url_products_fetch_da, null, SERVICE_TYPE_V2),
        PRODUCTS_FETCH_DA_WITH_FALLBACK(R.string.url_products_fetch_da_with_fallback, null, SERVICE_TYPE_V2),
        PRODUCTS_CATEGORIES(R.string.url_products_categories, null, SERVICE_TYPE_V2),
        PRODUCT_INFO(R.string.url_product_info, HM_API_VERSION),
        PRODUCT_STYLE_WITH(R.string.url_product_style_with, HM_API_VERSION_1_4),
        PRODUCT_RELATED_PRODUCTS(R.string.url_product_related_products, HM_API_VERSION),
        RECOMMENDED_PDP_PRODUCTS(R.string.url_pdp_recommended_products, null, SERVICE_TYPE_V2),
        UGC_ON_PDP(R.string.url_pdp_ugc, null, SERVICE_TYPE_V2),
        RECOMMENDED_BAG_PRODUCTS(R.string.url_bag_recommended_products, null, SERVICE_TYPE_V2),
        SHOPPING_BAG_ADD_ARTICLE(R.string.url_shopping_bag_add_article, HM_API_VERSION),
        SHOPPING_BAG_REMOVE_ARTICLE(R.string.url_shopping_bag_remove_article, HM_API_VERSION),
        SHOPPING_BAG_ADD_ARTICLE_QUICKORDER(R.string.url_shopping_bag_add_article_quickorder, HM_API_VERSION),
        SHOPPING_BAG_CHANGE_SIZE(R.string.url_shopping_bag_change_size, HM_API_VERSION),
        SHOPPING_BAG_CHANGE_ARTICLE(R.string.url_shopping_bag_change_article, HM_API_VERSION),
        SHOPPING_BAG_DETAILS(R.string.url_shopping_bag_details, HM_API_VERSION),
        SHOPPING_BAG_COUNT(R.string.url_shopping_bag_count, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        SHOPPING_BAG_INCREASE_QUANTITY(R.string.url_shopping_bag_increase_quantity, HM_API_VERSION),
        SHOPPING_BAG_DECREASE_QUANTITY(R.string.url_shopping_bag_decrease_quantity, HM_API_VERSION),
        SHOPPING_BAG_ITEM_DETAILS(R.string.url_shopping_bag_item_details, HM_API_VERSION),
        SHOPPING_BAG_PRA3(R.string.url_shopping_bag_pra3, HM_API_VERSION),
        SHOPPING_BAG_PRA4(R.string.url_shopping_bag_pra4, HM_API_VERSION),
        CAMPAIGN_HEADERS(R.string.url_campaign_headers, HM_API_VERSION, SERVICE_TYPE_NORMAL, false, false),
        LOGIN(R.string.url_login, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, false),
        MAILIFYUSERANDLOGIN(R.string.url_mailifyuserandlogin, HM_API_VERSION_1_4, SERVICE_TYPE_NORMAL, true, true),
        CHANGE_PASSWORD_AND_LOGIN(R.string.url_change_password_and_login, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        REMEMBERME_LOGIN(R.string.url_rememberme_login, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        LOGOUT(R.string.url_logout, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        LOGIN_STATE(R.string.url_login_state, HM_API_VERSION, SERVICE_TYPE_NORMAL, true, true),
        MARKET_SELECTOR(R.string.url_market_selector, HM_API_VERSION, SERVICE_TYPE_NORMAL, false, true),
        MY_HM(R.string.url_my_hm, null, SERVICE_TYPE_V2, false, false),
        MY_PENDING_ORDERS(R.string.url_my_pending_orders, null, SERVICE_TYPE_V2, false, false),
        MY_SHOPPING(R.string.url_my_shopping, null, SERVICE_TYPE_V2, false, false),
        MY_HM_CLUB(R.string.url_my_hm_club, null, SERVICE_TYPE_V2, false, false),
        MY_BALANCE(R.string.url_my_balance, null, SERVICE_TYPE_V2, false, false),
        MY_PAYMENTS(R.string.url_my_payments, null, SERVICE_TYPE_V2, false, false),
        MY_PROFILE(R.string.url_my_profile, null, SERVICE_TYPE_V2, false, false),
        CUSTOMER_SERVICE(R.string.url_customer_service, HM_API_VERSION),
        CUSTOMER_SERVICE_SECTION(R.string.url_customer_service_section, HM_API_VERSION),
        PRODUCT_INFO_QUICKORDER(R.string.url_article_quickorder, HM_API_VERSION),
        SHARE_URL_ARTICLE(R.string.url_share_short_url_article, HM_API_VERSION),
        SHARE_URL_CAMPAIGN(R.string.url_share_short_url_campaign, HM_API_VERSION),
        LIFE_NAVIGATION(R.string.url_life_navigation, null, SERVICE_TYPE_LIFE),
        LOYALTY_NAVIGATION(R.string.url_loyalty_club_navigation, null, SERVICE_TYPE_NORMAL),
        LOYALTY_REDEEM(R.string.url_relative, null, SERVICE_TYPE_LOYALTY, false, false),
        SCAN_RESULT_ONE_BARCODE(R.string.url_scan_result_one_barcode, HM_API_VERSION),
        SCAN_RESULT_THREE_BARCODES(R.string.url_scan_result_three_barcodes, HM_API_VERSION),
        AUTOSUGGEST(R.string.url_search_autosuggest, null, SERVICE_TYPE_V2),
        NAVIGATION_AREAS(R.string.url_navigation, null, SERVICE_TYPE_V2, true, true),
        SEARCH_PREVIEW(R.string.search_preview, null, SERVICE_TYPE_V2),
        SEARCH_GUIDE(R.string.search_guide, null, SERVICE_TYPE_V2, true, false),
        FEATURE_PROMOTION(R.string.url_feature_promotions, null, SERVICE_TYPE_V2),
        LOGGING(R.string.url_logging, HM_API_VERSION_1_4, SERVICE_TYPE_NORMAL),
        STORE_LOCATOR_STORES(R.string.url_store_locator_stores, HM_API_STORE_LOCATOR_VERSION, SERVICE_TYPE_STORE_LOCATOR),
        STORE_LOCATOR_SEARCH_STORES(R.string.url_store_locator_search_stores, HM_API_STORE_LOCATOR_VERSION, SERVICE_TYPE_STORE_LOCATOR),
        STORE_LOCATOR_SEARCH_SUGGESTIONS(R.string.url_store_locator_search_suggestions, HM_API_STORE_LOCATOR_VERSION, SERVICE_TYPE_STORE_LOCATOR),
        STORE_LOCATOR_COUNTRIES(R.string.url_country_filters, HM_API_STORE_LOCATOR_VERSION, SERVICE_TYPE_STORE_LOCATOR),
        STORE_LOCATOR_STORES_BY_LOCATION(R.string.url_store_locator_stores_by_location, HM_API_STORE_LOCATOR_VERSION, SERVICE_TYPE_STORE_LOCATOR),
        FIND_IN_STORE_PRODUCT_IN_STORES(R.string.url_find_in_store_product_in_stores, null, SERVICE_TYPE_FIND_IN_STORE),
        YOUTUBE_PLAYLISTS(R.string.url_youtube_playlists, null, SERVICE_TYPE_EXTERNAL),
        YOUTUBE_PLAYLISTITEMS(R.string.url_youtube_playlistitems, null, SERVICE_TYPE_EXTERNAL),
        YOUTUBE_PLAYLISTITEMS_NEXT(R.string.url_youtube_playlistitems_next, null, SERVICE_TYPE_EXTERNAL),
        YOUTUBE_VIDEOS(R.string.url_youtube_videos, null, SERVICE_TYPE_EXTERNAL),
        GOOGLE_PLACES_AUTOCOMPLETE(R.string.google_places_autocomplete_url, null, SERVICE_TYPE_EXTERNAL),
        GOOGLE_GEOCODING(R.string.google_geocoding_url, null, SERVICE_TYPE_EXTERNAL),
        AEM_DIRECTORY_SERVICE(R.string.url_aem_directory_service, null, SERVICE_TYPE_NORMAL, false, true),
        PRODUCTS_TRACKING_INFO(R.string.url_products_tracking_info, null, SERVICE_TYPE_V2),
        PRODUCTS_TRACKING_INFO_CLICK(R.string.url_products_tracking_info_click, null, SERVICE_TYPE_V2);

        /**
         * Null for every V2 and external service among the constants.
         */
        private String mVersion;
        private int mUrlRescId;
        private int mType;
        /**
         * Read only by the NORMAL, LOYALTY and LIFE branches; V2 always appends the locale
         * whatever this says, so MY_HM's false has no effect on its URL.
         */
        private boolean mAppendLocale;
        /**
         * Only stored and exposed through shouldIgnoreWarning; URL building does not use it.
         */
        private boolean mIgnoreWarning;

        private Service(int urlResId, String version) {
            this(urlResId, version, SERVICE_TYPE_NORMAL, true, false);
        }

        private Service(int urlResId, String version, int type) {
            this(urlResId, version, type, true, false);
        }

        private Service(int urlResId, String version, int type, boolean appendLocale, boolean ignoreWarning) {
            mUrlRescId = urlResId;
            mVersion = version;
            mType = type;
            mAppendLocale = appendLocale;
            mIgnoreWarning = ignoreWarning;
        }

        /**
         * Appends the market part for the chosen locale, or the same format filled with the fixed
         * pair "de", "de" while no locale is set, so a locale-appending URL never lacks that
         * segment.
         */
        static void appendLocale(Context context, StringBuilder url) {
            if (!LocalizationFramework.isLocaleSet(context)) {
                // append defaults
                url.append(context.getString(R.string.url_market_part, "de", "de"));
            } else {
                url.append(getLocaleString(context));
            }
        }

        public String getUrl(Context context, Object[] formatParams) {
            // The resource is only formatted when parameters are given, so a resource containing a
            // literal percent sign is returned untouched when there are no parameters.
            String url = formatParams == null || formatParams.length == 0 ?
                    context.getString(mUrlRescId) : context.getString(mUrlRescId, formatParams);
            // LOYALTY builds exactly like NORMAL: secure base or preview backend, then the
            // optional locale, then the formatted path.
            if (mType == SERVICE_TYPE_NORMAL || mType == SERVICE_TYPE_LOYALTY) {
                url = buildUrl(context, url, mAppendLocale, false);
            } else if (mType == SERVICE_TYPE_LIFE) {
                url = buildLifeUrl(context, url, mAppendLocale);
            } else if (mType == SERVICE_TYPE_V2) {
                // V2 forces the locale and adds the v2 segment; for example, with a preview
                // backend set the result is backend, then v2 segment, then market part, then
                // formatted path.
                url = buildUrl(context, url, true, true);
            } else if (mType == SERVICE_TYPE_STORE_LOCATOR) {
                url = buildStoreLocatorUrl(context, url);
            } else if (mType == SERVICE_TYPE_FIND_IN_STORE) {
                url = buildFindInStoreUrl(context, url);
            }
            // EXTERNAL matches none of the branches and returns the formatted resource unchanged,
            // so that resource has to be a full URL.
            return url;
        }

        /**
         * Returns one of the SERVICE_TYPE constants above, exactly as given to the constructor.
         */
        public int getServiceType() {
            return mType;
        }

        public String getVersion() {
            return mVersion;
        }

        public boolean shouldIgnoreWarning() {
            return mIgnoreWarning;
        }

        /**
         * The host comes from the life hostname property; when that property is null the host is
         * skipped and the result starts with the market part or with the path.
         */
        private String buildLifeUrl(Context context, String url, boolean appendLocale) {
            String hostname = HMProperties.getProperty(context, context.getString(R.string.property_life_hostname));
            StringBuilder stringBuilder = new StringBuilder();
            if (hostname != null) {
                stringBuilder.append(hostname);
            }
            if (appendLocale) {
                appendLocale(context, stringBuilder);
            }
            stringBuilder.append(url);
            return stringBuilder.toString();
        }

        /**
         * Prefixes the scheme from the preview settings and the store-locator host property; no
         * base URL or locale is involved, unlike buildUrl.
         */
        private String buildStoreLocatorUrl(Context context, String url) {
            String storeLocatorHost = PreviewUtils.getScheme(context) +
                    HMProperties.getProperty(
                    context,
                    context.getString(R.string.property_storelocator_rest_host));
            return storeLocatorHost + url;
        }

        /**
         * Unlike the store-locator host, no scheme is prepended here, so the property value serves
         * as the whole prefix.
         */
        private String buildFindInStoreUrl(Context context, String url) {
            String findInStoreHost = HMProperties.getProperty(
                    context,
                    context.getString(R.string.property_find_in_store_sis_url));
            return findInStoreHost + url;
        }
    }

    /**
     * Fills the market-part format with country first, then language, taken from the current
     * locale settings.
     */
    public static String getLocaleString(Context context) {
        return context.getString(
                R.string.url_market_part,
                LocalizationFramework.getLocaleCountry(context),
                LocalizationFramework.getLocaleLanguage(context));
    }

    /**
     * Assembles the base, the optional v2 segment, the optional market part and the relative path,
     * in that order; the result is used both by Service.getUrl and by any caller that has its own
     * relative path.
     */
    public static String buildUrl(Context context, String relativeUrl, boolean appendLocale, boolean isV2) {
        StringBuilder baseUrlBuilder = new StringBuilder();
        baseUrlBuilder.append(context.getString(R.string.base_url_secure));

        // a backend chosen in the preview settings replaces the default base url
        String userBackend = PreviewUtils.getSetting(context, "com.hm.preview.EXTRA_BACKEND");
        if (userBackend != null) {
            baseUrlBuilder = new StringBuilder();
            baseUrlBuilder.append(userBackend);
        }

        // The v2 segment sits between host and market part, so the order of these appends defines
        // the path layout.
        if (isV2) {
            baseUrlBuilder.append(context.getString(R.string.url_v2));
        }
        if (appendLocale) {
            Service.appendLocale(context, baseUrlBuilder);
        }
        // The caller's relative path is appended last and as given, after whatever prefix the
        // flags produced.
        baseUrlBuilder.append(relativeUrl);

        return baseUrlBuilder.toString();
    }
}
