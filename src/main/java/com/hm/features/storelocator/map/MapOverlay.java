/*
 * Custom FrameLayout that inflates a data-bound bottom sheet showing one store over a map,
 * together with a floating button. The sheet is a fixed fraction of the screen tall and has a peek
 * height of 0. Its callback remembers the previous state in mOldState, so the listener hears when
 * the sheet expands and when it leaves the expanded state. On these changes the button swaps its
 * icon level and animates its tint between red and white. The button asks for directions while the
 * sheet is expanded and acts as the position button otherwise, through MapOverlayHandlers bound
 * into the layout. hidePositionButton swaps in a callback that only shows the button while
 * expanded and hides it in every other state.
 */
package com.hm.features.storelocator.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.anim.AnimatorCreator;
import com.hm.databinding.StoreLocatorMapOverlayBinding;
import com.hm.features.storelocator.api.model.Store;
import com.hm.features.storelocator.util.StoreLocatorUtil;
import com.hm.text.Texts;
import com.hm.utils.ScreenUtils;

public class MapOverlay extends FrameLayout {

    public interface MapOverlayListener {
        void onOverlayOpened(int overlayHeight);

        void onOverlayClosed(int overlayHeight);

        void onPositionButtonClick();

        void onOverlayBottomButtonClick(Store store);

        void openDirections(Store store);
    }

    /**
     * Levels passed to setImageLevel, which pick the button's icon from its drawable.
     */
    private final int FAB_POSITION_ICON = 0;
    private final int FAB_DIRECTIONS_ICON = 1;
    private final int FAB_POSITION_ACTIVE_ICON = 2;

    private StoreLocatorMapOverlayBinding mMapOverlayBinding;
    private BottomSheetBehavior mBottomSheetBehavior;
    private MapOverlayListener mMapOverlayListener;
    private ValueAnimator mFloatingButtonColorAnimator;

    /**
     * Fixed at construction and passed to the listener on each open and close.
     */
    private int mOverlayHeight;
    private boolean mPositionActivated;
    /**
     * Set at the end of every callback, so a close is reported only on leaving STATE_EXPANDED; it
     * starts at 0.
     */
    private int mOldState;
    private String mSelectedSize;
    private String mOpeningDateTextCopy;

    public MapOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView();
        // Opening-date template; setStore fills in its "{0}" placeholder.
        mOpeningDateTextCopy = Texts.get(getContext(), "storelocator.stores.will.open.soon.body");
    }

    private void initView() {
        mMapOverlayBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.store_locator_map_overlay, this, false);
        addView(mMapOverlayBinding.getRoot());
        setUpBottomSheet();
    }

    private void setUpBottomSheet() {
        // Example: a 1920 px screen gives 1920 / 2.5 = 768 px; the cast truncates any fraction.
        mOverlayHeight = (int) (ScreenUtils.getScreenHeight(getContext()) / 2.5);
        mMapOverlayBinding.storeLocatorOverlay.getLayoutParams().height = mOverlayHeight;
        mMapOverlayBinding.setMapOverlayHandlers(new MapOverlayHandlers());

        mBottomSheetBehavior = BottomSheetBehavior.from(mMapOverlayBinding.storeLocatorOverlay);
        // With a peek height of 0, the collapsed sheet is fully off screen.
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(final View bottomSheet, final int newState) {
                // Dragging or collapsing: a close is reported only when the sheet was expanded,
                // then the position icon comes back and the tint fades from red to white.
                if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (mOldState == BottomSheetBehavior.STATE_EXPANDED && mMapOverlayListener != null) {
                        mMapOverlayListener.onOverlayClosed(mOverlayHeight);
                    }
                    // Skipped when the tint is already white, so repeated dragging states do not
                    // restart the fade.
                    if (mMapOverlayBinding.mapOverlayFloatingButton.getBackgroundTintList() == null
                            || mMapOverlayBinding.mapOverlayFloatingButton.getBackgroundTintList().getDefaultColor()
                            != Color.WHITE) {
                        if (mPositionActivated) {
                            mMapOverlayBinding.mapOverlayFloatingButton.setImageLevel(FAB_POSITION_ACTIVE_ICON);
                        } else {
                            mMapOverlayBinding.mapOverlayFloatingButton.setImageLevel(FAB_POSITION_ICON);
                        }
                        // A running tint animation is cancelled so two animators do not change the
                        // background at once.
                        if (mFloatingButtonColorAnimator != null && mFloatingButtonColorAnimator.isRunning()) {
                            mFloatingButtonColorAnimator.cancel();
                        }
                        mFloatingButtonColorAnimator = AnimatorCreator.createBackgroundAnimator(getResources()
                                        .getColor(R.color.general_red),
                                getResources().getColor(R.color.white),
                                mMapOverlayBinding.mapOverlayFloatingButton);
                        mFloatingButtonColorAnimator.start();
                    }
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (mMapOverlayListener != null) {
                        mMapOverlayListener.onOverlayOpened(mOverlayHeight);
                    }
                    mMapOverlayBinding.mapOverlayFloatingButton.setImageLevel(FAB_DIRECTIONS_ICON);
                    if (mFloatingButtonColorAnimator != null && mFloatingButtonColorAnimator.isRunning()) {
                        mFloatingButtonColorAnimator.cancel();
                    }
                    mFloatingButtonColorAnimator =
                            AnimatorCreator.createBackgroundAnimator(getResources().getColor(R.color.white),
                                    getResources().getColor(R.color.general_red),
                                    mMapOverlayBinding.mapOverlayFloatingButton);
                    mFloatingButtonColorAnimator.start();
                }
                mOldState = newState;
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    public void setMapOverlayListener(final MapOverlayListener mapOverlayListener) {
        mMapOverlayListener = mapOverlayListener;
    }

    public void openOverlay() {
        // Does nothing when already expanded; otherwise expands the sheet and tells the listener
        // right away.
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (mMapOverlayListener != null) {
                mMapOverlayListener.onOverlayOpened(mOverlayHeight);
            }
        }
    }

    /**
     * Returns true when the sheet was not collapsed and is now asked to collapse, false when it
     * already was.
     */
    public boolean closeOverlay() {
        if (mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            if (mMapOverlayListener != null) {
                mMapOverlayListener.onOverlayClosed(mOverlayHeight);
            }
            return true;
        }
        return false;
    }

    /**
     * mPositionActivated decides which position icon the collapse path brings back.
     */
    public void setPositionActivated() {
        mPositionActivated = true;
        mMapOverlayBinding.mapOverlayFloatingButton.setImageLevel(FAB_POSITION_ACTIVE_ICON);
    }

    public void setPositionDeactivated() {
        mPositionActivated = false;
        mMapOverlayBinding.mapOverlayFloatingButton.setImageLevel(FAB_POSITION_ICON);
    }

    /**
     * The store must be non-null, since its opening date is read directly. The sizes use the
     * current mSelectedSize, and executePendingBindings applies the bindings at once.
     */
    public void setStore(final Store store) {
        mMapOverlayBinding.setStore(store);

        // An empty or null opening date sets null, which clears the opening line.
        if (!TextUtils.isEmpty(store.getDisplayOpeningDate())) {
            mMapOverlayBinding.setOpeningDate(mOpeningDateTextCopy.replace("{0}", store.getDisplayOpeningDate()));
        } else {
            mMapOverlayBinding.setOpeningDate(null);
        }

        mMapOverlayBinding.setStoreSizes(StoreLocatorUtil.createSpannableStringBuilderForStoreSizes(getContext(),
                store, mSelectedSize));
        mMapOverlayBinding.executePendingBindings();
    }

    /**
     * The phone flag stays true once set; nothing here sets it back.
     */
    public void setShoudShowPhone() {
        mMapOverlayBinding.setShouldShowPhone(true);
        mMapOverlayBinding.executePendingBindings();
    }

    public void setSelectedSize(final String selectedSize) {
        mSelectedSize = selectedSize;
    }

    public void hidePositionButton() {
        // The cast requires the button to sit in a CoordinatorLayout.
        final CoordinatorLayout.LayoutParams floatingButtonParams = (CoordinatorLayout.LayoutParams) mMapOverlayBinding
                .mapOverlayFloatingButton.getLayoutParams();
        final FloatingActionButton.Behavior floatingButtonBehavior =
                (FloatingActionButton.Behavior) floatingButtonParams.getBehavior();
        // Auto-hide is turned off so the button stays hidden while the sheet is not expanded.
        if (floatingButtonBehavior != null) {
            floatingButtonBehavior.setAutoHideEnabled(false);
        }
        mMapOverlayBinding.mapOverlayFloatingButton.hide();
        // The hidden button gets the red tint and the directions icon, since it now appears only
        // while the sheet is expanded.
        mMapOverlayBinding.mapOverlayFloatingButton.setImageLevel(FAB_DIRECTIONS_ICON);
        mMapOverlayBinding.mapOverlayFloatingButton.setBackgroundTintList(ColorStateList.valueOf(getResources()
                .getColor(R.color.general_red)));

        // Replaces the first callback, so icons and tint no longer animate. If the button has no
        // Behavior, nothing is shown, hidden or reported, though mOldState still updates.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(final View bottomSheet, final int newState) {
                final FloatingActionButton.Behavior floatingButtonBehavior =
                        (FloatingActionButton.Behavior) floatingButtonParams.getBehavior();
                if (floatingButtonBehavior != null) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (mMapOverlayListener != null) {
                            mMapOverlayListener.onOverlayOpened(mOverlayHeight);
                        }
                        mMapOverlayBinding.mapOverlayFloatingButton.show();
                        floatingButtonBehavior.setAutoHideEnabled(true);
                    } else {
                        if (mOldState == BottomSheetBehavior.STATE_EXPANDED && mMapOverlayListener != null) {
                            mMapOverlayListener.onOverlayClosed(mOverlayHeight);
                        }
                        floatingButtonBehavior.setAutoHideEnabled(false);
                        mMapOverlayBinding.mapOverlayFloatingButton.hide();
                    }
                }
                mOldState = newState;
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    public class MapOverlayHandlers {

        /**
         * While expanded, the button opens directions for the bound store; otherwise it acts as
         * the position button. Without a listener it does nothing.
         */
        public void onFloatingButtonClick() {
            if (mMapOverlayListener != null) {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mMapOverlayListener.openDirections(mMapOverlayBinding.getStore());
                } else {
                    mMapOverlayListener.onPositionButtonClick();
                }
            }
        }

        public void onBottomButtonClick(final Store store) {
            if (mMapOverlayListener != null) {
                mMapOverlayListener.onOverlayBottomButtonClick(store);
            }
        }
    }

}
