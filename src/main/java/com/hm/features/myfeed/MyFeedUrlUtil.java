package com.hm.features.myfeed;

import android.content.Context;
import android.text.TextUtils;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.preview.PreviewUtils;
import com.hm.utils.LocalizationFramework;

/**
 * This class creates URLs for different aspects of 'MyFeed'
 *
 */
public class MyFeedUrlUtil {

    /**
     * The scheme comes from the preview settings and is prefixed to the host read from the app
     * properties.
     */
    private static String getBaseUrl(Context context) {
        String baseUrl = HMProperties.getProperty(context, context.getString(R.string.mystyle_hostname));

        return PreviewUtils.getScheme(context) + baseUrl;
    }

    /**
     * Returns the my feed url for the mystyle service. If the optional argument
     * for the department is not null or empty, the url is appended with a
     * department restriction.
     *
     * @param pContext The context the call is made from.
     * @param pDepartment An optional parameter for the department to restrict the my style list to.
     * @return The requested my style list request url.
     */
    public static String getMyFeedUrl(Context pContext, String pDepartment) {
    	// The template takes the country first, then the language. The department is appended as
    	// "&department=", so the template must already contain a query string.
    	String url = String.format(pContext.getString(R.string.url_my_feed_my_style),
                LocalizationFramework.getLocaleCountry(pContext),
                LocalizationFramework.getLocaleLanguage(pContext));
        
        // A null or empty department leaves the url unrestricted.
        if (!TextUtils.isEmpty(pDepartment)) {
        	url += "&department=" + pDepartment;
		}
        
        return getBaseUrl(pContext) + url;
    }

    /**
     * Returns the favorite url for the mystyle service. If the optional argument
     * for the department is not null or empty, the url is appended with a
     * department restriction.
     *
     * @param pContext The context the call is made from.
     * @param pDepartment An optional parameter for the department to restrict the my style list to.
     * @return The requested my style list favorites url.
     */
    public static String getFavoritesUrl(Context pContext, String pDepartment) {
    	String language = LocalizationFramework.getLocaleLanguage(pContext);
    	String country = LocalizationFramework.getLocaleCountry(pContext);
    	String urlTemplate = pContext.getString(R.string.url_favorites);
    	
    	// For favorites, the department is added as a path segment rather than a query parameter.
    	if (!TextUtils.isEmpty(pDepartment)) {
    		urlTemplate = urlTemplate.concat("/").concat(pDepartment);
		}
    	
    	// The query part is added after the optional department segment. The "ur" parameter is
    	// always "true".
    	String url = String.format(getBaseUrl(pContext) + urlTemplate
    			+ "?language=%s&country=%s&ur=%s", language, country, true);
    	return url;
    }
    
    /**
     * A backend chosen in the preview settings overrides the default secure base url. Returns an
     * empty string rather than null.
     */
    public static String getAppSelectedEnvHeader(Context context) {
        String environment = context.getString(R.string.base_url_secure);

        String selectedEnv = PreviewUtils.getSetting(context, "com.hm.preview.EXTRA_BACKEND");

        if (null != selectedEnv) {
            environment = selectedEnv;
        }
        return environment == null ? "" : environment;
    }
}
