/*
 * Drives the preview launcher under Robolectric. It first checks that the launch action resolves
 * to the launcher and that the launcher is guarded by a permission. It then starts the launcher
 * with extras for the backend, environment, events toggle, locale and a deep link, and reads each
 * result back through the same helpers the app uses. A second launch on the same application, this
 * time without extras, shows that the earlier settings are replaced rather than merged. The
 * restart intent is taken from the shadow application's started-activity queue.
 */
package com.hm.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import com.hm.R;
import com.hm.app.SplashActivity;
import com.hm.scom.WebService;
import com.hm.utils.LocalizationFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Preview mode: the preview tool's intent switches the app to the preview backend and restarts it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewLauncherActivityTest {

    /**
     * The backend that the first launch sets. The URL assertion checks only this prefix, so any
     * path that WebService appends after it still passes.
     */
    private static final String PREVIEW_BACKEND = "http://localhost:18080/preview";

    @Test
    public void thePreviewIntentSwitchesTheBackendAndRestartsTheApp() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent("com.hm.preview.LAUNCH").setPackage(app.getPackageName());
        // Only the package is set, with no component, so this resolves through the manifest's
        // intent filter. A null target would fail on the next line with a NullPointerException
        // rather than a readable assertion.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(PreviewLauncherActivity.class.getName(), target.activityInfo.name);
        assertEquals("com.hm.LAUNCH_PREVIEW_MODE", target.activityInfo.permission);

        // The component is set explicitly so that Robolectric builds exactly this activity. The
        // language is given upper-case ("SV") and the country lower-case ("se"), yet the stored
        // locale reads "sv_SE", so the case of both is normalised before the locale is stored.
        intent.setComponent(new ComponentName(app, PreviewLauncherActivity.class))
                .putExtra(PreviewUtils.SETTING_BACKEND, PREVIEW_BACKEND)
                .putExtra(PreviewUtils.SETTING_TEALIUM_ENVIRONMENT, "qa")
                .putExtra("com.hm.settings.toggle.EVENTS", true)
                .putExtra(PreviewUtils.SETTING_LOCALE_COUNTRY, "se")
                .putExtra(PreviewUtils.SETTING_LOCALE_LANGUAGE, "SV")
                .putExtra("extra_go_to_url", true)
                .putExtra("extra_url", "hmbridge://settings");
        // create() alone is enough, because the settings and the restart all happen during
        // onCreate.
        Robolectric.buildActivity(PreviewLauncherActivity.class, intent).create();

        assertTrue(WebService.buildUrl(app, "/x", false, false).startsWith(PREVIEW_BACKEND));
        assertEquals("qa", PreviewUtils.getSetting(app, PreviewUtils.SETTING_TEALIUM_ENVIRONMENT));
        assertTrue(PreviewUtils.isEventsToggledOn(app));
        assertEquals("sv_SE", LocalizationFramework.getLocale(app));
        // getNextStartedActivity removes the intent from the queue, so the restart can be read
        // only once. It must carry the deep-link URL on to the splash screen.
        Intent restart = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Masking the flags limits the check to NEW_TASK and CLEAR_TASK, so any other flags the
        // launcher adds don't fail it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("hmbridge://settings", restart.getStringExtra("extra_url"));

        // a later launch without a backend goes back to the shop's own server; toggles fall back too
        Robolectric.buildActivity(PreviewLauncherActivity.class,
                new Intent().setComponent(new ComponentName(app, PreviewLauncherActivity.class))).create();
        assertNull(PreviewUtils.getSetting(app, PreviewUtils.SETTING_BACKEND));
        assertFalse(PreviewUtils.isEventsToggledOn(app));
        // With no preview backend stored, built URLs start with the base_url_secure string
        // resource.
        assertTrue(WebService.buildUrl(app, "/x", false, false).startsWith(app.getString(R.string.base_url_secure)));
    }
}
