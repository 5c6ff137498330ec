/*
 * Checks, against the test shop server run by the BagTestApp rule, that the account pages depend
 * on a signed-in user. Before login, the pending-orders request fails and the account menu shows
 * six items, the first with no badge. After login, the first item links to pending orders, carries
 * a badge of 2 and there is no closed message. Each request is built with HmRequest.Builder, and
 * its parser is read right after execute returns. The login call must come first, because later
 * requests in the same test only see the signed-in answers once it has succeeded.
 */
package com.hm.features.myhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hm.R;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesParser;
import com.hm.features.store.bag.BagTestApp;
import com.hm.login.LoginParser;
import com.hm.scom.BaseParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;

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

    /**
     * Starts the test app for the en_gb locale, the gb market and the en language; its server
     * answers every request below.
     */
    @Rule
    public final BagTestApp mShop = new BagTestApp("en_gb", "gb", "en");
    private final Application mContext = RuntimeEnvironment.getApplication();

    /**
     * Posts the login_params form with the user and password filled in and the last argument left
     * empty. It fails the test at once unless the parsed response reports a successful login.
     */
    private void login(String user, String password) {
        LoginParser parser = new LoginParser();
        new HmRequest.Builder(mContext).post(mContext.getString(R.string.login_params, user, password, ""))
                .service(WebService.Service.LOGIN).parser(parser).create().execute();
        assertTrue(parser.getResponse().isLoginSuccessful());
    }

    /**
     * Runs a GET for the service and returns the same parser it was given, now filled by the
     * response. The generic bound keeps the parser's own type, so callers can use its getters
     * directly.
     */
    private <T extends BaseParser> T get(WebService.Service service, T parser) {
        new HmRequest.Builder(mContext).get().service(service).parser(parser).create().execute();
        return parser;
    }

    @Test
    public void theAccountPagesNeedASignedInUser() {
        // Without a login, the request ends with an error held by the parser rather than a thrown
        // exception.
        assertNotNull(get(WebService.Service.MY_PENDING_ORDERS, new PendingDeliveriesParser()).getError());
        MyHMParser menu = get(WebService.Service.MY_HM, new MyHMParser());
        // The signed-out menu still lists all six items, and the first has a badge of 0.
        assertEquals(6, menu.getMyHMItems().size());
        assertEquals(0, menu.getMyHMItems().get(0).getBadge());

        // The user is percent-encoded because login_params is posted as form data exactly as
        // written.
        login("anna%40example.com", "summer2024");
        menu = get(WebService.Service.MY_HM, new MyHMParser());
        assertEquals(mContext.getString(R.string.router_link_my_pending_orders), menu.getMyHMItems().get(0).getLink());
        // Once signed in, the same first item becomes the pending-orders link and its badge rises
        // from 0 to 2.
        assertEquals(2, menu.getMyHMItems().get(0).getBadge());
        assertNull(menu.getClosedMessage());
    }
}
