// Stand-in for the Tealium tag-management library (not served by any registry). Like the library,
// it sends each tracked call to a collect endpoint as one JSON object: the call's data plus
// tealium_account, tealium_profile, tealium_environment and tealium_event_type. Its collect URL is
// the app's string resource "tealium_collect_url" (the stand-in shop server's recording endpoint),
// or the one given by Config.setOverrideCollectDispatchUrl; a system property of that name, read at
// each call, points it at a server on another port (a test's own). Calls go out in order on one
// background thread; calls made before initialize() are dropped.
package com.tealium.library;

import android.app.Application;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Tealium {

    public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, SILENT }

    public static final class Config {
        final Application application;
        final String account;
        final String profile;
        final String environment;
        LogLevel logLevel = LogLevel.WARN;
        String collectUrl;

        private Config(Application application, String account, String profile, String environment) {
            this.application = application;
            this.account = account;
            this.profile = profile;
            this.environment = environment;
        }

        public static Config create(Application application, String accountName, String profileName, String environmentName) {
            if (application == null || accountName == null || profileName == null || environmentName == null) {
                throw new IllegalArgumentException("application, account, profile and environment are required");
            }
            return new Config(application, accountName, profileName, environmentName);
        }

        public Config setLibraryLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public LogLevel getLibraryLogLevel() {
            return logLevel;
        }

        public Config setOverrideCollectDispatchUrl(String url) {
            collectUrl = url;
            return this;
        }
    }

    private static final ExecutorService DISPATCHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tealium-dispatch");
        t.setDaemon(true);
        return t;
    });

    private static volatile Config sConfig;

    private Tealium() {
    }

    public static void initialize(Config config) {
        if (config.collectUrl == null) {
            Resources res = config.application.getResources();
            int id = res.getIdentifier("tealium_collect_url", "string", config.application.getPackageName());
            if (id != 0) {
                config.collectUrl = res.getString(id);
            }
        }
        sConfig = config;
    }

    /** Sends data as a call of the given type ("view" or "link"); control is the view that caused it, if any. */
    public static void track(Object control, Map<String, ?> data, String eventType) {
        final Config config = sConfig;
        final String url = config == null ? null : System.getProperty("tealium_collect_url", config.collectUrl);
        if (url == null) {
            return;
        }
        Map<String, Object> call = new LinkedHashMap<>();
        if (data != null) {
            call.putAll(data);
        }
        call.put("tealium_account", config.account);
        call.put("tealium_profile", config.profile);
        call.put("tealium_environment", config.environment);
        call.put("tealium_event_type", eventType);
        final String body = new Gson().toJson(call);
        DISPATCHER.execute(() -> send(config, url, body));
    }

    private static void send(Config config, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            if (config.logLevel.ordinal() <= LogLevel.DEBUG.ordinal()) {
                System.err.println("Tealium: dispatch to " + url + " failed: " + e);
            }
        }
    }
}
