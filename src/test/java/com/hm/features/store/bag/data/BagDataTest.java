/*
 * Feeds sample shopping bag XML through the platform SAX parser into BagEntryParser and checks the
 * rows, totals, last-access value and bag id it yields. It also checks the error answer, and
 * BagManager's store once that store is filled from the parser. setUp empties the bag database and
 * stores the UK English market before every test, because the database outlives a single test and
 * the stored bag belongs to one market. The last test shows that an update without totals is
 * ignored and that another market sees a bag of its own.
 */
package com.hm.features.store.bag.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.hm.utils.LocalizationFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/** The bag's parser and its per-market store, which the bag screen reads its rows and totals from. */
@RunWith(RobolectricTestRunner.class)
public class BagDataTest {

    /**
     * The first row has an old price and low stock and is not sold out; the second is sold out and
     * has neither, so a field carried from one row into the next would show on the cap. The
     * quantities 2 and 1 give the three products counted below. The id contains a space, which the
     * id parameter encodes.
     */
    private static final String BAG = "<?xml version=\"1.0\"?><shoppingBag><shoppingBagId>b 1</shoppingBagId>"
            + "<rows>"
            + "<row><orderRowId>1</orderRowId><productCode>P1</productCode><articleCode>P1001</articleCode>"
            + "<activityArticleNumber>P1001</activityArticleNumber><stockSizeCode>P1001002</stockSizeCode><quantity>2</quantity>"
            + "<productName>Shirt</productName><colour>Black</colour><name>M</name><soldOut>false</soldOut>"
            + "<itemPrice>€ 10.00</itemPrice><totalPrice>€ 20.00</totalPrice><oldItemPrice>€ 15.00</oldItemPrice>"
            + "<stockLevel>LOW</stockLevel><stockLevelText>Only 2 left</stockLevelText></row>"
            + "<row><orderRowId>2</orderRowId><productCode>P2</productCode><articleCode>P2001</articleCode>"
            + "<activityArticleNumber>P2001</activityArticleNumber><stockSizeCode>P2001001</stockSizeCode><quantity>1</quantity>"
            + "<productName>Cap</productName><colour>Red</colour><name>S</name><soldOut>true</soldOut>"
            + "<itemPrice>€ 5.00</itemPrice><totalPrice>€ 5.00</totalPrice></row></rows><lastAccessedDate>2026-12-14</lastAccessedDate>"
            + "<totals><totalBeforeDiscount><price>€ 35.00</price></totalBeforeDiscount>"
            + "<totalDiscount><price>€ 10.00</price></totalDiscount><productSubtotal><price>€ 25.00</price></productSubtotal>"
            + "<freightFee><fee>€ 4.95</fee></freightFee><totalPrice><price>€ 29.95</price></totalPrice></totals></shoppingBag>";

    private Context mContext;

    @Before
    public void setUp() {
        mContext = ApplicationProvider.getApplicationContext();
        // Removes rows that earlier tests stored, which the counts below would otherwise include.
        BagDatabase.destroy();
        // The arguments are locale, market name, country code and language; the last test switches
        // this market to see a separate bag.
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
    }

    private BagEntryParser parse(String xml) throws Exception {
        BagEntryParser parser = new BagEntryParser(mContext);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX fills in each element's local name; a handler that
        // matches on local names would otherwise get empty ones.
        factory.setNamespaceAware(true);
        // The parser object is itself the SAX handler, and its getters are read once parse
        // returns; UTF-8 keeps the euro signs intact.
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
        return parser;
    }

    @Test
    public void parsesRowsTotalsAndTheBagId() throws Exception {
        BagEntryParser parser = parse(BAG);

        assertNull(parser.getError());
        ArrayList<BagEntry> entries = parser.getBagEntries();
        assertEquals(2, entries.size());
        BagEntry shirt = entries.get(0);
        assertEquals("P1001", shirt.getActivityArticleNumber());
        assertEquals(2, shirt.getQuantity());
        assertEquals("M", shirt.getSizeName());
        assertEquals("€ 20.00", shirt.getTotalPrice());
        // Not sold out, so it can be bought; stockLevel LOW makes it low.
        assertTrue(shirt.isAvailableForPurchase());
        assertTrue(shirt.isStockLevelLow());
        // a row's fields don't leak into the next one
        BagEntry cap = entries.get(1);
        assertFalse(cap.isAvailableForPurchase());
        assertFalse(cap.isStockLevelLow());
        // The cap has no oldItemPrice element, so the value is null rather than the shirt's price.
        assertNull(cap.getOldItemPrice());

        BagTotals totals = parser.getBagTotals();
        assertEquals("€ 35.00", totals.getTotalPriceBeforeDiscount());
        assertEquals("€ 10.00", totals.getTotalDiscount());
        assertEquals("€ 25.00", totals.getProductSubtotal());
        assertEquals("€ 4.95", totals.getFreightFee());
        assertEquals("€ 29.95", totals.getTotalPrice());
        assertEquals("2026-12-14", parser.getLastAccessedDate());
        // Parsing alone stores the bag id: updateBag is never called in this test.
        assertEquals("b 1", BagManager.getBagId(mContext));
        // The space in the id becomes + in the query parameter.
        assertEquals("shoppingBagId=b+1", BagManager.getBagIdParameter(mContext));
    }

    @Test
    public void anErrorAnswerIsTheParsersError() throws Exception {
        BagEntryParser parser = parse("<errorResponse><errorCode>2004</errorCode><message>Closed</message></errorResponse>");

        // The code and message come from the errorResponse elements; the row list stays empty
        // rather than null.
        assertEquals(2004, parser.getError().getCode());
        assertEquals("Closed", parser.getError().getMessage());
        assertTrue(parser.getBagEntries().isEmpty());
    }

    @Test
    public void theStoredBagIsPerMarketAndKeptOnAPartialAnswer() throws Exception {
        BagEntryParser parser = parse(BAG);
        BagManager.updateBag(mContext, parser.getBagEntries(), parser.getBagTotals(), parser.getLastAccessedDate());

        // Counts quantities, 2 + 1 = 3, while getEntriesInBag counts the two rows.
        assertEquals(3, BagManager.getNumProductsInBag(mContext));
        assertEquals(2, BagManager.getEntriesInBag(mContext).length);
        // Looked up by activity article number and stock size code together.
        assertEquals(1, BagManager.getEntry(mContext, "P2001", "P2001001").getQuantity());
        // A known article with another row's size code matches nothing.
        assertNull(BagManager.getEntry(mContext, "P2001", "P1001002"));
        assertEquals("€ 29.95", BagManager.getBagTotals(mContext).getTotalPrice());

        // an answer without totals leaves the stored bag as it was
        BagManager.updateBag(mContext, new ArrayList<BagEntry>(), null, "2026-12-15");
        assertEquals(2, BagManager.getEntriesInBag(mContext).length);
        // The last-access value is still the first answer's, so nothing from the second answer was
        // stored.
        assertEquals("2026-12-14", BagManager.getLastAccessDate(mContext));

        // Under another market the stored bag is empty: both the rows and the product count belong
        // to one market.
        LocalizationFramework.storeLocale(mContext, "de_de", "Deutschland", "de", "de");
        assertEquals(0, BagManager.getEntriesInBag(mContext).length);
        assertEquals(0, BagManager.getNumProductsInBag(mContext));
    }
}
