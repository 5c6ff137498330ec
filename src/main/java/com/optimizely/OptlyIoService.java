/*
 * Stores and flushes events, time-series events and logs by passing intents to an IoScheduler on
 * the IntentService worker thread. The static factories build explicit intents that carry an
 * action string and, for store requests, a JSON extra. onCreate builds the scheduler from the
 * service's config and alarm manager, onHandleIntent hands it each intent in turn, and onDestroy
 * shuts it down.
 */
package com.optimizely;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

/**
 * <p>An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class OptlyIoService extends IntentService {

    /**
     * When set, it is counted down once for every call to onHandleIntent, even when the intent is
     * null.
     */
    private static CountDownLatch flushLatch;

    public static Intent flushEventsIntent(final Context context) {
        // Each factory returns null for a null context, and the store factories also return null
        // for null JSON, so callers must check the result before starting the service.
        Intent result = null;

        if (context != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.FLUSH_EVENTS");
        }

        return result;
    }

    public static Intent flushTsEventsIntent(final Context context) {
        Intent result = null;

        if (context != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.FLUSH_TS_EVENTS");
        }

        return result;
    }

    public static Intent flushLogsIntent(final Context context) {
        Intent result = null;

        if (context != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.FLUSH_LOGS");
        }

        return result;
    }

    public static Intent storeEventIntent(final Context context, final String json) {
        Intent result = null;

        if (context != null && json != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.STORE_EVENT");
            // Each store action puts its JSON under its own extra key, and the scheduler reads
            // that key back.
            result.putExtra("com.optimizely.io.extra.EVENT", json);
        }

        return result;
    }

    public static Intent storeTsEventIntent(final Context context, final String json) {
        Intent result = null;

        if (context != null && json != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.STORE_TS_EVENT");
            result.putExtra("com.optimizely.io.extra.TS_EVENT", json);
        }

        return result;
    }

    public static Intent storeLogIntent(final Context context, final String json) {
        Intent result = null;

        if (context != null && json != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.STORE_LOG");
            result.putExtra("com.optimizely.io.extra.LOG", json);
        }

        return result;
    }

    public static Intent scheduleIntent(final Context context) {
        Intent result = null;

        if (context != null) {
            result = new Intent(context, OptlyIoService.class);
            result.setAction("com.optimizely.io.action.SCHEDULE");
        }

        return result;
    }

    private IoScheduler ioScheduler;

    public OptlyIoService() {
        // IntentService uses this name for its worker thread.
        super(OptlyIoService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        OptimizelyConfig optimizelyConfig = OptimizelyConfig
                .from(this);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Built here so that it exists before any intent is handled, because onCreate runs before
        // onHandleIntent.
        ioScheduler = new IoScheduler(this, optimizelyConfig, alarmManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ioScheduler != null) {
            // Called when the service is destroyed, which IntentService does after it has handled
            // all queued intents.
            ioScheduler.shutdown();
        }
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null if the system restarts the service, so null intents skip the
        // scheduler.
        if (intent != null && ioScheduler != null) {
            ioScheduler.handleIntent(intent);
        }

        if (flushLatch != null) {
            flushLatch.countDown();
        }
    }

}
