package com.hm.features.loyalty.offer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.login.LoginFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;
import com.hm.widget.CircleView;
import com.hm.widget.ClubCardView;

/**
 * Detail screen for one loyalty offer passed in the arguments under EXTRA_OFFER; opens the redeem
 * flow from the use button and records interest in the offer when the view is built.
 */
public class LoyaltyOfferFragment extends HMFragment implements View.OnClickListener, TealiumPage {
    public static final String EXTRA_OFFER = "extra_offer_item";

    /**
     * Request code for the redeem screen; onActivityResult compares against it to tell its result
     * from others.
     */
    private static final int REQUEST_REDEEM_OFFER = 1337;

    private LoyaltyOfferItem mOffer;
    private Button mUseButton;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // getArguments() is dereferenced without a check, so this fragment must always be created
        // with an arguments bundle.
        mOffer = getArguments().getParcelable( EXTRA_OFFER );

        // With no offer there is nothing to show, so this hands over to the loyalty page and
        // returns no view.
        if ( mOffer == null ) {
            //No offer was passed, so redirect to the loyalty page through the router

            //Transfer the origin param into a new bundle for the router
            Router.Origin origin = (Router.Origin) getArguments().getSerializable( "com.hm.navigation.router.origin" );
            // A missing origin is treated as a deep link so the router always receives one.
            if ( origin == null ) {
                origin = Router.Origin.APP_DEEPLINK;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable( "com.hm.navigation.router.origin", origin );

            Router.gotoLink( getString( R.string.router_link_loyalty ), bundle, getActivity() );
            // The fragment closes itself, so the user does not land on an empty screen when coming
            // back from the loyalty page.
            finish();

            return null;
        }

        View view = inflater.inflate( R.layout.loyalty_offer, container, false );

        //Always show the club points expiry info
        view.findViewById( R.id.loyalty_offer_expiry_info_container ).setVisibility( View.VISIBLE );

        setupClubCard( container, view );

        // A non-empty not-enough-points text replaces the use button, so an offer the user cannot
        // afford never gets a click listener.
        String notEnoughPointsText = mOffer.getNotEnoughPointsText();
        if ( notEnoughPointsText == null || notEnoughPointsText.isEmpty() ) {
            //we show the use button instead!
            view.findViewById( R.id.loyalty_offer_instruction_text ).setVisibility( View.VISIBLE );
            // mUseButton is only assigned on this branch and stays null when the not-enough-points
            // text is shown.
            mUseButton = view.findViewById( R.id.loyalty_offer_use_button );
            mUseButton.setOnClickListener( this );
            mUseButton.setVisibility( View.VISIBLE );
        } else {
            //show not enough points text instead
            TextView tv = view.findViewById( R.id.loyalty_offer_notenoughpoints_text );
            tv.setText( notEnoughPointsText );
            tv.setVisibility( View.VISIBLE );
        }

        updateOfferProperty( view, R.id.loyalty_offer_what_title, R.id.loyalty_offer_what_text, mOffer.getWhatText() );
        // The cost gets a "p" suffix, e.g. "500" is shown as "500p"; a null cost hides both the
        // title and the value.
        updateClubPointsOfferProperty( view, R.id.loyalty_offer_cost_title, R.id.loyalty_offer_cost_text, mOffer.getPointsImpact() );
        updateOfferProperty( view, R.id.loyalty_offer_valid_until_title, R.id.loyalty_offer_valid_until_text, mOffer.getEndDate() );
        // Title and text ids are the same here, so a single view carries the conditions and is
        // shown or hidden by itself.
        updateOfferProperty( view, R.id.loyalty_offer_textview_conditions, R.id.loyalty_offer_textview_conditions, mOffer.getConditionsText() );

        updateOfferProperty( view, R.id.loyalty_offer_textview_online_conditions, R.id.loyalty_offer_textview_online_conditions, mOffer.getOnlineConditionsText() );

        updateOfferProperty( view, R.id.loyalty_offer_redeem_title, R.id.loyalty_offer_redeem_text, mOffer.getRedeemText() );

        updatePromotionalMarker( view, mOffer );

        updateTextView( view, R.id.loyalty_listitem_title, mOffer.getTitle() );
        updateTextView( view, R.id.loyalty_listitem_vignette, mOffer.getVignette() );
        updateTextView( view, R.id.loyalty_listitem_preamble, mOffer.getPreamble() );

        loadImage( view, R.id.loyalty_offer_image, R.id.loyalty_offer_image_placeholder, mOffer.getDetailImageUrl() );

        // Runs every time the view is created, including after a configuration change, so the
        // interest post can be sent more than once per offer.
        postInterestedInOffer( mOffer );

        return view;
    }

    /**
     * The marker appears only when a promotional title exists; the colour is white on black unless
     * the offer asks for exactly "white", which inverts it.
     */
    private void updatePromotionalMarker( View view, LoyaltyOfferItem offer ) {
        CircleView circleView = view.findViewById( R.id.loyalty_offer_promotional_marker );

        String promoText = offer.getPromotionalTitle();
        if ( promoText != null ) {
            String promoBgColor = offer.getPromotionalBgColor();

            TextView tv = view.findViewById( R.id.loyalty_offer_points_impact );
            // The constant is on the left so a null background colour just falls through to the
            // black marker.
            if ( LoyaltyOfferItem.PROMOTIONAL_BG_COLOR_WHITE.equals( promoBgColor ) ) {
                circleView.setColor( Color.WHITE );
                tv.setTextColor( Color.BLACK );
            } else {
                circleView.setColor( Color.BLACK );
                tv.setTextColor( Color.WHITE );
            }

            tv.setText( promoText );
            circleView.setVisibility( View.VISIBLE );
        } else {
            circleView.setVisibility( View.GONE );
        }
    }

    /**
     * A null text hides the view with GONE so it takes no layout space; an empty string is still
     * shown.
     */
    private void updateTextView( View view, int textViewId, String text ) {
        TextView tv = view.findViewById( textViewId );
        if ( text != null ) {
            tv.setText( text );
            tv.setVisibility( View.VISIBLE );
        } else {
            tv.setVisibility( View.GONE );
        }
    }

    /**
     * Setup the club card, if the user has one stored
     *
     * @param container The Activity or Fragment container
     * @param view      The main view
     */
    private void setupClubCard( ViewGroup container, View view ) {
        //Get the ClubCardNumber in order to display it too!
        String clubCardNumber = ClubCardStorage.getClubCard( container.getContext() );
        // Without a stored club card number the card view is removed from the layout.
        if ( clubCardNumber == null ) {
            view.findViewById( R.id.loyalty_club_card ).setVisibility( View.GONE );
        } else {
            ClubCardView clubCardView = view.findViewById( R.id.loyalty_club_card );
            clubCardView.setCardNumber( clubCardNumber );
            clubCardView.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void onClick( View v ) { //starts activity  for result to know when one has been selected for activation
        // Only one voucher may be active at a time, so an existing active voucher blocks the
        // redeem flow with an error dialog.
        if ( ActiveVoucherUtil.getActiveVoucher() != null ) {
            ErrorDialog.showBasicErrorDialog( getActivity(), null, Texts.get( mActivity, "club.voucher.haveActiveAlready" ), null );
            return;
        }

        final String title = Texts.get( mActivity, "club.voucher.confirm.title" );
        final String altMessage = Texts.get( mActivity, "club.voucher.confirm.altmessage" );
        final String confirmText = Texts.get( mActivity, "club.voucher.confirm.usebutton.title" );
        final String cancelText = Texts.get( mActivity, "general.cancel" );

        // Runs only when the user confirms in the question dialog; cancelling does nothing.
        Runnable saveFunction = new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent( mActivity.getApplicationContext(), RedeemOfferActivity.class );
                i.putExtra( "extra_offer_item_to_activate", mOffer );
                // The fragment's own startActivityForResult is used so the result comes back to
                // onActivityResult below.
                startActivityForResult( i, REQUEST_REDEEM_OFFER );

                // Passing -1 as the exit animation leaves this screen without its own outgoing
                // transition.
                mActivity.overridePendingTransition( R.anim.activity_pop_up_open, -1 );
            }
        };
        QuestionDialog.showQuestionDialog( mActivity, title, altMessage, confirmText, cancelText, saveFunction, null );
    }

    /**
     * Every result apart from the login request closes the details screen, including a cancel from
     * the redeem screen.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // The redeem screen asked for a login
        if ( REQUEST_REDEEM_OFFER == requestCode && 37707 == resultCode ) {
            // The fragment stays open here so the user returns to the offer after logging in.
            gotoLogin();
            return;
        }

        // Close the details screen otherwise.
        finish();
    }

    private void gotoLogin() {
        Bundle bundle = new Bundle();
        // specify the origin from which this login flow was started
        bundle.putInt( LoginFragment.EXTRA_LOGIN_ORIGIN, LoginFragment.ORIGIN_MY_HM );

        Router.gotoLink( getString( R.string.router_link_login ), bundle, getActivity() );
    }

    /**
     * Posts to the backend that the user is interested in the given offer.
     */
    private void postInterestedInOffer( final LoyaltyOfferItem offer ) {
        // Both the log label and the posted action say "INTERESTED"; the offer is recorded, not
        // redeemed.
        DebugUtils.log( "Trying to post redeem offer: ", "INTERESTED" );

        // The request is executed on a plain background thread; its parser result is not read and
        // no failure reaches the user.
        new Thread( new Runnable() {
            @Override
            public void run() {
                // getString and mActivity are read from the background thread, so they need the
                // fragment still attached when the thread runs.
                String params = getString( R.string.params_loyalty, "INTERESTED", offer.getPropositionId() );

                RedeemOfferParser parser = new RedeemOfferParser();
                new HmRequest.Builder( mActivity ).post( params ).service( WebService.Service.LOYALTY_REDEEM )
                                                  .serviceArguments( offer.getRedeemLink() ).parser( parser ).create().execute();
            }
        } ).start();
    }

    /**
     * Adds the club points suffix to a club point offer at UI level and toggles the visibility of the text views.
     *
     * @param view        The view
     * @param titleViewId The ID of the title view
     * @param textViewId  The ID of the text view
     * @param text        The text, if available
     */
    private void updateClubPointsOfferProperty( View view, int titleViewId, int textViewId, String text ) {
        // The suffix is added only to a non-null text; null is passed on so the pair is hidden.
        String clubPointsText = text != null ? text + "p" : text;

        updateOfferProperty( view, titleViewId, textViewId, clubPointsText );
    }

    /**
     * Updates the UI for the given pair of title and text view ID with the given offer text.
     *
     * <p>Shows the title and text as long as the given offer text is not null, removes the UI elements from the layout otherwise.</p>
     *
     * @param view        The view
     * @param titleViewId The ID of the title view
     * @param textViewId  The ID of the text view
     * @param text        The text, if available
     */
    private void updateOfferProperty( View view, int titleViewId, int textViewId, String text ) {
        TextView textView = view.findViewById( textViewId );
        TextView titleView = view.findViewById( titleViewId );

        // Only null hides the pair; an empty string still shows the title with an empty value.
        if ( text != null ) {
            //show label+value
            textView.setText( text );
            textView.setVisibility( View.VISIBLE );
            titleView.setVisibility( View.VISIBLE );
        } else {
            //hide label+value
            textView.setVisibility( View.GONE );
            titleView.setVisibility( View.GONE );
        }

    }

    /**
     * Shows the placeholder until the image request finishes, then fades the placeholder out.
     */
    private void loadImage( View view, int imageViewId, int placeholderViewId, String imageUrl ) {
        final CancellableImageView imageView = view.findViewById( imageViewId );
        final ImageView placeHolderView = view.findViewById( placeholderViewId );

        // Cancels any earlier request on this image view so a late result cannot overwrite the new
        // one.
        imageView.cancelImageRequest();

        placeHolderView.clearAnimation();
        placeHolderView.setVisibility( View.VISIBLE );
        placeHolderView.invalidate();

        ImageLoader imageLoader = ImageLoader.getInstance( mActivity );
        final Animation loadAnimation = getImageAnimation( placeHolderView );
        imageLoader.load( WebviewURLBuilder.buildWebviewUrl( mActivity, imageUrl, false ) ).into( imageView, new ImageRequestCallback() {

            @Override
            public void onRequestCompleted( boolean success ) {
                // Runs on failure too, so the placeholder fades out and the page view is tracked
                // even when no image loaded.
                placeHolderView.startAnimation( loadAnimation );
                // The page view is tracked only once the image request completes, not when the
                // view is created.
                trackPageView( mOffer.getPageId(), mOffer.getPageCategory() );
            }
        } );
    }

    private Animation getImageAnimation( final ImageView placeHolderView ) {
        Animation loadAnimation = AnimationUtils.loadAnimation( mActivity, R.anim.product_listing_item_placeholder_fade_out );
        loadAnimation.setAnimationListener( new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd( Animation animation ) {
                // INVISIBLE instead of GONE keeps the placeholder's space, so the layout does not
                // shift after the fade.
                placeHolderView.setVisibility( View.INVISIBLE );
                placeHolderView.clearAnimation();
            }
        } );

        return loadAnimation;
    }

    /**
     * Tracks the page view of the offer details.
     *
     * @param pageId   the page id
     * @param category the page category
     */
    public void trackPageView( String pageId, String category ) {
        TealiumPageView tealiumTrackingPage = new TealiumPageView();
        tealiumTrackingPage.setPageId( pageId );
        tealiumTrackingPage.setPageCategory( category );
        TealiumUtil.trackPageView( tealiumTrackingPage );
    }
}
