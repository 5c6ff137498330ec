/*
 * Screen where the user types an article number to look up one product, with an optional
 * order-catalogue link that opens a web view. Lookups and the catalogue-section download run on
 * background threads and hand UI work back through runOnUiThread. The find button's clickable
 * state works as a busy lock that the search paths, onResume and the link's touch handlers all
 * read or reset. After a product viewer is launched, the static sEnableSearchButton tells the next
 * onResume to unlock the button. The invalid-input and not-found messages are animated in and out
 * with ExpandCollapseAnimation, and flags keep each show paired with a hide.
 */
package com.hm.features.customerservice.catalogue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.anim.ExpandCollapseAnimation;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.app.HMWebViewActivity;
import com.hm.features.customerservice.CSElement;
import com.hm.features.customerservice.CSParser;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerActivity;
import com.hm.mainmenu.MainMenuBar;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;

public class CatalogueActivity extends HMActivity {
	
	/**
	 * Request code for the product viewer; onActivityResult matches it and asks for the soft
	 * keyboard once the window regains focus.
	 */
	private static final int REQUEST_CODE_SHOW_ITEM = 7;
	/**
	 * Static, so it outlives this instance; set when the product viewer is launched and consumed
	 * by onResume, because a successful search never makes the find button clickable again on its
	 * own.
	 */
	private static boolean sEnableSearchButton = false;
	
	/**
	 * Intent extra holding a Serializable ArrayList of CSElement; a list of exactly one element is
	 * used directly and no catalogue section is downloaded.
	 */
	public static final String EXTRA_CSELEMENTS 					= "extra_cselements";
	
	/**
	 * Set by onBackPressed; the search thread checks it before opening the product viewer, so a
	 * reply that arrives after backing out opens nothing.
	 */
	private boolean 					mAborted 						= false;
	
	/**
	 * -1 means not read yet; setUpNotFoundMessageAnimations loads both margins from resources on
	 * its first call and reuses them afterwards.
	 */
	private int							mMarginTop						= -1;
	private int							mMarginBottom					= -1;
	
	/**
	 * Lets setBadInputMessage animate only on a real change, so a repeated invalid input does not
	 * replay the grow animation.
	 */
	private boolean						mShowingInvalidArtNoMessage;
	
	/**
	 * The not-found Out animations exist only after the first show has built them, so
	 * hideArticleNotFound relies on this flag being true only after showArticleNotFound has run.
	 */
	private boolean						mShowingArticleNotFoundMessage;
	private ExpandCollapseAnimation 	mNotFoundMessageIn;
	private ExpandCollapseAnimation 	mNotFoundMessageOut;
	private ExpandCollapseAnimation		mNotFoundMessageMarginTopIn;
	private ExpandCollapseAnimation		mNotFoundMessageMarginTopOut;
	private ExpandCollapseAnimation		mNotFoundMessageMarginBottomIn;
	private ExpandCollapseAnimation		mNotFoundMessageMarginBottomOut;
	
	private	ArticleNoEditText	mArticleNoInput;
	private	TextView			mBadInputMessage;
	private	View				mFindButton;
	private TextView			mNotFoundMessage;
	private View				mNotFoundMessageMarginTop;
	private View				mNotFoundMessageMarginBottom;
	
	private Context 			mContext;
	
	/**
	 * Set on return from the product viewer; onWindowFocusChanged shows the keyboard on the next
	 * focus gain and clears it again.
	 */
	private boolean		mShowSoftInputOnFocus 	= false;
	/**
	 * onResume clears the input unless this is false; a false value is reset to true there, so it
	 * keeps the text for one resume only.
	 */
	private boolean		mClearInput				= true;
	
	public CatalogueActivity() {
		super(R.id.order_from_catalogue_main_menu_bar, false);
	}

	/**
	 * Binds the views, then picks where the catalogue link comes from: a single element passed in
	 * the intent is used only if its type is 3. A null, empty or longer list starts a download
	 * instead. A single element of any other type shows no link and starts no download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_from_catalogue);
		mContext = getApplicationContext();
		
		mArticleNoInput = (ArticleNoEditText)findViewById(R.id.order_from_catalogue_edittext_article_nr_input);
		mBadInputMessage = (TextView)findViewById(R.id.order_from_catalogue_textview_bad_input);
		mNotFoundMessage = (TextView)findViewById(R.id.order_from_catalogue_textview_error);
		mNotFoundMessageMarginBottom = (View)findViewById(R.id.order_from_catalogue_view_error_margin_bottom);
		mNotFoundMessageMarginTop = (View)findViewById(R.id.order_from_catalogue_view_error_margin_top);
		
		@SuppressWarnings("unchecked")
		ArrayList<CSElement> items = (ArrayList<CSElement>)getIntent().getSerializableExtra(EXTRA_CSELEMENTS);
		if(items != null && items.size() == 1) {
			CSElement orderCatalogueLinkElement = items.get(0);
			if (orderCatalogueLinkElement.getType() == 3) {
				setupOrderCatalogueLink(orderCatalogueLinkElement);
			}
		} else {
			downloadCatalogueSection();
		}

		
		setupFindButton();
	}
	
	/**
	 * Fetches the catalogue section off the UI thread. Result 0 shows the no-connection popup.
	 * Otherwise, an error with a code other than 2007 shows an error dialog. Result 2 shows only
	 * the warning message. Result 1 looks at the first child of a single root and sets up the link
	 * only if that child has type 3; any other shape leaves the link untouched.
	 */
	private void downloadCatalogueSection() {
		new Thread(new Runnable() {				
			public void run() {
				CSParser parser = new CSParser();
				int result = SuperParserFactory.create().getData(getApplicationContext(), WebService.Service.CUSTOMER_SERVICE_SECTION, parser, "catalogue");
				final HMError error = parser.getError();
				if (result == 0) {
					ErrorDialog.showNoConnectionToServerPopup(CatalogueActivity.this);
				} else {
					if (error != null && error.getCode() != 2007) {
						ErrorDialog.showSmartErrorDialog(CatalogueActivity.this, error, true);
					} else {
						if (result == 2) {
		    				ErrorDialog.showErrorDialog(CatalogueActivity.this, HMWarning.getMessage(mContext), null);
		    			}
						if (result == 1) {
							ArrayList<CSElement> root = parser.getCSElements();
							if (root.size() == 1) {
								ArrayList<CSElement> children = root.get(0).getChildren();
								if (children != null && children.size() > 0) {
									final CSElement csElement = children.get(0);
									if (csElement.getType() == 3) {
										// setupOrderCatalogueLink changes views, so it is posted
										// to the UI thread.
										runOnUiThread(new Runnable() {
											
											public void run() {
												setupOrderCatalogueLink(csElement);
											}
										});
									}
								}
							}
						}
					}
				}
			}
				
		}).start();
	}
	
	/**
	 * Clears a pressed link background left over when the link started another activity, since the
	 * click path never resets it. Also stops the spinner, clears the input, unlocks the find
	 * button after a viewer launch, and posts the page-view metric on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resetOrderCatalogueLink();
		hideCustomLoadingSpinner();
		if (mClearInput) {
			mArticleNoInput.setText("");
			mArticleNoInput.setCursorVisible(false);
		} else {
			mClearInput = true;
		}
		// Only the path that launched the product viewer sets this flag; the other search paths
		// unlock the button themselves.
		if (sEnableSearchButton) {
			sEnableSearchButton = false;
			mFindButton.setClickable(true);
		}
		Metrics.post(Metrics.Event.QUICK_ORDER_PV);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SHOW_ITEM) {
			mShowSoftInputOnFocus = true;
		}
	}
	
	/**
	 * The keyboard is hidden whenever the window loses focus, for example to a dialog or another
	 * activity. It is shown again only after returning from the product viewer.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mArticleNoInput.getWindowToken(), 0);
		} else if (mShowSoftInputOnFocus) {
			mArticleNoInput.showSoftInput();
			mShowSoftInputOnFocus = false;
		}
	}
	
	/**
	 * Makes the link row visible and wires a touch listener: the first Runnable paints the pressed
	 * background, the third restores the unselected one, and the second does nothing. All handlers
	 * check mFindButton.isClickable(), so while a search holds the button locked the link neither
	 * highlights nor opens.
	 */
	private void setupOrderCatalogueLink(final CSElement orderCatalogueLinkElement) {
		View orderView = findViewById(R.id.order_from_catalogue_layout_order_catalogue);
		orderView.setVisibility(View.VISIBLE);
		orderView.setOnTouchListener(new ExtendedTouchListener(
			new Runnable() {public void run() {
				if (mFindButton.isClickable()) {
					findViewById(R.id.order_from_catalogue_layout_order_catalogue).setBackgroundResource(R.drawable.general_list_item_alt_pressed_bg);
				}
			}}, new Runnable() {public void run() {}}, new Runnable() {public void run() {
				if (mFindButton.isClickable()) {
					resetOrderCatalogueLink();
				}
			}}, new View.OnClickListener() {
			public void onClick(View v) {
				if (mFindButton.isClickable()) {
					// The element's link is turned into a web view URL and opened in
					// HMWebViewActivity, passed a localised title, the landscape flag and main
					// menu index 1.
					String url = WebviewURLBuilder.buildWebviewUrl(mContext, orderCatalogueLinkElement.getLink(), true);
					
					Intent intent = new Intent(mContext, HMWebViewActivity.class);
					intent.putExtra("com.hm.app.hmwebviewactivity.extra_url", url);
					intent.putExtra("com.hm.app.hmwebviewactivity.extra_title", Texts.get(mContext, "catalogue.order.catalogue.title"));
					intent.putExtra("com.hm.app.hmwebviewactivity.extra_landscape", true);
					intent.putExtra("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", 1);
					startActivity(intent);
				}
			}				
		}));
	}
	
	/**
	 * A click first locks the button so a second tap cannot start a parallel search. A null
	 * article number counts as bad input and unlocks the button at once. Any other value starts
	 * the spinner and a background search.
	 */
	private void setupFindButton() {
		mFindButton = (View)findViewById(R.id.order_from_catalogue_layout_find);
		mFindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mFindButton.setClickable(false);
				final String articleNo = mArticleNoInput.getArticleNumber();
				
				hideArticleNotFound();
				
				if (articleNo == null) {
					setBadInputMessage(true);
					mFindButton.setClickable(true);
				} else {
					setBadInputMessage(false);
					showCustomLoadingSpinner();
					
					//Search for the product in the background
					new Thread(new Runnable() {
						public void run() {
							// The number is read from the input again inside the thread; the outer
							// value only decided whether a search starts.
							final String articleNo = mArticleNoInput.getArticleNumber();
							final ProductSearchParser psp = new ProductSearchParser(articleNo);
							SuperParser sp = SuperParserFactory.create();
							
							int result = sp.getData(mContext, WebService.Service.PRODUCT_INFO_QUICKORDER, psp, articleNo);
							final HMError error = psp.getError();
							// Results 1 and 2 are handled as a received reply, and anything else
							// as no connection. In both failure branches the spinner stops and the
							// button unlocks on the UI thread.
							if (result == 1 || result == 2) {
								if (error != null && error.getCode() != 2007) {
									ErrorDialog.showSmartErrorDialog(CatalogueActivity.this, error, true);
									runOnUiThread(new Runnable() {public void run() {hideCustomLoadingSpinner(); mFindButton.setClickable(true);}});
									// The spinner and the find button are reset on the UI
									// thread before returning.
									return;
								} else {
									final Product p = psp.getProduct();
    								
									// A missing product shows the not-found message and unlocks
									// the button. A found product only hides the message; the
									// spinner and lock stay until onResume after the viewer
									// returns.
									runOnUiThread(new Runnable() {
										public void run() {
    										if (p == null) {
    											showArticleNotFound();
    											hideCustomLoadingSpinner();
    											mFindButton.setClickable(true);
    										} else {
    											hideArticleNotFound();
    										}
    									}
    								});
    								
									// The product is marked as a single article and passed in the
									// intent with the confirmation-popup flag, the QO origin and
									// the first image type.
									if (p != null && !mAborted) {
										p.setSingleArticle();
										final Intent i = new Intent(mContext, ProductViewerActivity.class);
										i.putExtra("extra_show_confirmation_popup", true);
										i.putExtra("extra_web_shop_origin", "QO");
										i.putExtra("com.hm.features.store.view.productvieweractivity.extra_single_product", p);
										i.putExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type", "STILL_LIFE_FRONT");
										
										// Showing a maximum of one popup at a time
										if (result == 1) {
											// With result 1 the viewer opens at once. With result
											// 2 the warning dialog comes first and its callback
											// opens the viewer, so only one of them is on screen
											// at a time.
											startActivityForResult(i, REQUEST_CODE_SHOW_ITEM);
											sEnableSearchButton = true;
										} else {
											ErrorDialog.showErrorDialog(CatalogueActivity.this, HMWarning.getMessage(mContext), new Runnable() {public void run() {
												startActivityForResult(i, REQUEST_CODE_SHOW_ITEM);
												sEnableSearchButton = true;
												return;
											}});
										}
	    							} else if(result == 2) {
	    								// Result 2 with no product, or after an abort, shows only
	    								// the warning.
	    								ErrorDialog.showErrorDialog(CatalogueActivity.this, HMWarning.getMessage(mContext), null);
	    							}
								}
							} else {
								ErrorDialog.showNoConnectionToServerPopup(CatalogueActivity.this);
								runOnUiThread(new Runnable() {public void run() {hideCustomLoadingSpinner(); mFindButton.setClickable(true);}});
							}
						}
					}).start();
				}
				
				
			}});
	}
	
	/**
	 * Swaps the input background between error and normal and plays the matching message
	 * animation, but only when the requested state differs from the current one.
	 */
	private void setBadInputMessage(boolean show) {
		if (show != mShowingInvalidArtNoMessage) {
			if (show) {
				mArticleNoInput.setBackgroundResource(R.drawable.general_inputfield_error);
				mBadInputMessage.startAnimation(getInvalidArtNoInAnimation());
			} else {
				mArticleNoInput.setBackgroundResource(R.drawable.general_inputfield_normal);
				mBadInputMessage.startAnimation(getInvalidArtNoOutAnimation());
			}
			mShowingInvalidArtNoMessage = show;
			
			// Set a new padding as the background have changed
			int padding = getResources().getDimensionPixelSize(R.dimen.order_from_catalogue_inputtext_padding);
			mArticleNoInput.setPadding(padding, 0, padding, 0);
		}
	}
	
	/**
	 * Measures the message at its current width with unspecified height to get its full text
	 * height. It then grows from 1 px to that height over 200 ms, and the fade-in starts at 200
	 * ms, once the growth is done. AnimationSet(false) keeps each child's own interpolator and
	 * timing.
	 */
	private Animation getInvalidArtNoInAnimation() {
		mBadInputMessage.measure(
				View.MeasureSpec.makeMeasureSpec(mBadInputMessage.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int textHeight = mBadInputMessage.getMeasuredHeight();
		
		DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);
		
		Animation growError = new ExpandCollapseAnimation(mBadInputMessage, 1, textHeight);
		growError.setDuration(200);
		growError.setInterpolator(interpolator);
		
		Animation fadeInError = AnimationUtils.loadAnimation(mContext, R.anim.general_hidden_text_fade_in);
		fadeInError.setInterpolator(interpolator);
		fadeInError.setStartOffset(200);
		
		AnimationSet invalidArtNoIn = new AnimationSet(false);
		invalidArtNoIn.addAnimation(growError);
		invalidArtNoIn.addAnimation(fadeInError);
		return invalidArtNoIn;
	}
	
	/**
	 * Runs in the opposite order: the fade-out starts first, then the message shrinks from its
	 * current height to 1 px, starting at 200 ms.
	 */
	private Animation getInvalidArtNoOutAnimation() {
		DecelerateInterpolator interpolator = new DecelerateInterpolator(2f);

		Animation fadeOutError = AnimationUtils.loadAnimation(mContext, R.anim.general_hidden_text_fade_out);
		fadeOutError.setInterpolator(interpolator);

		Animation shrinkError = new ExpandCollapseAnimation(mBadInputMessage, mBadInputMessage.getHeight(), 1);
		shrinkError.setDuration(200);
		shrinkError.setStartOffset(200);
		shrinkError.setInterpolator(interpolator);	
		
		AnimationSet invalidArtNoOut = new AnimationSet(false);
		invalidArtNoOut.addAnimation(fadeOutError);
		invalidArtNoOut.addAnimation(shrinkError);
		return invalidArtNoOut;
	}
	
	/**
	 * The animations are rebuilt on each show because the target height depends on the current
	 * text and view width.
	 */
	private void showArticleNotFound() {
		if (!mShowingArticleNotFoundMessage) {
			setUpNotFoundMessageAnimations();
			mNotFoundMessage.startAnimation(mNotFoundMessageIn);
			mNotFoundMessageMarginTop.startAnimation(mNotFoundMessageMarginTopIn);
			mNotFoundMessageMarginBottom.startAnimation(mNotFoundMessageMarginBottomIn);
			mShowingArticleNotFoundMessage = true;
		}
	}
	
	private void hideArticleNotFound() {
		if (mShowingArticleNotFoundMessage) {
			mNotFoundMessage.startAnimation(mNotFoundMessageOut);
			mNotFoundMessageMarginTop.startAnimation(mNotFoundMessageMarginTopOut);
			mNotFoundMessageMarginBottom.startAnimation(mNotFoundMessageMarginBottomOut);
			mShowingArticleNotFoundMessage = false;
		}
	}
	
	private void setUpNotFoundMessageAnimations() {
		if (mMarginTop == -1) {
			mMarginTop = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_top);
			mMarginBottom = getResources().getDimensionPixelSize(R.dimen.login_error_msg_margin_bottom);
		}
		
		int padding = getResources().getDimensionPixelSize(R.dimen.order_from_catalogue_error_msg_padding);
		// Wraps the text at the view width minus padding on both sides. For example, width 400 and
		// padding 10 give a 380 px layout; two 20 px lines give 40, and margins of 8 and 12 make
		// the target 60.
		StaticLayout sl = new StaticLayout(mNotFoundMessage.getText(), mNotFoundMessage.getPaint(), mNotFoundMessage.getWidth()-padding*2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		int notFountTextHeight = sl.getHeight() + mMarginTop + mMarginBottom;
		
		mNotFoundMessageIn = new ExpandCollapseAnimation(mNotFoundMessage, 0, notFountTextHeight);
		mNotFoundMessageIn.setDuration(200);
		mNotFoundMessageIn.setInterpolator(new DecelerateInterpolator(2f));
		
		mNotFoundMessageOut = new ExpandCollapseAnimation(mNotFoundMessage, notFountTextHeight, 0);
		mNotFoundMessageOut.setDuration(200);
		mNotFoundMessageOut.setInterpolator(new DecelerateInterpolator(2f));
		
		// The margin animations depend only on the margins, which are fixed after the first read,
		// so they are built once.
		if (mNotFoundMessageMarginBottomIn == null) {
			setUpErrorMessageMarginAnimations(mMarginTop, mMarginBottom);
		}
	}
	
	private void setUpErrorMessageMarginAnimations(int marginTop, int marginBottom) {
		mNotFoundMessageMarginTopIn = new ExpandCollapseAnimation(mNotFoundMessageMarginTop, 0, marginTop);
		mNotFoundMessageMarginTopIn.setDuration(200);
		mNotFoundMessageMarginTopIn.setInterpolator(new DecelerateInterpolator(2f));
		
		mNotFoundMessageMarginTopOut = new ExpandCollapseAnimation(mNotFoundMessageMarginTop, marginTop, 0);
		mNotFoundMessageMarginTopOut.setDuration(200);
		mNotFoundMessageMarginTopOut.setInterpolator(new DecelerateInterpolator(2f));
		
		mNotFoundMessageMarginBottomIn = new ExpandCollapseAnimation(mNotFoundMessageMarginBottom, 0, marginBottom);
		mNotFoundMessageMarginBottomIn.setDuration(200);
		mNotFoundMessageMarginBottomIn.setInterpolator(new DecelerateInterpolator(2f));
		
		mNotFoundMessageMarginBottomOut = new ExpandCollapseAnimation(mNotFoundMessageMarginBottom, marginBottom, 0);
		mNotFoundMessageMarginBottomOut.setDuration(200);
		mNotFoundMessageMarginBottomOut.setInterpolator(new DecelerateInterpolator(2f));
	}
	
	/**
	 * Called from onResume and the link's release handler; restores the unpressed background.
	 */
	private void resetOrderCatalogueLink() {
		findViewById(R.id.order_from_catalogue_layout_order_catalogue).setBackgroundResource(R.drawable.general_list_item_alt_unselected_bg);
	}
	
	/**
	 * Switches the find label to its searching text and starts the spinner frames.
	 */
	private void showCustomLoadingSpinner() {
		((TextView)findViewById(R.id.order_from_catalogue_textview_find)).setText(
				Texts.get(mContext, "catalogue.order.from.find.button.title.searching"));
		
		// Get reference to ImageView
		ImageView loadingSpinner = (ImageView)findViewById(R.id.order_from_catalogue_imageview_spinner);
		loadingSpinner.setVisibility(View.VISIBLE);
		
		// Start animation
		AnimationDrawable drawable = (AnimationDrawable)loadingSpinner.getDrawable();
		drawable.start();
	}
	
	/**
	 * Restores the find label and stops and hides the spinner; onResume calls this on every
	 * resume, even when no search ran.
	 */
	private void hideCustomLoadingSpinner() {
		((TextView)findViewById(R.id.order_from_catalogue_textview_find)).setText(
				Texts.get(mContext, "catalogue.order.from.find.button.title"));
		
		// Stop animation
		ImageView loadingSpinner = (ImageView)findViewById(R.id.order_from_catalogue_imageview_spinner);
		((AnimationDrawable)loadingSpinner.getDrawable()).stop();
		
		loadingSpinner.setVisibility(View.GONE);
	}
	
	/**
	 * mAborted is set before the activity finishes, so a search still in flight does not open the
	 * product viewer.
	 */
	@Override
	public void onBackPressed() {
		// If the main menu is closed (not open), back pressed shall abort the entire activity
		if (!((MainMenuBar)findViewById(R.id.order_from_catalogue_main_menu_bar)).closeMainMenu()) {
			mAborted = true;
			super.onBackPressed();
		}
	}
}
