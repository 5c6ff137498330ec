/*
 * Points the A/B library at a local server through a system property, starts it through
 * OptimizelyUtil and reads what the tracking component reports. Each test gets its own server,
 * started in setUp and stopped in tearDown together with clearing the property, so the URL does
 * not carry over to another test. The first test reloads after a market change to check that the
 * device keeps its variation; the second sends web-view callbacks and looks only at revenue
 * recorded after it began.
 */
package com.hm.metrics.optimizely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.hm.R;
import com.hm.metrics.optimizely.webview.OptimizelyWebViewCallbackHandler;
import com.hm.metrics.telium.components.OptimizelyComponent;
import com.hm.utils.LocalizationFramework;
import com.optimizely.Optimizely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

/** The A/B plug-in: its start fetches this device's variations, which the tracking then reports. */
@RunWith(RobolectricTestRunner.class)
public class OptimizelyTest {

    private Application mApp;
    private ShopServer mServer;

    @Before
    public void setUp() {
        mApp = ApplicationProvider.getApplicationContext();
        // a server of its own, the A/B stand-in pointed at it
        mServer = ShopServer.start(0);
        // Only the authority of the configured datafile URL is replaced, keeping its path, so the
        // library asks this server for the same path it normally would.
        System.setProperty("optimizely_datafile_url", Uri.parse(mApp.getString(R.string.optimizely_datafile_url)).buildUpon()
                .encodedAuthority("localhost:" + mServer.port()).toString());
    }

    @After
    public void tearDown() {
        System.clearProperty("optimizely_datafile_url");
        mServer.stop();
    }

    /**
     * The parameter values are plain Objects; a key holding something else fails with a
     * ClassCastException when an element is read.
     */
    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> params, String key) {
        return (List<String>) params.get(key);
    }

    @Test
    public void startAppliesTheVariationsOfTheMarketAndTrackingReportsTheRunningOnes() throws Exception {
        LocalizationFramework.storeLocale(mApp, "sv_se", "Sverige", "se", "sv");
        OptimizelyUtil.initializeAsync(mApp);
        // initializeAsync returns before loading; this waits up to 5000 ms for the data before
        // anything is read.
        Optimizely.awaitLoaded(5000);

        Map<String, Object> params = new OptimizelyComponent().getTrackingParameters();
        // the Swedish market runs two tests; the paused one is not reported
        assertEquals(Arrays.asList("7001", "7002"), list(params, "abtest_experiment_id"));
        List<String> variations = list(params, "abtest_variation_id");
        // The variation is chosen per device among the experiment's variations, so only membership
        // is checked, with the actual value as the failure message.
        assertTrue(variations.get(0), Arrays.asList("7101", "7102").contains(variations.get(0)));
        assertTrue(variations.get(1), Arrays.asList("7201", "7202", "7203").contains(variations.get(1)));

        // another market after a market change: one test, and this device keeps its variation
        LocalizationFramework.storeLocale(mApp, "en_gb", "United Kingdom", "gb", "en");
        OptimizelyUtil.reInitializeOptimizely(mApp);
        Optimizely.awaitLoaded(5000);
        params = new OptimizelyComponent().getTrackingParameters();
        assertEquals(Arrays.asList("7001"), list(params, "abtest_experiment_id"));
        // Compared with the variation from the first load, showing that the device's choice
        // survives reinitialising.
        assertEquals(variations.get(0), list(params, "abtest_variation_id").get(0));
    }

    @Test
    public void webPagesReportRevenueInCents() throws Exception {
        // Recorded revenues accumulate across tests, so only entries added after this size are
        // compared.
        int before = Optimizely.revenues().size();
        // A revenue of 12.5 is recorded as 1250 cents.
        OptimizelyWebViewCallbackHandler.handleWebViewOptimizelyCallback(new URI("hmoptimizely", "", "/{\"revenue\":12.5}", null));
        // no revenue key, broken JSON: nothing
        OptimizelyWebViewCallbackHandler.handleWebViewOptimizelyCallback(new URI("hmoptimizely", "", "/{\"goal\":1}", null));
        OptimizelyWebViewCallbackHandler.handleWebViewOptimizelyCallback(new URI("hmoptimizely", "", "/{revenue", null));
        // Exactly one new entry: the two bad callbacks added nothing.
        assertEquals(Arrays.asList(1250), Optimizely.revenues().subList(before, Optimizely.revenues().size()));
    }
}
