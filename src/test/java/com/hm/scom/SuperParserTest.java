/*
 * Compares the older SuperParser stack with HmRequest against the same shop server. The first test
 * fetches the texts service through both stacks and checks that they parse identical maps and that
 * the server created only one session. The second test uses a market that the server reports as
 * closed. It checks that the closure reaches the parser as an error while getData still returns
 * STATUS_OK.
 */
package com.hm.scom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.hm.features.store.bag.BagTestApp;
import com.hm.text.TextParser;
import com.hm.utils.LocalizationFramework;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older HTTP stack (SuperParser over HttpURLConnection) beside HmRequest (OkHttp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SuperParserTest {

    @Rule
    public final BagTestApp mShop = new BagTestApp();
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void bothStacksShareTheSessionThatTheServerHandsOut() {
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        HashMap<String, String> texts = new HashMap<>();
        // This first call makes the server hand out a session, and the later SuperParser call must
        // reuse it for the session count to stay at one.
        new HmRequest.Builder(mContext).get().service(WebService.Service.DYNAMIC_PROPERTIES)
                .parser(new TextParser(texts)).create().execute();
        HashMap<String, String> again = new HashMap<>();
        assertEquals(SuperParser.STATUS_OK, SuperParserFactory.create()
                .getData(mContext, WebService.Service.DYNAMIC_PROPERTIES, new TextParser(again)));
        assertEquals("Retry", again.get("general.retry"));
        assertEquals(texts, again);
        // A count above one would mean the two stacks hold separate sessions.
        assertEquals(1, mShop.server.sessions().size());
    }

    @Test
    public void aClosedSiteIsAnErrorOnTheParserWithoutParsing() {
        LocalizationFramework.storeLocale(mContext, "sv_se", "Sweden", "se", "sv");
        HashMap<String, String> texts = new HashMap<>();
        TextParser parser = new TextParser(texts);
        // getData returns STATUS_OK even for the closed site; the closure shows only through the
        // parser's error code.
        assertEquals(SuperParser.STATUS_OK, SuperParserFactory.create()
                .getData(mContext, WebService.Service.DYNAMIC_PROPERTIES, parser));
        assertEquals(5100, parser.getError().getCode());
        // An empty map shows that no body was parsed.
        assertEquals(0, texts.size());
    }
}
