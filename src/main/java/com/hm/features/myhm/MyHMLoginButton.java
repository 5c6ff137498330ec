/*
 * Shows a log-in or log-out label that stays hidden until the login state is known, with a
 * frame-animated spinner that fades in only if the state is still unknown after a configured
 * delay. Once the layout is inflated, the label is hidden, the spinner and its two fade animations
 * are prepared, and a one-shot timer is started. When the timer fires it hops to the UI thread and
 * shows the spinner, but only if setLoggedIn has not yet been called. setLoggedIn cancels the
 * timer, fades the spinner out, records the state and shows the label. setEnabled only recolors
 * the label.
 */
package com.hm.features.myhm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.ReducedAnimationListener;

import java.util.Timer;
import java.util.TimerTask;

public class MyHMLoginButton extends RelativeLayout {

    /**
     * These are the values of mState returned by getState; the button starts idle until
     * setLoggedIn moves it to one of the other two.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOGGED_IN = 1;
    public static final int STATE_LOGGED_OUT = 2;

    private TextView mLabelView;
    private ImageView mLoadingSpinner;
    private Animation mLoadingShowAnimation;
    private Animation mLoadingHideAnimation;
    private Timer mLoadingSpinnerTimer;
    private int mState = STATE_IDLE;

    // Constructor:

    public MyHMLoginButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The label stays hidden until setLoggedIn gives it text, so no empty label shows while
        // the state is unknown.
        mLabelView = findViewById(R.id.my_hm_login_button_textview_label);
        mLabelView.setVisibility(View.INVISIBLE);

        setupLoadingSpinner();
    }


    /**
     * Sets up the loading spinner and its animations, and shows it after a delay while the button is idle
     */
    private void setupLoadingSpinner() {
        mLoadingShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_show);
        mLoadingHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_hide);
        // The fade-out alone would leave the frame animation running; this listener stops it and
        // hides the view once the fade ends.
        mLoadingHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                ((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
                mLoadingSpinner.setVisibility(View.INVISIBLE);
            }
        });

        mLoadingSpinner = findViewById(R.id.my_hm_login_button_imageview_progress);
        mLoadingSpinner.setImageResource(R.drawable.general_spinner);
        mLoadingSpinner.setVisibility(View.INVISIBLE);

        // Show the spinner after a short delay if the login state is still unknown:
        if (mState == STATE_IDLE) {
            // Timer runs its task on its own background thread, so the task only posts to the
            // view's UI queue and checks the state again there, because setLoggedIn may run
            // between the delay expiring and the post executing.
            mLoadingSpinnerTimer = new Timer("LoginButtonLoadingSpinner");
            mLoadingSpinnerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mLoadingSpinner.post(new Runnable() {
                        public void run() {
                            if (mState == STATE_IDLE) {
                                showLoadingSpinner(true);
                            }
                        }
                    });
                }
            }, getResources().getInteger(R.integer.loading_spinner_delay));
        }
    }

    /**
     * Shows the loading spinner
     *
     * @param show True to show, false to hide with a fade out animation
     */
    private void showLoadingSpinner(final boolean show) {
        // The work is posted to the spinner's queue so this can be called from any thread,
        // including the timer thread.
        mLoadingSpinner.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mLoadingSpinner.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
                    // The fade-in only starts if it is not already the view's current animation,
                    // so repeated show calls do not restart it.
                    if (mLoadingSpinner.getAnimation() != mLoadingShowAnimation) {
                        mLoadingSpinner.startAnimation(mLoadingShowAnimation);
                    }
                } else {
                    // Only a visible spinner is faded out; if it was never shown, nothing is
                    // animated and the hide listener does not run.
                    if (mLoadingSpinner.getVisibility() == VISIBLE) {
                        mLoadingSpinner.startAnimation(mLoadingHideAnimation);
                    }
                }
            }
        });
    }

    /**
     * Sets the new login status of the button
     *
     * @param loggedIn If user is logged in
     */
    public void setLoggedIn(final boolean loggedIn) {

        // Cancelling stops a delayed show that is still pending; the state check in the posted
        // runnable covers a show that was already posted.
        mLoadingSpinnerTimer.cancel();
        showLoadingSpinner(false);

        mState = loggedIn ? STATE_LOGGED_IN : STATE_LOGGED_OUT;

        // The label offers the opposite action: a logged-in user sees the log-out text and a
        // logged-out user sees the log-in text.
        final String key = loggedIn ? "my.hm.log.out" : "my.hm.log.in";
        final String text = Texts.get(getContext(), key);
        mLabelView.setText(text);
        mLabelView.setVisibility(View.VISIBLE);
    }


    public int getState() {
        return mState;
    }


    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        final Resources resources = getContext().getResources();
        // The label color follows the enabled flag, dark normal when enabled and dark disabled
        // otherwise.
        final int colorId = enabled ? R.color.text_dark_normal : R.color.text_dark_disabled;
        final int color = resources.getColor(colorId);
        mLabelView.setTextColor(color);
    }
}
