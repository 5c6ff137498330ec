/*
 * Shows the products in the shopping bag in a swipeable viewer and lets the user delete an item
 * and change its quantity, size or colour. In transactional mode each change is posted to a web
 * service on a new background thread through HmRequest. A BagProductInfoParser refills the current
 * BagProduct from the reply, and the result is applied on the UI thread, which updates the
 * counters and plus/minus state and hides the loading spinner. In the other mode a star button
 * removes the item through WishlistManager, and the quantity controls are hidden. Every request
 * disables the controls with enableUIComponents(false) and re-enables them when it ends. A spinner
 * temporarily takes the place of the control being changed, and a reply whose parser reports
 * modified rows finishes the fragment.
 */
package com.hm.features.store.bag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.data.BagEntry;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.features.store.bag.tracking.TrackableBagEntries;
import com.hm.features.store.bag.tracking.TrackableBagEntriesFactory;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.AbstractViewerFragment;
import com.hm.features.store.productview.ProductViewerItem;
import com.hm.features.store.productview.SelectorBubble;
import com.hm.metrics.telium.TealiumErrorUtil;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.components.Shop5Component;
import com.hm.metrics.telium.trackables.events.shopevents.AddToBagEvent;
import com.hm.metrics.telium.trackables.events.shopevents.ChangeColourBagEvent;
import com.hm.metrics.telium.trackables.events.shopevents.ChangeSizeBagEvent;
import com.hm.metrics.telium.trackables.events.shopevents.ReduceItemQuantityBagEvent;
import com.hm.navigation.Router;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.LegalUtil;
import com.hm.utils.ReducedAnimationListener;
import com.hm.utils.SpotlightMessageUtils;
import com.hm.utils.ViewHandler;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.Collections;

/**
 * Shopping bag fragment for viewing bag products
 */
public class BagProductViewerFragment extends AbstractViewerFragment {

    /**
     * Star image that acts as the delete control when not transactional; it stays disabled until
     * the product's extra data has been set.
     */
    private ImageView mNtxDeleteStar;
    /**
     * Kept together with the runnable so hideCustomLoadingSpinner can cancel a spinner display
     * that was posted but has not run yet.
     */
    private Handler mSpinnerHandler;
    private Runnable mSpinnerRunnable;
    /**
     * Kept so enableUIComponents can detach the delete listener while a request runs and attach it
     * again afterwards.
     */
    private View.OnClickListener mDeleteButtonListener;
    private View mSelectImageLayout;

    /**
     * Result code given to finishFragment on back; 0 by default, set to 4 by any quantity change
     * so the caller can tell the bag was changed.
     */
    protected int mResultCode;
    /**
     * When non-null, handleBack passes this bundle along with mResultCode.
     */
    protected Bundle mResultBundle;

    /**
     * Guards handleServerError so a GENERATED_ERROR finishes the fragment at most once.
     */
    private boolean mFinished;

    /**
     * Id returned by mViewHandler for the quantity bubble; used to show, hide and test the
     * visibility of the bubble.
     */
    protected int mViewIdQuantitySelector;

    /**
     * Created with the constructing thread's Looper; postFinishFragment posts through it so worker
     * threads can finish the fragment on that thread.
     */
    private Handler mHandler = new Handler();

    private SelectorBubble mQuantitySelectorBubble;
    private TextView mQuantitySelectorButtonText;
    private View mQuantitySelectorButton;
    private View mDeleteButton;
    private ImageView mQuantitySelectorPressedState;
    private TextView mQuantityCounter;
    private View mPlusButton;
    private View mMinusButton;
    /**
     * The spinner currently in use; each showCustomLoadingSpinner run replaces it.
     */
    private ImageView mLoadingSpinner;
    /**
     * The control the spinner temporarily replaces; made visible again when the hide animation
     * ends.
     */
    private View mViewToHide;
    /**
     * Id given by mViewHandler for the offer message shown when an extra unit costs a different
     * price.
     */
    private int mViewIdOfferInfo;
    private View mOfferInfoLayout;
    /**
     * Loaded once in setupLoadingSpinner; the hide animation carries the listener that restores
     * the replaced control.
     */
    private Animation mProgressShowAnimation;
    private Animation mProgressHideAnimation;

    public BagProductViewerFragment() {
        mResultCode = 0;
        mResultBundle = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation so a recreated view can finish again after a generated
        // server error.
        mFinished = false;
        mContext = getActivity().getApplicationContext();
        View v = inflater.inflate(R.layout.bag_viewer, container, false);

        LegalUtil.showOrHideLegalDisclaimer(mContext, v, R.id.legal_disclaimer);

        setCanSelectUnavailable(false);

        // Index of the product to open first; 0 when the argument is absent.
        int position = getArguments()
                .getInt("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", 0);

        // The adapter outlives view recreation, so it is built only once, sized to the display's
        // width and height.
        if (mAdapter == null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int showingWidth = display.getWidth();
            int showingHeight = display.getHeight();

            mAdapter = new BagProductViewerAdapter(mContext, position, showingWidth, showingHeight);
        }

        initUI(v);

        mQuantitySelectorButton = v.findViewById(R.id.bag_viewer_viewgroup_quantity);
        // The quantity button stays unclickable until setExtraData has the product's bag data to
        // show.
        mQuantitySelectorButton.setClickable(false);
        mQuantityCounter = (TextView) v.findViewById(R.id.bag_viewer_textview_quantity_counter);
        mQuantitySelectorBubble = (SelectorBubble) v.findViewById(R.id.bag_viewer_quantity_selector_bubble);
        mQuantitySelectorButtonText = (TextView) v.findViewById(R.id.bag_viewer_textview_selected_quantity);
        mNtxDeleteStar = (ImageView) v.findViewById(R.id.bag_viewer_imageview_star);
        mDeleteButton = v.findViewById(R.id.bag_viewer_imageview_delete_button);
        mSelectImageLayout = v.findViewById(R.id.abstract_viewer_viewgroup_images);

        // In transactional mode the delete button removes the item from the bag; it starts
        // disabled and is enabled in setExtraData.
        if (sTransactional) {
            mDeleteButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteProduct();
                }
            };
            mDeleteButton.setOnClickListener(mDeleteButtonListener);
            mDeleteButton.setEnabled(false);
        } else {
            mDeleteButton.setVisibility(View.GONE);
        }

        // The offer message area is clickable only while the handler shows it, so a tap can open
        // the offer product only when the message is visible.
        mViewIdOfferInfo = mViewHandler.addView(v.findViewById(R.id.bag_viewer_layout_offer_message));
        mOfferInfoLayout = v.findViewById(R.id.bag_viewer_layout_offer_message_area);
        mViewHandler.subscribeToViewStatus(mViewIdOfferInfo, new ViewHandler.ViewHandlerListener() {
            @Override
            public void onViewVisible() {
                if (!isFragmentStillActive()){
                    return;
                }
                mOfferInfoLayout.setClickable(true);
            }

            @Override
            public boolean onHidingView() {
                mOfferInfoLayout.setClickable(false);
                return true;
            }
        });

        mQuantitySelectorPressedState = (ImageView) v.findViewById(R.id.bag_viewer_imageview_quantity_pressedstate);

        // When the bubble is hidden, the pressed background is reset and the result of
        // hidingQuantitySelector() is returned to the handler; when that result is true, the
        // bubble and the plus and minus buttons also stop taking clicks.
        mViewIdQuantitySelector = mViewHandler.addView(mQuantitySelectorBubble);
        mViewHandler.subscribeToViewStatus(mViewIdQuantitySelector, new ViewHandler.ViewHandlerListener() {
            @Override
            public boolean onHidingView() {
                mQuantitySelectorPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                if (hidingQuantitySelector()) {
                    mQuantitySelectorBubble.setClickable(false);
                    mPlusButton.setClickable(false);
                    mMinusButton.setClickable(false);
                    return true;
                }
                return false;
            }

            @Override
            public void onViewVisible() {

            }
        });

        // The button toggles the bubble. The isClickable test ignores clicks while hideBars,
        // currentViewChanged or enableUIComponents have turned the button off.
        if (sTransactional) {
            mQuantitySelectorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQuantitySelectorButton.isClickable()) {
                        if (mViewHandler.isViewVisible(mViewIdQuantitySelector)) {
                            mQuantitySelectorPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg);
                            hideQuantitySelector();
                        } else {
                            mQuantitySelectorPressedState.setImageResource(R.drawable.shop_item_details_bottom_bar_item_bg_pressed);
                            showQuantitySelector();
                        }
                    }
                }
            });
        } else {
            // Without transactions the star deletes the wishlist entry, and the quantity pressed
            // state and current quantity layout are hidden.
            mNtxDeleteStar.setVisibility(View.VISIBLE);
            mNtxDeleteStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNtxDeleteStar.isEnabled()) {
                        mNtxDeleteStar.setImageResource(R.drawable.shop_item_details_button_add_to_wishlist_unselected_icon);
                        deleteProduct();
                    }
                }
            });
            mNtxDeleteStar.setEnabled(false);
            mQuantitySelectorPressedState.setVisibility(View.GONE);
            v.findViewById(R.id.bag_viewer_layout_quantity_current).setVisibility(View.GONE);
        }

        // The bubble only becomes clickable when showQuantitySelector displays it.
        mQuantitySelectorBubble.setOnClickListener(null);
        mQuantitySelectorBubble.setClickable(false);

        mPlusButton = v.findViewById(R.id.bag_viewer_layout_quantity_plus);
        mPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantitiy();
            }
        });
        mPlusButton.setClickable(false);

        mMinusButton = v.findViewById(R.id.bag_viewer_layout_quantity_minus);
        mMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseQuantity();
            }
        });
        mMinusButton.setClickable(false);
        keepAvailability(true);
        setupLoadingSpinner();

        // Marks the view as built for the base class once every field above is bound.
        mFragmentViewIsCreated = true;
        return v;
    }

    @Override
    public void onStop() {
        // The slider is stopped before the base class stops, and it is started only after the base
        // class has started.
        if (mSlider != null) {
            mSlider.onStop();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSlider != null) {
            mSlider.onStart();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Blocks clicks on the old view once it is destroyed; the null check covers a view that
        // was never created.
        if (mQuantitySelectorButton != null) {
            mQuantitySelectorButton.setClickable(false);
        }
    }

    /**
     * Runs once the product's additional data is available. It enables the delete control, shows
     * the quantity, and registers the current slide's marker view. The marker is added the first
     * time and replaced on later slides, so a single id always points at the marker on screen, and
     * that id is made persistent with priority 0.
     */
    @Override
    protected void setExtraData(Product p) {
        super.setExtraData(p);

        if (sTransactional) {
            mDeleteButton.setEnabled(true);
        } else {
            mNtxDeleteStar.setEnabled(true);
        }
        setQuantityText();

        View markerView = mSlider.getCurrentView().findViewById(R.id.abstract_viewer_image_visual_product_marker_container);
        if (mViewIdVisualMarker == -1) {
            mViewIdVisualMarker = mViewHandler.addView(markerView);
        } else {
            mViewHandler.replaceViewWithId(markerView, mViewIdVisualMarker);
        }
        mViewHandler.setPersistentView(mViewIdVisualMarker, 0);


        // Outside fullscreen mode 0, or when persistent views are prevented, every view except the
        // top-priority persistent one is hidden.
        if (mFullscreenMode == 0 || mPreventPersistentViews) {
            mViewHandler.hideAllViewsExceptHighestPriorityPersistent();
        }

        mQuantitySelectorButton.setClickable(true);

        // The delivery estimate is shown only for bag items that can be purchased.
        if (sTransactional) {
            if (p.isAvailableForPurchase()) {
                updateAvailability();
            }
        }

    }

    /**
     * Reads the quantity from the current product's BagEntry; the current product must be a
     * BagProduct.
     */
    protected void setQuantityText() {
        mQuantitySelectorButtonText.setText(Integer.toString(((BagProduct) getProduct()).getBagEntry().getQuantity()));
    }

    @Override
    protected void hideExtraData() {
        super.hideExtraData();
        mQuantitySelectorButtonText.setText("");
    }

    /**
     * On a slide change the delete control is enabled only if the new product already has
     * additional info; otherwise setExtraData enables it later. The quantity button is disabled
     * until setExtraData runs for the new product.
     */
    @Override
    public void currentViewChanged(int position) {
        if (getProduct().hasAdditionalInfo()) {
            if (sTransactional) {
                mDeleteButton.setEnabled(true);
            } else {
                mNtxDeleteStar.setEnabled(true);
            }
        } else {
            if (sTransactional) {
                mDeleteButton.setEnabled(false);
            } else {
                mNtxDeleteStar.setEnabled(false);
            }
        }
        mQuantitySelectorButton.setClickable(false);
        super.currentViewChanged(position);
    }

    /**
     * Takes the estimated delivery date from the bag entry at the slider's current position. In
     * fullscreen mode 1 the availability view is only marked persistent. Otherwise it is shown
     * persistently unless it is already being shown that way.
     */
    protected void updateAvailability() {
        if (sTransactional) {
            BagEntry bagEntry = ((BagProduct) mAdapter.getItem(mSlider.getCurrentPosition())).getBagEntry();
            String delDate = bagEntry.getEstimatedDeliveryDate();
            mAvailabilityTextView.setAvailability(Texts.get(mContext, "bag.viewer.availability", delDate), delDate);

            if (mFullscreenMode == 1) {
                mViewHandler.setPersistentView(mViewIdAvailability);
            } else {
                if (!mViewHandler.isShowingViewPersistently(mViewIdAvailability)) {
                    mViewHandler.showViewPersistently(mViewIdAvailability);
                }
            }

        }

    }


    /**
     * Safe to call from worker threads because it posts to mHandler; if the fragment has been
     * detached by the time the post runs, nothing happens.
     */
    private void postFinishFragment(final int resultCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).finishFragment(resultCode);
                }
            }
        });
    }

    /**
     * Transactional removal runs on a new thread. Success finishes the fragment with code 4. An
     * error shows a dialog on the UI thread, unless the fragment is inactive or a
     * finish-on-dismiss error dialog is already showing. The wishlist path removes by the current
     * article code and finishes at once on the calling thread.
     */
    protected void deleteProduct() {
        final BagProduct product = (BagProduct) getProduct();

        if (sTransactional) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final HMError error = BagManager.removeItem(mContext, product.getBagEntry());
                    if (error == null) {
                        postFinishFragment(4);
                    } else {
                        BagProductViewerFragment.this.runOnUiThread(() -> {
                            if (isFragmentStillActive() && !mShowingFinishOnDismissErrorDialog) {
                                ErrorDialog.showSmartErrorDialog(getActivity(), error, false);
                            }
                        });
                    }
                }

            }).start();
        } else {
            WishlistManager.removeItem(mContext, product.getCurrentArticle().articleCode);
            ((MainActivity) getActivity()).finishFragment(4);
        }
    }

    @SuppressLint("SetTextI18n")
    protected void increaseQuantitiy() {
        // Set before any branch, so back reports a change even when only the offer message or the
        // toast was shown.
        mResultCode = 4;
        String increaseableState = ((BagProduct) getProduct()).getBagEntry().getIncreaseableState();
        switch (increaseableState) {
            // An extra unit at a different price is not added. The offer description is shown
            // instead, and tapping it opens the viewer with a copy of the product that has no
            // offer.
            case "INCREASABLE_DIFF_PRICE":
                TextView offerMessageText = (TextView) getView().findViewById(R.id.bag_viewer_textview_offer_message_text);
                offerMessageText.setText(((BagProduct) getProduct()).getBagEntry().getOfferDescription());
                mViewHandler.showView(mViewIdOfferInfo);

                final BagProductViewerFragment self = this;
                mOfferInfoLayout.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("com.hm.features.store.view.productvieweractivity.extra_single_product",
                            self.getProduct().copyWithoutOffer());
                    Router.gotoLink(getString(R.string.router_link_viewer), bundle, mContext);
                });
                break;
            // The server disallows more units, so only a toast is shown.
            case "NON_INCREASABLE":
                showMessageToast("bag increase qty not allowed",
                        Texts.get(mContext, "bag.increase.qty.not.allowed"));
                break;
            default:
                // Any other state sends the increase. Controls are disabled until the UI-thread
                // callback re-enables them, whatever the outcome.
                enableUIComponents(false);
                new Thread(() -> {
                    final BagProduct product = (BagProduct) getProduct();
                    final HMError error = synchronizeQuantityChange(true, product);
                    BagProductViewerFragment.this.runOnUiThread(() -> {
                        if (!isFragmentStillActive()){
                            return;
                        }
                        if (error == null) {
                            final BagEntry bagEntry = product.getBagEntry();
                            int quantity = product.getBagEntry().getQuantity();

                            mQuantityCounter.setText(Integer.toString(quantity));
                            mMinusButton.setEnabled(bagEntry.isDecreaseable());

                            if (getView() != null) {
                                // The plus icon looks active only for the exact state INCREASABLE;
                                // any other state shows the disabled icon.
                                if (bagEntry.getIncreaseableState().equals("INCREASABLE")) {
                                    ((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.bag_viewer_plus_button);
                                } else {
                                    ((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled);
                                }
                            }

                            mQuantitySelectorButtonText.setText(Integer.toString(quantity));

                        } else {
                            // On error the bubble is closed before the error is shown, so stale
                            // counts are not left on screen.
                            hideQuantitySelector();
                            handleError(error);
                        }

                        hideCustomLoadingSpinner();
                        enableUIComponents(true);
                    });
                }).start();
                // Runs after the thread starts, but the spinner itself is posted, so it appears on
                // a later pass of the main loop. If the worker's result arrives first,
                // hideCustomLoadingSpinner removes the pending runnable.
                showCustomLoadingSpinner(R.id.bag_viewer_imageview_quantity_spinner, R.id.bag_viewer_layout_quantity_current);
                break;
        }
    }

    /**
     * Same path as the default branch of increaseQuantitiy, with no check on the increaseable
     * state; the minus button's enabled state is what keeps a non-decreasable item from being
     * decreased.
     */
    protected void decreaseQuantity() {
        mResultCode = 4;
        enableUIComponents(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BagProduct product = (BagProduct) getProduct();
                final HMError error = synchronizeQuantityChange(false, product);

                BagProductViewerFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!isFragmentStillActive()){
                            return;
                        }

                        if (error == null) {
                            final BagEntry bagEntry = product.getBagEntry();
                            int quantity = product.getBagEntry().getQuantity();

                            mQuantityCounter.setText(Integer.toString(quantity));
                            mMinusButton.setEnabled(bagEntry.isDecreaseable());

                            if (bagEntry.getIncreaseableState().equals("INCREASABLE")) {
                                ((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.bag_viewer_plus_button);
                            } else {
                                ((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled);
                            }

                            mQuantitySelectorButtonText.setText(Integer.toString(quantity));
                        } else {
                            hideQuantitySelector();
                            handleError(error);
                        }

                        hideCustomLoadingSpinner();
                        enableUIComponents(true);
                    }

                });
            }
        }).start();
        showCustomLoadingSpinner(R.id.bag_viewer_imageview_quantity_spinner, R.id.bag_viewer_layout_quantity_current);
    }

    /**
     * Always posts to the UI thread, so callers on any thread may use it. Store closed shows a
     * dialog with the finishing flag set. Partially closed finishes with RESULT_CANCELED. Any
     * other code is tracked and shown as a toast with the user-facing message.
     */
    private void handleError(HMError error) {
        BagProductViewerFragment.this.runOnUiThread(() -> {
            if (!isFragmentStillActive()){
                return;
            }
            switch (error.getCode()) {
                case HMError.ONLINE_STORE_CLOSED:
                    ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
                    break;
                case HMError.ONLINE_STORE_PARTIALLY_CLOSED:
                    ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
                    break;
                default:
                    TealiumErrorUtil.trackError(error.getMetricsMessage());
                    showMessageToast(error.getMetricsMessage(), error.getUserFriendlyMessage(mContext));
                    break;
            }
        });
    }

    @Override
    protected void handleServerError(HMError error) {
        if (!isFragmentStillActive()){
            return;
        }
        // A generated error finishes the fragment once. Any other error is handled only if no
        // finish-on-dismiss error dialog has been raised yet, and the flag is set first so later
        // errors are skipped.
        if (error.getCode() == HMError.GENERATED_ERROR && !mFinished) {
            ((MainActivity) getActivity()).finishFragment(Activity.RESULT_CANCELED);
            mFinished = true;
        } else if (!mShowingFinishOnDismissErrorDialog) {
            mShowingFinishOnDismissErrorDialog = true;
            handleError(error);
        }
    }

    /**
     * Runs on a worker thread; execute() blocks, and its parser's results are read straight after
     * it. Returns null on success and the parser's error on failure. When rows were modified the
     * fragment is finished with code 0 and null is returned, so callers treat that case as
     * success.
     */
    private HMError synchronizeQuantityChange(boolean isPayingForIncrease, BagProduct product) {
        WebService.Service service;
        if (isPayingForIncrease) {
            service = WebService.Service.SHOPPING_BAG_INCREASE_QUANTITY;
        } else {
            service = WebService.Service.SHOPPING_BAG_DECREASE_QUANTITY;
        }

        String bagIdStr = BagManager.getBagIdParameter(mContext);
        BagProduct selectedProduct = (BagProduct) getProduct();
        String activityArticleNumber = product.getBagEntry().getActivityArticleNumber();
        String stockSizeCode = product.getBagEntry().getStockSizeCode();

        // Cleared so the parser can refill the product's additional info from the reply.
        selectedProduct.clearAdditionalInfo();
        BagProductInfoParser parser = new BagProductInfoParser(mContext, (BagProduct) getProduct());

        // The bag id parameter is appended as "&" plus its value, or left out when BagManager
        // returns null.
        String body = getString(R.string.change_quantity_content, activityArticleNumber, stockSizeCode,
                bagIdStr != null ? "&" + bagIdStr : "");

        new HmRequest.Builder(mActivity)
                .post(body)
                .service(service)
                .parser(parser)
                .create()
                .execute();
        if (parser.rowsModified()) {
            postFinishFragment(0);
            return null;
        } else {
            HMError error = parser.getError();
            // Only a clean reply stores the spotlight offer message and sends the tracking event.
            if (error == null) {
                DebugUtils.log(String.format("HMCOM-29724: message from %s: %s", service, parser.getSpotlightOfferMessage()));
                SpotlightMessageUtils.getInstance().setBagSpotlightMessage(mContext, parser.getSpotlightOfferMessage());
                trackIncreaseDecreaseItemQuantityFromBag(
                        mContext, product.getBagEntry(), isPayingForIncrease);
            }
            return error;
        }
    }

    /**
     * A true isAdded records an add-to-bag event with origin ShoppingBag. False records a
     * reduce-quantity event. Both carry the current bag product count from BagManager.
     */
    private void trackIncreaseDecreaseItemQuantityFromBag(Context context, BagEntry bagEntry,
                                                          boolean isAdded) {
        Shop5Component component = populateShop5Component(context, bagEntry);
        TealiumUtil.trackEvent(isAdded ?
                new AddToBagEvent.Builder().setShop5Component(component)
                        .setOrigin(AddToBagEvent.AddToBagOrigin.ShoppingBag)
                        .setCartCount(BagManager.getNumProductsInBag(mContext)).create() :
                new ReduceItemQuantityBagEvent.Builder().setShop5Component(component)
                        .setCartCount(BagManager.getNumProductsInBag(mContext)).create());
    }

    /**
     * Records the new size on the updated entry together with the size code it replaced.
     */
    private static void trackChangeSize(Context context, BagEntry bagEntry, String oldSizeCode) {
        Shop5Component component = populateShop5Component(context, bagEntry);
        TealiumUtil.trackEvent(new ChangeSizeBagEvent(component, oldSizeCode));
    }

    /**
     * Builds the component from the entry as it was before the change and adds the old colour
     * letter, new colour code and base price value.
     */
    private static void trackChangeColour(Context context, BagEntry oldBagEntry, String oldColourLetter,
                                          String newColourCode, String basePriceValue) {
        Shop5Component component = populateShop5Component(context, oldBagEntry);
        TealiumUtil.trackEvent(
            new ChangeColourBagEvent(component, oldColourLetter, newColourCode, basePriceValue));
    }

    /**
     * Wraps a single entry in a one-element list, because the factory builds trackable entries
     * from a list.
     */
    private static Shop5Component populateShop5Component(Context context, BagEntry updatedBagEntry) {
        final TrackableBagEntries trackableBagEntry = TrackableBagEntriesFactory
            .getInstance().buildBagEntry(context, Collections.singletonList(updatedBagEntry));
        return new Shop5Component(trackableBagEntry);
    }

    /**
     * The delete button is made unclickable and faded out along with the other bars while details
     * are shown; restoreAfterDetails undoes both.
     */
    @Override
    protected void hideForDetails() {
        super.hideForDetails();
        if (sTransactional) {
            mDeleteButton.setClickable(false);
            mDeleteButton.setAnimation(mFadeOutForFullscreenAnimation);
        }
    }

    @Override
    protected void restoreAfterDetails() {
        super.restoreAfterDetails();
        if (sTransactional) {
            mDeleteButton.setClickable(true);
            mDeleteButton.setAnimation(mFadeInFromFullscreenAnimation);
        }
    }

    /**
     * Replaces the base behaviour: only turns off clicks on the delete and quantity buttons, and
     * showBars turns them back on.
     */
    @Override
    protected void hideBars(boolean isAnimated) {
        if (sTransactional) {
            mDeleteButton.setClickable(false);
        }
        mQuantitySelectorButton.setClickable(false);
    }

    @Override
    protected void showBars() {

        if (sTransactional) {
            mDeleteButton.setClickable(true);
        }
        mQuantitySelectorButton.setClickable(true);
    }

    /**
     * Uses the current product's bag entry. Plus is active only for the exact INCREASABLE state;
     * minus follows isDecreaseable.
     */
    public void showQuantitySelector() {
        BagEntry bagEntry = ((BagProduct) getProduct()).getBagEntry();
        showQuantitySelector("INCREASABLE".equals(bagEntry.getIncreaseableState()), bagEntry.isDecreaseable(), bagEntry.getQuantity());
    }

    @Override
    protected Product getProduct() {
        return super.getProduct();
    }

    /**
     * Returns early when the activity is finishing or the view is not built. Until the button has
     * been laid out its width is 0, so the call retries every 300 ms until a width exists.
     */
    protected void showQuantitySelector(final boolean increaseable, final boolean decreaseable, final int quantity) {
        if(getActivity().isFinishing() || mQuantitySelectorButton == null) {
            return;
        }

        if (mQuantitySelectorButton.getWidth() == 0) {
            mQuantitySelectorBubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showQuantitySelector(increaseable, decreaseable, quantity);// Recursive call
                }
            }, 300);

            return;
        }
        try {
            mQuantitySelectorBubble.setClickable(true);
            mPlusButton.setClickable(true);
            mMinusButton.setClickable(true);
            // Centres the bubble over the button: for a left edge of 40 and a width of 120 the
            // centre is 40 + 60 = 100.
            mQuantitySelectorBubble.setCenter(mQuantitySelectorButton.getLeft() + mQuantitySelectorButton.getWidth() / 2);

            mQuantityCounter.setText(Integer.toString(quantity));
            mMinusButton.setEnabled(decreaseable);

            if (increaseable) {
                ((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.bag_viewer_plus_button);
            } else {
                ((ImageView) getView().findViewById(R.id.bag_viewer_imageview_quantity_plus)).setImageResource(R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled);
            }

            mViewHandler.showView(mViewIdQuantitySelector);
        } catch (NullPointerException npe) {
            // A NullPointerException while binding is logged rather than thrown.
            DebugUtils.error("Null pointer in bag product viewer fragment when showing quantity buttons.", npe);
        }
    }

    protected void hideQuantitySelector() {
        mViewHandler.hideView(mViewIdQuantitySelector);
    }

    /**
     * An index of -1 means that dimension did not change. Without transactions only the buttons
     * are updated, and if the article changed the wishlist entry is rewritten from the old article
     * code to the current one.
     */
    @Override
    protected void checkArticleSizeCombo(final Product p, final int oldSizeIndex, final int oldArticle) {
        if (!sTransactional) {
            updateArticleAndSizeButtons(oldSizeIndex != -1, oldArticle != -1);
            if (oldArticle != -1 && oldArticle != p.getCurrentArticleIndex()) {
                WishlistManager.updateItem(mContext, p, p.getArticles()[oldArticle].articleCode);
            }
            return;
        }
        // No request is sent when nothing changed or the selection equals the old one; for
        // example, old size index 2 with current size 2 only resets the buttons.
        if ((oldSizeIndex == -1 && oldArticle == -1)
                || (oldSizeIndex != -1 && oldSizeIndex == p.getCurrentArticle().currentSize)
                || oldArticle != -1 && oldArticle == p.getCurrentArticleIndex()) {
            updateArticleAndSizeButtons(false, false);
            return;
        }

        enableUIComponents(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                String idString = BagManager.getBagIdParameter(mContext);
                WebService.Service service = null;
                String body = "";
                int response = 0;

                int type = 0;

                String oldVal = null;
                // changing size?
                if (oldSizeIndex != -1) {
                    type = 2;
                    Product.ProductSize size = p.getSize();
                    oldVal = p.getSizes()[oldSizeIndex].code;
                    service = WebService.Service.SHOPPING_BAG_CHANGE_SIZE;
                    body = getString(R.string.change_size_content, ((BagProduct)p).getBagEntry().getActivityArticleNumber(),
                            size.code, oldVal, "&" + idString);

                    // changing color?
                } else if (oldArticle != -1) {
                    type = 3;
                    String oldArticleNumber = ((BagProduct)p).getBagEntry().getActivityArticleNumber();
                    service = WebService.Service.SHOPPING_BAG_CHANGE_ARTICLE;
                    try {
                        body = getString(R.string.change_article_content, p.getCurrentArticle().articleCode,
                                oldArticleNumber, p.getSize().code, "&" + idString);
                    } catch (NullPointerException e) {
                        // If the body cannot be built because the article or size is missing, the
                        // fragment is finished with code 0.
                        postFinishFragment(0);
                        return;
                    }
                }

                if (service == null || type == 0) {
                    return;
                }

                final BagProduct productToParse = (BagProduct) getProduct();
                productToParse.clearAdditionalInfo();

                // Built from the entry before the parser overwrites the product, for use in the
                // colour-change event.
                BagEntry oldBagEntry = new BagEntry(productToParse.getBagEntry());
                BagProductInfoParser parser = new BagProductInfoParser(mContext, productToParse);
                response = new HmRequest.Builder(mContext)
                        .post(body)
                        .service(service)
                        .parser(parser)
                        .create()
                        .execute()
                        .getStatus();
                // Modified rows finish the fragment with code 0, as in the quantity path.
                if (parser.rowsModified()) {
                    postFinishFragment(0);
                    return;
                } else {

                    HMError error = parser.getError();
                    if (error == null) {
                        DebugUtils.log(String.format("HMCOM-29724: message from %s: %s", service, parser.getSpotlightOfferMessage()));
                        SpotlightMessageUtils.getInstance().setBagSpotlightMessage(mContext,parser.getSpotlightOfferMessage());
                        if (service == WebService.Service.SHOPPING_BAG_CHANGE_SIZE) {
                            trackChangeSize(mContext, productToParse.getBagEntry(), oldVal);
                        } else {
                            Product.ProductArticle currentArticle = p.getCurrentArticle();
                            BagEntry bagEntry = productToParse.getBagEntry();
                            if (currentArticle != null && bagEntry != null) {
                                trackChangeColour(mContext, oldBagEntry, getColourLetter(currentArticle.articleCode),
                                    currentArticle.colorCode, bagEntry.getItemPriceAsValue());
                            }
                        }
                    }

                    final int finalResponse = response;
                    final HMError finalError = error;
                    BagProductViewerFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!isFragmentStillActive()){
                                return;
                            }

                            // On an error the selection is reverted to the old size or article,
                            // and the product is cleared and reloaded from the adapter so the
                            // slide shows server data.
                            if (finalError != null) {
                                handleError(finalError);
                                if (oldSizeIndex != -1) {
                                    revertSizeChange();
                                } else {
                                    revertArticleChange();
                                }
                                final Product product = getProduct();
                                product.clearAdditionalInfo();
                                ((BagProductViewerAdapter) mAdapter).reloadProduct((BagProduct) product);
                            } else {
                                // A failed request with no parsed error shows the general error
                                // dialog once and returns before the spinner is hidden.
                                if (finalResponse == HmRequest.STATUS_FAIL) {
                                    if (!mShowingFinishOnDismissErrorDialog) {
                                        mShowingFinishOnDismissErrorDialog = true;
                                        ErrorDialog.showGeneralErrorDialog(getActivity(), true);
                                    }
                                    return;
                                } else {
                                    updateArticleAndSizeButtons(oldSizeIndex != -1, oldArticle != -1);
                                    ((ProductViewerItem) mSlider.getCurrentView()).updateProduct();
                                    mCurrentSizeButton = getProduct().getCurrentArticle().currentSize;
                                }
                            }

                            // Keeps the selected size button in step with the product after an
                            // error as well as after success.
                            mCurrentSizeButton = getProduct().getCurrentArticle().currentSize;

                            hideCustomLoadingSpinner();
                            enableUIComponents(true);
                            updateAvailability();
                        }
                    });
                }

            }
        }).start();

        // The spinner covers the current size button by default, or the current article layout
        // when the colour changed.
        int viewIdToShow = R.id.bag_viewer_imageview_size_spinner;
        int viewIdToHide = mCurrentSizeButtonLayoutId;
        if (oldArticle != -1) {
            viewIdToShow = R.id.bag_viewer_imageview_article_spinner;
            viewIdToHide = R.id.bag_viewer_layout_article_current;
        }

        showCustomLoadingSpinner(viewIdToShow, viewIdToHide);
    }

    /**
     * Returns the last character of the article number, for example "12345" gives "5"; returns
     * null for a null or empty number.
     */
    private String getColourLetter(String articleNo) {
        return !TextUtils.isEmpty(articleNo) ?
            articleNo.substring(articleNo.length() - 1) : null;
    }

    /**
     * Toggles the base class's clickable views together with this fragment's controls. The delete
     * listener is detached rather than only made unclickable.
     */
    public void enableUIComponents(boolean enable) {
        if (enable) {
            enableClickableViews();
        } else {
            disableClickableViews();
        }
        mQuantitySelectorButton.setClickable(enable);
        mPlusButton.setClickable(enable);
        mMinusButton.setClickable(enable);
        if (sTransactional) {
            mDeleteButton.setOnClickListener(enable ? mDeleteButtonListener : null);
        }
    }

    /**
     * When the hide animation ends, the frame animation is stopped, the spinner is hidden and the
     * replaced control is shown again.
     */
    private void setupLoadingSpinner() {
        mProgressShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_show);
        mProgressHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_hide);
        mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
                mLoadingSpinner.setVisibility(View.INVISIBLE);
                mViewToHide.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The views are looked up when the runnable runs, so the view must still exist; the old
     * spinner's animation is cleared before another spinner takes over.
     */
    private void showCustomLoadingSpinner(final int idSpinner, final int viewToHideId) {
        mSpinnerHandler = new Handler();
        mSpinnerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFragmentStillActive()){
                    return;
                }
                mViewToHide = getView().findViewById(viewToHideId);
                if (mLoadingSpinner != null) {
                    mLoadingSpinner.setAnimation(null);
                }
                mLoadingSpinner = (ImageView) getView().findViewById(idSpinner);
                showLoadingSpinner(true);
            }
        };
        mSpinnerHandler.post(mSpinnerRunnable);
    }

    /**
     * Expects showCustomLoadingSpinner to have run first, since that call creates mSpinnerHandler.
     * A show that has not run yet is cancelled before the hide starts.
     */
    private void hideCustomLoadingSpinner() {
        mSpinnerHandler.removeCallbacks(mSpinnerRunnable);
        showLoadingSpinner(false);
    }

    /**
     * Showing hides the control, makes the spinner visible and starts its frames, and the show
     * animation is started only if it is not already set. Hiding plays the hide animation only for
     * a visible spinner; its end listener finishes the job. Nothing happens while no spinner has
     * been chosen.
     */
    private void showLoadingSpinner(boolean state) {
        final boolean toBeShown = state;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingSpinner != null) {
                    mLoadingSpinner.setImageResource(R.drawable.general_spinner_white);
                    if (toBeShown) {
                        mViewToHide.setVisibility(View.INVISIBLE);
                        mLoadingSpinner.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) mLoadingSpinner.getDrawable()).start();

                        if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
                            mLoadingSpinner.startAnimation(mProgressShowAnimation);
                        }

                    } else if (mLoadingSpinner.getVisibility() == View.VISIBLE) {
                        mLoadingSpinner.startAnimation(mProgressHideAnimation);
                    }
                }
            }
        });
    }

    /**
     * Only controls that are clickable right now are added to mBlockedViews, so the base class
     * re-enables just those later.
     */
    @Override
    protected void disableAdditionalViews() {

        if (mDeleteButton.isClickable()) {
            mBlockedViews.add(mDeleteButton);
        }
        if (mQuantitySelectorButton.isClickable()) {
            mBlockedViews.add(mQuantitySelectorButton);
        }
        if (mPlusButton.isClickable()) {
            mBlockedViews.add(mPlusButton);
        }
        if (mMinusButton.isClickable()) {
            mBlockedViews.add(mMinusButton);
        }

    }

    @Override
    public boolean handleBack() {
        // if the user had a item deleted we want to promote this information
        // to the activity through the finish function
        if (super.handleBack()) {
            return true;
        } else {
            // Falls through to here when the base class does not take the back press; the result
            // is 4 after a quantity change, otherwise 0.
            if (mResultBundle != null) {
                ((MainActivity) getActivity()).finishFragment(mResultCode, mResultBundle);
            } else {
                ((MainActivity) getActivity()).finishFragment(mResultCode);
            }
            return true;
        }
    }

    /**
     * Lets the quantity bubble hide, with its controls disabled; a subclass can return false to
     * change what is returned to the view handler.
     */
    protected boolean hidingQuantitySelector() {
        return true;
    }

}
