/*
 * Holds the push settings that start needs: the GCM app key and project number, the ADM app key,
 * and whether GCM and ADM are each on. load reads them from the app's assets and fills gaps with
 * defaults; the constructor builds them straight from a key and a sender id.
 */
package com.ralnevan.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's start settings: read from assets/ralnevan.properties (appkey, gcm.projectnum,
 * adm.appkey, support.gcm, support.adm) or built from the app key and sender id given to start.
 */
public class RalnevanProperties {
	private boolean enableGcm = true;
	private boolean enableAdm = true;
	private String gcmAppKey;
	private String gcmProjectNum;
	private String admAppKey;

	/**
	 * The one key serves both GCM and ADM, and both stay on.
	 */
	public RalnevanProperties(String appKey, String senderId) {
		gcmAppKey = appKey;
		gcmProjectNum = senderId;
		admAppKey = appKey;
	}

	public static RalnevanProperties load(Context context) {
		Properties p = new Properties();
		try {
			InputStream in = context.getAssets().open("ralnevan.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			// Without the file nothing can start, so the failure is raised rather than replaced by
			// defaults.
			throw new IllegalStateException("ralnevan.properties is missing from the assets", e);
		}
		RalnevanProperties result = new RalnevanProperties(p.getProperty("appkey"), p.getProperty("gcm.projectnum"));
		result.admAppKey = p.getProperty("adm.appkey", result.gcmAppKey);
		// When the key is given, only "true", in any case, turns support on; an absent key means
		// on.
		result.enableGcm = Boolean.parseBoolean(p.getProperty("support.gcm", "true"));
		result.enableAdm = Boolean.parseBoolean(p.getProperty("support.adm", "true"));
		return result;
	}

	public boolean isEnableGcm() {
		return enableGcm;
	}

	public boolean isEnableAdm() {
		return enableAdm;
	}

	public String getGcmAppKey() {
		return gcmAppKey;
	}

	public String getGcmProjectNum() {
		return gcmProjectNum;
	}

	public String getAdmAppKey() {
		return admAppKey;
	}
}
