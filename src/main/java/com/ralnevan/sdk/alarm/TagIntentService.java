/*
 * Queue service for tag jobs; each job map carries the tag and its action type.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.queue.QueueManager;
import com.ralnevan.sdk.queue.TagQueueManger;

import java.util.HashMap;

/** Sends the queued tag jobs (add tag / untag) to the SDK's server. */
public class TagIntentService extends QueueIntentService {
	public enum TagActionType {
		ADD_TAG, UNTAG
	}

	public TagIntentService() {
		super("TagIntentService");
	}

	@Override
	QueueManager queue(Context context) {
		return new TagQueueManger(context);
	}

	@Override
	Boolean process(Context context, HashMap<String, String> data) {
		String tag = data.get("tag");
		// Only an explicit UNTAG removes the tag; a missing or other action type adds it.
		if (TagActionType.UNTAG.name().equals(data.get("TAG_ACTION_TYPE"))) {
			return RalnevanTagManager.unTag(context, tag);
		}
		return RalnevanTagManager.addTag(context, tag);
	}
}
