/*
 * Callbacks for empty, failed and loaded style-with results.
 */
package com.hm.merch.stylewith;

public interface StyleWithControllerListener {
	void onStyleWithEmpty(String message);
	void onStyleWithError(String message);
	void onStyleWithLoaded(StyleWithAdapter adapter, String title);
}
