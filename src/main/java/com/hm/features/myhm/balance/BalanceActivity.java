/*
 * Shows the signed-in user's credit, balance and monthly payment rows plus a transaction list,
 * fetched from the MY_BALANCE web service on a worker thread and applied on the UI thread. mState
 * drives onResume. A user not logged in is sent to LoginActivity at creation, and a login
 * returning result 1 sets IDLE so the next onResume loads; otherwise that onResume finishes the
 * activity. A help button in the main menu bar is enabled after data loads or after the
 * empty-message error, and opens BalanceHelpActivity with the help URL.
 */
package com.hm.features.myhm.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BalanceActivity extends HMActivity {
	
	/**
	 * Request code for the login screen; onActivityResult resets to IDLE only for this code with
	 * result 1.
	 */
	private static final int LOGIN_REQUEST_CODE = 2;
	
	/**
	 * onResume acts on these: LOADED only posts the page-view metric, LOGGING_IN finishes, IDLE
	 * loads, and LOADING and RELOAD do nothing.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOGGING_IN = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_LOADED = 3;
	private static final int STATE_RELOAD = 4;
	
	private Context mContext;
	private ImageButton mHelpButton;
	private int mState = STATE_IDLE;
	/**
	 * True from a help click until the window regains focus. It blocks repeated clicks and press
	 * visuals, and makes onWindowFocusChanged toggle the menu bar buttons.
	 */
	private boolean mHelpButtonClicked = false;
	/**
	 * Set when onCreate starts the login flow and cleared by the first onResume, which then does
	 * nothing else.
	 */
	private boolean mSkipResume = false;
	
	public BalanceActivity() {
		super(R.id.my_balance_main_menu_bar, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance);
		
		mContext = this.getApplicationContext();
		setupLoadingSpinner(R.id.my_balance_imageview_spinner);
		addHelpButton();
		
		// if user has not logged in, send the user to login
        if (LoginUtils.getCachedLoginStatus().first == false) {
			// Without this flag the onResume after creation would see LOGGING_IN, set by
			// goToLogin, and finish the activity.
			mSkipResume = true;
			goToLogin();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mSkipResume) {
			mSkipResume = false;
		} else if (mState == STATE_LOADED) {
			Metrics.post(Metrics.Event.BALANCE_PV);
		} else if (mState == STATE_LOGGING_IN) {
			finish();
		} else if (mState == STATE_IDLE) {
			populate();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves LOGGING_IN, so the following onResume finishes the activity
		// instead of loading.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == 1) {
			mState = STATE_IDLE;
		}
	}

	private void goToLogin() {
		mState = STATE_LOGGING_IN;
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("com.hm.login-loginactivity.extra_login_origin", 2);
		this.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	/**
	 * Status 1 or 2 with error code 1004 sends the user to login. Code 2005 shows the error text
	 * as the empty message with help enabled, and any other error shows a dialog. Status 0 shows
	 * the no-connection popup and finishes. In these cases mState stays LOADING. Otherwise the
	 * values are rendered and the state becomes LOADED. Example: status 2 with no error shows the
	 * HMWarning dialog and still renders the data.
	 */
	private void populate() {
		mState = STATE_LOADING;
		showLoadingSpinner();
		new Thread(new Runnable() {
			public void run() {
				SuperParser parser = SuperParserFactory.create();
				BalanceParser balanceParser = new BalanceParser();
				int status = parser.getData(mContext, WebService.Service.MY_BALANCE, balanceParser);
				
				if (status == 1 || status == 2) {
					final HMError error = balanceParser.getError();
					if (error != null && error.getCode() == 1004) {
						goToLogin();
						return;
					} else if (error != null) {
						
						if (error.getCode() == 2005) {
							final TextView emptyMsg = (TextView) findViewById(R.id.my_balance_textview_empty_message);
							runOnUiThread(new Runnable() {
								public void run() {
									emptyMsg.setText(error.getMessage());
									emptyMsg.setVisibility(View.VISIBLE);
									setupHelpButton(WebviewURLBuilder.buildWebviewUrl(
											mContext, R.string.property_webview_url_my_balance_help, true));
									mHelpButton.setEnabled(true);
									hideLoadingSpinner();
								}
							});
							return;
						} else {
							ErrorDialog.showSmartErrorDialog(BalanceActivity.this, error, true);
							return;
						}		
					}
				} else if (status == 0) {
					ErrorDialog.showNoConnectionToServerPopupAndFinish(BalanceActivity.this);
					return;
				}
				
				if (status == 2) {
					ErrorDialog.showErrorDialog(BalanceActivity.this, HMWarning.getMessage(mContext), null);
				}
				
				final String credit = balanceParser.getCredit();
				final String balance = balanceParser.getBalance();
				final String monthlyPayment = balanceParser.getMonthlyPayment();
				final Transaction[] transactions = balanceParser.getTransactions();
				final String helpUrl = WebviewURLBuilder.buildWebviewUrl(
						mContext, R.string.property_webview_url_my_balance_help, true);
				
				Metrics.post(Metrics.Event.BALANCE_PV);
				
				BalanceActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Each non-null, non-empty value adds one row; missing values are skipped,
						// so the container can become visible with no rows.
						LinearLayout ll = (LinearLayout) findViewById(R.id.my_balance_layout_balance_container);
				    	LayoutInflater inflater = LayoutInflater.from(mContext);
						
				    	// populate balance rows
				    	if (credit != null && credit.length() != 0) {
				    		View row = inflater.inflate(R.layout.my_balance_item_balance_row, null);
				    		TextView title = (TextView) row.findViewById(R.id.my_balance_item_balance_row_textview_title);
				    		title.setText(Texts.get(mContext, "my.balance.current.credit"));
				    		TextView value = (TextView) row.findViewById(R.id.my_balance_item_balance_row_textview_value);
				    		value.setText(credit);
				    		ll.addView(row);
				    	}
				    	
				    	if (balance != null && balance.length() != 0) {
				    		View row = inflater.inflate(R.layout.my_balance_item_balance_row, null);
				    		TextView title = (TextView) row.findViewById(R.id.my_balance_item_balance_row_textview_title);
				    		title.setText(Texts.get(mContext, "my.balance.current.balance"));
				    		TextView value = (TextView) row.findViewById(R.id.my_balance_item_balance_row_textview_value);
				    		value.setText(balance);
				    		ll.addView(row);
				    	}
				    	
				    	if (monthlyPayment != null && monthlyPayment.length() != 0) {
				    		View row = inflater.inflate(R.layout.my_balance_item_balance_row, null);
				    		TextView title = (TextView) row.findViewById(R.id.my_balance_item_balance_row_textview_title);
				    		title.setText(Texts.get(mContext, "my.balance.monthly.payment"));
				    		TextView value = (TextView) row.findViewById(R.id.my_balance_item_balance_row_textview_value);
				    		value.setText(monthlyPayment);
				    		ll.addView(row);
				    	}
				    	ll.setVisibility(View.VISIBLE);
				    	
				    	// populate transactions
				    	TransactionsItem transLayout = (TransactionsItem) findViewById(R.id.my_balance_layout_transactions);
				    	transLayout.setData(transactions);
						transLayout.setVisibility(View.VISIBLE);
				    	
						setupHelpButton(helpUrl);
						mHelpButton.setEnabled(true);
						
						hideLoadingSpinner();
					}
				});
				
				// Set right after the UI work is posted, so the state can read LOADED before the
				// rows appear.
				mState = STATE_LOADED;
			}				
		}).start();
	}
	
	/**
	 * RELOAD keeps onResume from loading or finishing while the reload screen is up; reload() then
	 * calls populate.
	 */
	@Override
	public void showReloadScreen(String message) {
		mState = STATE_RELOAD;
		super.showReloadScreen(message);
	}
	
	@Override
	protected void reload() {
		populate();
	}
	
	/**
	 * The help button is created disabled; setupHelpButton attaches its actions once a URL is
	 * known.
	 */
	private void addHelpButton() {
		mHelpButton = new ImageButton(mContext);
		mHelpButton.setFocusable(false);
		mHelpButton.setBackgroundDrawable(null);
		mHelpButton.setImageResource(R.drawable.general_menu_icon_help);
		mHelpButton.setEnabled(false);
		MainMenuBar mainMenuBar = (MainMenuBar) findViewById(R.id.my_balance_main_menu_bar);
		mainMenuBar.addButton(mHelpButton);
	}

	/**
	 * Press and release toggle the pressed background only while no click is pending. A click
	 * opens BalanceHelpActivity with the URL under the "help url" extra. It also schedules a Timer
	 * to clear the background after the action_button_on_click_revert_delay resource value in
	 * milliseconds.
	 */
	private void setupHelpButton(final String helpUrl) {
		mHelpButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
			public void run() {
				if (!mHelpButtonClicked) {					
					mHelpButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
				}
			}
		}, null, new Runnable() {
			public void run() {
				if (!mHelpButtonClicked) {					
					mHelpButton.setBackgroundDrawable(null);
				}
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mHelpButtonClicked) {
					mHelpButtonClicked = true;
					Intent intent = new Intent(mContext, BalanceHelpActivity.class);
					intent.putExtra("help url", helpUrl);
					startActivity(intent);
					
					// Revert the pressed background after a delay
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									mHelpButton.setBackgroundDrawable(null);
								}
							});
						}
					}, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
				}
			}
		}));	
	}
	
	// need to listen on this to know when to reenable main menu bar after returning from another activity
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// After a help click, losing focus disables the menu bar buttons and regaining it enables
		// them and clears the flag, so the next click is accepted.
		if (mHelpButtonClicked) {					
			MainMenuBar mainMenuBar = (MainMenuBar) findViewById(R.id.my_balance_main_menu_bar);
			mainMenuBar.enableButtons(hasFocus, 0);
		}
		if (hasFocus) {
			mHelpButtonClicked = false;
		}
	}
}
