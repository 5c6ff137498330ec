/*
 * Loads translations through Texts.updateTexts from the BagTestApp rule's shop server, switching
 * the stored market before each load. The tests check that texts follow the market's language and
 * that a failed load keeps the previous texts. They also check that the closed-site and warning
 * headers start their screens. The update helper joins the two steps, because updateTexts reads
 * the market that storeLocale has just written.
 */
package com.hm.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hm.app.HMSiteErrorActivity;
import com.hm.app.HMWarningActivity;
import com.hm.features.store.bag.BagTestApp;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.LocalizationFramework;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Translations from the stand-in server, in the chosen market's language, and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextsTest {

    @Rule
    public final BagTestApp mShop = new BagTestApp();
    private final Application mContext = RuntimeEnvironment.getApplication();

    /**
     * Returns the status from updateTexts, so tests can compare it with HmRequest's status
     * constants.
     */
    private int update(String locale, String name, String country, String language) {
        LocalizationFramework.storeLocale(mContext, locale, name, country, language);
        return Texts.updateTexts(mContext);
    }

    @Test
    public void textsFollowTheMarketsLanguage() {
        assertEquals(HmRequest.STATUS_OK, update("en_gb", "United Kingdom", "gb", "en"));
        assertEquals("Retry", Texts.get(mContext, Texts.general_retry));
        // A successful load replaces the stored texts, so the German answer overrides the English
        // one.
        assertEquals(HmRequest.STATUS_OK, update("de_de", "Deutschland (Deutsch)", "de", "de"));
        assertEquals("Erneut versuchen", Texts.get(mContext, Texts.general_retry));
        // a key the server doesn't know shows as itself
        assertEquals("no.such.key", Texts.get(mContext, "no.such.key"));
    }

    @Test
    public void anErrorAnswerKeepsTheTextsInUse() {
        update("en_gb", "United Kingdom", "gb", "en");
        // a market the server doesn't have: an error answer, parsed, not taken
        update("xx_yy", "Nowhere", "yy", "xx");
        // The English text survives the failed load, so texts are replaced only when a load
        // succeeds.
        assertEquals("Retry", Texts.get(mContext, Texts.general_retry));
    }

    @Test
    public void aClosedSiteOpensTheSiteErrorScreenAndKeepsTheTexts() {
        update("en_gb", "United Kingdom", "gb", "en");
        // The Swedish market answers with the closed header, so the load returns STATUS_SITE_ERROR
        // and starts the site-error screen instead of replacing the texts.
        assertEquals(HmRequest.STATUS_SITE_ERROR, update("sv_se", "Sweden", "se", "sv"));
        assertEquals("Retry", Texts.get(mContext, Texts.general_retry));
        Intent shown = shadowOf(mContext).getNextStartedActivity();
        assertEquals(HMSiteErrorActivity.class.getName(), shown.getComponent().getClassName());
        // The maintenance text reaches the screen as an intent extra under a literal key.
        assertEquals("The shop is closed for maintenance. Please come back later.",
                shown.getStringExtra("extra_info_text"));
    }

    @Test
    public void aWarningOpensTheWarningScreenWithItsDecodedText() {
        update("de_de", "Deutschland (Deutsch)", "de", "de");
        // the texts service ignores warnings; a request that doesn't sees the market's notice
        assertNull(shadowOf(mContext).getNextStartedActivity());
        // Building the texts URL by hand and sending it through HmRequest gives a request that
        // does not ignore warnings, so the German market's warning header now starts the warning
        // screen.
        new HmRequest.Builder(mContext).get()
                .url(WebService.buildUrl(mContext, "/app/texts/property", true, false))
                .parser(new TextParser(new HashMap<>())).create().execute();
        Intent shown = shadowOf(mContext).getNextStartedActivity();
        assertEquals(HMWarningActivity.class.getName(), shown.getComponent().getClassName());
        // The title and the warning id both come from the German market's warning headers.
        assertEquals("Lieferzeiten", shown.getStringExtra("extra_title_text"));
        assertEquals("de-delivery-1", shown.getStringExtra("extra_warn_id"));
    }
}
