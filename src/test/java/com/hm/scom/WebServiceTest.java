/*
 * Checks the URLs that WebService.Service entries build. Each URL is made from the secure base, an
 * optional v2 segment, the market part taken from the stored locale, and the service path with its
 * arguments. Every expectation is a literal string, so any change to the base address breaks every
 * assertion here.
 */
package com.hm.scom;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hm.utils.LocalizationFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How a service's URL is built: base, the v2 segment, the market part, the path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void marketPartDefaultsToGermanUntilAMarketIsChosen() {
        // Expects the de_de market part while no locale has been stored in this test.
        assertEquals("https://localhost:18080/de_de/app/property",
                WebService.Service.PROPERTIES.getUrl(mContext, null));
        LocalizationFramework.storeLocale(mContext, "en_gb", "United Kingdom", "gb", "en");
        assertEquals("https://localhost:18080/en_gb/app/property",
                WebService.Service.PROPERTIES.getUrl(mContext, null));
    }

    @Test
    public void v2ServicesAlwaysCarryTheMarketAndOthersFollowTheirFlag() {
        LocalizationFramework.storeLocale(mContext, "sv_se", "Sweden", "se", "sv");
        // NAVIGATION_AREAS is v2; MARKET_SELECTOR asks for no market part
        assertEquals("https://localhost:18080/v2/sv_se/navigation",
                WebService.Service.NAVIGATION_AREAS.getUrl(mContext, null));
        // An empty argument array adds no trailing segment. MARKET_SELECTOR gets no market part
        // even though a locale is stored.
        assertEquals("https://localhost:18080/markets",
                WebService.Service.MARKET_SELECTOR.getUrl(mContext, new Object[0]));
        // The single argument is appended after the service path as the last path segment.
        assertEquals("https://localhost:18080/sv_se/customerservice/help",
                WebService.Service.CUSTOMER_SERVICE_SECTION.getUrl(mContext, new Object[]{"help"}));
    }
}
