package com.hm.features.myhm.club;

import static org.junit.Assert.assertTrue;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.features.myhm.AccountScreens;
import com.hm.features.myhm.club.bonus.BonusDetailsFragment;
import com.hm.features.myhm.club.card.CardDetailsFragment;
import com.hm.features.myhm.club.purchases.PurchasesDetailsFragment;
import com.hm.login.LoginParser;
import com.hm.login.LoginUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 7's details (bonus, card, purchases): a tap on a tile of the club page opens its details with
 * the rows that the club page read from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClubDetailsTest {

    private final AccountScreens mScreens = new AccountScreens();

    @Before
    public void setUp() {
        mScreens.start();
        LoginParser login = new LoginParser();
        new HmRequest.Builder(mScreens.app)
                .post(mScreens.app.getString(R.string.login_params, "anna%40example.com", "summer2024", ""))
                .service(WebService.Service.LOGIN).parser(login).create().execute();
        LoginUtils.setAsLoggedIn(mScreens.app, login.getResponse());
        LoginUtils.setCachedLoginStatus(true, false);
    }

    @After
    public void tearDown() {
        mScreens.stop();
    }

    /** Opens the club page, taps one of its tiles and returns the screen that the tap opens. */
    private android.support.v4.app.Fragment tapTile(int tile) {
        mScreens.open(R.string.router_link_my_hm_club, null);
        AppDriver.waitFor(() -> mScreens.top() instanceof ClubFragment
                && mScreens.top().getView().findViewById(tile).getVisibility() == android.view.View.VISIBLE);
        mScreens.top().getView().findViewById(tile).performClick();
        return mScreens.follow();
    }

    @Test
    public void eachClubTileOpensItsDetailsWithTheMembersRows() {
        assertTrue(tapTile(R.id.my_hm_club_layout_bonus) instanceof BonusDetailsFragment);
        assertTrue(mScreens.shows("Left to your next bonus check: 75.00 GBP") && mScreens.shows("10.00 GBP")
                && mScreens.shows("Left to your next gold bonus check: 390.00 GBP") && mScreens.shows("Total purchases: 59.90 GBP"));

        assertTrue(tapTile(R.id.my_hm_club_layout_card) instanceof CardDetailsFragment);
        assertTrue(mScreens.shows("Anna Berg") && mScreens.shows("Club card 7001002003")
                && mScreens.shows("Valid 2019-03-01 - 2029-03-01"));
        // its button orders a new card on the shop's web page
        AppDriver.tap(mScreens.top().getView().findViewById(R.id.my_hm_club_details_card_button_new_card));
        assertTrue(mScreens.follow() instanceof com.hm.app.HMWebViewFragment);

        assertTrue(tapTile(R.id.my_hm_club_layout_purchases) instanceof PurchasesDetailsFragment);
        assertTrue(mScreens.shows("Drottninggatan 56") && mScreens.shows("2026-10-14") && mScreens.shows("-24.95 GBP"));
    }

    @Test
    public void aMemberWithoutBonusRowsSeesTheTotalOnTheBonusDetails() {
        // Ben, a member with no bonus rows, signs in by renewing his insecure password
        LoginParser login = new LoginParser();
        new HmRequest.Builder(mScreens.app).post(mScreens.app.getString(R.string.change_password_params, "ben%40example.com", "secret", "winter2025"))
                .service(WebService.Service.CHANGE_PASSWORD_AND_LOGIN).parser(login).create().execute();
        LoginUtils.setAsLoggedIn(mScreens.app, login.getResponse());
        assertTrue(tapTile(R.id.my_hm_club_layout_bonus) instanceof BonusDetailsFragment);
        assertTrue(mScreens.shows("Total purchases: 0.00 GBP"));
    }
}
