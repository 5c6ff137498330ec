/*
 * Parses a merch content response whose "areas" array holds recommendation areas. For each area,
 * the type string is mapped to a PraCategory, and its displayArticles are parsed by a
 * DisplayProductsParser and turned into RelatedProduct objects. PRA9 areas become StyleWithGroups
 * that carry the area id. Every other accepted area is stored in a map keyed by category. Titles
 * are recorded per category for all accepted areas. The maps and group list accumulate across
 * handleJsonData and parseProducts calls, while the title, type and inner parser hold only the
 * most recently parsed area.
 */
package com.hm.merch.recommended;

import android.content.Context;
import android.text.TextUtils;

import com.hm.features.store.products.DisplayProductsParser;
import com.hm.features.store.products.Product;
import com.hm.merch.related.RelatedProduct;
import com.hm.merch.stylewith.StyleWithGroup;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.JSONUtils;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Parser which can parse recommended product information from the merch content service leaving
 * out Article details.
 */
public class RecommendedProductsParser implements JsonHandler
    {

        /**
         * A later area of the same type replaces the earlier list. An area without a type is
         * stored under the null key, which HashMap allows.
         */
        private Map<PraCategory, List<RelatedProduct>> mRelatedProductsMap = new HashMap<>();

        /**
         * One group is appended per PRA9 area, so several PRA9 areas yield several groups.
         */
        private List<StyleWithGroup> mStyleWithGroups               = new ArrayList<>();

        /**
         * Unlike the products map, this also gets an entry for PRA9 areas.
         */
        private Map<PraCategory, String> mRelatedProductsTitles            = new HashMap<>();

        private static final String  KEY_AREAS   = "areas";

        private static final String  KEY_ARTICLES   = "displayArticles";

        private static final String  KEY_TITLE   = "title";
        
        private static final String  KEY_TYPE   = "type";
        
        private static final String  KEY_ID   = "id";

        /**
         * Overwritten by each parseArea call, and read through getTitle and getAreaType.
         */
        private String               mTitle;

        private String             mAreaType;

        /**
         * Recreated for each area, so getProducts reflects only the last area parsed.
         */
        private DisplayProductsParser mDisplayProductsParser;

        private JSONUtils            mJSONUtils     = new JSONUtils();

        private UrlUtil              mUrlUtil       = new UrlUtil();

        private final Context       mContext;

        /**
         * Default constructor.
         * 
         * @param context Context
         */
        public RecommendedProductsParser(Context context) {
            mContext = context;
        }

        /**
         * Create a related product object and parses recommended product.
         * 
         * @param data
         *            The data which needs to be parsed.
         */
        @Override
        public void handleJsonData(String data) throws JSONException {
            // Throws JSONException if the data is not a JSON object; callers then get no partial
            // results from this call.
            JSONObject dataObject = new JSONObject(data);
            JSONArray areas = mJSONUtils.getJSONArray(dataObject, KEY_AREAS);

            // Iterate through areas
            for (int areaIndex = 0; areaIndex < areas.length(); areaIndex++) {
                parseArea(mJSONUtils.getJSONObject(areas, areaIndex));
            }
        }

        /**
         * Parses display products within JSONObject.
         * 
         * @param jsonObject JSONObject having target products
         */
        public void parseProducts(JSONObject jsonObject) {
            // Has the same effects as one loop pass in handleJsonData, so results add to anything
            // parsed before.
            parseArea(jsonObject);
        }

        private void parseArea(JSONObject dataObject) {

            // Type, title and products are read before the category is checked. An area that is
            // later skipped therefore still overwrites mTitle, mAreaType and the products returned
            // by getProducts.
            mAreaType = mJSONUtils.getString(dataObject, KEY_TYPE);
            JSONArray articles = mJSONUtils.getJSONArray(dataObject, KEY_ARTICLES);
            mTitle = mJSONUtils.getString(dataObject, KEY_TITLE);
			mDisplayProductsParser =  new DisplayProductsParser(mContext);
			mDisplayProductsParser.parseProducts(articles);
			List<Product> products = mDisplayProductsParser.getProducts();

			// Unknown area types are skipped; a missing type maps to a null category
            PraCategory areaCategory;
            if (mAreaType != null)
                {
                try {
                    // valueOf needs an exact, case-sensitive constant name. For example, "PRA3"
                    // maps, but "pra3" or "PRA2" throws.
                    areaCategory = PraCategory.valueOf(mAreaType);
                }
                catch (IllegalArgumentException e) {
                    DebugUtils.error(
                            "Error trying to create PraCategory from nonexistent type name, not including this area (name: " + mAreaType + ")",
                            e);
                    // The unknown area is dropped without touching either map or the style-with
                    // groups.
                    return;
                }
                
                }
            else {
                areaCategory = null;
                }
            // For example, an area of type "PRA9" with id X adds a group whose media code is X,
            // not a map entry.
            if (areaCategory == PraCategory.PRA9) {
                String styleWithTargetId = mJSONUtils.getString(dataObject, KEY_ID);
                mStyleWithGroups.add(buildStyleWithGroups(products, styleWithTargetId));
            } else {
                mRelatedProductsMap.put(areaCategory, buildRelatedArticles(products));
            }
            
            mRelatedProductsTitles.put(areaCategory, mTitle);
        }
        
        private StyleWithGroup buildStyleWithGroups(List<Product> products, String styleWithTargetId){
            // Define related groups
            StyleWithGroup styleWithGroup = new StyleWithGroup();
            styleWithGroup.setMediaCode(styleWithTargetId);

            for (Product product : products) {
                styleWithGroup.addArticle(createRelatedProduct(product));
            }
            return styleWithGroup;
        }
        
        private ArrayList<RelatedProduct> buildRelatedArticles(List<Product> products) {
            // Define related groups
            ArrayList<RelatedProduct> relatedItems = new ArrayList<RelatedProduct>();
            for (Product product : products)
                {
                relatedItems.add(createRelatedProduct(product));
                }

            return relatedItems;
        }

        /**
         * Copies fields one by one. The image URL uses the primary image path when it is non-empty
         * and falls back to the secondary one, and both go through createImageUrl.
         */
        private RelatedProduct createRelatedProduct(Product product) {
            RelatedProduct relProduct = new RelatedProduct();
            relProduct.setESalesTicket(product.getESalesTicketId());
            relProduct.setName(product.getName());
            relProduct.setProductCode(product.getProductCode());
            relProduct.setArticleCode(product.getArticleCode());
            relProduct.setDescription(product.getDescription());
            String imagePath = !TextUtils.isEmpty(product.getPrimaryImageUrl()) ? mUrlUtil.createImageUrl(mContext, product.getPrimaryImageUrl())
                            : mUrlUtil.createImageUrl(mContext, product.getSecondaryImageUrl());
            relProduct.setImageUrl(imagePath);
            relProduct.setImageType(product.getImageType());
            relProduct.setPrice(product.getPrice());
            relProduct.setOldPrice(product.getOldPrice());
            relProduct.setMultiPrice(product.isMultiPrice());
            return relProduct;
        }

        /**
         * Returns the value of "styleWithGroups".
         * 
         * @return List<StyleWithGroup> Returns the styleWithGroups.
         */
        public List<StyleWithGroup> getStyleWithGroups() {
            return mStyleWithGroups;
        }

        /**
         * Returns the map of relatedProducts.
         * @return Map Returns the map of relatedProductsMap.
         */
        public Map<PraCategory,List<RelatedProduct>> getRelatedProductsMap() {
            return mRelatedProductsMap;
        }

        /**
         * Returns the map of relatedProductsTitles.
         * 
         * @return Map Returns the map of relatedProductsTitles.
         */
        public Map<PraCategory, String> getRelatedProductsTitles() {
            return mRelatedProductsTitles;
        }

        /**
         * Returns the products of the last parsed area.
         * 
         * @return List of Product.
         */
        public List<Product> getProducts() {
            // Gives an empty list before any area has been parsed, instead of null.
            return mDisplayProductsParser != null ? mDisplayProductsParser.getProducts() : Collections.<Product>emptyList();
        }

        /**
         * Returns the title of recommended product.
         * 
         * @return String Returns the title.
         */
        public String getTitle() {
            // Gives a single space in place of a null or empty title, so callers always get a
            // non-empty string.
            return TextUtils.isEmpty(mTitle) ? " " : mTitle;
        }
        
        public String getAreaType() {
            // Uses the same single-space fallback for a missing or empty area type.
            return TextUtils.isEmpty(mAreaType) ? " " : mAreaType;
        }
    }
