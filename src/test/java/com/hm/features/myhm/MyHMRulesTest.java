package com.hm.features.myhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hm.R;
import com.hm.features.myhm.balance.BalanceParser;
import com.hm.features.myhm.orderhistory.DeliveryPackage;
import com.hm.features.myhm.orderhistory.DeliveryPackageParser;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesParser;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesSummary;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.store.bag.BagTestApp;
import com.hm.login.LoginParser;
import com.hm.scom.BaseParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account pages' answers for the signed-in user, read by the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHMRulesTest {

    @Rule
    public final BagTestApp mShop = new BagTestApp("en_gb", "gb", "en");
    private final Application mContext = RuntimeEnvironment.getApplication();

    private void login(String user, String password) {
        LoginParser parser = new LoginParser();
        new HmRequest.Builder(mContext).post(mContext.getString(R.string.login_params, user, password, ""))
                .service(WebService.Service.LOGIN).parser(parser).create().execute();
        assertTrue(parser.getResponse().isLoginSuccessful());
    }

    private <T extends BaseParser> T get(WebService.Service service, T parser) {
        new HmRequest.Builder(mContext).get().service(service).parser(parser).create().execute();
        return parser;
    }

    private PendingDeliveriesSummary change(String key, String rowId, int quantity, PendingDeliveriesParser parser) throws Exception {
        String body = mContext.getString(R.string.url_my_pending_orders_change, URLEncoder.encode(key, "UTF-8"), rowId,
                String.valueOf(quantity));
        new HmRequest.Builder(mContext).put(body).service(WebService.Service.MY_PENDING_ORDERS).parser(parser).create().execute();
        return parser.getOrdersSummary();
    }

    @Test
    public void theAccountPagesNeedASignedInUser() {
        assertNotNull(get(WebService.Service.MY_PENDING_ORDERS, new PendingDeliveriesParser()).getError());
        MyHMParser menu = get(WebService.Service.MY_HM, new MyHMParser());
        assertEquals(6, menu.getMyHMItems().size());
        assertEquals(0, menu.getMyHMItems().get(0).getBadge());

        login("anna%40example.com", "summer2024");
        menu = get(WebService.Service.MY_HM, new MyHMParser());
        assertEquals(mContext.getString(R.string.router_link_my_pending_orders), menu.getMyHMItems().get(0).getLink());
        assertEquals(2, menu.getMyHMItems().get(0).getBadge());
        assertNull(menu.getClosedMessage());
    }

    @Test
    public void editingAPendingOrderChangesItOnTheServer() throws Exception {
        login("anna%40example.com", "summer2024");
        PendingDeliveriesSummary summary = get(WebService.Service.MY_PENDING_ORDERS, new PendingDeliveriesParser()).getOrdersSummary();
        assertEquals(5, summary.getTotalNumberOfItems());
        PendingDelivery next = summary.getPendingDeliveries().get(0);
        assertTrue(next.isShippedNext());
        assertEquals("D-2026-1101", next.getDeliveryKey());
        assertEquals("109.96 GBP", next.getProductCost());
        assertEquals("Knitted Jumper", next.getPendingOrders().get(0).getProduct().getName());

        summary = change("D-2026-1101", "1", 1, new PendingDeliveriesParser());
        assertEquals(4, summary.getTotalNumberOfItems());
        assertEquals(1, summary.getPendingDeliveries().get(0).getPendingOrders().get(0).getQuantity());
        assertEquals("84.97 GBP", summary.getPendingDeliveries().get(0).getProductCost());

        // more than was ordered is refused; 0 deletes the row, and the delivery with it
        PendingDeliveriesParser tooMany = new PendingDeliveriesParser();
        change("D-2026-1102", "1", 2, tooMany);
        assertNotNull(tooMany.getError());
        summary = change("D-2026-1102", "1", 0, new PendingDeliveriesParser());
        assertEquals(1, summary.getPendingDeliveries().size());
        assertEquals(3, summary.getTotalNumberOfItems());
    }

    @Test
    public void orderHistoryAndBalanceAreComputedFromTheRows() {
        login("anna%40example.com", "summer2024");
        DeliveryPackageParser history = get(WebService.Service.MY_SHOPPING, new DeliveryPackageParser());
        assertEquals(2, history.getDeliveryPackages().size());
        DeliveryPackage first = history.getDeliveryPackages().get(0);
        assertEquals(2, first.getOrderRows().size());
        assertEquals("5.00 GBP", first.getDiscount());
        assertEquals("69.91 GBP", first.getPackageTotal());
        assertEquals("White", first.getOrderRows().get(0).getColorName());
        assertFalse(first.getOrderRows().get(0).isOnSale());

        BalanceParser balance = get(WebService.Service.MY_BALANCE, new BalanceParser());
        assertEquals("114.90 GBP", balance.getBalance());
        assertEquals(3, balance.getTransactions().length);
        assertTrue(balance.getEligibleForMonthlyInstallments());
    }
}
