package com.hm.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The central class used to send tagging requests to the CoreMetrics API.
 */
public class Metrics {
	public static final String PDP_CM_VC_KEY = "cm_vc";
	public static final String SEARCH_KEYWORD_KEY = "se";
	public static final String SEARCH_RESULT_KEY = "sr";
	public static final String PDP_CM_VC_VALUE_SEARCH = "SEARCH";
	public static final String PDP_CM_VC_VALUE_PRA1 = "PRA1";
	public static final String PDP_CM_VC_VALUE_PRA3 = "PRA3";
	public static final String PDP_CM_VC_VALUE_PRA4 = "PRA4";
	public static final String PDP_CM_VC_VALUE_PRA9 = "PRA9";
	public static final String PDP_CM_VC_VALUE_SIMILAR = "SIMILAR";
	public static final String PDP_CM_VC_VALUE_STYLE_WITH = "GOES_WITH_PD";

    public static final String VIDEOS_SORTING_DATE = "Date Added";
    public static final String VIDEOS_SORTING_RATING = "Top Rated";
    public static final String VIDEOS_SORTING_VIEWS = "Most Watched";
	
	public static final String ATTR_A1 = "_a1";
	public static final String ATTR_A2 = "_a2";
	public static final String ATTR_A3 = "_a3";
	public static final String ATTR_A4 = "_a4";
	public static final String ATTR_A5 = "_a5";
	public static final String ATTR_A6 = "_a6";
	public static final String ATTR_A7 = "_a7";
	public static final String ATTR_A8 = "_a8";
	public static final String ATTR_A9 = "_a9";
	public static final String ATTR_A10 = "_a10";
	public static final String ATTR_A11 = "_a11";
	public static final String ATTR_A12 = "_a12";
	public static final String ATTR_A13 = "_a13";
	public static final String ATTR_A14 = "_a14";
	public static final String ATTR_A15 = "_a15";
	private static final String ATTR_A45 = "_a45";
	private static final String ATTR_A46 = "_a46";
	private static final String ATTR_A47 = "_a47";
	private static final String ATTR_A48 = "_a48";
	private static final String ATTR_A49 = "_a49";
	private static final String ATTR_A50 = "_a50";
	
	public static final String SALE_DEPARTMENT_PREFIX = "SALE";

    public static final String LOGIN_RESULT_FAIL = "1";
    public static final String LOGIN_RESULT_OK = "2";
    public static final String LOGIN_FAILED = "Failed";
    public static final String LOGIN_FAILED_AND_LOCKED = "Failed and Locked";
	
	private static final String PIPE = " | ";
	public static final String PARAM_DELIMITER = " : ";

    // Event types to group events in.
	private static final int PV = 1;
    private static final int ELEMENT = 2;
    private static final int PRODUCT_VIEW = 3;
    private static final int CONVERSION = 4;
    private static final int SHOP5 = 5;
    private static final int SHOP9 = 6;
    private static final int ORDER = 7;
	
	private static final String PARAM_PAGE_ID = "pi";

    // UL parameter used for product views that carry a cm_vc value.
    private static final String SEARCH_UL = "android.tracking.example/product";
	
	// fallback used for locale and country
	private static final String FALLBACK_LOCALE = "_";

    /**
     * Serves both as the default search result count and as the sentinel meaning that no search
     * data is sent.
     */
    public static final int INVALID_EVENT_ID = -1;

    /**
     * The maximum length of an element event id, applied after the extra has been appended.
     */
    public static final int MAX_EVENT_ID_LENGTH = 45;

    private static volatile ExecutorService sExecutor;
    private static Context sContext;

    // This holds the page id of the last page sent to CoreMetrics.
    // It will be used as the lp parameter when sending the next event.
    private static String sLastPageId = "";

    /**
     * Initializes Tracking. Must be called before any events are broadcasted.
     * @param context the Application context.
     */
    public static void startTracking(Context context) {
        // The context is kept for the life of tracking, so the Application context should be
        // passed rather than an Activity. Calling this again replaces the executor without
        // shutting down the old one.
        sContext = context;
        sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
        // The user and session ids are created here because every request reads them.
        CoreMetricsProvider.createUserId(context);
        CoreMetricsProvider.createSessionId();
    }

    /**
     * Sends tagging to coremetrics. Does not extend the category ID or event ID of the included object.
     * @param event the Event object referencing the event id, category and type to be posted.
     */
    public static void post(Event event) {
        post(event, null, null, null);
    }

    /**
     * Sends tagging to coremetrics. Does not extend the category ID or event ID of the included object.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param parameters the custom parameters to add to the request.
     */
    public static void post(Event event, List<Param> parameters) {
        post(event, null, null, parameters);
    }

    /**
     * Sends tagging to coremetrics. Extends the category ID or event ID of the included object.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param eventIdExtra an optional string to extend the event id.
     * @param categoryIdExtra an optional string to extend the category id.
     */
    public static void post(Event event, String eventIdExtra, String categoryIdExtra) {
        post(event, eventIdExtra, categoryIdExtra, null);
    }

    /**
     * Sends tagging to coremetrics. Extends the category ID or event ID of the included object.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param eventIdExtra an optional string to extend the event id.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param params the custom parameters to add to the request.
     */
    public static void post(Event event, String eventIdExtra, String categoryIdExtra, List<Param> params) {
        post(event, eventIdExtra, categoryIdExtra, params, true, null, INVALID_EVENT_ID, null, true);
    }

    /**
     * Sends tagging to coremetrics. Does not extend the category ID or event ID of the included object.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param searchString the search string to be reported.
     * @param searchResultCount the search result count to be reported.
     */
    public static void post(Event event, String searchString, int searchResultCount) {
        post(event, null, null, null, true, searchString, searchResultCount, null, true);
    }

    /**
     * Report a page id with a UL parameter.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param eventIdExtra an optional string to extend the event id.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param ul string to append to the UL parameter of the CM request.
     */
    public static void postWithUl(Event event, String eventIdExtra, String categoryIdExtra, String ul) {
        post(event, eventIdExtra, categoryIdExtra, null, true, null, INVALID_EVENT_ID, ul, true);
    }

    /**
     * Sends tagging to coremetrics. Extends the category ID or event ID of the included object.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param eventIdExtra an optional string to extend the event id.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param params the custom parameters to add to the request.
     * @param addPrefix turn on or off prefixing.
     * @param searchString search query, must be null to be ignored.
     * @param searchResultCount search result count, must be {@link #INVALID_EVENT_ID} to be ignored.
     * @param urlSuffix string to append to the UL parameter of the CM request.
     * @param pageId whether the page id is used for the UL parameter of a page view.
     */
    public static void post(final Event event, final String eventIdExtra, final String categoryIdExtra,
                            final List<Param> params, final boolean addPrefix, final String searchString, final int searchResultCount, final String urlSuffix, final boolean pageId) {
        // Every post method returns quietly when tracking has not been started or has been
        // stopped. Callers need no null check of their own.
        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        final Context context = sContext;

        // All work runs in order on one low-priority background thread. Requests are built and
        // fired in the order the post calls were made, and that order keeps the last page id
        // consistent. The static last page id is read and written only from this thread.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Add session id
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);
                // Add params of events
                event.addParams(request, params, addPrefix);

                // If there is search data, add it to the request.
                if (searchString != null && searchResultCount != INVALID_EVENT_ID) {
                    addSearch(request, searchString, searchResultCount);
                }
                // Prepare the request.
                event.post(context, request, eventIdExtra, categoryIdExtra, urlSuffix, pageId);
            }
        });
    }

    /**
     * Sends product view info.
     * Adds an extra parameter for PDP_CM_VC_KEY if required.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param eventIdExtra an optional string to extend the event id.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param productId the product id.
     * @param productName the product name.
     * @param pdpCmVcParam an optional PDP_CM_VC_KEY value.
     */
    public static void postProductView(Event event, String eventIdExtra, String categoryIdExtra, String productId,
            String productName, String pdpCmVcParam) {
        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        // The type check runs on the calling thread. An event of the wrong type is only logged and
        // never sent.
        if (event.mType != PRODUCT_VIEW) {
            DebugUtils.log("Trying to post an event of the wrong type using postProductView.");
            return;
        }

        final Context context = sContext;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);
                addStandardParameters(context, "pr", request);
                String countryPrefix = createCountryPrefix(context);
                String categoryId = event.mCategoryId;
                // A null extra leaves the default id unchanged. Extras are appended with no
                // separator.
                if (categoryIdExtra != null) categoryId += categoryIdExtra;
                String eventId = countryPrefix + event.mEventId;
                if (eventIdExtra != null) eventId += eventIdExtra;
                String urlSuffix = eventId;
                // When a cm_vc value is given, the UL parameter is the shared search UL instead of
                // the event id. The event id itself still carries the country prefix and the
                // extra.
                if (pdpCmVcParam != null) {
                    addCmVcParam(request, pdpCmVcParam);
                    // product views with a cm_vc value share one UL parameter
                    urlSuffix = SEARCH_UL;
                }
                request.fireProductView(eventId, productId, productName, categoryId, CoreMetricsProvider.getUserId(), urlSuffix);
            }
        });
    }

    /**
     * Sends shopping cart info.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param productId product id
     * @param productName product name
     * @param quantity quantity of products
     * @param price price
     * @param currency currency is required
     * @param pageId page id, prefixed with the country.
     * @param params the custom parameters to add to the request.
     */
    public static void postShop5(final Event event, final String categoryIdExtra, final String productId, final String productName,
            final String quantity, final String price, final String currency, final String pageId, final List<Param> params) {

        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        if (event.mType != SHOP5) {
            DebugUtils.log("Trying to post an event of the wrong type using postShop5.");
            return;
        }

        final Context context = sContext;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Add session id
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);
                addStandardParameters(context, "s", request);
                // Add params of events
                event.addParams(request, params, true);
                String categoryId = event.mCategoryId;
                if (categoryIdExtra != null) categoryId += categoryIdExtra;

                // The page id gets the country prefix here, so callers must pass it without one.
                String pageIdWithCountryCode = createCountryPrefix(context) + pageId;

                request.fireShopAction5(productId, productName, pageIdWithCountryCode, quantity, price, categoryId, currency, CoreMetricsProvider.getUserId());
            }
        });
    }

    /**
     * Sends shopping cart info, including order ID, subtotal and registration ID.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param productId product id.
     * @param productName product name.
     * @param quantity quantity of the undeleted items in the shopping cart.
     * @param price price of the item.
     * @param orderId order id.
     * @param subtotal item subtotal.
     * @param registrationId registration id.
     * @param currency currency is required
     * @param params the custom parameters to add to the request.
     * @param addPrefix turn on or off prefixing.
     */
    public static void postShop9(final Event event, final String categoryIdExtra, final String productId, final String productName,
            final String quantity, final String price, final String orderId, final String subtotal, final String registrationId,
            final String currency, final List<Param> params, final boolean addPrefix) {

        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        if (event.mType != SHOP9) {
            DebugUtils.log("Trying to post an event of the wrong type using postShop9.");
            return;
        }

        final Context context = sContext;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Add session id
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);
                addStandardParameters(context, "s", request);
                // Add params of events
                event.addParams(request, params, addPrefix);
                String categoryId = event.mCategoryId;
                if (categoryIdExtra != null) categoryId += categoryIdExtra;

                request.fireShopAction9(productId, productName, quantity, price, categoryId, orderId, subtotal, registrationId, currency, CoreMetricsProvider.getUserId());
            }
        });
    }

    /**
     * Sends conversion report.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param step the name of the conversion step
     * @param params the custom parameters to add to the request.
     */
    public static void postConversion(Event event, String step, List<Param> params) {
        postConversion(event, null, null, step, params);
    }

    /**
     * Sends conversion report.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param eventIdExtra an optional string to extend the event id.
     * @param categoryIdExtra an optional string to extend the category id.
     * @param step the name of the conversion step
     * @param params the custom parameters to add to the request.
     */
    public static void postConversion(Event event, String eventIdExtra, String categoryIdExtra, String step, List<Param> params) {
        postConversion(event, eventIdExtra, categoryIdExtra, step, params, true);
    }

    public static void postConversion(final Event event, final String eventIdExtra, final String categoryIdExtra,
                                      final String step, final List<Param> params, final boolean addPrefix) {

        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        if (event.mType != CONVERSION) {
            DebugUtils.log("Trying to post an event of the wrong type using postConversion.");
            return;
        }

        final Context context = sContext;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);

                addStandardParameters(context, "c", request);

                String countryPrefix = createCountryPrefix(context);
                String categoryId = event.mCategoryId;
                if (categoryIdExtra != null) categoryId += categoryIdExtra;
                // The country prefix goes in front of the event id, and the extra goes at the end.
                String eventId = countryPrefix + event.mEventId;
                if (eventIdExtra != null) eventId += eventIdExtra;

                event.addParams(request, params, addPrefix);

                // An empty string is passed as the fourth field of every conversion event.
                request.fireConversionEvent(eventId, step, categoryId, "", CoreMetricsProvider.getUserId());
            }
        });
    }
    /**
     * Sends Order information. This is a special type of conversion event.
     * @param event the Event object referencing the event id, category and type to be posted.
     * @param orderId order id.
     * @param subtotal order subtotal.
     * @param shipping shipping cost.
     * @param registrationId registration id.
     * @param city city.
     * @param state state.
     * @param zipCode zip code.
     * @param currency currency is required
     * @param params the custom parameters to add to the request.
     * @param addPrefix turn on or off prefixing.
     */
    public static void postOrder(final Event event, final String orderId, final String subtotal, final String shipping,
            final String registrationId, final String city, final String state, final String zipCode, final String currency,
            final List<Param> params, final boolean addPrefix) {

        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        if (event.mType != ORDER) {
            DebugUtils.log("Trying to post an event of the wrong type using postOrder.");
            return;
        }

        final Context context = sContext;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Add session id
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);
                addStandardParameters(context, "o", request);
                // Add params of events
                event.addParams(request, params, addPrefix);
                request.fireOrder(orderId, subtotal, shipping, registrationId, city, state, zipCode, currency, CoreMetricsProvider.getUserId());
            }
        });
    }

    /**
     * Clears all held resources.
     */
    public static void stopTracking() {
        // The context is cleared first, so new posts bail out before they reach the executor field
        // that is about to be nulled. Tasks already queued still run after shutdown.
        sContext = null;
        if (sExecutor != null) {
            sExecutor.shutdown();
            sExecutor = null;
        }
    }

    /**
     * A name and value pair for custom request parameters. The name may get a type prefix when it
     * is added.
     */
    public static class Param {
        private String mValue;
        private String mName;

        public Param(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The events. This defines all tagging points, each tagging point has a category, label, and
     * an entry in the enum, this guarantees uniqueness of tagging points and helps reduce complexity
     * of tagging.
     * Some events also hold default values for the category id and event id. If those are missing
     * the caller most provide them when throwing the event.
     */
    public enum Event{
        WEBVIEW_PV(PV),
        WEBVIEW_CONVERSION(CONVERSION),
        WEBVIEW_ELEMENT(ELEMENT),
        WEBVIEW_ORDER(ORDER),
        WEBVIEW_SHOP9(SHOP9),

        // Main menu
        MAIN_MENU_SELECT_SHOP(ELEMENT, "Shop Button"),
        MAIN_MENU_SELECT_INSPIRATION(ELEMENT, "Inspiration Button"),
        MAIN_MENU_SELECT_BAG(ELEMENT, "Shopping Bag Button"),
        MAIN_MENU_SELECT_MY_HM(ELEMENT, "My H&M Button"),
        MAIN_MENU_SELECT_SUPPORT(ELEMENT, "Support Button"),
        MAIN_MENU_SELECT_STORE_FINDER(ELEMENT, "Store Finder Button"),

        // Initialization
        MARKET_SELECT_PV(PV, "Select market"),
        MARKET_SELECT_SELECTION(ELEMENT, "Suggested Market"),

        // Store / master product listing
        STORE_STORE_FRONT_PV(PV, "Start page"),
        STORE_FRONT_PUSH_SUBSCRIPTION(ELEMENT, "Push Subscription"),
        STORE_FRONT_TEASER(ELEMENT, "Teaser selected", "TEASER"),
        STORE_SUBDEPARTMENT_LISTING_PV(PV),
        STORE_FILTER_CLEARED(ELEMENT, "Clear Filters"),

        // PDP
        STORE_PDP_PAGE_VIEW(PV, "Product Detail", ""), // use department as category id
        STORE_PDP_PRODUCT_VIEW(PRODUCT_VIEW, "Product Detail", ""),
        STORE_PDP_INFO_PV(PV, "Product Detail Information"),
		STORE_PDP_FULLSCREEN(ELEMENT, "Product Detail Full Screen"),
        STORE_PDP_ALT_IMAGES(ELEMENT, "Image Swap"),
        STORE_PDP_SHARE(ELEMENT, "Share Item"),
        STORE_PDP_SHARE_NATIVE(ELEMENT, "Share"),
        STORE_PDP_COLOR_SELECTOR_PV(PV, "Change Color"),
        STORE_PDP_COLOR_SELECTED(ELEMENT, "Change Color"),
        STORE_PDP_SIZE_SELECTOR_PV(PV, "Change Size"),
        STORE_PDP_SIZE_SELECTED(ELEMENT, "Change Size"),
        STORE_PDP_SOLD_OUT_SELECTED(ELEMENT, "Clicking Sold Out Option"),
        STORE_PDP_ADD2BAG_NO_SIZE(ELEMENT, "Add to bag without size"),
        STORE_PDP_ADD2WISHLIST(ELEMENT, "Add to wish list"),
        STORE_PDP_ADD2BAG(SHOP5, ""),
        STORE_PDP_CONTINUE_SHOPPING(ELEMENT, "Continue shopping", "PDP - shopping options"),
        STORE_PDP_GO_TO_BAG(ELEMENT, "Go to shopping bag", "PDP - shopping options"),
		STORE_PDP_STYLE_WITH_PV(ELEMENT, "", "GOES WITH ICON"),

        // Bag
        BAG_LISTING_PV(PV, "Shopping bag"),
        BAG_LISTING_DELETE(ELEMENT, "Remove Item from bag", "Shopping bag"),
        BAG_LISTING_SUMMARY(SHOP5, ""),

        // Bag product manager
        BAG_VIEWER_PV(PV, "Shopping bag : Manage Products"),
        BAG_VIEWER_DELETE(ELEMENT, "Delete Item", "Shopping bag"),
        BAG_VIEWER_PRODUCT_INFO_PV(PV, "Shopping bag : Product Info"),
        BAG_VIEWER_CHANGE_PICTURE(ELEMENT, "Image Swap", "Shopping bag"),
        BAG_VIEWER_COLOR_SELECTOR_PV(PV, "Change Color"),
        BAG_VIEWER_COLOR_SELECTED(ELEMENT, "Change Color", "Shopping bag"),
        BAG_VIEWER_SIZE_SELECTOR_PV(PV, "Change Size"),
        BAG_VIEWER_SIZE_SELECTED(ELEMENT, "Change Size", "Shopping bag"),

        // Logout, login and purchase complete
        LOGOUT_PURCHASE_COMPLETE(ELEMENT, "Logout on Order Confirmation", "Logout"),
        LOGIN(PV, "Login"),
        LOGIN_RESULT(CONVERSION, "Login"),
        LOGIN_CHANGE_USER(ELEMENT, "Changed from known user", "Login"),

        // Profile
        MY_HM_PV(PV, "My H&M Start"),
        USER_PROFILE_PV(PV, "My Account"),
        PENDING_ORDERS_PV(PV, "Pending Orders"),
        PENDING_ORDERS_DELETE(ELEMENT, "Deleted item from order", "Pending Orders"),
        PENDING_ORDERS_QTY(ELEMENT, "Changed number of items", "Pending Orders"),
        BALANCE_PV(PV, "Balance"),
        BALANCE_HELP_PV(PV, "Help : Balance"),
        ORDER_HISTORY_PV(PV, "Shopping"),
        HM_CLUB_PV(PV, "My H&M Club"),
        HM_CLUB_BONUS_PV(PV, "My H&M Club : My Bonus", "My Bonus"),
        HM_CLUB_PURCHASES_PV(PV, "My H&M Club : My Purchases", "My Purchases"),
        HM_CLUB_CARD_PV(PV, "My H&M Club : H&M Club Card", "H&M Club Card"),
        PAYMENT_INFO_PV(PV, "My Payments"),
        PAYMENT_INFO_DELETE_CARD(PV, "Delete Card"),

        LOYALTY_HOME(PV, "Club Home", "CLUB_VIEW_ALL"),
        LOYALTY_NEWS_ALL(PV, "Club News All", "CLUB_NEWS_VIEW_ALL"),
        LOYALTY_OFFERS_ALL(PV, "Club Rewards All", "CLUB_REWARDS_VIEW_ALL"),
        LOYALTY_OFFERS_SINGLE(PV, "Club Rewards Voucher", "CLUB_REWARDS_VOUCHERS"),

        // Settings
        SETTINGS_PV(PV, "My Settings"),
        SETTINGS_NOTIFICATIONS_ON(ELEMENT, "Subscribe", "My Settings : Notifications"),
        SETTINGS_NOTIFICATIONS_OFF(ELEMENT, "Unsubscribe", "My Settings : Notifications"),
        SETTINGS_HELP_PV(PV, "My Settings : Help"),
        SETTINGS_MARKET_SELECTION_PV(PV, "My Settings : Regional Settings"),
        SETTINGS_MARKET_SELECTION_SELECT(ELEMENT, "Market Selection"),
        SETTINGS_SOCIAL_NETWORK_LOGIN(ELEMENT, "Login : ", "My Settings : Social networks"), // add in login source

        // Inbox
        INBOX_PV(PV, "Inbox"),
        INBOX_VIEWER_PV(PV, "Display Notification"),
        INBOX_DELETE_MSG(ELEMENT, "Delete Notification", "My H&M : Delete"),

        // Inspiration
        INSPIRATION_START_PV(PV, "Inspiration Start"),
        CAMPAIGN_VIEWER_PV(PV, "Fashion Image"),
        CAMPAIGN_VIEWER_FEATURED_PRODUCTS_PV(PV, "Featured products"),
        CAMPAIGN_VIEWER_SHARE(ELEMENT, "", "Inspirational Services : Share"),
        VIDEOS_PV(PV, "Video listing"),
        VIDEOS_SORT(ELEMENT, "", "Inspirational Services : Video : Sort"),
        VIDEOS_MORE(ELEMENT, "", "Inspirational Services : Video : More Info"),
        VIDEOS_WATCH(ELEMENT, "", "Inspirational Services : Video : Watch"),
        VIDEOS_SHARE(ELEMENT, "", "Inspirational Services : Video : Share"),

        // Store locator
        STORE_LOCATOR_LIST_PV(PV, "Store Locator : List View"),
        STORE_LOCATOR_MAP_PV(PV, "Store Locator : Map View"),
        STORE_LOCATOR_FILTER(ELEMENT, "Filter Applied", "Store locator : Filter"),
        STORE_LOCATOR_DETAILS_PV(PV, "Store Locator : Detail View"),
        STORE_LOCATOR_DETAILS_PHONE(ELEMENT, "", "Store locator : Phone store"),
        STORE_LOCATOR_DETAILS_DIRECTIONS(ELEMENT, "", "Store locator : Get directions"),

        // Support
        CUSTOMER_SERVICE_START_PV(PV, "Customer Service Start"),
        CONTACT_PV(PV),
		QUICK_ORDER_PV(PV, "Order from catalogue");

		// class members
		private String mEventId;
        private String mCategoryId;
        private int mType;

        /**
         * Create an event with empty category id and event id.
         * @param type the type of the event.
         */
        Event(int type) {
            this(type, "");
        }

        /**
         * Create an event using the same value for category id and event id.
         * @param type the type of the event.
         * @param name the value used as both event id and category id.
         */
        Event(int type, String name) {
            this(type, name, name);
        }

        /**
         * Create an event with custom category id and event id..
         * @param type the type of the event.
         * @param eventId the event id.
         * @param categoryId the category id.
         */
        Event(int type, String eventId, String categoryId) {
            mType = type;
            mEventId = eventId;
            mCategoryId = categoryId;
        }

        /**
         * Helper method to fire page view and element events.
         * @param context the Context used to get platform info.
         * @param request the TaggingRequest to add the event tagging info to.
         * @param eventIdExtra optional string to extend the event id with.
         * @param categoryIdExtra optional string to extend the category id with.
         * @param urlSuffix optional string to extend the UL parameter with.
         * @param pageId whether the page id is used for the UL parameter of a page view.
         */
        void post(Context context, TaggingRequest request, String eventIdExtra, String categoryIdExtra, String urlSuffix, boolean pageId) {
            // Set by default, but in some cases a category id can change using concat.
            String categoryId = mCategoryId;
            if (categoryIdExtra != null) categoryId += categoryIdExtra;
            // Only page view and element events are sent from here. Any other type falls through
            // and sends nothing, even though the request has been built.
            switch (mType) {
                case PV: {
                    addStandardParameters(context, "pv", request);
                    // add country prefix to event id.
                    String eventId = createCountryPrefix(context) + mEventId;
                    // Extend the eventId with the string given to the method.
                    if (eventIdExtra != null) eventId += eventIdExtra;
                    // Fire the page view
                    request.firePageview(eventId, categoryId, CoreMetricsProvider.getUserId(), urlSuffix, pageId);
                    // Only page views update the last page id, and only after they have fired, so
                    // each request reports the page before it. The stored id carries the country
                    // prefix and any extra.
                    sLastPageId = eventId;
                    break;
                }
                case ELEMENT: {
                    addStandardParameters(context, "e", request);
                    // Extend the eventId with the string given to the method.
                    String eventId = mEventId;
                    if (eventIdExtra != null) eventId += eventIdExtra;
                    // trim the event_id to the max length
                    if (eventId.length() > MAX_EVENT_ID_LENGTH) {
                        eventId = eventId.substring(0, MAX_EVENT_ID_LENGTH);
                    }
                    // Fire the element event
                    request.fireElement(eventId, categoryId, CoreMetricsProvider.getUserId());
                }
            }

        }

        /**
         * Helper method to add the custom parameters to the request, prefixed by event type.
         * @param request the TaggingRequest to add the parameters to.
         * @param params the custom parameters, may be null.
         * @param addPrefix turn on or off prefixing.
         */
        void addParams(TaggingRequest request, List<Param> params, boolean addPrefix) {
            if (params != null) {
                // add prefixes for parameter names based on event type.
                String postFix = "";
                if (addPrefix) {
                    // Parameter names are prefixed by event type, for example "e" plus "_a1" gives
                    // "e_a1". A product view type gets no prefix, and so does any call with
                    // addPrefix false. A null list adds nothing, and duplicate names are passed
                    // through as they are.
                    switch (mType) {
                        case PV:
                            postFix = "pv";
                            break;
                        case ELEMENT:
                            postFix = "e";
                            break;
                        case CONVERSION:
                            postFix = "c";
                            break;
                        case SHOP5:
                        case SHOP9:
                            postFix = "s";
                            break;
                        case ORDER:
                            postFix = "o";
                    }
                }
                for (Param nvp: params) {
                    request.addParam(postFix + nvp.getName(), nvp.getValue());
                }
            }
        }
    }

    /**
     * The common method to add standard things in a tagging request.
     * Adds locale, platform, app version, manufacturer, model and OS version.
     * @param context the Context used to get platform info.
     * @param postFix the prefix to prepend when adding parameters.
     * @param req the request to be modified.
     */
    private static void addStandardParameters(Context context, String postFix, TaggingRequest req) {
        // The same prefix is put in front of the _a45 to _a50 names. Callers pass the event type's
        // short code, so these standard fields line up with the custom parameters.
        req.addParam(postFix + ATTR_A45, getMetricsLocale(context));
        req.addParam(postFix + ATTR_A46, "AND");
        // Version
        String version = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, an empty version is still sent, so the _a47 field is
            // always present.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtils.error("Could not add version parameter.", e);
        }
        req.addParam(postFix + ATTR_A47, version);
        // Manufacturer
        req.addParam(postFix + ATTR_A48, Build.MANUFACTURER);
        // Device model
        req.addParam(postFix + ATTR_A49, Build.MODEL);
        // OS
        req.addParam(postFix + ATTR_A50, "Android " + Build.VERSION.RELEASE);
    }

    private static void addSearch(TaggingRequest request, String searchString, int searchResultCount) {
        request.addParam(SEARCH_KEYWORD_KEY, searchString);
        request.addParam(SEARCH_RESULT_KEY, String.valueOf(searchResultCount));
    }

    private static void addCmVcParam(TaggingRequest request, String context) {
        request.addParam(PDP_CM_VC_KEY, context);
    }

    /**
     * Use this to send in events and/or attributes that are not modeled.
     * @param urlParams String representation of the url params used to send in the request.
     * @param postFix the prefix to prepend when adding parameters.
     */
    public static void post(final String urlParams, final String postFix) {
        if (sContext == null) {
            DebugUtils.log("Tracking is not enabled.");
            return;
        }

        final Context context = sContext;

        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Add session id
                TaggingRequest request = new TaggingRequest(context, CoreMetricsProvider.getSessionId());
                request.setLastPage(sLastPageId);
                // With a null or empty prefix no standard parameters are added, and the raw
                // parameters are sent as they are.
                if (postFix != null && !"".equals(postFix)) {
                    addStandardParameters(context, postFix, request);
                }
                request.fire(urlParams, CoreMetricsProvider.getUserId());
                // Try to get the page id field if available, and set it to be the last_page parameter.
                try {
                    // The last page id is taken only after the request has fired, so this request
                    // still carries the previous page. The first "&"-separated pair whose text
                    // contains "pi" anywhere, in its name or its value, wins. A pair with no "="
                    // throws, and the catch then leaves the last page id as it was.
                    String[] params = urlParams.split("&");
                    for (String param: params) {
                        if (param.contains(PARAM_PAGE_ID)) {
                            // Only the text between the first and second "=" is kept. A value that
                            // itself holds "=" is cut short at that point.
                            sLastPageId = param.split("=")[1];
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Nothing to do, just don't set last page id.
                }
            }
        });
    }

    public static String createCountryPrefix(Context context) {
        String country;
        try {
            country = LocalizationFramework.getLocaleCountry(context).toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            country = FALLBACK_LOCALE;            
        }
        // The result always ends in " : ", so "se" gives "SE : " and a failed lookup gives "_ : ".
        // Any exception from the locale lookup, including a null country, falls back to "_"
        // instead of dropping the prefix.
        return country + PARAM_DELIMITER;
    }

    public static String getMetricsLocale(Context context) {
        String locale = LocalizationFramework.getLocale(context);
        if (locale == null) locale = FALLBACK_LOCALE;
        // Uppercases the locale, then turns every "_" into " | ", so "en_us" becomes "EN | US". A
        // null locale becomes the fallback "_", which comes out as " | " alone.
        return locale.toUpperCase(Locale.getDefault()).replace(FALLBACK_LOCALE, PIPE);
    }
}
