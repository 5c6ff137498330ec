package com.hm.features.scanner;

import android.content.Context;

import com.hm.features.store.products.Product;
import com.hm.features.store.products.ProductInfoParser;
import com.hm.utils.DebugUtils;

import org.apache.http.MethodNotSupportedException;

/**
 * Parses a scan lookup response into one ScannedProduct built from the scanned barcodes. It is
 * only meant for endElement/endDocument driven parsing, not populate().
 */
public class ScanResultParser extends ProductInfoParser {

    private static final String SELECTED = "selected";
    private static final String PRODUCT_CODE = "productCode";

    public ScanResultParser(Context context, String[] barcodes) {
        super(context);
        
        // mProduct must be a ScannedProduct, or the cast in getProduct() fails.
        mProduct = new ScannedProduct(barcodes);
        
        mSingleProduct = true;
    }
    
    public ScannedProduct getProduct() {
        return (ScannedProduct) mProduct;
    }
    
    @Override
    public int populate(Product product) {
        // Reports the unsupported call and returns -1 instead of throwing, so callers keep
        // running.
        DebugUtils.error(new MethodNotSupportedException("ScanResultParser doesn't support populate() method."));
        return -1;
    }

    @Override
    public void endElement(String name, String value) {
        if (PRODUCT_CODE.equals(name)) {
            mProduct.setProductCode(value);
            
        } else if (SELECTED.equals(name) && mCurrentArticle != null) { // Used for setting default article code (and later also candidate index)
            // mArticles.size() is taken before the current article is added to the list. That
            // makes it the index the selected article will get, assuming the superclass appends it
            // later.
            if (Boolean.parseBoolean(value)) {
                // Set the default article code. Even if it is not correct for this product/product on our system,
                // it is the article code that SHOULD be used and thus it is the best one to use in our system.
                mProduct.setDefaultArticleCode(mCurrentArticle.articleCode);
                
                // Set current index to default article code index
                mProduct.setCurrentArticleIndex(mArticles.size());
            }
            
        // Parse the common info
        } else {
            super.endElement(name, value);
        }
    }
    
    @Override
    public void endDocument() {
        
        // If an article code was not set in endElement, try to find an article code that is defined in the activity
        if (mErrorResponse == null && mProduct.getArticleCode() == null) {
            // Reached only when nothing set an article code, so this product is flagged as an
            // alternative.
            mProduct.setIsAlternativeProduct(true);
            
            // Set the default position to 0. Technically this is not the "default" index, but it's the best one to use under these circumstances.
            mProduct.setCurrentArticleIndex(0);
            
            if (mActivityArticleNumber != null) {
                mProduct.setDefaultArticleCode(mActivityArticleNumber);
                
            } else if (mArticles != null && !mArticles.isEmpty()) {
                // Set the default article code as the first article in the list (in mArticles)
                Product.ProductArticle firstArticle = mArticles.get(0);

                if (firstArticle != null) {
                    mProduct.setDefaultArticleCode(firstArticle.articleCode);
                }
            }
        }
        
        // If price is null and articles isn't, get a price from one of the articles
        if (mProduct.getPrice() == null && !mArticles.isEmpty()) {
            int currentIndex = mProduct.getCurrentArticleIndex();
            
            // Current index can be outside the article list, use index 0 in that case.
            int index = (currentIndex >= mArticles.size()) ? 0 : currentIndex;
            Product.ProductArticle article = mArticles.get(index);
            
            if (article != null) {
                mProduct.setPrice(article.getPrice());
            }
        }
               
        // Called last so the superclass sees the defaults and price set above.
        super.endDocument();
    }
}
