/*
 * Runs three account journeys through AccountScreens, which is started before and stopped after
 * every test and supplies the app, the server, the main activity and the screen stack. openLogin
 * reaches the account overview and then opens the login screen with the account origin in its
 * arguments; submit fills both fields and taps login. Assertions read either what the screens show
 * or the stored user state in LoginUtils and UserInfo, waiting wherever the server answers
 * asynchronously. The remember-me test imitates a restart by clearing the server's sessions and
 * running the splash activity, and the password test hands ChangePasswordActivity's result back to
 * the main activity by hand.
 */
package com.hm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.features.myhm.AccountScreens;
import com.hm.features.myhm.MyHMFragment;
import com.hm.features.myhm.MyHMLoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs 1-3: login from the account overview, logout and remember-me, the insecure-password change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginJobsTest {

    /**
     * JUnit builds a new test object for each test method, so every test gets its own screens,
     * bracketed by setUp and tearDown.
     */
    private final AccountScreens mScreens = new AccountScreens();

    @Before
    public void setUp() {
        mScreens.start();
    }

    @After
    public void tearDown() {
        mScreens.stop();
    }

    /** The overview, then its login button's link (origin: my account), as the button does. */
    private LoginFragment openLogin() {
        // Asserting the overview first shows that its router link was reached before the login
        // screen is opened on top of it.
        assertTrue(mScreens.open(R.string.router_link_my_hm, null) instanceof MyHMFragment);
        Bundle origin = new Bundle();
        origin.putInt(LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM);
        return (LoginFragment) mScreens.open(R.string.router_link_login, origin);
    }

    private void submit(LoginFragment login, String user, String password) {
        // Needs the fragment's view to exist; the ids are those of the login layout.
        View form = login.getView();
        ((EditText) form.findViewById(R.id.login_edittext_username_input)).setText(user);
        ((EditText) form.findViewById(R.id.login_edittext_password_input)).setText(password);
        form.findViewById(R.id.login_button_login).performClick();
    }

    @Test
    public void loginChecksThePasswordAndTheOverviewGreetsTheUser() {
        LoginFragment login = openLogin();

        // An empty password is caught before any login: the empty-password message gets an
        // animation and the user stays logged out.
        submit(login, "anna@example.com", "");
        View passwordEmpty = login.getView().findViewById(R.id.login_textview_password_input_empty_message);
        assertNotNull(passwordEmpty.getAnimation());
        assertFalse(LoginUtils.checkIsLoggedIn(mScreens.app).first);

        // A wrong password reaches the server and its error text comes back asynchronously, hence
        // the wait.
        submit(login, "anna@example.com", "winter");
        TextView error = login.getView().findViewById(R.id.login_textview_error);
        AppDriver.waitFor(() -> error.getVisibility() == View.VISIBLE
                && error.getText().toString().equals("The e-mail address or password is incorrect."));

        // The right password returns to the overview, which then shows the greeting and the orders
        // entry.
        submit(login, "anna@example.com", "summer2024");
        AppDriver.waitFor(() -> mScreens.top() instanceof MyHMFragment && mScreens.shows("Hi Anna") && mScreens.shows("My orders"));
        assertEquals("anna@example.com", UserInfo.getUsername(mScreens.app));
    }

    @Test
    public void logoutEndsTheSessionAndRememberMeLogsInAtTheNextStart() {
        submit(openLogin(), "anna@example.com", "summer2024");
        AppDriver.waitFor(() -> mScreens.shows("Hi Anna"));

        // the next start: the server has forgotten the session, the phone still has the key
        mScreens.server.sessions().clear();
        ActivityController<com.hm.app.SplashActivity> splash =
                Robolectric.buildActivity(com.hm.app.SplashActivity.class).setup();
        // the start logs in with the key and ends by handing over to the main screen, as the user sees
        AppDriver.waitFor("the start", () -> splash.get().isFinishing());
        // Checked after the splash has finished, so the key-based login completed before the
        // hand-over.
        assertTrue(LoginUtils.checkIsLoggedIn(mScreens.app).first);
        // Tears the splash down so the button lookup below sees only the main activity.
        splash.pause().stop().destroy();

        MyHMLoginButton button = AppDriver.find(mScreens.main.get().getWindow().getDecorView(), MyHMLoginButton.class);
        // The button is enabled in the logged-in state only once the main screen has caught up
        // with the login.
        AppDriver.waitFor(() -> button.getState() == MyHMLoginButton.STATE_LOGGED_IN && button.isEnabled());
        button.performClick();
        // A tap on a logged-in button asks for confirmation first; only the positive button logs
        // out.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> button.getState() == MyHMLoginButton.STATE_LOGGED_OUT);
        assertFalse(LoginUtils.checkIsLoggedIn(mScreens.app).first);
        // Logout forgets the user and drops the remember-me key, so the next start will not log in
        // again.
        assertTrue(UserInfo.isUnknown(mScreens.app));
        assertNull(UserInfo.getRememberMeKey(mScreens.app));
    }

    @Test
    public void anInsecurePasswordIsChangedInTheFormAndSavedOnTheServer() {
        LoginFragment login = openLogin();
        // Logging in with this account ends in a change-password screen being started for a
        // result, which the wait below looks for.
        submit(login, "ben@example.com", "secret");
        AtomicReference<Intent> started = new AtomicReference<>();
        AppDriver.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains every started-for-result intent on each poll and keeps the change-password
            // one, so other activities started in between are skipped.
            while ((next = shadowOf(mScreens.main.get()).getNextStartedActivityForResult()) != null) {
                if (ChangePasswordActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    started.set(next.intent);
                }
            }
            return started.get() != null;
        });
        // The same intent builds the form and later carries its result back, so the request
        // matches.
        Intent request = started.get();

        ActivityController<ChangePasswordActivity> change = Robolectric.buildActivity(ChangePasswordActivity.class, request).setup();
        ChangePasswordActivity form = change.get();
        View root = form.getWindow().getDecorView();
        EditText password = AppDriver.find(root, EditText.class);
        // The second EditText in view order is the repeat field.
        EditText repeat = AppDriver.find(root, EditText.class, 1);
        password.setText("longenough1");
        repeat.setText("longenough2");
        root.findViewById(R.id.save_button).performClick();
        // Lets the mismatch message be shown before it is checked.
        mScreens.idle();
        assertFalse(form.isFinishing());
        assertTrue(AppDriver.shows(root, "The passwords do not match"));

        repeat.setText("longenough1");
        root.findViewById(R.id.save_button).performClick();
        // Matching passwords finish the form at once.
        assertTrue(form.isFinishing());
        // Robolectric does not deliver the result by itself; receiveResult passes the form's
        // result code and intent to the main activity as if it had returned.
        shadowOf(mScreens.main.get()).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        change.destroy();

        // The greeting is stored only after the new password has been saved and the login
        // completed.
        AppDriver.waitFor(() -> "Ben".equals(UserInfo.getUserGreeting(mScreens.app)));
        assertTrue(LoginUtils.checkIsLoggedIn(mScreens.app).first);
    }
}
