package com.hm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.hm.R;
import com.hm.features.store.bag.BagTestApp;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.LocalizationFramework;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
    private final Context mContext = mShop.context;

    @Before
    public void setUp() {
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        LoginUtils.resetMockResponse();
        UserInfo.clear(mContext);
    }

    private LoginResponse post(WebService.Service service, String params) {
        LoginParser parser = new LoginParser();
        new HmRequest.Builder(mContext).post(params).service(service).parser(parser).create().execute();
        return parser.getResponse();
    }

    private LoginResponse login(String user, String password) {
        return post(WebService.Service.LOGIN, mContext.getString(R.string.login_params, user, password, ""));
    }

    @Test
    public void theServerChecksThePasswordAndKeepsTheSession() {
        LoginResponse wrong = login("anna%40example.com", "winter");
        assertFalse(wrong.isLoginSuccessful());
        assertEquals("The e-mail address or password is incorrect.", wrong.getMessage());
        assertFalse(LoginUtils.checkIsLoggedIn(mContext).first);

        LoginResponse right = login("anna%40example.com", "summer2024");
        assertTrue(right.isLoginSuccessful());
        LoginUtils.setAsLoggedIn(mContext, right);
        assertEquals("Anna", UserInfo.getUserGreeting(mContext));
        assertEquals("340", UserInfo.getNbrLoyaltyPoints(mContext));
        assertTrue(UserInfo.isLoyaltyMember(mContext));
        assertEquals(40, UserInfo.getLoyaltyPointsExpiring(mContext));
        assertTrue(LoginUtils.checkIsLoggedIn(mContext).first);
    }

    @Test
    public void logoutEndsTheSessionAndRememberMeSignsInAgain() {
        LoginUtils.setAsLoggedIn(mContext, login("anna%40example.com", "summer2024"));
        String rememberMe = UserInfo.getRememberMeKey(mContext);
        assertNotNull(rememberMe);

        // the next start: a new session on the server, the stored key on the phone
        mShop.server.sessions().clear();
        assertFalse(LoginUtils.checkIsLoggedIn(mContext).first);
        AtomicReference<LoginUtils.LoginResult> result = new AtomicReference<>();
        LoginUtils.getInstance().autoLogin(mContext, new LoginUtils.AutoLoginListener() {
            @Override
            public void onAutoLoginSuccessful(LoginUtils.LoginResult r) {
                result.set(r);
            }

            @Override
            public void onAutoLoginError(LoginUtils.LoginError error) {
            }
        });
        await(() -> result.get() != null);
        assertTrue(result.get().isLoyaltyMember());
        assertTrue(LoginUtils.checkIsLoggedIn(mContext).first);

        assertTrue(LoginUtils.logOut(mContext));
        assertFalse(LoginUtils.checkIsLoggedIn(mContext).first);
        assertNull(UserInfo.getUsername(mContext));
        assertNull(UserInfo.getRememberMeKey(mContext));
        assertFalse(post(WebService.Service.REMEMBERME_LOGIN,
                mContext.getString(R.string.login_rememeberme_params, rememberMe, "")).isLoginSuccessful());
    }

    @Test
    public void anInsecurePasswordMustBeChangedOnTheServer() {
        assertEquals("FAILURE_INSECURE_PASSWORD", login("ben%40example.com", "secret").getLoginState());

        String change = mContext.getString(R.string.change_password_params, "ben%40example.com", "secret", "short");
        LoginResponse tooShort = post(WebService.Service.CHANGE_PASSWORD_AND_LOGIN, change);
        assertFalse(tooShort.isLoginSuccessful());
        assertTrue(tooShort.getMessage().contains("at least 8"));

        change = mContext.getString(R.string.change_password_params, "ben%40example.com", "guess", "longenough1");
        assertFalse(post(WebService.Service.CHANGE_PASSWORD_AND_LOGIN, change).isLoginSuccessful());

        change = mContext.getString(R.string.change_password_params, "ben%40example.com", "secret", "longenough1");
        assertTrue(post(WebService.Service.CHANGE_PASSWORD_AND_LOGIN, change).isLoginSuccessful());
        assertTrue(login("ben%40example.com", "longenough1").isLoginSuccessful());
        assertFalse(login("ben%40example.com", "secret").isLoginSuccessful());
    }

    @Test
    public void aUserNameWithoutMailIsMailifiedWithTheTokenFromTheLogin() {
        LoginResponse first = login("carl1977", "autumn2024");
        assertTrue(first.isMailifyNeeded());
        assertEquals("carl@example.com", first.getMailifyUsernameSuggestion());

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
        assertNull(parser.parseLoyaltyMembershipStatus("full"));
        LoginResponse ben = login("ben%40example.com", "secret");
        assertFalse(ben.isLoyaltyMember());
    }

    @Test
    public void storedFlagsFollowTheirOwnRules() {
        UserInfo.setJustJoinedLoyalty(mContext);
        assertTrue(UserInfo.justJoinedLoyalty(mContext));
        assertFalse(UserInfo.justJoinedLoyalty(mContext));

        UserInfo.setLoyaltyPointsExpiring(mContext, "12");
        UserInfo.setUsername(mContext, "anna@example.com");
        UserInfo.clear(mContext);
        assertTrue(UserInfo.isUnknown(mContext));
        assertEquals(12, UserInfo.getLoyaltyPointsExpiring(mContext));
    }

    @Test
    public void theNewPasswordFormRefusesAShortOrDifferentRepeat() {
        ChangePasswordViewModel model = new ChangePasswordViewModel(mContext);
        assertFalse(model.validateInput("short", "short"));
        assertTrue(model.getShouldShowPasswordError());
        assertFalse(model.validateInput("longenough1", "longenough2"));
        assertFalse(model.getShouldShowPasswordError());
        assertTrue(model.getShouldShowPasswordRepeatError());
        assertTrue(model.validateInput("longenough1", "longenough1"));
        assertFalse(model.getShouldShowPasswordRepeatError());
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
