/*
 * Template for the SDK's queue services: subclasses name the queue and process one job, and
 * onHandleIntent drains the queue from the head on the worker thread.
 */
package com.ralnevan.sdk.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.queue.QueueManager;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.util.HashMap;

/**
 * Works one retry queue: each job is done in turn and dropped; a failed job stays and the service
 * is scheduled again; a job waiting for an outside answer (push registration) stays and stops the
 * queue until that answer drops it.
 */
public abstract class QueueIntentService extends IntentService {

	QueueIntentService(String name) {
		super(name);
	}

	abstract QueueManager queue(Context context);

	/** TRUE done, FALSE failed (retry later), null waiting for an answer. */
	abstract Boolean process(Context context, HashMap<String, String> data);

	@Override
	protected void onHandleIntent(Intent intent) {
		QueueManager queue = queue(this);
		HashMap<String, String> data;
		// peek leaves the job at the head; it is dropped only by success, after processing.
		while ((data = queue.peek()) != null) {
			Boolean done = process(this, data);
			if (done == null) {
				return;
			}
			if (!done) {
				// The retry is left to the alarm rather than looping here, so a failing job is not
				// retried at once.
				new AlarmScheduler(this).schedule(this, false, false);
				return;
			}
			queue.success();
		}
	}
}
