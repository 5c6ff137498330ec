/*
 * Shows a filter picker over the current screen and returns the user's choices. Entry is a chain
 * of animations: the root background fades in, then the filter bubble is revealed and slides in,
 * and only then does mDisplayState become showing. Every dismissal path (the filter button, a
 * touch that reaches the activity, or Back) goes through saveAndFinish. That method returns the
 * adapter's checked states as RESULT_OK and plays the reverse chain before finishing without a
 * window transition.
 */
package com.hm.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ListView;

import com.hm.R;
import com.hm.utils.ReducedAnimationListener;

/**
 * Activity shown when the filter button is pressed in the header.
 */
public class FilterSelectorActivity extends AppCompatActivity {

    public static final String EXTRA_FILTER_NAMES = "extra_filter_id_and_names";
    public static final String EXTRA_FILTER_STATES = "extra_filter_state";
    public static final String EXTRA_FILTER_BUTTON_POSITION = "extra_filter_button_position";
    public static final String EXTRA_FILTER_MODE = "extra_filter_mode";
    /**
     * Passed in EXTRA_FILTER_MODE; when that extra is absent, the adapter gets multiple-choice
     * mode.
     */
    public static final int EXTRA_SINGLE_CHOICE_MODE = 1;
    public static final int EXTRA_MULTIPLE_CHOICE_MODE = 2;
    private static final int STATE_ANIMATING = 1;
    private static final int STATE_SHOWING = 2;
    /**
     * Starts as animating, so Back presses or taps during the entry animations are ignored.
     */
    private int mDisplayState = STATE_ANIMATING;
    ListView mFiltersList;
    private Animation mInAnimation;
    private Animation mFiltersIn;
    private Animation mFiltersOut;
    private Animation mOutAnimation;
    private FilterSelectorAdapter mFilterAdapter;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filter_selector);

        mContext = getApplicationContext();

        setupAnimations();

        // Animate in
        findViewById(R.id.filter_selector_root).startAnimation(mInAnimation);

        mFilterAdapter = new FilterSelectorAdapter(mContext, getIntent().getStringArrayExtra(EXTRA_FILTER_NAMES), getIntent().getBooleanArrayExtra(EXTRA_FILTER_STATES), getIntent().getIntExtra(EXTRA_FILTER_MODE,
                EXTRA_MULTIPLE_CHOICE_MODE));
        mFiltersList = (ListView) findViewById(R.id.filter_list);
        mFiltersList.setAdapter(mFilterAdapter);

        final ImageButton button = (ImageButton) findViewById(R.id.filter_selector_button_filter_1);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(view -> {
            // Reset the image background
            button.setBackground(null);
            saveAndFinish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // ensure the this Activity is terminated when the app is killed.
        if (HMProperties.sKillApplication) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void setupAnimations() {
        // Reads the fraction resource as a plain float (base and pbase of 1) and uses it as the
        // easing factor for both the bubble's decelerating entry and its accelerating exit.
        float interpolatorEasingValue = getResources().getFraction(R.fraction.popdown_background_ease_in_factor, 1, 1);

        mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
        mInAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The bubble is made visible only now, after the background fade, so it does not
                // appear before its own slide-in.
                findViewById(R.id.filter_selector_bubble).setVisibility(View.VISIBLE);
                findViewById(R.id.filter_selector_bubble).startAnimation(mFiltersIn);
            }
        });

        mFiltersIn = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
        mFiltersIn.setInterpolator(new DecelerateInterpolator(interpolatorEasingValue));
        mFiltersIn.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mDisplayState = STATE_SHOWING;
            }
        });

        mFiltersOut = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
        mFiltersOut.setInterpolator(new AccelerateInterpolator(interpolatorEasingValue));
        mFiltersOut.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Exit mirrors entry: the background fades out only after the bubble has left.
                findViewById(R.id.filter_selector_root).startAnimation(mOutAnimation);
            }
        });

        mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
        mOutAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                // Zero transition resources stop a system exit animation from playing after the
                // custom ones.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a tap outside the
        // list dismisses the picker; returning true consumes every such event.
        int action = event.getAction();

        if (MotionEvent.ACTION_DOWN == action) {
            saveAndFinish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    private void saveAndFinish() {
        if (STATE_SHOWING == mDisplayState) {
            // Switching back to animating before starting the exit makes repeated taps or Back
            // presses no-ops, so the result is set and the exit is played once.
            mDisplayState = STATE_ANIMATING;
            Intent data = new Intent();
            // The result reuses EXTRA_FILTER_STATES, the same key the caller used to pass in the
            // initial states.
            data.putExtra(EXTRA_FILTER_STATES, mFilterAdapter.getCheckedStates());
            setResult(Activity.RESULT_OK, data);
            findViewById(R.id.filter_selector_bubble).startAnimation(mFiltersOut);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFilterAdapter = null;
    }
}
