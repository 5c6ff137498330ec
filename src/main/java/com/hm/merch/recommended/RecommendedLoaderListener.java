package com.hm.merch.recommended;

/**
 * Should be implemented by any object which wants to be notified about the 
 * loading status.
 */
public interface RecommendedLoaderListener
    {

        /**
         * callback interface which is called by RecommendedLoader after it parsed the products.
         * @param status Status after parsing of products.
         * 
         */
        void onLoadingComplete(int status);

        /**
         * callback interface which is called by RecommendedLoader after it parsed the ugc products.
         * @param status Status after parsing the ugc Posts.
         * 
         */
        void onUgcLoadingComplete(int status);

        /**
         * Called if service fails to fetch recommended products.
         * 
         * @param summary Message for metrics
         * @param message Message for quick view viewer
         */
        void onRecommendedProductError(String summary, String message);
    }
