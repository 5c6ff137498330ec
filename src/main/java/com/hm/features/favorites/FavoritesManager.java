/*
 * Static entry points for the favorites web service: add, delete, check one article and list all.
 * Each builds an HmRequest with a URL from MyFeedUrlUtil, a parser and the normal service type,
 * adds an app-selected-environment header when MyFeedUrlUtil supplies a non-empty value, then
 * enqueues it. Add and delete hand the caller's Callback the raw response. isFavorite and
 * listFavorites wrap the response in their own Callback and deliver the parsed result through the
 * listener interfaces declared here, reading the parser they created for that request.
 */
package com.hm.features.favorites;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.myfeed.MyFeedUrlUtil;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.SiteErrorUtil;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.FavoriteUtil;

import java.util.Collection;

public class FavoritesManager {

    /**
     * onFavoritesLoaded receives the parsed list on success; onFavoritesFailedLoading covers
     * failures except a closed online store, which gets neither call.
     */
    public interface OnFavoritesLoadedListener {
        void onFavoritesLoaded(Collection<Favorite> favorites);

        void onFavoritesFailedLoading();
    }

    private static Gson mGson = new Gson();


    public static void addFavorite(String articleCode, Context context, Callback callback) {
        FavoritesParser parser = new FavoritesParser();
        // Body is a JSON object with referenceid set to the article code and feeditemtype
        // "ARTICLE".
        String itemToPut = mGson.toJson(new AddFavoriteRequest(articleCode));
        // The PUT goes to the collection URL built with a null article code; the code travels in
        // the body, unlike delete and isFavorite, which put it in the URL.
        String url = getFavoritesUrlForPut(context);

        HmRequest.Builder request = new HmRequest.Builder(context)
                .put(itemToPut, context.getString(R.string.http_header_type_json))
                .url(url).parser(parser)
                .serviceType(WebService.SERVICE_TYPE_NORMAL);

        String selectedEnvHeader = MyFeedUrlUtil.getAppSelectedEnvHeader(context);
        if (!TextUtils.isEmpty(selectedEnvHeader)) {
            request.customHeader(Pair.create(context.getString(R.string.http_header_app_selected_env), selectedEnvHeader));
        }

        request.create().enqueue(callback);
    }

    public static void deleteFavorite(String articleCode, Context context, Callback callback) {
        // Delete sends no body; the article is identified only by the URL.
        String url = MyFeedUrlUtil.getFavoritesUrl(context, articleCode);
        HmRequest.Builder request = new HmRequest.Builder(context)
                .delete()
                .parser(new FavoritesParser())
                .url(url)
                .serviceType(WebService.SERVICE_TYPE_NORMAL);

        String selectedEnvHeader = MyFeedUrlUtil.getAppSelectedEnvHeader(context);
        if (!TextUtils.isEmpty(selectedEnvHeader)) {
            request.customHeader(Pair.create((context.getString(R.string.http_header_app_selected_env)), selectedEnvHeader));
        }

        request.create().enqueue(callback);
    }

    private static String getFavoritesUrlForPut(Context context) {
        return MyFeedUrlUtil.getFavoritesUrl(context, null);
    }

    public interface IsFavoriteListener {
        void isFavorite(boolean isFav);
    }

    /**
     * Finds if a specific article is set as favorite or not.
     *
     * @param articleCode         The article code to look up
     * @param context             The context for this call
     * @param isFavoriteListener  The listener to be called
     */
    public static void isFavorite(String articleCode, Context context, final IsFavoriteListener isFavoriteListener) {
        String url = MyFeedUrlUtil.getFavoritesUrl(context, articleCode);
        final FavoritesParser favoritesParser = new FavoritesParser();
        HmRequest.Builder request = new HmRequest.Builder(context)
                .get()
                .parser(favoritesParser)
                .url(url)
                .serviceType(WebService.SERVICE_TYPE_NORMAL);

        String selectedEnvHeader = MyFeedUrlUtil.getAppSelectedEnvHeader(context);
        if (!TextUtils.isEmpty(selectedEnvHeader)) {
            request.customHeader(Pair.create((context.getString(R.string.http_header_app_selected_env)), selectedEnvHeader));
        }

        // The listener is called only when the response succeeds and a favorite was parsed;
        // failures produce no call at all, so callers get nothing back in that case.
        request.create().enqueue(new Callback() {
            @Override
            public void onResponse(HmResponse response) {
                if(response.isSuccess()){
                    Favorite favorite =  favoritesParser.getSingleFavorite();
                    if(favorite != null){
                        isFavoriteListener.isFavorite(favorite.isFavorite());
                    }
                }
            }
        });
    }

    public static void listFavorites(final Context context, final OnFavoritesLoadedListener onFavoritesLoadedListener) {
        final FavoritesListParser favoritesListParser = new FavoritesListParser();
        final String url = MyFeedUrlUtil.getFavoritesUrl(context, null);
        // A stored merge token is sent as the hm-track-token-nologin header and cleared after a
        // successful list.
        String mergeToken = FavoriteUtil.getMergeToken(context);

        HmRequest.Builder request = new HmRequest.Builder(context)
                .get()
                .url(url)
                .parser(favoritesListParser)
                .serviceType(WebService.SERVICE_TYPE_NORMAL);

        if (mergeToken != null) {
            request.customHeader(Pair.create("hm-track-token-nologin",
                    mergeToken));
        }

        String selectedEnvHeader = MyFeedUrlUtil.getAppSelectedEnvHeader(context);
        if (!TextUtils.isEmpty(selectedEnvHeader)) {
            request.customHeader(Pair.create((context.getString(R.string.http_header_app_selected_env)), selectedEnvHeader));
        }

        request.create().enqueue(new Callback() {
            @Override
            public void onResponse(HmResponse response) {
                if (onFavoritesLoadedListener != null) {
                    if (response.isSuccess()) {
                        // Cleared only on success, so a failed request keeps the token for the
                        // next attempt.
                        FavoriteUtil.setMergeToken(null, context);
                        onFavoritesLoadedListener.onFavoritesLoaded(favoritesListParser.getFavoritesList());
                    }else if (response.getHMError() != null && response.getHMError().getCode() == HMError.ONLINE_STORE_CLOSED) {
                        HMError hmError =response.getHMError();
                        SiteErrorUtil.displayBlockingMessage(context, Texts.get(context, "shop.closed.header") , hmError.getMessage());
                    } else {
                        onFavoritesLoadedListener.onFavoritesFailedLoading();
                    }
                } else {
                    // With no listener the response is only logged and the merge token is not
                    // cleared.
                    DebugUtils.log("favorites loaded listener is null");
                }
            }
        });

    }

    /**
     * JSON body for the add request; feedItemType is fixed to "ARTICLE" for every request.
     */
    private static class AddFavoriteRequest {

        @SerializedName(value = "referenceid")
        private String referenceId;

        @SerializedName(value = "feeditemtype")
        private String feedItemType = "ARTICLE";

        public AddFavoriteRequest(String articleCode) {
            referenceId = articleCode;
        }

    }
}
