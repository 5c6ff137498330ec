package com.hm.utils;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMProperties;

/**
 * Builds URL for WebView's
 */
public class WebviewURLBuilder {
	
	/**
	 * Builds the base part of the webview url, optionally followed by the market (country and language) part.
	 */
	public static final String buildWebviewBaseUrl(Context context, boolean appendLocale) {
		// The result is scheme + base url property, optionally followed by the market part
		// formatted with the locale country and language.
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.webview_scheme));
		sb.append(HMProperties.getProperty(context, context.getString(R.string.property_webview_base_url)));
		
		if(appendLocale) {
			sb.append(context.getString(R.string.webview_market_url, LocalizationFramework.getLocaleCountry(context), LocalizationFramework.getLocaleLanguage(context)));
		}
		return sb.toString();
	}
	
	/**
	 * Builds webview url. 
	 */
	public static String buildWebviewUrl(Context context, String path, boolean appendLocale) {
		// The path is appended as given, so it must bring its own leading separator if one is
		// needed.
		return buildWebviewBaseUrl(context, appendLocale) + path;		
	}
	/**
	 * Builds webview url. 
	 */
	public static String buildWebviewUrl(Context context, int stringID, boolean appendLocale) {
		// The string id names a property key; the property value is used as the path.
		return buildWebviewBaseUrl(context, appendLocale) + HMProperties.getProperty(context, context.getString(stringID));		
	}
}
