/*
 * Holds a map from integer keys to occurrence counts, which getOccurrencesFor reads, and declares
 * a listener for custom page-view and link-click posts.
 */
package com.hm.metrics;

import android.util.SparseIntArray;

import java.util.List;

import org.apache.http.NameValuePair;

public class TestMetricsProvider extends Metrics {
	
	public interface CustomPostListener {
		void onPostCustomPageView (String pageName, String prefix, List<NameValuePair> params);
		void onPostCustomLinkClick(String pageName, String name, List<NameValuePair> params);
	}
	
	private SparseIntArray mEvents;
	
	public TestMetricsProvider () {
		super();
		mEvents = new SparseIntArray();
	}

	/**
	 * SparseIntArray.get returns 0 for a key never stored, so an unseen key reports zero
	 * occurrences.
	 */
	public int getOccurrencesFor(int res) {
		int value = mEvents.get(res);
		return value;
	}
}
