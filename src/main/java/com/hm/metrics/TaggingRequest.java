package com.hm.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.notifications.RalnevanNotifier;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Encapsulates data needed to send a tagging request.
 * 
 */

public class TaggingRequest {

	/**
	 * Values of the tid parameter. TID_PRODUCT_VIEW and TID_IMPRESSION are also used only for
	 * their numbers as the at values 5 and 9 in the shop calls.
	 */
	protected static final int TID_PAGE_VIEW = 1;
	protected static final int TID_REGISTRATION = 2;
	protected static final int TID_ORDER = 3;
	protected static final int TID_SHOP = 4;
	protected static final int TID_PRODUCT_VIEW = 5;
	protected static final int TID_IMPRESSION = 9;
	protected static final int TID_CONVERSION = 14;
	protected static final int TID_ELEMENT = 15;

	private Context mContext;
	/**
	 * Every fire method appends its query here and execute then appends mParams. A second fire on
	 * the same instance would resend everything before it, so use one instance per request.
	 */
	private StringBuffer mUrl;
	private StringBuffer mParams;
	private String mSessionId;
	private String mUserId;

	/**
	 * Used as ul by most calls. It becomes HMv plus the installed version name, or HMvX.X.X when
	 * that cannot be read.
	 */
	private String mAppName = "HMv";

	public TaggingRequest(Context context, String sessionId) {

		mUrl = new StringBuffer();
		mParams = new StringBuffer();

		// The fire methods append parameters starting with &, so this formatted URL needs to hold
		// a query already.
		String baseUrl = context.getString(R.string.coremtrics_url, HMProperties.getProperty(context, context.getString(R.string.property_coremetrics_id)));

		mSessionId = sessionId;

		try {
			// Looked up by the literal package name com.hm. Any exception, not only
			// NameNotFoundException, falls back to X.X.X.
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.hm", PackageManager.GET_META_DATA);
			mAppName += pi.versionName;
		} catch (Exception e) {
			mAppName += "X.X.X";
			DebugUtils.error("Could not get Version Name,", e);
		}

		mUrl.append(baseUrl);
		mContext = context;
	}

	/**
	 * Skipped when either argument is null. Collected params are only added in execute, after the
	 * main request, so call this before a fire method.
	 */
	public void addParam(String param, String value) {
		if (param != null && value != null) {
			mParams.append("&" + param + "=" + encodeParam(value));
		}
	}

	/**
	 * Stored with the other extra params and sent with the next fire, after the main request.
	 */
	public void setLastPage(String page) {
		mParams.append("&rf=" + encodeParam(page));
	}

	/**
	 * URLEncoder uses form encoding, which turns a space into +. The replace makes it %20, so "a
	 * b" becomes a%20b, while a literal + is already %2B and is left alone. Returns an empty
	 * string if UTF-8 is unsupported.
	 */
	private String encodeParam(String string) {
		String str = "";
		try {
			str = URLEncoder.encode(string, "UTF-8");
			str = str.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Nothing to log as all Android devices must support UTF-8.
		}

		return str;
	}

	/**
	 * Method that build and execute a Content View Tagging Call.
	 * 
	 * @param pageId
	 *            page identifier. Ex.:"Home E:Android L:en_GB".
	 * @param categoryId
	 *            category id. Ex.:"MOB:HomeScreen"
	 * @param userId
	 *            user id.
	 * @param prefixUrl
	 *            Optional prefix for the ul parameter.
	 * @param setPageInUrl
	 *            If true the page id is also used as ul parameter.
	 */
	public void firePageview(String pageId, String categoryId, String userId, String prefixUrl, boolean setPageInUrl) {
		// Seconds since the epoch, as in every call: 1234567890123 ms becomes 1234567890.
		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		mUserId = userId;

		// If null values are used, they are replaced by ""
		// Set Param values to avoid a null
		if (pageId == null) {
			pageId = "";
		}
		if (categoryId == null) {
			categoryId = "";
		}

		String url = "";
		// ul holds the encoded page id only when setPageInUrl is true. prefixUrl is put in front
		// as given, without encoding.
		if (setPageInUrl == true) {
			url = encodeParam(pageId);
		}

		if (prefixUrl != null) {
			url = prefixUrl + url;
		}

		// Only when a push title is returned is a cm_mmc value added to ul. Just the text after
		// cm_mmc= is encoded, e.g. title Sale and country GB give Push-_-Simple_push-_-Sale-_-GB.
		String title = RalnevanNotifier.popSimplePushPending();
		if (title != null) {
			String countryName = LocalizationFramework.getLocaleCountry(mContext);
			url = url + "?cm_mmc=" + encodeParam("Push-_-Simple_push-_-" + title + "-_-" + countryName);
		}

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_PAGE_VIEW + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&pi=" + encodeParam(pageId) + "&cg=" + encodeParam(categoryId)
				+ "&ul=" + url + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid=" + mSessionId + "&cjvf=1" + "&st=" + st;
		mUrl.append(mainTaggingRequest);

		execute();
	}

	/**
	 * Method to send a Product View tagging call
	 * 
	 * @param productList
	 *            Products ID
	 * @param productPrice
	 *            Products Price
	 * @param productExchangeRate
	 *            Exchange rate applied
	 * @param productCurrencyCode
	 *            Currency Code
	 * @param userId
	 *            CoreMetrics user ID
	 * @param initialPlacementID
	 *            initial placement ID where the product details were first found
	 */
	public void fireProductView(String productList, String productPrice, String productExchangeRate, String productCurrencyCode, String userId, String initialPlacementID) {

		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
		// ti reuses the same seconds value as st.
		String ti = st;

		mUserId = userId;

		// If null values are used, they are replaced by ""
		// Set Param values to avoid a null
		if (productList == null) {
			productList = "";
		}
		if (productPrice == null) {
			productPrice = "";
		}
		if (productExchangeRate == null) {
			productExchangeRate = "";
		}
		if (productCurrencyCode == null) {
			productCurrencyCode = "";
		}
		if (initialPlacementID == null) {
			initialPlacementID = "";
		}

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_PRODUCT_VIEW + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&pi=" + encodeParam(productList) + "&pr="
				+ encodeParam(productPrice) + "&pm=" + encodeParam(productExchangeRate) + "&cg=" + encodeParam(productCurrencyCode) + "&pc=N" + "&ul=" + encodeParam(initialPlacementID) + "&cjen=1"
				+ "&cjuid=" + mUserId + "&cjsid=" + mSessionId + "&cjvf=1" + "&st=" + st + "&ti=" + ti;
		mUrl.append(mainTaggingRequest);

		execute();
	}

	/**
	 * Method to send a Shop Action 5 tagging call
	 * 
	 * @param productId
	 *            products ID
	 * @param productExchangeRate
	 *            Exchange rate applied
	 * @param screenId
	 *            screen identifier
	 * @param productQuantity
	 *            Product quantity
	 * @param productPrice
	 *            products Price
	 * @param categoryId
	 *            category id
	 * @param currencyCode
	 *            currency code
	 * @param userId
	 *            user id
	 */
	public void fireShopAction5(String productId, String productExchangeRate, String screenId, String productQuantity, String productPrice, String categoryId, String currencyCode,
			String userId) {

		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		mUserId = userId;

		// If null values are used, they are replaced by ""
		// Set Param values to avoid a null
		if (productId == null) {
			productId = "";
		}
		if (productExchangeRate == null) {
			productExchangeRate = "";
		}
		if (screenId == null) {
			screenId = "";
		}
		if (productQuantity == null) {
			productQuantity = "";
		}
		if (productPrice == null) {
			productPrice = "";
		}
		if (categoryId == null) {
			categoryId = "";
		}
		if (currencyCode == null) {
			currencyCode = "";
		}

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_SHOP + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&at=" + TID_PRODUCT_VIEW + "&pr=" + encodeParam(productId) + "&pm="
				+ encodeParam(productExchangeRate) + "&qt=" + encodeParam(productQuantity) + "&bp=" + encodeParam(productPrice) + "&cc=" + encodeParam(currencyCode) + "&cg="
				+ encodeParam(categoryId) + "&pc=N" + "&ul=" + mAppName + "&pi=" + encodeParam(screenId) + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid=" + mSessionId + "&cjvf=1"
				+ "&st=" + st;
		// at is 5 here, taken from TID_PRODUCT_VIEW. ul carries the app name and pi carries the
		// screen id.
		mUrl.append(mainTaggingRequest);

		execute();
	}

	/**
	 * Method to send a Shop Action 9 tagging call
	 * 
	 * @param cartList
	 *            Product Id's List
	 * @param cartPriceList
	 *            List of products price
	 * @param cartQuantityList
	 *            List of quantities
	 * @param cartBarcodeList
	 *            List of barcodes number
	 * @param categoryId
	 *            category id
	 * @param orderId
	 *            Id of the order
	 * @param subTotal
	 *            products subtotal excluding delivery expenses versand
	 * @param vatDescription
	 *            determination label key for the purchased product. this relates to the top level label for display
	 * @param currencyCode
	 *            currency code
	 * @param userId
	 *            user id
	 */
	public void fireShopAction9(String cartList, String cartPriceList, String cartQuantityList, String cartBarcodeList, String categoryId, String orderId, String subTotal, String vatDescription,
			String currencyCode, String userId) {

		// No null defaults are set here, so every argument that goes through encodeParam must be
		// non-null.
		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		mUserId = userId;

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_SHOP + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&at=" + TID_IMPRESSION + "&pr=" + encodeParam(cartList) + "&pm="
				+ encodeParam(cartPriceList) + "&qt=" + encodeParam(cartQuantityList) + "&bp=" + encodeParam(cartBarcodeList) + "&on=" + encodeParam(orderId) + "&tr=" + encodeParam(subTotal) + "&cd="
				+ encodeParam(vatDescription) + "&cc=" + encodeParam(currencyCode) + "&cg=" + encodeParam(categoryId) + "&pc=N" + "&ul=" + mAppName + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid="
				+ mSessionId + "&cjvf=1" + "&st=" + st;
		// at is 9 here, taken from TID_IMPRESSION.
		mUrl.append(mainTaggingRequest);

		execute();
	}

	/**
	 * Method to send a Order tagging call
	 * 
	 * @param orderId
	 *            order Id
	 * @param subTotal
	 *            order subtotal
	 * @param shippingCosts
	 *            shipping costs
	 * @param vatDescription
	 *            VAT description
	 * @param paymentMethod
	 *            payment method
	 * @param shippingAddress
	 *            shipping address
	 * @param shippingCity
	 *            shipping city
	 * @param shippingCountry
	 *            shipping country
	 * @param userId
	 *            user id
	 */
	public void fireOrder(String orderId, String subTotal, String shippingCosts, String vatDescription, String paymentMethod, String shippingAddress, String shippingCity, String shippingCountry,
			String userId) {

		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		mUserId = userId;

		// If null values are used, they are replaced by ""
		// Set Param values to avoid a null
		if (orderId == null) {
			orderId = "";
		}
		if (subTotal == null) {
			subTotal = "";
		}
		if (shippingCosts == null) {
			shippingCosts = "";
		}
		if (paymentMethod == null) {
			paymentMethod = "";
		}
		if (vatDescription == null) {
			vatDescription = "";
		}
		if (shippingAddress == null) {
			shippingAddress = "";
		}
		if (shippingCity == null) {
			shippingCity = "";
		}
		if (shippingCountry == null) {
			shippingCountry = "";
		}

		// Making the call

		String mainTaggingRequest = "&tid=" + TID_ORDER + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&on=" + encodeParam(orderId) + "&tr=" + encodeParam(subTotal) + "&sg="
				+ encodeParam(shippingCosts) + "&cd=" + encodeParam(vatDescription) + "&ct=" + encodeParam(paymentMethod) + "&sa=" + encodeParam(shippingAddress) + "&zp=" + encodeParam(shippingCity)
				+ "&cc=" + encodeParam(shippingCountry) + "&ul=" + mAppName + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid=" + mSessionId + "&cjvf=1" + "&st=" + st;
		mUrl.append(mainTaggingRequest);

		execute();

	}

	/**
	 * Method to send a Registration tagging call.
	 * 
	 * @param userId
	 *            userId
	 * @param email
	 *            user Email
	 * @param city
	 *            City of billing
	 * @param address
	 *            address of billing
	 * @param zip
	 *            zip code of billing
	 * @param coreMetricsId
	 *            id to be put in user field
	 */
	public void fireRegistration(String userId, String email, String city, String address, String zip, String coreMetricsId) {
		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		// cjuid carries coreMetricsId, while the userId argument is sent in cd.
		mUserId = coreMetricsId;

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_REGISTRATION + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&cd=" + encodeParam(userId) + "&em=" + encodeParam(email)
				+ "&ct=" + encodeParam(city) + "&sa=" + encodeParam(address) + "&zp=" + encodeParam(zip) + "&ul=" + mAppName + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid=" + mSessionId
				+ "&cjvf=1" + "&st=" + st;
		mUrl.append(mainTaggingRequest);

		execute();
	}

	/**
	 * Method that build and execute an Element Tagging Call.
	 * 
	 * @param elementId
	 *            Element id
	 * @param elementCategory
	 *            Element category
	 * @param userId
	 *            user id
	 */
	public void fireElement(String elementId, String elementCategory, String userId) {

		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		mUserId = userId;

		// If null values are used, they are replaced by ""
		// Set Param values to avoid a null
		if (elementId == null) {
			elementId = "";
		}
		if (elementCategory == null) {
			elementCategory = "";
		}

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_ELEMENT + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&eid=" + encodeParam(elementId) + "&ecat="
				+ encodeParam(elementCategory) + "&pflg=0" + "&ul=" + mAppName + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid=" + mSessionId + "&cjvf=1" + "&st=" + st;
		mUrl.append(mainTaggingRequest);

		execute();
	}

	/**
	 * Conversion Events
	 * 
	 * @param conversionId
	 *            Identifier of the conversion event
	 * @param conversionCategory
	 *            Category of the conversion event
	 * @param conversionPoint
	 *            Conversion point of the event
	 * @param conversionAttribute
	 *            Attribute of the conversion event
	 * @param userId
	 *            user id
	 */
	public void fireConversionEvent(String conversionId, String conversionCategory, String conversionPoint, String conversionAttribute, String userId) {

		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

		mUserId = userId;

		// If null values are used, they are replaced by ""
		// Set Param values to avoid a null
		if (conversionId == null) {
			conversionId = "";
		}
		if (conversionCategory == null) {
			conversionCategory = "";
		}
		if (conversionPoint == null) {
			conversionPoint = "";
		}
		if (conversionAttribute == null) {
			conversionAttribute = "";
		}

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_CONVERSION + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&cid=" + encodeParam(conversionId) + "&cat="
				+ encodeParam(conversionCategory) + "&ccid=" + encodeParam(conversionPoint) + "&cpt=" + encodeParam(conversionAttribute) + "&ul=" + mAppName + "&cjen=1" + "&cjuid=" + mUserId
				+ "&cjsid=" + mSessionId + "&cjvf=1" + "&st=" + st;
		mUrl.append(mainTaggingRequest);

		execute();

	}

	/**
	 * Impression Event
	 */
	public void fireImpression(String pageId, String slot, String recipeId, String userId) {

		String st = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
		// pageId is sent both as pi and as the encoded ul. No null defaults are set here.
		mUserId = userId;

		// Making the call
		String mainTaggingRequest = "&tid=" + TID_IMPRESSION + "&vn2=" + "mobile" + "&vn1=" + "4.1.1" + "&ec=UTF-8" + "&pi=" + encodeParam(pageId) + "&cm_sp=" + encodeParam(slot)
				+ "&cm_re=" + encodeParam(recipeId) + "&ul=" + encodeParam(pageId) + "&cjen=1" + "&cjuid=" + mUserId + "&cjsid=" + mSessionId + "&cjvf=1" + "&st=" + st;
		mUrl.append(mainTaggingRequest);

		execute();

	}

	/**
	 * Fires a new Coremetrics tagging request to URL provided.
	 * 
	 * @param url
	 * @param userId
	 */
	public void fire(String url, String userId) {
		// The caller's url is appended after & without encoding, so it must already be an encoded
		// query fragment. mParams still follows it in execute.
		mUserId = userId;
		mUrl.append("&cjsid=" + mSessionId);
		mUrl.append("&cjuid=" + mUserId);
		mUrl.append("&st=" + (Calendar.getInstance().getTimeInMillis() / 1000));
		mUrl.append("&vn1=" + "4.1.1" + "&vn2=mobile" + "&cjen=1" + "&cjvf=1");
		mUrl.append("&" + url);

		execute();
	}

	/**
	 * Sends the built URL as a GET and only logs the outcome. The response body is never read.
	 */
	private void execute() {
		String resultStr = "Coremetrics request sent (" + mUserId + ") (" + mSessionId + ")";
		HttpURLConnection urlConnection = null;

		try {
			// Added last, so addParam and setLastPage values always follow the call-specific
			// parameters.
			mUrl.append(mParams);

			DebugUtils.log("Coremetrics URL: " + mUrl.toString());

			URL url = new URL(mUrl.toString());
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(false);
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			// The status code is read only to complete the exchange. Its value is discarded, so an
			// error status still logs as sent.
			urlConnection.getResponseCode();
		} catch (IOException e) {
			// Also catches MalformedURLException from new URL, so a bad URL is logged instead of
			// thrown to the caller.
			resultStr = e.toString();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		if (resultStr == null) {
			resultStr = "Unknown error when sending tagging request.";
		}

		DebugUtils.log(resultStr);
	}

}
