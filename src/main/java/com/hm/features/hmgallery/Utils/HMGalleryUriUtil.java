/*
 * Builds request URLs by filling string-resource templates with other resource values and with
 * values read from HMProperties. Each method looks up the auth token property itself, so callers
 * pass only ids, paths or counts. The order of arguments in each call must match the placeholders
 * of its template resource.
 */
package com.hm.features.hmgallery.Utils;

import android.content.Context;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.features.ugc.model.PostsModel;

/**
 * Urls are created here
 */
public class HMGalleryUriUtil
{
    /**
     * Both the customer id and the auth token come from properties, so this needs only a Context.
     */
    public static String getCategoriesUrl(Context context)
    {
        String customerId = HMProperties.getProperty(context, context.getString(R.string.hmrest_app_hmgallery_request_customerid));
        String authToken = HMProperties.getProperty(context, context.getString(R.string.hmrest_app_hmgallery_request_authtoken));
        return context.getString(R.string.olapic_categories_url,
                context.getString(R.string.olapic_base_url),
                context.getString(R.string.olapic_customers),
                customerId,
                context.getString(R.string.olapic_categories),
                authToken,
                context.getString(R.string.olapic_version));
    }

    /**
     * Unlike getCategoriesUrl, the customer id comes from the caller. maxMedia is turned into text
     * for the template, for example 20 becomes "20".
     */
    public static String getMediaUrl(Context context, String customerId, String categoryUniqueId, int maxMedia)
    {
        String authToken = HMProperties.getProperty(context, context.getString(R.string.hmrest_app_hmgallery_request_authtoken));
        return context.getString(R.string.olapic_media_url,
                context.getString(R.string.olapic_base_url),
                customerId,
                categoryUniqueId,
                context.getString(R.string.olapic_media),
                context.getString(R.string.olapic_sorting_option),
                context.getString(R.string.olapic_version),
                authToken,
                context.getString(R.string.olapic_rights_given),
                context.getString(R.string.olapic_include_tagged_galleries),
                String.valueOf(maxMedia));
    }

    /**
     * Fills the template with the https resource, the given path and the page number; no auth
     * token is added.
     */
    public static String getHrefLinkUrl(Context context, String path, int page)
    {
        return context.getString(R.string.olapic_href_url,
                context.getString(R.string.https),
                path,
                String.valueOf(page));
    }

    public static String getMediaProductUrl(Context context, String mediaID)
    {
        String authToken = HMProperties.getProperty(context, context.getString(R.string.hmrest_app_hmgallery_request_authtoken));
        // The version and token are first formatted into a parameter string with a shared
        // template, and that string is then passed as a single argument.
        String mediaProductParams = context.getString(R.string.olapic_product_version_and_auth_token_params,
                context.getString(R.string.olapic_version),
                authToken);

        return context.getString(R.string.olapic_media_products_url,
                context.getString(R.string.olapic_base_url),
                context.getString(R.string.olapic_media),
                mediaID,
                context.getString(R.string.olapic_stream),
                mediaProductParams
        );
    }

    public static String getSingleMediaUrl(Context context, String mediaID)
    {
        String authToken = HMProperties.getProperty(context, context.getString(R.string.hmrest_app_hmgallery_request_authtoken));
        String singleMediaParams = context.getString(R.string.olapic_product_version_and_auth_token_params,
                context.getString(R.string.olapic_version),
                authToken);

        // Same parameter template as getMediaProductUrl. Here "?" is joined to the media id before
        // the parameters follow.
        return context.getString(R.string.olapic_single_media_url,
                context.getString(R.string.olapic_base_url),
                context.getString(R.string.olapic_media),
                mediaID + "?",
                singleMediaParams
        );
    }

    /**
     * The token is chosen only by whether postsModel is null; nothing else in postsModel is read.
     * Non-null uses the UGC token property, and null uses the gallery token.
     */
    public static String getReportPhotoUrl(Context context, String idNumber, PostsModel postsModel)
    {
        String authToken;
        if (postsModel != null)
        {
            authToken = HMProperties.getProperty(context, context.getString(R.string.pdp_ugc_request_authtoken));
        }
        else
        {
            // Needed for HMGallery
            authToken = HMProperties.getProperty(context, context.getString(R.string.hmrest_app_hmgallery_request_authtoken));
        }

        return context.getString(R.string.olapic_report_photo_url,
                context.getString(R.string.olapic_base_url),
                context.getString(R.string.olapic_media),
                idNumber,
                context.getString(R.string.olapic_reports),
                context.getString(R.string.olapic_version),
                authToken);
    }
}
