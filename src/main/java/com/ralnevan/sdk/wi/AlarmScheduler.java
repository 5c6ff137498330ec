/*
 * Sets AlarmManager alarms that start a service: repeating ones for the metrics and location
 * services, and one-shot ones after RETRY_DELAY for any other service. Each service class maps to
 * one PendingIntent, so scheduling it again replaces its alarm and cancel removes it. ensureAlive
 * sets up the repeating ones again.
 */
package com.ralnevan.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.alarm.MetricsIntentService;

/**
 * Starts the SDK's services on alarms: metrics at the metrics interval, location at the location
 * interval, a failed queue job again after a minute.
 */
public class AlarmScheduler {
	/**
	 * One minute in milliseconds: 60 * 1000 = 60000.
	 */
	static final long RETRY_DELAY = 60 * 1000;
	private final Context context;

	public AlarmScheduler(Context context) {
		this.context = context;
	}

	private PendingIntent pendingIntent(Context ctx, Service service) {
		// The request code is the hash of the class name, so every instance of one service class
		// yields an equal PendingIntent, and FLAG_UPDATE_CURRENT keeps a single one.
		return PendingIntent.getService(ctx, service.getClass().getName().hashCode(),
				new Intent(ctx, service.getClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private long interval(Service service) {
		if (service instanceof LocationIntentService) {
			return SdkData.getLocationInterval(context);
		}
		if (service instanceof MetricsIntentService) {
			return SdkData.getMetricsInterval();
		}
		return RETRY_DELAY;
	}

	/**
	 * @param repeating  start it again at its interval
	 * @param immediately first start now rather than after one interval
	 */
	public void schedule(Service service, boolean repeating, boolean immediately) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long interval = interval(service);
		// The elapsed-realtime clock counts from boot: with immediately false and an interval of
		// 60000, the first start is 60 s from now. ELAPSED_REALTIME alarms don't wake a sleeping
		// device.
		long first = SystemClock.elapsedRealtime() + (immediately ? 0 : interval);
		if (repeating) {
			alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, first, interval, pendingIntent(context, service));
		} else {
			alarms.set(AlarmManager.ELAPSED_REALTIME, first, pendingIntent(context, service));
		}
	}

	public void cancel(Context ctx, Service service) {
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(ctx, service));
	}

	/** Puts the repeating alarms back (they are lost on reboot or app update). */
	public void ensureAlive(boolean immediately) {
		schedule(new MetricsIntentService(), true, immediately);
		if (SdkData.isRepetitiveLocUpdateEnabled(context)) {
			schedule(new LocationIntentService(), true, immediately);
		}
	}
}
