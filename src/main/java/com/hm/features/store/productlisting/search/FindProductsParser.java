package com.hm.features.store.productlisting.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hm.R;
import com.hm.features.store.productlisting.SearchResult;
import com.hm.features.store.productlisting.filter.ColorFilter;
import com.hm.features.store.productlisting.filter.ConceptFilter;
import com.hm.features.store.productlisting.filter.FilterCollection;
import com.hm.features.store.productlisting.filter.SizeFilter;
import com.hm.features.store.productlisting.refine.Refinement;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.products.ColorSwatch;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductDatabase;
import com.hm.features.store.products.ProductManager;
import com.hm.features.store.products.ProductManagerParser;
import com.hm.scom.JsonHandler;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of JSON search responses: this parser gets the total number of products, the products,
 * refinements and filters, and notifies a listener when the total is parsed.
 */
public class FindProductsParser implements JsonHandler, ProductManagerParser {

	/*************************************************
	 * Constants
	 ************************************************/

	private static final String TOTAL = "totalNrOfResults";
	private static final String PRODUCT_CODE = "productNumber";
	private static final String TICKET_ID = "ticketId";
	private static final String NAME = "name";
	private static final String ARTICLES = "articles";
	private static final String ARTICLE_CODE = "articleCode";
	private static final String IMAGE_1 = "stillLifeImage";
	private static final String IMAGE_2 = "fashionImage";
	private static final String PRICE = "price";
	private static final String PRODUCTS = "products";
	private static final String PREMIUM_QUALITY = "premiumQuality";
	private static final String CONSCIOUS = "conscious";
	private static final String DESIGNER = "designer";
	private static final String CORRECTED_PHRASE = "correctedPhrase";
	private static final String SUGGESTIONS = "suggestions";
	private static final String TEXT = "text";

	private static final String CATEGORY_NODES = "categoryNodes";
	private static final String ID = "id";
	private static final String COUNT = "count";
	private static final String CHILDREN = "children";

	private static final String FILTER = "filter";
	private static final String COLOURS = "colours";
	private static final String COLOUR = "colour";
	private static final String RGB = "rgb";
	private static final String SIZES = "sizes";
	private static final String SELECTED = "selected";
	private static final String SELECTABLE = "selectable";
	private static final String CODE = "code";
	private static final String CONCEPTS = "concepts";
	private static final String SWATCHES = "swatches";
	private static final String FABRIC = "fabric";
	private static final String ON_SALE = "onSale";
	private static final String SALE_DESCRIPTION = "saleMarkerDescription";
	private static final String MULTI_PRICE = "multiPrice";
	private static final String OLD_PRICE = "oldPrice";

	/*************************************************
	 * Data Members
	 ************************************************/

	private boolean mAbortCalled = false;

	private Context mContext;

	private ArrayList<Product> mProducts;

	private int mSwatchWidth;

	private int mSwatchHeight;

	private ProductManager.NumProductsListener mListener;

	private int mTotal;

	private String mCorrectedPhrase;

	private ArrayList<String> mSuggestions;

	private ArrayList<RefinementCategory> mRefinementCategories;

	private FilterCollection mFilters;

	private String mImageType = "STILL_LIFE_FRONT";

	/***************************************************
	 * Constructor
	 **************************************************/

	/**
	 * Creates the parser.
	 * 
	 * @param context
	 *            the context for getting resources
	 * @param listener
	 *            the listener to be notified about the total number of products
	 */
	public FindProductsParser(Context context, ProductManager.NumProductsListener listener) {
		super();

		mContext = context;
		mListener = listener;

		mSwatchWidth = context.getResources().getDimensionPixelSize(R.dimen.product_listing_swatch_radius);

		mSwatchHeight = context.getResources().getDimensionPixelSize(R.dimen.product_listing_swatch_radius);
	}

	@Override
	public void handleJsonData(String jsonData) throws JSONException {

		JSONObject json = new JSONObject(jsonData);

		parseTotal(json);

		parseCorrection(json);

		parseSuggestions(json);

		parseProducts(json);

		parseRefinements(json);

		parseFilters(json);

		// The abort flag is reset once each response is handled, so an abort, also one made while
		// the response was still downloading, only affects that response.
		mAbortCalled = false;
	}

	private void parseTotal(JSONObject json) {
		try {
			mTotal = json.getInt(TOTAL);

			// The listener is cleared after the first call, so it hears only the first total even
			// if this parser handles several responses.
			if (mListener != null) {
				mListener.onNumProductsRead(mTotal);
				mListener = null;
			}
			// Make sure the listener is only notified once
		} catch (JSONException e) {
			DebugUtils.error("Error parsing the search total.", e);
		}
	}

	private void parseCorrection(JSONObject json) {
		try {
			// A missing corrected phrase leaves the value from the previous response, because the
			// field is only assigned when the key exists.
			mCorrectedPhrase = json.getString(CORRECTED_PHRASE);

			// A bit ugly: if the web service can't find a corrected phrase
			// the
			// JSONObject assigns the String "null" instead of a null-value
			// so we need to remove any syntactic sugar for it to work!
			if ("null".equals(mCorrectedPhrase)) {
				mCorrectedPhrase = null;
			}
		} catch (JSONException e) {
			// No corrected phrase
		}
	}

	private void parseSuggestions(JSONObject json) {

		mSuggestions = new ArrayList<String>();

		try {
			JSONArray suggestions = json.getJSONArray(SUGGESTIONS);

			for (int i = 0; i < suggestions.length(); i++) {

				parseSuggestion(suggestions.getJSONObject(i));
			}

		} catch (JSONException e) {

			// No suggestions
		}
	}

	private void parseSuggestion(JSONObject suggestion) {
		try {
			String text = suggestion.getString(TEXT);

			mSuggestions.add(text);
		} catch (JSONException e) {
		}
	}

	private void parseProducts(JSONObject json) {
		mProducts = new ArrayList<Product>();

		try {
			JSONArray jsonProducts = json.getJSONArray(PRODUCTS);

			for (int i = 0; i < jsonProducts.length(); i++) {

				parseProduct(jsonProducts.getJSONObject(i));
			}

			saveProducts();

		} catch (JSONException e) {
			// No products.
		}
	}

	private void parseProduct(JSONObject jsonProduct) {

		try {

			String productCode = jsonProduct.getString(PRODUCT_CODE);
			// Any missing field in this block throws to the catch at the end, so the whole product
			// is dropped rather than added half-filled.
			String productName = jsonProduct.getString(NAME);
			String eSalesTicketId = jsonProduct.getString(TICKET_ID);

			JSONArray articles = jsonProduct.getJSONArray(ARTICLES);
			// An empty articles array throws here too, so only products with at least one article
			// are listed; only the first article supplies code, sale flag and images.
			JSONObject first = articles.getJSONObject(0);

			String articleCode = first.getString(ARTICLE_CODE);

			// Get the sale price marker data.
			boolean onSale = first.getBoolean(ON_SALE);
			String promotionText = null;
			if (onSale) {
				promotionText = first.getString(SALE_DESCRIPTION);
			}

			JSONObject jsonPrice = jsonProduct.getJSONObject(PRICE);
			String price = jsonPrice.getString(PRICE);

			// Old price may or may not have a valid value. If no value,
			// the
			// JSON object adds a String "null" instead of a value.
			String oldPrice = null;
			try {
				oldPrice = jsonPrice.getString(OLD_PRICE);
				if ("null".equals(oldPrice)) {
					oldPrice = null;
				}
			} catch (JSONException jex) {
				// Do nothing
			}

			// Get the mutli price marker data.
			boolean isMultiPrice = jsonPrice.getBoolean(MULTI_PRICE);

			String imageUrl = null;

			// The still-life image is preferred. If it is missing, the fashion image is used
			// instead. If both are missing, the exception from the inner catch reaches the outer
			// catch and the product is skipped.
			try {
				imageUrl = createThumbnailUrl(first.getString(IMAGE_1));
				// mImageType is a shared field, so it must be set for each product before the
				// Product is built below.
				mImageType = "STILL_LIFE_FRONT";
			} catch (JSONException ex) {
				imageUrl = createThumbnailUrl(first.getString(IMAGE_2));
				mImageType = "FASHION_FRONT";
			}

			// onSale is passed twice, for both the sale and the promotion flag, so isOnPromotion()
			// mirrors isOnSale() for search results.
			Product p = new Product(productCode, articleCode, productName, imageUrl, price, oldPrice, onSale, onSale, promotionText, mImageType,
					isMultiPrice);
			p.setESalesTicketId(eSalesTicketId);

			addColorSwatches(p, jsonProduct);

			addVisualMarkers(p, jsonProduct);

			mProducts.add(p);

		} catch (JSONException e) {
		}
	}

	private void addVisualMarkers(Product product, JSONObject json) {
		String text = "";
		String bgColor = "";
		boolean conscious = false;
		boolean premiumQuality = false;

		try {
			// An explicit JSON null for the designer means no designer; without the isNull check
			// getString would return the text "null" and it would show as a marker.
			if (json.isNull(DESIGNER)) {
				text = null;
			} else {
				text = json.getString(DESIGNER);
			}

			// If conscious is missing, premiumQuality is never read and both stay false, while a
			// designer already read is kept.
			conscious = json.getBoolean(CONSCIOUS);
			premiumQuality = json.getBoolean(PREMIUM_QUALITY);
		} catch (JSONException e) {
			// Missing flags keep their defaults
		}

		// Only one marker is shown, by priority: designer name first, then conscious, then premium
		// quality.
		if (!TextUtils.isEmpty(text)) {
			// Actual Designer name
			bgColor = Texts.get(mContext, "marker.background.designer");
		} else if (conscious) {
			// Conscious case
			text = Texts.get(mContext, "marker.label.conscious");
			bgColor = Texts.get(mContext, "marker.background.conscious");
		} else if (premiumQuality) {
			// Premium Quality case
			text = Texts.get(mContext, "marker.label.premiumQuality");
			bgColor = Texts.get(mContext, "marker.background.premiumQuality");
		} else {
			text = null;
			bgColor = null;
		}

		product.setVisualMarkerText(text);
		product.setVisualMarkerBgColor(bgColor);
	}

	private void addColorSwatches(Product p, JSONObject jsonProduct) {
		try {

			JSONArray jsonSwatches = jsonProduct.getJSONArray(SWATCHES);

			for (int i = 0; i < jsonSwatches.length(); i++) {
				try {
					JSONObject item = jsonSwatches.getJSONObject(i);

					String code = item.getString(COLOUR);
					String fabricUrl = item.getString(FABRIC);

					ColorSwatch swatch = new ColorSwatch(code, Product.createImageUrl(fabricUrl, mContext, mSwatchWidth, mSwatchHeight));
					p.addColorSwatch(swatch);

				} catch (JSONException e) {
				}
			}

		} catch (JSONException e) {

			// No swatches.
		}
	}

	private void saveProducts() {
		// Try to insert the products into the database in a batch
		if (mAbortCalled) {
			mProducts = null;
		}

		// saveProducts runs only when the products array was present, so a response without one
		// leaves the database untouched.
		if (mProducts != null) {
			ProductDatabase pd = ProductManager.getDatabase(mContext);
			SQLiteDatabase db = pd.startBatchAdd();

			try {
				for (Product p : mProducts) {
					pd.addProductInBatch(db, p.getProductCode(), p.getArticleCode(), p.getName(), p.getThumbnailUrl(), p.getPrice(), p.getOldPrice(),
							p.isOnSale(), p.isOnPromotion(), p.getPromotionMarkerText(), p.getImageType(), p.isMultiPrice(), p.getColorSwatches(),
							p.getESalesTicketId(), p.getVisualMarkerText(), p.getVisualMarkerBgColor());
				}

				// The batch is marked successful only after every row was added; endBatchAdd in
				// the finally block always closes the batch, including when an insert throws.
				pd.setBatchAddSuccessfull(db);

			} finally {
				pd.endBatchAdd(db);
			}
		}
	}

	private void parseRefinements(JSONObject json) {

		mRefinementCategories = new ArrayList<RefinementCategory>();

		try {
			JSONArray refs = json.getJSONArray(CATEGORY_NODES);

			for (int i = 0; i < refs.length(); i++) {

				parseRefinement(refs.getJSONObject(i), null);
			}

		} catch (JSONException e) {

			// This is not really a big deal, so if there are no
			// refinement items or the object has an unexpected
			// format 'silently' return from the method because
			// nothing will get parsed then
		}
	}

	private void parseRefinement(JSONObject json, RefinementCategory parent) {

		try {
			// add a "view all item" if needed
			if (parent != null && parent.getChildren().size() == 0) {
				RefinementCategory viewAllCategory = parent.createCopyForViewAllItem();
				viewAllCategory.setLabel(Texts.get(mContext, "search.result.refine.view.all.title"));
				parent.addChild(viewAllCategory);
			}

			RefinementCategory ref = new RefinementCategory();

			ref.setId(json.getString(ID));
			ref.setCount(json.getString(COUNT));
			ref.setName(json.getString(NAME));
			if (json.has(TICKET_ID)) {
				ref.setTicketId(json.getString(TICKET_ID));
			}

			// Children are parsed before this node is attached to its parent, so a subtree is
			// built bottom-up. A node with no children array still gets added.
			try {
				JSONArray children = json.getJSONArray(CHILDREN);

				for (int i = 0; i < children.length(); i++) {
					parseRefinement(children.getJSONObject(i), ref);
				}
			} catch (JSONException jsonEx) {
				// No children here, doesn't matter
			}

			// Nodes with a null parent come from the top-level loop and go into the result list;
			// all others hang off their parent.
			if (parent != null) {
				ref.setParent(parent);
				parent.addChild(ref);
			} else {
				// a refinement on the top level
				mRefinementCategories.add(ref);
			}

		} catch (JSONException e) {

			// This is not really a big deal, so if there are no
			// refinement items or the object has an unexpected
			// format 'silently' return from the method because
			// nothing will get parsed then
		}
	}

	private void parseFilters(JSONObject json) {
		try {
			// mFilters is replaced only when the response has a filter object; otherwise the
			// collection from an earlier response, or null, is kept.
			JSONObject filter = json.getJSONObject(FILTER);

			mFilters = new FilterCollection();

			// Each filter group fails on its own, so a bad sizes array still lets concepts and
			// colours be parsed.
			parseSizeFilters(filter);
			parseConceptFilters(filter);
			parseColorFilters(filter);

		} catch (JSONException e) {
			// Do nothing
		}
	}

	private void parseSizeFilters(JSONObject json) {
		try {
			JSONArray sizeFilters = json.getJSONArray(SIZES);

			for (int i = 0; i < sizeFilters.length(); i++) {
				parseSizeFilter(sizeFilters.getJSONObject(i));
			}
		} catch (JSONException e) {
			// Do nothing
		}
	}

	private void parseSizeFilter(JSONObject json) {
		try {
			SizeFilter filter = new SizeFilter();

			filter.setSelectable(json.getBoolean(SELECTABLE));
			filter.setSelected(json.getBoolean(SELECTED));
			filter.setName(json.getString(NAME));
			// Sizes come with a decimal comma, e.g. "38,5" is stored as "38.5".
			String id = json.getString(ID).replace(',', '.');
			filter.setId(id);

			mFilters.addFilter(filter);
		} catch (JSONException e) {
			// Do nothing
		}
	}

	private void parseConceptFilters(JSONObject json) {
		try {
			JSONArray conceptFilters = json.getJSONArray(CONCEPTS);

			for (int i = 0; i < conceptFilters.length(); i++) {
				parseConceptFilter(conceptFilters.getJSONObject(i));
			}
		} catch (JSONException e) {
			// Do nothing
		}
	}

	private void parseConceptFilter(JSONObject json) {
		try {
			ConceptFilter filter = new ConceptFilter();

			filter.setSelectable(json.getBoolean(SELECTABLE));
			filter.setSelected(json.getBoolean(SELECTED));
			filter.setName(json.getString(NAME));

			mFilters.addFilter(filter);
		} catch (JSONException e) {
			// Do nothing
		}
	}

	private void parseColorFilters(JSONObject json) {
		try {
			JSONArray colorFilters = json.getJSONArray(COLOURS);

			for (int i = 0; i < colorFilters.length(); i++) {
				parseColorFilter(colorFilters.getJSONObject(i));
			}
		} catch (JSONException e) {
			// Do nothing
		}
	}

	private void parseColorFilter(JSONObject json) {
		try {
			ColorFilter filter = new ColorFilter();

			filter.setSelectable(json.getBoolean(SELECTABLE));
			filter.setSelected(json.getBoolean(SELECTED));
			filter.setName(json.getString(NAME));
			filter.setCode(json.getString(CODE));
			// A colour string that cannot be parsed throws JSONException, so that colour filter is
			// dropped.
			filter.setColor(parseColorString(json.getString(RGB)));

			mFilters.addFilter(filter);
		} catch (JSONException e) {
			// Do nothing
		}
	}

	/**
	 * The web service returns color strings formatted as 'rgb(12,34,56)', so they need to be parsed to extract the actual red, green and blue
	 * values.
	 * 
	 * @param colorString
	 *            color string formatted as 'rgb(12,34,56)', where 12, 34, and 56 are the red, green and blue values, represented as a 8-bit number
	 *            (between 0 and 255)
	 */
	private int[] parseColorString(String colorString) throws JSONException {
		try {
			// For "rgb(12,34,56)", skipping "rgb(" and the trailing ")" leaves "12,34,56", which
			// gives {12, 34, 56}. Spaces or fewer than three parts make parsing fail, and that
			// failure is rethrown as JSONException.
			String[] rgb = colorString.substring(4, colorString.length() - 1).split(",");

			int[] results = new int[3];
			for (int i = 0; i < results.length; i++) {
				results[i] = Integer.parseInt(rgb[i]);
			}

			return results;

		} catch (Exception e) {
			throw new JSONException("Error parsing the rgb color string.");
		}
	}

	/***************************************************
	 * ProductManagerParser
	 **************************************************/

	@Override
	public int getTotalProductsInDepartment() {
		return mTotal;
	}

	public void populateSearchResult(SearchResult sr) {
		sr.setTotal(mTotal);
		sr.setCorrectedPhrase(mCorrectedPhrase);
		sr.setSuggestions(mSuggestions);

		// An existing Refinement on the result is reused and only its categories are replaced.
		Refinement r = sr.getRefinement();

		if (r == null) {
			r = new Refinement();
		}
		r.setRefinementCategories(mRefinementCategories);
		sr.setRefinement(r, true);
		sr.setFilters(mFilters);
	}

	@Override
	public void abort() {
		mAbortCalled = true;
	}

	private String createThumbnailUrl(String url) {

		StringBuffer result = new StringBuffer();

		// The path from the service is put after the scheme prefix from resources.
		result.append(mContext.getString(R.string.http));
		result.append(url);

		// Replace spaces to create a valid download URL.
		return result.toString().replaceAll(" ", "+");
	}
}
