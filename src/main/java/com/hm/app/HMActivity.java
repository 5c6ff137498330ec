package com.hm.app;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.adobe.mobile.Config;
import com.hm.R;
import com.hm.features.store.startpage.StartPageFragment;
import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.RestartUtils;

/**
 * Base activity that applies the locale, binds to LifeCycleMonitorService for its whole life,
 * closes itself when a restart is due and manages a reload screen.
 */
public abstract class HMActivity extends AppCompatActivity {

    /**
     * Extra to pass to the start page to indicate that the activity is new because of a market
     * change.
     */
    public static final String EXTRA_MARKET_CHANGE = "extra_market_change";

    private Fragment mReloadFragment = null;

    private static RestartUtils sRestartUtils;

    private OnReloadListener mOnReloadListener;

    protected String mVersionName;

    private int mTransactionId;

    /**
     * Callback invoked when a reload is requested.
     */
    public interface OnReloadListener {

        void onReload();
    }

    private ServiceConnection mLifeCycleConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalizationFramework.applyLocale(getApplicationContext());

        // WebView debugging is switched on only for debuggable builds.
        if (BuildConfigUtil.isDebuggable(getApplicationInfo())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        DebugUtils.log("Binding to life cycle service");
        // The binding is released in onDestroy; a failed bind is only logged.
        boolean success = bindService(new Intent(this, LifeCycleMonitorService.class),
            mLifeCycleConnection,
            Context.BIND_AUTO_CREATE);

        if (!success) {
            DebugUtils.warn("Failed binding to life cycle service");
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // On lookup failure mVersionName stays null, so readers must handle null.
            mVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtils.log("Failed to obtain version name for package: " + getPackageName());
        }

        // The static instance is replaced on each onCreate and is used by onResume and onPause of
        // every activity.
        sRestartUtils = new RestartUtils(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Config.collectLifecycleData(this);

        // Finishes the activity when the application has to be restarted.
        HMProperties.sKillApplication |= sRestartUtils.forceRestart();
        if (HMProperties.sKillApplication) {
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        // The timestamp is not refreshed while the app is being killed, so a pending restart is
        // not undone.
        if (!HMProperties.sKillApplication) {
            sRestartUtils.updateTimeStamp();
        }
        super.onPause();

        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onDestroy() {
        DebugUtils.log("Unbinding from life cycle service");
        unbindService(mLifeCycleConnection);
        super.onDestroy();
    }

    /**
     * A convenience function to restart the activity.
     *
     * This is used when the locale has changed and the UI needs to be updated accordingly.
     */
    protected void restartActivity() {
        finish();
        final Intent intent = getIntent();
        // Masks out REORDER_TO_FRONT, SINGLE_TOP and CLEAR_TOP (x ^ 0xFFFFFFFF equals ~x), so the
        // relaunch creates a new instance instead of reusing an existing one.
        intent.setFlags(
            intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT ^ 0xFFFFFFFF) & (
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    ^ 0xFFFFFFFF) & (Intent.FLAG_ACTIVITY_CLEAR_TOP ^ 0xFFFFFFFF));
        {
            intent.putExtra(EXTRA_MARKET_CHANGE, true);
            intent.putExtra("extra_fragment", StartPageFragment.class);
        }

        // The activity is started again only after the directory finishes loading; finish() has
        // already run.
        DirectoryUtil.loadDirectory(this, new DirectoryUtil.Callback() {

            @Override
            public void onDirectoryLoadingCompleted() {
                DebugUtils.log("Locale has changed, restarting ", intent.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * This method shows a reload screen with a specified title.
     * It creates {@link FragmentTransaction} and performs transaction.
     * <p/>
     * Next time 'showReload' is called it will commit instance of
     * {@link ReloadFragment} (without creating new one).
     *
     * @param title     The title that will be shown on this page.
     * @param throwable error that should be reported to Tealium.
     */
    public void showReloadScreen(String throwable, String title) {
        // The first call creates the fragment and commits allowing state loss is not used; later
        // calls remove and re-add the same instance with the new title.
        if (mReloadFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mReloadFragment = new ReloadFragment();
            transaction.setCustomAnimations(R.anim.activity_slide_open_in, R.anim.activity_slide_open_out,
                R.anim.activity_slide_close_in, R.anim.activity_slide_close_out);
            Bundle args = new Bundle();
            args.putString("arg_title", title);
            mReloadFragment.setArguments(args);
            transaction.add(R.id.content_frame, mReloadFragment);
            transaction.addToBackStack(null);
            // The commit id is kept so hideReloadScreen(true) can pop back to this transaction.
            mTransactionId = transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transactionRemove = getSupportFragmentManager().beginTransaction();
            transactionRemove.remove(mReloadFragment);
            transactionRemove.commit();
            FragmentTransaction transactionAdd = getSupportFragmentManager().beginTransaction();
            // The existing arguments bundle is updated in place, because arguments cannot be
            // replaced once the fragment has been added.
            mReloadFragment.getArguments().putString("arg_title", title);
            transactionAdd.add(R.id.content_frame, mReloadFragment);
            transactionAdd.addToBackStack(null);
            mTransactionId = transactionAdd.commit();
        }
        TealiumErrorUtil.trackError(throwable);
    }

    /**
     * Hides the reload fragment, either by popping the back stack up to and including its
     * transaction or by popping the top entry.
     */
    protected void hideReloadScreen(boolean pop) {
        if (pop) {
            // Pops the stored id with flag 1 (inclusive), removing this transaction and
            // everything above it.
            getSupportFragmentManager().popBackStack(mTransactionId, 1);
        } else {
            getSupportFragmentManager().popBackStack();
        }
        // Cleared in both branches so the next showReloadScreen builds a new fragment.
        mReloadFragment = null;
    }

    /**
     * Hides the reload screen and notifies the reload listener, if one is set.
     */
    protected void reload() {
        hideReloadScreen(false);
        if (mOnReloadListener != null) {
            mOnReloadListener.onReload();
        }
    }

    /**
     * Check if reload screen is supported.
     *
     * @return true if reload screen is supported.
     */
    public final boolean supportsReloadScreen() {
        // A reload screen only makes sense when someone listens for the reload request.
        return mOnReloadListener != null;
    }

    /**
     * Returns true if reload fragment is currently shown
     *
     * @return true if reload fragment is shown.
     */
    protected boolean isShowingReload() {
        return mReloadFragment != null;
    }

    /**
     * Set the reload listener.
     *
     * @param listener the listener to set
     */
    public void setOnReloadListener(OnReloadListener listener) {
        mOnReloadListener = listener;
    }
}
