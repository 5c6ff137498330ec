/*
 * Queues jobs under the "tags" path.
 */
package com.ralnevan.sdk.queue;

import android.content.Context;

/** The queue of tag jobs (add tag / untag), worked by TagIntentService. */
public class TagQueueManger extends QueueManager {
	public TagQueueManger(Context context) {
		super(context, "tags");
	}
}
