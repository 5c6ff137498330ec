/*
 * Turns product JSON objects from a store listing into Product instances. parseProducts walks an
 * array, hands each object to parseProduct and appends each result to a list that lives for the
 * whole parser, which getProducts then returns. parseProduct can also be called on its own, as
 * GiftCardParser does, without touching that list. It reads codes, name, price info, promotion
 * text and both images, builds a Product, then lets the private add helpers attach tracking ids,
 * colour swatches, categories, visual and textual markers and sizes. Image and fabric URLs pass
 * through UrlUtil with the Context given at construction, and marker colours come from Texts with
 * that same Context.
 */
package com.hm.features.store.products;

import android.content.Context;
import android.text.TextUtils;

import com.hm.text.Texts;
import com.hm.utils.json.JSONUtils;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayProductsParser {

	/**
	 * Keys read from each product object; many of them, such as the price, swatch, marker and size
	 * fields, are looked up inside child objects or arrays rather than at the top level.
	 */
	private static final String PRODUCT_CODE = "productNumber";

	private static final String COLOUR = "colour";
	private static final String SWATCHES = "availableSwatches";
	private static final String PRICE = "formattedPrice";
	private static final String ON_SALE = "onSale";
	private static final String FABRIC_URL = "fabricUrl";
	
	private static final String PROMO_MARKER = "promoMarker";
	
	private static final String CASTOR_PRODUCT_NUMBER = "castorProductNumber";
    private static final String CASTOR_ARTICLE_NUMBER = "castorArticleNumber";
    private static final String ARTICLE_CODE = "articleCode";

	private static final String URL = "url";
	private static final String TYPE = "type";
	private static final String IMAGE_1 = "primaryImage";
	private static final String IMAGE_2 = "secondaryImage";

	private static final String MARKER_TYPE = "markerType";
	private static final String MARKER_TEXT = "markerText";
	
	private static final String NAME = "name";
	private static final String PRIMARY_CATEGORY = "primaryCategory";
    private static final String DEPARTMENTS = "departments";
    private static final String PATH = "path";
    
	private static final String OLD_PRICE = "formattedOldPrice";

	private static final String TEXTUAL_MARKER = "textualMarkers";
	private static final String PRODUCT_MARKER = "productMarker";

	private static final String TRACKING_INFO = "trackingInfo";
	private static final String TICKET_ID = "ticketId";
    private static final String METRIC_CATEGORY_ID = "metricCategoryID";
    private static final String METRIC_PAGE_ID = "metricPageID";

    private static final String FROM_PRICE = "fromPriceText";

    private static final String SIZES = "sizes";
    private static final String SIZES_STOCK_SIZE = "stockSize";
    private static final String SIZES_SIZE_NAME = "sizeName";
    private static final String SIZES_STOCK_STATE = "stockState";
    private static final String SIZES_SDS_SIZE_CODE = "sdsSizeCode";
    private static final String SIZES_SIZE_ROW_ID = "sizeRowId";

    private static final String PRICE_INFO = "priceInfo";

    /**
     * Accumulates every product parsed by parseProducts and is never cleared, so parsing two
     * arrays with the same instance returns both sets in order.
     */
    private final List<Product> mProducts = new ArrayList<>();
	private Context mContext;
	private JSONUtils jsonUtils = new JSONUtils();
	private UrlUtil mUrlUtil = new UrlUtil();

	public DisplayProductsParser(Context context) {
		mContext = context;
	}

	public List<Product> getProducts() {
		return mProducts != null ? mProducts : Collections.<Product> emptyList();
	}

	/**
	 * Entries for which getJSONObject yields null are skipped, so the list can grow by fewer items
	 * than the array holds; an array of three with one such entry adds two products.
	 */
	public void parseProducts(JSONArray productsJsonArray) {
		for (int index = 0; index < productsJsonArray.length(); index++) {
			JSONObject productJsonIndex = jsonUtils.getJSONObject(productsJsonArray, index);
			if (productJsonIndex != null) {
				Product product = parseProduct(productJsonIndex);
				mProducts.add(product);
			}
		}
	}

	/**
	 * Builds one Product without adding it to mProducts. Price fields are read only from the
	 * nested priceInfo object, so without it price and oldPrice stay null and both onSale and
	 * hasFromPrice stay false.
	 */
	public Product parseProduct(JSONObject productJsonIndex) {

		String productCode = jsonUtils.getString(productJsonIndex, PRODUCT_CODE);
		String name = jsonUtils.getString(productJsonIndex, NAME);

        String castorProductNumber = jsonUtils.getString(productJsonIndex, CASTOR_PRODUCT_NUMBER);
        String castorArticleNumber = jsonUtils.getString(productJsonIndex, CASTOR_ARTICLE_NUMBER);
        String articleCode = jsonUtils.getString(productJsonIndex, ARTICLE_CODE);

        String promotionText = getPromotionText(productJsonIndex);

        String price = null, oldPrice = null;
        boolean onSale = false, hasFromPrice = false;
        JSONObject priceInfo = jsonUtils.getJSONObject(productJsonIndex, PRICE_INFO);
        if (priceInfo != null) {
	        price = jsonUtils.getString(priceInfo, PRICE);
	        onSale = jsonUtils.getBoolean(priceInfo, ON_SALE);
	        oldPrice = jsonUtils.getString(priceInfo, OLD_PRICE);
	        // Only presence matters here: any non-null fromPriceText marks the product as having a
	        // from-price, and the text itself is not stored.
	        hasFromPrice = jsonUtils.getString(priceInfo, FROM_PRICE) != null;
        }
        // The promotion flag follows the promoMarker text: null or empty text gives false, while
        // any text such as "-20%" gives true.
        boolean isPromoMarkerPresent = false;
        if(promotionText != null && !promotionText.isEmpty()) {
        	isPromoMarkerPresent = true;
        }

		JSONObject primaryImageJsonObject = jsonUtils.getJSONObject(productJsonIndex, IMAGE_1);
		String imageUrl1 = jsonUtils.getString(primaryImageJsonObject, URL);
		String imageType1 = jsonUtils.getString(primaryImageJsonObject, TYPE);
		// The image path is turned into a full URL through UrlUtil only when present, so a missing
		// primary URL stays null.
		if (imageUrl1 != null) {
			imageUrl1 = mUrlUtil.createImageUrl(mContext, imageUrl1);
		}

		String imageUrl2 = null, imageType2 = null;
        JSONObject secondaryImageJsonObject = jsonUtils.getJSONObject(productJsonIndex, IMAGE_2);
        // The secondary image is optional; without its object both its URL and its type stay null.
        if (secondaryImageJsonObject != null) {
            imageUrl2 = jsonUtils.getString(secondaryImageJsonObject, URL);
            imageType2 = jsonUtils.getString(secondaryImageJsonObject, TYPE);
            if (imageUrl2 != null) {
                imageUrl2 = mUrlUtil.createImageUrl(mContext, imageUrl2);
            }
        }

		Product product = new Product(productCode, articleCode, name, imageUrl1, imageUrl2, price, oldPrice, onSale,
                isPromoMarkerPresent, promotionText, imageType1, imageType2, hasFromPrice);

        product.setSecondaryImageType(imageType2);
        product.setPrimaryImageType(imageType1);
        product.setPrimaryImageUrl(imageUrl1);
		product.setSecondaryImageThumbnailUrl(imageUrl2);

		product.setCastorProductNumber(castorProductNumber);
		product.setCastorArticleNumber(castorArticleNumber);

		// Each helper reads its own section of the same product object and fills the Product in
		// place; most of them leave the Product unchanged when their section is absent.
		addTracking(product, productJsonIndex);
		addColorSwatches(product, productJsonIndex);
		addPrimaryCategory(product, productJsonIndex);
		addVisualMarkers(product, productJsonIndex);
        addTextualMarker(product, productJsonIndex);
        addSizes(product, productJsonIndex);
		return product;
	}

	/**
	 * Ticket id and metric category id come from the trackingInfo child, and each is set only when
	 * non-null, so a missing value never overwrites the Product's field with null.
	 */
	private void addTracking(Product product, JSONObject productJsonIndex) {
		JSONObject trackingInfo = jsonUtils.getJSONObject(productJsonIndex, TRACKING_INFO);
		String ticketId = jsonUtils.getString(trackingInfo, TICKET_ID);
		if (ticketId != null) {
			product.setESalesTicketId(ticketId);
		}
        String categoryId = jsonUtils.getString(trackingInfo, METRIC_CATEGORY_ID);
        if (categoryId != null) {
            product.setMetricsCategoryId(categoryId);
        }
	}
	
	/**
	 * Joins the new-arrival and online-exclusive marker texts, new arrival first, and stores the
	 * result on the Product and on its current article if there is one. For example "New" and
	 * "Online only" give "New, Online only"; only one of them gives that text alone; a non-empty
	 * array holding neither gives an empty string.
	 */
	private void addTextualMarker(Product product, JSONObject productJsonIndex) {
		JSONArray textualMarkers = jsonUtils.getJSONArray(productJsonIndex, TEXTUAL_MARKER);
		if (!jsonUtils.isEmpty(textualMarkers)) {
            String newArrivalText = getTextualMarkerText(textualMarkers, TextualMarkerEnum.NEW_ARRIVALS);
            String onlineExclusiveText = getTextualMarkerText(textualMarkers, TextualMarkerEnum.ONLINE_EXCLUSIVE);
            StringBuilder textualText = new StringBuilder();

            if (newArrivalText != null) {
                textualText.append(newArrivalText);
                if (onlineExclusiveText != null) {
                    textualText.append(", ");
                    textualText.append(onlineExclusiveText);
                }
            } else if (onlineExclusiveText != null) {
                textualText.append(onlineExclusiveText);
            }

            Product.ProductArticle currentArticle = product.getCurrentArticle();
            if (currentArticle != null) {
                currentArticle.textualMarkerText = textualText.toString();
            }
			product.setTextualMarker(textualText.toString());
		}
	}

	/**
	 * Returns the text of the first marker whose markerType equals the enum name ignoring case, so
	 * "new_arrivals" matches NEW_ARRIVALS; later duplicates are ignored, and null means no match.
	 */
	private String getTextualMarkerText(JSONArray textualMarkers, TextualMarkerEnum markerType) {
		for (int i = 0; i < textualMarkers.length(); i++) {
			JSONObject marker = jsonUtils.getJSONObject(textualMarkers, i);
            String type = jsonUtils.getString(marker, MARKER_TYPE);
			if (markerType.name().equalsIgnoreCase(type)) {
                String text = jsonUtils.getString(marker, MARKER_TEXT);
				return text;
			}
		}
		return null;
	}
	
	/**
	 * Null when the promoMarker object is absent or has no marker text.
	 */
	private String getPromotionText(JSONObject productJsonIndex) {
		String text = null;
		JSONObject promoMarker = jsonUtils.getJSONObject(productJsonIndex, PROMO_MARKER);
		if(promoMarker != null) {			
			text = jsonUtils.getString(promoMarker, MARKER_TEXT);
		}
		return text;
	}

	/**
	 * Text and background colour are set only when the marker type matches a VisualMarkerEnum name
	 * ignoring case; an unknown or missing type leaves both unset.
	 */
	private void addVisualMarkers(Product product, JSONObject productJsonIndex) {
		JSONObject productMarker = jsonUtils.getJSONObject(productJsonIndex, PRODUCT_MARKER);
		if(productMarker != null) {
			// Get marker text
			String type =  jsonUtils.getString(productMarker, MARKER_TYPE);
			if(type != null) {
				VisualMarkerEnum markerType =  getVisualMarkerEnum(type);	
				if(markerType != null) {
					String markerText = jsonUtils.getString(productMarker, MARKER_TEXT);
					product.setVisualMarkerText(markerText);
					// get marker cell background color
					String bgColor = getBackgroundColor(markerType);
					product.setVisualMarkerBgColor(bgColor);
				}
			}
		}
	}

	/**
	 * Maps each marker type to a colour string from Texts: design collection and collaboration
	 * share the designer key, conscious and energy certification label share the conscious key,
	 * and premium quality has its own; any other case returns null.
	 */
	private String getBackgroundColor(VisualMarkerEnum markerType) {
		String bgColor = null;
		switch (markerType) {
		case DESIGN_COLLECTION:
		case COLLABORATION:
			bgColor =  Texts.get(mContext, "marker.background.designer");
			break;
		case CONSCIOUS:
			bgColor =  Texts.get(mContext, "marker.background.conscious");
			break;
		case ENERGY_CERTIFICATION_LABEL:
			bgColor =  Texts.get(mContext, "marker.background.conscious");
			break;
		case PREMIUM_QUALITY:
			bgColor =  Texts.get(mContext, "marker.background.premiumQuality");
			break;		

		default:
			break;
		}
		return bgColor;
	}

	/**
	 * Case-insensitive lookup over the enum names; returns null when nothing matches, and
	 * addVisualMarkers then skips the marker.
	 */
	private VisualMarkerEnum getVisualMarkerEnum(String type) {
		for(VisualMarkerEnum marker : VisualMarkerEnum.values()) {
			if(marker.name().equalsIgnoreCase(type))
				return marker;
		}
		return null;
	}

	/**
	 * Adds one ColorSwatch per swatch object, in array order, when it has a colour or a fabric
	 * URL; an entry with neither is skipped. The fabric URL goes through createImageUrl before the
	 * swatch is built.
	 */
	private void addColorSwatches(Product product, JSONObject productJsonIndex) {
		JSONArray availableSwatches = jsonUtils.getJSONArray(productJsonIndex, SWATCHES);
		if (!jsonUtils.isEmpty(availableSwatches)) {
			for (int j = 0; j < availableSwatches.length(); j++) {
				JSONObject availableSwatchesJSONIndex = jsonUtils.getJSONObject(availableSwatches, j);
				if (availableSwatchesJSONIndex != null) {
					String colour = jsonUtils.getString(availableSwatchesJSONIndex, COLOUR);
					String fabricUrl = jsonUtils.getString(availableSwatchesJSONIndex, FABRIC_URL);

					if(colour != null || fabricUrl != null) {
						fabricUrl = mUrlUtil.createImageUrl(mContext, fabricUrl);
						ColorSwatch colorSwatch = new ColorSwatch(colour, fabricUrl);
						product.addColorSwatch(colorSwatch);
					}
				}
			}
		}
	}

	/**
	 * Categories come from primaryCategory, or from departments when that array has no entries.
	 */
	private void addPrimaryCategory(Product product, JSONObject productJsonIndex) {
		JSONArray primaryCategories = jsonUtils.getJSONArray(productJsonIndex, PRIMARY_CATEGORY);

		// Fall back to the "departments" node when no primary category is given
		if (primaryCategories.length() == 0) {
			primaryCategories = jsonUtils.getJSONArray(productJsonIndex, DEPARTMENTS);
		}

		for (int j = 0; j < primaryCategories.length(); j++) {
			JSONObject primaryCategoriesJSONObject = jsonUtils.getJSONObject(primaryCategories, j);
			if (primaryCategoriesJSONObject != null) {
				String name = jsonUtils.getString(primaryCategoriesJSONObject, NAME);
				String path = jsonUtils.getString(primaryCategoriesJSONObject, PATH);
				// An entry is kept if either its name or its path is non-empty, so a kept category
				// can still carry a null name or path.
				if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(name)) {
					final PrimaryCategory primaryCategory = new PrimaryCategory(name, path);
					product.addPrimaryCategory(primaryCategory);
				}
			}
		}
	}

    /**
     * Builds the size list in JSON order and sets it only when the sizes array is non-empty, so a
     * product without sizes keeps whatever list it had. Null entries are skipped, and sizeRowId is
     * read as an int.
     */
    private void addSizes(Product product, JSONObject productJsonIndex) {
        JSONArray sizes = jsonUtils.getJSONArray(productJsonIndex, SIZES);
        if (!jsonUtils.isEmpty(sizes)) {
            List<Product.SizeInfoElement> sizeInfoElements = new ArrayList<>();
            for (int i = 0; i < sizes.length(); i++) {
                JSONObject sizeElement = jsonUtils.getJSONObject(sizes, i);
                if (sizeElement != null) {
                    String stockSize = jsonUtils.getString(sizeElement, SIZES_STOCK_SIZE);
                    String sizeName = jsonUtils.getString(sizeElement, SIZES_SIZE_NAME);
                    String stockState = jsonUtils.getString(sizeElement, SIZES_STOCK_STATE);
                    String sdsSizeCode = jsonUtils.getString(sizeElement, SIZES_SDS_SIZE_CODE);
                    int sizeRowId = jsonUtils.getInt(sizeElement, SIZES_SIZE_ROW_ID);
                    sizeInfoElements.add(new Product.SizeInfoElement(stockSize, sizeName, stockState, sdsSizeCode, sizeRowId));
                }
            }
            product.setSizesInfoElements(sizeInfoElements);
        }
    }

    /**
     * Names matched ignoring case against markerType in textualMarkers; only these two kinds are
     * ever read.
     */
    private enum TextualMarkerEnum {
        ONLINE_EXCLUSIVE,
        NEW_ARRIVALS;
    }

	/**
	 * Visual marker kinds recognised in productMarker; getBackgroundColor picks a colour key for
	 * each of them.
	 */
	private enum VisualMarkerEnum {
		DESIGN_COLLECTION,
		COLLABORATION,
		CONSCIOUS,
		PREMIUM_QUALITY,
		ENERGY_CERTIFICATION_LABEL;
	}
}
