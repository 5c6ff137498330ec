package com.hm.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.R;
import com.hm.anim.ExpandCollapseAnimation;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMProperties;
import com.hm.app.HMWarning;
import com.hm.app.HMWebViewActivity;
import com.hm.app.LifeCycleTasks;
import com.hm.features.notifications.NotificationUtils;
import com.hm.features.store.bag.data.BagManager;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that lets user login.
 */
public class LoginActivity extends HMActivity {

    /**
     * Result code set when the user has been logged in.
     */
    public static final int RESULT_LOGGED_IN = 1;

    /**
     * When starting this activity, use this extra to pass data about what activity is launching the Login.
     */
    public static final String EXTRA_LOGIN_ORIGIN = "com.hm.login-loginactivity.extra_login_origin";

    public static final String EXTRA_REGISTRATION_URL = "com.hm.login.loginactivity.extra_registration_url";

    /**
     * Extra origin values.
     */
    public static final int ORIGIN_CHECKOUT = 0, ORIGIN_BAG = 1, ORIGIN_MY_HM = 2;

    /**
     * In case the user is trying to login while the bag has been modified, should this activity display a Toast
     * message? To avoid the Toast message, pass this extra when starting this activity.
     */
    public static final String EXTRA_DONT_SHOW_MERGE_TOAST = "dont show merge toast";

	/**
	 * Keys to the indicators passed to the calling activity, if login is successful.
	 */
	public static final String DATA_KEY_WAS_BAG_RESTORED = "bag_restored", DATA_KEY_WAS_BAG_MERGED = "bag_merged";

    private static final int REQUEST_REGISTRATION = 1;
    private static final int REQUEST_TEMP_PASSWORD = 2;

    private String mExtraOrigin;

	private Context mContext;
	private EditText mUsernameInput, mPasswordInput;
	private View mUsernameEmptyMessage, mPasswordEmptyMessage;
	private boolean mShowingUsernameEmptyText = false, mShowingPasswordEmptyText = false;
    private AnimationSet mUsernameEmptyTextIn, mUsernameEmptyTextOut;
    private AnimationSet mPasswordEmptyTextIn, mPasswordEmptyTextOut;
	private TextView mErrorMessage;
	private View mErrorMessageMarginTop, mErrorMessageMarginBottom, mLoginButton;
    private int mMarginTop = -1, mMarginBottom = -1;
	private Animation mErrorMessageIn, mErrorMessageOut;
	private Animation mErrorMessageMarginTopIn, mErrorMessageMarginTopOut;
	private Animation mErrorMessageMarginBottomIn, mErrorMessageMarginBottomOut;
	private boolean mShowingErrorMessage = false;
    private String mForgotPasswordUrl;
	private String mRegistrationUrl;

	// Used for "Known user mode"
	private boolean mKnownUserMode = false;
	private TextView mUsername, mChangeUserLink;

	/** Info button needs special attention, so that we can avoid multiple clicks in fast succession. */
	private boolean mInfoButtonClicked = false;

	public LoginActivity() {
		// Pass the id of the Main Menu Bar to the parent class
		super(R.id.login_main_menu_bar, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The application context is kept so background threads and listeners can reach
        // preferences and resources without holding a specific window.
        mContext = getApplicationContext();
		setContentView(R.layout.login);

		// References to objects used
		mUsernameInput = (EditText) findViewById(R.id.login_edittext_username_input);
		mUsernameEmptyMessage = (View) findViewById(R.id.login_textview_username_input_empty_message);
		mPasswordInput = (EditText) findViewById(R.id.login_edittext_password_input);
		mPasswordEmptyMessage = (View) findViewById(R.id.login_textview_password_input_empty_message);
		mErrorMessage = (TextView) findViewById(R.id.login_textview_error);
		mErrorMessageMarginTop = (View) findViewById(R.id.login_view_error_margin_top);
		mErrorMessageMarginBottom = (View) findViewById(R.id.login_view_error_margin_bottom);

        setTitle();

		// Check if we're in "known user mode" and act appropriately
		if (LoginUtils.getUsername(mContext) != null) {
			mKnownUserMode = true;
			setupKnownUserMode();
		}

		addInfoButton();

        // Collect info, so we can track where the user started the login flow:
        setupTrackingOrigin();

		// Runs off the UI thread because autoLogin makes a blocking network call. The login button
		// listener and the links are set up only when auto-login fails; on success the activity
		// finishes and the form never gets a working button.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// autoLogin returns true only when a stored remember-me token exists and the
				// server accepts it.
				if (autoLogin()) {
					// Auto-login was successful!
					finish();
				}
				else {
					// Auto-login was unsuccessful, clean up the "remember me" check box and proceed
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clears the "******" placeholder that autoLogin puts in while it
							// tries the stored token, so it can never be sent as a real password.
							mPasswordInput.setText("");
							((CheckBox) findViewById(R.id.login_checkbox_remember)).setChecked(false);
						}
					});
					mLoginButton = findViewById(R.id.login_button_login);
					mLoginButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mPasswordInput.getWindowToken(), 0);
							if (validateForm()) {
								logIn();
							}
						}
					});

					// Set up URLs
					setupUrls();

                    setupRegisterLink();
                    setupRecoverPasswordLink();
				}
			}
		}).start();
	}


    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs while the activity is finishing after a successful auto-login; this
        // check skips the reset and the LOGIN metric in that case.
        if (!isFinishing()) {
            // Reset states
            resetRegisterLink();
            resetForgotLink();

            // Metrics
            Metrics.post(Metrics.Event.LOGIN, mExtraOrigin, mExtraOrigin);
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the registration and the temporary password flows end here. The forgot-password
		// page is also started with REQUEST_REGISTRATION, so a "success" state from it also counts
		// as logged in.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_REGISTRATION || requestCode == REQUEST_TEMP_PASSWORD) {
				// Check if we logged in successfully in the WebView
				String state = data.getStringExtra("com.hm.app.hmwebviewactivity.extra_result_state");
				// Only an explicit "success" state from the web view counts as a login; cancelling
				// or any other state leaves the form open.
				if (state != null && "success".equals(state)) {
					setResult(RESULT_LOGGED_IN);
					finish();
				}
			}
		}
	}


	/**
	 * Checks if the user can be auto logged in by using a stored remember me key.
	 * 
	 * @return True if auto-login was successful, false otherwise.
	 */
	private boolean autoLogin() {
		// Stays false on every path except the one where the server accepts the token, including
		// when an exception is thrown.
		boolean loggedIn = false;
		String rememberMeToken = LoginUtils.getRememberMeKey(mContext);

		if (rememberMeToken != null) {
			// If we have a stored remember me token, use it to do a remember me login
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPasswordInput.setText("******");
					((CheckBox) findViewById(R.id.login_checkbox_remember)).setChecked(true);
					mLoadingSpinnerDialog = LoadingSpinnerDialog.showLoadingSpinnerDialog(LoginActivity.this, Texts.get(getApplicationContext(), "general.loading"));
				}
			});

            try {
                LoginParser parser = new LoginParser();
                SuperParser superParser = SuperParserFactory.create();

                // If current bag has any content, add its ID to the params:
                String bagIdParam = BagManager.getBagIdParameter(mContext);
                // The bag ID parameter is added with a leading "&" only when BagManager returns
                // one, so the request never gets an empty "&" when there is no bag.
                String dataParams = getString(R.string.login_rememeberme_params, rememberMeToken,
                        (bagIdParam != null ? "&" + bagIdParam : ""));

                int status = superParser.postData(mContext, WebService.Service.REMEMBERME_LOGIN, dataParams.getBytes(), parser);
                HMError error = parser.getError();
                LoginResponse response = parser.getResponse();

                // Status 1 is required here, so the status 2 branch below is reached only under
                // that same condition.
                if (status == 1 && error == null && response.isLoginSuccessful()) {
                    loggedIn = true;
                    // Whether to show the toast:
                    boolean showToast = !getIntent().getBooleanExtra(EXTRA_DONT_SHOW_MERGE_TOAST, false);
                    // The bag count is read before the server's bag ID is stored below. This count
                    // decides between "restored" (bag was empty) and "merged" (bag had items).
                    int oldBagCount = BagManager.getNumProductsInBag(mContext);
                    Intent data = new Intent();
                    if (response.wasBagMerged()) {
                        if (oldBagCount == 0) {
                            data.putExtra(DATA_KEY_WAS_BAG_RESTORED, true);

                            if (showToast) {
                                // Tell the user that the bag has been restored:
                                showToast(Texts.get(getApplicationContext(), "bag.restored.toast", response.getMergedItemCount()));
                            }
                        }
                        else {
                            data.putExtra(DATA_KEY_WAS_BAG_MERGED, true);

                            if (showToast) {
                                // Tell the user that the products in the bag have been merged:
                                showToast(Texts.get(getApplicationContext(), "bag.merged.list"));
                            }
                        }
                    }
                    if (status == 2) {
                        // The call was successful, but there was an content processing error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorDialog.showErrorDialog(LoginActivity.this, HMWarning.getMessage(mContext), null);
                            }
                        });
                    }

                    // The result is set before finish() in onCreate, so the caller receives
                    // RESULT_LOGGED_IN with the bag indicators.
                    setResult(RESULT_LOGGED_IN, data);

                    LoginUtils.setUserGreeting(mContext, response.getGreeting());
                    LoginUtils.setUsername(mContext, response.getUsername());
                    NotificationUtils.addMetaTags(mContext, response.getCity(), response.getPostalCode(),
                            response.getGender(), response.getNewsletterStatus(),
                            response.getAge(), response.getChildrenBirthYears());

                    // The local bag ID and count are replaced only when the response carries a bag
                    // ID; otherwise the current bag is kept.
                    String bagId = response.getBagId();
                    if (bagId != null) {
                        BagManager.setBagId(mContext, bagId);
                        BagManager.setBagTotalNumber(response.getBagCount());
                    }
                }
                // The spinner is dismissed on both success and a rejected token, so the form is
                // usable afterwards.
                mLoadingSpinnerDialog.dismiss();
            }
            catch (Exception e) {
                // The auto-login failed. It's no problem, we'll show the login form normally.
                DebugUtils.error("Caught exception during login.", e);
                // The spinner is created asynchronously on the UI thread and may not exist yet
                // when an exception is thrown, so a null here is ignored.
                try {
                    mLoadingSpinnerDialog.dismiss();
                }
                catch (NullPointerException e1) {
                    // Ignore.
                }
            }
        }
		return loggedIn;
	}

	/**
	 * Sets up URLs used in this activity
	 */
	private void setupUrls() {
		// The registration URL comes from app properties unless the caller passes
		// EXTRA_REGISTRATION_URL.
		mRegistrationUrl = HMProperties.getProperty(mContext, getString(R.string.property_webview_url_my_hm_register));
        // The registration URL may be overridden by the caller
        if (getIntent().hasExtra(EXTRA_REGISTRATION_URL)) {
            mRegistrationUrl = getIntent().getStringExtra(EXTRA_REGISTRATION_URL);
        }
        try {
            // Replace the TOKEN param in the URL with the current bag ID:
            String token = BagManager.getBagId(mContext);
            if (token == null) {
                token = "";
            }
            mRegistrationUrl = mRegistrationUrl.replace(getString(R.string.webview_url_param_value_token),
                    URLEncoder.encode(token, "UTF-8"));
        }
        catch (Exception e) {
        }
		mForgotPasswordUrl = HMProperties.getProperty(mContext, getString(R.string.property_webview_url_my_hm_reset_password));
	}

	/**
	 * Hides the username input field and shows the username as text, together with a "change user" link.
	 */
	private void setupKnownUserMode() {
		// In known user mode the typed username is replaced by the stored one shown as text. logIn
		// reads the username from this TextView instead of the input field.
		mUsernameInput.setVisibility(View.GONE);
		mUsername = (TextView) findViewById(R.id.login_textview_username);
		mUsername.setText(LoginUtils.getUsername(mContext));
		mUsername.setVisibility(View.VISIBLE);

		mChangeUserLink = (TextView) findViewById(R.id.login_textview_change_user);
		CustomTypefaceSpan bold = new CustomTypefaceSpan(mContext, 2);
        CharSequence link = Texts.get(getApplicationContext(), "login.link.change.user");

        SpannableString text = new SpannableString(link);
        // Bold and underline cover every character except the first and the last. For a
        // 10-character text the span is 1 to 9. The text must be at least two characters long, or
        // the span range is invalid.
        text.setSpan(bold, 1, link.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new UnderlineSpan(), 1, link.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mChangeUserLink.setText(text);

        mChangeUserLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every piece of stored identity and the local bag, so the relaunched
                // activity starts in normal mode with no remember-me auto-login.
                LoginUtils.setRememberMe(mContext, null);
                LoginUtils.setHMSAuth(mContext, null);
                LoginUtils.setUsername(mContext, null);
                LoginUtils.setUserGreeting(mContext, null);
                BagManager.setBagId(mContext, null);
                BagManager.emptyBag(mContext);

                Metrics.post(Metrics.Event.LOGIN_CHANGE_USER);
                // Launch normal Login mode:
                Intent intent = new Intent(mContext, LoginActivity.class);
                // All of the caller's extras (origin, registration URL, toast flag) are copied, so
                // the new instance behaves as the caller asked.
                intent.putExtras(LoginActivity.this.getIntent());
                startActivity(intent);
                // This is necessary, to not adding an extra entry to the
                // backstack, which would mean the user would get the
                // Bag when pressing back one step too much:
                finish();
            }
        });
        mChangeUserLink.setVisibility(View.VISIBLE);
	}

    private void setTitle() {
        // Title:
        ((TextView) findViewById(R.id.login_title_bar)).setText(Texts.get(
                getApplicationContext(), (mKnownUserMode ? "login.page.title.known.user" : "my.hm.log.in")).toUpperCase(
                Locale.getDefault()));
    }

	/**
	 * Adds an info button to the Main Menu Bar.
	 */
	private void addInfoButton() {
		// A plain ImageButton with no background. The pressed look is drawn only through the touch
		// callbacks below.
		final ImageButton infoButton = new ImageButton(mContext);
		infoButton.setFocusable(false);
		infoButton.setBackgroundDrawable(null);
		infoButton.setImageResource(R.drawable.general_menu_icon_help);
		infoButton.setOnTouchListener(new ExtendedTouchListener(
				new Runnable() {
					@Override
					public void run() {
						// On touch down
						if (!mInfoButtonClicked) {
							infoButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
						}
					}
				},
				null, // On touch move
				new Runnable() {
					@Override
					public void run() {
						// On touch up before the action is performed.
						if (!mInfoButtonClicked) {
							infoButton.setBackgroundDrawable(null);
						}
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// On MainMenuBar item clicked!
						if (!mInfoButtonClicked) {
							// The flag stays set until the window regains focus, see
							// onWindowFocusChanged. This blocks a second launch while the first is
							// still opening.
							mInfoButtonClicked = true;
							startActivity(new Intent(mContext, LoginInfoActivity.class));
							// The pressed background is cleared only after the delay from
							// resources, so the press stays visible while the new activity starts.
							// The Timer thread has to return to the UI thread to change the view.
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											infoButton.setBackgroundDrawable(null);
										}
									});
								}
							}, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
						}
					}
				}
		));

		((MainMenuBar) findViewById(R.id.login_main_menu_bar)).addButton(infoButton);
	}

	/**
	 * Sets up the register link and it's functionality.
	 */
	private void setupRegisterLink() {

		// The pressed background is set on touch down and reset on touch up. onResume also resets
		// it, so the row does not stay pressed after returning from the web view.
		findViewById(R.id.login_layout_register).setOnTouchListener(new ExtendedTouchListener(
				new Runnable() {
					@Override
					public void run() {
						// On touch down
						findViewById(R.id.login_layout_register).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						// On touch move
					}
				},
				new Runnable() {
					@Override
					public void run() {
						// On touch up before the action is performed.
						resetRegisterLink();
					}
				},
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// On click!
						String url = WebviewURLBuilder.buildWebviewUrl(mContext, mRegistrationUrl, true);

						Intent intent = new Intent(mContext, HMWebViewActivity.class);
						intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
						intent.putExtra("com.hm.app.hmwebviewactivity.extra_title",
								Texts.get(getApplicationContext(),
                                        "register.new.user.page.title"));
						intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
						// Started for result so that a successful registration in the web view
						// logs the user in and closes this activity.
						startActivityForResult(intent, REQUEST_REGISTRATION);
					}
				}
		));
	}

    /**
     * Sets up the recover your password link.
     */
    private void setupRecoverPasswordLink() {
        findViewById(R.id.login_layout_forgot).setOnTouchListener(new ExtendedTouchListener(

                new Runnable() {
                    @Override
                    public void run() {
                        // On touch down
                        findViewById(R.id.login_layout_forgot).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // On touch move
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // On touch up before the action is performed.
                        resetForgotLink();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On click!
                        String url = WebviewURLBuilder.buildWebviewUrl(mContext, mForgotPasswordUrl, true);

                        Intent intent = new Intent(mContext, HMWebViewActivity.class);
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources().getInteger(R.raw.main_menu_index_my_hm));
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                        // This uses the same request code as registration, so onActivityResult
                        // treats a "success" from the reset page the same way.
                        startActivityForResult(intent, REQUEST_REGISTRATION);
                    }
                }
        ));
    }

    private void resetRegisterLink() {
        findViewById(R.id.login_layout_register).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
    }

    private void resetForgotLink() {
        findViewById(R.id.login_layout_forgot).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
    }


    /**
     * Sets up the origin string used for metrics, depending on what activity this came from
     * (checkout, bag or My H&M). If no origin is available, checkout is assumed.
     */
    private void setupTrackingOrigin() {
        // A missing or unknown origin falls back to checkout.
        int origin = getIntent().getIntExtra(EXTRA_LOGIN_ORIGIN, ORIGIN_CHECKOUT);
        // Metrics:
        String extraOrigin;
        switch(origin) {
            case ORIGIN_BAG: extraOrigin = getString(R.string.login_origin_bag); break;
            case ORIGIN_MY_HM: extraOrigin = getString(R.string.login_origin_my_hm); break;
            case ORIGIN_CHECKOUT:
            default: extraOrigin = getString(R.string.login_origin_checkout); break;
        }
        // The " : " prefix is part of the value sent with every metric event from this screen, for
        // example " : " followed by the bag origin string.
        mExtraOrigin = " : " + extraOrigin;
    }



    /**
     * Validates the input in this Common Login form.
     * 
     * @return True if the data is "correct", false otherwise.
     */
	private boolean validateForm() {
		// Returns false whenever any required field is empty. As a side effect it shows or hides
		// each field's empty-field message to match its current state.
		boolean correct = true;

		// Make sure Animations have been set up.
		if (mUsernameEmptyTextIn == null) {
			// The empty-field animations are built lazily on the first validation, after layout,
			// and then reused.
			setUpAnimations();
		}

        // In known user mode the username input is hidden, so it never counts as empty.
        boolean emptyUsername = !mKnownUserMode && mUsernameInput.getText().length() <= 0;
        boolean emptyPassword = mPasswordInput.getText().length() <= 0;

		// Make sure input is correctly entered:
		if (!emptyUsername && !emptyPassword)
		{
			// Both fields have a value, make sure error messages of previous checks are hidden
			if (mShowingUsernameEmptyText) {
				showUsernameEmptyText(false);
			}
			if (mShowingPasswordEmptyText) {
				showPasswordEmptyText(false);
			}
		}
		else
		{
			// Hide error message if shown, so it doesn't overlap with the empty input messages
			hideErrorMessage();
			// Username error messaging
            if (emptyUsername && !mShowingUsernameEmptyText) {
                // The input is empty and an error message isn't shown - show it
                showUsernameEmptyText(true);
            }
            else if (!emptyUsername && mShowingUsernameEmptyText) {
				// The input has a value and the error message is shown - hide it
				showUsernameEmptyText(false);
			}
			// Password error messaging
            if (emptyPassword && !mShowingPasswordEmptyText) {
                // The input is empty and the error message isn't shown - show it
                showPasswordEmptyText(true);
            }
            else if (!emptyPassword && mShowingPasswordEmptyText) {
				// The input has a value and the error message is shown - hide it
				showPasswordEmptyText(false);
			}

			correct = false;
		}

		return correct;
	}

	/**
	 * Shows/hides the error message under the username input field
	 * 
	 * @param showErrorMessage
	 */
	private void showUsernameEmptyText(boolean showErrorMessage) {
		if (showErrorMessage) {
			// Show error message under username
			mUsernameInput.setBackgroundResource(R.drawable.general_inputfield_error);
			mUsernameEmptyMessage.startAnimation(mUsernameEmptyTextIn);
		}
		else {
			// Hide error message under username
			mUsernameInput.setBackgroundResource(R.drawable.general_inputfield_normal);
			mUsernameEmptyMessage.startAnimation(mUsernameEmptyTextOut);
		}
		mShowingUsernameEmptyText = showErrorMessage;

		// The vertical padding is set to 0 and the horizontal padding comes from resources, for
		// both the normal and the error background.
		int padding = getResources().getDimensionPixelSize(R.dimen.login_inputtext_padding);
		mUsernameInput.setPadding(padding, 0, padding, 0);
	}

	/**
	 * Shows/hides the error message under the password input field
	 * 
	 * @param showErrorMessage
	 */
	private void showPasswordEmptyText(boolean showErrorMessage) {
		if (showErrorMessage) {
			// Show error message under password
			mPasswordInput.setBackgroundResource(R.drawable.general_inputfield_error);
			mPasswordEmptyMessage.startAnimation(mPasswordEmptyTextIn);
		}
		else {
			// Hide error message under password
			mPasswordInput.setBackgroundResource(R.drawable.general_inputfield_normal);
			mPasswordEmptyMessage.startAnimation(mPasswordEmptyTextOut);
		}
		mShowingPasswordEmptyText = showErrorMessage;

		int padding = getResources().getDimensionPixelSize(R.dimen.login_inputtext_padding);
		mPasswordInput.setPadding(padding, 0, padding, 0);
	}

    /**
     * Handles the actual logging.
     */
    private void logIn() {

        // The spinner is shown on the UI thread before the worker thread starts. Every result
        // branch below dismisses it.
        final ProgressDialog spinner = LoadingSpinnerDialog.showLoadingSpinnerDialog(this,
                Texts.get(getApplicationContext(), "general.loading"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginParser parser = new LoginParser();
                SuperParser superParser = SuperParserFactory.create();

                // The form values are read on the worker thread just before the request is sent.
                boolean rememberMe = ((CheckBox) findViewById(R.id.login_checkbox_remember)).isChecked();

                // In known user mode the username is shown as text instead of in the input field.
                String username;
                if (mKnownUserMode) {
                    username = mUsername.getText().toString();
                }
                else {
                    username = mUsernameInput.getText().toString();
                }
                try {
                    // The username and password are URL-encoded because they are placed into a
                    // form-encoded request body. If encoding throws, the raw value is sent.
                    username = URLEncoder.encode(username, "UTF-8");
                }
                catch (UnsupportedEncodingException e) { }
                String pwd = mPasswordInput.getText().toString();
                try {
                    pwd = URLEncoder.encode(pwd, "UTF-8");
                }
                catch (UnsupportedEncodingException e) { }
                // If current bag has any content, add its ID to the params:
                String bagIdParam = BagManager.getBagIdParameter(mContext);
                String dataParams = getString(R.string.login_params, username, pwd, Boolean.toString(rememberMe),
                        (bagIdParam != null ? "&" + bagIdParam : ""));

                int status = superParser.postData(mContext, WebService.Service.LOGIN, dataParams.getBytes(), parser);
                HMError error = parser.getError();

                // Status 0 means no response from the server. Status 2 means a response with a
                // content processing problem and is reported after the response has been handled.
                if (status == 0) {
                    ErrorDialog.showNoConnectionToServerPopup(LoginActivity.this);
                    // Remove the spinner
                    spinner.dismiss();
                }
                else if (error != null) {
                    // Try to handle the error and act appropriately
                    ErrorDialog.showSmartErrorDialog(LoginActivity.this, error, true);
                    // Remove the spinner
                    spinner.dismiss();
                }
                else {
                    // The response is kept in a field so it stays reachable after this thread
                    // ends.
                    mResponse = parser.getResponse();

                    // Metrics: report result of login attempt:
                    List<Metrics.Param> params = new LinkedList<Metrics.Param>();
                    params.add(new Metrics.Param("_a1", mResponse.getSuccessFailureForMetrics()));
                    Metrics.postConversion(Metrics.Event.LOGIN_RESULT, mExtraOrigin, mExtraOrigin,
                            mResponse.isLoginSuccessfulForMetrics(), params);

                    if (mResponse.isLoginSuccessful()) {
                        // The user got authenticated
                        hideErrorMessage();
                        // The bag count must be read before setAsLoggedIn replaces the bag ID and
                        // count.
                        int oldBagCount = BagManager.getNumProductsInBag(mContext);
                        setAsLoggedIn(mResponse);
                        Intent data = new Intent();
                        boolean bagMerged = mResponse.wasBagMerged();
                        // Only one indicator is set. With an empty old bag it is "restored",
                        // otherwise "merged". Its value is whether the server merged the bag.
                        if (oldBagCount == 0) {
                            data.putExtra(DATA_KEY_WAS_BAG_RESTORED, bagMerged);
                        } else {
                            data.putExtra(DATA_KEY_WAS_BAG_MERGED, bagMerged);
                        }
                        setResult(RESULT_LOGGED_IN, data);

                        // Remove the spinner
                        spinner.dismiss();

                        // We should only warn the user in case the bag has been merged.
                        if (LocalizationFramework.isTransactional(mContext) && !mKnownUserMode
                                && !getIntent().getBooleanExtra(EXTRA_DONT_SHOW_MERGE_TOAST, false)) {
                            if (bagMerged && oldBagCount != 0) {
                                // Notify the user that the bag got merged
                                showToast(Texts.get(getApplicationContext(), "bag.merged.list"));
                            }
                            else if (bagMerged && oldBagCount == 0) {
                                // Notify the user that the bag got restored
                                showToast(Texts.get(getApplicationContext(), "bag.restored.toast", mResponse.getMergedItemCount()));
                            }
                        }
                        // Finish the login activity
                        finish();
                    } else if (mResponse.getState().equals("FAILURE_ACCOUNT_LOCKED")) {
                        // Remove the spinner
                        spinner.dismiss();
                        // The user got locked out
                        hideErrorMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The password field is cleared on the UI thread because this code
                                // runs on the worker thread.
                                mPasswordInput.setText("");
                            }
                        });
                        // Load the special page
                        String webviewUrl = WebviewURLBuilder.buildWebviewBaseUrl(mContext, true)
                                + HMProperties.getProperty(mContext, getString(R.string.property_webview_url_my_hm_account_locked));
                        Intent intent = new Intent(mContext, HMWebViewActivity.class);
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", webviewUrl);
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources().getInteger(R.raw.main_menu_index_my_hm));
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                        startActivity(intent);
                    } else if (mResponse.getState().equals("MIGRATION_FAILED") ||
                            mResponse.getState().equals("MIGRATION_NEEDS_COMPLETION")) {
                        // Remove the spinner
                        spinner.dismiss();
                        // Tell the user that the migration of the account failed or needs completion
                        final String phoneNumber = HMProperties.getProperty(mContext, getString(R.string.property_customer_service_phonenumber));
                        final String message = mResponse.getMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QuestionDialog.showQuestionDialog(LoginActivity.this,
                                        Texts.get(getApplicationContext(), "login.migration.needed.title"),
                                        message,
                                        Texts.get(getApplicationContext(), "general.call"),
                                        Texts.get(mContext, "general.cancel"),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                                    // The Throwable catch keeps the dialog from crashing
                                                    // when no dialer can handle the tel: URI.
                                                    intent.setData(Uri.parse("tel:" + phoneNumber));
                                                    startActivity(intent);
                                                }
                                                catch (Throwable t) {
                                                    DebugUtils.log("Error starting Dialer for " + phoneNumber + "\n" + t);
                                                }
                                            }
                                        }, null);
                            }
                        });
                    } else if (mResponse.getState().equals("SUCCESS_TEMP_PASSWORD")) {
                        // Remove the spinner
                        spinner.dismiss();
                        // Show the Reset Password page
                        String webviewUrl = WebviewURLBuilder.buildWebviewBaseUrl(mContext, true)
                                + HMProperties.getProperty(mContext, getString(R.string.property_webview_url_my_hm_temp_password));
                        String bagId = mResponse.getBagId();
                        // An empty bag ID is not wrapped in the bag parameter, but it is still
                        // appended after "&" below because it is not null.
                        if (bagId != null && bagId.length() != 0) {
                            try {
                                bagId = getString(R.string.param_shopping_bag_id, URLEncoder.encode(bagId, "UTF-8"));
                            }
                            catch (UnsupportedEncodingException e) {
                                DebugUtils.log("Caught exception when handling a temporary password.");
                            }
                        }
                        // The token placeholder becomes the temporary password token, followed by
                        // "&" and the bag parameter when one exists.
                        webviewUrl = webviewUrl.replace(getString(R.string.webview_url_param_value_token),
                                mResponse.getTempPasswordToken() + (bagId != null ? "&" + bagId : ""));
                        Intent intent = new Intent(mContext, HMWebViewActivity.class);
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", webviewUrl);
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources().getInteger(R.raw.main_menu_index_my_hm));
                        intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
                        startActivityForResult(intent, REQUEST_TEMP_PASSWORD);
                    } else if (mResponse.getState().equals("FAILURE_WRONG_COUNTRY")) {
                        // Tell the user that the market changed
                        handleWrongMarket(mResponse);
                        // Remove the spinner
                        spinner.dismiss();
                    } else { // Unknown type of FAILURE:
                        // Remove the spinner
                        spinner.dismiss();
                        // Falls back to a generic text when the server sends no message.
                        // showErrorMessage ignores null and empty messages.
                        String msg = Texts.get(mContext, "general.something.wrong");
                        if (mResponse.getMessage() != null) {
                            msg = mResponse.getMessage();
                        }
                        showErrorMessage(msg);
                    }
                }
                if (status == 2) {
                    // The call was successful, but there was an content processing error.
                    ErrorDialog.showErrorDialog(LoginActivity.this, HMWarning.getMessage(mContext), null);
                }
            }
        }).start();
    }


    private LoginResponse mResponse;
	private ProgressDialog mLoadingSpinnerDialog;

	
	/**
	 * Sets this device as logged in at the server.
     *
	 * @param response The - already parsed - returned Login response.
	 */
    private void setAsLoggedIn(LoginResponse response) {
		// Does nothing unless the response reports success, so a failed login never overwrites
		// stored identity.
		if (response != null && response.isLoginSuccessful()) {

            String bagId = response.getBagId();
            if (bagId != null) {
                BagManager.setBagId(mContext, bagId);
                BagManager.setBagTotalNumber(response.getBagCount());
            }

            // Update greeting
            LoginUtils.setUserGreeting(mContext, response.getGreeting());
            LoginUtils.setUsername(mContext, response.getUsername());

            // Add the remember me key, in case the user chose to keep logged in for next time
			String rememberMeKey = response.getRemembermeKey();
			// The remember-me key from the response replaces the stored one, and autoLogin reads
			// it on the next launch.
			LoginUtils.setRememberMe(mContext, rememberMeKey);

            NotificationUtils.addMetaTags(mContext, response.getCity(), response.getPostalCode(),
                    response.getGender(), response.getNewsletterStatus(),
                    response.getAge(), response.getChildrenBirthYears());
		}
	}

	
	/**
	 * Shows an error message at the top of the screen 
	 * 
	 * @param message
	 */
	private void showErrorMessage(final String message) {
		// The animation is skipped when the same message is already on screen. Either way the
		// password is cleared and the view scrolls to the top.
		if (message != null && !"".equals(message) && (!mShowingErrorMessage || !message.equals(mErrorMessage.getText().toString()))) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPasswordInput.setText("");
					mErrorMessage.setText(Html.fromHtml(message));
		            // The animations are rebuilt for every new message because their target height
		            // depends on the message text.
		            setUpErrorMessageAnimations();
					mErrorMessage.startAnimation(mErrorMessageIn);
					mErrorMessageMarginTop.startAnimation(mErrorMessageMarginTopIn);
					mErrorMessageMarginBottom.startAnimation(mErrorMessageMarginBottomIn);
					mShowingErrorMessage = true;
					// Scroll to top
					ScrollView sv = (ScrollView) findViewById(R.id.login_scrollview);
					sv.scrollTo(0, 0);
				}
			});
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPasswordInput.setText("");
					// Scroll to top
					ScrollView sv = (ScrollView) findViewById(R.id.login_scrollview);
					sv.scrollTo(0, 0);
				}
			});
		}
	}
	
	
	/**
	 * Hides the error message at the top of the screen
	 */
	private void hideErrorMessage() {
		// mErrorMessageOut exists only after a message has been shown once, so before then there
		// is nothing to hide.
		if (mErrorMessageOut != null && mShowingErrorMessage) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mErrorMessage.startAnimation(mErrorMessageOut);
					mErrorMessageMarginTop.startAnimation(mErrorMessageMarginTopOut);
					mErrorMessageMarginBottom.startAnimation(mErrorMessageMarginBottomOut);
					// The flag is updated on the UI thread together with the animation, after the
					// caller's check.
					mShowingErrorMessage = false;
				}
			});
		}
	}


	/**
	 * Sets up animations used in the form that shows error messages
	 */
	private void setUpAnimations() {

		int emptyTextHeight = getResources().getDimensionPixelSize(R.dimen.login_inputtext_empty_msg_height);

		// USERNAME:
		// Shows error message under username field
		// Make the text grow in height
		Animation expandAnimUsr = new ExpandCollapseAnimation(mUsernameEmptyMessage, 1, emptyTextHeight);
		expandAnimUsr.setDuration(200);
		DecelerateInterpolator dec = new DecelerateInterpolator(2);
		expandAnimUsr.setInterpolator(dec);

		// Make the text fade in
		Animation fadeInAnimUsr = AnimationUtils.loadAnimation(mContext, R.anim.general_hidden_text_fade_in);
		fadeInAnimUsr.setInterpolator(dec);
		// The fade-in starts after the 200 ms expansion. On hide, the collapse waits 200 ms for
		// the fade-out. Both sets run for about 400 ms.
		fadeInAnimUsr.setStartOffset(200);
		
		// The false argument lets each child keep its own interpolator and offset instead of
		// sharing the set's.
		mUsernameEmptyTextIn = new AnimationSet(false);
		mUsernameEmptyTextIn.addAnimation(expandAnimUsr);
		mUsernameEmptyTextIn.addAnimation(fadeInAnimUsr);
		
		
		// Hides error message under username field
		// Make the text fade out
		Animation fadeOutAnimUsr = AnimationUtils.loadAnimation(mContext, R.anim.general_hidden_text_fade_out);
		fadeOutAnimUsr.setInterpolator(dec);

		// Make the text shrink in height
		Animation collapseAnimUsr = new ExpandCollapseAnimation(mUsernameEmptyMessage, emptyTextHeight, 1);
		collapseAnimUsr.setDuration(200);
		collapseAnimUsr.setStartOffset(200);
		collapseAnimUsr.setInterpolator(dec);
		
		mUsernameEmptyTextOut = new AnimationSet(false);
		mUsernameEmptyTextOut.addAnimation(fadeOutAnimUsr);
		mUsernameEmptyTextOut.addAnimation(collapseAnimUsr);
        

		// PASSWORD:
		// Shows error message under password field
		// Make the text grow in height
		Animation expandAnimPwd = new ExpandCollapseAnimation(mPasswordEmptyMessage, 1, emptyTextHeight);
		expandAnimPwd.setDuration(200);
		expandAnimPwd.setInterpolator(dec);

		// Make the text fade in
		Animation fadeInAnimPwd = AnimationUtils.loadAnimation(mContext, R.anim.general_hidden_text_fade_in);
		fadeInAnimPwd.setInterpolator(dec);
		fadeInAnimPwd.setStartOffset(200);

		mPasswordEmptyTextIn = new AnimationSet(false);
		mPasswordEmptyTextIn.addAnimation(expandAnimPwd);
		mPasswordEmptyTextIn.addAnimation(fadeInAnimPwd);
		
		
		// Hides error message under password field
		// Make the text fade out
		Animation fadeOutAnimPwd = AnimationUtils.loadAnimation(mContext, R.anim.general_hidden_text_fade_out);
		fadeOutAnimPwd.setInterpolator(dec);

		// Make the text shrink in height
		Animation collapseAnimPwd = new ExpandCollapseAnimation(mPasswordEmptyMessage, emptyTextHeight, 1);
		collapseAnimPwd.setDuration(200);
		collapseAnimPwd.setStartOffset(200);
		collapseAnimPwd.setInterpolator(dec);
		
		mPasswordEmptyTextOut = new AnimationSet(false);
		mPasswordEmptyTextOut.addAnimation(fadeOutAnimPwd);
		mPasswordEmptyTextOut.addAnimation(collapseAnimPwd);
	}
	
	
	/**
	 * Sets up animations used in the form that shows error messages
	 */
	private void setUpErrorMessageAnimations() {

		// Read dimensions from resources
		if (mMarginTop == -1) {
			mMarginTop = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_top);
			mMarginBottom = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_bottom);
		}
		int padding = getResources().getDimensionPixelSize(R.dimen.login_error_msg_padding);
		
		// Measure the text height needed for the width of the text view
		StaticLayout sl = new StaticLayout(mErrorMessage.getText(), mErrorMessage.getPaint(), mErrorMessage.getWidth() - padding * 2,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		// The target height is the text height plus both margins. For example, 40 + 8 + 8 = 56
		// pixels.
		int height = sl.getHeight() + mMarginTop + mMarginBottom;

		// Setup animations
		mErrorMessageIn = new ExpandCollapseAnimation(mErrorMessage, 0, height);
		mErrorMessageIn.setDuration(200);
		mErrorMessageIn.setInterpolator(new DecelerateInterpolator(2));
		mErrorMessageOut = new ExpandCollapseAnimation(mErrorMessage, height, 0);
		mErrorMessageOut.setDuration(200);
		mErrorMessageOut.setInterpolator(new DecelerateInterpolator(2));
		
		// The margin animations depend only on the fixed margins, so they are built once.
		if (mErrorMessageMarginBottomIn == null) {
			// Set up various margin animations for the error message's top and bottom margins
			setUpErrorMessageMarginAnimations(mMarginTop, mMarginBottom);
		}
	}
	

	/**
	 * Sets up various margin animations for the error message's top and bottom margins.
	 * 
	 * @param marginTop
	 * @param marginBottom
	 */
	private void setUpErrorMessageMarginAnimations(int marginTop, int marginBottom) {
		
		// Setup animations
		mErrorMessageMarginTopIn = new ExpandCollapseAnimation(mErrorMessageMarginTop, 0, marginTop);
		mErrorMessageMarginTopIn.setDuration(200);
		mErrorMessageMarginTopIn.setInterpolator(new DecelerateInterpolator(2));
		mErrorMessageMarginTopOut = new ExpandCollapseAnimation(mErrorMessageMarginTop, marginTop, 0);
		mErrorMessageMarginTopOut.setDuration(200);
		mErrorMessageMarginTopOut.setInterpolator(new DecelerateInterpolator(2));
		mErrorMessageMarginBottomIn = new ExpandCollapseAnimation(mErrorMessageMarginBottom, 0, marginBottom);
		mErrorMessageMarginBottomIn.setDuration(200);
		mErrorMessageMarginBottomIn.setInterpolator(new DecelerateInterpolator(2));
		mErrorMessageMarginBottomOut = new ExpandCollapseAnimation(mErrorMessageMarginBottom, marginBottom, 0);
		mErrorMessageMarginBottomOut.setDuration(200);
		mErrorMessageMarginBottomOut.setInterpolator(new DecelerateInterpolator(2));
	}
	
	
	/**
	 * Uses the data given in a "change market" response to either change to one market, or show a choice of languages
	 * and change depending on the user's choice.
	 * 
	 * @param response
	 */
	private void handleWrongMarket(final LoginResponse response) {
		final String message = response.getMessage();
		
		final Runnable changeMarketRunnable = new Runnable() {
			@Override
			public void run() {
				// Locales
				if (response.getNbrOfLocales() == 1) {
					LocalizationFramework.storeLocale(mContext, response.getLocaleCode(0), response.getLocaleName(0), response.getCountryCode(), response.getLanguageCode(0));
					LocalizationFramework.applyLocale(mContext);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Locale-dependent startup work runs on its own thread. If it fails,
                            // the activity closes after an error dialog. If it succeeds, the login
                            // is retried on the UI thread.
                            if (!LifeCycleTasks.runAfterLocaleChanged(LoginActivity.this, true))
                            {
                                ErrorDialog.showErrorDialog(LoginActivity.this, Texts
                                        .get(mContext, "error.force.close"),
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                finish();
                                            }
                                        });
                            }
                            else
                            {
                                LoginActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        logIn();
                                    }
                                });
                            }
                        }
                    }).start();
				}
				else if (response.getNbrOfLocales() > 1) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					// There is one extra slot for "Cancel". With 2 locales, indexes 0 and 1 are
					// locales and index 2 is Cancel.
					CharSequence[] items = new CharSequence[response.getNbrOfLocales() + 1];
					for (int i = 0; i < items.length - 1; i++) {
						items[i] = response.getLocaleName(i);
					}
					items[items.length - 1] = getString(R.string.general_cancel);
					
					builder.setTitle(Texts.get(mContext, "login.wrong.market.title"));
					builder.setItems(items, new DialogInterface.OnClickListener()
                    {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the Cancel slot's index equals the locale count.
							if (which == response.getNbrOfLocales()) {
								// "Cancel"
								// Do nothing
							} else {
								LocalizationFramework.storeLocale(mContext, response.getLocaleCode(which),
                                        response.getLocaleName(which),
                                        response.getCountryCode(),
                                        response.getLanguageCode(which));
								LocalizationFramework.applyLocale(mContext);

                                // Unlike the single-locale path, this runs in the dialog callback
                                // on the UI thread.
                                if (!LifeCycleTasks.runAfterLocaleChanged(LoginActivity.this, true))
                                {
                                    ErrorDialog.showErrorDialog(LoginActivity.this, Texts
                                                    .get(mContext, "error.force.close"),
                                            new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    finish();
                                                }
                                            });
                                }
                                else
                                {
                                    logIn();
                                }
							}
						}
					});
					
					builder.show();
				}
			}
		};
        
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QuestionDialog.showQuestionDialog(LoginActivity.this,
                        Texts.get(mContext, "login.wrong.market.title"),
                        message,
                        Texts.get(mContext, "general.change"),
                        getString(R.string.general_cancel),
                        changeMarketRunnable,
                        null);
			}
		});
	}

	/**
	 * Shows a toast with the message supplied. Can be called from
	 * other threads than the UI thread.
	 *
	 * @param msg Message to show.
	 */
	private void showToast(final String msg) {
		// The toast is posted to the UI thread because callers include the login worker threads.
		runOnUiThread(new Runnable()
        {
			@Override
			public void run()
            {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This re-enables the menu bar buttons only after an info click. Regaining focus clears
		// the flag, so the info button works again after returning.
		if (mInfoButtonClicked) {
			// If activity resumes, re-enable info button.
			((MainMenuBar) findViewById(R.id.login_main_menu_bar)).enableButtons(hasFocus, 0);
		}
		if (hasFocus) {
			mInfoButtonClicked = false;
		}
	}
}
