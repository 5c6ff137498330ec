/*
 * Drives the club area for LoyaltyJobsTest. It uses one BagTestApp in the gb market and a single
 * MainActivity controller: follow() builds it from the first started MainActivity intent and
 * passes later intents to it through newIntent. The constructor clears the stored user, the cached
 * login status, the club card and the active voucher, so each instance starts signed out; stop()
 * must be called after each test to destroy the activity and stop the app. Other helpers find list
 * items, wait for texts and send form requests with HttpURLConnection under the app's session id
 * header.
 */
package com.hm.features.loyalty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.hm.AppDriver;
import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.features.loyalty.clubarea.LoyaltyListItemView;
import com.hm.features.store.bag.BagTestApp;
import com.hm.login.LoginParser;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.SessionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The club area as the app reaches it: the stand-in server on a port of its own (BagTestApp), the
 * gb market, router links followed into MainActivity, and the web view's form posts sent as the
 * web page would send them, in the app's session.
 */
final class ClubScreens {

    final BagTestApp app = new BagTestApp("en_gb", "gb", "en");
    final Application context = (Application) app.context;
    /**
     * Null until the first MainActivity intent is followed; until then open passes the application
     * to the router as the context.
     */
    ActivityController<MainActivity> main;

    ClubScreens() {
        UserInfo.clear(context);
        LoginUtils.setCachedLoginStatus(false, false);
        ClubCardStorage.clearClubCard(context);
        ActiveVoucherUtil.clearActiveVoucher();
    }

    void stop() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        app.stop();
    }

    /** Signs in as the login screen does (its own job is tested by the login part). */
    void signIn(String user, String password) {
        LoginParser parser = new LoginParser();
        // The @ in the user name is percent-encoded by hand because the values are formatted
        // straight into the login parameters string; the password is inserted as given.
        new HmRequest.Builder(context).post(context.getString(R.string.login_params, user.replace("@", "%40"), password, ""))
                .service(WebService.Service.LOGIN).parser(parser).create().execute();
        LoginUtils.setAsLoggedIn(context, parser.getResponse());
        LoginUtils.setCachedLoginStatus(true, false);
    }

    /** Follows a router link from the current screen (or the app) and returns the fragment it shows. */
    Fragment open(int link) {
        Router.gotoLink(context.getString(link), main == null ? context : main.get());
        return follow();
    }

    /** Waits for the MainActivity intent that the app starts (route handlers start it later) and shows it. */
    Fragment follow() {
        // The wait only peeks, so the intent stays queued for the loop below, which takes it.
        AppDriver.waitFor("the next screen", () -> isMain(shadowOf(context).peekNextStartedActivity()));
        Intent next;
        // Every queued MainActivity intent is handled in turn, because a route may start more than
        // one. The loop stops at the first intent of another class, which stays queued for the
        // test.
        while (isMain(next = shadowOf(context).peekNextStartedActivity())) {
            shadowOf(context).getNextStartedActivity();
            if (main == null) {
                // The first intent takes the activity through the whole lifecycle to resumed;
                // later intents reach the same activity through newIntent.
                main = Robolectric.buildActivity(MainActivity.class, next).create().start().postCreate(null).visible().resume().postResume();
            } else {
                main.newIntent(next);
            }
            // Idling after each intent lets the work it posts run before the next intent is
            // handled or top() is read.
            BagTestApp.idle();
        }
        return top();
    }

    private static boolean isMain(Intent intent) {
        // Only intents whose component is MainActivity count, compared by class name.
        return intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The intent of the activity of that class that the main screen started for a result, or null. */
    Intent startedForResult(Class<? extends Activity> activity) {
        ShadowActivity.IntentForResult next;
        // Each pass removes one entry from the queue, so entries for other classes are dropped
        // while searching and a later call won't see them. requestCode >= 0 keeps only starts that
        // asked for a result.
        while ((next = shadowOf(main.get()).getNextStartedActivityForResult()) != null) {
            if (next.requestCode >= 0 && activity.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        return null;
    }

    Fragment top() {
        return BagTestApp.current(main.get());
    }

    /** The club area's list item that shows the title. */
    LoyaltyListItemView item(String title) {
        for (LoyaltyListItemView item : AppDriver.all(top().getView(), LoyaltyListItemView.class)) {
            // An item matches when any of its text views shows exactly the title; the first match
            // in view order wins.
            if (AppDriver.all(item, TextView.class).stream().anyMatch(t -> title.contentEquals(t.getText()))) {
                return item;
            }
        }
        // An AssertionError fails the test with a message naming the title that was looked for.
        throw new AssertionError("no item " + title);
    }

    void await(String what, java.util.function.BooleanSupplier condition) {
        // The shown texts are collected once, when the wait starts, so a timeout message lists
        // what was on screen then, not at the end.
        AppDriver.waitFor(what + "; shown: " + AppDriver.texts(main.get().getWindow().getDecorView()), condition);
    }

    void awaitShows(String... texts) {
        // Passes only when every text is on screen at the same check; a text seen earlier but gone
        // later makes the check fail again.
        await(String.join(", ", texts), () -> {
            for (String text : texts) {
                if (!AppDriver.shows(main.get().getWindow().getDecorView(), text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** What the server answered a web page's request: status, Location header and page. */
    static final class Page {
        final int code;
        final String location;
        final String body;

        Page(int code, String location, String body) {
            this.code = code;
            this.location = location;
            this.body = body;
        }
    }

    /** Sends a web page's form (fields "a=1&b=2", or null for a GET) in the app's session; redirects are not followed. */
    Page web(String url, String fields) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are left unfollowed so the caller can read the 302 and its Location, which
            // carries the app's callback link.
            connection.setInstanceFollowRedirects(false);
            // The app's session id is sent under the header name taken from the app's resources.
            connection.setRequestProperty(context.getString(R.string.http_header_session_id), SessionUtils.getSessionId(context));
            // An empty string still sends a POST, with an empty body; only null makes a GET.
            if (fields != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(fields.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For codes of 400 and up the body comes from the error stream, because getInputStream
            // throws for them.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream may return null, for example when there is no body, and the page body
            // is then empty.
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Page(code, connection.getHeaderField("Location"), body);
        } catch (IOException e) {
            // I/O failures become an AssertionError, so callers need not declare IOException and
            // the test simply fails.
            throw new AssertionError(e);
        }
    }

    /** The page as the app addresses web pages of this market: base + /gb/en + path. */
    String webUrl(String path) {
        return "https://localhost:" + app.server.port() + "/web" + path;
    }

    static void assertShows(Activity activity, String text) {
        View window = activity.getWindow().getDecorView();
        // The failure message lists the texts on screen, to show what was there instead.
        assertTrue(text + " not in " + AppDriver.texts(window), AppDriver.shows(window, text));
    }
}
