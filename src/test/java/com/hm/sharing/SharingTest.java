/*
 * Exercises the Twitter OAuth sign-in against a shop server that also answers the OAuth endpoints.
 * A request token is fetched, and the user's form post is simulated over HttpURLConnection. The
 * callback URL from the redirect is then handed back to TwitterUtils to exchange for an access
 * token. A fresh TwitterUtils is created after each step, so the account must be stored where any
 * new instance can read it back.
 */
package com.hm.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.hm.app.HMProperties;
import com.hm.sharing.twitter.TwitterUtils;
import com.hm.utils.LocalizationFramework;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shopserver.ShopServer;

/** Sharing: the Twitter sign-in that the settings screen starts. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Static so that the server on its fixed port is started once before all tests and stopped
     * after them.
     */
    private static ShopServer sServer;
    private Application mApp;

    /**
     * On the server's usual port: the Twitter requests (signpost over Apache HttpClient, not the app's
     * OkHttp client) go to the fixed addresses of the string resources, signed over those addresses.
     */
    @BeforeClass
    public static void startServer() {
        sServer = ShopServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        mApp = ApplicationProvider.getApplicationContext();
        LocalizationFramework.storeLocale(mApp, "en_gb", "United Kingdom", "gb", "en");
        // Loads the market's properties before TwitterUtils is used.
        HMProperties.update(mApp);
    }

    /** The sign-in page's form, as the user fills it in; answers the redirect target, or null when the page stays. */
    private static String signIn(String authorizeUrl, String user, String password) throws Exception {
        // The token is taken from the authorize URL's query and encoded for the form body. The
        // user name and password are sent as given.
        String token = Uri.parse(authorizeUrl).getQueryParameter("oauth_token");
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/twitter/oauth/authorize").openConnection();
        // Redirects are not followed, so a 302 stays visible and its Location header can be read
        // as the callback.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("oauth_token=" + Uri.encode(token) + "&username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302, such as the sign-in page being shown again, yields null.
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    @Test
    public void twitterSignInKeepsTheAccountAfterTheRightPassword() throws Exception {
        TwitterUtils twitter = new TwitterUtils(mApp);
        // The callback scheme given here is where the authorize step redirects after a correct
        // sign-in.
        String authorize = twitter.getRequestToken("hmtwitter://settings");
        assertTrue(authorize, authorize.startsWith("http://localhost:18080/twitter/oauth/authorize?oauth_token="));
        // A wrong password produces no redirect, so no callback is returned.
        assertEquals(null, signIn(authorize, "stylefan", "wrong"));
        String callback = signIn(authorize, "stylefan", "tweet-secret-1");
        // Exchanging the callback for the access token stores the account, which the next, fresh
        // instance reads back.
        new TwitterUtils(mApp).getAuthToken(Uri.parse(callback));
        TwitterUtils signedIn = new TwitterUtils(mApp);
        assertTrue(signedIn.isLoggedIn());
        assertEquals("stylefan", signedIn.getScreenName());
    }

}
