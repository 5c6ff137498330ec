package com.hm.cms.util;

import android.content.Context;

import com.hm.utils.ScreenUtils;

/**
 * Utility class for CMS pages.
 */
public class CmsPageUtils {

    /**
     * The width of the cms story the pixels must be scaled to.
     */
    private static final float EXPECTED_SCREEN_WIDTH_DPS = 385f;

    /**
     * The scaling factor. Cached to avoid recomputation.
     */
    private static float sPixelConversionFactor;

    /**
     * Convert pixels specified in resources to real device pixels in the context of CMS.
     * 
     * @param cmsPixels
     *            The number of pixels as specified in resources.
     * @param context
     *            the context to use
     * @return the scaled value
     */
    public static int convertPixels(float cmsPixels, Context context) {
        // Zero is used to mean not yet computed; the factor is cached once and later screen width
        // changes are not picked up.
        if (sPixelConversionFactor == 0) {
            sPixelConversionFactor = ScreenUtils.getScreenWidth(context) / EXPECTED_SCREEN_WIDTH_DPS;
        }

        // Truncates toward zero; on a 1080 px wide screen the factor is about 2.805, so 100 CMS
        // pixels become 280.
        return (int) (cmsPixels * sPixelConversionFactor);
    }
}
