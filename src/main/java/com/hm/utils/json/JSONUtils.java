/*
 * Wraps org.json lookups so that a missing, JSON-null or wrongly typed value gives a fallback
 * instead of a checked JSONException, which is logged as a warning through DebugUtils. Most
 * getters follow the same pattern: they start from a default, skip the read when isNull reports
 * the key or index as absent or null, and otherwise try the typed read. The defaults differ by
 * method: null for strings and objects, an empty JSONArray for arrays, false, 0, or a double the
 * caller supplies. The opt methods rely on the library's own opt lookups and guard only against a
 * null container.
 */
package com.hm.utils.json;

import com.hm.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	public String getString(JSONObject jsonObject, String tag) {
		String result = null;
		
		// Only this getter and the two opt methods check the container for null; the other getters
		// need a non-null argument.
		if (jsonObject != null && !jsonObject.isNull(tag)) {
			try {
				result = jsonObject.getString(tag);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + tag, e);
			}
		}
		return result;
	}
	
	public String getString(JSONArray jsonObject, int position) {
		String result = null;
		
			try {
				result = jsonObject.getString(position);
			} catch (JSONException e) {
				DebugUtils.warn("Could not get string from array at index: " + position, e);
			}
		return result;
	}

	/**
	 * The result is all or nothing: the first entry that cannot be read as a string discards the
	 * partial list and returns null. Callers must therefore handle null as well as the empty list
	 * that an empty array yields.
	 */
	public List<String> getStringArray(JSONArray jsonArray) {
		List<String> result = new ArrayList<String>();

		for (int i = 0; i < jsonArray.length(); i++) {
				try {
					result.add(jsonArray.getString(i));
				} catch (JSONException e) {
					DebugUtils.warn("Could not get string from array at index: " + i, e);
					result = null;
					break;
				}
		}
		return result;
	}

	public JSONObject getJSONObject(String jsonString) {
		JSONObject result = null;
			try {
				result = new JSONObject(jsonString);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + jsonString, e);
			}
		return result;
	}

	public JSONObject getJSONObject(JSONObject jsonObject, String tag) {
		JSONObject result = null;

		if (!jsonObject.isNull(tag)) {
			try {
				result = jsonObject.getJSONObject(tag);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + tag, e);
			}
		}
		return result;
	}

	/**
	 * An absent or null key returns an empty array rather than null, so callers can iterate
	 * without a null check. A failed read also leaves that empty array.
	 */
	public JSONArray getJSONArray(JSONObject jsonObject, String tag) {
		JSONArray result = new JSONArray();

		if (!jsonObject.isNull(tag)) {
			try {
				result = jsonObject.getJSONArray(tag);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + tag, e);
			}
		}
		return result;
	}

	public boolean getBoolean(JSONObject jsonObject, String tag) {
		boolean result = false;

		if (!jsonObject.isNull(tag)) {
			try {
				result = jsonObject.getBoolean(tag);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + tag, e);
			}
		}
		return result;
	}
	
	public boolean isEmpty(JSONArray jsonArray) {
		return jsonArray == null || jsonArray.length() == 0;
	}
	
	public JSONObject getJSONObject(JSONArray jsonArray, int position) {
		JSONObject result = null;

		if (!jsonArray.isNull(position)) {
			try {
				result = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse array at index: " + position, e);
			}
		}
		return result;
	}
	
	/**
	 * For example, a missing key with defaultValue 1.5 returns 1.5, and so does a value that
	 * cannot be read as a double.
	 */
	public double getJSONDouble(JSONObject jsonObject, String tag, double defaultValue) {
		double result = defaultValue;
		
		if (!jsonObject.isNull(tag)) {
			try {
				result = jsonObject.getDouble(tag);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + tag, e);
			}
		}
		return result;
	}
	
	/**
	 * A missing key, a null value and a failed read all return 0, so they cannot be told apart
	 * from a stored 0.
	 */
	public int getInt(JSONObject jsonObject, String tag) {
		int result = 0;
		
		if (!jsonObject.isNull(tag)) {
			try {
				result = jsonObject.getInt(tag);
			} catch (JSONException e) {
				DebugUtils.warn("Could not parse: " + tag, e);
			}
		}
		return result;
	}
	
	/**
	 * Delegates to optJSONObject, which returns null when the key is missing or is not an object;
	 * no warning is logged on this path.
	 */
	public JSONObject optJSONObject(JSONObject jsonObject, String key) {
		JSONObject result = null;
		if (jsonObject != null) {
			result = jsonObject.optJSONObject(key);
		}
		return result;
	}
	
	public JSONArray optJSONArray(JSONObject jsonObject, String key) {
		JSONArray result = null;
		if (jsonObject != null) {
			result = jsonObject.optJSONArray(key);
		}
		return result;
	}
	
}
