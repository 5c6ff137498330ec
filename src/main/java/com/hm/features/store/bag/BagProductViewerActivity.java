/*
 * Shows the products of the shopping bag in a slider and lets the user delete an entry or change
 * its quantity, size or colour article; in non-transactional mode it only removes wishlist items
 * and updates their article. In transactional mode each change runs on a new background thread
 * that posts a request through a SuperParser into a BagProductInfoParser. It then returns to the
 * UI thread to refresh the quantity bubble, revert a failed change or report an error, and it
 * finishes when the parser reports modified rows. enableUIComponents(false) comes before each such
 * request and enableUIComponents(true) after it, while a timer-delayed spinner covers the control
 * being changed. Deletes and quantity changes set RESULT_SOMETHING_CHANGED for the caller.
 */
package com.hm.features.store.bag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.AbstractProductViewerActivity;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.features.store.productview.SelectorBubble;
import com.hm.features.store.view.ProductViewerActivity;
import com.hm.metrics.Metrics;
import com.hm.metrics.Metrics.Param;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.ViewHandler;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on AbstractProductViewerActivity, which supplies the slider, adapter, view handler, the
 * sTransactional flag and the fullscreen animations used here. Most getProduct() results are cast
 * to BagProduct, so the adapter must hold bag products.
 */
public class BagProductViewerActivity extends AbstractProductViewerActivity {

    /**
     * Bottom-bar control that opens the quantity bubble. Its clickable flag also serves as the
     * "product loaded and UI enabled" check that its touch and click callbacks read.
     */
    private View mQuantitySelectorButton;
    private SelectorBubble mQuantitySelectorBubble;
    /**
     * Id returned by mViewHandler.addView for the quantity bubble, used to show, hide and query it
     * through the handler.
     */
    protected int mViewIdQuantitySelector;
    /**
     * mQuantityCounter is the number inside the bubble and mQuantitySelectorButtonText the number
     * on the bottom-bar button. Both are written together after a successful quantity change.
     */
    private TextView mQuantityCounter, mQuantitySelectorButtonText;
    private View mMinusButton, mPlusButton;
    /**
     * Kept so animateInBars can reattach it after animateToFullScreen removes it. It stays null in
     * non-transactional mode.
     */
    private ExtendedTouchListener mSelectQuantityListener;
    private View mDeleteButton;
    /**
     * Kept so enableUIComponents can detach and reattach the delete action without building a new
     * listener.
     */
    private View.OnClickListener mDeleteButtonListener;
    private View mOfferInfoLayout;
    /**
     * Handler id of the offer message shown when an increase would change the price.
     */
    private int mViewIdOfferInfo;

    //In non-transactional mode the delete button is replaced by a wishlist star
    private ImageView mNtxDeleteStar;

    /**
     * Background behind the quantity button, switched between the normal and pressed drawables by
     * the touch callbacks and reset whenever the bubble hides.
     */
    private ImageView mQuantitySelectorPressedState;

    /**
     * Image selector area that fades together with the bottom bar on fullscreen transitions.
     */
    private View mSelectImageLayout;

    /**
     * Creates the adapter before super.onCreate so it exists when the superclass sets up. The null
     * check keeps an adapter that is already set. Position and first image type come from extras
     * keyed with the abstract viewer's names, and the position defaults to 0.
     */
    protected void onCreate( Bundle savedInstanceState ) {
        setContentView( R.layout.bag_viewer );

        // Application context used by the managers, parsers and metrics calls, including those
        // made from background threads.
        mContext = getApplicationContext();

        setCanSelectUnavailable( false );

        int index = getIntent().getIntExtra( "com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", 0 );
        String size = getIntent().getStringExtra( "com.hm.features.store.productview.abstractproductvieweractivity.extra_first_image_type" );

        if( mAdapter == null ) {
            Display display = getWindowManager().getDefaultDisplay();
            mAdapter = new BagProductViewerAdapter( mContext, size, index, display.getWidth(), display.getHeight() );
        }

        super.onCreate( savedInstanceState );

        //get pointers to resources
        mQuantitySelectorButton = findViewById( R.id.bag_viewer_viewgroup_quantity );
        // The button stays inert until setExtraData reports that the current product's details are
        // in.
        mQuantitySelectorButton.setClickable( false );
        mQuantityCounter = (TextView) findViewById( R.id.bag_viewer_textview_quantity_counter );
        mQuantitySelectorBubble = (SelectorBubble) findViewById( R.id.bag_viewer_quantity_selector_bubble );
        mQuantitySelectorButtonText = (TextView) findViewById( R.id.bag_viewer_textview_selected_quantity );
        mNtxDeleteStar = (ImageView) findViewById( R.id.bag_viewer_imageview_star );
        mDeleteButton = findViewById( R.id.bag_viewer_imageview_delete_button );
        mSelectImageLayout = findViewById( R.id.abstract_viewer_viewgroup_images );

        //pointer to delete icon
        if( sTransactional ) {
            mDeleteButtonListener = new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    deleteProduct();
                }
            };
            mDeleteButton.setOnClickListener( mDeleteButtonListener );
            // Stays disabled until setExtraData runs; currentViewChanged re-evaluates it each time
            // the slider moves.
            mDeleteButton.setEnabled( false );
        } else {
            // Non-transactional mode uses the star below as its delete control.
            mDeleteButton.setVisibility( View.GONE );
        }

        mViewIdOfferInfo = mViewHandler.addView( findViewById( R.id.bag_viewer_layout_offer_message ) );
        mOfferInfoLayout = findViewById( R.id.bag_viewer_layout_offer_message_area );
        // The offer area takes taps only while the handler shows it, so its click listener cannot
        // fire while the message is hidden.
        mViewHandler.subscribeToViewStatus( mViewIdOfferInfo, new ViewHandler.ViewHandlerListener() {

            @Override
            public void onViewVisible() {
                mOfferInfoLayout.setClickable( true );
            }

            @Override
            public boolean onHidingView() {
                mOfferInfoLayout.setClickable( false );
                return true;
            }
        } );

        mQuantitySelectorPressedState = (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_pressedstate );

        //initialize view status manager
        mViewIdQuantitySelector = mViewHandler.addView( findViewById( R.id.bag_viewer_quantity_selector_bubble ) );

        //subscribe to view status changes
        mViewHandler.subscribeToViewStatus( mViewIdQuantitySelector, new ViewHandler.ViewHandlerListener() {

            @Override
            public void onViewVisible() {

            }

            @Override
            public boolean onHidingView() {
                // Restores the unpressed background, because touch cancel keeps the pressed image
                // while the bubble is open.
                mQuantitySelectorPressedState.setImageResource( R.drawable.shop_item_details_bottom_bar_item_bg );
                // The hook's answer goes back to the handler. With the default true, the bubble
                // and both buttons stop taking taps until showQuantitySelector makes them
                // clickable again.
                if( hidingQuantitySelector() ) {
                    mQuantitySelectorBubble.setClickable( false );
                    mPlusButton.setClickable( false );
                    mMinusButton.setClickable( false );
                    return true;
                }
                return false;
            }
        } );

        //view bubble click listeners
        if( sTransactional ) {
            // Callbacks in order: touch down, touch up, touch cancel, click. The pressed image
            // survives touch up, is cleared on cancel only when the bubble is closed, and is
            // otherwise cleared by the hiding listener.
            mSelectQuantityListener = new ExtendedTouchListener( new Runnable() {

                //touch down
                @Override
                public void run() {
                    //avoids showing pressed state colors when button is disabled
                    if( mQuantitySelectorButton.isClickable() ) {
                        mQuantitySelectorPressedState.setImageResource( R.drawable.shop_item_details_bottom_bar_item_bg_pressed );
                    }
                }
            }, new Runnable() {

                //touch up
                @Override
                public void run() {
                    //do nothing
                }
            }, new Runnable() {

                //touch cancel
                @Override
                public void run() {
                    // While the bubble is open the pressed look is kept to match it.
                    if( mQuantitySelectorButton.isClickable() && !mViewHandler.isViewVisible( mViewIdQuantitySelector ) ) {
                        mQuantitySelectorPressedState.setImageResource( R.drawable.shop_item_details_bottom_bar_item_bg );
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    //avoids trying to display the selector when the button is disabled
                    if( mQuantitySelectorButton.isClickable() ) {
                        // Each tap toggles the bubble between shown and hidden.
                        if( mViewHandler.isViewVisible( mViewIdQuantitySelector ) ) {
                            hideQuantitySelector();
                        } else {
                            showQuantitySelector();
                        }
                    }
                }
            } );
            mQuantitySelectorButton.setOnTouchListener( mSelectQuantityListener );
        } else {
            mNtxDeleteStar.setVisibility( View.VISIBLE );
            // The star listener takes three callbacks: touch down, touch up or cancel, and click.
            // Each one checks isEnabled, which stays false until setExtraData.
            ExtendedTouchListener ntxDeleteListener = new ExtendedTouchListener( new Runnable() {

                @Override
                public void run() {
                    //touch down
                    if( mNtxDeleteStar.isEnabled() ) {
                        mNtxDeleteStar.setImageResource( R.drawable.shop_item_details_button_add_to_wishlist_pressed );
                    }
                }
            }, new Runnable() {

                @Override
                public void run() {
                    //touch up or cancel
                    if( mNtxDeleteStar.isEnabled() ) {
                        mNtxDeleteStar.setImageResource( R.drawable.shop_item_details_button_add_to_wishlist_selected );
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    //click
                    if( mNtxDeleteStar.isEnabled() ) {
                        deleteProduct();
                    }
                }
            } );

            mNtxDeleteStar.setOnTouchListener( ntxDeleteListener );
            mNtxDeleteStar.setEnabled( false );

            // The quantity display and its pressed background are hidden in this mode.
            mQuantitySelectorPressedState.setVisibility( View.GONE );
            ( findViewById( R.id.bag_viewer_layout_quantity_current) ).setVisibility( View.GONE );
        }

        // The bubble itself takes no taps; only its plus and minus children act.
        mQuantitySelectorBubble.setOnClickListener( null );
        mQuantitySelectorBubble.setClickable( false );

        //plus button
        mPlusButton = findViewById( R.id.bag_viewer_layout_quantity_plus );
        mPlusButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                increaseQuantitiy();
            }
        } );
        // Plus and minus stay inert until showQuantitySelector opens the bubble.
        mPlusButton.setClickable( false );

        //minus button
        mMinusButton = findViewById( R.id.bag_viewer_layout_quantity_minus );
        mMinusButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                decreaseQuantity();
            }
        } );
        mMinusButton.setClickable( false );

        keepAvailability( true );

        // Must run before any quantity, size or article change. The spinner show and hide paths
        // use the animations and the end listener prepared there.
        setupLoadingSpinner();

        // Default result. Deletes and quantity changes overwrite it with RESULT_SOMETHING_CHANGED.
        setResult( Activity.RESULT_OK );
    }

    /**
     * Stops the slider before the activity stops; the null check covers a slider that was never
     * created.
     */
    protected void onStop() {
        if( mSlider != null ) {
            mSlider.onStop();
        }
        super.onStop();
    }

    /**
     * Runs once the current product's details are available. It enables the delete control, writes
     * the bag quantity on the button and unlocks the quantity button. Availability is refreshed
     * only for available products in transactional mode.
     */
    protected void setExtraData( Product product ) {
        super.setExtraData( product );

        if( sTransactional ) {
            mDeleteButton.setEnabled( true );
        } else {
            mNtxDeleteStar.setEnabled( true );
        }
        setQuantityText();

        mQuantitySelectorButton.setClickable( true );

        if( sTransactional && product.isAvailable() ) {
            updateAvailability();
        }
    }

    /**
     * The number comes from the product's bag entry; an entry holding 2 pieces shows "2".
     */
    protected void setQuantityText() {
        mQuantitySelectorButtonText.setText( Integer.toString( ( (BagProduct) getProduct() ).getBagEntry().getQuantity() ) );
    }

    protected void hideExtraData() {
        super.hideExtraData();

        // Blanks the button so the previous product's quantity is not left on it.
        mQuantitySelectorButtonText.setText( "" );
    }

    /**
     * When the slider moves, delete is enabled only if the new product already has its additional
     * info. The quantity button is locked until setExtraData unlocks it again.
     */
    public void currentViewChanged( int newCurrent ) {
        if( getProduct().hasAdditionalInfo() ) {
            if( sTransactional ) {
                mDeleteButton.setEnabled( true );
            } else {
                mNtxDeleteStar.setEnabled( true );
            }

        } else {
            if( sTransactional ) {
                mDeleteButton.setEnabled( false );
            } else {
                mNtxDeleteStar.setEnabled( false );
            }
        }
        mQuantitySelectorButton.setClickable( false );

        super.currentViewChanged( newCurrent );
    }

    /**
     * Transactional only. Reads the product at the slider's current position from the adapter and
     * shows its estimated delivery date through the "bag.viewer.availability" text. In fullscreen
     * mode 1 the availability view is only marked persistent; otherwise it is shown persistently
     * unless it already is.
     */
    protected void updateAvailability() {
        if( sTransactional ) {
            BagProduct p = (BagProduct) mAdapter.getItem( mSlider.getCurrentPosition() );
            String date = p.getBagEntry().getEstimatedDeliveryDate();

            mAvailabilityTextView.setAvailability( Texts.get( getApplicationContext(), "bag.viewer.availability", date ), date );
            if( mFullscreenMode == 1 ) {
                mViewHandler.setPersistentView( mViewIdAvailability );
            } else if( !mViewHandler.isShowingViewPersistently( mViewIdAvailability ) ) {
                mViewHandler.showViewPersistently( mViewIdAvailability );
            }
        }
    }

    /**
     * Transactional delete runs the bag removal on a new thread. On a null error it posts a
     * BAG_VIEWER_DELETE metric, sets the changed result and finishes; otherwise it shows the error
     * dialog. Non-transactional removal runs on the calling thread and finishes at once.
     */
    protected void deleteProduct() {
        final BagProduct product = (BagProduct) getProduct();

        if( sTransactional ) {

            new Thread( new Runnable() {

                @Override
                public void run() {
                    HMError e = BagManager.removeItem( mContext, product.getBagEntry() );
                    if( e == null ) {
                        //send metrics update on successful delete
                        ArrayList<Param> params = new ArrayList<Metrics.Param>();
                        params.add( new Param( "_a1", product.getProductCode() ) );
                        params.add( new Param( "_a2", LocalizationFramework.getLocaleCountry( mContext ) ) );
                        // Size and colour are joined with " : ", so size code "M" and colour code
                        // "09" give "M : 09".
                        params.add( new Param( "_a3", product.getSize().code + " : " + product.getCurrentArticle().colorCode ) );

                        Metrics.post( Metrics.Event.BAG_VIEWER_DELETE, params );

                        setResult( RESULT_SOMETHING_CHANGED );
                        finish();
                    } else {
                        ErrorDialog.showSmartErrorDialog( BagProductViewerActivity.this, e, false );
                    }
                }
            } ).start();

        } else {
            WishlistManager.removeItem( mContext, product.getCurrentArticle().articleCode );

            setResult( RESULT_SOMETHING_CHANGED );
            finish();
        }
    }

    protected void increaseQuantitiy() {
        // The result is marked changed before the state check, so even a refused increase reports
        // a change.
        setResult( RESULT_SOMETHING_CHANGED );
        // The bag entry's increaseable state picks the path: "INCREASABLE_DIFF_PRICE" shows the
        // offer message, "NON_INCREASABLE" shows a toast, and any other value sends the increase
        // request.
        if( "INCREASABLE_DIFF_PRICE".equals( ( (BagProduct) getProduct() ).getBagEntry().getIncreaseableState() ) ) {
            TextView message = (TextView) findViewById( R.id.bag_viewer_textview_offer_message_text );
            message.setText( ( (BagProduct) getProduct() ).getBagEntry().getOfferDescription() );

            mViewHandler.showView( mViewIdOfferInfo );
            // Tapping the message opens the regular product viewer with a copy of the product
            // without its offer. Each call installs a new listener in place of the last one.
            mOfferInfoLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Intent intent = new Intent( mContext, ProductViewerActivity.class );
                    intent.putExtra( "com.hm.features.store.view.productvieweractivity.extra_single_product", getProduct().copyWithoutOffer() );
                    startActivity( intent );
                }
            } );
        } else if( "NON_INCREASABLE".equals( ( (BagProduct) getProduct() ).getBagEntry().getIncreaseableState() ) ) {
            showMessageToast( Texts.get( getApplicationContext(), "bag.increase.qty.not.allowed" ) );
        } else {
            // Locks the controls until the UI-thread callback re-enables them, so no second
            // request can start in between.
            enableUIComponents( false );
            new Thread( new Runnable() {

                @Override
                public void run() {
                    final BagProduct product = (BagProduct) getProduct();
                    // The request blocks on this thread; all view changes are posted to the UI
                    // thread below.
                    final HMError e = synchronizeQuantityChange( true, product );

                    runOnUiThread( new Runnable() {

                        @Override
                        public void run() {
                            if( e == null ) {

                                BagEntry bagEntry = product.getBagEntry();
                                int quantity = product.getBagEntry().getQuantity();

                                mQuantityCounter.setText( Integer.toString( quantity ) );
                                // Minus and the plus icon follow the states now in the bag entry;
                                // for example, an entry that is no longer decreaseable disables
                                // minus.
                                mMinusButton.setEnabled( bagEntry.isDecreaseable() );
                                if( bagEntry.getIncreaseableState().equals( "INCREASABLE" ) ) {
                                    ( (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_plus ) )
                                            .setImageResource( R.drawable.bag_viewer_plus_button );
                                } else {
                                    ( (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_plus ) )
                                            .setImageResource( R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled );
                                }

                                mQuantitySelectorButtonText.setText( Integer.toString( quantity ) );

                            } else {
                                // On failure the bubble closes before the error is reported.
                                hideQuantitySelector();
                                handleError( e );
                            }

                            // Runs on both outcomes, so the spinner is taken down and the controls
                            // unlocked whether or not the request succeeded.
                            hideCustomLoadingSpinner();
                            enableUIComponents( true );
                        }
                    } );
                }
            } ).start();

            // Started after the thread with the resource delay, so a quick reply cancels the timer
            // before the spinner appears.
            showCustomLoadingSpinner( R.id.bag_viewer_imageview_quantity_spinner, R.id.bag_viewer_layout_quantity_current, true );
        }
    }

    /**
     * Same flow as the plain increase path, using the decrease service and with no state check
     * before sending.
     */
    protected void decreaseQuantity() {
        setResult( RESULT_SOMETHING_CHANGED );
        enableUIComponents( false );
        new Thread( new Runnable() {

            @Override
            public void run() {
                final BagProduct product = (BagProduct) getProduct();
                final HMError e = synchronizeQuantityChange( false, product );

                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {
                        if( e == null ) {

                            BagEntry bagEntry = product.getBagEntry();
                            int quantity = product.getBagEntry().getQuantity();

                            mQuantityCounter.setText( Integer.toString( quantity ) );
                            mMinusButton.setEnabled( bagEntry.isDecreaseable() );
                            if( bagEntry.getIncreaseableState().equals( "INCREASABLE" ) ) {
                                ( (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_plus ) ).setImageResource( R.drawable.bag_viewer_plus_button );
                            } else {
                                ( (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_plus ) )
                                        .setImageResource( R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled );
                            }

                            mQuantitySelectorButtonText.setText( Integer.toString( quantity ) );

                        } else {
                            hideQuantitySelector();
                            handleError( e );
                        }
                        hideCustomLoadingSpinner();
                        enableUIComponents( true );
                    }
                } );
            }
        } ).start();

        showCustomLoadingSpinner( R.id.bag_viewer_imageview_quantity_spinner, R.id.bag_viewer_layout_quantity_current, true );
    }

    /**
     * Posts to the UI thread, so background threads can call it. Code 2003 opens an error dialog,
     * 2004 closes the viewer, a user-presentable error shows its own message, and any other error
     * shows the "general.something.wrong" text.
     */
    private void handleError( final HMError e ) {
        runOnUiThread( new Runnable() {

            @Override
            public void run() {
                if( e.getCode() == 2003 ) {
                    ErrorDialog.showSmartErrorDialog( BagProductViewerActivity.this, e, true );
                } else if( e.getCode() == 2004 ) {
                    finish();
                } else if( e.isUserPresentable() ) {
                    showMessageToast( e.getMessage() );
                } else {
                    showMessageToast( Texts.get( mContext, "general.something.wrong" ) );
                }
            }
        } );
    }

    /**
     * Code 5000 closes the viewer. Other errors are reported only while mShowingErrorDialog is
     * false, and the flag is set first so repeated errors do not stack.
     */
    @Override
    protected void handleServerError(HMError e) {
        if (e.getCode() == 5000) {
            finish();
        } else if (!mShowingErrorDialog) {
            mShowingErrorDialog = true;
            handleError( e );
        }
    }

    /**
     * Runs on a background thread and blocks on the post. The codes come from p's bag entry, while
     * the parser writes into getProduct(), whose additional info is cleared first. Returns null
     * after calling finish when rows were modified, or when the parser holds no error; callers
     * treat null as success.
     */
    private HMError synchronizeQuantityChange( boolean increaseQuantity, BagProduct p ) {

        WebService.Service service = increaseQuantity ? WebService.Service.SHOPPING_BAG_INCREASE_QUANTITY
                : WebService.Service.SHOPPING_BAG_DECREASE_QUANTITY;
        String bagId = BagManager.getBagIdParameter( mContext );

        SuperParser superParser = SuperParserFactory.create();
        BagProduct product = (BagProduct) getProduct();
        String activityArticleCode = p.getBagEntry().getActivityArticleNumber();
        String currentSize = p.getBagEntry().getStockSizeCode();
        product.clearAdditionalInfo();

        BagProductInfoParser bagProductInfo = new BagProductInfoParser( mContext, (BagProduct) getProduct() );

        // The resource is filled with the activity article number, the stock size code and a
        // suffix. The suffix is "&" plus the bag id parameter, or empty when there is none.
        String params = getString( R.string.change_quantity_content, activityArticleCode, currentSize, ( bagId != null ) ? "&" + bagId : "" );

        // postData's return value is unused here; the outcome is read from the parser.
        superParser.postData( mContext, service, params.getBytes(), bagProductInfo );
        HMError e = null;
        // Modified rows close the viewer; finish is called from this background thread.
        if( bagProductInfo.rowsModified() ) {
            finish();
        } else {
            e = bagProductInfo.getError();
        }
        return e;
    }

    /**
     * Only the transactional delete button fades and locks while details show, and
     * restoreAfterDetails undoes exactly that.
     */
    protected void hideForDetails() {
        if( sTransactional ) {
            mDeleteButton.setClickable( false );
            mDeleteButton.setAnimation( mFadeOutForFullscreenAnimation );
        }
    }

    protected void restoreAfterDetails() {
        if( sTransactional ) {
            mDeleteButton.setClickable( true );
            mDeleteButton.setAnimation( mFadeInFromFullscreenAnimation );
        }
    }

    /**
     * Fades out the bottom bar and image selector and detaches the quantity touch listener, so the
     * bubble cannot open in fullscreen. animateInBars reverses each step.
     */
    protected void animateToFullScreen( boolean showBars ) {
        mQuantitySelectorButton.setAnimation( mFadeOutForFullscreenAnimation );
        if( sTransactional ) {
            mDeleteButton.setAnimation( mFadeOutForFullscreenAnimation );
            mDeleteButton.setClickable( false );
        }
        mQuantitySelectorButton.setOnTouchListener( null );
        mQuantitySelectorButton.setClickable( false );
        mSelectImageLayout.setAnimation( mFadeOutForFullscreenAnimation );
    }

    protected void animateInBars() {
        mQuantitySelectorButton.setAnimation( mFadeInFromFullscreenAnimation );
        if( sTransactional ) {
            mDeleteButton.setAnimation( mFadeInFromFullscreenAnimation );
            mDeleteButton.setClickable( true );
        }
        // In non-transactional mode this listener is null, so the button gets no touch listener
        // back.
        mQuantitySelectorButton.setOnTouchListener( mSelectQuantityListener );
        mQuantitySelectorButton.setClickable( true );
        mSelectImageLayout.setAnimation( mFadeInFromFullscreenAnimation );
    }

    /**
     * Fills the bubble from the bag entry. Plus looks active only for the exact state
     * "INCREASABLE", so "INCREASABLE_DIFF_PRICE" also shows the disabled icon. The plus button
     * stays clickable so increaseQuantitiy can show the offer or the toast.
     */
    public void showQuantitySelector() {
        showQuantitySelector( ( (BagProduct) getProduct() ).getBagEntry().getIncreaseableState().equals( "INCREASABLE" ),
                ( (BagProduct) getProduct() ).getBagEntry().isDecreaseable(), ( (BagProduct) getProduct() ).getBagEntry().getQuantity() );
    }

    /**
     * Plain pass-through to the superclass.
     */
    protected Product getProduct() {
        return super.getProduct();
    }

    /**
     * Makes the bubble and its buttons clickable and points the bubble at the button's horizontal
     * middle; for example, left 120 and width 80 give a center of 160.
     */
    protected void showQuantitySelector( boolean increaseable, boolean decreaseable, int quantity ) {
        mQuantitySelectorBubble.setClickable( true );
        mPlusButton.setClickable( true );
        mMinusButton.setClickable( true );
        mQuantitySelectorBubble.setCenter( mQuantitySelectorButton.getLeft() + ( mQuantitySelectorButton.getWidth() / 2 ) );

        mQuantityCounter.setText( Integer.toString( quantity ) );
        mMinusButton.setEnabled( decreaseable );
        if( increaseable ) {
            ( (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_plus ) ).setImageResource( R.drawable.bag_viewer_plus_button );
        } else {
            ( (ImageView) findViewById( R.id.bag_viewer_imageview_quantity_plus ) )
                    .setImageResource( R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled );
        }

        // Hiding later goes through the onHidingView listener registered in onCreate.
        mViewHandler.showView( mViewIdQuantitySelector );
    }

    protected void hideQuantitySelector() {
        mViewHandler.hideView( mViewIdQuantitySelector );
    }

    /**
     * Hook for the hiding listener. Returning false keeps the bubble and its buttons clickable,
     * and that false is passed back to the handler.
     */
    protected boolean hidingQuantitySelector() {
        return true;
    }

    /**
     * Receives the size and article indexes active before the user's choice; the code treats -1 as
     * no change in that part. Non-transactional mode only refreshes the selector buttons and, for
     * a new article, updates the wishlist entry stored under the old article code.
     */
    protected void checkArticleSizeCombo( final Product p, final int oldSizeIndex, final int oldArticleIndex ) {
        if( !sTransactional ) {
            updateArticleAndSizeButtons( oldSizeIndex != -1, oldArticleIndex != -1 );
            if( oldArticleIndex != -1 && oldArticleIndex != p.getCurrentArticleIndex() ) {
                WishlistManager.updateItem( mContext, p, p.getArticles()[ oldArticleIndex ].articleCode );
            }
        } else {
            // Nothing is sent when neither index is set or the selection equals the old one, for
            // example oldSizeIndex 2 while the article's currentSize is still 2.
            if( ( oldSizeIndex == -1 && oldArticleIndex == -1 )
                    || ( oldSizeIndex != -1 && oldSizeIndex == p.getCurrentArticle().currentSize )
                    || ( oldArticleIndex != -1 && oldArticleIndex == p.getCurrentArticleIndex() ) ) {
                updateArticleAndSizeButtons( false, false );
                return;
            }

            enableUIComponents( false );
            new Thread( new Runnable() {

                @Override
                public void run() {

                    // method 2 marks a size change and 3 an article change. A size index wins when
                    // both are set, and method 0 with a null service skips the request.
                    WebService.Service service = null;
                    String params = "";
                    int method = 0;
                    final String bagId = BagManager.getBagIdParameter( mContext );

                    if( oldSizeIndex != -1 ) {
                        method = 2;

                        Product.ProductSize newSizeObject = p.getSize();
                        String newSize = newSizeObject.code;
                        String oldSize = p.getSizes()[ oldSizeIndex ].code;

                        service = WebService.Service.SHOPPING_BAG_CHANGE_SIZE;
                        // Format arguments are the activity article number, the new size code, the
                        // old size code and the optional bag id suffix.
                        params = getString( R.string.change_size_content, ( (BagProduct) p ).getBagEntry().getActivityArticleNumber(), newSize, oldSize,
                                ( bagId != null ) ? "&" + bagId : "" );

                    } else if( oldArticleIndex != -1 ) {
                        method = 3;

                        String oldActivityArticleCode = ( (BagProduct) p ).getBagEntry().getActivityArticleNumber();
                        service = WebService.Service.SHOPPING_BAG_CHANGE_ARTICLE;

                        // A missing current article or size makes building the parameters throw,
                        // which closes the viewer instead of sending.
                        try {
                            params = getString( R.string.change_article_content, p.getCurrentArticle().articleCode, oldActivityArticleCode,
                                    ( p.getSize() ).code, ( bagId != null ) ? "&" + bagId : "" );
                        } catch( NullPointerException e ) {
                            finish();
                            return;
                        }
                    }

                    if( service != null && method != 0 ) {
                        SuperParser superParser = SuperParserFactory.create();

                        BagProduct product = (BagProduct) getProduct();
                        // Clears the product's extra data so the parser fills it from this
                        // response.
                        product.clearAdditionalInfo();
                        BagProductInfoParser bagProductInfo = new BagProductInfoParser( mContext, product );

                        final int response = superParser.postData( mContext, service, params.getBytes(), bagProductInfo );

                        // Success closes the viewer from this background thread; only the other
                        // outcomes return to the UI thread.
                        if( bagProductInfo.rowsModified() ) {
                            finish();
                        } else {
                            final HMError e = bagProductInfo.getError();
                            runOnUiThread( new Runnable() {

                                @Override
                                public void run() {
                                    // An error reverts the selector to the old choice and reloads
                                    // the cleared product through the adapter.
                                    if( e != null ) {
                                        handleError( e );
                                        if( oldSizeIndex != -1 ) {
                                            revertSizeChange();
                                        } else {
                                            revertArticleChange();
                                        }
                                        BagProduct bp = (BagProduct) getProduct();
                                        bp.clearAdditionalInfo();
                                        ( (BagProductViewerAdapter) mAdapter ).reloadProduct( bp );
                                    } else {
                                        // With no parser error, a zero response from postData
                                        // shows the general error dialog and returns before the
                                        // spinner is hidden or the components re-enabled.
                                        if( response == 0 ) {
                                            ErrorDialog.showGeneralErrorDialog( BagProductViewerActivity.this, true );
                                            return;
                                        }
                                        // Otherwise the selector buttons and the current slider
                                        // page take on the new choice.
                                        updateArticleAndSizeButtons( oldSizeIndex != -1, oldArticleIndex != -1 );
                                        ( (ProductViewerItem) mSlider.getCurrentView() ).updateProduct();
                                        mCurrentSizeButton = getProduct().getCurrentArticle().currentSize;
                                    }

                                    //update size button state
                                    mCurrentSizeButton = getProduct().getCurrentArticle().currentSize;

                                    hideCustomLoadingSpinner();
                                    enableUIComponents( true );

                                    //call this anyway to update the view visuals
                                    updateAvailability();
                                }
                            } );
                        }
                    }
                }
            } ).start();

            // Size changes put the spinner over the current size button, and article changes over
            // the current article layout. Either way it appears without delay.
            int spinnerId = R.id.bag_viewer_imageview_size_spinner;
            int viewToHideId = mCurrentSizeButtonLayoutId;

            if( oldArticleIndex != -1 ) {
                spinnerId = R.id.bag_viewer_imageview_article_spinner;
                viewToHideId = R.id.bag_viewer_layout_article_current;
            }

            showCustomLoadingSpinner( spinnerId, viewToHideId, false );
        }
    }

    /**
     * Adds this screen's controls to the superclass toggle. The delete button loses its listener
     * rather than being disabled, so setEnabled is not touched here.
     */
    public void enableUIComponents( boolean enable ) {
        super.enableUIComponents( enable );
        mQuantitySelectorButton.setClickable( enable );
        mPlusButton.setClickable( enable );
        mMinusButton.setClickable( enable );
        if( sTransactional ) {
            mDeleteButton.setOnClickListener( enable ? mDeleteButtonListener : null );
        }
    }

    /**
     * Timer that delays the spinner. Each showCustomLoadingSpinner call replaces it, and
     * hideCustomLoadingSpinner cancels it.
     */
    private Timer mSpinnerTimer;
    /**
     * The spinner image in use and, below, the view it covers while it is shown.
     */
    private ImageView mLoadingSpinner;
    private View mViewToHide;

    /**
     * Fade animations loaded once by setupLoadingSpinner.
     */
    private Animation mProgressShowAnimation;
    private Animation mProgressHideAnimation;

    private void setupLoadingSpinner() {
        mProgressShowAnimation = AnimationUtils.loadAnimation( this, R.anim.progress_show );
        mProgressHideAnimation = AnimationUtils.loadAnimation( this, R.anim.progress_hide );

        // When the fade-out ends, the frame animation stops, the spinner hides and the covered
        // view comes back.
        mProgressHideAnimation.setAnimationListener( new ReducedAnimationListener() {

            @Override
            public void onAnimationEnd( Animation animation ) {
                ( (AnimationDrawable) mLoadingSpinner.getDrawable() ).stop();
                mLoadingSpinner.setVisibility( View.INVISIBLE );
                mViewToHide.setVisibility( View.VISIBLE );
            }
        } );
    }

    /**
     * On a Timer thread, after the resource delay or at once when showDelay is false, it picks the
     * spinner and covered view and clears any animation left on the previous spinner. The visible
     * changes are posted through showLoadingSpinner.
     */
    private void showCustomLoadingSpinner( final int spinnerId, final int viewToHideId, boolean showDelay ) {
        mSpinnerTimer = new Timer();
        mSpinnerTimer.schedule( new TimerTask() {

            public void run() {
                mViewToHide = findViewById( viewToHideId );
                if( mLoadingSpinner != null ) {
                    mLoadingSpinner.setAnimation( null );
                }

                mLoadingSpinner = (ImageView) findViewById( spinnerId );
                showLoadingSpinner( true );
            }
        }, ( showDelay ) ? getResources().getInteger( R.integer.loading_spinner_delay ) : 0 );
    }

    /**
     * Needs an earlier showCustomLoadingSpinner call, since mSpinnerTimer starts null. Cancelling
     * first stops a delayed spinner that has not run yet, and the hide then fades it only if it is
     * visible.
     */
    private void hideCustomLoadingSpinner() {
        mSpinnerTimer.cancel();
        showLoadingSpinner( false );
    }

    private void showLoadingSpinner( final boolean show ) {
        runOnUiThread( new Runnable() {

            @Override
            public void run() {
                if( mLoadingSpinner != null ) {
                    // Setting this drawable gives getDrawable the AnimationDrawable that the casts
                    // here and in the hide listener expect.
                    mLoadingSpinner.setImageResource( R.drawable.general_spinner_white );
                    if( show ) {
                        mViewToHide.setVisibility( View.INVISIBLE );
                        mLoadingSpinner.setVisibility( View.VISIBLE );
                        ( (AnimationDrawable) mLoadingSpinner.getDrawable() ).start();

                        // Only launch animation if there isn't one running already
                        if( mLoadingSpinner.getAnimation() != mProgressShowAnimation ) {
                            mLoadingSpinner.startAnimation( mProgressShowAnimation );
                        }
                    } else {
                        // Without this check, a spinner that never appeared would still run the
                        // fade-out.
                        if( mLoadingSpinner.getVisibility() == View.VISIBLE ) {
                            mLoadingSpinner.startAnimation( mProgressHideAnimation );
                        }
                    }
                }
            }
        } );
    }

    /**
     * Records in mBlockedViews only the controls that are clickable right now, so controls that
     * were already inert are not added.
     */
    protected void disableAdditionalViews() {
        if( mDeleteButton.isClickable() ) {
            mBlockedViews.add( mDeleteButton );
        }
        if( mQuantitySelectorButton.isClickable() ) {
            mBlockedViews.add( mQuantitySelectorButton );
        }
        if( mPlusButton.isClickable() ) {
            mBlockedViews.add( mPlusButton );
        }
        if( mMinusButton.isClickable() ) {
            mBlockedViews.add( mMinusButton );
        }
    }

    /**
     * The change-picture metric carries the product code and locale country; the colour and size
     * selection metrics below add the colour code or size code as "_a3".
     */
    protected void trackChangePicture() {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add( new Param( "_a1", getProduct().getProductCode() ) );
        params.add( new Param( "_a2", LocalizationFramework.getLocaleCountry( mContext ) ) );
        Metrics.post( Metrics.Event.BAG_VIEWER_CHANGE_PICTURE, params );
    }

    public void trackPageView() {
        Metrics.post( Metrics.Event.BAG_VIEWER_PV );
    }

    protected void trackShowDetails() {
        Metrics.post( Metrics.Event.BAG_VIEWER_PRODUCT_INFO_PV );
    }

    protected void trackArticleSelector() {
        Metrics.post( Metrics.Event.BAG_VIEWER_COLOR_SELECTOR_PV );
    }

    protected void trackArticleSelected() {
        Product p = getProduct();
        LinkedList<Param> params = new LinkedList<Param>();
        params.add( new Param( "_a1", p.getProductCode() ) );
        params.add( new Param( "_a2", LocalizationFramework.getLocaleCountry( mContext ) ) );
        params.add( new Param( "_a3", p.getCurrentArticle().colorCode ) );
        Metrics.post( Metrics.Event.BAG_VIEWER_COLOR_SELECTED, params );
    }

    protected void trackSizeSelector() {
        Metrics.post( Metrics.Event.BAG_VIEWER_SIZE_SELECTOR_PV );
    }

    protected void trackSizeSelected() {
        Product p = getProduct();
        LinkedList<Param> params = new LinkedList<Param>();
        params.add( new Param( "_a1", p.getProductCode() ) );
        params.add( new Param( "_a2", LocalizationFramework.getLocaleCountry( mContext ) ) );
        params.add( new Param( "_a3", p.getSize().code ) );
        Metrics.post( Metrics.Event.BAG_VIEWER_SIZE_SELECTED, params );
    }

    /**
     * Result code sent back after a delete or quantity change; RESULT_OK remains when neither
     * happened.
     */
    public static final int RESULT_SOMETHING_CHANGED = 89345;

}
