/*
 * Turns a campaign JSON document into one CampaignSlide of pages plus a flat list of campaign
 * articles, read back through getSlide and getProducts after handleJsonData has run.
 * handleJsonData reads the root fields and presentation texts, then walks each section's slides
 * through parsePage, which fills the image URL, the drawer article codes, the price bubbles and
 * the three overlay lists. The overlay arrays are handed to the free text, story text and call to
 * action modules built in the constructor. The useLargeImages flag given at construction picks the
 * image key for every page, and each successful call builds a new slide.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.hm.features.inspiration.campaigns.viewer.model.BubbleContentAnchor;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignArticle;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignPage;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.viewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.viewer.model.ProductsPerSlide;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.calltoaction.CallToActionModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.freetext.FreeTextModel;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.storytext.StoryTextModel;
import com.hm.features.inspiration.campaigns.viewer.parsers.calltoaction.CampaignCallToActionParserModule;
import com.hm.features.inspiration.campaigns.viewer.parsers.freetext.CampaignFreeTextParserModule;
import com.hm.features.inspiration.campaigns.viewer.parsers.storytext.CampaignStoryTextParserModule;
import com.hm.features.inspiration.campaigns.viewer.parsers.util.CampaignParserUtil;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the campaign viewer.
 */
public class CampaignViewerParser implements JsonHandler
{
    /**
     * Public keys for the page-level overlay arrays, read in parseFreeTexts and parseStoryTexts.
     */
    public final static String FREE_TEXTS = "freeTexts";

    public final static String STORY_TEXTS = "storyTexts";

    private final static String PRODUCT_LIST = "productList";

    private final static String METRICS = "metrics";
    private final static String CATEGORY_ID = "categoryId";
    private final static String PAGE_ID = "pageId";

    private static final String ID = "id";

    private static final String SECTIONS = "sections";
    private static final String SLIDES = "slides";

    private static final String IMAGE = "image";
    private static final String SMALL_IMAGE = "smallImage";

    private static final String PRODUCTS = "products";

    private static final String TITLE = "title";

    private static final String PRODUCTS_PER_SLIDE = "productsPerSlide";
    private static final String ALL_PRODUCTS = "allProducts";

    private static final String PRICE_MODULES = "priceModules";
    private static final String CALL_TO_ACTIONS = "callToActions";

    private static final String ARTICLE_CODES = "articleCodes";
    private static final String ARTICLE_CODE = "articleCode";

    private static final String LEFT = "left";
    private static final String TOP = "top";

    private static final String ANCHOR = "anchor";

    private static final String PRODUCT_CODE = "productCode";

    private static final String PRICE_MODULES_WIDTH = "width";

    private static final String PRESENTATION_TEXTS = "texts";
    /**
     * Keys looked up inside the "texts" object by extractPresentationText; the first gives the
     * empty-drawer message, the other two give the drawer title depending on productsPerSlide.
     */
    private static final String PRESENTATION_TEXTS_NO_ITEMS = "hm.campaign.no.items.in.image";
    private static final String PRESENTATION_TEXTS_ITEMS_IN_PICTURE = "hm.campaign.products.in.image";
    private static final String PRESENTATION_TEXTS_ITEMS_IN_CAMPAIGN = "hm.campaign.products";

    /**
     * Built anew on each handleJsonData call whose data parses to an object; null until then.
     */
    private CampaignSlide mSlide;

    private final JSONUtils mJSONUtils;

    private final Context mContext;

    /**
     * Starts empty so getProducts never returns null; replaced only when the data holds a
     * productList object.
     */
    private List<CampaignArticle> mCampaignArticles;

    private UrlUtil mUrlUtil = new UrlUtil();

    /**
     * Chooses between the "image" and "smallImage" keys in parsePage.
     */
    private boolean mUseLargeImages;

    private final CampaignParserUtil mCampaignParserUtil;

    private CampaignFreeTextParserModule mCampaignFreeTextsParser;
    private CampaignStoryTextParserModule mCampaignStoryTextParserModule;
    private CampaignCallToActionParserModule mCampaignCallToActionParserModule;

    public CampaignViewerParser(boolean useLargeImages, Context context)
    {
        super();
        mContext = context;
        mUseLargeImages = useLargeImages;
        mJSONUtils = new JSONUtils();
        mCampaignArticles = new ArrayList<CampaignArticle>();
        mCampaignParserUtil = new CampaignParserUtil();

        mCampaignFreeTextsParser = new CampaignFreeTextParserModule(context);
        mCampaignStoryTextParserModule = new CampaignStoryTextParserModule(mContext);
        mCampaignCallToActionParserModule = new CampaignCallToActionParserModule(mContext);
    }

    @Override
    public void handleJsonData(String data)
    {
        // If the data does not parse to an object nothing is changed, so getSlide and getProducts
        // keep their earlier values.
        JSONObject baseObject = mJSONUtils.getJSONObject(data);
        if (baseObject != null)
        {
            String campaignId = mJSONUtils.getString(baseObject, ID);
            String title = mJSONUtils.getString(baseObject, TITLE);

            JSONObject productListData = mJSONUtils.getJSONObject(baseObject, PRODUCT_LIST);
            if (productListData != null)
            {
                JSONArray productArray = mJSONUtils.getJSONArray(productListData, PRODUCTS);
                mCampaignArticles = parseProducts(productArray);
            }
            String productsPerSlideString = mJSONUtils.getString(baseObject, PRODUCTS_PER_SLIDE);
            String noItemsMessage = extractPresentationText(baseObject, PRESENTATION_TEXTS_NO_ITEMS);
            ProductsPerSlide productsPerSlide;
            String slideFooterText = null;
            // All products
            if (!TextUtils.isEmpty(productsPerSlideString) && ALL_PRODUCTS.equals(productsPerSlideString))
            {
                productsPerSlide = ProductsPerSlide.ALL_PRODUCTS;
                slideFooterText = extractPresentationText(baseObject, PRESENTATION_TEXTS_ITEMS_IN_CAMPAIGN);
            }
            // Products per slide
            else
            {
                productsPerSlide = ProductsPerSlide.PER_SLIDE;
                slideFooterText = extractPresentationText(baseObject, PRESENTATION_TEXTS_ITEMS_IN_PICTURE);
            }

            // The slide must exist before sections are parsed, since parseSlide appends pages to
            // it.
            mSlide = new CampaignSlide(campaignId, title, productsPerSlide);
            mSlide.setNoItemsMessage(noItemsMessage);
            mSlide.setDrawerTitle(slideFooterText);

            JSONArray sectionsArray = mJSONUtils.getJSONArray(baseObject, SECTIONS);
            // Sections are flattened: the pages of every section are appended in order to the one
            // slide.
            for (int i = 0; i < sectionsArray.length(); ++i)
            {
                parseSlide(mJSONUtils.getJSONObject(sectionsArray, i), mSlide);
            }

            // Metrics are optional; without them the category and page ids are not set here.
            JSONObject metrics = mJSONUtils.getJSONObject(baseObject, METRICS);
            if (metrics != null && mSlide != null)
            {
                mSlide.setCategoryId(mJSONUtils.getString(metrics, CATEGORY_ID));
                mSlide.setPageId(mJSONUtils.getString(metrics, PAGE_ID));
            }
        }
    }

    /**
     * Returns the list from the last productList parse, or the empty initial list.
     */
    public List<CampaignArticle> getProducts()
    {
        return mCampaignArticles;
    }

    public CampaignSlide getSlide()
    {
        return mSlide;
    }

    /**
     * Keeps only entries that are objects holding both articleCode and productCode; org.json's
     * getJSONObject and getString throw JSONException otherwise, and that entry is skipped.
     * Example: [{articleCode:"a",productCode:"p"},{articleCode:"b"}] yields one article. A null
     * array gives an empty list.
     */
    private ArrayList<CampaignArticle> parseProducts(JSONArray productArray)
    {
        ArrayList<CampaignArticle> producs = new ArrayList<CampaignArticle>();
        if (productArray != null)
        {
            for (int i = 0; i < productArray.length(); i++)
            {
                try
                {
                    JSONObject object = productArray.getJSONObject(i);
                    CampaignArticle model = new CampaignArticle();
                    model.setArticleCode(object.getString(ARTICLE_CODE));
                    model.setProductCode(object.getString(PRODUCT_CODE));
                    producs.add(model);
                }
                catch (JSONException jsonException)
                {
                    // No productcode nor articlecode, do not add this one
                }
            }
        }
        return producs;
    }

    /**
     * Appends one CampaignPage per entry of the section's "slides" array, keeping their order.
     */
    private void parseSlide(JSONObject slideObject, CampaignSlide slide)
    {
        JSONArray pageArray = mJSONUtils.getJSONArray(slideObject, SLIDES);

        for (int i = 0; i < pageArray.length(); i++)
        {
            JSONObject pageObject = mJSONUtils.getJSONObject(pageArray, i);
            CampaignPage page = parsePage(pageObject);
            slide.addCampaignPage(page);
        }
    }

    private CampaignPage parsePage(JSONObject pageObject)
    {
        CampaignPage page = new CampaignPage();

        // Add picture url
        if (mUseLargeImages)
        {
            page.setImageUrl(mUrlUtil.createImageUrl(mContext, mJSONUtils.getString(pageObject, IMAGE)));
        }
        else
        {
            page.setImageUrl(mUrlUtil.createImageUrl(mContext, mJSONUtils.getString(pageObject, SMALL_IMAGE)));
        }

        // Parse which products that should be shown in product drawer
        JSONObject productsObject = mJSONUtils.getJSONObject(pageObject, PRODUCTS);
        // Drawer articles carry only an article code; null codes are skipped, and a page without a
        // products object gets no drawer articles here.
        if (productsObject != null)
        {
            JSONArray articleCodeArray = mJSONUtils.getJSONArray(productsObject, ARTICLE_CODES);

            for (int i = 0; i < articleCodeArray.length(); i++)
            {
                String articleCode = mJSONUtils.getString(articleCodeArray, i);
                if (articleCode != null)
                {
                    page.addArticle(parseArticle(articleCode));
                }
            }
        }

        // Parse price bubbles
        JSONArray bubbleArray = mJSONUtils.getJSONArray(pageObject, PRICE_MODULES);
        for (int i = 0; i < bubbleArray.length(); i++)
        {
            JSONObject bubbleObject = mJSONUtils.getJSONObject(bubbleArray, i);
            // Null entries in priceModules are skipped.
            if (bubbleObject != null)
            {
                page.addBubble(parseBubble(bubbleObject));
            }
        }
        // Each overlay array is parsed by its own module and the resulting list is set on the
        // page.
        page.setFreeTextModels(parseFreeTexts(pageObject));
        page.setStoryTextModels(parseStoryTexts(pageObject));
        page.setCallToActionModels(parseCallToActions(pageObject));

        return page;
    }

    /**
     * Creates an article with only its article code; the product code stays unset.
     */
    private CampaignArticle parseArticle(String articleCode)
    {
        CampaignArticle model = new CampaignArticle();
        model.setArticleCode(articleCode);
        return model;
    }

    private CampaignViewerBubble parseBubble(JSONObject bubbleObject)
    {
        CampaignViewerBubble model = new CampaignViewerBubble();

        // Parse bubble location
        double x = mCampaignParserUtil.parsePercentage(mJSONUtils.getString(bubbleObject, LEFT));
        double y = mCampaignParserUtil.parsePercentage(mJSONUtils.getString(bubbleObject, TOP));
        model.setX(x);
        model.setY(y);

        // Parse bubble anchor align
        String anchor = mJSONUtils.getString(bubbleObject, ANCHOR);
        // Only the exact string "left" anchors content left; a missing, empty or other value,
        // including "Left", gives RIGHT.
        if (!TextUtils.isEmpty(anchor) && anchor.equals("left"))
        {
            model.setBubbleContentAnchor(BubbleContentAnchor.LEFT);
        }
        else
        {
            model.setBubbleContentAnchor(BubbleContentAnchor.RIGHT);
        }

        // Parse bubble width
        model.setWidth(mCampaignParserUtil.parsePixels(mJSONUtils.getString(bubbleObject, PRICE_MODULES_WIDTH), 80));

        // Article and product codes are copied as found, with no check that they match an entry in
        // the product list.
        model.setArticleCode(mJSONUtils.getString(bubbleObject, ARTICLE_CODE));
        model.setProductCode(mJSONUtils.getString(bubbleObject, PRODUCT_CODE));

        return model;
    }

    private List<FreeTextModel> parseFreeTexts(JSONObject pageObject)
    {
        JSONArray freeTextsArray = mJSONUtils.getJSONArray(pageObject, FREE_TEXTS);
        return mCampaignFreeTextsParser.parseFreeTexts(freeTextsArray);
    }

    private List<StoryTextModel> parseStoryTexts(JSONObject pageObject)
    {
        JSONArray storyTextsArray = mJSONUtils.getJSONArray(pageObject, STORY_TEXTS);
        return mCampaignStoryTextParserModule.parseStoryTexts(storyTextsArray);
    }

    private List<CallToActionModel> parseCallToActions(JSONObject pageObject)
    {
        JSONArray callToActionsArray = mJSONUtils.getJSONArray(pageObject, CALL_TO_ACTIONS);
        return mCampaignCallToActionParserModule.parseCallToActions(callToActionsArray);
    }

    /**
     * Returns null when the root is null or has no "texts" object; otherwise the named entry's
     * string as JSONUtils returns it.
     */
    private String extractPresentationText(JSONObject jsonObject, String name)
    {
        if (jsonObject == null)
        {
            return null;
        }
        JSONObject presentationTexts = mJSONUtils.getJSONObject(jsonObject, PRESENTATION_TEXTS);
        if (presentationTexts == null)
        {
            return null;
        }
        return mJSONUtils.getString(presentationTexts, name);
    }

}
