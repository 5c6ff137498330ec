package com.hm.merch.recommended;

import android.content.Context;

import com.hm.app.HMError;
import com.hm.features.ugc.model.PostsModel;
import com.hm.features.ugc.parser.UgcParser;
import com.hm.merch.related.RelatedProduct;
import com.hm.merch.stylewith.StyleWithGroup;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class handles loading and parsing the recommended/related products
 * and UGC Posts on PDP.To be precise, this loader loads the recommended products
 *  if they exist, along with respective titles.
 */
public class RecommendedLoader
    {

        /**
         * Loading of recommendedProducts has not initiated.
         */
        public static final int STATE_NOT_LOADED = 0;

        /**
         * Loading has been initiated, not complete yet.
         */
        public static final int STATE_LOADING = 1;

        /**
         * Loading successfully complete, call getter for product and title list.
         */
        public static final int STATE_LOADED_SUCCESS = 2;

        /**
         * Loading attempt failed.
         */
        public static final int STATE_LOADED_FAIL = 3;

        /**
         * Loading successful, but no relatedProducts .
         */
        public static final int STATE_LOADED_EMPTY = 4;

        // Member variables
        private boolean mCancelled = false;

        /**
         * Written by the background thread and read from callers' threads without synchronization;
         * its values are the STATE_ constants above.
         */
        private int mState = STATE_NOT_LOADED;

        private HMError mError;

        /**
         * A different URL from this one resets all cached results before loading.
         */
        private volatile String mLastUsedURL = null;

        /**
         * Replaced wholesale by the parser's map on success; callers holding the old reference
         * keep the old data.
         */
        private Map<PraCategory, List<RelatedProduct>> mRelatedProductsMap = new HashMap<>();

        private Map<PraCategory, String> mRelatedProductsTitlesMap = new HashMap<>();

        private List<StyleWithGroup> mStyleWithGroups = null;

        private List<PostsModel> mMediaModelList = new ArrayList<>();

        /**
         * Shared by the product and UGC loads, so it holds the status of whichever response
         * finished last.
         */
        private int mParserStatus;

        private Context mContext;

        private RecommendedLoaderListener mListener;

        public RecommendedLoader(Context context) {
            mContext = context;
        }

        /**
         * Returns the list of mediaModels.
         * 
         * @return List Returns The list of mediaModels in the object.
         */
        public List<PostsModel> getMediaModelList() {
            return mMediaModelList;
        }

        /**
         * Adds a RecommendedLoaderListener.
         * 
         * @param listener
         *            RecommendedLoaderListener can be added.
         */
        public void addRecommendedLoaderListener(RecommendedLoaderListener listener) {
            // Only one listener is kept; a later call replaces the earlier one. Loads dereference
            // it without a null check, so it must be set first.
            mListener = listener;
        }

        /**
         * Returns the last hmError got from any operation of this instance.
         * 
         * @return HMError Returns the hmError value.
         */
        public HMError getError() {
            return mError;
        }

        /**
         * Returns the styleWithGroups, possibly null or an empty list.
         * 
         * @return List Returns The styleWithGroups.
         */
        public List<StyleWithGroup> getStyleWithGroups() {
            return mStyleWithGroups;
        }

        /**
         * Returns the map of relatedProducts, possibly containing a size 0 list.
         * 
         * @return Map Returns the map of relatedProductsMap.
         */
        public Map<PraCategory, List<RelatedProduct>> getRelatedProductsMap() {
            return mRelatedProductsMap;
        }

        /**
         * Returns the map of relatedProductsTitles.
         * 
         * @return Map Returns the map of relatedProductsTitlesMap.
         */
        public Map<PraCategory, String> getRelatedProductsTitlesMap() {
            return mRelatedProductsTitlesMap;
        }

        /**
         * Returns the title of relatedProduct at category, possibly null.
         * 
         * @param category Category of title to get.
         * 
         * @return String Returns the title string for the specified category.
         */
        public String getTitle(PraCategory category) {
            return mRelatedProductsTitlesMap.get(category);
        }

        /**
         * Returns the state of the loader.
         * 
         * @return int Returns the state of the loader.
         */
        public int getState() {
            return mState;
        }

        /**
         * Loads the relatedProducts and titles, calls listener when complete.
         * 
         * @param url Url of merch service.
         */
        public void loadRecommendedProducts(final String url) {

            // reset loader to initial values, if loading with new URL
            if (!url.equals(mLastUsedURL)) {
                // Clearing first means the cached-result check below cannot return data that
                // belongs to another URL.
                resetLoader();
                mLastUsedURL = url;
            }
            // A cached non-empty result is reported again at once through the listener on the
            // caller's thread, with no new request.
            if ((mRelatedProductsMap != null && mRelatedProductsMap.size() > 0)
                            || mStyleWithGroups != null) {
                // Done:
                // Previous load is still applicable
                mListener.onLoadingComplete(mParserStatus);
                return;
            }
            // FAIL, EMPTY and NOT_LOADED fall through and start a new request, so a failed or
            // empty load is retried on the next call.
            if (mState == STATE_LOADING || mState == STATE_LOADED_SUCCESS) {
                // Load is already in progress or done
                return;
            }
            // Start loading process
            mState = STATE_LOADING;

            // The request runs off the calling thread; every listener callback from here on
            // arrives on this background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // mCancelled is only read here and never set in this class, so this branch
                    // applies only if it becomes true.
                    if (mCancelled) {
                        mState = STATE_NOT_LOADED;
                        return;
                    }
                    RecommendedProductsParser parser = new RecommendedProductsParser(mContext);
                    HmResponse response = new HmRequest.Builder(mContext)
                                    .get()
                                    .url(url)
                                    .serviceType(WebService.SERVICE_TYPE_V2)
                                    .parser(parser)
                                    .create()
                                    .execute();
                    if (!url.equals(mLastUsedURL)) {
                        // A newer URL has been requested since; this result no longer applies.
                        return;
                    }
                    mParserStatus = response.getStatus();
                    mError = response.getHMError();
                    // The parser's results are only read on success; on failure the maps keep
                    // their reset or earlier contents.
                    if (response.isSuccess()) {
                        mRelatedProductsMap = parser.getRelatedProductsMap();
                        mStyleWithGroups = parser.getStyleWithGroups();
                        mRelatedProductsTitlesMap = parser.getRelatedProductsTitles();
                        // Mark as empty when neither related products nor style groups were found
                        if (mRelatedProductsMap.size() <= 0
                                        && (mStyleWithGroups == null || mStyleWithGroups.size() <= 0)) {
                            // EMPTY is not treated as done by the guard above, so the same URL is
                            // requested again on the next call.
                            mState = STATE_LOADED_EMPTY;
                        } else {
                            mState = STATE_LOADED_SUCCESS;
                        }
                        mListener.onLoadingComplete(mParserStatus);
                    } else {
                        mState = STATE_LOADED_FAIL;
                        if (mError != null) {
                            // With no HMError, a fixed metrics summary and a localized generic
                            // text are reported instead.
                            mListener.onRecommendedProductError(mError.getMetricsMessage(), mError.getUserFriendlyMessage(mContext));
                        } else {
                            mListener.onRecommendedProductError("general something wrong", Texts.get(mContext, "general.something.wrong"));
                        }
                    }
                }
            })
            .start();
        }

        /**
         * Resets the values to default.
         */
        public void resetLoader() {
            mState = STATE_NOT_LOADED;
            // Clears the map objects in place; if a parser's maps were assigned on success, that
            // parser's maps are cleared too.
            mRelatedProductsMap.clear();
            mMediaModelList.clear();
            mRelatedProductsTitlesMap.clear();
            mStyleWithGroups = null;
        }

        /**
         * Loads the UGC Posts and calls listener when complete.
         * 
         * @param url Url of merch service.
         */
        public void loadUgcOnPdp(final String url){

            // No loading state is tracked for UGC, so each call starts a new request even when one
            // is already running.
            new Thread(new Runnable() {
                @SuppressWarnings("boxing")
                @Override
                public void run() {

                    UgcParser ugcParser = new UgcParser(mContext);
                    HmResponse response = new HmRequest.Builder(mContext)
                                    .get()
                                    .url(url)
                                    .serviceType(WebService.SERVICE_TYPE_V2)
                                    .parser(ugcParser)
                                    .create()
                                    .execute();
                    mParserStatus = response.getStatus();
                    // A failed UGC response calls no listener method, so the caller gets no signal
                    // for it.
                    if (response.isSuccess()) {
                        mMediaModelList.clear();
                        // The cleared list is replaced by the parser's list, so the clear above
                        // only affects callers still holding the old reference.
                        mMediaModelList = ugcParser.getUgcModel().getPosts();
                        mListener.onUgcLoadingComplete(mParserStatus);
                    }
                }
            })
            .start();
        }
    }
