/*
 * Holds one lazily created instance that keeps two base URLs. Most getters append a path from
 * SdkData.url to the first base; getTwoPlusURL returns the second base unchanged. The constructor
 * selects the American pair, and each setter replaces both bases together, so later getter calls
 * from any caller of the shared instance see the new pair.
 */
package com.ralnevan.sdk;

public class Endpoint {

	private String baseURL;
	private String baseURL2Plus;
	private static Endpoint instance = null;

	private Endpoint() {
		setAmericanEndpoint();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized Endpoint getInstance() {
		if (instance == null) {
			instance = new Endpoint();
		}
		return instance;
	}

	public String getLocationURL() {
		return baseURL + SdkData.url.LOCATION_URL;
	}

	public String getMetricsURL() {
		return baseURL + SdkData.url.METRICS_URL;
	}

	public String getRegistrationURL() {
		return baseURL + SdkData.url.REGISTRATION_URL;
	}

	public String getRichNotificationDetailsURL() {
		return baseURL + SdkData.url.RICH_NOTIFICATION_DETAILS_URL;
	}

	public String getTaggingURL() {
		return baseURL + SdkData.url.TAGGING_URL;
	}

	public String getTwoPlusURL() {
		return baseURL2Plus;
	}

	public String getUpdateURL() {
		return baseURL + SdkData.url.UPDATE_URL;
	}

	public void setAmericanEndpoint() {
		baseURL = SdkData.url.SERVER_URL;
		baseURL2Plus = SdkData.url.TWO_PLUS_BASE_URL;
	}

	/**
	 * No checks are made; a null base turns into the text "null" at the start of every URL the
	 * getters build.
	 */
	public void setCustomEndpoint(String URL, String URL2Plus) {
		baseURL2Plus = URL2Plus;
		baseURL = URL;
	}

	public void setEuropeanEndpoint() {
		baseURL = SdkData.url.EU_SERVER_URL;
		baseURL2Plus = SdkData.url.EU_TWO_PLUS_BASE_URL;
	}

	public void setQAEndpoint() {
		baseURL = SdkData.url.QA_SERVER_URL;
		baseURL2Plus = SdkData.url.QA_TWO_PLUS_BASE_URL;
	}

}
