/*
 * Feeds product-info XML through a SAX parser with ProductInfoParser as the handler, and checks
 * what the handler writes into a Product that is set on it before parsing. The parse helper builds
 * a Product holding only a product code and the requested article, hands it to the handler, and
 * returns that same object once the synchronous parse ends. The article and variant helpers build
 * the XML. In DETAIL, colour a has S available and M sold out, colour b is sold out in its only
 * size, and colour c has one available size. The requested article decides which colour is current
 * and whether a sold-out colour survives.
 */
package com.hm.features.store.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/** The product page's data: the product info answer read into a product's colours, sizes and pictures. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoParserTest {

    /**
     * Builds one article element with a fixed colour code and rgb, the given availability and one
     * image carrying a 720 by 1080 tShirtSize entry; the variant XML passed in is appended as its
     * sizes.
     */
    private static String article(String code, String availability, String sizes) {
        return "<article><code>" + code + "</code><colour><code>09</code></colour><rgb>C62828</rgb>"
                + "<price>€ 9.99</price><availability>" + availability + "</availability>"
                + "<availableInStore>true</availableInStore>"
                + "<image><code>" + code + "-1</code><url>http://img/" + code + "-1.png</url><type>FASHION_FRONT</type>"
                + "<tShirtSize><imageUrl>http://img/" + code + "-720.png</imageUrl><width>720</width><height>1080</height></tShirtSize></image>"
                + sizes + "</article>";
    }

    /**
     * Each variant's size id repeats its variant code, so ids such as a1 and a2 are distinct
     * across the whole document.
     */
    private static String variant(String code, String name, String availability) {
        return "<variant><variantCode>" + code + "</variantCode><size><id>" + code + "</id><name>" + name + "</name></size>"
                + "<availability>" + availability + "</availability><activityArticleNumber>A</activityArticleNumber></variant>";
    }

    private static final String DETAIL = "<?xml version=\"1.0\"?><detailProduct><name>Cotton T-shirt</name>"
            + "<description>Soft jersey.</description>"
            + article("10001-a", "AVAILABLE_FOR_PURCHASE",
                    variant("a1", "S", "AVAILABLE_FOR_PURCHASE") + variant("a2", "M", "SOLD_OUT"))
            + article("10001-b", "SOLD_OUT", variant("b1", "S", "SOLD_OUT"))
            + article("10001-c", "AVAILABLE_FOR_PURCHASE", variant("c1", "S", "AVAILABLE_FOR_PURCHASE"))
            + "</detailProduct>";

    private static Product parse(String requestedArticle, String xml) throws Exception {
        // Only the product code and the requested article matter to these tests; the nulls and
        // false flags fill fields that are never read here.
        Product product = new Product("10001", requestedArticle, null, null, null, null, false, false, null);
        // The handler takes an application context, which Robolectric provides.
        ProductInfoParser parser = new ProductInfoParser(ApplicationProvider.getApplicationContext());
        parser.setProduct(product);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX fills in the local name of each element for the
        // handler's callbacks.
        factory.setNamespaceAware(true);
        // The parser is passed as the SAX handler, and parse returns only after the whole document
        // is read, so the product is complete when it is returned.
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
        return product;
    }

    @Test
    public void readsColoursSizesAndPicturesAndLeavesOutSoldOutColours() throws Exception {
        Product product = parse("10001-c", DETAIL);

        assertTrue(product.hasAdditionalInfo());
        assertEquals("Cotton T-shirt", product.getName());
        assertEquals("Soft jersey.", product.getDescription());
        Product.ProductArticle[] articles = product.getArticles();
        // the sold-out colour b is gone; the requested colour c is the current one
        assertEquals(2, articles.length);
        // Articles keep document order with b removed: a at index 0 and c at index 1.
        assertEquals("10001-a", articles[0].articleCode);
        assertEquals("10001-c", product.getCurrentArticle().articleCode);
        // The rgb text C62828 is read as a hexadecimal number.
        assertEquals(0xC62828, articles[0].colorRgb);
        assertEquals(2, articles[0].availableSizes.length);
        // Sizes keep their variant order: S at 0 and M at 1, with M's SOLD_OUT text mapped to
        // AVAILABILITY_SOLD_OUT.
        assertEquals("M", articles[0].availableSizes[1].name);
        assertEquals(Product.AVAILABILITY_SOLD_OUT, articles[0].availableSizes[1].availability);
        assertEquals(Product.AVAILABILITY_AVAILABLE, articles[0].availableSizes[0].availability);
        // a single size is chosen for the user; several are not
        assertEquals(0, articles[1].currentSize);
        // Article a has two sizes, so currentSize stays -1, meaning none is chosen; c has one
        // size, so index 0 is chosen.
        assertEquals(-1, articles[0].currentSize);
        Product.ProductImage image = articles[0].productImages[0];
        // The url element is kept as given in imageUrlSkeleton.
        assertEquals("http://img/10001-a-1.png", image.imageUrlSkeleton);
        // The tShirtSize entry's width element becomes the first size's width.
        assertEquals(720, image.getTShirtSizes().get(0).getWidth());
    }

    @Test
    public void keepsTheRequestedColourEvenWhenSoldOut() throws Exception {
        Product product = parse("10001-b", DETAIL);

        // When b itself is requested, none of the three colours is dropped.
        assertEquals(3, product.getArticles().length);
        assertEquals("10001-b", product.getCurrentArticle().articleCode);
        // b's only size is sold out, so no size of the current colour counts as available or soon
        // available.
        assertFalse(product.getCurrentArticle().isAvailableOrSoonAvailableInAnySize());
    }

    @Test
    public void anErrorAnswerLeavesTheProductWithoutDetails() throws Exception {
        // An errorResponse contains no product elements, so the product gets no additional info
        // and its articles stay null.
        Product product = parse("10001-a", "<?xml version=\"1.0\"?><errorResponse><errorCode>404</errorCode>"
                + "<message>The product can't be found.</message></errorResponse>");

        assertFalse(product.hasAdditionalInfo());
        assertNull(product.getArticles());
    }
}
