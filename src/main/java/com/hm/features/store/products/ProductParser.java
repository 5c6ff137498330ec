/*
 * Builds products and refinement dimensions from SAX events of the products XML. Element end
 * handlers copy text into shared scratch fields, and the end of a product, refinement, dimension
 * or offer element turns those fields into a holder, refinement, dimension or promotion, so child
 * elements must close before their parent does. Products are chained into a singly linked list in
 * document order and written to the product database in one batch when the document ends.
 * Dimensions are kept in a list that callers read through getProductDimensions after parsing. The
 * optional listener hears the total item count at most once.
 */
package com.hm.features.store.products;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * A parser for the products webservice.
 */
public class ProductParser extends BaseParser {

        /** XML constants */
    private static final String PRODUCT_LISTING = "productListSection";
    private static final String PRODUCT = "product";
    private static final String PRODUCT_CODE = "code";
    private static final String ARTICLE_CODE = "articleCode";
    private static final String ON_SALE = "onSale";
    private static final String OLD_PRICE = "oldPrice";
    private static final String NAME = "name";
    private static final String PRICE = "price";
    private static final String IMAGE = "image";
    private static final String IMAGE_TYPE = "imageType";
    private static final String TOTAL_ITEMS = "totalNumberOfItems";
    private static final String REFINEMENTS = "refinements";
    private static final String DIMENSION = "dimension";
    private static final String REFINEMENT = "refinement";
    private static final String INFO = "info";
    private static final String SEARCH_STRING = "searchString";
    private static final String ID = "id";
    private static final String DISABLED = "disabled";
    private static final String MARKED = "marked";
    private static final String OFFER = "offer";
    private static final String MARKER_TEXT = "markerText";
    private static final String MULTI_PRICE = "multiPrice";

    /**
     * A class holding all data for one single product.
     */
    private class ProductHolder {
        /**
         * Link to the product that followed this one in the document; null for the last one.
         */
        public ProductHolder next;
        public String productCode;
        public String articleCode;
        public String name;
        public String thumbnailUrlSkeleton;
        public String price;
        public String oldPrice;
        public boolean onSale;
        public boolean onPromotion;
        public String promotionMarkerText;
        public String imageType;
        public boolean multiPrice;

        /**
         * multiPrice is a boxed Boolean unboxed into the primitive field; the parser passes its
         * primitive mMultiPrice, which autoboxes to a non-null value.
         */
        public ProductHolder(String productCode, String articleCode, String name,
            String thumbnailUrlSkeleton, String price, String oldPrice, boolean onSale,
            boolean onPromotion, String markerText, String imageType, Boolean multiPrice) {
            super();
            this.productCode = productCode;
            this.articleCode = articleCode;
            this.name = name;
            this.thumbnailUrlSkeleton = thumbnailUrlSkeleton;
            this.price = price;
            this.oldPrice = oldPrice;
            this.onSale = onSale;
            this.onPromotion = onPromotion;
            this.promotionMarkerText = markerText;
            this.imageType = imageType;
            this.multiPrice = multiPrice;
        }
        
        
    }
    
    
    /**
     * Parsed from totalNumberOfItems; stays 0 if that element never appears.
     */
    private int mNumberOfProductsInDepartment;
    /**
     * Head and tail of the product linked list; the tail gives constant-time append in endElement
     * and is reused as the cursor in endDocument.
     */
    private ProductHolder mProducts;
    private ProductHolder mCurrentProduct;
    /**
     * Scratch values filled as child elements end and read when the enclosing product, refinement
     * or dimension ends. mName and mId are shared by products, dimensions and refinements, so each
     * takes whichever value ended most recently.
     */
    private String mProductCode;
    private String mArticleCode;
    private String mThumbnailUrlSkeleton;
    private String mName;
    private String mPrice;
    private String mOldPrice;
    private boolean mOnSale;
    private String mImageType;
    private boolean mMultiPrice;
    private ArrayList<ProductDimension> mDimensions;
    private String mId;
    private boolean mDisabled;
    private boolean mMarked;
    private String mInfo;
    private String mSearchString;
    /**
     * Offer being read; non-null only between an offer's start and end tags, which gates
     * markerText handling.
     */
    private Product.Promotion mCurrentPromotion = null;
    /**
     * Offers of the current product, recreated at each product start.
     */
    private ArrayList<Product.Promotion> mPromotions;
    
    private Context mContext;
    private ProductManager.NumProductsListener mListener;
    /**
     * Dimension receiving refinements; created when a refinements element opens and cleared when
     * its dimension closes.
     */
    private ProductDimension mCurrentDimension;

    /**
     * Constructor
     * 
     * @param context
     *            current application context
     * @param listener
     *            a listener of an possible update of total number of
     *            products
     */
    public ProductParser(Context context, ProductManager.NumProductsListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Sets data structures.
     */
    @Override
    public void startDocument() {
        super.startDocument();
        // A fresh dimension list per document, so dimensions from an earlier parse with this
        // parser do not carry over.
        mDimensions = new ArrayList<ProductDimension>();
    }

    /**
     * @see com.hm.scom.BaseParser#startElement(String, String, String,
     * Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // When mAbortCalled is set, every further element is ignored.
        if (mAbortCalled) {
            return;
        }
        // A new listing section drops any products already chained, so only the last section's
        // products are stored.
        if (PRODUCT_LISTING.equals(localName)) {
            mCurrentProduct = null;
            mProducts = null;
        } else if (PRICE.equals(localName)) {
            // Cleared so the first price end tag after this start sets the value; with nested
            // price elements the inner one ends first and the outer end leaves it in place.
            mPrice = null;
        } else if (DIMENSION.equals(localName)) {
            // Reset so a dimension without its own info element gets null instead of the previous
            // dimension's info.
            mInfo = null;
        }else if (REFINEMENTS.equals(localName)) {
            // The dimension is built from the name, id, disabled flag and info already read, so
            // those elements must end before refinements opens; a second refinements block in the
            // same dimension keeps the existing object.
            if (mCurrentDimension == null) {
                mCurrentDimension = new ProductDimension(mName, mId, mDisabled, mInfo);
            }
        } else if (OFFER.equals(localName)) {
            mCurrentPromotion = new Product.Promotion();
        }
        else if (PRODUCT.equals(localName)) {
            // Only old price, sale flag and offers are reset per product; code, name, image, image
            // type and multi-price keep the previous product's value when a product omits them.
            mOldPrice = null;
            mOnSale = false;
            mPromotions = new ArrayList<Product.Promotion>();
        }
    }

    /**
     * @see com.hm.scom.BaseParser#endElement(String, String)
     */
    @Override
    public void endElement(String localName, String text) {
        if (mAbortCalled) {
            return;
        }
        if (PRODUCT.equals(localName)) {
            // Example: two offers give onPromotion true but no marker text; exactly one gives its
            // marker text; none gives false and null.
            boolean onPromotion = mPromotions.size() > 0;
            
            String promotionMarkerText = null;
            if (mPromotions.size() == 1) 
                promotionMarkerText = mPromotions.get(0).markerText;
            ProductHolder ph = new ProductHolder(mProductCode, mArticleCode, mName, 
                mThumbnailUrlSkeleton, mPrice, mOldPrice, mOnSale, onPromotion, 
                promotionMarkerText, mImageType, mMultiPrice);
            // The first product starts the chain; later ones are appended at the tail, keeping
            // document order.
            if (mCurrentProduct == null) {
                mProducts = ph;
                mCurrentProduct = ph;
            } else {
                mCurrentProduct.next = ph;
                mCurrentProduct = ph;
            }
        } else if (REFINEMENT.equals(localName)){
            // Built from the scratch name, id, search string and flags of the refinement's
            // children; requires mCurrentDimension, which exists only after a refinements element
            // has opened.
            ProductRefinement newRefinement = 
                new ProductRefinement(mName, mId, mSearchString, mDisabled, mMarked);
            mCurrentDimension.addProductRefinement(newRefinement);
        } else if (DIMENSION.equals(localName)) {
            // Adds the dimension and clears it so the next refinements block starts a new one.
            mDimensions.add(mCurrentDimension);
            mCurrentDimension = null;
        } else if (PRODUCT_CODE.equals(localName)) {
            mProductCode = text;
        } else if (ARTICLE_CODE.equals(localName)) {
            mArticleCode = text;
        } else if (NAME.equals(localName)) {
            mName = text;
        } else if (PRICE.equals(localName)) {
            // Only the first price end tag since the last price start is kept.
            if (mPrice == null) {
                mPrice = text;
            }
        } else if (OLD_PRICE.equals(localName)) {
            mOldPrice = text;
        } else if (ON_SALE.equals(localName)) {
            // Boolean.valueOf yields true only for "true" in any letter case; anything else,
            // including null, is false.
            mOnSale = Boolean.valueOf(text);
        } else if (TOTAL_ITEMS.equals(localName)) {
            // Non-numeric text makes parseInt throw NumberFormatException.
            mNumberOfProductsInDepartment = Integer.parseInt(text);
            if (mListener != null) {
            mListener.onNumProductsRead(mNumberOfProductsInDepartment);
            mListener = null;  // only interested once.
            }
        } else if (IMAGE.equals(localName)) {
            mThumbnailUrlSkeleton = text;
        } else if (IMAGE_TYPE.equals(localName)) {
            mImageType = text;
        } else if (ID.equals(localName)) {
            mId = text;
        } else if (DISABLED.equals(localName)) {
            mDisabled = Boolean.parseBoolean(text);
        } else if (MARKER_TEXT.equals(localName) && mCurrentPromotion != null) {
            mCurrentPromotion.markerText = text;
        } else if (OFFER.equals(localName)) {
            mPromotions.add(mCurrentPromotion);
            mCurrentPromotion = null;
        } else if (MULTI_PRICE.equals(localName)) {
            mMultiPrice = Boolean.parseBoolean(text);
        } else if (INFO.equals(localName)) {
            mInfo = text;
        } else if (SEARCH_STRING.equals(localName)) {
            mSearchString = text;
        } else if (MARKED.equals(localName)) {
            mMarked = Boolean.parseBoolean(text);
        }
    }

    /**
     * @see com.hm.scom.BaseParser#endDocument()
     */
    @Override
    public void endDocument() {
        // An aborted parse discards the chained products and writes nothing to the database.
        if (mAbortCalled) {
            mCurrentProduct = null;
            mProducts = null;
        } else if (mProducts != null) {
            // All products go into one database batch; setBatchAddSuccessfull is reached only if
            // every insert returns normally, and endBatchAdd runs in finally either way.
            ProductDatabase pd = ProductManager.getDatabase(mContext);
            SQLiteDatabase db = pd.startBatchAdd();
            try {
            // The tail field doubles as the cursor, so it is null after the loop.
            mCurrentProduct = mProducts;
            while (mCurrentProduct != null) {
                pd.addProductInBatch(db, mCurrentProduct.productCode, mCurrentProduct.articleCode,
                        mCurrentProduct.name, mCurrentProduct.thumbnailUrlSkeleton,
                        mCurrentProduct.price, mCurrentProduct.oldPrice, mCurrentProduct.onSale,
                        mCurrentProduct.onPromotion, mCurrentProduct.promotionMarkerText, 
                        mCurrentProduct.imageType, mCurrentProduct.multiPrice);
                mCurrentProduct = mCurrentProduct.next;
            }
            pd.setBatchAddSuccessfull(db);
            } finally {
                pd.endBatchAdd(db);
            }
        }
    }
    
    /**
     * Gets the total number of products containted in a department.
     * 
     * @return the integer with the total amount of products.
     */
    public int getTotalProductsInDepartment() {
        return mNumberOfProductsInDepartment;
    }
    
    /**
     * Gets an array list with all the parsed dimensions.
     * 
     * @return an array list with the product dimensions.
     */
    public ArrayList<ProductDimension> getProductDimensions() {
        // Null until startDocument has run.
        return mDimensions;
    }
}
