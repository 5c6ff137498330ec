/*
 * Base fragment that subclasses extend for shared lifecycle behavior. The view is taken from and
 * stored in a cache held by MainActivity, and a seconds-based timestamp backs a 15-minute expiry
 * check. Background work started through executeHMTask and executeHMLoginTask is tracked so that
 * onDestroyView can cancel whatever is still running. UI work sent through runOnUiThread is held
 * back while a fragment transition animation runs and is replayed when it ends. The loading
 * spinner appears only after a delay on a shared Timer, and a flag plus task cancellation stop a
 * late timer from showing it after a hide.
 */
package com.hm.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.hm.R;
import com.hm.features.favorites.FavoriteFragment;
import com.hm.features.myfeed.MyStyleFragment;
import com.hm.features.store.SearchLandingFragment;
import com.hm.features.storelocator.storeinformation.fragments.StoreInformationFragment;
import com.hm.features.ugc.UgcItemPagerFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.preview.PreviewUtils;
import com.hm.utils.DebugUtils;
import com.hm.utils.FragmentNullViewVerifier;
import com.hm.utils.ReducedAnimationListener;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static Timer above has one background thread shared by every instance, so all spinner delays
 * run there and not on the UI thread. CACHE_TIMEOUT is in seconds, matching the timestamps written
 * by cacheView.
 */
public class HMFragment extends Fragment {

    /* Static part */

    private static final Timer LOADING_SPINNER_TIMER = new Timer("FragmentLoadingSpinner");

    /* Nonstatic part */
    protected static final long CACHE_TIMEOUT = 15 * 60; // 15 min

    /**
     * Tasks started via executeHMTask; each removes itself in onPostExecute, and any still listed
     * are cancelled in cancelHMTasks.
     */
    private final AbstractList<HMTask> mHMTasks = new ArrayList<>();

    /**
     * Same bookkeeping as mHMTasks, for login tasks.
     */
    private final AbstractList<HMLoginTask> mHMLoginTasks = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach; the instanceof checks below are false for null, so
     * every helper does nothing while detached.
     */
    protected Activity mActivity;

    /**
     * Epoch seconds of the last cacheView call; it stays 0 until then, so hasCacheTimedOut reports
     * true before any caching.
     */
    private long mCacheTimestamp;

    /**
     * True from start to end of the animation built in onCreateAnimation; while true,
     * runOnUiThread queues work instead of posting it.
     */
    private boolean mPendingTransition;

    /**
     * Work queued during a transition, replayed by flushUiThreadRunnables and dropped in
     * onDestroyView.
     */
    private final List<Runnable> mPendingUiRunnables = new ArrayList<>();

    /**
     * Stays null if setupLoadingSpinner found no usable view, and is reset to null in
     * onDestroyView; show and hide do nothing while it is null.
     */
    private ImageView mLoadingSpinner;

    /**
     * Newest delayed-show task; hideLoadingSpinner cancels only this one, and the flag below
     * covers any older task.
     */
    private TimerTask mLoadingSpinnerTimerTask;

    /**
     * Written on the calling thread and read on the Timer thread; it stops a task that has already
     * begun running from showing the spinner after a hide.
     */
    private boolean mLoadingSpinnerTimerCancelled;

    /**
     * Both animations are loaded only when setupLoadingSpinner finds the spinner view.
     */
    private Animation mProgressShowAnimation;

    private Animation mProgressHideAnimation;

    @Override
    public void onAttach(final Activity _activity) {
        super.onAttach(_activity);
        mActivity = _activity;
    }

    @Override
    public void onCreate(final Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setHasOptionsMenu(true);
        // Sets the mode on the whole activity window at each onCreate, so the most recently
        // created fragment decides it; subclasses pick the mode by overriding
        // getWindowSoftInputMode.
        getActivity().getWindow().setSoftInputMode(this.getWindowSoftInputMode());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(final LayoutInflater _inflater, final ViewGroup _container,
            final Bundle _savedInstanceState) {
        // Subclasses that build their own layout override this; by default the view is whatever
        // MainActivity has cached for this fragment.
        return getCachedView(_container);
    }

    public final View getCachedView(final ViewGroup _container) {
        final View cachedView = MainActivity.getCachedFragment(this);
        // if _container != null, most likely we are coming back from fragment that was somehow
        // removed from view => can be removed from container
        if (_container != null) {
            // A view that still has a parent cannot be added to another one, so it is detached
            // here before the framework attaches it again.
            _container.removeView(cachedView);
        }
        return cachedView;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart so the action bar already matches hasActionBar when the
        // fragment starts.
        onSetupActionBar();

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void updateAppIndexable(Indexable _indexable) {
        if (_indexable != null) {
            // Firebase App Indexing update; a null indexable is ignored, as are null actions in
            // the two methods below, which are meant to be called as a start and end pair.
            com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(_indexable);
        }
    }

    protected void startAppIndexAction(com.google.firebase.appindexing.Action _action) {
        if (_action != null) {
            FirebaseUserActions.getInstance().start(_action);
        }
    }

    protected void stopAppIndexAction(com.google.firebase.appindexing.Action _action) {
        if (_action != null) {
            FirebaseUserActions.getInstance().end(_action);
        }
    }

    @Override
    public void onDestroyView() {
        // Tasks are cancelled and queued UI work is dropped before the view goes away, so nothing
        // queued earlier touches the destroyed views.
        cancelHMTasks();
        mPendingUiRunnables.clear();
        mLoadingSpinner = null;

        super.onDestroyView();

        // Debug-only check, run after super so the subclass's view fields can be inspected once
        // the view is gone.
        if (getActivity() != null && PreviewUtils.isDebugFragmentViewNullingToggledOn(getActivity())) {
            FragmentNullViewVerifier.nullCheckViews(this);
        }
    }

    @Override
    public void onDestroy() {
        // Drops this fragment's entry so MainActivity no longer holds its view after destruction.
        MainActivity.removeCachedFragment(this);

        super.onDestroy();
    }

    protected void cacheView() {
        MainActivity.cacheFragment(this, getView());
        // Seconds, not milliseconds, to match CACHE_TIMEOUT.
        mCacheTimestamp = System.currentTimeMillis() / 1000L;
    }

    protected boolean hasCacheTimedOut() {
        // Strictly greater: cached at t=1000 s, the cache is still valid at 1900 and timed out
        // from 1901.
        return (System.currentTimeMillis() / 1000L - mCacheTimestamp) > CACHE_TIMEOUT;
    }

    protected boolean hasActionBar() {
        // Default consulted by onSetupActionBar; subclasses return false to hide the bar.
        return true;
    }

    /**
     * Implement this if you need your own animation
     * Sets mPendingTransition on "true" when animation starts and sets mPendingTransition
     * to "false" when animation ends. If you override this method, make sure to set
     * {@link Animation.AnimationListener} and set the variable to true on `onAnimationStart`
     * and to false on `onAnimationEnd`. Otherwise UI runnables queued during the transition
     * are never run.
     *
     * @return null if the animation could not be loaded
     */
    @Override
    public Animation onCreateAnimation(final int _transit, final boolean _enter,
            final int _animId) {
        Animation ret;
        try {
            // An id with no animation resource, such as 0 when no transition is set, throws
            // NotFoundException and leads to a null return, which lets the framework use its
            // default.
            ret = AnimationUtils.loadAnimation(getActivity(), _animId);
        } catch (final Resources.NotFoundException e) {
            DebugUtils.warn("Failed to load animation in HMFragment.onCreateAnimation");
            ret = null;
        }
        if (ret != null) {
            ret.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation _animation) {
                    // From here until the end callback, runOnUiThread queues work in
                    // mPendingUiRunnables.
                    mPendingTransition = true;
                }

                @Override
                public void onAnimationEnd(Animation _animation) {
                    // The flag is cleared before flushing so the replayed work is posted rather
                    // than queued again.
                    mPendingTransition = false;
                    flushUiThreadRunnables();
                }

                @Override
                public void onAnimationRepeat(Animation _animation) {
                    // NOP
                }
            });
        } else {
            return null;
        }
        return ret;
    }

    /**
     * Override this to handle the back button; return true if it was handled.
     */
    protected boolean handleBack() {
        return false;
    }

    protected int getWindowSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    protected void onSetupActionBar() {
        // Changes the bar only when its state differs from hasActionBar; both calls do nothing
        // without an AppCompat action bar.
        if (hasActionBar() && !isActionBarOpen()) {
            showActionBar();
        } else if (!hasActionBar() && isActionBarOpen()) {
            hideActionBar();
        }
    }

    protected void setupLoadingSpinner(View _rootView, int _id) {
        try {
            // Any exception in these two lines ends setup early without loading the animations: a
            // missing id gives null and then a NullPointerException, and a non-ImageView fails the
            // cast.
            mLoadingSpinner = (ImageView) _rootView.findViewById(_id);
            mLoadingSpinner.setImageResource(R.drawable.general_spinner);
        } catch (Exception e) {
            // if the view doesn't have the spinner or spinner's id is not defined, do nothing
            return;
        }
        // Needs an attached fragment, because mActivity is dereferenced.
        Context appContext = mActivity.getApplicationContext();
        mProgressShowAnimation = AnimationUtils.loadAnimation(appContext, R.anim.progress_show);
        mProgressHideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.progress_hide);
        mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation _animation) {
                // The hide animation can end after the view is gone; then there is nothing to
                // hide.
                if (getView() == null) {
                    // we are in a fragment without a view
                    return;
                }
                // The post is checked again because onDestroyView may null the spinner before the
                // posted runnable runs.
                mLoadingSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingSpinner == null) {
                            return;
                        }
                        ((AnimationDrawable)mLoadingSpinner.getDrawable()).stop();
                        mLoadingSpinner.clearAnimation();
                        mLoadingSpinner.setVisibility(ImageView.INVISIBLE);
                    }
                });
            }
        });
    }

    protected void showLoadingSpinner() {
        // Cleared so that an earlier hide does not suppress this new show.
        mLoadingSpinnerTimerCancelled = false;

        if(mLoadingSpinner != null) {
            // Avoid race condition: the spinner will not be shown if hideLoadingSpinner() is
            // called before the loading spinner delay has elapsed

            mLoadingSpinnerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!mLoadingSpinnerTimerCancelled) {
                        // Runs on the Timer thread; the private overload posts the UI work through
                        // runOnUiThread.
                        showLoadingSpinner(true);
                    }
                }
            };

            // Timer.schedule takes milliseconds, so the integer resource is read as a delay in ms.
            int delay = getResources().getInteger(R.integer.loading_spinner_delay);

            // Each call schedules a fresh task; a hide before the delay ends sets the flag, and
            // then none of them show the spinner.
            LOADING_SPINNER_TIMER.schedule(mLoadingSpinnerTimerTask, delay);
        }
    }

    protected void showLoadingSpinnerWithoutDelay() {
        // Skips both the Timer and the cancelled-flag check.
        showLoadingSpinner(true);
    }

    protected void hideLoadingSpinner() {
        // Avoid race condition: the spinner will not be shown if hideLoadingSpinner() is
        // called before the loading spinner delay has elapsed

        mLoadingSpinnerTimerCancelled = true;

        // Cancelling stops a task that has not started yet; the flag set just above covers one
        // that is already running.
        if (mLoadingSpinnerTimerTask != null) {
            mLoadingSpinnerTimerTask.cancel();
        }

        // Hides through the fade-out animation, which does nothing unless the spinner is visible.
        showLoadingSpinner(false);
    }

    private void showLoadingSpinner(final boolean _show) {
        // Nothing happens without a spinner view or while detached.
        if (mLoadingSpinner == null || mActivity == null) {
            return;
        }
        // Routed through runOnUiThread so the spinner change waits for a running transition and is
        // dropped when there is no view.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (_show) {
                        // Visibility and the frame animation are set on every show, but the
                        // fade-in restarts only if it is not the spinner's current animation, so
                        // two shows in a row do not replay it.
                        mLoadingSpinner.setVisibility(ImageView.VISIBLE);
                        ((AnimationDrawable)mLoadingSpinner.getDrawable()).start();
                        // do not start animation again if one is running already
                        if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
                            mLoadingSpinner.startAnimation(mProgressShowAnimation);
                        }
                    } else {
                        // Only a visible spinner gets the fade-out; the listener from
                        // setupLoadingSpinner makes it INVISIBLE when the fade ends.
                        if (mLoadingSpinner.getVisibility() == ImageView.VISIBLE) {
                            // do not try to hide a view, listener will hide it later
                            // only if it is visible
                            mLoadingSpinner.startAnimation(mProgressHideAnimation);
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * This is false when the activity is detached (mActivity is null) or is not an AppCompatActivity. Every action
     * bar helper becomes a no-op in that case.
     */
    private boolean activityHasActionBar() {
        return (mActivity instanceof AppCompatActivity) && ((AppCompatActivity) mActivity).getSupportActionBar() != null;
    }

    protected void clearActionBarButtons() {
        // Hides and removes any custom view set by the setActionBarButton overloads.
        if (activityHasActionBar()) {
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayShowCustomEnabled(false);
            ((AppCompatActivity) mActivity).getSupportActionBar().setCustomView(null);
        }
    }

    protected void setActionBarButton(ImageButton _button) {
        if (activityHasActionBar()) {
            // The button gets the theme's selectable background and a fixed width from resources
            // at full bar height, aligned to the end of the bar.
            _button.setFocusable(false);
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            _button.setBackgroundResource(outValue.resourceId);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.main_menu_bar_button_width),
                    ViewGroup.LayoutParams.MATCH_PARENT
                    );
            layoutParams.gravity = Gravity.END;

            ((AppCompatActivity) mActivity).getSupportActionBar().setCustomView(_button, layoutParams);

            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    protected void setActionBarButton(View _button, ActionBar.LayoutParams _layoutParams) {
        // Same as the overload above, but the caller supplies the layout params and no styling is
        // applied.
        if (activityHasActionBar()) {
            ((AppCompatActivity) mActivity).getSupportActionBar().setCustomView(_button, _layoutParams);
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    protected int getResultCode() {
        if (mActivity instanceof MainActivity) {
            return ((MainActivity) mActivity).getLastFragmentResult();
        }
        // A host that is not MainActivity yields -100 here and null from getResultData.
        return -100;
    }

    protected Bundle getResultData() {
        if (mActivity instanceof MainActivity) {
            return ((MainActivity) mActivity).getLastFragmentArgs();
        }
        return null;
    }

    protected void setResultData(final Bundle _data) {
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).setLastFragmentArgs(_data);
        }
    }

    protected void finish() {
        // Both finish overloads report RESULT_OK and do nothing unless the host is MainActivity.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).finishFragment(Activity.RESULT_OK);
        }
    }

    protected void finish(final Bundle _data) {
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).finishFragment(Activity.RESULT_OK, _data);
        }
    }

    protected boolean isActionBarOpen() {
        if (!activityHasActionBar()) return false;
        ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        // actionBar is already known to be non-null here, so the result depends only on isShowing.
        return actionBar != null && actionBar.isShowing();
    }

    protected void showActionBar() {
        if (activityHasActionBar()) {
            ((AppCompatActivity) mActivity).getSupportActionBar().show();
        }
    }

    protected void hideActionBar() {
        if (activityHasActionBar()) {
            ((AppCompatActivity) mActivity).getSupportActionBar().hide();
        }
    }

    protected void refreshNavigationBagBadge(final int _count) {
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).refreshNavigationBagBadge(_count);
        }
    }

    protected void refreshNavigationDrawerBadges() {
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).refreshNavigationDrawerBadges();
        }
    }

    protected void showReloadScreen(String _title, String _message) {
        if (mActivity instanceof HMActivity) {
            // The spinner is hidden first so it does not remain over the reload screen.
            hideLoadingSpinner();
            ((HMActivity) mActivity).showReloadScreen(_title, _message);
        }
    }

    public void setOnReloadListener(HMActivity.OnReloadListener mOnReloadListener) {
        if (mActivity instanceof HMActivity) {
            ((HMActivity) mActivity).setOnReloadListener(mOnReloadListener);
        }
    }

    protected void executeHMTask(HMTask _hmTask, Object... _params) {
        // The task is listed before it starts, so cancelHMTasks can reach it even while it is
        // still running.
        mHMTasks.add(_hmTask);
        _hmTask.execute(_params);
    }

    protected void cancelHMTasks() {
        // cancel(true) may interrupt the running thread; cancelled AsyncTasks get onCancelled
        // instead of onPostExecute, so removeSelf never runs and the lists are cleared here.
        for (HMTask task : mHMTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        mHMTasks.clear();

        for (HMLoginTask task : mHMLoginTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        mHMLoginTasks.clear();
    }

    protected synchronized void runOnUiThread(Runnable _task) {
        final Activity activity = getActivity();
        // Work sent without an activity or view is silently dropped, not queued.
        if (activity == null || getView() == null) {
            return;
        }
        if (mPendingTransition) {
            mPendingUiRunnables.add(_task);
        } else {
            // Activity.runOnUiThread runs the task at once when already on the UI thread, and
            // otherwise posts it.
            activity.runOnUiThread(_task);
        }
    }

    private synchronized void flushUiThreadRunnables() {
        // Called from onAnimationEnd on the UI thread with mPendingTransition already false, so
        // each runnable reaches activity.runOnUiThread; the lock is reentrant, so the nested
        // synchronized call does not block.
        for (Runnable runnable : mPendingUiRunnables) {
            runOnUiThread(runnable);
        }
        mPendingUiRunnables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments that are neither a TealiumPage nor one of the listed types get a generic
        // tracking call on every resume.
        if (!(this instanceof TealiumPage) && !(this instanceof SearchLandingFragment)
                && !(this instanceof UgcItemPagerFragment) && !(this instanceof MyStyleFragment)
                && !(this instanceof FavoriteFragment)
                && !(this instanceof StoreInformationFragment)) {
            TealiumUtil.trackUnknown(this);
        }
    }

    /**
     * Inner class, so every task keeps a reference to its fragment and can reach mHMTasks.
     */
    public abstract class HMTask extends AsyncTask<Object, Object, Object> {

        protected HMTask() {
        }

        protected void removeSelf() {
            mHMTasks.remove(this);
        }

        @Override
        protected void onPostExecute(Object _o) {
            // Subclasses that override onPostExecute must call super, or the task stays listed
            // until cancelHMTasks clears it.
            removeSelf();
        }

        /**
         * Runs the given object if it is a {@link Runnable}.
         *
         * @param _runnable the runnable executed by this method
         * @return false if _runnable is not a Runnable
         */
        protected boolean run(Object _runnable) {
            // Lets a task run a value passed through its Object parameters; any non-Runnable is
            // skipped and yields false.
            if (!(_runnable instanceof Runnable)) {
                return false;
            }
            ((Runnable) _runnable).run();
            return true;
        }
    }

    /**
     * Caution: Unlike to the HMTasks, HMLoginTasks expect Pair<Boolean, Boolean>
     */
    protected void executeHMLoginTask(HMLoginTask _hmLoginTask, Pair<Boolean, Boolean>... _params) {
        // Listed before execution so cancelHMTasks also covers login tasks.
        mHMLoginTasks.add(_hmLoginTask);
        _hmLoginTask.execute(_params);
    }

    /**
     * Same pattern as HMTask, but the parameters and result are Pair<Boolean, Boolean>, with no
     * progress values.
     */
    public abstract class HMLoginTask extends AsyncTask<Pair<Boolean, Boolean>, Void, Pair<Boolean, Boolean>> {
        protected HMLoginTask() {
        }

        protected void removeSelf() {
            mHMLoginTasks.remove(this);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Boolean> _o) {
            // As with HMTask, overriding onPostExecute without calling super leaves the task in
            // mHMLoginTasks.
            removeSelf();
        }

        /**
         * @see HMTask#run(Object)
         */
        protected boolean run(Object _runnable) {
            if (!(_runnable instanceof Runnable)) {
                return false;
            }
            ((Runnable) _runnable).run();
            return true;
        }
    }

}
