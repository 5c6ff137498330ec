/*
 * Turns a campaign JSON string into a Campaign with its slides, plus a separate list of campaign
 * articles. handleJsonData reads the root object, collects products, creates the Campaign, applies
 * presentation texts, walks the sections and their slides, then applies metrics; getCampaign and
 * getProducts return the results afterwards. Each slide is built from its images, type, article
 * codes, price-module bubbles, gradient flag, story text with logo and video, and the last two are
 * handed to per-slide parser modules. Results are held in fields, so each call replaces the
 * campaign, but replaces the article list only when a product list is present.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.parsers;

import android.content.Context;

import com.hm.features.inspiration.campaigns.scrollviewer.model.BubbleContentAnchor;
import com.hm.features.inspiration.campaigns.scrollviewer.model.Campaign;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignArticle;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignSlide;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.scrollviewer.model.VideoModel;
import com.hm.features.inspiration.campaigns.scrollviewer.model.overlay.storytext.StoryTextWithLogoModel;
import com.hm.features.inspiration.campaigns.scrollviewer.parsers.util.CampaignAPIValueMapper;
import com.hm.features.inspiration.campaigns.scrollviewer.parsers.util.CampaignParserUtil;
import com.hm.scom.JsonHandler;
import com.hm.utils.json.JSONUtils;
import com.hm.utils.json.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollCampaignViewerParser implements JsonHandler {

    private static final String SHOW_GRADIENT = "showGradient";
    private static final String CATEGORY_ID = "categoryId";
    private static final String PAGE_ID = "pageId";
    private static final String ARTICLE_CODES = "articleCodes";
    private static final String PRICE_MODULES_WIDTH = "width";
    private static final String ARTICLE_CODE = "articleCode";
    private static final String PRODUCT_CODE = "productCode";
    private static final String TOP = "top";
    private static final String LEFT = "left";
    private static final String TITLE = "title";
    /**
     * These two are keys inside the texts object, not display strings; their values become the
     * Campaign's button texts.
     */
    private static final String VIEW_PRODUCTS_TEXT = "hm.campaign.view.products";
    private static final String BACK_TO_TOP_BUTTON_TEXT = "hm.campaign.back.to.top";
    private static final String SLIDES = "slides";
    private static final String IMAGE = "image";
    private static final String SMALL_IMAGE = "smallImage";
    private static final String IMAGE_ASPECT_RATIO = "imageAspectRatio";
    private static final String SLIDE_TYPE = "type";
    private static final String PRODUCTS = "products";
    private static final String PRICE_MODULES = "priceModules";
    private static final String PRODUCT_LIST = "productList";

    private static final String PRESENTATION_TEXTS = "texts";
    private static final String SECTIONS = "sections";
    private static final String ANCHOR = "anchor";
    private static final String IMAGE_TYPE_VIDEO = "video";
    private static final String VIDEO_MODEL = "video";
    private static final String IMAGE_TYPE_IMAGE = "image";
    private static final String IMAGE_TYPE_TEXT = "text";
    private static final String ID = "id";
    private static final String METRICS =  "metrics";
    private static final String STORY_TEXT_WITH_LOGO = "storyTextWithLogo";

    /**
     * Used to build image URLs and handed to the story-text module and the value mapper.
     */
    private final Context mContext;
    private final JSONUtils mJSONUtils;
    private UrlUtil mUrlUtil = new UrlUtil();
    private final CampaignParserUtil mCampaignParserUtil;
    private final CampaignAPIValueMapper mCampaignAPIValueMapper;
    /**
     * Starts as an empty list from the constructor and is replaced only when the root has a
     * productList, so getProducts never returns null after construction.
     */
    private List<CampaignArticle> mCampaignArticles;
    /**
     * Null until handleJsonData parses a root object; rebuilt on every such call.
     */
    private Campaign mCampaign;
    

    public ScrollCampaignViewerParser(Context aContext) {
        mContext = aContext;
        mJSONUtils = new JSONUtils();
        mCampaignArticles = new ArrayList<>();
        mCampaignParserUtil = new CampaignParserUtil();
        mCampaignAPIValueMapper = new CampaignAPIValueMapper(aContext);
    }

    @Override
    public void handleJsonData(String aJSONString) {
        // When no root object comes back, nothing is parsed and both results keep their earlier
        // values.
        JSONObject rootObject = mJSONUtils.getJSONObject(aJSONString);

        if (rootObject != null) {
            String campaignId = mJSONUtils.getString(rootObject, ID);
            String title = mJSONUtils.getString(rootObject, TITLE);
            
            JSONObject productList = mJSONUtils.getJSONObject(rootObject, PRODUCT_LIST);
            if (productList != null) {
                JSONArray products = mJSONUtils.getJSONArray(productList, PRODUCTS);
                // Only products that have both articleCode and productCode survive; see
                // parseProducts.
                mCampaignArticles = parseProducts(products);
            }
            mCampaign = new Campaign(campaignId, title);

            // Texts must be applied before the sections loop, because each slide copies the
            // campaign's view-products text at the moment it is added.
            JSONObject presentationTexts = mJSONUtils.getJSONObject(rootObject, PRESENTATION_TEXTS);
            if (presentationTexts != null && mCampaign != null) {
                mCampaign.setViewProductText(mJSONUtils.getString(presentationTexts, VIEW_PRODUCTS_TEXT));
                mCampaign.setBackToTopButtonText(mJSONUtils.getString(presentationTexts, BACK_TO_TOP_BUTTON_TEXT));
            }

            // Sections are processed in array order and slides are appended in that order, so
            // slide order in the Campaign follows the JSON.
            JSONArray sections = mJSONUtils.getJSONArray(rootObject, SECTIONS);
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = mJSONUtils.getJSONObject(sections, i);
                parseSlide(section, mCampaign);
            }
            
            // Metrics are read last and only set the category and page ids; if metrics is absent,
            // those ids stay unset.
            JSONObject metrics = mJSONUtils.getJSONObject(rootObject, METRICS);
            if(metrics != null && mCampaign != null){
                mCampaign.setCategoryId(mJSONUtils.getString(metrics, CATEGORY_ID));
                mCampaign.setPageId(mJSONUtils.getString(metrics, PAGE_ID));
            }
        }
    }

    /**
     * May be empty but never null; it holds the root-level products, separate from the article
     * codes attached to individual slides.
     */
    public List<CampaignArticle> getProducts() {
        return mCampaignArticles;
    }

    public Campaign getCampaign() {
        return mCampaign;
    }

    private ArrayList<CampaignArticle> parseProducts(JSONArray aProducts) {
        ArrayList<CampaignArticle> products = new ArrayList<>();
        if (aProducts != null) {
            for (int i = 0; i < aProducts.length(); i++) {
                // org.json getString throws when a key is missing, so a product lacking either
                // code is dropped and the loop continues; for example, three entries where the
                // second has no productCode yield two articles.
                try {
                    JSONObject product = aProducts.getJSONObject(i);
                    CampaignArticle campaignArticle = new CampaignArticle();
                    campaignArticle.setArticleCode(product.getString(ARTICLE_CODE));
                    campaignArticle.setProductCode(product.getString(PRODUCT_CODE));
                    products.add(campaignArticle);
                } catch (JSONException e) {
                    // silent exception
                }
            }
        }
        return products;
    }

    /**
     * Adds each slide of one section to the campaign and stamps it with the view-products text the
     * campaign already holds.
     */
    private void parseSlide(JSONObject aSection, Campaign nCampaign) {
        JSONArray slidesArray = mJSONUtils.getJSONArray(aSection, SLIDES);
        for (int i = 0; i < slidesArray.length(); i++) {
            JSONObject slide = mJSONUtils.getJSONObject(slidesArray, i);
            CampaignSlide campaignSlide = parseSlide(slide);
            campaignSlide.setViewProductText(nCampaign.getViewProductText());
            nCampaign.addCampaignSlide(campaignSlide);
        }
    }

    private CampaignSlide parseSlide(JSONObject aSlide) {
        CampaignSlide campaignSlide = new CampaignSlide();
        
        String imagePath = mJSONUtils.getString(aSlide, IMAGE);
        // Image paths are turned into URLs through UrlUtil, using the context.
        campaignSlide.setImageUrl(mUrlUtil.createImageUrl(mContext, imagePath));

        String smallImagePath = mJSONUtils.getString(aSlide, SMALL_IMAGE);
        campaignSlide.setSmallImageUrl(mUrlUtil.createImageUrl(mContext, smallImagePath));
        
        // A slide without imageAspectRatio gets 1.0.
        double imageAspectRatio = mJSONUtils.getJSONDouble(aSlide, IMAGE_ASPECT_RATIO, 1.0);
        campaignSlide.setAspectRatio(imageAspectRatio);
        
        String slideType = mJSONUtils.getString(aSlide, SLIDE_TYPE);
        if(IMAGE_TYPE_IMAGE.equals(slideType)){
            campaignSlide.setSlideType(CampaignSlide.SlideType.Image);
        } else if(IMAGE_TYPE_TEXT.equals(slideType)){
            campaignSlide.setSlideType(CampaignSlide.SlideType.Text);
        } else {
            campaignSlide.setSlideType(CampaignSlide.SlideType.Video);
        }

        // Slide products carry only article codes; each non-null code becomes a CampaignArticle
        // with no product code, built by parseArticle.
        JSONObject productsList = mJSONUtils.getJSONObject(aSlide, PRODUCTS);
        if (productsList != null) {
            JSONArray productArticleCodes = mJSONUtils.getJSONArray(productsList, ARTICLE_CODES);
            for (int j = 0; j < productArticleCodes.length(); j++) {
                String articleCode = mJSONUtils.getString(productArticleCodes, j);
                if(articleCode != null) {
                    CampaignArticle campaignArticle = parseArticle(articleCode);
                    campaignSlide.addArticle(campaignArticle);
                }
            }
        }

        // Each price-module object becomes one positioned bubble; entries for which getJSONObject
        // returns null are skipped.
        JSONArray priceModules = mJSONUtils.getJSONArray(aSlide, PRICE_MODULES);
        for (int j = 0; j < priceModules.length(); j++) {
            JSONObject priceModule = mJSONUtils.getJSONObject(priceModules, j);
            if(priceModule != null){
                CampaignViewerBubble bubble = parseBubble(priceModule);
                campaignSlide.addBubble(bubble);
            }
        }
        
        boolean showGradient = mJSONUtils.getBoolean(aSlide, SHOW_GRADIENT);
        campaignSlide.setShowGradient(showGradient);

        // Story text and video are parsed for every slide, whatever its type; the sub-object,
        // which may be absent, is handed to the modules as is.
        StoryTextWithLogoModel storyTextWithLogoModel = parseStoryTextWithLogo(aSlide);
        campaignSlide.setStoryTextWithLogoModel(storyTextWithLogoModel);

        VideoModel videoModel = parseVideoModel(aSlide);
        campaignSlide.setVideoModel(videoModel);
        
        return campaignSlide;
    }
    
    private VideoModel parseVideoModel(JSONObject aSlide) {
        // A fresh VideoParserModule is built for each slide, and the sub-object read under the key
        // video is passed to it without a null check.
        VideoParserModule videoParserModule = new VideoParserModule();
        JSONObject videoModel = mJSONUtils.getJSONObject(aSlide, VIDEO_MODEL);
        return videoParserModule.parseVideoModel(videoModel);
    }

    private StoryTextWithLogoModel parseStoryTextWithLogo(JSONObject aSlide) {
        // Builds a fresh module for each slide and gives it this parser's context and value
        // mapper.
        StoryTextWithLogoParserModule storyTextWithLogoParserModule = new StoryTextWithLogoParserModule(mContext, mCampaignAPIValueMapper);
        JSONObject storyTextWithLogo = mJSONUtils.getJSONObject(aSlide, STORY_TEXT_WITH_LOGO);
        return storyTextWithLogoParserModule.parseStoryTextWithLogo(storyTextWithLogo);
    }

    private CampaignArticle parseArticle(String aArticleCode) {
        CampaignArticle campaignArticle;
        campaignArticle = new CampaignArticle();
        campaignArticle.setArticleCode(aArticleCode);
        return campaignArticle;
    }

    /**
     * Builds one price bubble: left and top go through parsePercentage to become x and y, the
     * anchor picks the content side, and the codes and width are copied across.
     */
    private CampaignViewerBubble parseBubble(JSONObject aPriceModule) {
        CampaignViewerBubble bubble = new CampaignViewerBubble();
        String left = mJSONUtils.getString(aPriceModule, LEFT);
        bubble.setX(mCampaignParserUtil.parsePercentage(left));
        String top = mJSONUtils.getString(aPriceModule, TOP);
        bubble.setY(mCampaignParserUtil.parsePercentage(top));
        String anchor = mJSONUtils.getString(aPriceModule, ANCHOR);
        // Only the exact value left (the same string used as the LEFT key) gives a left anchor;
        // right, center or any other value gives RIGHT.
        if(anchor.equals(LEFT)){
            bubble.setBubbleContentAnchor(BubbleContentAnchor.LEFT);
        } else {
            bubble.setBubbleContentAnchor(BubbleContentAnchor.RIGHT);
        }
        String articleCode = mJSONUtils.getString(aPriceModule, ARTICLE_CODE);
        bubble.setArticleCode(articleCode);
        String productCode = mJSONUtils.getString(aPriceModule, PRODUCT_CODE);
        bubble.setProductCode(productCode);
        
        // The width string goes through parsePixels together with the fixed value 80.
        bubble.setWidth(mCampaignParserUtil.parsePixels(mJSONUtils.getString(aPriceModule,PRICE_MODULES_WIDTH),80));
        return bubble;
    }
}
