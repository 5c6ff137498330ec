/*
 * Starts a shop server on a free port for each test, points the app at it through the preview
 * backend preference, and records each log post the server receives. The market's properties are
 * loaded first because they set the minimum level that ServerLogger sends. Posts arrive
 * asynchronously, so the assertions poll the recorded list and then wait a little longer to catch
 * any extra posts.
 */
package com.hm.serverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.hm.app.HMProperties;
import com.hm.utils.LocalizationFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

/** Messages reach the server log at or above the level that the market's properties set ("warn"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerLoggerTest {

    private final Application mContext = RuntimeEnvironment.getApplication();
    private ShopServer mServer;
    /** The messages that this test's own server log received (not those of other tests' servers). */
    private final List<String> mLogged = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        // Port 0 lets the server pick a free port, which is read back through port().
        mServer = ShopServer.start(0);
        // the preview backend setting points the app's services at this server of its own
        mContext.getSharedPreferences("preview_settings", Context.MODE_PRIVATE).edit()
                .putString("com.hm.preview.EXTRA_BACKEND", "http://localhost:" + mServer.port()).commit();
        // The decorator sees every request but records only those ending in /app/log, joining
        // level and message with a colon; "error: e & more" means level error and message "e &
        // more".
        mServer.decorate((request, response) -> {
            if (request.path().endsWith("/app/log")) {
                // The list is copy-on-write because server threads add to it while the test thread
                // reads it.
                mLogged.add(request.param("level") + ": " + request.param("message"));
            }
        });
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        // Loads the market's properties from this server. It must come after the backend and
        // locale steps, since both decide which server and which market are asked.
        HMProperties.update(mContext);
    }

    @After
    public void stop() {
        mServer.stop();
    }

    /** The messages that the server log received, after the app's asynchronous posts arrived. */
    private List<String> logged(int expected) throws InterruptedException {
        // Polls every 50 ms for up to 100 rounds, about five seconds, until the expected number of
        // messages has arrived.
        for (int i = 0; i < 100 && mLogged.size() < expected; i++) {
            Thread.sleep(50);
        }
        // The extra 200 ms lets any later, unwanted post arrive, so the equality check can catch
        // messages that should not have been sent.
        Thread.sleep(200);
        // Returns a copy, so posts arriving later don't change what the assertion sees.
        return new ArrayList<>(mLogged);
    }

    @Test
    public void aMissingPropertyIsReportedUnlessItIsExpectedToBeMissing() throws Exception {
        assertNull(HMProperties.getProperty(mContext, "hmrest.no.such.property"));
        // This key is expected to be missing, so it causes no log post, and only the first key's
        // warning is recorded.
        assertNull(HMProperties.getProperty(mContext, "hmrest.transitionscreen.image"));
        assertEquals(List.of("warn: No config property found for key hmrest.no.such.property"), logged(1));
    }

    @Test
    public void onlyMessagesAtTheConfiguredLevelOrAboveAreSent() throws Exception {
        ServerLogger logger = ServerLogger.getLogger(ServerLoggerTest.class);
        // debug and info are below the configured level. Only the error is sent, and the ampersand
        // in its message arrives intact.
        logger.debug(mContext, "d");
        logger.info(mContext, "i");
        logger.error(mContext, "e & more");
        assertEquals(List.of("error: e & more"), logged(1));
    }
}
