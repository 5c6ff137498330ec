/*
 * Collects the text of productName and productCode elements while SAX-parsing a search response,
 * then builds a Product from them and the article number given at construction once the document
 * ends; getProduct only has a value after parsing finishes.
 */
package com.hm.features.customerservice.catalogue;

import com.hm.features.store.products.Product;
import com.hm.scom.BaseParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductSearchParser extends BaseParser {

    private Product mProduct;
    private String mArticleNumber;
    private String mProductName;
    private String mProductCode;
    private static final String PRODUCT_NAME = "productName";
    private static final String PRODUCT_CODE = "productCode";

    public ProductSearchParser(String articleNumber) {
        mArticleNumber = articleNumber;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {

    }

    @Override
    public void endElement(String localName, String text) throws SAXException {
        // If either element appears more than once, the text of the last one wins.
        if (PRODUCT_NAME.equals(localName)) {
            mProductName = text;
        } else if (PRODUCT_CODE.equals(localName)) {
            mProductCode = text;
        }
    }

    @Override
    public void endDocument() {
        // Both values are required; if either is missing no Product is built and getProduct
        // returns null.
        if (mProductName != null && mProductCode != null) {
            mProduct = new Product(mProductCode, mArticleNumber, mProductName, null, null, null, false, false, null);
        }
    }

    public Product getProduct() {
        return mProduct;
    }
}
