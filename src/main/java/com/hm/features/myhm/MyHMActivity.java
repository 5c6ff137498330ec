/*
 * Shows a list of items fetched from the MY_HM web service, a login/logout button added to the
 * main menu bar and a greeting for the signed-in user. Fetching runs on background threads through
 * a SuperParser with a MyHMParser, and view changes are posted back with runOnUiThread. mState and
 * mDataUpdatedTimestamp are shared between those threads and the UI thread. onResume uses them to
 * choose between a full reload, when MyHMMonitor reports a change, and a badge-only refresh that
 * ends in parsingDone.
 */
package com.hm.features.myhm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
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
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.util.ArrayList;

public class MyHMActivity extends HMActivity implements MyHMBadgeParser.OnParsingDoneListener {

    /**
     * Request code passed to startActivityForResult for the login screen; onActivityResult reloads
     * only for this code together with result code 1.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Set to LOADING when updateData starts and to LOADED once a status 1 or 2 response has been
     * handled; a status 0 response leaves it at LOADING.
     */
    private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED = 2;
    
	private ListView mList;
	private MyHMLoginButton mLoginButton;
	private MyHMAdapter mAdapter;
	private ArrayList<MyHMItem> mItems;
	/**
	 * Time the last fetch returned, set after every getData call whatever its status; onResume
	 * passes it to MyHMMonitor.hasChangedSince to decide on a reload.
	 */
	private long mDataUpdatedTimestamp;
	private Context mContext;
	private int mState = STATE_IDLE;

    public MyHMActivity() {
        super(R.id.my_hm_main_menu_bar, true);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_hm);

		mContext = this.getApplicationContext();
		mList = (ListView) findViewById(R.id.my_hm_listview_list);

		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		mList.setLayoutAnimation(controller);

		mAdapter = new MyHMAdapter(mContext);
		mList.setAdapter(mAdapter);
		// Kept hidden until updateView fills the adapter, so only the loading spinner shows in the
		// meantime.
		mList.setVisibility(View.INVISIBLE);
		
		setupLoadingSpinner(R.id.my_hm_imageview_spinner);

		// Must run before updateData, whose posted runnable disables mLoginButton and would fail
		// on a null button.
		addLoginButton();
		
		updateData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// show released state and refresh badges
		for (int i=0; i<mList.getChildCount(); i++) {
			((MyHMItemView) mList.getChildAt(i)).showReleased();
            ((MyHMItemView) mList.getChildAt(i)).updateBadge();
		}
		
		if (mAdapter != null) {
			mAdapter.enableItems();
		}
		
		updateLoginButton();
		
		Metrics.post(Metrics.Event.MY_HM_PV);
		// A full reload happens only when no load is running and MyHMMonitor reports a change
		// since the last fetch. Otherwise, with data loaded, MyHMBadgeParser refreshes badges for
		// the current items on a worker and calls parsingDone. Example: resuming in LOADED with no
		// change takes the badge branch; resuming during LOADING runs neither.
		if (mState != STATE_LOADING && MyHMMonitor.hasChangedSince(mDataUpdatedTimestamp)) {
			updateData();
		} else if (mState == STATE_LOADED && mItems != null) {
			new Thread(new Runnable() {
				public void run() {
					MyHMBadgeParser mBadgeParser = new MyHMBadgeParser(mItems);
					mBadgeParser.setParsingDoneListener(MyHMActivity.this);
					SuperParser parser = SuperParserFactory.create();
					parser.getData(mContext, WebService.Service.MY_HM, mBadgeParser);
				}
			}).start();
		}
        
        updateGreeting();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN && resultCode == 1) {
			updateData();
		}
	}

    /**
     * Formats the user greeting with the general.greeting.text template, or uses an empty string
     * when LoginUtils returns null. It is also called from logOut's UI runnable, so the TextView
     * write is posted with runOnUiThread.
     */
    private void updateGreeting() {
        String userGreeting = LoginUtils.getUserGreeting(mContext);
        final String greeting = userGreeting != null ? Texts.get(mContext, "general.greeting.text", userGreeting) : "";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView greetingView = (TextView) findViewById(R.id.my_hm_textview_greeting);
                greetingView.setText(greeting);
            }
        });
    }

    protected void updateData() {
		mState = STATE_LOADING;
		
		// The spinner is shown when list is visible, must be hidden before fetched. 
		// Also disable menu button here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mList.setVisibility(View.INVISIBLE);
				mLoginButton.setEnabled(false);
			}
		});
		
		// Fetch, parse and result handling all run on this worker; visible changes go through
		// updateView, the error dialogs and the spinner helpers.
		new Thread(new Runnable() {
			public void run() {
				showLoadingSpinner();

				// Fetch data
				SuperParser parser = SuperParserFactory.create();
				MyHMParser myHMParser = new MyHMParser();
				int status = parser.getData(mContext, WebService.Service.MY_HM, myHMParser);
				mDataUpdatedTimestamp = System.currentTimeMillis();
				// Status 1 and 2 both handle the parsed response, and 2 additionally shows the
				// HMWarning message below. Status 0 shows the no-connection popup, which finishes
				// the activity. Any other value only updates the timestamp and leaves the spinner
				// and LOADING state.
				if (status == 1 || status == 2) {
					
					// Get error, if any
					HMError error = myHMParser.getError();
					if (error == null) {
						
						// Show error if closed
						String closedMessage = myHMParser.getClosedMessage();
						// A closed message is shown as a popup, but the items are still loaded
						// into the list.
						if (closedMessage != null) {
							ErrorDialog.showErrorDialogPopup(MyHMActivity.this, closedMessage, null);
						}
						
						// Update main view
						mItems = myHMParser.getMyHMItems();
						updateView(mItems);
						
					} else {
						
						// Show error
						ErrorDialog.showSmartErrorDialog(MyHMActivity.this, error, true);
					}

					// Remove spinner view
					hideLoadingSpinner();
					
					// Done loading
					mState = STATE_LOADED;
				} else if (status == 0) {
					ErrorDialog.showNoConnectionToServerPopupAndFinish(MyHMActivity.this);
				}
				
				if (status == 2) {
					ErrorDialog.showErrorDialog(MyHMActivity.this, HMWarning.getMessage(mContext), null);
				}
			}
		}).start();
	}

	/**
	 * Replaces the adapter contents with items on the UI thread and then shows the list; the login
	 * button is enabled here only when its state is not 0.
	 */
	private void updateView(final ArrayList<MyHMItem> items) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.clear();
				for(MyHMItem item : items) {
					mAdapter.add(item);
				}
				mAdapter.notifyDataSetChanged();
				
				mList.setVisibility(View.VISIBLE);
				if (mLoginButton.getState() != 0) {
					mLoginButton.setEnabled(true);	// enable menu button
				}
			}
		});
	}
	
	/**
	 * Called from every onResume; the login check runs off the main thread and its result is
	 * applied on the UI thread.
	 */
	private void updateLoginButton() {
	    // Show released state and disable the button
	    // until the login status is known
	    mLoginButton.showReleased();
	    mLoginButton.setEnabled(false);
	    
	    // Fetch login status from server
	    new Thread( new Runnable() {
	        public void run() {
	            final boolean isLoggedIn = LoginUtils.isLoggedIn(mContext);
		        runOnUiThread(new Runnable() {
		            public void run() {
                        mLoginButton.setLoggedIn(isLoggedIn);
                        
                        // Enable the button only once the data has been loaded
                        if (mState == STATE_LOADED) {
                            mLoginButton.setEnabled(true);  // enable menu button
                        }
                        
                    }
                });
            }
        }).start();
	}
	
	/**
	 * The button starts disabled and is enabled later by updateView or updateLoginButton; press
	 * and release only switch its visuals.
	 */
	private void addLoginButton() {
		mLoginButton = (MyHMLoginButton) getLayoutInflater().inflate(R.layout.my_hm_login_button, null);
		mLoginButton.setFocusable(false);
		mLoginButton.setEnabled(false);
		mLoginButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {
			@Override
			public void run() {
				mLoginButton.showPressed();
			}
		}, null, new Runnable(){
			@Override
			public void run() {
				mLoginButton.showReleased();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// State 1 asks for confirmation and logs out on OK, restoring the released look on
				// cancel. State 2 opens LoginActivity for a result, which onActivityResult turns
				// into a reload. Any other state does nothing.
				switch (mLoginButton.getState()) {
				case 1:
					QuestionDialog.showQuestionDialog(MyHMActivity.this, 
							Texts.get(mContext, "checkout.log.out.title"),
							null,
							Texts.get(mContext, "general.ok"), Texts.get(mContext, "general.cancel"),
							new Runnable() {
								@Override
								public void run() {
									logOut();
								}
							},
							new Runnable() {
								public void run() {
									mLoginButton.showReleased();
								}
							});
					break;
				case 2:
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("com.hm.login-loginactivity.extra_login_origin", 2);
					startActivityForResult(intent, REQUEST_LOGIN);
					break;
				}
			}
		}));

		MainMenuBar mMainMenuBar = (MainMenuBar) findViewById(R.id.my_hm_main_menu_bar);
		mMainMenuBar.addButton(mLoginButton, true);
	}
	
	/**
	 * Shows a modal spinner, logs out on a worker and dismisses it. On success the button and
	 * greeting are reset and updateData is started from this worker. On failure only the pressed
	 * look is cleared.
	 */
	private void logOut() {
	    final ProgressDialog spinner = LoadingSpinnerDialog.showLoadingSpinnerDialog(this, Texts.get(getApplicationContext(), "general.loading"));
        new Thread( new Runnable() {
            public void run() {
            	final boolean success = LoginUtils.logOut(mContext);
                spinner.dismiss();
                if (success) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        	mLoginButton.showReleased();
                        	mLoginButton.setLoggedIn(false);
                        	updateGreeting();
                        }
                    });
                    updateData();
                    
                } else {
                	runOnUiThread(new Runnable() {
                		public void run() {
                			mLoginButton.showReleased();
                		}
                	});
                }
            }
        }).start();
    }

	/**
	 * Called by MyHMBadgeParser after the badge refresh started in onResume; only the row views
	 * currently attached to the list are updated.
	 */
	@Override
	public void parsingDone() {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	for (int i=0; i<mList.getChildCount(); i++) {
		        	((MyHMItemView) mList.getChildAt(i)).updateBadge();
		        }
			}
        });	
	}

	/**
	 * A reload requested through HMActivity runs the same full fetch as onCreate.
	 */
	@Override
	protected void reload() {
		updateData();
	}
}
