/*
 * Shows a help overlay over a fading background, then takes it down in reverse order before
 * closing the screen. The background fades in first, and when that ends the content slides in with
 * easing; when the slide-in ends, mIdle is set to true. While mIdle is true, the info button, a
 * touch-down outside the content or the back key calls hideAndFinish. That clears mIdle and chains
 * the content slide-out, the background fade-out and finish(). A page view is sent on every
 * resume.
 */
package com.hm.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.utils.ReducedAnimationListener;

public class LoginInfoActivity extends HMActivity implements TealiumPage {

	/**
	 * True only from the end of the content slide-in until the next hideAndFinish, so each
	 * dismissal path starts the out chain at most once and is ignored during animations.
	 */
	private boolean mIdle = false;
	private View mBgView;
	private ViewGroup mInfoView;

	private Context mContext;

	private Animation mBgInAnimation;
	private Animation mBgOutAnimation;
	private Animation mInfoInAnimation;
	private Animation mInfoOutAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_info);
		mContext = getApplicationContext();
		setupAnimations();

		findViewById(R.id.login_info_button_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mIdle) {
					view.setBackgroundDrawable(null);
					hideAndFinish();
				}
			}
		});

		mInfoView = (ViewGroup) findViewById(R.id.login_info_layout_content);
		mBgView = findViewById(R.id.login_info_view_background);

		mBgView.startAnimation(mBgInAnimation);
	}

	@Override
	protected void onResume() {
		super.onResume();

		trackPageView();
	}

	private void setupAnimations() {

		// With base and parent base 1, the resource fraction comes back unscaled (for example
		// "50%" gives 0.5), and the same factor eases both the slide-in and the slide-out.
		float fraction = getResources().getFraction(R.fraction.popdown_background_ease_in_factor, 1, 1);

		mInfoInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
		mInfoInAnimation.setInterpolator(new DecelerateInterpolator(fraction));
		mInfoInAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mIdle = true;
			}
		});

		mBgInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
		mBgInAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoView.setVisibility(View.VISIBLE);
				mInfoView.startAnimation(mInfoInAnimation);
			}
		});

		mBgOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
		mBgOutAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				// The fade has already hidden everything, so passing 0, 0 suppresses the platform
				// exit transition.
				overridePendingTransition(0, 0);
			}
		});

		mInfoOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
		mInfoOutAnimation.setInterpolator(new AccelerateInterpolator(fraction));
		mInfoOutAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mBgView.startAnimation(mBgOutAnimation);
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hide the info, when background is touched
		if (event.getAction() == MotionEvent.ACTION_DOWN && mIdle) {
			hideAndFinish();
		}
		// Consumes every touch, even while not idle, so nothing reaches the default handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mIdle) {
			hideAndFinish();
		}
		// Returns true for every key, so back presses during animations are swallowed rather than
		// closing the screen abruptly.
		return true;
	}

	private void hideAndFinish() {
		mIdle = false;
		mInfoView.startAnimation(mInfoOutAnimation);
	}

	public void trackPageView() {
		TealiumPageView pageView = new TealiumPageView();

		pageView.setPageCategory("MY_HM");

		pageView.setPageId("Login : Help");

		TealiumUtil.trackPageView(pageView);
	}
}
