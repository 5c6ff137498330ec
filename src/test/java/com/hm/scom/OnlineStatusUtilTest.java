/*
 * Covers OnlineStatusUtil's header checks and the warning screen that OnlineStatusHandler starts.
 * Responses are built in memory with OkHttp's builder, so no network is involved. The closed check
 * also has a URL form, which reads a query parameter. The last test calls the handler's warning
 * callback directly and reads the started intent from the shadow application.
 */
package com.hm.scom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hm.app.HMWarningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/** The site-closed and warning headers that send startup to the site-error and warning screens. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStatusUtilTest {

    /**
     * Builds a 200 response whose headers are passed as name, value pairs; for example
     * ("a","1","b","2") adds a: 1 and b: 2. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when the last name is read.
     */
    private static Response response(String... headers) {
        Response.Builder builder = new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK");
        for (int i = 0; i < headers.length; i += 2) {
            builder.addHeader(headers[i], headers[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void closedSiteIsTheHeaderEvenWhenEmpty() {
        // An empty value still counts as closed, so the check depends on whether the header is
        // present, not on its content.
        assertTrue(OnlineStatusUtil.isOnlineStausClosedCompletely(response("x-close-complete", "")));
        assertFalse(OnlineStatusUtil.isOnlineStausClosedCompletely(response()));
        // The URL form looks for the same name as a query parameter, whatever its value is.
        assertTrue(OnlineStatusUtil.isCompletelyClosed("http://localhost/page?x-close-complete=down"));
        assertFalse(OnlineStatusUtil.isCompletelyClosed("http://localhost/page?other=1"));
    }

    @Test
    public void warningNeedsItsIdAlone() {
        Response warning = response("x-warning-id", "w1", "x-warning-header", "Sale");
        assertTrue(OnlineStatusUtil.isWarningPresent(warning));
        assertEquals("Sale", OnlineStatusUtil.getWarningTitle(warning));
        assertNull(OnlineStatusUtil.getWarningMessage(warning));
        // A title without the id is not a warning, so the id alone decides whether a warning is
        // present.
        assertFalse(OnlineStatusUtil.isWarningPresent(response("x-warning-header", "Sale")));
    }

    @Test
    public void aWarningWithATitleAndNoBodyOpensTheWarningScreenWithThatTitle() {
        Application app = RuntimeEnvironment.getApplication();
        // The warning has a null message. It reaches the warning screen as an empty info text,
        // while the title passes through unchanged.
        new OnlineStatusHandler(new OkHttpClient(), app).onWarningPresent("w1", "Sale", null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals("Sale", shown.getStringExtra(HMWarningActivity.EXTRA_TITLE_TEXT));
        assertEquals("", shown.getStringExtra(HMWarningActivity.EXTRA_INFO_TEXT));
    }
}
