/*
 * Walks the account area as a signed-in member through AccountScreens: the overview and profile,
 * pending orders with edits and deletions, order history, balance with its help screen, payment
 * info, and the club. setUp starts the screens and signs in by sending the login request to the
 * server and storing its answer, so each test opens its pages already logged in; tearDown stops
 * everything. Screens in MainActivity are reached with open and follow, while other activities the
 * app starts are taken from the shadow application and built by hand. Server data is awaited with
 * waitFor rather than read at once.
 */
package com.hm.features.myhm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.features.myhm.balance.BalanceFragment;
import com.hm.features.myhm.balance.BalanceHelpActivity;
import com.hm.features.myhm.club.ClubFragment;
import com.hm.features.myhm.orderhistory.OrderHistoryFragment;
import com.hm.features.myhm.orderhistory.OrderHistoryItem;
import com.hm.features.myhm.orderhistory.details.OrderHistoryDetailsFragment;
import com.hm.features.myhm.paymentinfo.PaymentInfoFragment;
import com.hm.features.myhm.pendingorders.PendingDeliveryItem;
import com.hm.features.myhm.pendingorders.PendingOrdersFragment;
import com.hm.features.myhm.pendingorders.details.PendingOrdersDetailsFragment;
import com.hm.features.myhm.pendingorders.details.PendingOrdersDetailsItem;
import com.hm.features.myhm.pendingorders.edit.PendingOrdersEditItemFragment;
import com.hm.features.myhm.userprofile.UserProfileFragment;
import com.hm.features.transition.ClubCardActivity;
import com.hm.login.LoginFragment;
import com.hm.login.LoginParser;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.scom.HmRequest;
import com.hm.navigation.Router;
import com.hm.scom.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs 4-7: the account overview and profile, pending orders, order history, balance and payments, the club. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1400dp-xhdpi")
public class MyHMJobsTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets fresh screens and a
     * fresh server.
     */
    private final AccountScreens mScreens = new AccountScreens();

    @Before
    public void setUp() {
        mScreens.start();
        // signed in as the login screen does it (its own job is tested in LoginJobsTest)
        LoginParser parser = new LoginParser();
        // The login parameters are posted to the login service and parsed, and setAsLoggedIn
        // stores the parsed answer as the current user.
        new HmRequest.Builder(mScreens.app)
                .post(mScreens.app.getString(R.string.login_params, "anna%40example.com", "summer2024", ""))
                .service(WebService.Service.LOGIN).parser(parser).create().execute();
        LoginUtils.setAsLoggedIn(mScreens.app, parser.getResponse());
        // The cached status is set to logged in as well, matching the stored user.
        LoginUtils.setCachedLoginStatus(true, false);
    }

    @After
    public void tearDown() {
        mScreens.stop();
    }

    @Test
    public void theOverviewListsTheAccountPagesAndTheProfileShowsTheUser() {
        // open returns the fragment the link showed, so the instanceof checks confirm the routing.
        assertTrue(mScreens.open(R.string.router_link_my_hm, null) instanceof MyHMFragment);
        AppDriver.waitFor(() -> mScreens.shows("Hi Anna") && mScreens.shows("My orders") && mScreens.shows("2 new"));

        assertTrue(mScreens.open(R.string.router_link_my_profile, null) instanceof UserProfileFragment);
        AppDriver.waitFor(() -> mScreens.shows("Berg") && mScreens.shows("Storgatan 1") && mScreens.shows("1990"));

        // the profile saved in the web view answers the profile once: a login opened next stays open
        AppDriver.tap(mScreens.top().getView().findViewById(R.id.my_profile_button_edit));
        // The edit button starts a MainActivity intent whose fragment holds a WebView; follow
        // shows it.
        WebView web = AppDriver.find(mScreens.follow().getView(), WebView.class);
        // Handing this app-scheme URL to the web view's client signals success to the screen,
        // after which the profile fragment must be back on top.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hm-app://viewState?state=success");
        AppDriver.waitFor(() -> mScreens.top() instanceof UserProfileFragment && mScreens.shows("Berg"));
        // (with no remembered login, which the login would use to sign in and close by itself)
        UserInfo.setRememberMe(mScreens.app, null);
        assertTrue(mScreens.open(R.string.router_link_login, null) instanceof LoginFragment);
    }

    @Test
    public void pendingOrdersTheirDetailsAndTheirEditsGoThroughTheServer() {
        assertTrue(mScreens.open(R.string.router_link_my_pending_orders, null) instanceof PendingOrdersFragment);
        AppDriver.waitFor(() -> mScreens.shows("Estimated delivery 18-20 Dec") && mScreens.shows("2 x Knitted Jumper, Beige"));

        // Opens the first PendingDeliveryItem found in the list.
        AppDriver.find(mScreens.top().getView(), PendingDeliveryItem.class).performClick();
        mScreens.follow();
        assertTrue(mScreens.top() instanceof PendingOrdersDetailsFragment);
        AppDriver.waitFor(() -> mScreens.shows("Slim Jeans") && mScreens.shows("109.96 GBP"));

        // the jumper's quantity 2 -> 1: the selector opens by itself (the item's info closes it when it
        // comes later, and a tap opens it again), closing it asks to confirm
        View edit = openPendingItem(0);
        if (!edit.findViewById(R.id.bag_viewer_quantity_selector_bubble).isShown()) {
            AppDriver.tap(edit.findViewById(R.id.bag_viewer_viewgroup_quantity));
        }
        // Minus takes the jumper from 2 to 1; clicking the quantity group then closes the
        // selector, and the dialog's positive button confirms the change.
        AppDriver.tap(edit.findViewById(R.id.bag_viewer_layout_quantity_minus));
        edit.findViewById(R.id.bag_viewer_viewgroup_quantity).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> mScreens.shows("Your order has been updated"));
        // The details shown afterwards come from the server's updated order.
        AppDriver.waitFor(() -> mScreens.shows("Delivery: 18-20 Dec"));
        // Back from the edit screen returns to the details in the same activity, and idling
        // commits that.
        mScreens.main.get().onBackPressed();
        mScreens.idle();
        assertTrue(mScreens.top() instanceof PendingOrdersDetailsFragment);
        assertTrue(mScreens.shows("84.97 GBP") && mScreens.shows("89.92 GBP"));

        // the jeans deleted: the details show the server's delivery without them
        View jeans = openPendingItem(1);
        AppDriver.tap(jeans.findViewById(R.id.bag_viewer_imageview_delete_button));
        // A deletion is confirmed through a dialog as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> mScreens.top() instanceof PendingOrdersDetailsFragment && !mScreens.shows("Slim Jeans"));
        assertTrue(mScreens.shows("29.94 GBP"));

        // back in the list, reloaded: one item left in the first delivery
        mScreens.main.get().onBackPressed();
        AppDriver.waitFor(() -> mScreens.top() instanceof PendingOrdersFragment && mScreens.shows("1 x Knitted Jumper, Beige")
                && mScreens.shows("49.88 GBP"));

        // the second delivery's only item removed: its details close at once, and the list reloads without it
        AppDriver.find(mScreens.top().getView(), PendingDeliveryItem.class, 1).performClick();
        mScreens.follow();
        View belt = openPendingItem(0);
        AppDriver.tap(belt.findViewById(R.id.bag_viewer_imageview_delete_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> mScreens.top() instanceof PendingOrdersFragment && mScreens.shows("1 x Knitted Jumper, Beige")
                && !mScreens.shows("Leather Belt"));
    }

    /** Opens the details' item at the index in the edit screen and lets its product info load. */
    private View openPendingItem(int index) {
        // A details item starts a MainActivity intent, and follow shows its edit fragment.
        AppDriver.find(mScreens.top().getView(), PendingOrdersDetailsItem.class, index).performClick();
        mScreens.follow();
        assertTrue(mScreens.top() instanceof PendingOrdersEditItemFragment);
        View edit = mScreens.top().getView();
        // The delete button becomes enabled once the item's product info has loaded, so that is
        // the signal waited on.
        AppDriver.waitFor(() -> edit.findViewById(R.id.bag_viewer_imageview_delete_button).isEnabled());
        // Moving the main looper on a second lets delayed UI work run before the caller taps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return edit;
    }

    @Test
    public void orderHistoryBalanceAndPaymentInfo() {
        assertTrue(mScreens.open(R.string.router_link_my_shopping, null) instanceof OrderHistoryFragment);
        AppDriver.waitFor(() -> mScreens.shows("Total 69.91 GBP"));
        // Opens the first order in the history and shows it through follow.
        AppDriver.find(mScreens.top().getView(), OrderHistoryItem.class).performClick();
        mScreens.follow();
        assertTrue(mScreens.top() instanceof OrderHistoryDetailsFragment);
        AppDriver.waitFor(() -> mScreens.shows("Cotton T-shirt") && mScreens.shows("Denim Jacket"));

        assertTrue(mScreens.open(R.string.router_link_my_balance, null) instanceof BalanceFragment);
        AppDriver.waitFor(() -> mScreens.shows("114.90 GBP") && mScreens.shows("1000.00 GBP"));
        // its help: the action bar button opens the help page in the help screen
        AppDriver.waitFor(() -> mScreens.main.get().getSupportActionBar().getCustomView().isEnabled());
        mScreens.main.get().getSupportActionBar().getCustomView().performClick();
        // The help intent is not for MainActivity, so follow would leave it queued; it is taken
        // here and built as its own activity.
        Intent help = shadowOf(mScreens.app).getNextStartedActivity();
        assertEquals(BalanceHelpActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra(BalanceHelpActivity.EXTRA_HELP_URL).endsWith("/account/balance/help"));
        BalanceHelpActivity helpScreen = Robolectric.buildActivity(BalanceHelpActivity.class, help).setup().get();
        View content = helpScreen.findViewById(R.id.my_balance_help_layout_content);
        AppDriver.waitFor(() -> AppDriver.onScreen(content));
        assertTrue(shadowOf((WebView) helpScreen.findViewById(R.id.my_balance_help_webview_helptext)).getLastLoadedUrl()
                .endsWith("/account/balance/help"));
        // its button closes it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppDriver.tap(helpScreen.findViewById(R.id.my_balance_help_button_help));
        // isFinishing turning true shows that the button closed the help screen.
        AppDriver.waitFor(helpScreen::isFinishing);

        assertTrue(mScreens.open(R.string.router_link_my_payments, null) instanceof PaymentInfoFragment);
        AppDriver.waitFor(() -> mScreens.shows("**** **** **** 4242") && mScreens.shows("08/28"));
    }

    @Test
    public void aReloadOfTheBalanceShowsEachRowOnce() {
        BalanceFragment balance = (BalanceFragment) mScreens.open(R.string.router_link_my_balance, null);
        AppDriver.waitFor(() -> mScreens.shows("114.90 GBP") && mScreens.shows("1000.00 GBP"));
        ViewGroup rows = balance.getView().findViewById(R.id.my_balance_layout_balance_container);
        ViewGroup transactions = balance.getView().findViewById(R.id.my_balance_item_transactions_layout_container);
        // The counts and the first row view are kept so that a duplicated reload shows: with three
        // rows, appending instead of replacing would give six.
        int rowCount = rows.getChildCount();
        int transactionCount = transactions.getChildCount();
        View firstRow = rows.getChildAt(0);

        // the reload screen's button loads the balance again
        balance.onReload();
        // Either a new first row view or more rows shows that the reload has drawn; both counts
        // must then equal their old values.
        AppDriver.waitFor(() -> rows.getChildAt(0) != firstRow || rows.getChildCount() > rowCount);
        assertEquals(rowCount, rows.getChildCount());
        assertEquals(transactionCount, transactions.getChildCount());
    }

    @Test
    public void theClubShowsBonusCardAndPurchasesAndTheCardScreen() {
        // signed in on the server but not yet in the app, with no remembered login: the club asks for a
        // login; the login's web form signs in, its answer closes the login, whose answer loads the club
        LoginUtils.setCachedLoginStatus(false, false);
        UserInfo.setRememberMe(mScreens.app, null);
        // With the cached status false, the club link routes to the login fragment instead of the
        // club.
        assertTrue(mScreens.open(R.string.router_link_my_hm_club, null) instanceof LoginFragment);
        // The register title opens the login's web form as a new fragment, which follow shows.
        AppDriver.tap(mScreens.top().getView().findViewById(R.id.login_register_title));
        WebView web = AppDriver.find(mScreens.follow().getView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hm-app://viewState?state=success");
        AppDriver.waitFor(() -> mScreens.top() instanceof ClubFragment && mScreens.shows("Club card 7001002003")
                && mScreens.shows("Gold bonus") && mScreens.shows("Drottninggatan 56"));

        // the club card screen shows the card that the login stored
        assertTrue(Router.gotoLink(mScreens.app.getString(R.string.router_link_club_card), mScreens.main.get()));
        // The card screen is a separate activity, so its intent is taken from the shadow
        // application and built directly.
        Intent card = shadowOf(mScreens.app).getNextStartedActivity();
        assertEquals(ClubCardActivity.class.getName(), card.getComponent().getClassName());
        ClubCardActivity screen = Robolectric.buildActivity(ClubCardActivity.class, card).setup().get();
        assertEquals("700 100 200 3", ((TextView) screen.findViewById(R.id.loyalty_textivew_card_number)).getText().toString().trim());
    }
}
