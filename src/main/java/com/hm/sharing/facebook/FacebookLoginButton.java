/*
 * A compound view that lets the user log in to or out of Facebook and shows the current state. The
 * constructor inflates the layout into this view, onFinishInflate binds the children and installs
 * the touch handling, and setup(Activity) must run before any tap, since it supplies mActivity and
 * mContext. A tap while connected logs out at once. Otherwise it clears mEnabled, shows the
 * spinner and starts the login. Each login outcome ends in setupStatus, which hides the spinner
 * and re-enables the view, and the spinner's hide animation then calls setupStatus again to show
 * the final labels.
 */
package com.hm.sharing.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.hm.R;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.dialogs.ErrorDialog;

public class FacebookLoginButton extends RelativeLayout {

	private View mLogInLayout;
	private TextView mLogInText;
	private TextView mLogInName;
	private View mLogOutLayout;
	private ImageView mArrow;
	private Activity mActivity;
	private Context mContext;
	private ImageView mLoadingSpinner;
	private Animation mProgressShowAnimation;
	private Animation mProgressHideAnimation;
	/**
	 * False only while a login is in flight: taps are ignored, and setupStatus and
	 * resetPressedState read it as "spinner is showing" rather than as a login state.
	 */
	private boolean mEnabled = true;
	
    private FacebookLoginStateListener mListener;
    
    /**
     * Children exist only after inflation, so they are looked up in onFinishInflate; mActivity and
     * mContext stay null until setup is called.
     */
    public FacebookLoginButton(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	LayoutInflater.from(context).inflate(R.layout.facebook_login_button, this);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mLogInLayout = findViewById(R.id.facebook_login_button_layout_root);
        mLogInText = (TextView) findViewById(R.id.facebook_login_button_textview_login);
        mLogOutLayout = findViewById(R.id.facebook_login_button_layout_logout);
        mLogInName = (TextView) findViewById(R.id.facebook_login_button_textview_login_name);
        mArrow = (ImageView) findViewById(R.id.facebook_login_button_imageview_arrow);
        
        // Both press runnables check mEnabled, so the pressed background is not drawn or reset
        // over the spinner during a login.
        mLogInLayout.setOnTouchListener(new ExtendedTouchListener(new Runnable() {

            @Override
            public void run() {
                if (mEnabled) {
                    mLogInLayout.setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                }
            }

        }, null, new Runnable() {

            @Override
            public void run() {
                if (mEnabled) {
                    resetPressedState();
                }
            }

        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout needs no network round trip here, so the labels are switched directly
                // instead of going through setupStatus.
                if (mEnabled && FacebookUtils.isConnected(mContext)) {
                    FacebookUtils.logOut(mContext);
                    mLogOutLayout.setVisibility(GONE);
                    mLogInText.setVisibility(VISIBLE);
                    mArrow.setVisibility(VISIBLE);
                    resetPressedState();
                    if (mListener != null) {
                        mListener.facebookLoginStateChanged(false);
                    }
                } else if (mEnabled) {
                    // Cleared before the login starts so that the following resetPressedState
                    // calls show the spinner and further taps do nothing.
                    mEnabled = false;
                    FacebookUtils.loginFromActivty(mActivity, new FacebookLoginListener(), new FacebookRequestListener() {
                        
                        @Override
                        public void onSuccess(String... values) {
                            // Success is posted to this view's queue before touching views; onFail
                            // does not post, so it runs on whatever thread delivers it.
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    setupStatus();
                                    resetPressedState();
                                    if (mListener != null) {
                                        mListener.facebookLoginStateChanged(true);
                                    }
                                }
                            });
                        }
                        
                        @Override
                        public void onFail(int errorType, Throwable error) {
                            setupStatus();
                            resetPressedState();    
                        }
                    }); 
                }
            }

        }));
    }
    
    /**
     * Besides restoring the idle background, this is where the spinner is first shown after a
     * login begins, because mEnabled is false then.
     */
    public void resetPressedState() {
        mLogInLayout.setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
        if (!mEnabled) {
            showLoadingSpinner(true);
        }
    }
    
    /**
     * Three cases: while disabled it starts hiding the spinner and re-enables the view, leaving
     * the labels to the later call from the hide animation; otherwise it shows either the
     * logged-in name or the login prompt.
     */
    public void setupStatus() {
        if (!mEnabled) {    
            showLoadingSpinner(false);
            mEnabled = true;
        } else if (FacebookUtils.isConnected(mContext)) {
            mLogInText.setVisibility(GONE);
            mLogOutLayout.setVisibility(VISIBLE);
            String username = FacebookUser.getFullName(mContext);
            String loggedIn = Texts.get(mContext, "share.logged.in.as", username);
            mLogInName.setText(loggedIn);
            mArrow.setVisibility(GONE);
        } else {
            mLogInText.setVisibility(VISIBLE);
            mLogOutLayout.setVisibility(GONE);
            mArrow.setVisibility(VISIBLE);
        }
    }
    
    /**
     * setupStatus runs before the spinner is loaded, which works because mEnabled starts true, so
     * that call never reaches showLoadingSpinner.
     */
    public void setup(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        setupStatus();
        setupLoadingSpinner();
    }
    
    public void setLoginStateListener(FacebookLoginStateListener listener) {
        mListener = listener;
    }
    
    /**
     * If the spinner view is missing, the failure is swallowed, the animations are never loaded,
     * and showLoadingSpinner then does nothing.
     */
    private void setupLoadingSpinner() { 
    	try {
	        mLoadingSpinner = (ImageView) findViewById(R.id.facebook_login_button_imageview_spinner);
	        mLoadingSpinner.setImageResource(R.drawable.general_spinner);
    	} catch (Exception e) {
    		return ;
    	}
        mProgressShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_show);
        mProgressHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_hide);
        // When the fade-out ends, the frame animation is stopped and the spinner hidden, and
        // setupStatus runs again; mEnabled is true by then, so it refreshes the labels.
        mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mLoadingSpinner.post(new Runnable() {
                    public void run() {
                        ((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
                        mLoadingSpinner.setVisibility(View.INVISIBLE);
                        setupStatus();
                    }
                });
            }
        });
    }
    
    /**
     * Runs its work through the activity's UI thread, so callers on any thread can use it.
     */
    private void showLoadingSpinner(final boolean show) {
        if (mLoadingSpinner != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (show) {
                        mLogInText.setVisibility(GONE);
                        mLogOutLayout.setVisibility(GONE);
                        mArrow.setVisibility(GONE);
                        mLoadingSpinner.setVisibility(View.VISIBLE);
                        mLoadingSpinner.post(new Runnable() {

                            @Override
                            public void run() {
                                ((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
                            }
                        });
                        // Skips restarting the fade-in when it is already attached, so repeated
                        // calls do not make it flicker.
                        if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
                            mLoadingSpinner.startAnimation(mProgressShowAnimation);
                        }
                    } else {
                        // The hide animation, and with it the follow-up setupStatus, only happens
                        // if the spinner is visible.
                        if (mLoadingSpinner.getVisibility() == View.VISIBLE) {
                            mLoadingSpinner.startAnimation(mProgressHideAnimation);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Success is reported through FacebookRequestListener, so onComplete is empty; error and
     * cancel paths call setupStatus to re-enable the view and hide the spinner.
     */
    private class FacebookLoginListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        }
        
        /** Invoked when a request to Facebook fails */
        public void onFacebookError(FacebookError e) {
            ErrorDialog.showErrorDialog(mActivity, "share facebook login fail", Texts.get(mContext, "share.facebook.login.fail"), null);
            setupStatus();
        }
        
        /** Invoked when a dialog has failed */
        public void onError(DialogError e) {
            DebugUtils.error("Login failed, dialog error.", e);
            ErrorDialog.showErrorDialog(mActivity, "share facebook login fail", Texts.get(mContext, "share.facebook.login.fail"), null);
            setupStatus();
        }
        
        /** Invoked when loading of the dialog has been canceled */
        public void onCancel() {
            // User has canceled the login process.
            DebugUtils.log("Facebook login canceled by user.");
            setupStatus();
        }
    }
    
    /**
     * Told true after a successful login and false after a logout from this view.
     */
    public interface FacebookLoginStateListener {
        void facebookLoginStateChanged(boolean loggedIn);
    }
    
}
