/*
 * Base TabActivity with the same life-cycle handling as HMFragmentActivity (service binding,
 * version name, locale relaunch, forced finish and menu-key toggling), plus a delayed loading
 * spinner. Subclasses call setupLoadingSpinner with an ImageView id first. showLoadingSpinner
 * schedules a Timer that shows the spinner after the loading_spinner_delay resource, and
 * hideLoadingSpinner cancels a pending timer and fades the spinner out. View changes are made on
 * the UI thread through runOnUiThread, and the end of the hide animation stops the frame animation
 * and hides the view.
 */
package com.hm.app;

import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.hm.R;
import com.hm.mainmenu.MainMenuBar;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.RestartUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Base class for tab activities. Contains various functionality.
 * - Life cycle handler
 * - Localization
 * - Version name fetcher
 * - Loading spinner
 * 
 */

public abstract class HMTabActivity extends TabActivity {

    /**
     * Static and replaced in each onCreate, so every instance of this class uses the one built
     * last.
     */
    private static RestartUtils sRestartUtils;

    /**
     * Non-null from the moment a delayed show is scheduled until hideLoadingSpinner runs, even
     * after the timer has fired; this stops showLoadingSpinner from scheduling twice.
     */
    private Timer mLoadingSpinnerTimer;
    private Animation mProgressShowAnimation;
    private Animation mProgressHideAnimation;
    /**
     * Null until setupLoadingSpinner finds the view; each spinner method checks it and does
     * nothing while it is null.
     */
    private ImageView mLoadingSpinner;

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
     * -1 turns off menu-key handling in dispatchKeyEvent.
     */
    private int mMainMenuBarId = -1;

    public HMTabActivity(int mainMenuBarId) {
        mMainMenuBarId = mainMenuBarId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Baseline locale for the comparison in onResume.
        mLastLocale = LocalizationFramework.getLocale(getApplicationContext());
        LocalizationFramework.applyLocale(getApplicationContext());

        DebugUtils.log("Binding to life cycle service");
        // A failed bind is only logged.
        boolean bindSuccess = bindService(new Intent(this, LifeCycleMonitorService.class),
                mLifeCycleConnection, Service.BIND_AUTO_CREATE);
        if (!bindSuccess) {
            DebugUtils.warn("Failed binding to life cycle service");
        }
        try {
            // mVersionName stays null if the package lookup fails.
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
        // Sticky OR: once the flag is set, every later resume finishes the activity.
        HMProperties.sKillApplication = (HMProperties.sKillApplication | sRestartUtils.forceRestart());
        if (HMProperties.sKillApplication) {
            finish();
        } else {
            String currentLocale = LocalizationFramework.getLocale(getApplicationContext());
            // A null or unchanged locale is reapplied; for example, recorded "en" and current "de"
            // lead to restartActivity.
            if (currentLocale == null
                    || (currentLocale != null && currentLocale.equals(mLastLocale))) {
                LocalizationFramework.applyLocale(getApplicationContext());
            } else {
                restartActivity();
            }
            mLastLocale = currentLocale;
        }

    }

    @Override
    protected void onPause() {
        // No timestamp update once the application is being killed.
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Caught at activity dispatch level, before views receive the key, and only on ACTION_UP,
        // so the down event still passes through.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)
                && (mMainMenuBarId != -1)) {
            MainMenuBar mainMenuBar = (MainMenuBar) findViewById(mMainMenuBarId);
            if (mainMenuBar != null && mainMenuBar.getVisibility() == View.VISIBLE) {
                mainMenuBar.toggleMainMenu();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finishes this instance and starts a new one from the same intent, so the new instance is
     * created under the new locale.
     */
    protected void restartActivity() {
        // restart activity in order for locale to take effect
        finish();
        Intent restartIntent = getIntent();
        // Removes the flags that would reuse an existing instance, so a fresh one is created.
        restartIntent.setFlags(restartIntent.getFlags() & ~(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        DebugUtils.log("Locale has changed, restarting ", restartIntent.toString());
        startActivity(restartIntent);
    }

    // ****************************************************************************************************************
    // LOADING SPINNER
    // ****************************************************************************************************************

    protected void setupLoadingSpinner(int loadingSpinnerId) {
        // A missing view or one that is not an ImageView throws here, and setup returns before
        // loading the animations; if the view is missing, mLoadingSpinner stays null and later
        // spinner calls do nothing.
        try {
            mLoadingSpinner = (ImageView) findViewById(loadingSpinnerId);
            mLoadingSpinner.setImageResource(R.drawable.general_spinner);
        } catch (Exception e) {
            return;
        }

        // The show animation object is later compared by identity in showLoadingSpinner(boolean),
        // so it must stay the same instance.
        mProgressShowAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_show);
        mProgressHideAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_hide);
        // Cleanup waits for the fade-out to end, so the spinner stays visible while it fades.
        mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted to the view's queue, so the cleanup runs after the animation callback
                // returns. It stops the frames, removes the finished animation and hides the view.
                mLoadingSpinner.post(new Runnable() {

                    @Override
                    public void run() {
                        ((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
                        mLoadingSpinner.clearAnimation();
                        mLoadingSpinner.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * The Timer thread calls showLoadingSpinner(true) once the delay has passed. If
     * hideLoadingSpinner runs before then, the task is cancelled and a short load never shows the
     * spinner.
     */
    protected void showLoadingSpinner() {
        if (mLoadingSpinner != null && mLoadingSpinnerTimer == null) {
            mLoadingSpinnerTimer = new Timer();
            mLoadingSpinnerTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    showLoadingSpinner(true);
                }
            }, getResources().getInteger(R.integer.loading_spinner_delay));
        }
    }

    /**
     * Shows at once and leaves mLoadingSpinnerTimer alone, so a delayed show can still be
     * scheduled later.
     */
    protected void showLoadingSpinnerWithoutDelay() {
        if (mLoadingSpinner != null) {
            showLoadingSpinner(true);
        }
    }

    protected void hideLoadingSpinner() {
        // Cancelling first stops a pending timer from showing the spinner after it has been
        // hidden.
        if (mLoadingSpinnerTimer != null) {
            mLoadingSpinnerTimer.cancel();
            mLoadingSpinnerTimer = null;
        }
        showLoadingSpinner(false);
    }

    /**
     * Posts to the UI thread because one of its callers is the Timer's background thread.
     */
    private void showLoadingSpinner(final boolean show) {
        if (mLoadingSpinner != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (show) {
                            mLoadingSpinner.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
                            // If the fade-in is already the view's current animation, it is not
                            // restarted, so repeated show calls do not make it flicker.
                            if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
                                mLoadingSpinner.startAnimation(mProgressShowAnimation);
                            }
                        } else {
                            // A spinner that is not visible gets no hide animation, so the hide
                            // listener runs only after a real show.
                            if (mLoadingSpinner.getVisibility() == View.VISIBLE) {
                                mLoadingSpinner.startAnimation(mProgressHideAnimation);
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                }
            });
        }
    }

}
