/*
 * Zoomable image view that hosts campaign overlays: product bubbles plus optional free-text,
 * story-text and call-to-action containers. The zoom limit callbacks feed updateZoomState, which
 * fades the overlays out when zoomed and back in when unzoomed. Price bubbles also depend on a
 * separate externally set flag. Visibility is driven only by alpha animations that stay applied,
 * while the views stay attached. Taps go first to the visible bubbles, then to the call-to-action
 * container.
 */
package com.hm.features.inspiration.campaigns.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.hm.R;
import com.hm.features.inspiration.campaigns.viewer.model.BubbleContentAnchor;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.FeaturedItemBubble;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.calltoaction.CampaignCallToActionContainerView;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.freetext.CampaignFreeTextContainerView;
import com.hm.features.inspiration.campaigns.viewer.view.overlay.storytext.CampaignStoryTextContainerView;
import com.hm.features.store.products.Product;
import com.hm.widget.zoomview.ZoomImageView;

import java.util.ArrayList;

public class CampaignViewerItem extends ZoomImageView implements ZoomImageView.ZoomLimitReachedListener {

    /**
     * Bubbles in the order they were added. Tap and down dispatch follow this order.
     */
    ArrayList<FeaturedItemBubble> mBubbles = new ArrayList<FeaturedItemBubble>();

    private CampaignFreeTextContainerView mCampaignFreeTextContainerView;
    private CampaignStoryTextContainerView mCampaignStoryTextContainerView;
    private CampaignCallToActionContainerView mCampaignCallToActionContainerView;

    /**
     * Requested bubble visibility while unzoomed. The effective state is shouldShowPriceBubbles().
     */
    private boolean mPriceBubblesVisibleUnlessZoomedIn = true;
    /**
     * Zoom state as of the last updateZoomState call, compared with isZoomed() to detect a
     * transition.
     */
    private boolean mZoomed = false;
    private Animation mPriceBubbleInAnimation;
    private Animation mPriceBubbleOutAnimation;
    private Animation mGeneralOverlayItemsInAnimation;
    private Animation mGeneralOverlayItemOutAnimation;

    public CampaignViewerItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Bubbles share one fade-in and one fade-out instance, and the general overlays share
        // another pair. Each uses a DecelerateInterpolator with factor 2.
        mPriceBubbleInAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_fullscreen_fade_in);
        mPriceBubbleInAnimation.setInterpolator(new DecelerateInterpolator(2));
        mPriceBubbleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_fullscreen_fade_out);
        mPriceBubbleOutAnimation.setInterpolator(new DecelerateInterpolator(2));

        mGeneralOverlayItemsInAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_fullscreen_fade_in);
        mGeneralOverlayItemsInAnimation.setInterpolator(new DecelerateInterpolator(2));
        mGeneralOverlayItemOutAnimation = AnimationUtils.loadAnimation(context, R.anim.viewer_fullscreen_fade_out);
        mGeneralOverlayItemOutAnimation.setInterpolator(new DecelerateInterpolator(2));

        setZoomLimitReachedListener(this);
    }

    /**
     * The bubble fills the parent, and a zero-duration alpha animation matching the current state
     * is applied at once. A bubble added while zoomed, or while bubbles are switched off,
     * therefore starts invisible.
     */
    public void addBubble(Product product, float x, float y, int positionSeed, BubbleContentAnchor anchor, String campaignFrtEncodedForTracking, String campaignTrackingId) {
        FeaturedItemBubble bubble = new FeaturedItemBubble(getContext(), product, x, y, positionSeed, anchor);
        bubble.setCampaignInfo(campaignFrtEncodedForTracking);
        bubble.setProductCampaignId(campaignTrackingId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(bubble, params);
        mBubbles.add(bubble);
        bubble.startAnimation(createZeroDurationAlphaAnimation(shouldShowPriceBubbles() ? 1 : 0));
    }

    /**
     * Removes every bubble view, then passes null to each container setter, which detaches the
     * current containers.
     */
    public void clear() {
        for (FeaturedItemBubble bubble : mBubbles) {
            removeView(bubble);
        }
        mBubbles.clear();

        setFreeTextsView(null);
        setStoryTextsView(null);
        setCallToActionsView(null);
    }

    @Override
    public boolean onTap(MotionEvent e) {
        boolean isEventHandled = false;

        if(shouldShowPriceBubbles()) {
            for (FeaturedItemBubble bubble : mBubbles) {
                isEventHandled = bubble.onTap(e);

                if (isEventHandled) {
                    return isEventHandled;
                }
            }
        }

        // Not handled by bubbles, check if overlay item wants to handle it
        if (shouldShowGeneralOverlayItems() && mCampaignCallToActionContainerView != null) {
            isEventHandled = mCampaignCallToActionContainerView.onTap(e);
        }

        return isEventHandled;
    }

    @Override
    public void onDown(MotionEvent e) {
        if (shouldShowPriceBubbles()) {
            for (FeaturedItemBubble bubble : mBubbles) {
                final boolean isEventHandled = bubble.onDown(e);
                if (isEventHandled) {
                    return;
                }
            }
        }

        // Not handled by bubbles, check if callToAction wants to handle it
        if (shouldShowGeneralOverlayItems() && mCampaignCallToActionContainerView != null) {
            mCampaignCallToActionContainerView.onDown(e);
        }
    }

    @Override
    public void onCancelTap() {
        if(shouldShowPriceBubbles()) {
            for (FeaturedItemBubble bubble : mBubbles) {
                bubble.onCancelTap();
            }
        }

        if (shouldShowGeneralOverlayItems() && mCampaignCallToActionContainerView != null) {
            mCampaignCallToActionContainerView.cancelTap();
        }
    }

    /**
     * Animates only when the flag changes and the view is not zoomed. A change made while zoomed
     * is just stored: setting true while zoomed makes the next unzoom fade the bubbles in through
     * updateZoomState.
     */
    public void setUnZoomedPriceBubbleVisibility(final boolean visible) {
        final boolean changed = mPriceBubblesVisibleUnlessZoomedIn != visible;
        mPriceBubblesVisibleUnlessZoomedIn = visible;
        if (changed && !mZoomed) {
            setPriceBubblesVisible(mPriceBubblesVisibleUnlessZoomedIn);
        }
    }

    /**
     * Acts only on a zoom transition. With the flag on, bubbles and general overlays fade
     * together. With it off, only the general overlays fade, since the bubbles are already hidden.
     */
    private void updateZoomState() {
        final boolean changed = mZoomed != isZoomed();
        mZoomed = isZoomed();
        if(changed) {
            if(mPriceBubblesVisibleUnlessZoomedIn) {
                setAllOverlayItemsVisible(!mZoomed);
            } else {
                setGeneralOverlayItemsVisible(!mZoomed);
            }
        }
    }

    /**
     * Shows or hides the bubbles in an animated way.
     */
    private void setPriceBubblesVisible(boolean visible) {
        // Clears any pressed indication on each bubble before it fades in.
        if (visible) {
            //visible
            for (FeaturedItemBubble bubble : mBubbles) {
                bubble.indicatePressed(false);
                bubble.startAnimation(mPriceBubbleInAnimation);
            }
        } else {
            //removed
            for (FeaturedItemBubble bubble : mBubbles) {
                bubble.startAnimation(mPriceBubbleOutAnimation);
            }
        }
    }

    /**
     * One shared animation instance is started on each of the up to three containers that are
     * present.
     */
    private void setGeneralOverlayItemsVisible(boolean visible) {
        final Animation animation;
        if (visible) {
            animation = mGeneralOverlayItemsInAnimation;
        } else {
            animation = mGeneralOverlayItemOutAnimation;
        }
        if (mCampaignFreeTextContainerView != null) {
            mCampaignFreeTextContainerView.startAnimation(animation);
        }
        if (mCampaignStoryTextContainerView != null) {
            mCampaignStoryTextContainerView.startAnimation(animation);
        }
        if (mCampaignCallToActionContainerView != null) {
            mCampaignCallToActionContainerView.startAnimation(animation);
        }
    }

    private void setAllOverlayItemsVisible(boolean visible) {
        setPriceBubblesVisible(visible);
        setGeneralOverlayItemsVisible(visible);
    }

    @Override
    public void noLimitReached() {
        updateZoomState();
    }

    @Override
    public void minZoomReached() {
        updateZoomState();
    }

    @Override
    public void minAndMaxLimitReached() {
        updateZoomState();
    }

    @Override
    public void maxZoomReached() {
        updateZoomState();
    }

    /**
     * Detaches the previous container, then sets the new one to the current overlay alpha before
     * adding it as a full-size child. Null only detaches. The story-text and call-to-action
     * setters follow the same steps.
     */
    public void setFreeTextsView(CampaignFreeTextContainerView campaignFreeTextContainerView) {
        if(mCampaignFreeTextContainerView != null) {
            removeView(mCampaignFreeTextContainerView);
        }

        this.mCampaignFreeTextContainerView = campaignFreeTextContainerView;
        if(mCampaignFreeTextContainerView != null) {
            mCampaignFreeTextContainerView.startAnimation(createZeroDurationAlphaAnimation(shouldShowGeneralOverlayItems() ? 1 : 0));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mCampaignFreeTextContainerView, params);
        }
    }

    public void setStoryTextsView(CampaignStoryTextContainerView campaignStoryTextContainerView) {
        if(mCampaignStoryTextContainerView != null) {
            removeView(mCampaignStoryTextContainerView);
        }

        this.mCampaignStoryTextContainerView = campaignStoryTextContainerView;
        if(mCampaignStoryTextContainerView != null) {
            mCampaignStoryTextContainerView.startAnimation(createZeroDurationAlphaAnimation(shouldShowGeneralOverlayItems() ? 1 : 0));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mCampaignStoryTextContainerView, params);
        }
    }

    public void setCallToActionsView(CampaignCallToActionContainerView campaignCallToActionContainerView) {
        if(mCampaignCallToActionContainerView != null) {
            removeView(mCampaignCallToActionContainerView);
        }
        this.mCampaignCallToActionContainerView = campaignCallToActionContainerView;
        if(mCampaignCallToActionContainerView != null) {
            mCampaignCallToActionContainerView.startAnimation(createZeroDurationAlphaAnimation(shouldShowGeneralOverlayItems() ? 1 : 0));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mCampaignCallToActionContainerView, params);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private AlphaAnimation createZeroDurationAlphaAnimation(int alpha) {
        AlphaAnimation zeroLengthFadeToZeroAlphaAnimation = new AlphaAnimation(alpha, alpha);
        zeroLengthFadeToZeroAlphaAnimation.setFillAfter(true);
        zeroLengthFadeToZeroAlphaAnimation.setDuration(0);
        return zeroLengthFadeToZeroAlphaAnimation;
    }

    /**
     * For example, flag on and unzoomed gives true, while zoomed gives false whatever the flag is.
     */
    private boolean shouldShowPriceBubbles() {
        return mPriceBubblesVisibleUnlessZoomedIn && !mZoomed;
    }

    private boolean shouldShowGeneralOverlayItems() {
        return !mZoomed;
    }
}
