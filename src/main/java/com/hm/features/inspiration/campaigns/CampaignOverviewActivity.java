/*
 * Shows the pages of a campaign's first slide in an animated grid. onCreate takes the campaign
 * code, title and info either from explicit extras or from a "code/name[/info]" link tail, and
 * finishes if neither is present. It adds an info button when info text exists, then loadOverview
 * fetches CAMPAIGN_OVERVIEW slides on a background thread. The loader stamps the share link on
 * each slide and builds a CampaignOverviewAdapter on the UI thread. onResume resets the grid items
 * and re-enables touch, and onStop clears their images. mInfoButtonClicked blocks repeated info
 * launches until the window regains focus.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * This activity shows a scrollable list of slides for a campaign
 *
 */
public class CampaignOverviewActivity extends HMActivity {
	
	public static final String EXTRA_TITLE = "com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_title";
	public static final String EXTRA_CODE = "com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_code";
	public static final String EXTRA_INFO = "com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_info";
	public static final String EXTRA_SHARE_LINK = "com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_share_link";
	public static final String EXTRA_INDEX = "com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_index";
	
	private String mCampaignName;
	private String mCampaignCode;
	private String mShareLink;
	
	private GridView mGrid;
	
	private CampaignOverviewAdapter mAdapter;
	
	private ImageButton mInfoButton;
	
	private Context mContext;
	private ArrayList<CampaignSlide> mSlides; 
	
	/**
	 * Set by the info click and cleared in onWindowFocusChanged once focus returns. While it is
	 * set, the press feedback changes and repeat launches are skipped.
	 */
	private boolean mInfoButtonClicked = false;

	public CampaignOverviewActivity() {
		super(R.id.campaign_overview_main_menu_bar, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String info = null;
		
		Intent intent = getIntent();
		
		// The explicit-extras path needs both code and title. Info is optional.
		if(intent.hasExtra(EXTRA_CODE) && intent.hasExtra(EXTRA_TITLE)) {
			mCampaignName = intent.getStringExtra(EXTRA_TITLE);
			mCampaignCode = intent.getStringExtra(EXTRA_CODE);
			info = intent.getStringExtra(EXTRA_INFO);
		} else if(intent.hasExtra("extra_link_tail")) {
			// <code>/<name>[/<info>]
			String[] tokens = intent.getStringExtra("extra_link_tail").split("/");
			// With fewer than two tokens the activity finishes and returns before any view is set
			// up.
			if(tokens.length < 2) {
				DebugUtils.warn("CampaignOverviewActivity.onCreate: Activity started from bad router link");
				finish(); // abort
				return;	
			}
			mCampaignCode = tokens[0];
			mCampaignName = tokens[1];
			if(tokens.length > 2)
				info = tokens[2];
		} else {
			DebugUtils.warn("CampaignOverviewActivity.onCreate: Activity called without sufficient extras.");
			finish(); // abort
			return;
		}
		
		// Share link is optional
		if(intent.hasExtra(EXTRA_SHARE_LINK)) {
			mShareLink = intent.getStringExtra(EXTRA_SHARE_LINK);
		}

		mContext = this.getApplicationContext();
		
		setContentView(R.layout.campaign_overview);
		
		mGrid = (GridView)findViewById(R.id.campaign_overview_gridview_grid);
		
		// Animation to use when the grid appears
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		mGrid.setLayoutAnimation(controller);
		
		setupInfoButton(info);

		setupLoadingSpinner(R.id.campaign_overview_imageview_spinner);

		TextView title = (TextView)findViewById(R.id.campaign_overview_textview_title);
		title.setText(mCampaignName);
		
		loadOverview(mCampaignCode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the grid has no children yet, so this loop and the clear in onStop
		// touch nothing.
		resetSlideViews(true);
		CampaignOverviewAdapter.enableItems();
		
		trackPageView();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		clearSlideViews();
	}
	
	private void setupInfoButton(String info) {
		// Null, empty or whitespace-only info means no info button is added.
		if(info != null && !info.trim().equals("")) {
			mInfoButton = new ImageButton(mContext);
			mInfoButton.setFocusable(false);
			mInfoButton.setBackgroundDrawable(null);
			mInfoButton.setImageResource(R.drawable.general_menu_icon_info);
			
			// The first runnable shows the pressed background and the third clears it. Both are
			// skipped after a click, so the pressed look stays until the timer below removes it.
			mInfoButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {

						@Override
						public void run() {
							if(!mInfoButtonClicked)
								mInfoButton.setBackgroundResource(R.drawable.general_actionbar_pressed);
						}
					}, null,
					new Runnable() {

						@Override
						public void run() {
							if(!mInfoButtonClicked)
								mInfoButton.setBackgroundDrawable(null);
						}
					},
					new View.OnClickListener() {

						final String finalInfo = info;

						@Override
						public void onClick(View v) {
							if(!mInfoButtonClicked) {
								mInfoButtonClicked = true;
								
								Intent intent = new Intent(mContext, CampaignOverviewInfoActivity.class);
								intent.putExtra("com.hm.features.inspiration.campaigns.campaignoverviewinfoactivtiy.extra_info", finalInfo);
								
								startActivity(intent);
								
								Timer timer = new Timer();
								// After a delay taken from a resource, the background is cleared
								// on the UI thread.
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										CampaignOverviewActivity.this.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												mInfoButton.setBackgroundDrawable(null);
											}
											
										});
									}
								}, getResources().getInteger(R.integer.action_button_on_click_revert_delay));
							}
						}
			}));
						

			((MainMenuBar)findViewById(R.id.campaign_overview_main_menu_bar)).addButton(mInfoButton);
		}
	}
	
	private void loadOverview(final String campaignCode) {
		// Load on a background thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showLoadingSpinner();
				
				// Download slides for the campaign
				SuperParser parser = SuperParserFactory.create();
				CampaignSlideParser mParser = new CampaignSlideParser();
				int result = parser.getData(mContext, WebService.Service.CAMPAIGN_OVERVIEW, mParser, campaignCode);
				HMError error = mParser.getError();
				
				// A result of 0 shows a popup and finishes. A parser error shows a dialog. An
				// empty slide list shows a general error. The spinner is hidden only when parsing
				// returned no error.
				if(result == 0){
					ErrorDialog.showNoConnectionToServerPopupAndFinish(CampaignOverviewActivity.this);
				}
				else if(error != null){
					ErrorDialog.showSmartErrorDialog(CampaignOverviewActivity.this, error, true);
				}
				else {
					mSlides = mParser.getSlides();
					
					if(mSlides == null || mSlides.size() == 0) {
						// No slides; show a general error
						ErrorDialog.showGeneralErrorDialog(CampaignOverviewActivity.this, true);
					} else {
						// Every slide gets this activity's share link, which is null when the
						// extra was absent.
						for(CampaignSlide slide : mSlides) {
							slide.setShareLink(mShareLink);
						}
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								createSlideViews(mSlides);
							}
						});
					}	

					hideLoadingSpinner();
				}		
				
				// Show the warning message for this result code
				if(result == 2) {
					ErrorDialog.showErrorDialog(CampaignOverviewActivity.this, HMWarning.getMessage(mContext), null);
				}
			}
		}).start();
		
	}
	
	/**
	 * Creates the list of slides. Should be run on the UI thread.
	 */
	private void createSlideViews(ArrayList<CampaignSlide> slides) {	
		// Only the first slide is shown, which matches the single slide assumed in trackPageView.
		// loadOverview calls this only with a non-empty list.
		CampaignSlide slide = slides.get(0);
		
		mAdapter = new CampaignOverviewAdapter(mContext, slide, mCampaignName, mCampaignCode);
	
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mGrid.setAdapter(mAdapter);
			}
		});
	}
	
	private void resetSlideViews(boolean cachedStart) {
		// Only CampaignOverviewItem children currently attached to the grid are reset.
		for(int i = 0; i < mGrid.getChildCount(); i++) {
			if(mGrid.getChildAt(i) instanceof CampaignOverviewItem)
				((CampaignOverviewItem)mGrid.getChildAt(i)).reset(cachedStart);
		}
	}
	
	private void clearSlideViews() {
		for(int i = 0; i < mGrid.getChildCount(); i++) {
			if(mGrid.getChildAt(i) instanceof CampaignOverviewItem)
				((CampaignOverviewItem)mGrid.getChildAt(i)).clearImages();
		}
	}

	private void trackPageView() {
		// For a campaign named "SPRING", pageId becomes " : SPRING : 1" and category becomes " :
		// SPRING".
		StringBuilder pageId = new StringBuilder();
		pageId.append(" : ");
		pageId.append(mCampaignName);
		pageId.append(" : ");
		// Always assumes only 1 slide
		pageId.append("1");
		
		StringBuilder category = new StringBuilder();
		category.append(" : ");
		category.append(mCampaignName);
		
		Metrics.post(Metrics.Event.CAMPAIGN_OVERVIEW_PV, pageId.toString(), category.toString());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// While an info click is pending, the menu bar buttons are switched on or off together
		// with window focus.
		if(mInfoButtonClicked)
			((MainMenuBar)findViewById(R.id.campaign_overview_main_menu_bar)).enableButtons(hasFocus, 0);

		if(hasFocus)
			mInfoButtonClicked = false;
	}

	@Override
	protected void reload() {
		// Unlike the header activity, reload does not check whether a load is already running.
		loadOverview(mCampaignCode);
	}
	
}
