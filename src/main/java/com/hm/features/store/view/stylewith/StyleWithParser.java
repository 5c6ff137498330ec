/*
 * Builds a list of Style-with groups from SAX events: a styleWith start opens a new group, a
 * product start opens a new article, and the text of child elements fills whichever group or
 * article is current. Closing a product adds it to the current group and closing styleWith adds
 * the group to the result, so product and mediaCode elements must sit inside a styleWith.
 */
package com.hm.features.store.view.stylewith;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * The XML parser for style-with related content.
 */
public class StyleWithParser extends BaseParser {
    private final static String PRODUCT = "product";
    private final static String IMAGE_URL = "image";
    private static final String MEDIA_CODE = "mediaCode";
    private static final String STYLE_WITH = "styleWith";
    private StyleWithGroup mCurrentStyleWithGroup;
    private ArrayList<StyleWithGroup> mStyleWithGroup;
    private static final String PRODUCT_CODE = "productCode";
    private static final String IMAGE_TYPE = "imageType";
    private StyleWithArticle mCurrentProduct;
    private static final String NAME = "name";
    private static final String ARTICLE_CODE = "articleCode";
    private static final String PRICE = "price";

    @Override
    public void startDocument() {
        // The result list is created per document, so getStyleWithGroups returns null before
        // parsing and a fresh list for each parse.
        mStyleWithGroup = new ArrayList<StyleWithGroup>();
    }

    @Override
    public void endDocument() {
        // Nothing to do
    }

    @Override
    public void startElement(final String namespaceURI, final String localName,
            final String qualifiedName, final Attributes attributes) {
        if (STYLE_WITH.equals(localName)) {
            mCurrentStyleWithGroup = new StyleWithGroup();
        } else if (PRODUCT.equals(localName)) {
            mCurrentProduct = new StyleWithArticle();
        }
    }

    @Override
    public void endElement(final String localName, final String content) {
        // Leaf names are matched regardless of depth, so e.g. any name element, wherever it
        // appears, overwrites the current article's name.
        if (MEDIA_CODE.equals(localName)) {
            mCurrentStyleWithGroup.setMediaCode(content);
        } else if (PRODUCT.equals(localName)) {
            // The same article object is added; a new one is only made at the next product start.
            mCurrentStyleWithGroup.addArticle(mCurrentProduct);
        } else if (STYLE_WITH.equals(localName)) {
            mStyleWithGroup.add(mCurrentStyleWithGroup);
        } else if (NAME.equals(localName)) {
            mCurrentProduct.setName(content);
        } else if (PRODUCT_CODE.equals(localName)) {
            mCurrentProduct.setProductCode(content);
        } else if (ARTICLE_CODE.equals(localName)) {
            mCurrentProduct.setArticleCode(content);
        } else if (IMAGE_URL.equals(localName)) {
            mCurrentProduct.setImageUrl(content);
        } else if (IMAGE_TYPE.equals(localName)) {
            mCurrentProduct.setImageType(content);
        } else if (PRICE.equals(localName)) {
            mCurrentProduct.setPrice(content);
        }
    }

    public ArrayList<StyleWithGroup> getStyleWithGroups() {
        return mStyleWithGroup;
    }

}
