/*
 * Feeds RecommendedProductsParser one hand-built areas document and checks how it sorts the areas:
 * PRA1 products become a related list, with the area title kept per category, each PRA9 area
 * becomes a style-with group keyed by its id, and an area of unknown type is dropped. article
 * builds one display-article object so every area uses the same shape.
 */
package com.hm.merch.recommended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.test.core.app.ApplicationProvider;

import com.hm.merch.related.RelatedProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The product page's recommendations: related products by area, style-with products by picture. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedProductsParserTest {

    private static String article(String code, String name, String price) {
        // The product number is the first five characters of the article code, so "10003-a" gives
        // "10003"; a code shorter than five characters would throw.
        return "{\"productNumber\":\"" + code.substring(0, 5) + "\",\"articleCode\":\"" + code + "\",\"name\":\"" + name
                + "\",\"priceInfo\":{\"formattedPrice\":\"" + price + "\"},"
                + "\"primaryImage\":{\"url\":\"http://img/" + code + ".png\",\"type\":\"FASHION_FRONT\"}}";
    }

    @Test
    public void groupsRelatedByAreaAndStyleWithByPictureAndSkipsUnknownAreas() throws Exception {
        RecommendedProductsParser parser = new RecommendedProductsParser(ApplicationProvider.getApplicationContext());
        // Two PRA9 areas in a row, then a PRA99 area that matches no category.
        parser.handleJsonData("{\"areas\":["
                + "{\"type\":\"PRA1\",\"title\":\"You may also like\",\"displayArticles\":["
                + article("10003-a", "Knitted Jumper", "€ 24.99") + "," + article("10006-a", "Denim Jacket", "€ 39.99") + "]},"
                + "{\"type\":\"PRA9\",\"id\":\"10001-a-1\",\"title\":\"Style with\",\"displayArticles\":["
                + article("10002-a", "Slim Jeans", "€ 29.99") + "]},"
                + "{\"type\":\"PRA9\",\"id\":\"10001-b-1\",\"title\":\"Style with\",\"displayArticles\":["
                + article("10004-a", "Leather Belt", "€ 14.99") + "]},"
                + "{\"type\":\"PRA99\",\"title\":\"Unknown\",\"displayArticles\":[" + article("10005-a", "Canvas Sneakers", "€ 24.99") + "]}]}");

        List<RelatedProduct> related = parser.getRelatedProductsMap().get(PraCategory.PRA1);
        assertEquals(2, related.size());
        assertEquals("Knitted Jumper", related.get(0).getName());
        assertEquals("10003-a", related.get(0).getArticleCode());
        assertEquals("€ 24.99", related.get(0).getPrice());
        assertEquals("You may also like", parser.getRelatedProductsTitles().get(PraCategory.PRA1));

        assertEquals(2, parser.getStyleWithGroups().size());
        // The second group in document order, known by its area id.
        assertEquals("10001-b-1", parser.getStyleWithGroups().get(1).getMediaCode());
        assertEquals("Leather Belt", parser.getStyleWithGroups().get(1).getArticles().get(0).getName());
        // PRA9 products go only to the style-with groups, and the unknown area goes nowhere,
        // leaving PRA1 as the map's only key.
        assertFalse(parser.getRelatedProductsMap().containsKey(PraCategory.PRA9));
        assertEquals(1, parser.getRelatedProductsMap().size());
    }
}
