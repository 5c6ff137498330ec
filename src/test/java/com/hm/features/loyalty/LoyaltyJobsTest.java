/*
 * Drives the club area's member jobs end to end through ClubScreens. Each test builds its own
 * ClubScreens, signs in, opens screens by their router link and follows taps to the screen each
 * tap opens; tearDown stops whatever the test built. Assertions read view texts, list counts, the
 * dialogs Robolectric records, and the server's recorded requests through redeemed. The web steps
 * (booking an event, leaving and joining) post the page's form with mScreens.web, then hand the
 * page's callback URL to the web view's client as the web view would.
 */
package com.hm.features.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratalix.java_barcode.BarcodeFactory;
import com.dratalix.java_barcode.BarcodeType;
import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.HMWebViewFragment;
import com.hm.features.featurepromotion.FeaturePromotionActivity;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.features.loyalty.clubarea.LoyaltyFragment;
import com.hm.features.loyalty.join.JoinCtaFragment;
import com.hm.features.loyalty.join.LeaveClubFragment;
import com.hm.features.loyalty.offer.LoyaltyOfferFragment;
import com.hm.features.loyalty.offer.RedeemOfferActivity;
import com.hm.features.myhm.userprofile.UserProfileFragment;
import com.hm.features.store.bag.BagTestApp;
import com.hm.features.store.startpage.StartPageFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The club area's jobs, each through the router link as the app follows it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h1400dp-xhdpi")
public class LoyaltyJobsTest {

    /**
     * Assigned at the start of each test rather than in a setup method, so tearDown stops exactly
     * the instance that test built.
     */
    private ClubScreens mScreens;

    @After
    public void tearDown() {
        mScreens.stop();
    }

    @Test
    public void theClubAreaListsTheMembersOffersEventsAndNewsAndAVisitorSeesTheJoinCallToAction() {
        mScreens = new ClubScreens();
        // Before signing in, the club link routes to the join call to action rather than to the
        // club area.
        assertTrue(mScreens.open(R.string.router_link_loyalty) instanceof JoinCtaFragment);
        mScreens.awaitShows("Join the club", "Offers only for members", "Log in and join");

        mScreens.signIn("anna@example.com", "summer2024");
        // After signIn the same link yields the club area itself.
        LoyaltyFragment club = (LoyaltyFragment) mScreens.open(R.string.router_link_loyalty);
        ListView list = club.getView().findViewById(R.id.loyalty_main_list_view);
        // the header, then the five offers; the event's places come from its booking details
        mScreens.awaitShows("340p", "700 100 200 3", "10% off your next purchase", "Free delivery", "Styling evening",
                "Only 3 places left", "Book by 18 December");
        assertEquals(6, list.getCount());

        ((RadioButton) club.getView().findViewById(R.id.loyalty_news_button)).setChecked(true);
        // The news tab swaps the list's rows: the header plus the two news items gives 3.
        mScreens.awaitShows("Double points weekend", "Your club card in the app");
        assertEquals(3, list.getCount());
    }

    @Test
    public void aRedeemedOfferBecomesTheActiveVoucherWithItsBarcodeAndCostsItsPoints() {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        mScreens.open(R.string.router_link_loyalty);
        mScreens.awaitShows("340p", "10% off your next purchase");
        // The accepted redeems for v100 already on record; the later wait looks for a new one, not
        // just any one.
        long before = redeemed("v100");

        // follow returns the screen that the row's tap routed to.
        mScreens.item("10% off your next purchase").performClick();
        LoyaltyOfferFragment offer = (LoyaltyOfferFragment) mScreens.follow();
        mScreens.awaitShows("100p", "31 December 2026", "Use now");
        // Use asks for confirmation first, and the latest dialog's positive button gives it.
        offer.getView().findViewById(R.id.loyalty_offer_use_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending work run so the started-for-result intent is on record before it is looked
        // up.
        BagTestApp.idle();

        // The voucher activity is only recorded as started, so it is built by hand from that
        // intent.
        Intent redeem = mScreens.startedForResult(RedeemOfferActivity.class);
        RedeemOfferActivity voucher = Robolectric.buildActivity(RedeemOfferActivity.class, redeem).setup().get();
        // the voucher's store code: the offer's prefix and the member's club number
        ClubScreens.assertShows(voucher, "2410 7001 0020 03");
        BagTestApp.idle();
        // Checked after the idle above, which gives the barcode a chance to be set.
        assertNotNull(((ImageView) voucher.findViewById(R.id.loyalty_imageview_voucher_barcode)).getDrawable());
        assertNotNull(ActiveVoucherUtil.getActiveVoucher());
        // Waits until the server holds one more accepted redeem for v100 than before the tap.
        AppDriver.waitFor("the redeem", () -> redeemed("v100") > before);
        voucher.findViewById(R.id.loyalty_redeem_offer_button_close).performClick();
        // The close button finishes the voucher activity.
        assertTrue(voucher.isFinishing());

        // back in the club area: the voucher is active, its points are spent, the offer is used
        LoyaltyFragment club = (LoyaltyFragment) mScreens.open(R.string.router_link_loyalty);
        // 340p minus the offer's 100p leaves 240p.
        mScreens.awaitShows("240p", "Free delivery");
        assertEquals(View.VISIBLE, club.getView().findViewById(R.id.loyalty_active_vouchers).getVisibility());
        assertEquals("10% off your next purchase",
                ((TextView) club.getView().findViewById(R.id.loyalty_active_voucher_title)).getText().toString());
        // The header plus four remaining offers: one row fewer than the six before the redeem.
        assertEquals(5, ((ListView) club.getView().findViewById(R.id.loyalty_main_list_view)).getCount());
    }

    @Test
    public void aBookedEventIsAmongTheMembersBookedEventsAndHasOnePlaceLess() {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        mScreens.open(R.string.router_link_loyalty);
        mScreens.awaitShows("Styling evening", "Only 3 places left");

        mScreens.item("Styling evening").performClick();
        HMWebViewFragment page = (HMWebViewFragment) mScreens.follow();
        WebView web = AppDriver.find(page.getView(), WebView.class);
        // The event row opens the event's web page; its full URL on the test server is built to
        // compare with what the web view loads.
        String url = mScreens.webUrl("/club/events/e01");
        AppDriver.waitFor("the event page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));

        // the page's booking form, as the web view sends it
        ClubScreens.Page booked = mScreens.web(url + "/book", "");
        // The body is the failure message, so a mismatch prints the whole page.
        assertTrue(booked.body, booked.body.contains("You are booked for Styling evening"));
        assertTrue(booked.body, booked.body.contains("<ul id=\"bookings\"><li><a href=\"/club/events/e01\">Styling evening</a>, 19 December, 18:00</li></ul>"));

        mScreens.open(R.string.router_link_loyalty);
        // The place count drops from 3 to 2, and the row now marks the booking as the member's
        // own.
        mScreens.awaitShows("Booked by you. Only 2 places left");
    }

    @Test
    public void aMemberLeavesTheClubWithConfirmationAndJoinsAgain() {
        mScreens = new ClubScreens();
        mScreens.signIn("anna@example.com", "summer2024");
        // Leaving starts from the profile screen's leave-club row.
        UserProfileFragment profile = (UserProfileFragment) mScreens.open(R.string.router_link_my_profile);
        mScreens.awaitShows("Berg");
        profile.getView().findViewById(R.id.my_profile_layout_leave_club).performClick();
        LeaveClubFragment leaving = (LeaveClubFragment) mScreens.follow();
        WebView leaveWeb = AppDriver.find(leaving.getView(), WebView.class);
        String leaveUrl = mScreens.webUrl("/gb/en/club/leave");
        AppDriver.waitFor("the leave page", () -> leaveUrl.equals(shadowOf(leaveWeb).getLastLoadedUrl()));

        // the form wants the confirmation; then the page hands the app its callback
        assertTrue(mScreens.web(leaveUrl, "").body.contains("Please confirm that you want to leave the club."));
        ClubScreens.Page left = mScreens.web(leaveUrl, "confirm=yes");
        // Confirming answers with a redirect whose location is the callback the web view would be
        // asked to load.
        assertEquals(302, left.code);
        // Handing that location to the web view's client is what makes the app react, here with
        // the leave dialog.
        shadowOf(leaveWeb).getWebViewClient().shouldOverrideUrlLoading(leaveWeb, left.location);
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The 340 points are the balance the club area showed before leaving.
        assertEquals("You have left the club. Your 340 points have expired.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BagTestApp.idle();
        // OK dismisses the dialog.
        assertFalse(done.isShowing());

        // OK leads to the storefront, which shows its feature promotions once: the member closes them
        assertTrue(mScreens.follow() instanceof StartPageFragment);
        // The promotions activity is started some time after the storefront opens, so the test
        // waits for its intent to be recorded.
        AppDriver.waitFor("the feature promotions", () -> shadowOf(mScreens.context).peekNextStartedActivity() != null);
        Intent promotions = shadowOf(mScreens.context).getNextStartedActivity();
        assertEquals(FeaturePromotionActivity.class.getName(), promotions.getComponent().getClassName());
        // Built from the recorded intent and closed as the member would close it.
        Robolectric.buildActivity(FeaturePromotionActivity.class, promotions).setup().get().findViewById(R.id.feature_promotions_close).performClick();

        // no longer a member: the club link leads to the sign-up page
        HMWebViewFragment signUp = (HMWebViewFragment) mScreens.open(R.string.router_link_loyalty);
        // Without membership the club link opens a web view on the sign-up page instead of the
        // club area.
        WebView joinWeb = AppDriver.find(signUp.getView(), WebView.class);
        String joinUrl = mScreens.webUrl("/gb/en/club/signup");
        AppDriver.waitFor("the sign-up page", () -> joinUrl.equals(shadowOf(joinWeb).getLastLoadedUrl()));
        assertTrue(mScreens.web(joinUrl, "").body.contains("Please accept the club's terms to join."));
        ClubScreens.Page joined = mScreens.web(joinUrl, "terms=yes");
        // Accepting the terms redirects to a success callback whose target is the joined-club
        // bridge link.
        assertEquals("hm-app://viewState?state=success&where=hmbridge://joined-club", joined.location);
        shadowOf(joinWeb).getWebViewClient().shouldOverrideUrlLoading(joinWeb, joined.location);

        // a new member: the club area welcomes them with the welcome points and a new card
        assertTrue(mScreens.follow() instanceof LoyaltyFragment);
        // The new member holds only the 100 welcome points and a new card number.
        mScreens.awaitShows("Welcome to the club", "100p", "700 900 100 1", "10% off your next purchase");
        // the new card's barcode, though the header was laid out with the old card
        ImageView barcode = mScreens.top().getView().findViewById(R.id.loyalty_imageview_card_barcode);
        Bitmap shown = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        // Draws Code128 for the new card number (the shown card number without spaces) at the
        // shown bitmap's size and compares pixel for pixel, so an image still drawn for the old
        // card fails.
        assertTrue(shown.sameAs(BarcodeFactory.createBarcode(BarcodeType.Code128, "7009001001").drawBitmap(shown.getWidth(), shown.getHeight(), false)));
    }

    /**
     * Counts every recorded request to this offer's redeem path with status ACCEPTED; the count
     * spans the whole record, so callers compare it with an earlier reading.
     */
    private static long redeemed(String offer) {
        return shopserver.ShopServer.records().stream()
                .filter(r -> r.path.endsWith("/offers/" + offer + "/redeem") && "ACCEPTED".equals(r.params.get("status"))).count();
    }
}
