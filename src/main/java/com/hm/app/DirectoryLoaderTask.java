/*
 * Fetches the locale-specific directory JSON with a GET request to the directory web service and
 * collects up to three link URLs into a map. It passes that map, together with the raw response,
 * to the caller's callback. The request and the callback share one parser: handleJsonData fills
 * its map and onResponse reads it. The map therefore holds only the links parsed so far and is
 * empty when no JSON was handled.
 */
package com.hm.app;

import android.content.Context;
import android.text.TextUtils;

import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.JsonHandler;
import com.hm.scom.WebService;
import com.hm.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the application directory file, which provides links to the most
 * commonly used views within the application.
 */
public class DirectoryLoaderTask {

    /**
     * These names serve both as JSON field names and as map keys, and DirectoryUtil reuses them as
     * preference keys.
     */
    public static final String KEY_START_PAGE_URL = "startUrl";
    public static final String KEY_DEPARTMENTS_TEMPLATE_URL = "departmentTemplateUrl";
    public static final String KEY_SUBDEPARTMENT_TEMPLATE_URL = "subdepartmentTemplateUrl";
    private final DirectoryParser parser = new DirectoryParser();
    private final HmRequest mHmRequest;

    public DirectoryLoaderTask(Context context) {
        this.mHmRequest = new HmRequest.Builder(context)
                .get()
                .service(WebService.Service.AEM_DIRECTORY_SERVICE)
                .serviceArguments(WebService.getLocaleString(context))
                .parser(parser)
                .create();
    }

    public void enqueue(final Callback callback) {
        mHmRequest.enqueue(new com.hm.scom.Callback() {
            @Override
            public void onResponse(HmResponse response) {
                // The map is passed live, not copied, whatever the response status; callers check
                // response to decide whether to use it.
                callback.onDirectoriesLoaded(parser.getDirectories(), response);
            }
        });
    }

    public void cancel() {
        mHmRequest.cancel();
    }

    private static class DirectoryParser implements JsonHandler {
        private final JSONUtils mJSONUtils = new JSONUtils();
        /**
         * Entries are only added or replaced, never cleared, across handleJsonData calls.
         */
        private final Map<String, String> mDirectories = new HashMap<>();

        private DirectoryParser() {
        }

        @Override
        public void handleJsonData(String json) throws JSONException {
            JSONObject jsonObj = new JSONObject(json);

            String startUrl = mJSONUtils.getString(jsonObj, KEY_START_PAGE_URL);

            // Missing or empty fields are skipped, so the map may hold fewer than three entries.
            if (!TextUtils.isEmpty(startUrl)) {
                mDirectories.put(KEY_START_PAGE_URL, startUrl);
            }

            String departmentUrl = mJSONUtils.getString(jsonObj, KEY_DEPARTMENTS_TEMPLATE_URL);
            if (!TextUtils.isEmpty(departmentUrl)) {
                mDirectories.put(KEY_DEPARTMENTS_TEMPLATE_URL, departmentUrl);
            }

            String subdepartmentUrl = mJSONUtils.getString(jsonObj, KEY_SUBDEPARTMENT_TEMPLATE_URL);
            if (!TextUtils.isEmpty(subdepartmentUrl)) {
                mDirectories.put(KEY_SUBDEPARTMENT_TEMPLATE_URL, subdepartmentUrl);
            }
        }

        private Map<String, String> getDirectories() {
            return mDirectories;
        }
    }

    public interface Callback {
        void onDirectoriesLoaded(Map<String, String> directories, HmResponse response);
    }
}
