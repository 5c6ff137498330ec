/*
 * Worker-thread entry point that ignores the intent's contents and leaves all sending of stored
 * metrics to RalnevanMetricsManager.
 */
package com.ralnevan.sdk.alarm;

import android.app.IntentService;
import android.content.Intent;

import com.ralnevan.sdk.metrics.RalnevanMetricsManager;

/** Sends the stored metrics; started by AlarmScheduler at the metrics interval. */
public class MetricsIntentService extends IntentService {
	public MetricsIntentService() {
		super("MetricsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		RalnevanMetricsManager.sendMetrics(this);
	}
}
