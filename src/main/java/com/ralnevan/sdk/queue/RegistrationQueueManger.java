/*
 * Queues jobs under the "registrations" path. getRegistrationQueue returns a new instance each
 * call, and all instances see the same rows because the state lives in the provider.
 */
package com.ralnevan.sdk.queue;

import android.content.Context;

/** The queue of registration jobs (push registration, SDK registration, update). */
public class RegistrationQueueManger extends QueueManager {
	public RegistrationQueueManger(Context context) {
		super(context, "registrations");
	}

	public static RegistrationQueueManger getRegistrationQueue(Context context) {
		return new RegistrationQueueManger(context);
	}
}
