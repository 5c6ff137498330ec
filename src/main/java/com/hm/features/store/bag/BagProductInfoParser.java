/*
 * Parses the item-details response for one bag entry as a SAX stream and writes the results into
 * the BagProduct given at construction, into its bag entry and into the bag total held by
 * BagManager. populate() runs the request with this object as the parser, so the callbacks arrive
 * in document order: startDocument, then startElement and endElement for each tag, then
 * endDocument. startElement raises context flags and creates holders for images, collaborations,
 * T-shirt sizes, offers and alternative articles. endElement closes those holders and routes each
 * leaf value to a field by the flags that are set. endDocument assembles the gathered articles,
 * sizes and promotions into the product, and rowsModified and getSpotlightOfferMessage report
 * values kept from the parse.
 */
package com.hm.features.store.bag;

import android.content.Context;

import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.products.Product;
import com.hm.features.store.products.TShirtSize;
import com.hm.scom.BaseParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.ProductParserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The {@link BagProductInfoParser} class is responsible for parsing the bag item details XML and properly filling relevant {@link BagProduct} fields.
 */
public class BagProductInfoParser extends BaseParser {

    /**
     * Tag names matched against localName in startElement and endElement; changing one changes
     * which XML element feeds the matching field.
     */
    private static final String CASTOR_ID = "castorId";
    private static final String METRICS_CATEGORY_ID = "metricCategoryID";
    private static final String UNLOCALIZED_NAME = "unlocalizedProductName";
    private static final String CERTIFICATION = "certification";
    private static final String TAG_SPOTLIGHT_OFFER_MESSAGE = "spotlightOfferMessage";

    private static final String CODE = "code";

    private static final String VISUALMARKER = "visualMarker";
    private static final String INFORMATION = "information";
    private static final String MARKER_TEXT = "markerText";
    private static final String BACKGROUNDCOLOR = "backgroundColor";
    private static final String AVAILABILITY = "availability";
    private static final String AVAILABLE_IN_STORE = "availableInStore";
    private static final String COMBINED_ROWS = "combinedRows";
    private static final String AVAILABILITY_AVAILABLE = "AVAILABLE_FOR_PURCHASE";
    private static final String AVAILABILITY_SOON_AVAILABLE = "SOON_AVAILABLE";

    private static final String ID = "id";
    private static final String ACTIVITY_ARTICLE_NUMBER = "activityArticleNumber";
    private static final String ACTIVITY_ARTICLE_NUMBER_FORMATED = "activityArticleNumberFormated";
    private static final String NAME = "name";
    private static final String IMPORTED = "imported";
    private static final String TSHIRT_SIZE_VALUE = "value";
    private static final String TSHIRT_SIZE_WIDTH = "width";
    private static final String TSHIRT_SIZE_HEIGHT = "height";
    private static final String QUANTITY = "quantity";
    private static final String TYPE = "type";
    private static final String URL = "url";
    private static final String TOTAL_NUMBER_OF_ITEMS_IN_BAG = "totalNoItemsInBag";
    private static final String RGB = "rgb";
    private static final String SIZE_GUIDE_URL = "sizeGuideLink";
    private static final String ESTIMATED_DELIVERY_DATE = "estimatedDeliveryDate";
    private static final String ITEM_PRICE_AS_VALUE = "itemPriceAsValue";

    private static final String ARTICLE = "article";
    private static final String ALTERNATIVE_ARTICLE = "alternativeArticle";
    private static final String ALTERNATIVE_VARIANT = "alternativeVariant";
    private static final String VARIANT = "variant";
    private static final String ARTICLE_LINK = "articleLink";
    private static final String COLOR = "colour";
    private static final String COLLABORATION = "collaboration";
    private static final String IMAGE = "image";
    private static final String DESCRIPTION = "description";
    private static final String TSHIRT_SIZE_IMAGE_URL = "imageUrl";
    private static final String DESIGNER = "designer";
    private static final String CARE_INSTRUCTION = "careInstruction";
    private static final String TEXT = "text";
    private static final String VARIANT_CODE = "variantCode";
    private static final String ACTIVE = "active";
    private static final String PRICE = "price";
    private static final String OLD_PRICE = "oldPrice";
    private static final String FABRIC_SWATCH = "fabricSwatch";
    private static final String SALE_OFFER = "saleOffer";
    private static final String OFFER = "offer";
    private static final String DISCOUNT = "discount";
    private static final String T_SHIRT_SIZE = "tShirtSize";
    private static final String INCREASABLE = "increasableState";
    private static final String DECREASABLE = "decreaseable";
    private static final String DEVIATION = "deviation";

    /**
     * Target of the parsed values; many branches and populate() dereference the result of
     * getBagEntry() on it.
     */
    private BagProduct mProduct;
    /**
     * Article being built between an alternativeArticle start tag and its end tag; null before the
     * first one and after each one closes.
     */
    private Product.ProductArticle mCurrentArticle;

    /**
     * Alternative articles in the order their end tags arrive; an article's position here is the
     * index setCurrentArticleIndex records for it.
     */
    private List<Product.ProductArticle> mArticles;
    /**
     * Sizes built from each closed alternativeVariant, in document order; endDocument compares
     * their codes with mSavedVariantId.
     */
    private Vector<Product.ProductSize> mVariants;
    /**
     * Images of the current alternative article; replaced by a new vector at each
     * alternativeArticle start and set to null when that article closes.
     */
    private Vector<Product.ProductImage> mImages;
    private ArrayList<Product.Promotion> mPromotions;

    /**
     * Image being built; its type, media code and URL are collected from leaf tags into the next
     * three fields and copied onto it when the image tag closes.
     */
    private Product.ProductImage mCurrentImage;
    private String mCurrentImageType;
    private String mCurrentImageMediaCode;
    private String mCurrentImageUrl;
    /**
     * Values of the alternativeVariant being read; endElement builds a ProductSize from them when
     * the tag closes and then resets all seven.
     */
    private String mVariantCode;
    private String mVariantName;
    private String mVariantSizeCode;
    private int mVariantAvailability;
    private String mVariantActivityArticleNumber;
    private String mVariantPrice;
    private String mVariantOldPrice;
    /**
     * Context flags: each is set by its start tag and cleared by its end tag, and endElement reads
     * them to decide what a shared leaf name such as code, name or url belongs to.
     */
    private boolean mIsInArticleTag;
    private boolean mIsInAlternativeArticleTag;
    private boolean mIsInColorTag;
    private boolean mIsInImageTag;
    private boolean mIsInCollaborationTag;
    private boolean mIsInCertificationTag;
    private boolean mIsInVariantTag;
    private boolean mIsInTshirtSizeTag;
    private TShirtSize mTShirtSize;
    private boolean mIsInAlternativeVariantTag;
    private boolean mIsInFabricSwatchTag;
    private boolean mIsInCareInstructionTag;
    private boolean mIsInSaleOfferTag;
    private boolean mIsInPromotionTag;
    private boolean mIsInVisualMarker;
    /**
     * Set only by endDocument; populate() uses it to tell a parse that reached the end of the
     * document from one that did not.
     */
    private boolean mFinishedParsing = false;

    /**
     * Code of the article element, read outside its colour, swatch and image children; an
     * alternative article whose code equals it becomes the product's default and current article.
     */
    private String mSelectedArticleCode;
    private String mCatalogueArticleCode;
    /**
     * Id from the variant inside article; it becomes the bag entry's stock size code and selects
     * the current size in endDocument.
     */
    private String mSavedVariantId;
    private String mDiscount;
    private String mSpotlightOfferMessage;
    private String mSalesMarkerText;
    private Context mContext;
    private Product.Collaboration mCurrentCollaboration;
    /**
     * Value of combinedRows; rowsModified reports it.
     */
    private boolean mCombinedRows;

    private Product.Promotion mCurrentPromotion;
    /**
     * Value of totalNoItemsInBag, handed to BagManager in endDocument; stays 0 if the tag is
     * absent.
     */
    private int mTotalNumberOfItemsInBag;

    /**
     * Creates the empty article, variant, image and promotion collections; nothing is requested
     * until populate() is called.
     */
    BagProductInfoParser(Context context, BagProduct product) {
        super();
        mArticles = new ArrayList<Product.ProductArticle>();
        mVariants = new Vector<Product.ProductSize>();
        mImages = new Vector<Product.ProductImage>();
        mPromotions = new ArrayList<Product.Promotion>();
        mContext = context;
        mProduct = product;
    }

    @Override
    public void startDocument() {
        super.startDocument();
        // Clears any old price already on the product, so after the parse it holds only the
        // oldPrice read inside the article's variant, or null when the response has none.
        mProduct.setOldPrice(null);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Only container tags need start handling: per-item holders are created here so leaf
        // values handled in endElement have an object to fill, while leaf text arrives with
        // endElement itself.
        if (ARTICLE.equals(localName)) {
            mIsInArticleTag = true;
        } else if (ALTERNATIVE_ARTICLE.equals(localName)) {
            mIsInAlternativeArticleTag = true;

            // Each alternative article gets its own article object and image list, so images
            // gathered inside one are not attached to another.
            mCurrentArticle = new Product.ProductArticle();
            mImages = new Vector<Product.ProductImage>();
        } else if (COLOR.equals(localName)) {
            mIsInColorTag = true;
        } else if (IMAGE.equals(localName)) {
            mIsInImageTag = true;
            mCurrentImage = new Product.ProductImage();
        } else if (COLLABORATION.equals(localName)) {
            mIsInCollaborationTag = true;
            mCurrentCollaboration = new Product.Collaboration();
        } else if (CERTIFICATION.equals(localName)) {
            mIsInCertificationTag = true;
        } else if (VARIANT.equals(localName)) {
            mIsInVariantTag = true;
        } else if (T_SHIRT_SIZE.equals(localName)) {
            mTShirtSize = new TShirtSize();
            mIsInTshirtSizeTag = true;
        } else if (ALTERNATIVE_VARIANT.equals(localName)) {
            mIsInAlternativeVariantTag = true;
        } else if (FABRIC_SWATCH.equals(localName)) {
            mIsInFabricSwatchTag = true;
        } else if (CARE_INSTRUCTION.equals(localName)) {
            mIsInCareInstructionTag = true;
        } else if (SALE_OFFER.equals(localName)) {
            mIsInSaleOfferTag = true;
        } else if (OFFER.equals(localName)) {
            mIsInPromotionTag = true;
            mCurrentPromotion = new Product.Promotion();
        } else if (VISUALMARKER.equals(localName)) {
            mIsInVisualMarker = true;
        }
    }

    @Override
    public void endElement(String localName, String characters) throws SAXException {
        // First pass: closes container tags and stores each finished holder in its list or on the
        // product. Every tag name then also goes through the second chain below, which routes leaf
        // values by the flags that are still set.
        if (ARTICLE.equals(localName)) {
            mIsInArticleTag = false;
        } else if (ALTERNATIVE_ARTICLE.equals(localName)) {
            mIsInAlternativeArticleTag = false;

            // Copies the collected images onto the article before the list is dropped; the next
            // alternativeArticle start creates a fresh list.
            mCurrentArticle.productImages = mImages.toArray(new Product.ProductImage[mImages.size()]);
            mImages = null;

            mArticles.add(mCurrentArticle);
            mCurrentArticle = null;
        } else if (COLOR.equals(localName)) {
            mIsInColorTag = false;
        } else if (IMAGE.equals(localName)) {
            mIsInImageTag = false;

            // URL, type and media code come from the url, type and code leaves read while
            // mIsInImageTag was set.
            mCurrentImage.setImageUrlSkeleton(mCurrentImageUrl);
            mCurrentImage.setImageType(mCurrentImageType);
            mCurrentImage.setMediaCode(mCurrentImageMediaCode);
            mImages.add(mCurrentImage);
        } else if (COLLABORATION.equals(localName)) {
            mIsInCollaborationTag = false;

            mProduct.addCollaboration(mCurrentCollaboration);
            mCurrentCollaboration = null;
        } else if (CERTIFICATION.equals(localName)) {
            mIsInCertificationTag = false;
        } else if (VISUALMARKER.equals(localName)) {
            mIsInVisualMarker = false;
        } else if (VARIANT.equals(localName)) {
            mIsInVariantTag = false;
        } else if (ALTERNATIVE_VARIANT.equals(localName)) {
            mIsInAlternativeVariantTag = false;

            // Builds the size from the fields gathered inside this alternativeVariant; the resets
            // that follow make fields absent from the next variant null, or 0 for availability,
            // rather than this variant's values.
            mVariants.add(new Product.ProductSize(mVariantCode, mVariantName, mVariantSizeCode, mVariantAvailability, mVariantActivityArticleNumber, mVariantPrice, mVariantOldPrice));

            mVariantCode = null;
            mVariantName = null;
            mVariantSizeCode = null;
            mVariantAvailability = 0;
            mVariantActivityArticleNumber = null;
            mVariantPrice = null;
            mVariantOldPrice = null;
        } else if (FABRIC_SWATCH.equals(localName)) {
            mIsInFabricSwatchTag = false;
        } else if (CARE_INSTRUCTION.equals(localName)) {
            mIsInCareInstructionTag = false;
        } else if (SALE_OFFER.equals(localName)) {
            mIsInSaleOfferTag = false;
        } else if (OFFER.equals(localName)) {
            mIsInPromotionTag = false;
            // Offers are collected in mPromotions; endDocument attaches the list to the current
            // article and marks the product on promotion when it is not empty.
            mPromotions.add(mCurrentPromotion);
            mCurrentPromotion = null;
        } else if (TSHIRT_SIZE_IMAGE_URL.equals(localName)) {
            if(mTShirtSize != null) {
                mTShirtSize.setUrl(characters);
            }
        } else if (TSHIRT_SIZE_VALUE.equals(localName)) {
            // A value tag counts as a T-shirt size only inside tShirtSize; elsewhere this branch
            // ignores it.
            if(mIsInTshirtSizeTag) {
                mTShirtSize.setSize(characters);
            }
        } else if (TSHIRT_SIZE_WIDTH.equals(localName)) {
            if(mTShirtSize != null) {
                // width and height go through Integer.valueOf, so non-numeric text throws
                // NumberFormatException out of the parse.
                mTShirtSize.setWidth(Integer.valueOf(characters));
            }

        } else if (TSHIRT_SIZE_HEIGHT.equals(localName)) {
            if(mTShirtSize != null) {
                mTShirtSize.setHeight(Integer.valueOf(characters));
            }
        } else if(T_SHIRT_SIZE.equals(localName)) {
            // The finished T-shirt size is added to the most recent image only while both an
            // alternative article and an image holder exist; otherwise the holder and its flag are
            // left as they are.
            if(mCurrentArticle != null && mCurrentImage != null) {
                mCurrentImage.mTShirtSizes.add(mTShirtSize);
                mTShirtSize = null;
                mIsInTshirtSizeTag = false;
            }
        }

        // Second pass: an open alternative article takes priority over article, then
        // alternativeVariant, then the product-level tags, so the same leaf name such as code,
        // name or description fills a different field depending on where it sits.
        if (mIsInAlternativeArticleTag) {
            if (DESCRIPTION.equals(localName)) {
                mCurrentArticle.description = characters;
            } else if (INFORMATION.equals(localName)) {
                mCurrentArticle.information = characters;
            } else if (DEVIATION.equals(localName)) {
                mCurrentArticle.deviation = characters;
            } else if (CODE.equals(localName)) {
                // Inside an alternative article, code means the image media code inside image, the
                // colour code inside colour, and the article code otherwise; a code inside
                // fabricSwatch is dropped.
                if (mIsInImageTag) {
                    mCurrentImageMediaCode = characters;
                } else if (mIsInColorTag) {
                    mCurrentArticle.colorCode = characters;
                } else if (!mIsInFabricSwatchTag && !mIsInImageTag) {
                    mCurrentArticle.articleCode = characters;

                    // The match only works if the article's own code was read before this
                    // alternative article. The stored index is mArticles.size(), the position this
                    // article takes when its end tag adds it; with two alternative articles
                    // already added, a match records index 2.
                    if (characters.equals(mSelectedArticleCode)) {
                        mProduct.setDefaultArticleCode(mSelectedArticleCode);
                        mProduct.setCurrentArticleIndex(mArticles.size());
                    }
                }
            } else if (RGB.equals(localName)) {
                // The rgb text is read as hexadecimal, so "FF0000" gives 16711680; text that is
                // not hex throws NumberFormatException.
                mCurrentArticle.colorRgb = Integer.parseInt(characters, 16);
            } else if (mIsInImageTag) {
                if (TYPE.equals(localName)) {
                    mCurrentImageType = characters;
                } else if (URL.equals(localName)) {
                    mCurrentImageUrl = characters;
                }
            } else if (mIsInFabricSwatchTag) {
                if (URL.equals(localName)) {
                    mCurrentArticle.colorSwatch = characters;
                }
            } else if (mIsInCareInstructionTag && TEXT.equals(localName)) {
                mCurrentArticle.careInstructions = characters;
            } else if (ARTICLE_LINK.equals(localName)) {
                mCurrentArticle.webLink = characters;
            } else if (AVAILABILITY.equals(localName)) {
                // Any value other than the two known strings, including empty text, counts as sold
                // out.
                if (AVAILABILITY_AVAILABLE.equals(characters))
                    mCurrentArticle.availability = Product.AVAILABILITY_AVAILABLE;
                else if (AVAILABILITY_SOON_AVAILABLE.equals(characters))
                    mCurrentArticle.availability = Product.AVAILABILITY_SOON_AVAILABLE;
                else
                    mCurrentArticle.availability = Product.AVAILABILITY_SOLD_OUT;
            } else if (mIsInVisualMarker && MARKER_TEXT.equals(localName)) {
                mCurrentArticle.visualMarkerText = characters;
            } else if (mIsInVisualMarker && BACKGROUNDCOLOR.equals(localName)) {
                mCurrentArticle.visualMarkerBgColor = characters;
            } else if (AVAILABLE_IN_STORE.equals(localName)) {
                mCurrentArticle.availableInStore = Boolean.parseBoolean(characters);
            }
        } else if (mIsInArticleTag) {
            // Inside article, the price, old price and discount come from its variant element;
            // they apply to the product here and to the current article in endDocument.
            if (mIsInVariantTag) {
                if (ID.equals(localName)) {
                    mSavedVariantId = characters;
                } else if (PRICE.equals(localName)) {
                    mProduct.setPrice(characters);
                } else if (OLD_PRICE.equals(localName)) {
                    mProduct.setOldPrice(characters);
                } else if (DISCOUNT.equals(localName)) {
                    mDiscount = characters;
                }
            } else if (!mIsInColorTag && !mIsInFabricSwatchTag && !mIsInImageTag && CODE.equals(localName)) {
                mSelectedArticleCode = characters;
            } else if (AVAILABILITY.equals(localName)) {
                // Product availability follows the same three-way rule, with anything unrecognised
                // treated as sold out.
                if (AVAILABILITY_AVAILABLE.equals(characters)) {
                    mProduct.setAvailability(Product.AVAILABILITY_AVAILABLE);
                } else if(AVAILABILITY_SOON_AVAILABLE.equals(characters)) {
                    mVariantAvailability = Product.AVAILABILITY_SOON_AVAILABLE;
                    mProduct.setAvailability(Product.AVAILABILITY_SOON_AVAILABLE);
                } else {
                    mVariantAvailability = Product.AVAILABILITY_SOLD_OUT;
                    mProduct.setAvailability(Product.AVAILABILITY_SOLD_OUT);
                }
            }
        } else if (mIsInAlternativeVariantTag) {
            if (ID.equals(localName)) {
                mVariantSizeCode = characters;
            } else if (VARIANT_CODE.equals(localName)) {
                mVariantCode = characters;
            } else if (ACTIVITY_ARTICLE_NUMBER.equals(localName)) {
                mVariantActivityArticleNumber = characters;
            } else if (AVAILABILITY.equals(localName)) {
                if (AVAILABILITY_AVAILABLE.equals(characters)) {
                    mVariantAvailability = Product.AVAILABILITY_AVAILABLE;
                } else if(AVAILABILITY_SOON_AVAILABLE.equals(characters)) {
                    mVariantAvailability = Product.AVAILABILITY_SOON_AVAILABLE;
                } else {
                    mVariantAvailability = Product.AVAILABILITY_SOLD_OUT;
                }
            } else if (NAME.equals(localName)) {
                mVariantName = characters;
            } else if (PRICE.equals(localName) && mVariantPrice == null) {
                mVariantPrice = characters;
            } else if (OLD_PRICE.equals(localName) && mVariantOldPrice == null) {
                mVariantOldPrice = characters;
            }
        } else if (NAME.equals(localName)) {
            if (mIsInCollaborationTag) {
                mCurrentCollaboration.name = characters;
            } else if (mIsInCertificationTag) {
                mProduct.addCertification(characters);
            }
        } else if (UNLOCALIZED_NAME.equals(localName)) {
            mProduct.setUnlocalizedName(characters);
        } else if (DESIGNER.equals(localName) && mCurrentCollaboration != null) {
            mCurrentCollaboration.designer = characters;
        } else if (SIZE_GUIDE_URL.equals(localName)) {
            mProduct.setSizeGuideUrl(characters);
        } else if (METRICS_CATEGORY_ID.equals(localName)) {
            // The metrics category is set only while the product has none or an empty one, so the
            // first non-empty value wins and later tags do not overwrite it.
            if (mProduct.getMetricsCategoryId() == null || mProduct.getMetricsCategoryId().length() == 0) {
                mProduct.setMetricsCategoryId(characters);
            }
        } else if (CASTOR_ID.equals(localName)) {
            mProduct.setCastorId(characters);
        } else if (IMPORTED.equals(localName)) {
            mProduct.setImported(characters);
        } else if (ACTIVITY_ARTICLE_NUMBER.equals(localName)) {
            mProduct.getBagEntry().setActivityArticleNumber(characters);
        } else if (ACTIVITY_ARTICLE_NUMBER_FORMATED.equals(localName)) {
            mCatalogueArticleCode = characters;
        } else if (DESCRIPTION.equals(localName)) {
            // Inside an offer, the description belongs to that promotion and also becomes the bag
            // entry's offer description; outside one it is the product description.
            if (mIsInPromotionTag) {
                mCurrentPromotion.description = characters;
                mProduct.getBagEntry().setOfferDescription(characters);
            } else {
                mProduct.setDescription(characters);
            }
        } else if (DECREASABLE.equals(localName)) {
            mProduct.getBagEntry().setDecreaseable(Boolean.parseBoolean(characters));
        } else if (INCREASABLE.equals(localName)) {
            mProduct.getBagEntry().setIncreaseableState(characters);
        } else if (COMBINED_ROWS.equals(localName)) {
            mCombinedRows = Boolean.parseBoolean(characters);
        } else if (MARKER_TEXT.equals(localName)) {
            // Marker text outside an alternative article goes to the sale marker inside saleOffer
            // or to the current promotion inside offer, and is ignored elsewhere.
            if (mIsInSaleOfferTag) {
                mSalesMarkerText = characters;
            } else if (mIsInPromotionTag) {
                mCurrentPromotion.markerText = characters;
            }
        }  else if (ACTIVE.equals(localName)) {
            // An active tag marks the product on sale only inside saleOffer; its text is not read,
            // so any content counts.
            if (mIsInSaleOfferTag) {
                mProduct.setOnSale(true);
            }
        }  else if (QUANTITY.equals(localName)){
            // quantity text goes through Integer.parseInt; a non-numeric value throws and ends the
            // parse before endDocument.
            mProduct.getBagEntry().setQuantity(Integer.parseInt(characters));
        } else if (TOTAL_NUMBER_OF_ITEMS_IN_BAG.equals(localName)) {
            mTotalNumberOfItemsInBag = Integer.parseInt(characters);
        } else if (ESTIMATED_DELIVERY_DATE.equals(localName)) {
            mProduct.getBagEntry().setEstimatedDeliveryDate(characters);
        } else if (ITEM_PRICE_AS_VALUE.equals(localName)) {
            mProduct.getBagEntry().setItemPriceAsValue(characters);
        } else if (TAG_SPOTLIGHT_OFFER_MESSAGE.equals(localName)) {
            mSpotlightOfferMessage = characters;
        }
    }

    @Override
    public void endDocument() {
        // Marked finished even when the response carried an error, so populate() does not clear
        // the product's info in that case; the product is only filled while the inherited
        // mErrorResponse is null.
        mFinishedParsing = true;
        if (mErrorResponse == null) {
            BagManager.setBagTotalNumber(mTotalNumberOfItemsInBag);

            Product.ProductSize[] sizes = mVariants.toArray(new Product.ProductSize[mVariants.size()]);
            mProduct.getBagEntry().setStockSizeCode(mSavedVariantId);
            int selectedSizeIndex = 0;
            // The last size whose code equals the saved variant id is selected, and index 0 is
            // kept when none match. Example: codes A, B, C with saved id B give index 1.
            for (int i = 0; i < sizes.length; ++i) {
                if (sizes[i].code.equals(mSavedVariantId)) {
                    selectedSizeIndex = i;
                }
            }

            Product.ProductArticle[] articles = mArticles.toArray(new Product.ProductArticle[mArticles.size()]);

            if (articles.length > 0) {
                // The article at the product's current index, recorded when an alternative
                // article's code matched the selected code, receives the variant-level price,
                // discount, promotions and full size list.
                Product.ProductArticle currentArticle = articles[mProduct.getCurrentArticleIndex()];
                currentArticle.catalogArticleCode = mCatalogueArticleCode;
                currentArticle.currentSize = sizes.length > 0 ? selectedSizeIndex : -1;
                currentArticle.promotions = mPromotions;
                mProduct.setOnPromotion(mPromotions.size() > 0);
                currentArticle.discount = mDiscount;
                // The article shows as on promotion when at least one offer was parsed or an
                // active saleOffer was seen.
                currentArticle.isOnPromotion = mProduct.isOnPromotion() || mProduct.isOnSale();
                currentArticle.promotionMarkerText = mSalesMarkerText;
                currentArticle.setPrice(mProduct.getPrice());
                currentArticle.oldPrice = mProduct.getOldPrice();

                currentArticle.availableSizes = sizes;
                // With an empty variant list there is no default variant: no size is selected, and
                // the other articles are left without a copied size.
                Product.ProductSize defaultVariantAvailable = sizes.length > 0 ? sizes[selectedSizeIndex] : null;
                // Every other article gets a one-element size list copied from the default size,
                // but with that article's own availability and the current article's old price.
                for (Product.ProductArticle article : articles) {
                    if (article != currentArticle && defaultVariantAvailable != null) {
                        article.availableSizes = new Product.ProductSize[] {
                                new Product.ProductSize(defaultVariantAvailable.variantCode, defaultVariantAvailable.name,
                                        defaultVariantAvailable.code, article.availability,
                                        defaultVariantAvailable.activityArticleNumber, defaultVariantAvailable.price,
                                        currentArticle.oldPrice)
                        };
                    }
                }
                // The utility filters out sold-out articles, given the product's article code, and
                // the filtered array becomes the product's additional info; the index used above
                // refers to the list before this filtering.
                mArticles = ProductParserUtils.getInstance().excludeSoldOutArticles(mArticles, mProduct.getArticleCode());
                articles = mArticles.toArray(new Product.ProductArticle[mArticles.size()]);
                mProduct.setAdditionalInfo(articles);
            }
        }
    }

    /**
     * Requests item details only when the product has no additional info yet, passing the bag
     * entry's activity article number, its stock size code and the bag id; this object parses the
     * response, so the callbacks above run during execute().
     */
    public int populate() {

        if (!mProduct.hasAdditionalInfo()) {
            int status = new HmRequest.Builder(mContext)
                    .get()
                    .service(WebService.Service.SHOPPING_BAG_ITEM_DETAILS)
                    .serviceArguments(mProduct.getBagEntry().getActivityArticleNumber(), mProduct.getBagEntry().getStockSizeCode(), BagManager.getBagIdParameter(mContext))
                    .parser(BagProductInfoParser.this).create().execute().getStatus();

            // If the parse never reached endDocument, the product's additional info is cleared;
            // the request status is returned either way, and STATUS_OK is returned when no request
            // was needed.
            if (!mFinishedParsing) {
                mProduct.setAdditionalInfo(null);
            }
            return status;
        }
        return HmRequest.STATUS_OK;
    }

    /**
     * True when the response reported combined rows or the bag entry's quantity is zero;
     * mCombinedRows is only set by a parse run through populate().
     */
    public boolean rowsModified() {
        return mCombinedRows || mProduct.getBagEntry().getQuantity() == 0;
    }

    /**
     * Text of spotlightOfferMessage from the parse, or null when the tag was absent or no parse
     * has run.
     */
    public String getSpotlightOfferMessage() {
        return mSpotlightOfferMessage;
    }
}
