/*
 * Drives the club screens through ClubScreens to check the loyalty rules end to end. An offer is
 * opened from the club list and used through its confirm dialog, and RedeemOfferActivity, built
 * from the intent that was started, turns it into a voucher whose redeem request reaches
 * ShopServer. Each test builds its own ClubScreens and signs in first, and tearDown stops it. The
 * redeemed helper counts accepted redeems in the server's records, so a test compares a count
 * taken before an action with one taken after it.
 */
package com.hm.features.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.features.loyalty.offer.LoyaltyOfferFragment;
import com.hm.features.loyalty.offer.LoyaltyOfferItem;
import com.hm.features.loyalty.offer.RedeemOfferActivity;
import com.hm.features.store.bag.BagTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the club's jobs rest on: one redeem per voucher, one active voucher at a time, points, the offline club area. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1400dp-xhdpi")
public class LoyaltyRulesTest {

    /**
     * Set at the start of every test, because tearDown calls stop on it without a null check.
     */
    private ClubScreens mScreens;

    @After
    public void tearDown() {
        mScreens.stop();
    }

    /**
     * Needs a signed-in member. It opens the club list, waits until the offer's title is on
     * screen, clicks that item, and returns the fragment shown for the started screen, cast to
     * LoyaltyOfferFragment.
     */
    private LoyaltyOfferFragment openOffer(String title) {
        mScreens.open(R.string.router_link_loyalty);
        mScreens.awaitShows(title);
        mScreens.item(title).performClick();
        return (LoyaltyOfferFragment) mScreens.follow();
    }

    @Test
    public void aVoucherIsRedeemedOnceAndOnlyOneVoucherIsActiveAtATime() {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        LoyaltyOfferFragment delivery = openOffer("Free delivery");
        // The parcelled offer is kept so that the same voucher can be activated again later
        // without going through the club list.
        LoyaltyOfferItem item = delivery.getArguments().getParcelable(LoyaltyOfferFragment.EXTRA_OFFER);
        delivery.getView().findViewById(R.id.loyalty_offer_use_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog's positive button starts the redeem screen for a result; idling lets
        // that start happen before the intent is read.
        BagTestApp.idle();
        Intent redeem = mScreens.startedForResult(RedeemOfferActivity.class);
        // The started intent is not run for the test, so the activity is built from it here and
        // setup runs its lifecycle.
        Robolectric.buildActivity(RedeemOfferActivity.class, redeem).setup();
        assertEquals("Free delivery", ActiveVoucherUtil.getActiveVoucher().getLoyaltyOfferItem().getTitle());

        // a second offer can't be used while the voucher is active
        LoyaltyOfferFragment discount = openOffer("10% off your next purchase");
        discount.getView().findViewById(R.id.loyalty_offer_use_button).performClick();
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You already have an active voucher. Use it before you activate another one.",
                shadowOf(refused).getMessage().toString());
        // A null intent shows that the refusal came before any redeem screen was started.
        assertTrue(mScreens.startedForResult(RedeemOfferActivity.class) == null);

        // once it has expired, the same voucher again: the server refuses it and the screen closes with an error
        ActiveVoucherUtil.clearActiveVoucher();
        // With the local active voucher cleared, only the server can refuse this second activation
        // of the same item, so this checks the server's rule rather than the app's.
        Intent again = new Intent(mScreens.context, RedeemOfferActivity.class).putExtra(RedeemOfferActivity.EXTRA_OFFER_ITEM_TO_ACTIVATE, item);
        ActivityController<RedeemOfferActivity> second = Robolectric.buildActivity(RedeemOfferActivity.class, again).setup();
        // Polls until the screen finishes; the result code then tells an error close apart from a
        // normal one.
        AppDriver.waitFor("the refusal", () -> second.get().isFinishing());
        assertEquals(RedeemOfferActivity.RESULT_ERROR, shadowOf(second.get()).getResultCode());
    }

    @Test
    public void aVoucherScreenThatIsRecreatedStaysOpenWithoutRedeemingAgain() throws InterruptedException {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        // Counting first makes the check independent of any accepted v050 redeems already in the
        // server's records.
        long before = redeemed("v050");
        LoyaltyOfferFragment delivery = openOffer("Free delivery");
        delivery.getView().findViewById(R.id.loyalty_offer_use_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BagTestApp.idle();
        ActivityController<RedeemOfferActivity> voucher =
                Robolectric.buildActivity(RedeemOfferActivity.class, mScreens.startedForResult(RedeemOfferActivity.class)).setup();
        // Waiting on the server count proves that exactly one accepted redeem was recorded before
        // the rotation.
        AppDriver.waitFor("the redeem", () -> redeemed("v050") == before + 1);

        // turned, as a user turns the phone: the voucher stays on screen, redeemed once
        voucher.recreate();
        Thread.sleep(1000);   // a second redeem would be posted from a thread of its own
        BagTestApp.idle();
        // Still before + 1 means the recreated activity posted no second accepted redeem, and the
        // screen stayed open.
        assertEquals(before + 1, redeemed("v050"));
        assertFalse(voucher.get().isFinishing());
    }

    @Test
    public void anOfferThatCostsMorePointsThanTheMemberHasCantBeUsed() {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        LoyaltyOfferFragment offer = openOffer("£10 off");
        // The offer costs 500 points and the member holds 340, the figure the offline club area
        // shows, so the screen asks for 500 - 340 = 160 more.
        mScreens.awaitShows("500p", "You need 160 more points for this offer.");
        assertEquals(View.GONE, offer.getView().findViewById(R.id.loyalty_offer_use_button).getVisibility());
    }

    @Test
    public void anOfflineMemberGoesStraightToTheClubAreaWithTheStoredCardAndPointsButNoLists() {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        mScreens.open(R.string.router_link_loyalty);
        mScreens.awaitShows("700 100 200 3", "Free delivery");

        ConnectivityManager connectivity = (ConnectivityManager) mScreens.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection from here on, while the server
        // keeps running.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mScreens.open(R.string.router_link_loyalty);
        mScreens.awaitShows("340p", "700 100 200 3", "The club can't be reached without an internet connection.");
        // One row only, so the offer lists shown online are absent from the offline club area.
        assertEquals(1, ((ListView) mScreens.top().getView().findViewById(R.id.loyalty_main_list_view)).getCount());
    }

    /**
     * Counts recorded requests whose path ends in this offer's redeem path and whose status
     * parameter is ACCEPTED; refused redeems are not counted.
     */
    private static long redeemed(String offer) {
        return shopserver.ShopServer.records().stream()
                .filter(r -> r.path.endsWith("/offers/" + offer + "/redeem") && "ACCEPTED".equals(r.params.get("status"))).count();
    }
}
