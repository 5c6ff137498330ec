/*
 * Holds a view-products component: a label text and a list of article codes, reporting the
 * ViewProduct API type. The constructor sets only the text; nothing here sets the article codes.
 */
package com.hm.cms.component.viewproducts;

import com.hm.cms.component.CmsApiComponent;

import java.util.List;

public class ViewProductsModel implements CmsApiComponent {

    private String viewProductsText;
    private List<String> articleCodes;

    public List<String> getArticleCodes() {
        return articleCodes;
    }

    public ViewProductsModel(String viewproductsText){
        viewProductsText = viewproductsText;
    }

    String getText(){
        return viewProductsText;
    }

    @Override
    public ApiComponentType getType() {
        return ApiComponentType.ViewProduct;
    }
}
