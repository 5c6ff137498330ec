/*
 * Base activity that keeps a binding to LifeCycleMonitorService from onCreate to onDestroy, reads
 * the app's version name and follows the locale chosen through LocalizationFramework. onCreate
 * records the locale and builds a RestartUtils. onResume then finishes the activity when the
 * shared HMProperties.sKillApplication flag is set or forceRestart sets it; otherwise it compares
 * the current locale with the recorded one and relaunches on a change. onPause updates the
 * RestartUtils timestamp unless the app is being killed. The menu key toggles a MainMenuBar when a
 * view id for it was given.
 */
package com.hm.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.hm.mainmenu.MainMenuBar;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.RestartUtils;

/**
 * 
 * Base class for all activities in this application. Contains various functionality.
 * - Life cycle handler
 * - Localization
 * - Version name fetcher
 * 
 */

public abstract class HMFragmentActivity extends FragmentActivity {

    /**
     * Static, so each new instance's onCreate replaces it and all live subclasses share it;
     * onResume and onPause use whichever instance was built last.
     */
    private static RestartUtils sRestartUtils;

    /*
     * Defines a ServiceConnection that simply binds to the life cycle service in order to keep it running.
     */
    private ServiceConnection mLifeCycleConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {}
    };

    protected String mVersionName;
    private String mLastLocale;
    /**
     * -1 means there is no menu bar, and onKeyUp then leaves the menu key to the superclass.
     */
    private int mMainMenuBarId = -1;

    /**
     * Subclasses pass the view id of their MainMenuBar, or -1 to opt out of menu-key handling.
     */
    public HMFragmentActivity(int mainMenuBarId) {
        mMainMenuBarId = mainMenuBarId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is read before it is applied, so onResume has a baseline to compare against.
        mLastLocale = LocalizationFramework.getLocale(getApplicationContext());
        LocalizationFramework.applyLocale(getApplicationContext());

        DebugUtils.log("Binding to life cylce service");
        // BIND_AUTO_CREATE creates the service if needed; a failed bind is only logged and the
        // activity keeps running.
        boolean bindSuccess = bindService(new Intent(this, LifeCycleMonitorService.class),
                mLifeCycleConnection, Service.BIND_AUTO_CREATE);
        if (!bindSuccess) {
            DebugUtils.warn("Failed binding to life cycle service");
        }
        // If the lookup throws, mVersionName stays null, so subclasses must allow for that.
        try {
            mVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtils.log("Failed to obtain version name for package: " + this.getPackageName());
        }
        sRestartUtils = new RestartUtils(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The OR keeps the flag sticky: once set, every later resume finishes, even when
        // forceRestart returns false.
        HMProperties.sKillApplication = (HMProperties.sKillApplication | sRestartUtils.forceRestart());
        if (HMProperties.sKillApplication) {
            finish();
        } else {
            String currentLocale = LocalizationFramework.getLocale(getApplicationContext());
            // A null locale, or one equal to the recorded one, is simply reapplied; any other
            // value is a change made while this activity was away. Example: recorded "en" and
            // current "sv" lead to restartActivity.
            if (currentLocale == null
                    || (currentLocale != null && currentLocale.equals(mLastLocale))) {
                LocalizationFramework.applyLocale(getApplicationContext());
            } else {
                restartActivity();
            }
            // Recorded even after a restart, so a repeated resume of this instance does not
            // restart again.
            mLastLocale = currentLocale;
        }

    }

    @Override
    protected void onPause() {
        // While the app is being killed the timestamp is left alone.
        if (!HMProperties.sKillApplication) {
            sRestartUtils.updateTimeStamp();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugUtils.log("Unbinding from life cycle service");
        unbindService(mLifeCycleConnection);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled only when a bar id was given and the bar exists and is visible; otherwise the
        // default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (mMainMenuBarId != -1)) {
            MainMenuBar mainMenuBar = (MainMenuBar) findViewById(mMainMenuBarId);
            if (mainMenuBar != null && mainMenuBar.getVisibility() == View.VISIBLE) {
                mainMenuBar.toggleMainMenu();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finishes this instance and relaunches it with its own intent, so the new instance runs
     * onCreate under the new locale.
     */
    protected void restartActivity() {
        // restart activity in order for locale to take effect
        finish();
        Intent restartIntent = getIntent();
        // Removes CLEAR_TOP, REORDER_TO_FRONT and SINGLE_TOP, which Router may have set, so the
        // relaunch is not sent back to an existing instance.
        restartIntent.setFlags(restartIntent.getFlags() & ~(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        DebugUtils.log("Locale has changed, restarting ", restartIntent.toString());
        startActivity(restartIntent);
    }

}
