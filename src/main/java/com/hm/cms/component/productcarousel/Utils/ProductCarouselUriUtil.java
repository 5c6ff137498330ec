/*
 * Builds the request URL for a recommended-products carousel, and holds no state.
 * getProductCarouselUrl first joins the article list and the pinned product's fields into one
 * string. It then fills one of two string-resource argument templates with that string and the
 * department, the optional colour, sort, mode and page. Finally it appends the result to the base
 * URL resource and passes it through WebService.buildUrl.
 */
package com.hm.cms.component.productcarousel.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.hm.R;
import com.hm.scom.WebService;
import com.hm.utils.StringUtil;

import java.util.List;

public class ProductCarouselUriUtil {

    /**
     * The product fields go only into the pinned-product string. The department, colour, sort,
     * mode and page go straight into the argument template.
     */
    public static String getProductCarouselUrl(final Context context,final String pDept,final List<String> pArticles,
                                             final String pProductId, final String productName, final String productPrice,
                                             final String productColor, final String productSize, final String imageUrl,
                                             final String pColor,final String sort,final String mode,
                                             final String page) {

        String pinnedProduct = getPinnedProduct(pArticles, pProductId, productName, productPrice, productColor, productSize, imageUrl);
        // The base URL and the argument template both come from string resources, so the locale
        // and configuration in the given Context decide the exact text.
        String url = context.getString(R.string.recommended_products_dept_url) + getProductCarouselUrlArgs(context, pDept, pinnedProduct, pColor, sort, mode, page);
        return WebService.buildUrl(context, url, true, true);
    }

    private static String getProductCarouselUrlArgs(Context context,String pDept,String pinnedProduct, String pColor,String sort,String mode,String page) {
        // TextUtils.isEmpty is true for both null and "", so either value picks the template
        // without a colour slot. Any other value is formatted into the colour template between the
        // pinned product and sort.
        return TextUtils.isEmpty(pColor) ? context.getString(R.string.url_product_carousel_recommended_products_args_with_out_color, pDept, pinnedProduct, sort, mode, page) :
                context.getString(R.string.url_product_carousel_recommended_products_args_with_color, pDept, pinnedProduct, pColor, sort, mode, page);
    }

    // Joins the article list and the pinned product's fields with an encoded "|" separator.
    private static String getPinnedProduct(final List<String> realArticles,final String articleId,
                                           final String productName,final String productPrice,
                                           final String productColor,final String productSize,
                                           final String imageUrl) {
         // The separator is computed once and reused between every pair of fields, so all six
         // joins use the same encoded form.
         String separator=StringUtil.encodeValue("|");
         // Name, price and colour pass through encodeValue, while the article id, size and image
         // URL pass only through replaceNull. The order of the fields here is the order in the
         // resulting string.
         String pinnedProduct=StringUtil.replaceNull(StringUtil.parameterListToString(realArticles)+separator+ StringUtil.replaceNull(articleId)+separator+
                                 StringUtil.encodeValue(productName)+separator+
                                 StringUtil.encodeValue(productPrice)+separator+
                                 StringUtil.encodeValue(productColor)+separator+
                                 StringUtil.replaceNull(productSize)+separator+
                                 StringUtil.replaceNull(imageUrl));
        // An empty result is replaced by a single space, so the template never receives an empty
        // pinned-product value.
        return   TextUtils.isEmpty(pinnedProduct) ?" " :pinnedProduct;

    }


}
