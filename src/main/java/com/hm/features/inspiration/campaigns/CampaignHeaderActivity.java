/*
 * Shows every campaign header in a CampaignSlider. onCreate reads an optional start code from a
 * "fashion/<code>" link tail and restores a saved slider position. When online, onResume either
 * starts setupCampaignItems or, if items are already loaded, restarts the slider. The loader
 * thread fetches CAMPAIGN_HEADERS through a CampaignHeaderParser, reports failures through
 * ErrorDialog, turns the start code into an index, and on the UI thread hands the position and
 * items to the slider. mState keeps onResume and reload from starting a second load.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;

/**
 * 
 * Starts the light box/slider with all campaign headers.
 *
 */
public class CampaignHeaderActivity extends HMActivity {
	
	/**
	 * mState takes one of these two values. It is set to STATE_LOADING before the loader thread
	 * starts, and each finishing path of that thread sets it back to STATE_IDLE.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;

	private static final String TAG_FASHION		= "fashion";
	private static final String SAVED_CURRENT_POSITION = "saved_current_position";
	
	private int mState = STATE_IDLE;
	
	private CampaignHeader[] mItems;
	private int mStartPosition;
	private String mStartOnCode;
	private CampaignSlider mSlider;
	private Thread mBackgroundThread;
	private Context mContext;
	
	public CampaignHeaderActivity() {
		super(R.id.campaign_headers_main_menu_bar, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this.getApplicationContext();
		
		setContentView(R.layout.campaign_headers);
		
		// Check if we have extras pointing to a certain page to start on
		// ("fashion/<code>")
		String intentTail = getIntent().getStringExtra("extra_link_tail");
		if(intentTail != null) {
			// The leading slash is removed only when something follows it. For "/fashion/spring"
			// this leaves "fashion/spring", which splits into ["fashion", "spring"], so
			// mStartOnCode becomes "spring".
			if(intentTail.startsWith("/") && intentTail.length() > 1)
				intentTail = intentTail.substring(1);
			
			// Tokenize
			String[] tokens = intentTail.split("/");
			
			// A bare "fashion" gives a single token, so no start code is set.
			if(TAG_FASHION.equals(tokens[0]) && tokens.length > 1)
				mStartOnCode = tokens[1];
		}
		
		// The restored index is the default start position. The loader replaces it only when the
		// start code matches a header.
		if(savedInstanceState != null) {
			mStartPosition = savedInstanceState.getInt(SAVED_CURRENT_POSITION);
		}
		
		mSlider = (CampaignSlider)findViewById(R.id.campaign_headers_slider_slider);		
		// Only onStartIntro does anything here: it hides the loading spinner once the slider
		// begins its intro.
		mSlider.setListener(new CampaignSliderListener() {
			
			@Override
			public void onStopped(CampaignHeader selectedItem) {
				
			}
			
			@Override
			public void onStartIntro() {
				hideLoadingSpinner();
			}
			
			@Override
			public void onMoving() {
				
			}
		});
		
		setupLoadingSpinner(R.id.campaign_headers_imageview_spinner);	
		
		// Remove the window background
		getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(ErrorDialog.verifyInternetConnection(this, true)) {
			Metrics.post(Metrics.Event.INSPIRATION_START_PV);
			
			// While a load is running nothing happens. Once items exist, the slider is restarted
			// instead of being refetched.
			if(mState != STATE_LOADING)
			{
				if (mItems == null || mItems.length == 0){
					setupCampaignItems();
				} else if (mSlider != null){
					mSlider.onRestart();
				}	
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Initializes the background thread for loading campaigns
	 */
	private void setupCampaignItems(){
		
		mState = STATE_LOADING;
		
		mBackgroundThread = new Thread()
		{
			public void run() 
			{
				DebugUtils.log("Setting up campaign items");
				
				showLoadingSpinner();
				
				// Download the campaign headers
				SuperParser parser = SuperParserFactory.create();
				CampaignHeaderParser mParser = new CampaignHeaderParser(mContext);
				// A result of 0 is treated as no connection. Otherwise the parser's error is
				// checked next. A result of 2 also shows a warning after everything else, even
				// when items loaded.
				int result = parser.getData(mContext, WebService.Service.CAMPAIGN_HEADERS, mParser);
				HMError error = mParser.getError();

				if(result == 0){
					ErrorDialog.showNoConnectionToServerPopup(CampaignHeaderActivity.this);
					hideLoadingSpinner();
					mState = STATE_IDLE;
				}
				else if(error != null){
					ErrorDialog.showSmartErrorDialog(CampaignHeaderActivity.this, error, false);
					hideLoadingSpinner();
					mState = STATE_IDLE;
				}
				else {
					mItems = mParser.getCampaignItems();
					if (mItems == null || mItems.length <= 0)
					{
	    				// No campaign items
	    				hideLoadingSpinner();
	    				mState = STATE_IDLE;
	    			} else {
	    				
	    				// The first header whose code equals the start code wins. With no match,
	    				// mStartPosition keeps the restored value, or 0. The code is cleared so a
	    				// later reload does not jump back to it.
	    				if(mStartOnCode != null) {
	    					for(int i = 0; i < mItems.length; i++) {
	    						if(mStartOnCode.equals(mItems[i].getCode())) {
	    							mStartPosition = i;
	    							break;
	    						}
	    					}
	    					
	    					// Forget about the code once used
	    					mStartOnCode = null;
	    				}

	    				// The state is set to idle before the UI runnable is posted, so reload can
	    				// run again as soon as the data has arrived.
	    				mState = STATE_IDLE;
	    				
	    				runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mSlider.setPosition(mStartPosition);
								mSlider.setItems(mItems);
		    					mSlider.onRestart();

		    					mSlider.setVisibility(View.VISIBLE);
							}
						});
						
	    			}
					 		
				}
				
				// Show the warning message for this result code
				if(result == 2) {
					ErrorDialog.showErrorDialog(CampaignHeaderActivity.this, HMWarning.getMessage(mContext), null);
				}
			}
		};
		
		// The loader runs at the lowest thread priority.
		mBackgroundThread.setPriority(Thread.MIN_PRIORITY);
		mBackgroundThread.start();
	}

	
	@Override
	public void onStop() {
		super.onStop();
		
		if(mSlider != null) {
			mSlider.onStop();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// The index saved here is read back into mStartPosition by onCreate.
		if(mSlider != null)
			savedInstanceState.putInt(SAVED_CURRENT_POSITION, mSlider.getCurrentPosition());
	}
	
	@Override
	protected void onDestroy() {
		// Sends an interrupt to the loader thread, if one was started.
		if(mBackgroundThread != null)
			mBackgroundThread.interrupt();
	    super.onDestroy();
	}

	@Override
	protected void restartActivity() {
		// No action needed
	}

	@Override
	protected void reload() {
		 // A reload request that arrives during a load is ignored.
		 if(mState != STATE_LOADING)
		 {
			 setupCampaignItems();
		 }
	}
	
	@Override
	public void showReloadScreen(String warning) {
		// The slider is hidden on the UI thread before the base class shows its reload screen.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mSlider.setVisibility(View.GONE);
			}
		});
		
		super.showReloadScreen(warning);
	}
}
