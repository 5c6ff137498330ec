/*
 * Shows a loyalty offer as a voucher to redeem, with its texts, image, club card, barcode and
 * countdown, and turns it into a used voucher once its time runs out. onCreate reads either an
 * offer item or an already active voucher from the intent and fills the views. For a voucher the
 * backend has not confirmed, it also posts the redemption on a background thread. onResume fixes
 * the countdown start, activates the voucher through ActiveVoucherUtil when it is new, and
 * schedules an ExpireVoucherHandler message for the remaining time; onPause cancels that message
 * and the timer view. mStartTime is shared by these callbacks and kept across recreation through
 * the saved instance state.
 */
package com.hm.features.loyalty.offer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMProperties;
import com.hm.features.loyalty.ClubCardStorage;
import com.hm.features.loyalty.activevoucher.ActiveVoucher;
import com.hm.features.loyalty.activevoucher.ActiveVoucherUtil;
import com.hm.features.loyalty.activevoucher.VoucherTimerView;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.WebviewURLBuilder;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.widget.ClubCardView;
import com.hm.widget.TrueTypeButton;
import com.hm.widget.VoucherBarcodeView;

import java.lang.ref.WeakReference;

public class RedeemOfferActivity extends HMActivity implements View.OnClickListener, TealiumPage {

    /**
     * What code of the delayed expiry message sent to mHandler; onPause removes messages with this
     * code, so expiry only fires while the screen is resumed.
     */
    private static final int INVALIDATE_VOUCHER = 0;
    public static final String EXTRA_OFFER_ITEM_TO_ACTIVATE = "extra_offer_item_to_activate";
    public static final String EXTRA_ACTIVATE_VOUCHER = "extra_activated_voucher";
    /**
     * Result code set when the backend answers with a result other than RESPONSE_OK; the calling
     * screen receives it when this activity finishes.
     */
    public static final int RESULT_ERROR = 37707;
    private VoucherTimerView mActiveVoucherItemView;
    private ActiveVoucher mActiveVoucher;
    private LoyaltyOfferItem mLoyaltyOfferItem;
    private Handler mHandler;
    /**
     * Start of the voucher countdown, compared with SystemClock.elapsedRealtime in onResume; 0 or
     * less means not started, which makes onResume start the countdown and activate the voucher.
     */
    private long mStartTime = 0;
    private static final String SAVED_START_TIME = "savedStartTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_redeem_offer);

        // The offer extra wins when both extras are present; with only a voucher, the offer comes
        // from that voucher. With neither, the screen finishes and returns before any view code,
        // all of which dereferences mLoyaltyOfferItem.
        if (getIntent().hasExtra(EXTRA_OFFER_ITEM_TO_ACTIVATE)) {
            mLoyaltyOfferItem = getIntent().getParcelableExtra(EXTRA_OFFER_ITEM_TO_ACTIVATE);
        } else if (getIntent().hasExtra(EXTRA_ACTIVATE_VOUCHER)) {
            mActiveVoucher = getIntent().getParcelableExtra(EXTRA_ACTIVATE_VOUCHER);
            mLoyaltyOfferItem = mActiveVoucher.getLoyaltyOfferItem();
        } else {
            DebugUtils.warn("Both EXTRA_OFFER_ITEM_TO_ACTIVATE and EXTRA_ACTIVATE_VOUCHER was missing. Finishing.");
            finish();
            return;
        }
        findViewById(R.id.loyalty_offer_redeem_instructions).setVisibility(View.VISIBLE);
        setupOfferRemovalButton();
        findViewById(R.id.loyalty_offer_promotional_marker).setVisibility(View.GONE);
        setupClubCard(findViewById(R.id.loyalty_club_card));

        findViewById(R.id.loyalty_redeem_offer_button_close).setOnClickListener(this);
        View offerItemContainer = findViewById(R.id.loyalty_redeem_offer_container);

        offerItemContainer.findViewById(R.id.active_loyalty_offer_expiry_info_container).setVisibility(View.VISIBLE);
        updateTextView(offerItemContainer, R.id.loyalty_offer_what_text, mLoyaltyOfferItem.getWhatText());
        updateClubPointsTextView(offerItemContainer, R.id.loyalty_offer_cost_text, mLoyaltyOfferItem.getPointsImpact());
        updateTextView(offerItemContainer, R.id.loyalty_offer_textview_online_conditions, mLoyaltyOfferItem.getConditionsText());
        updateTextView(offerItemContainer, R.id.loyalty_offer_redeem_text, mLoyaltyOfferItem.getRedeemText());
        updateTextView(offerItemContainer, R.id.loyalty_listitem_title, mLoyaltyOfferItem.getTitle());
        updateTextView(offerItemContainer, R.id.loyalty_listitem_vignette, mLoyaltyOfferItem.getVignette());
        updateTextView(offerItemContainer, R.id.loyalty_listitem_preamble, mLoyaltyOfferItem.getPreamble());
        hideView(R.id.loyalty_offer_valid_until_text);
        hideView(R.id.loyalty_offer_valid_until_title);
        loadImage(offerItemContainer, R.id.loyalty_offer_image, R.id.loyalty_offer_image_placeholder, mLoyaltyOfferItem.getDetailImageUrl());

        // Only a voucher not yet confirmed by the backend is posted, and only on first creation,
        // not when the screen is recreated. An already active one keeps its original activation
        // time, so reopening the screen does not reset the countdown.
        if (mActiveVoucher == null || !mActiveVoucher.isActivatedInBackend()) {
            if (savedInstanceState == null) {
                postRedeemOffer(mLoyaltyOfferItem);
            }
        } else {
            mStartTime = mActiveVoucher.getActivatedTime();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreate and before onResume, so a recreated screen keeps its countdown
            // instead of restarting it; the default 0 counts as not started.
            mStartTime = savedInstanceState.getLong(SAVED_START_TIME, 0);
        }
    }

    private void setupOfferRemovalButton() {
        // Boolean.parseBoolean gives false for null or any text other than "true", so the remove
        // button then keeps its layout visibility.
        boolean couponFeatureEnabled = Boolean.parseBoolean(HMProperties.getProperty(this, getString(R.string.property_loyalty_voucher_manualremove_enabled)));
        if (!couponFeatureEnabled) {
            return;
        }
        TrueTypeButton removeVoucherButton = (TrueTypeButton) findViewById(R.id.offer_removal_button);
        removeVoucherButton.setText(Texts.get(this, "club.voucher.remove.title"));
        removeVoucherButton.setVisibility(View.VISIBLE);
        removeVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveActiveVoucherDialogBuilder removeActiveVoucherDialogBuilder = new RemoveActiveVoucherDialogBuilder(RedeemOfferActivity.this);
                removeActiveVoucherDialogBuilder.setPositiveButtonOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // On confirm, the stored active voucher is cleared and the screen closes;
                        // the cancel button only dismisses the dialog.
                        ActiveVoucherUtil.clearActiveVoucher();
                        closeActivity();
                    }

                });
                AlertDialog alertDialog = removeActiveVoucherDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime counts from boot and does not follow wall-clock changes, so the
        // remaining time is not shifted by changing the device time.
        long currentTime = SystemClock.elapsedRealtime();

        // First resume of a new voucher: the countdown starts now and the voucher is stored as
        // active, then read back so mActiveVoucher matches what ActiveVoucherUtil holds.
        if (mStartTime <= 0) {
            mStartTime = currentTime;
            ActiveVoucherUtil.activateVoucher(mLoyaltyOfferItem);
            mActiveVoucher = ActiveVoucherUtil.getActiveVoucher();
        }

        // Both setups read the active voucher from ActiveVoucherUtil, so they must run after the
        // activation above.
        setupVoucherBarcode();
        setupVoucherTimer();

        // Example: with a 900000 ms expiration and mStartTime 1000000, a resume at 1600000
        // schedules expiry in 900000 - 600000 = 300000 ms, while a resume at 2000000 (past
        // 1900000) expires at once; exactly at the limit, the message is sent with a zero delay.
        if (currentTime > mStartTime + ActiveVoucherUtil.getVoucherExpirationTimeMillis(this)) {
          expireVoucher();
        } else {
            long durationTimeMillis = ActiveVoucherUtil.getVoucherExpirationTimeMillis(this) - (currentTime - mStartTime);

            // Created once and reused across resumes; it holds only a weak reference, so a pending
            // message does not keep a finished activity reachable.
            if (mHandler == null) {
                mHandler = new ExpireVoucherHandler(this);
            }
            mHandler.sendEmptyMessageDelayed(INVALIDATE_VOUCHER, durationTimeMillis);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mActiveVoucherItemView is assigned in setupVoucherTimer from onResume, which always runs
        // before onPause. The next onResume recomputes the remaining time from mStartTime and
        // reschedules.
        mActiveVoucherItemView.stopActiveVoucherTimer();

        if (mHandler != null) {
            mHandler.removeMessages(INVALIDATE_VOUCHER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back in onRestoreInstanceState so the countdown survives recreation.
            outState.putLong(SAVED_START_TIME, mStartTime);
        }
    }

    /**
     * Turns the screen into a used voucher and clears the stored active voucher; it runs from
     * onResume when time has already run out, or from ExpireVoucherHandler when the delayed
     * message arrives.
     */
    private void expireVoucher() {
        dimView(R.id.loyalty_offer_descriptive_texts_container);
        dimView(R.id.loyalty_offer_image);
        hideView(R.id.loyalty_offer_redeem_textview_valid_until);
        hideView(R.id.loyalty_offer_redeem_textview_preamble);
        hideView(R.id.offer_removal_button);
        hideView(R.id.voucher_timer_view);
        hideView(R.id.voucher_barcode_view);
        showView(R.id.loyalty_offer_redeem_voucher_used_text);
        ActiveVoucherUtil.clearActiveVoucher();
    }

    /**
     * hideView, showView and dimView search the whole activity layout, unlike updateTextView,
     * which searches only the given view.
     */
    private void hideView(int resId) {
        View view = findViewById(resId);
        view.setVisibility(View.GONE);
    }

    private void showView(int resId) {
        View view = findViewById(resId);
        view.setVisibility(View.VISIBLE);
    }

    private void dimView(int resId) {
        View view = findViewById(resId);
        view.setAlpha(0.57f);
    }

    private void updateTextView(View view, int resId, String text) {
        TextView textView = (TextView) view.findViewById(resId);
        // Only null hides the view; an empty string is still shown.
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void updateClubPointsTextView(View view, int resId, String text) {
        // Appends a "p" to the point cost, so "150" becomes "150p"; null stays null and hides the
        // view.
        updateTextView(view, resId, text != null ? text + "p" : text);
    }

    /**
     * Sends status ACCEPTED with the offer's proposition id to the loyalty redeem service, with
     * the offer's redeem link as service argument, on a new thread. A successful response leaves
     * the screen as it is.
     */
    private void postRedeemOffer(LoyaltyOfferItem item) {
        final LoyaltyOfferItem offer = item;
        final Activity mActivity = this;
        DebugUtils.log("Trying to post redeem offer: ", RedeemOfferParser.STATUS_ACCEPTED);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String params = getString(R.string.params_loyalty, RedeemOfferParser.STATUS_ACCEPTED, offer.getPropositionId());
                RedeemOfferParser resultParser = new RedeemOfferParser();
                // Status 0 means the request never reached the server
                if (new HmRequest.Builder(mActivity).post(params).service(WebService.Service.LOYALTY_REDEEM).serviceArguments(offer.getRedeemLink()).parser(resultParser).create().execute().getStatus() == 0) {
                    ErrorDialog.showNoConnectionToServerPopupAndFinish(mActivity);
                } else if (resultParser.getResultCode() != RedeemOfferParser.RESPONSE_OK) {
                    setResult(RESULT_ERROR);
                    finish();
                    overridePendingTransition(0, 0); //No fade animation on top
                }
            }
        });
        t.start();
    }

    private void setupClubCard(View rootView) {
        // The club card is shown only when a card number is stored; otherwise its view is hidden.
        String clubCardNo = ClubCardStorage.getClubCard(getApplicationContext());

        if (clubCardNo == null) {
            rootView.findViewById(R.id.loyalty_club_card).setVisibility(View.GONE);
        } else {
            ClubCardView clubCardView = (ClubCardView) rootView.findViewById(R.id.loyalty_club_card);
            clubCardView.setCardNumber(clubCardNo);
            clubCardView.setVisibility(View.VISIBLE);
        }
    }
    private void setupVoucherBarcode() {
        // Without an active voucher, the barcode view keeps its layout state; a voucher without a
        // barcode hides it.
        ActiveVoucher activeVoucher = ActiveVoucherUtil.getActiveVoucher();
        if (activeVoucher == null) {
            return;
        }
        String voucherBarcode = activeVoucher.getLoyaltyOfferItem().getBarcode();

        if (voucherBarcode == null) {
            findViewById(R.id.voucher_barcode_view).setVisibility(View.GONE);
        } else {
            VoucherBarcodeView voucherBarcodeView = (VoucherBarcodeView) findViewById(R.id.voucher_barcode_view);
            voucherBarcodeView.setVoucherBarcode(voucherBarcode);
            voucherBarcodeView.setVisibility(View.VISIBLE);
        }
    }

    private void loadImage(View containerView, int imageRes, int placeholderRes, String imageUrl) {
        final CancellableImageView imageView = (CancellableImageView) containerView.findViewById(imageRes);
        final ImageView placeHolderView = (ImageView) containerView.findViewById(placeholderRes);

        // Any earlier request on this image view is cancelled and the placeholder is shown again
        // before the new load starts.
        imageView.cancelImageRequest();
        placeHolderView.clearAnimation();
        placeHolderView.setVisibility(View.VISIBLE);
        placeHolderView.invalidate();

        ImageLoader imageLoader = ImageLoader.getInstance(this);
        final Animation animation = getImageAnimation(placeHolderView);
        imageLoader.load(WebviewURLBuilder.buildWebviewUrl(this, imageUrl, false))
                .into(imageView, new ImageRequestCallback() {

                    @Override
                    public void onRequestCompleted(boolean success) {
                        // Runs whether or not the load succeeded: the placeholder fades out and
                        // the offer's page view is tracked, so tracking waits for the image
                        // request to finish.
                        placeHolderView.startAnimation(animation);
                        trackPageView(mLoyaltyOfferItem.getPageId(), mLoyaltyOfferItem.getPageCategory());
                    }
                });
    }

    private void setupVoucherTimer() {
        // Looked up before the null check so onPause always has a view to stop, even without an
        // active voucher.
        mActiveVoucherItemView = (VoucherTimerView) findViewById(R.id.voucher_timer_view);
        if (ActiveVoucherUtil.getActiveVoucher() == null) {
            return;
        }
        mActiveVoucherItemView.setActiveVoucher(ActiveVoucherUtil.getActiveVoucher());
        mActiveVoucherItemView.startActiveVoucherTimer();
    }

    private Animation getImageAnimation(final ImageView placeHolderView) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.product_listing_item_placeholder_fade_out);
        animation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation finishedAnimation) {
                // INVISIBLE keeps the placeholder's space in the layout; clearing the animation
                // leaves no finished animation attached.
                placeHolderView.setVisibility(View.INVISIBLE);
                placeHolderView.clearAnimation();
            }
        });
        return animation;
    }

    @Override
    public void onBackPressed() {
        // Back, the close button and a confirmed removal all leave through closeActivity with the
        // same pop-up close animation.
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this activity as its click listener, so every click here
        // closes the screen.
        closeActivity();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.activity_pop_up_close);
    }

    public void trackPageView(String id, String category) {
        // Builds a page view from the offer's page id and category and hands it to TealiumUtil.
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(id);
        pageView.setPageCategory(category);
        TealiumUtil.trackPageView(pageView);
    }

    /**
     * Created in onResume on the main thread, so it handles messages there. If the activity has
     * already been collected, the message is ignored.
     */
    private static class ExpireVoucherHandler extends Handler {
        private final WeakReference<RedeemOfferActivity> mRedeemOfferActivityWeakReference;

        ExpireVoucherHandler(RedeemOfferActivity redeemActivity) {
            mRedeemOfferActivityWeakReference = new WeakReference<RedeemOfferActivity>(redeemActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RedeemOfferActivity redeemOfferActivity = mRedeemOfferActivityWeakReference.get();
            if (redeemOfferActivity != null) {
                redeemOfferActivity.expireVoucher();
            }
        }
    }
}
