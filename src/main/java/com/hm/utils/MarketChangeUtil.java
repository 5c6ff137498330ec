/*
 * Applies the new locale and drops cached fragments at once, then loads the navigation and then
 * the directory. Only in the directory's callback does it start a MainActivity that opens the
 * start page and clears the whole task.
 */
package com.hm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hm.app.DirectoryUtil;
import com.hm.app.HMActivity;
import com.hm.app.MainActivity;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.metrics.optimizely.OptimizelyUtil;
import com.hm.navigation.NavigationParser;

/**
 * Runs once a new market's properties and texts are in place: applies its locale, loads its
 * navigation areas (drawer and action bar) and its directory of page links, and opens the start
 * page in a new main screen, closing the screens of the old market.
 */
public class MarketChangeUtil {

    private MarketChangeUtil() {
    }

    public static void handleMarketChange(final Activity activity) {
        if (activity == null) {
            return;
        }
        LocalizationFramework.applyLocale(activity);
        // Dropped before the new MainActivity starts, so it can't reuse fragments made under the
        // old market.
        MainActivity.clearFragmentCache();
        // the A/B variations of the new market
        OptimizelyUtil.reInitializeOptimizely(activity.getApplication());

        final Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        intent.putExtra(HMActivity.EXTRA_MARKET_CHANGE, true);
        intent.putExtra("extra_fragment", StartPageFragment.class);
        // NEW_TASK is needed to start from the application context, and CLEAR_TASK finishes every
        // old activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final Context context = activity.getApplicationContext();
        // The start page opens whether or not the navigation loaded; without it the drawer stays
        // empty until the next start.
        NavigationParser.updateNavigationAsync(context, response -> DirectoryUtil.loadDirectory(context, () -> {
            DebugUtils.log("Market changed, opening ", intent.toString());
            context.startActivity(intent);
        }));
    }
}
