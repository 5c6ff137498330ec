/*
 * Shows the signed-in user's delivery packages, using an integer state machine shared by onCreate,
 * onResume, onActivityResult and a background loader. When the cached login status is false,
 * onCreate starts the login screen. onResume then uses the state to decide whether to load, finish
 * or refresh the visible list. Loading runs on a worker thread that calls the MY_SHOPPING web
 * service through a parser. It then goes back to login on error 1004, shows an error dialog for
 * other errors, or hands the packages to an adapter and shows them on the UI thread.
 */
package com.hm.features.myhm.orderhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.login.LoginActivity;
import com.hm.login.LoginUtils;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class OrderHistoryActivity extends HMActivity {
    
    private static final int LOGIN_REQUEST_CODE = 2;
    
    private static final int STATE_IDLE = 0;
    
    private static final int STATE_LOGGING_IN = 1;
    
    private static final int STATE_LOADING = 2;
    
    private static final int STATE_LOADED = 3;
    
    private static final int STATE_RELOAD = 4;
    
    private ListView mList;
    
    private DeliveryPackageAdapter mAdapter;
    
    /**
     * Starts at STATE_IDLE (0), so a user who is already logged in gets a load on the first
     * onResume.
     */
    private int mState = 0;
    
    private Context mContext;
    
    /**
     * Set when onCreate launches login, so the onResume that follows creation does nothing; that
     * onResume clears it again.
     */
    private boolean mSkipResume = false;
    
    public OrderHistoryActivity() {
        super(R.id.my_shopping_main_menu_bar, true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.my_shopping);
        mList = (ListView)findViewById(R.id.my_shopping_listview_list);
        setupLoadingSpinner(R.id.my_shopping_imageview_spinner);

        if (!LoginUtils.getCachedLoginStatus().first) { // verify that the user is
                                                  // logged in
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
            // reset pressed states and re-enable the items
            for (int i = 0; i < mList.getChildCount(); i++) {
                View item = mList.getChildAt(i);
                // Only children that are OrderHistoryItem get their pressed state reset; any other
                // child view is skipped.
                if (item instanceof OrderHistoryItem)
                    ((OrderHistoryItem) item).resetPressedState();
            }
            if (mAdapter != null)
                mAdapter.enableItems();
            Metrics.post(Metrics.Event.ORDER_HISTORY_PV);
        } else if (mState == STATE_LOGGING_IN) {
            finish();
        } else if (mState == STATE_IDLE) {
            loadDeliveryPackages();
        }
    }
    
    private void goToLogin() {
        mState = STATE_LOGGING_IN;
        Intent i = new Intent(mContext, LoginActivity.class);
        // The extra carries the same value as the request code given to startActivityForResult, so
        // the login screen gets the origin and the result comes back with the matching code.
        i.putExtra("com.hm.login-loginactivity.extra_login_origin", LOGIN_REQUEST_CODE);
        startActivityForResult(i, LOGIN_REQUEST_CODE);
    }
    
    private void loadDeliveryPackages() {
        mState = STATE_LOADING;
        showLoadingSpinner();
        
        // The web call runs off the UI thread; list and empty-view changes on the success path are
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SuperParser sp = SuperParserFactory.create();
                DeliveryPackageParser dpp = new DeliveryPackageParser();
                int result = sp.getData(mContext, WebService.Service.MY_SHOPPING, dpp);
                // Results 1 and 2 both go through the parser's error check; 2 also shows the
                // warning dialog further down. Result 0 shows the no-connection popup and
                // finishes. Any other value does nothing.
                if (result == 1 || result == 2) {
                    HMError error = dpp.getError();
                    // Error 1004 sends the user to login, which sets STATE_LOGGING_IN, so the next
                    // onResume finishes unless login returns result code 1.
                    if (error != null && error.getCode() == 1004) {
                        goToLogin();
                    } else if (error != null) {
                        ErrorDialog.showSmartErrorDialog(OrderHistoryActivity.this, error, true);
                    } else {
                        final ArrayList<DeliveryPackage> deliveryPackages = dpp.getDeliveryPackages();
                        
                        mAdapter = new DeliveryPackageAdapter(mContext, deliveryPackages);
                        hideLoadingSpinner();
                        OrderHistoryActivity.this.runOnUiThread(new Runnable() {
                        	@Override
                        	public void run() {
                        		// An empty list hides the ListView and shows the empty-message
                        		// text, and no page-view metric is posted in that case.
                        		if (deliveryPackages.size() == 0) {
                        			showEmptyView(true);
                        		} else {
                        			mList.setAdapter(mAdapter);
                        			Metrics.post(Metrics.Event.ORDER_HISTORY_PV);
                        		}
                        	}
                        });
                        // Only this success path reaches STATE_LOADED. After an error the state
                        // stays STATE_LOADING, and onResume has no branch for that state.
                        mState = STATE_LOADED;
                    }
                } else if (result == 0) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(OrderHistoryActivity.this);
                }
                if (result == 2) {
                    ErrorDialog.showErrorDialog(OrderHistoryActivity.this, HMWarning.getMessage(mContext), null);
                }
            }
        }).start();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == 1) {
                // Setting STATE_IDLE makes the onResume that follows this result call
                // loadDeliveryPackages.
                mState = STATE_IDLE;
                // will be followed by an onResume...
            }
        }
    }
    
    private void showEmptyView(boolean show) {
        if (show) {
            mList.setVisibility(View.GONE);
            findViewById(R.id.my_shopping_textview_empty_message).setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            findViewById(R.id.my_shopping_textview_empty_message).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void showReloadScreen(String errorMessage) {
        // STATE_RELOAD matches no onResume branch, so resuming does not start a second load;
        // loading again happens through reload().
        mState = STATE_RELOAD;
        super.showReloadScreen(errorMessage);
    }
    
    @Override
    protected void reload() {
        // Sets STATE_LOADING again and repeats the whole fetch, including the 1004 login path.
        loadDeliveryPackages();
    }
}
