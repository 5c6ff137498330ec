/*
 * Queue service for registration jobs that dispatches each one on its REGISTRATION_TYPE value.
 */
package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.queue.QueueManager;
import com.ralnevan.sdk.queue.RegistrationQueueManger;

import java.util.HashMap;

/**
 * Works the registration queue: push registration (answered later through
 * DeliveryChannel.handleOnRegisterationEvent), SDK registration, registration update.
 */
public class RegistrationIntentService extends QueueIntentService {
	public enum RegistrationType {
		C2DM_REGISTRATION, RALNEVAN_REGISTRATION, RALNEVAN_UPDATE
	}

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	QueueManager queue(Context context) {
		return new RegistrationQueueManger(context);
	}

	@Override
	Boolean process(Context context, HashMap<String, String> data) {
		String type = data.get("REGISTRATION_TYPE");
		// Push registration only starts the request; returning null halts the queue until the
		// asynchronous answer drops this job.
		if (RegistrationType.C2DM_REGISTRATION.name().equals(type)) {
			DeliveryChannel.register(context);
			return null;
		}
		if (RegistrationType.RALNEVAN_REGISTRATION.name().equals(type)) {
			return RalnevanRegistrationManager.register(context);
		}
		// Any other or missing type, including RALNEVAN_UPDATE, is treated as an update, whose
		// result decides whether the job is dropped or retried.
		return RalnevanRegistrationManager.update(context);
	}
}
