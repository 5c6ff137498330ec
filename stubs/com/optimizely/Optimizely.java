// Stand-in for the A/B-testing SDK's facade (the SDK is not served by any registry). On start it
// asks the A/B service which variations this device gets: a GET to
// the app's string resource "optimizely_datafile_url" (the stand-in shop server; a system property
// of that name points it at a server on another port, a test's own) with the API
// token, the device's user id and the custom tags as query parameters. The answer is
// {"experiments":[{"id","key","description","variationId","variationKey","state"}, ...]}; the
// experiments become getAllExperiments(), and each running one is reported to the listener as
// visited. The call runs on a background thread, as the SDK's start does.
package com.optimizely;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.optimizely.integration.DefaultOptimizelyEventListener;
import com.optimizely.integration.OptimizelyExperimentData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Optimizely {
    private static volatile boolean sVerboseLogging;
    private static volatile boolean sEditGestureEnabled;
    private static final Map<String, String> TAGS = new ConcurrentHashMap<>();
    private static volatile Map<String, OptimizelyExperimentData> sExperiments = Collections.emptyMap();
    private static final List<Integer> REVENUES = Collections.synchronizedList(new ArrayList<>());
    private static volatile String sApiToken;
    private static volatile Application sApplication;
    private static volatile DefaultOptimizelyEventListener sListener;
    private static volatile Thread sLoader;

    private Optimizely() {
    }

    public static void setVerboseLogging(boolean verbose) {
        sVerboseLogging = verbose;
    }

    public static void setEditGestureEnabled(boolean enabled) {
        // Only stored; no gesture is ever handled, where the SDK lets a gesture open its visual
        // editor.
        sEditGestureEnabled = enabled;
    }

    public static void setCustomTag(String key, String value) {
        TAGS.put(key, value);
    }

    public static void startOptimizelyWithAPIToken(String apiToken, Application application, DefaultOptimizelyEventListener listener) {
        sApiToken = apiToken;
        sApplication = application;
        sListener = listener;
        load();
    }

    /** Asks the service again, with the current tags. */
    public static void refreshExperiments() {
        if (sApplication != null) {
            load();
        }
    }

    /** By experiment id. */
    public static Map<String, OptimizelyExperimentData> getAllExperiments() {
        return sExperiments;
    }

    /** The revenue in cents, with a description. */
    public static void trackRevenue(int revenue, String description) {
        // Only recorded in memory for revenues(); the description is ignored and nothing is sent,
        // where the SDK reports the revenue to its service.
        REVENUES.add(revenue);
    }

    public static List<Integer> revenues() {
        return REVENUES;
    }

    /** Waits until the last start or refresh has its answer (for hosts that need the variations at once). */
    public static void awaitLoaded(long millis) throws InterruptedException {
        Thread loader = sLoader;
        if (loader != null) {
            loader.join(millis);
        }
    }

    private static synchronized void load() {
        final Application application = sApplication;
        final DefaultOptimizelyEventListener listener = sListener;
        final String query = query(application);
        Thread loader = new Thread(() -> {
            try {
                Map<String, OptimizelyExperimentData> experiments = fetch(application, query);
                if (sLoader != Thread.currentThread()) {
                    return; // a later start or refresh has asked again: its answer counts
                }
                sExperiments = experiments;
                if (listener != null) {
                    listener.onOptimizelyDataFileLoaded();
                    listener.onOptimizelyStarted();
                    for (OptimizelyExperimentData experiment : experiments.values()) {
                        if (OptimizelyExperimentData.STATE_RUNNING.equals(experiment.state)) {
                            listener.onOptimizelyExperimentVisited(experiment);
                        }
                    }
                }
            } catch (IOException | RuntimeException ex) {
                if (sVerboseLogging) {
                    System.err.println("Optimizely: start failed: " + ex);
                }
                if (listener != null) {
                    listener.onOptimizelyFailedToStart(String.valueOf(ex.getMessage()));
                }
            }
        }, "optimizely-start");
        loader.setDaemon(true);
        sLoader = loader;
        loader.start();
    }

    private static String query(Context context) {
        StringBuilder query = new StringBuilder("token=").append(encode(sApiToken))
                .append("&user=").append(encode(userId(context)));
        for (Map.Entry<String, String> tag : new LinkedHashMap<>(TAGS).entrySet()) {
            query.append("&tag.").append(encode(tag.getKey())).append('=').append(encode(tag.getValue()));
        }
        return query.toString();
    }

    private static Map<String, OptimizelyExperimentData> fetch(Context context, String query) throws IOException {
        Resources res = context.getResources();
        int id = res.getIdentifier("optimizely_datafile_url", "string", context.getPackageName());
        String base = System.getProperty("optimizely_datafile_url", id == 0 ? null : res.getString(id));
        if (base == null) {
            throw new IOException("no A/B service URL");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + (base.contains("?") ? "&" : "?") + query).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("A/B service answered " + connection.getResponseCode());
            }
            JsonObject root;
            try (InputStream in = connection.getInputStream()) {
                root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Map<String, OptimizelyExperimentData> experiments = new LinkedHashMap<>();
            JsonArray list = root.getAsJsonArray("experiments");
            for (JsonElement element : list) {
                JsonObject o = element.getAsJsonObject();
                OptimizelyExperimentData experiment = new OptimizelyExperimentData();
                experiment.experimentId = o.get("id").getAsString();
                experiment.a = o.get("key").getAsString();
                experiment.b = o.has("description") ? o.get("description").getAsString() : null;
                experiment.variationId = o.get("variationId").getAsString();
                experiment.d = o.get("variationKey").getAsString();
                experiment.state = o.get("state").getAsString();
                experiments.put(experiment.experimentId, experiment);
            }
            return Collections.unmodifiableMap(experiments);
        } finally {
            connection.disconnect();
        }
    }

    private static String userId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_optimizely", Context.MODE_PRIVATE);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString();
            prefs.edit().putString("user", user).apply();
        }
        return user;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
