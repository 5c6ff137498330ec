/*
 * Checks feature promotions from server to filter. fetch starts a ShopServer on a free port,
 * downloads one locale's promotion JSON over HTTP, feeds it to FeaturePromotionParser and stops
 * the server again, and the tests compare the resulting ids. The second test records ids as
 * promoted in FeaturePromotionStorage. It then checks that filtering leaves out exactly those ids
 * while the fetched list itself keeps its size.
 */
package com.hm.features.featurepromotion;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeaturePromotionRulesTest {

    /**
     * Reduces promotions to their ids in list order, so the assertions check both which promotions
     * are kept and their order.
     */
    private static List<String> ids(List<FeaturePromotion> promotions) {
        List<String> ids = new ArrayList<>();
        for (FeaturePromotion promotion : promotions) {
            ids.add(promotion.getId());
        }
        return ids;
    }

    private static List<FeaturePromotion> fetch(String locale) throws Exception {
        // Port 0 lets the server take any free port, and port() reports the chosen one, which the
        // URL below needs.
        ShopServer server = ShopServer.start(0);
        try (InputStream in = new URL("http://localhost:" + server.port() + "/v2/" + locale + "/featurepromotions").openStream()) {
            FeaturePromotionParser parser = new FeaturePromotionParser();
            parser.handleJsonData(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return parser.getFeaturePromotions();
        } finally {
            // Stopping in finally frees the server even when the request or parsing throws, so
            // each call leaves no server running.
            server.stop();
        }
    }

    @Test
    public void parserKeepsTheMarketsPromotionsAndDropsEmptyOnes() throws Exception {
        // the server sends an entry with no title, text or image: the parser leaves it out
        assertEquals(Arrays.asList("scanner", "favourites", "club"), ids(fetch("en_gb")));
        assertEquals(Arrays.asList("scanner", "favourites"), ids(fetch("de_de")));
    }

    @Test
    public void promotionsSeenOnceAreLeftOutAfterwards() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        List<FeaturePromotion> promotions = fetch("en_gb");

        // The two ids are saved in separate calls; the exclusion below drops both only if the
        // second save keeps the first id.
        FeaturePromotionStorage.saveFeaturePromotionAsPromoted(context, new HashSet<>(Arrays.asList("scanner")));
        FeaturePromotionStorage.saveFeaturePromotionAsPromoted(context, new HashSet<>(Arrays.asList("club")));

        assertEquals(Arrays.asList("favourites"), ids(FeaturePromotionStorage.excludeAlreadyPromotedFeaturePromotions(context, promotions)));
        // The filter returns a new list: the fetched list still holds all three promotions after
        // filtering.
        assertEquals(3, promotions.size());
    }
}
