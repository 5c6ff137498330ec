/*
 * Shows Twitter login state as a compound view and toggles it on tap. A touch listener on the root
 * layout paints a pressed background. A click either clears stored credentials and shows the
 * logged-out state, or, when logged out, disables the button and asks the listener to start a
 * login. setup() must run before any click, since it creates TwitterUtils, draws the current state
 * and prepares the spinner animations. While disabled, releasing the press shows the spinner;
 * setupStatus later re-enables the button, and the spinner's hide animation ends by redrawing the
 * state.
 */
package com.hm.sharing.twitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;

public class TwitterLoginButton extends RelativeLayout {

	/**
	 * logIn is asked to start a login. This button only calls twitterLoginStateChanged with false,
	 * right after logging out.
	 */
	public interface TwitterLoginStateListener {
		public void logIn();
		public void twitterLoginStateChanged(boolean enabled);
	}

	private Context mContext;
	private Activity mActivity;

	private View mLogInLayout;
	private TextView mLogInText;
	private View mLogOutLayout;
	private TextView mLogInName;
	private ImageView mArrow;

	private TwitterUtils mTwitterUtils;
	private TwitterLoginStateListener mListener;

	private ImageView mLoadingSpinner;
	private Animation mProgressShowAnimation;
	private Animation mProgressHideAnimation;
	/**
	 * False from the moment a login is requested until setupStatus runs. While false, pressed
	 * effects and clicks are ignored, so a second tap cannot start a second login.
	 */
	private boolean mEnabled = true;
	/**
	 * Mirrors setClickable so the touch handlers can check it along with mEnabled.
	 */
	private boolean mClickable = true;

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// Children are inflated into this layout in the constructor, so onFinishInflate can look
		// them up.
		inflater.inflate(R.layout.twitter_login_button, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mLogInLayout = findViewById(R.id.twitter_login_button_layout_root);
		mLogInText = (TextView) findViewById(R.id.twitter_login_button_textview_login);
		mLogOutLayout = findViewById(R.id.twitter_login_button_layout_logout);
		mLogInName = (TextView) findViewById(R.id.twitter_login_button_textview_login_name);
		mArrow = (ImageView) findViewById(R.id.twitter_login_button_imageview_arrow);

		mLogInLayout.setOnTouchListener(new ExtendedTouchListener(
			new Runnable() { // pressedRunnable
				@Override
				public void run() {
					if (mEnabled && mClickable) {
						mLogInLayout.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
					}
				}
			}, 
			null, // actionDown
			new Runnable() { // unPressedRunnable
				@Override
				public void run() {
					if (mEnabled && mClickable) {
						resetPressedState();
					}
				}
			}, 
			new View.OnClickListener() { // onClickListener
				@Override
				public void onClick(View v) {
					// Logging out is local: credentials are cleared and the logged-out views
					// shown. With mEnabled still true, resetPressedState only restores the
					// background.
					if (mEnabled && mClickable && mTwitterUtils.isLoggedIn()) {
						mTwitterUtils.clearCredentials();
						mLogOutLayout.setVisibility(View.GONE);
						mLogInText.setVisibility(View.VISIBLE);
						mArrow.setVisibility(View.VISIBLE);
						resetPressedState();

						if (mListener != null) mListener.twitterLoginStateChanged(false);
					} else if (mEnabled && mClickable && mListener != null) {
						// Disabled before logIn is called, so the unpress that follows shows the
						// spinner. With no listener, a logged-out click does nothing.
						mEnabled = false;
						mListener.logIn();
					}
				}
			}
		));
	}

	public void resetPressedState() {
		mLogInLayout.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);

		// This is how the spinner first appears after a login is requested.
		if (!mEnabled) {
			showLoadingSpinner(true);
		}
	}
	
	/**
	 * Called twice when a login ends: the first call re-enables and starts the spinner's hide
	 * animation, and the hide animation's end calls it again to draw the real logged-in or
	 * logged-out state. With no spinner showing, the first call draws that state at once.
	 */
	public void setupStatus() {
		if (!mEnabled) {
			mEnabled = true;
			if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() == View.VISIBLE) {
				showLoadingSpinner(false);
			} else {
				setupStatus();
			}
		} else if (mTwitterUtils.isLoggedIn()) {
			mLogInText.setVisibility(View.GONE);
			mLogOutLayout.setVisibility(View.VISIBLE);
			
			final String username = mTwitterUtils.getScreenName();
			final String loggedIn = Texts.get(mActivity, "share.logged.in.as", username);
			mLogInName.setText(loggedIn);
			
			mArrow.setVisibility(View.GONE);
		} else {
			mLogInText.setVisibility(View.VISIBLE);
			mLogOutLayout.setVisibility(View.GONE);
			mArrow.setVisibility(View.VISIBLE);
		}
	}

	public void setup(Activity activity) {
		mActivity = activity;
		// The application context serves TwitterUtils and animation loading. The activity is kept
		// for runOnUiThread and text lookup.
		mContext = mActivity.getApplicationContext();
		mTwitterUtils = new TwitterUtils(mContext);
		// Runs before the spinner exists. mEnabled starts true, so this only draws the logged-in
		// or logged-out state.
		setupStatus();
		setupLoadingSpinner();
	}

	public void setLoginStateListener(TwitterLoginStateListener listener) {
		mListener = listener;
	}

	private void setupLoadingSpinner() {
		// If the spinner view is missing, mLoadingSpinner stays null and the animations are never
		// loaded. showLoadingSpinner then does nothing, and setupStatus draws the state at once.
		try {
			mLoadingSpinner = (ImageView) findViewById(R.id.twitter_login_button_imageview_spinner);
			mLoadingSpinner.setImageResource(R.drawable.general_spinner);
		} catch (Exception e) {
			return;
		}

		mProgressShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_show);
		mProgressHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_hide);
		mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Stopping and hiding are posted so they run after the animation callback returns.
				// Then setupStatus, with mEnabled already true, draws the final state.
				mLoadingSpinner.post(new Runnable() {
					@Override
					public void run() {
						((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
						mLoadingSpinner.setVisibility(View.INVISIBLE);
						setupStatus();
					}
				});
			}
		});
	}

	private void showLoadingSpinner(final boolean show) {
		if (mLoadingSpinner != null) {
			// Posted to the UI thread so callers on any thread can use it.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (show) {
						mLogInText.setVisibility(View.GONE);
						mLogOutLayout.setVisibility(View.GONE);
						mArrow.setVisibility(View.GONE);
						mLoadingSpinner.setVisibility(View.VISIBLE);
						mLoadingSpinner.post(new Runnable() {
							@Override
							public void run() {
								((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
							}
						});
						// Skips restarting the fade-in when it is already the spinner's animation.
						if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
							mLoadingSpinner.startAnimation(mProgressShowAnimation);
						}
					} else if (mLoadingSpinner.getVisibility() == View.VISIBLE) {
						mLoadingSpinner.startAnimation(mProgressHideAnimation);
					}
				}
			});
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		mClickable = clickable;
	}
}
