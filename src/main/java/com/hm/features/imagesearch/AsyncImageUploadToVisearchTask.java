/*
 * Uploads a bitmap to an image search endpoint on a background thread and returns the matching
 * article ids. doInBackground compresses the image to JPEG, posts it as multipart form data with
 * basic-auth credentials, a score minimum and a result limit, then parses the reply; any failure
 * yields null. onPostExecute then calls the listener on the main thread, either with the id list
 * on success or with the same bitmap on failure, so the caller can retry it.
 */
package com.hm.features.imagesearch;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.hm.utils.DebugUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class AsyncImageUploadToVisearchTask extends AsyncTask<Bitmap, Void, List<String>> {

    private String scoreMinProperty;
    private String visenzeUsername;
    private String visenzePassword;
    /**
     * Set in doInBackground and read in onPostExecute, so the failure callback can hand the bitmap
     * back for a retry.
     */
    private Bitmap imageToUpload;
    private ImageUploadListener uploadListner;
    private String pageSize;
    private String searchUrl;

    /**
     * Both callbacks run on the main thread from onPostExecute, and exactly one of them is called
     * per task.
     */
    public interface ImageUploadListener {
        void onUploadSucces(List<String> articleIds);
        void onUploadFailed(Bitmap imageToReUpload);
    }

    AsyncImageUploadToVisearchTask(String scoreMin, String username, String password, ImageUploadListener listner, String pageSize, String url) {
        scoreMinProperty = scoreMin;
        visenzeUsername = username;
        visenzePassword = password;
        uploadListner = listner;
        this.pageSize = pageSize;
        searchUrl = url;
    }

    @Override
    protected List<String> doInBackground(Bitmap... params) {
        imageToUpload = params[0];
        // Any missing input ends the task with null, which reaches the listener as a failed
        // upload.
        if (imageToUpload == null || scoreMinProperty == null || visenzeUsername == null ||  visenzePassword == null || pageSize == null || searchUrl == null) {
            return null;
        }

        String authToken = Credentials.basic(visenzeUsername, visenzePassword);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 60 on the 0 to 100 scale; the whole encoded image is held in memory as one
        // byte array.
        imageToUpload.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] byteArray = baos.toByteArray();

        MultipartBody.Part imageBytes = MultipartBody.Part.createFormData(
                "image", "androidImageSearch.jpg",
                RequestBody.create(MediaType.parse("image/jpg"), byteArray));

        // The form fields score_min, limit and fl are sent alongside the image part; score_min and
        // limit are passed through exactly as the constructor received them.
        MultipartBody visenzePayload = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("score_min", scoreMinProperty)
                .addFormDataPart("limit", pageSize)
                .addFormDataPart("fl", "article_id")
                .addPart(imageBytes)
                .build();

        Request postRequest = new Request.Builder()
                .url(searchUrl)
                .post(visenzePayload)
                .addHeader("authorization", authToken)
                .build();

        OkHttpClient client = new OkHttpClient();
        try {
            // execute blocks until the reply arrives, which is acceptable because doInBackground
            // runs off the main thread.
            Response resp = client.newCall(postRequest).execute();
            // Only status 200 counts as success; any other code, including other 2xx codes, is
            // logged and gives null.
            if (resp.code()==200) {
                String respString = resp.body().string();
                ImageSearchResultParser parser = new ImageSearchResultParser();
                List<String> result;
                try {
                    result = parser.parseImageSearchResult(respString);
                } catch (JSONException e) {
                    DebugUtils.log("Could not parse imagesearch return json ", e.getMessage());
                    return null;
                }
                // Errors reported inside a 200 response are only logged, and the parsed list is
                // still returned.
                if (parser.getImageSearchErrors() != null) {
                    DebugUtils.log("Collecting images from vizense returned with errors. ","\nStatus code: ", parser.getStatusCode(),"\nErrors: ", String.valueOf(parser.getImageSearchErrors()));
                }

                return result;
            } else {
                DebugUtils.log("Failed to fetch image info from visenze with response " + resp.code(), ", ", resp.message());
            }
        } catch (Exception e) {
            DebugUtils.log("Exception when fetching image info from visenze. ", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<String> resultParaList) {
        super.onPostExecute(resultParaList);
        if (resultParaList != null) {
            uploadListner.onUploadSucces(resultParaList);
        } else {
            uploadListner.onUploadFailed(imageToUpload);
        }
    }
}
