/*
 * Parses a product-detail XML response into a Product. populate picks one of three web services
 * and runs an HmRequest with this object as its parser. The startElement and endElement callbacks
 * then fill the product and a list of ProductArticle objects. startElement records which container
 * is open by setting flags or creating fresh holder objects, and endElement routes each closed
 * element's text by those flags, so tags such as name, url or price mean different things
 * depending on where they sit. Sizes and images for one article build up in lists that are flushed
 * into the article when its element closes. endDocument filters the articles and attaches them to
 * the product; if that step never runs, populate clears the additional info.
 */
package com.hm.features.store.products;

import android.content.Context;

import com.hm.R;
import com.hm.features.store.bag.BagProduct;
import com.hm.features.store.bag.data.BagManager;
import com.hm.preview.PreviewUtils;
import com.hm.scom.BaseParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ProductParserUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ProductInfoParser extends BaseParser {

    /**
     * Element local names compared against localName in startElement and endElement; the same name
     * can land in different fields depending on which container flag is set at the time.
     */
    protected static final String DETAIL_PRODUCT = "detailProduct";

    private static final String AVAILABLE_IN_STORE = "availableInStore";

    /**
     * Availability texts mapped in endElement to the Product availability constants; any other
     * text leaves the value at 0.
     */
    private static final String AVAILABILITY_AVAILABLE = "AVAILABLE_FOR_PURCHASE";

    private static final String AVAILABILITY_SOLD_OUT = "SOLD_OUT";

    private static final String AVAILABILITY_SOON_AVAILABLE = "SOON_AVAILABLE";

    private static final String AVAILABILITY_UNDETERMINED = "UNDETERMINED";

    private static final String CODE = "code";

    private static final String VARIANT_CODE = "variantCode";

    private static final String ARTICLE = "article";

    private static final String COLOUR = "colour";

    private static final String PRICE = "price";

    private static final String OLD_PRICE = "oldPrice";

    private static final String DISCOUNT = "discount";

    private static final String ARTICLE_LINK = "articleLink";

    private static final String INFORMATION = "information";

    private static final String DESCRIPTION = "description";

    private static final String ACTIVITY_ARTICLE_NUMBER = "activityArticleNumber";

    private static final String CATALOG_ACTIVITY_ARTICLE_NUMBER = "catalogActivityArticleNumber";

    private static final String NAME = "name";

    private static final String ID = "id";

    private static final String VARIANT = "variant";

    private static final String AVAILABILITY = "availability";

    private static final String SIZE = "size";

    private static final String SELLING_TEXT = "sellingText";

    private static final String RGB = "rgb";

    private static final String IMAGE = "image";

    private static final String IMPORTED = "imported";

    private static final String FABRIC_SWATCH = "fabricSwatch";

    private static final String URL = "url";

    private static final String SAFETY_INFORMATION = "safetyInformation";

    private static final String TEXT = "text";

    private static final String SALE_OFFER = "saleOffer";

    private static final String OFFER = "offer";

    private static final String SIZE_RANGE = "sizeRange";

    private static final String SIZE_GUIDE_URL = "sizeGuideLink";

    private static final String METRICS_CATEGORY_ID = "metricCategoryID";

    private static final String CARE_INSTRUCTION = "careInstruction";

    private static final String DESIGNER = "designer";

    private static final String UNLOCALIZED_NAME = "unlocalizedName";

    private static final String COLLABORATION = "collaboration";

    private static final String CERTIFICATION = "certification";

    private static final String VISUALMARKER = "visualMarker";

    private static final String BACKGROUNDCOLOR = "backgroundColor";

    private static final String TEXTUAL_MARKER = "textualMarker";

    private static final String MARKER_TEXT = "markerText";

    private static final String IMAGE_TYPE = "type";

    private static final String T_SHIRT_SIZE = "tShirtSize";

    private static final String TSHIRT_SIZE_IMAGE_URL = "imageUrl";

    private static final String TSHIRT_SIZE_WIDTH = "width";

    private static final String TSHIRT_SIZE_HEIGHT = "height";

    private static final String TSHIRT_SIZE_VALUE = "value";

    private static final String STOCK_LEVEL_TEXT = "stockLevelText";

    private static final String STOCK_LEVEL = "stockLevel";

    private static final String CASTOR_ARTICLE_ID = "castorArticleId";

    private static final String DEVIATION = "deviation";

    private static final String TITLE_NAME = "titleName";

    /**
     * Article that is being parsed at this moment.
     */
    protected Product.ProductArticle mCurrentArticle;

    /**
     * Last parsed activity article number, used for the sizes of the article.
     */
    protected String mActivityArticleNumber;

    /**
     * List of articles, each article is associated with one product.
     */
    protected List<Product.ProductArticle> mArticles = new ArrayList<Product.ProductArticle>();

    /**
     * Sizes list used to group all sizes of one article.
     */
    private ArrayList<Product.ProductSize> mSizes = new ArrayList<Product.ProductSize>();

    /**
     * Images list used to group all images of one article.
     */
    private ArrayList<Product.ProductImage> mProductImages = new ArrayList<Product.ProductImage>();

    /**
     * Context needed for some operations.
     */
    protected Context mContext;

    /**
     * Current product for which information is being parsed.
     */
    protected Product mProduct;

    /**
     * Flag to differentiate detail product and single variant products.
     */
    protected boolean mSingleProduct;

    /**
     * Local name of the most recently started element; startElement moves the previous value into
     * mLastStartElement so endElement can tell which element opened just before a code element.
     */
    private String mCurrentStartElement;

    private String mLastStartElement;

    /**
     * Container flags below are set in startElement and cleared in endElement when the same tag
     * closes; they decide where shared tags such as url, name, price and text are stored.
     */
    private boolean mIsInFabricSwatchTag;

    /**
     * Image url, media code and type are kept across images and never reset, so an image lacking
     * one of them inherits the value from the previous image.
     */
    private String mCurrentImageUrl;

    private String mCurrentImageMediaCode;

    private String mCurrentImageType;

    private boolean mIsInImageTag;

    /**
     * Holds the most recently started image even after its element closes; a closing tShirtSize
     * attaches to this image.
     */
    private Product.ProductImage mCurrentImage;

    private TShirtSize mTShirtSize;

    private boolean mIsInTshirtSizeTag;

    private boolean mIsInVariantTag;

    private boolean mIsInSizeTag;

    /**
     * Safety info, promotion and collaboration holders are non-null only between their start and
     * end tags, and that non-null state works as their "inside" flag.
     */
    private Product.SafetyInformation mCurrentSafetyInfo;

    private boolean mIsInSaleOfferTag;

    private Product.Promotion mCurrentPromotion;

    private boolean mIsInCareInstructionTag;

    private Product.Collaboration mCurrentCollaboration;

    private boolean mIsInCertificationTag;

    private boolean mIsInVisualMarker;

    /**
     * Variant fields are filled by child tags and combined into one ProductSize when a variant
     * closes; only price, old price and stock values are reset afterwards, so name, code,
     * availability and variant code carry over to a later variant that omits them.
     */
    private String mSizeName;

    private String mSizeCode;

    /**
     * One of the Product availability constants, or 0 when the availability text is not
     * recognised.
     */
    private int mSizeAvailable;

    private String mVariantPrice;

    private String mVariantOldPrice;

    private String mVariantCode;

    private String mStockLevelText;

    private String mStockLevel;

    /**
     * The context is used to build the request and to read dimension and string resources while
     * parsing.
     */
    public ProductInfoParser(Context context) {
        mContext = context;
    }

    /**
     * Sets the target product without making a request; populate overwrites it with its own
     * argument.
     */
    public void setProduct(Product product) {
        mProduct = product;
    }

    /**
     * Request product more on detail this does execute a request, so you should not call it in UI
     * thread.
     *
     * @param product Product for which more info is being carried.
     * @return http status of the operation.
     */
    public int populate(Product product) {
        // All parse callbacks write into mProduct, so it must be set before the request runs.
        mProduct = product;

        // Avoid making a request if product has already additional information
        if (!mProduct.hasAdditionalInfo()) {
            // Set to true before parsing and cleared only if the response contains a detailProduct
            // element.
            mSingleProduct = true;
            WebService.Service service;
            String[] serviceArguments;

            // A bag product on a transactional market is requested by activity article number,
            // stock size code and bag id; a single-article product only by article code; any other
            // product by product code and article code.
            if (mProduct instanceof BagProduct && LocalizationFramework.isTransactional(mContext)) {
                service = WebService.Service.SHOPPING_BAG_ITEM_DETAILS;
                serviceArguments =
                        new String[]{((BagProduct) mProduct).getBagEntry().getActivityArticleNumber()
                                , ((BagProduct) mProduct).getBagEntry().getStockSizeCode(),
                                BagManager.getBagIdParameter(mContext)};
            } else if (mProduct.isSingleArticle()) {
                service = WebService.Service.PRODUCT_INFO_QUICKORDER;
                serviceArguments = new String[]{mProduct.getArticleCode()};
            } else {
                service = WebService.Service.PRODUCT_INFO;
                serviceArguments = new String[]{mProduct.getProductCode(),
                        mProduct.getArticleCode()};
            }

            // The request runs synchronously with this object as its parser, so every callback has
            // finished by the time the status is returned.
            int status = new HmRequest.Builder(mContext)
                    .get()
                    .service(service)
                    .serviceArguments(serviceArguments)
                    .parser(this)
                    .create()
                    .execute()
                    .getStatus();

            // mFinishedParsing is set only in endDocument; if the document never finished, the
            // additional info is set to null instead of being left partly filled.
            if (!mFinishedParsing) {
                mProduct.setAdditionalInfo(null);
            }

            return status;
        }

        // Reached when the product already has additional info, so no request is sent and success
        // is reported.
        return HmRequest.STATUS_OK;
    }


    private boolean mFinishedParsing;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Keeps the previous start tag. For <article><code>, the values are last=article and
        // current=code when code closes.
        mLastStartElement = mCurrentStartElement;
        mCurrentStartElement = localName;

        // Start tags only open containers: each of these either sets an "inside" flag or creates a
        // fresh holder that endElement fills and later attaches.
        if (DETAIL_PRODUCT.equals(localName)) {
            // Not for single products
            mSingleProduct = false;
        } else if (ARTICLE.equals(localName)) {
            mCurrentArticle = new Product.ProductArticle();
        } else if (VARIANT.equals(localName)) {
            mIsInVariantTag = true;
        } else if (T_SHIRT_SIZE.equals(localName)) {
            mTShirtSize = new TShirtSize();
            mIsInTshirtSizeTag = true;
        } else if (SIZE.equals(localName)) {
            mIsInSizeTag = true;
        } else if (IMAGE.equals(localName)) {
            mIsInImageTag = true;
            mCurrentImage = new Product.ProductImage();
        } else if (FABRIC_SWATCH.equals(localName)) {
            mIsInFabricSwatchTag = true;
        }  else if (SALE_OFFER.equals(localName)) {
            mIsInSaleOfferTag = true;
        } else if (SAFETY_INFORMATION.equals(localName)) {
            mCurrentSafetyInfo = new Product.SafetyInformation();
        } else if (OFFER.equals(localName)) {
            mCurrentPromotion = new Product.Promotion();
        } else if (CARE_INSTRUCTION.equals(localName)) {
            mIsInCareInstructionTag = true;
        } else if (CERTIFICATION.equals(localName)) {
            mIsInCertificationTag = true;
        } else if (COLLABORATION.equals(localName)) {
            mCurrentCollaboration = new Product.Collaboration();
        } else if (VISUALMARKER.equals(localName)) {
            mIsInVisualMarker = true;
        }
    }

    @Override
    public void endElement(String localName, String text) {

        // Branch order matters: a description inside an open offer goes to the promotion, a
        // description outside any article goes to the product, and otherwise only the first
        // description of the article is kept.
        if (DESCRIPTION.equals(localName) && mCurrentPromotion != null) {
            mCurrentPromotion.description = text;
        } else if (DESCRIPTION.equals(localName) && mCurrentArticle == null) {
            mProduct.setDescription(text);
        } else if (DESCRIPTION.equals(localName) && mCurrentArticle != null) {
            // Only the first description of the article is kept
            if (mCurrentArticle.description == null) {
                mCurrentArticle.description = text;
            }
        } else if (SELLING_TEXT.equals(localName)) {
            // Selling text and imported are stored on the product wherever they appear; a later
            // occurrence overwrites an earlier one.
            mProduct.setSellingText(text);
        } else if (IMPORTED.equals(localName)) {
            mProduct.setImported(text);
        } else if (CATALOG_ACTIVITY_ARTICLE_NUMBER.equals(localName)) {
            // These tags are expected only inside an article, because mCurrentArticle is used here
            // without a null check.
            mCurrentArticle.catalogArticleCode = text;
        } else if (AVAILABLE_IN_STORE.equals(localName)) {
            mCurrentArticle.availableInStore = Boolean.parseBoolean(text);
        } else if (CASTOR_ARTICLE_ID.equals(localName)) {
            mCurrentArticle.castorId = text;
        } else if (SALE_OFFER.equals(localName)) {
            //Flag, to know if current article is in sale.
            mCurrentArticle.isOnPromotion = true;
            // Closing saleOffer marks the article as on promotion and ends the scope in which
            // markerText becomes the promotion marker text.
            mIsInSaleOfferTag = false;
        } else if (DISCOUNT.equals(localName)) {
            // Only the first discount per article is kept; mCurrentArticle must be non-null here.
            if (mCurrentArticle.discount == null) {
                mCurrentArticle.discount = text;
            }
        } else if (PRICE.equals(localName)) {
            // Inside a variant the first non-empty price is buffered for the size; outside a
            // variant the first price of the current article wins, and a price outside any article
            // is ignored.
            if (mIsInVariantTag) {
                if (mVariantPrice == null && !"".equals(text)) {
                    mVariantPrice = text;
                }
            } else if (mCurrentArticle != null && mCurrentArticle.price == null) {
                mCurrentArticle.price = text;
            }
        } else if (OLD_PRICE.equals(localName)) {
            if (mIsInVariantTag) {
                if (mVariantOldPrice == null && !"".equals(text)) {
                    mVariantOldPrice = text;
                }
            } else if (mCurrentArticle != null && mCurrentArticle.oldPrice == null) {
                mCurrentArticle.oldPrice = text;
            }
        } else if (MARKER_TEXT.equals(localName)) {
            // Marker text goes to the visual marker first, then to an open offer, then to the
            // sale-offer marker, and is dropped if none of these apply.
            if (mIsInVisualMarker && mCurrentArticle != null) {
                mCurrentArticle.visualMarkerText = text;
            } else if (mCurrentPromotion != null) {
                mCurrentPromotion.markerText = text;
            } else if (mIsInSaleOfferTag && mCurrentArticle != null) {
                mCurrentArticle.promotionMarkerText = text;
            }
        } else if (ARTICLE.equals(localName)) {
            // Set sizes array to article.
            mCurrentArticle.availableSizes = mSizes.toArray(new Product.ProductSize[mSizes.size()]);
            // With exactly one size, that size is preselected by setting currentSize to index 0.
            if (mCurrentArticle.availableSizes.length == 1) {
                mCurrentArticle.currentSize = 0;
            }

            // Set image urls to article.
            mCurrentArticle.productImages = mProductImages.toArray(new
                    Product.ProductImage[mProductImages.size()]);

            // Clear images and sizes arrays
            mSizes.clear();
            // Clearing both lists after copying them to arrays keeps the next article's sizes and
            // images separate.
            mProductImages.clear();

            // We have parsed one article, set it to the list
            mArticles.add(mCurrentArticle);
            // Nulling the article returns later tags such as description, availability and stock
            // level to product level.
            mCurrentArticle = null;

        } else if (CODE.equals(localName)) {
            // A code inside an image is its media code; a code that opened right after <article>
            // is the article code; one that opened right after <colour> is the colour code. A code
            // in any other position is ignored.
            if (mIsInImageTag) {
                mCurrentImageMediaCode = text;
            } else if (ARTICLE.equals(mLastStartElement)) {
                mCurrentArticle.articleCode = text;
            } else if (COLOUR.equals(mLastStartElement) && mCurrentArticle != null) {
                mCurrentArticle.colorCode = text;
            }
        } else if (RGB.equals(localName) && mCurrentArticle != null) {
            // Parses the text as hexadecimal: "FF0000" gives 16711680. Text that is not valid hex
            // throws NumberFormatException.
            mCurrentArticle.colorRgb = Integer.parseInt(text, 16);
        } else if (VARIANT.equals(localName)) {
            // Uses the most recent activityArticleNumber seen before this variant closes, so that
            // number has to come before the variant in the document.
            Product.ProductSize size =
                    new Product.ProductSize(mVariantCode, mSizeName, mSizeCode, mSizeAvailable, mActivityArticleNumber,
                            mVariantPrice, mVariantOldPrice);
            size.setStockLevel(mStockLevel, mStockLevelText);
            mSizes.add(size);
            mVariantPrice = null;
            mVariantOldPrice = null;
            mIsInVariantTag = false;
            mStockLevel = null;
            mStockLevelText = null;

        } else if (AVAILABILITY.equals(localName)) {
            // Values fall through variant, article and product in that order. The last else branch
            // runs only when mCurrentArticle is null, so the product then receives the value.
            int availability = 0;
            if (AVAILABILITY_AVAILABLE.equals(text)) {
                availability = Product.AVAILABILITY_AVAILABLE;
            } else if (AVAILABILITY_SOLD_OUT.equals(text)) {
                availability = Product.AVAILABILITY_SOLD_OUT;
            } else if (AVAILABILITY_SOON_AVAILABLE.equals(text)) {
                availability = Product.AVAILABILITY_SOON_AVAILABLE;
            } else if (AVAILABILITY_UNDETERMINED.equals(text)) {
                availability = Product.AVAILABILITY_UNDETERMINED;
            }
            if (mIsInVariantTag) {
                mSizeAvailable = availability;
            } else if (mCurrentArticle != null) {
                mCurrentArticle.availability = availability;
            } else if (mCurrentArticle == null || mSingleProduct) {
                mProduct.setAvailability(availability);
            }
        } else if (SIZE.equals(localName)) {
            // Only the size flag is cleared; the size name and code stay set until the next size
            // overwrites them.
            mIsInSizeTag = false;
        } else if (VARIANT_CODE.equals(localName)) {
            mVariantCode = text;
        } else if (ID.equals(localName) && mIsInSizeTag) {
            mSizeCode = text;
        } else if (NAME.equals(localName)) {
            // Name priority: size name, then collaboration name, then certification entry;
            // otherwise it is kept as the product name only if no name is set yet, so the first
            // name in the document wins.
            if (mIsInSizeTag) {
                mSizeName = text;
            } else if (mCurrentCollaboration != null) {
                mCurrentCollaboration.name = text;
            } else if (mIsInCertificationTag) {
                mProduct.addCertification(text);
            } else if (mProduct.getName() == null) {
                mProduct.setName(text);
            }
        } else if (UNLOCALIZED_NAME.equals(localName)) {
            mProduct.setUnlocalizedName(text);
        } else if (IMAGE.equals(localName)) {
            // Completes the image with the last url, type and media code read and adds it to the
            // current article's image list.
            mIsInImageTag = false;
            mCurrentImage.setImageUrlSkeleton(mCurrentImageUrl);
            mCurrentImage.setImageType(mCurrentImageType);
            mCurrentImage.setMediaCode(mCurrentImageMediaCode);
            mProductImages.add(mCurrentImage);
        } else if (URL.equals(localName)) {
            // A url goes to the open image, then to the fabric swatch of the current article, then
            // to the open safety information.
            if (mIsInImageTag) {
                mCurrentImageUrl = text;
            } else if (mIsInFabricSwatchTag && mCurrentArticle != null) {
                mCurrentArticle.colorSwatch = text;
            } else if (mCurrentSafetyInfo != null) {
                int width =
                        mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_warning_icon_width);

                int height =
                        mContext.getResources().getDimensionPixelSize(R.dimen.store_viewer_warning_icon_height);

                // The safety icon url is the scheme, the raw text, the size tag formatted with the
                // icon's pixel width and height, and the generic chain string, joined in that
                // order.
                String urlAdd = PreviewUtils.getScheme(mContext) + text +
                        mContext.getString(R.string.lp_size_tag,
                                Integer.toString(width), Integer.toString(height)) +
                        mContext.getString(R.string.lp_generic_chain);

                // The first safety icon url fills imageUrl1; every later one overwrites imageUrl2.
                if (mCurrentSafetyInfo.imageUrl1 == null) {
                    mCurrentSafetyInfo.imageUrl1 = urlAdd;
                } else {
                    mCurrentSafetyInfo.imageUrl2 = urlAdd;
                }
            }
        } else if (TSHIRT_SIZE_IMAGE_URL.equals(localName)) {
            if (mTShirtSize != null) {
                mTShirtSize.setUrl(text);
            }
        } else if (TSHIRT_SIZE_VALUE.equals(localName)) {
            if (mIsInTshirtSizeTag) {
                mTShirtSize.setSize(text);
            }
        } else if (TSHIRT_SIZE_WIDTH.equals(localName)) {
            if (mTShirtSize != null) {
                // Integer.valueOf throws NumberFormatException for non-numeric width or height
                // text.
                mTShirtSize.setWidth(Integer.valueOf(text));
            }
        } else if (TSHIRT_SIZE_HEIGHT.equals(localName)) {
            if (mTShirtSize != null) {
                mTShirtSize.setHeight(Integer.valueOf(text));
            }
        } else if (IMAGE_TYPE.equals(localName)) {
            // Any element named type sets the image type, even outside an image, and the value
            // lasts until the next type element.
            mCurrentImageType = text;
        } else if (ACTIVITY_ARTICLE_NUMBER.equals(localName)) {
            // Stored until overwritten and given to every variant that closes afterwards.
            mActivityArticleNumber = text;
        } else if (FABRIC_SWATCH.equals(localName)) {
            mIsInFabricSwatchTag = false;
        } else if (INFORMATION.equals(localName) && mCurrentArticle != null) {
            mCurrentArticle.information = text;
        } else if (ARTICLE_LINK.equals(localName)) {
            mCurrentArticle.webLink = text;
        } else if (SIZE_RANGE.equals(localName)) {
            mCurrentArticle.sizeRange = text;
        } else if (SIZE_GUIDE_URL.equals(localName)) {
            mProduct.setSizeGuideUrl(text);
        } else if (TEXT.equals(localName) && mCurrentSafetyInfo != null) {
            mCurrentSafetyInfo.text = text;
        } else if (SAFETY_INFORMATION.equals(localName)) {
            // Adds the holder and then nulls it, which ends safety-info routing for url and text.
            mProduct.addSafetyInformation(mCurrentSafetyInfo);
            mCurrentSafetyInfo = null;
        } else if (OFFER.equals(localName)) {
            // Needs an open article and promotion; the promotion is attached to the article and
            // then nulled so later markerText or description tags stop going to it.
            mCurrentArticle.isOnPromotion = true;
            mCurrentArticle.addPromotion(mCurrentPromotion);
            mCurrentPromotion = null;
        } else if (METRICS_CATEGORY_ID.equals(localName)) {
            // Only the first non-empty metrics category id is stored; later ones are ignored.
            if (mProduct.getMetricsCategoryId() == null ||
                    mProduct.getMetricsCategoryId().length() == 0) {
                mProduct.setMetricsCategoryId(text);
            }
        } else if (TEXT.equals(localName) && mIsInCareInstructionTag && mCurrentArticle != null) {
            mCurrentArticle.careInstructions = text;
        } else if (DESIGNER.equals(localName) && mCurrentCollaboration != null) {
            mCurrentCollaboration.designer = text;
        } else if (TEXT.equals(localName) && mCurrentCollaboration != null) {
            mCurrentCollaboration.designer = text;
        } else if (COLLABORATION.equals(localName)) {
            // Attaching and then nulling the collaboration ends collaboration routing for later
            // name, designer and text tags.
            mProduct.addCollaboration(mCurrentCollaboration);
            mCurrentCollaboration = null;
        } else if (CERTIFICATION.equals(localName)) {
            mIsInCertificationTag = false;
        } else if (DEVIATION.equals(localName) && mCurrentArticle != null) {
            mCurrentArticle.deviation = text;
        } else if (DESIGNER.equals(localName)) {
            mProduct.setDesigner(text);
        } else if (CARE_INSTRUCTION.equals(localName)) {
            mIsInCareInstructionTag = false;
        } else if (VISUALMARKER.equals(localName)) {
            mIsInVisualMarker = false;
        } else if (BACKGROUNDCOLOR.equals(localName)) {
            if (mIsInVisualMarker && mCurrentArticle != null) {
                mCurrentArticle.visualMarkerBgColor = text;
            }
        } else if (TEXTUAL_MARKER.equals(localName) && mCurrentArticle != null) {
            mCurrentArticle.textualMarkerText = text;
        } else if (TITLE_NAME.equals(localName)) {
            mProduct.setTitleText(text);
        } else if (STOCK_LEVEL.equals(localName)) {
            // Stock level and stock level text follow the same variant, article, product order as
            // availability; the variant values are reset each time a variant closes.
            if (mIsInVariantTag) {
                mStockLevel = text;
            } else if (mCurrentArticle != null) {
                mCurrentArticle.stockLevel = text;
            } else if (mCurrentArticle == null || mSingleProduct) {
                mProduct.setStockLevel(text);
            }
        } else if (STOCK_LEVEL_TEXT.equals(localName)) {
            if (mIsInVariantTag) {
                mStockLevelText = text;
            } else if (mCurrentArticle != null) {
                mCurrentArticle.stockLevelText = text;
            } else if (mCurrentArticle == null || mSingleProduct) {
                mProduct.setStockLevelText(text);
            }
        } else if (T_SHIRT_SIZE.equals(localName) && mCurrentArticle != null && mCurrentImage != null) {
            // The t-shirt size is attached to the most recently started image and only when an
            // article is open; the flag and holder are reset only in this branch.
            mCurrentImage.mTShirtSizes.add(mTShirtSize);
            mTShirtSize = null;
            mIsInTshirtSizeTag = false;
        }
    }

    @Override
    public void endDocument() {
        // Articles are attached only when no error response was recorded. mFinishedParsing is set
        // in either case, so populate keeps the product's info on an error response.
        if (mErrorResponse == null) {
            // Exclude sold out articles
            mArticles = ProductParserUtils.getInstance().excludeSoldOutArticles(mArticles, mProduct.getArticleCode());
            // Set the remaining articles to the product.
            mProduct.setAdditionalInfo(mArticles.toArray(new Product.ProductArticle[mArticles.size()]));
        }
        mFinishedParsing = true;
    }
}
