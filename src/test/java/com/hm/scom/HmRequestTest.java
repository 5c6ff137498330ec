/*
 * Sends real HmRequest calls to the shop server that the BagTestApp rule provides. Only the stored
 * market changes between the tests, and it chooses between a normal navigation answer and an error
 * answer. The parser is a JsonHandler that just appends whatever it is given to a StringBuilder.
 * An empty builder afterwards therefore proves the handler was never called.
 */
package com.hm.scom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hm.app.HMError;
import com.hm.features.store.bag.BagTestApp;
import com.hm.utils.LocalizationFramework;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** JSON answers through HmRequest: the body goes to the handler, an error body becomes the response's error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HmRequestTest {

    @Rule
    public final BagTestApp mShop = new BagTestApp();
    private final Application mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds and runs a GET for the navigation service. The cast makes the method reference a
     * JsonHandler, so the parser type is chosen explicitly.
     */
    private HmResponse navigation(StringBuilder body) {
        return new HmRequest.Builder(mContext).get().service(WebService.Service.NAVIGATION_AREAS)
                .parser((JsonHandler) body::append).create().execute();
    }

    @Test
    public void aJsonAnswerGoesToTheHandler() {
        // The market sets the URL's market part, so this locale selects a market the server knows.
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        StringBuilder body = new StringBuilder();
        HmResponse response = navigation(body);
        assertTrue(response.isSuccess());
        assertTrue(body.toString().contains("\"title\":\"Find a store\""));
    }

    @Test
    public void aJsonErrorAnswerIsTheResponsesErrorAndSkipsTheHandler() {
        // The server lacks this market, so it answers 404 with a JSON error body, and that body
        // becomes the response's HMError.
        LocalizationFramework.storeLocale(mContext, "xx_yy", "Nowhere", "yy", "xx");
        StringBuilder body = new StringBuilder();
        HmResponse response = navigation(body);
        HMError error = response.getHMError();
        assertFalse(response.isSuccess());
        assertTrue(response.isResourceNotFound());
        assertEquals(404, error.getCode());
        assertEquals("Unknown market xx_yy", error.getMessage());
        // The empty string shows that the handler never ran for the error answer.
        assertEquals("", body.toString());
    }
}
