/*
 * Exercises login rules beneath the screens: requests go through HmRequest to the server
 * BagTestApp runs, and LoginParser's response is read back. setUp fixes the locale, resets the
 * LoginUtils mock response and clears stored user data before every test, so no test inherits
 * another's user. The helpers build form parameters from string resources, so their format is the
 * app's own.
 */
package com.hm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.hm.R;
import com.hm.features.store.bag.BagTestApp;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.LocalizationFramework;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign-in against the stand-in server through the app's own requests, parsers and stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRulesTest {

    @Rule
    public final BagTestApp mShop = new BagTestApp();
    /**
     * Field initialisers run in declaration order, so mShop already exists when its context is
     * read here.
     */
    private final Context mContext = mShop.context;

    @Before
    public void setUp() {
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        LoginUtils.resetMockResponse();
        UserInfo.clear(mContext);
    }

    private LoginResponse post(WebService.Service service, String params) {
        LoginParser parser = new LoginParser();
        // The response is read right after execute returns, so this relies on execute completing
        // the request before returning.
        new HmRequest.Builder(mContext).post(params).service(service).parser(parser).create().execute();
        return parser.getResponse();
    }

    private LoginResponse login(String user, String password) {
        // The last format argument is left empty.
        return post(WebService.Service.LOGIN, mContext.getString(R.string.login_params, user, password, ""));
    }

    @Test
    public void aUserNameWithoutMailIsMailifiedWithTheTokenFromTheLogin() {
        LoginResponse first = login("carl1977", "autumn2024");
        // A user name without an address triggers the mailify step, which suggests an address and
        // hands out a token.
        assertTrue(first.isMailifyNeeded());
        assertEquals("carl@example.com", first.getMailifyUsernameSuggestion());

        // The address is percent-encoded, "%40" for the at sign, because the value goes raw into
        // form data; a wrong token is refused.
        String badToken = mContext.getString(R.string.mailify_params, "carl1977", "carl%40example.com", "nope", "");
        assertFalse(post(WebService.Service.MAILIFYUSERANDLOGIN, badToken).isLoginSuccessful());
        String params = mContext.getString(R.string.mailify_params, "carl1977", "carl%40example.com", first.getMailifyToken(), "");
        LoginResponse mailified = post(WebService.Service.MAILIFYUSERANDLOGIN, params);
        assertTrue(mailified.isLoginSuccessful());
        assertEquals("carl@example.com", mailified.getUsername());
    }

    @Test
    public void membershipStatusDecidesLoyaltyMembership() {
        LoginParser parser = new LoginParser();
        assertEquals(LoginResponse.LoyaltyMembershipStatus.SUBSCRIBER, parser.parseLoyaltyMembershipStatus("SUBSCRIBER"));
        // An unrecognised status gives null rather than an error.
        assertNull(parser.parseLoyaltyMembershipStatus("full"));
        // Percent-encoded for the same reason as the mailify parameters.
        LoginResponse ben = login("ben%40example.com", "secret");
        assertFalse(ben.isLoyaltyMember());
    }

    @Test
    public void storedFlagsFollowTheirOwnRules() {
        UserInfo.setJustJoinedLoyalty(mContext);
        // The just-joined flag is read once: the first read returns true and the second false.
        assertTrue(UserInfo.justJoinedLoyalty(mContext));
        assertFalse(UserInfo.justJoinedLoyalty(mContext));

        UserInfo.setLoyaltyPointsExpiring(mContext, "12");
        UserInfo.setUsername(mContext, "anna@example.com");
        // clear forgets the user but keeps the expiring points, stored as the string "12" and read
        // back as the int 12.
        UserInfo.clear(mContext);
        assertTrue(UserInfo.isUnknown(mContext));
        assertEquals(12, UserInfo.getLoyaltyPointsExpiring(mContext));
    }

    @Test
    public void theNewPasswordFormRefusesAShortOrDifferentRepeat() {
        ChangePasswordViewModel model = new ChangePasswordViewModel(mContext);
        // "short" fails the length rule, which is reported on the password field.
        assertFalse(model.validateInput("short", "short"));
        assertTrue(model.getShouldShowPasswordError());
        // A long enough but different repeat moves the error to the repeat field and clears the
        // password error.
        assertFalse(model.validateInput("longenough1", "longenough2"));
        assertFalse(model.getShouldShowPasswordError());
        assertTrue(model.getShouldShowPasswordRepeatError());
        assertTrue(model.validateInput("longenough1", "longenough1"));
        assertFalse(model.getShouldShowPasswordRepeatError());
    }
}
