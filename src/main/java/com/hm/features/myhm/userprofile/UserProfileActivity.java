/*
 * Shows the signed-in user's profile, with links for editing the profile and the password. mState
 * holds a small state machine (idle, logging in, loading, loaded, reload), and onResume acts on
 * it. onCreate sends a user with no cached login to LoginActivity. loadUserInfo fetches the
 * profile on a background thread through SuperParser and UserProfileParser, then posts the row
 * views, children summary, subscription text and edit handlers to the UI thread. onActivityResult
 * sets the state back to idle after a successful login or edit, so the next onResume loads again.
 */
package com.hm.features.myhm.userprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.app.HMWebViewActivity;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

/**
 * Presents the user profile information.
 * 
 * The user's profile is retrieved from the web service when the page is resumed without having
 * been loaded yet.
 * 
 */
public class UserProfileActivity extends HMActivity
{
	/**
	 * The two request codes tell a login result from an edit result in onActivityResult.
	 */
	private static final int LOGIN_REQUEST_CODE = 2;
	private static final int EDIT_REQUEST_CODE = 1;

	/**
	 * mState is written both on the UI thread and on the loader thread started by loadUserInfo.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOGGING_IN = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_LOADED = 3;
	private static final int STATE_RELOAD = 4;
	private int mState = STATE_IDLE;

	private LinearLayout mContainer;
	private Context mContext;
	/**
	 * Set when onCreate launches login, so the onResume that follows at once returns early instead
	 * of reaching the STATE_LOGGING_IN branch and finishing before login has returned.
	 */
	private boolean mSkipResume = false;

	public UserProfileActivity()
	{
		super(R.id.my_profile_main_menu_bar, true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_profile);

		mContext = getApplicationContext();

		mContainer = (LinearLayout) findViewById(R.id.my_profile_layout_user_details_container);

		setupLoadingSpinner(R.id.my_profile_imageview_spinner);

		// When the cached login status reports not logged in, the user is sent to login before any
		// profile is requested.
		if (!LoginUtils.getCachedLoginStatus().first)
		{
			mSkipResume = true;
			goToLogin();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (mSkipResume)
		{
			mSkipResume = false;
			return;
		}

		// Loaded: only the password row's pressed background is cleared, since tapping it left the
		// row highlighted. Loading and reload states fall through and do nothing, so no second
		// loader thread is started.
		if (mState == STATE_LOADED)
		{
			resetPressedState();
			Metrics.post(Metrics.Event.USER_PROFILE_PV);
		}
		// Back from login
		else if (mState == STATE_LOGGING_IN)
		{
			// Reached only when onActivityResult did not reset the state, that is, when login
			// returned anything but result code 1, so the page closes.
			finish();
		}
		else if (mState == STATE_IDLE)
		{
			loadUserInfo();
		}

	}

	private void goToLogin()
	{
		mState = STATE_LOGGING_IN;
		final Intent i = new Intent(mContext, LoginActivity.class);
		i.putExtra("com.hm.login-loginactivity.extra_login_origin", 2);
		startActivityForResult(i, LOGIN_REQUEST_CODE);
	}

	private void loadUserInfo()
	{
		// Setting LOADING before the thread starts stops a resume during the fetch from starting
		// another load.
		mState = STATE_LOADING;

		showLoadingSpinner();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final SuperParser superParser = SuperParserFactory.create();

				final UserProfileParser parser = new UserProfileParser(mContext);

				// Result 0 shows the no-connection popup and finishes the page. Results 1 and 2
				// read the parser. Result 2 also shows the warning dialog below. Other values do
				// nothing.
				final int result = superParser.getData(mContext, WebService.Service.MY_PROFILE, parser);
				if (result == 1 || result == 2)
				{
					final HMError error = parser.getError();
					// Error code 1004 returns the user to login instead of showing an error
					// dialog; goToLogin runs here on the loader thread.
					if (error != null && error.getCode() == 1004)
					{
						goToLogin();
					}
					else if (error != null)
					{
						ErrorDialog.showSmartErrorDialog(UserProfileActivity.this, error, true);
					}
					else
					{
						final ArrayList<UserDetailsAbstractRow> userDetailsRows = parser.getUserDetailsRows();

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								for (final UserDetailsAbstractRow row : userDetailsRows)
								{
									// Null rows and rows whose isValid is false are skipped; rows
									// are appended, so the container must be empty before a
									// reload.
									if (row != null && row.isValid())
									{
										mContainer.addView(row.getView(mContext, mContainer));
									}
								}

								// Add claimed children, if any
								final TextView childSummary = (TextView) findViewById(R.id.my_profile_textview_child_summary);
								if (parser.hasChildren())
								{
									final int nbrOfChildren = parser.getChildCount();

									// With 2 children, the first text uses quantity 2 with
									// argument 2. The second also picks its plural form by 2, but
									// is formatted with the joined birth years string.
									final String part1 = Texts.getQuantityString(mContext, "my.profile.children.title",
											nbrOfChildren, nbrOfChildren);
									final String part2 = Texts.getQuantityString(mContext,
											"my.profile.child.birth.year.title", nbrOfChildren,
											parser.getChildBirthYearsAsString());
									childSummary.setText(part1 + "\n" + part2);
									childSummary.setVisibility(View.VISIBLE);
								}
								else
								{
									childSummary.setVisibility(View.GONE);
								}
								// Set and add subscription information
								final String subscriptionMessage = parser.getSubscriptionMessage();
								final TextView messageView = (TextView) findViewById(R.id.my_profile_textview_subscription_message);

								if (subscriptionMessage != null)
								{
									messageView.setText(subscriptionMessage);
									messageView.setVisibility(View.VISIBLE);
								}
								else
								{
									messageView.setVisibility(View.GONE);
								}

								setupEditPassword();
								setupEditButton();

								findViewById(R.id.my_profile_scrollview_content).setVisibility(View.VISIBLE);

								hideLoadingSpinner();
							}
						});

						// State and metrics are set on the loader thread, possibly before the UI
						// runnable above has run.
						mState = STATE_LOADED;
						Metrics.post(Metrics.Event.USER_PROFILE_PV);
					}
				}
				else if (result == 0)
				{
					ErrorDialog.showNoConnectionToServerPopupAndFinish(UserProfileActivity.this);
				}
				// A separate if, not an else, so result 2 shows the warning dialog in addition to
				// whatever the branch above did.
				if (result == 2)
				{
					ErrorDialog.showErrorDialog(UserProfileActivity.this,
							HMWarning.getMessage(mContext), null);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Back from login
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == 1)
		{
			// We are logged in now, so continue
			mState = STATE_IDLE;
		}
		// Is returning from edit profile/password, and they were successful
		else if (requestCode == EDIT_REQUEST_CODE && data != null
				&& data.hasExtra("com.hm.app.hmwebviewactivity.extra_result_state")
				&& "success".equals(data.getStringExtra("com.hm.app.hmwebviewactivity.extra_result_state")))
		{
			// Existing rows are removed first because loadUserInfo appends rows rather than
			// replacing them.
			mContainer.removeAllViews();
			// Redraw
			mState = STATE_IDLE;
		}
	}

	/**
	 * Set up the edit password row
	 */
	private void setupEditPassword()
	{
		// The first runnable highlights the password row and the third restores it; the second is
		// empty. The click opens the password page with startActivity, so no result comes back and
		// the profile is not reloaded afterwards.
		final ExtendedTouchListener listener = new ExtendedTouchListener(new Runnable()
		{
			@Override
			public void run()
			{
				setPressedState();
			}
		}, new Runnable()
		{
			@Override
			public void run()
			{
				// Nothing
			}
		}, new Runnable()
		{
			@Override
			public void run()
			{
				resetPressedState();
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final String url = WebviewURLBuilder.buildWebviewUrl(mContext,
						R.string.property_webview_url_my_profile_edit_password, true);

				final Intent i = new Intent(mContext, HMWebViewActivity.class);
				i.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources().getInteger(
						R.raw.main_menu_index_my_hm));
				i.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
				i.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
				startActivity(i);
			}
		});

		listener.setOnPressDelay(getResources().getInteger(R.integer.on_press_delay));
		findViewById(R.id.my_profile_layout_edit_password).setOnTouchListener(listener);
	}

	private void setPressedState()
	{
		findViewById(R.id.my_profile_layout_edit_password).setBackgroundResource(
				R.drawable.general_list_item_alt_pressed_bg);
	}

	private void resetPressedState()
	{
		findViewById(R.id.my_profile_layout_edit_password).setBackgroundResource(
				R.drawable.general_list_item_alt_unselected_bg);
	}

	/**
	 * Uses startActivityForResult with EDIT_REQUEST_CODE, so a "success" result state from the web
	 * view triggers the clear-and-reload path in onActivityResult.
	 */
	private void setupEditButton()
	{
		findViewById(R.id.my_profile_button_edit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final String url = WebviewURLBuilder.buildWebviewUrl(mContext,
						R.string.property_webview_url_my_profile_edit_profile, true);

				final Intent i = new Intent(mContext, HMWebViewActivity.class);
				i.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
				i.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources().getInteger(
						R.raw.main_menu_index_my_hm));
				i.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
				startActivityForResult(i, EDIT_REQUEST_CODE);
			}
		});
	}

	@Override
	public void showReloadScreen(final String message)
	{
		// RELOAD keeps onResume from loading on its own; reload() is the way back to a fetch.
		// runOnUiThread lets this be called from the loader thread.
		mState = STATE_RELOAD;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				findViewById(R.id.my_profile_scrollview_content).setVisibility(View.INVISIBLE);
			}
		});

		super.showReloadScreen(message);
	}

	@Override
	protected void reload()
	{
		// Shows the content again and loads directly; loadUserInfo sets the state to LOADING
		// itself.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				findViewById(R.id.my_profile_scrollview_content).setVisibility(View.VISIBLE);
			}
		});

		loadUserInfo();
	}
}
