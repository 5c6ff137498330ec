/*
 * Renders a campaign image's product markers as tappable price bubbles placed by percentage
 * position. setupBubbleViews first clears the layout. For each entry whose product has a name, it
 * then takes a pooled ScrollBubbleView, fills its name and price, sets its percent margins from
 * the entry's coordinates and adds it. Each bubble gets a click that opens the product through
 * Router with campaign arguments. The two flag setters must be called before setupBubbleViews,
 * because their flags are only read while bubbles are filled.
 */
package com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.pricebubbles;

import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.hm.R;
import com.hm.features.inspiration.campaigns.scrollviewer.model.CampaignViewerBubble;
import com.hm.features.inspiration.campaigns.scrollviewer.view.overlay.ScrollOverlay;
import com.hm.features.store.products.Product;
import com.hm.features.store.view.ProductViewerArguments;
import com.hm.navigation.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that places product price bubbles on a campaign image.
 */
public class ScrollBubbleOverlay extends PercentFrameLayout implements ScrollOverlay {

    private static final String PRICE_MARKER_SOURCE = "price_marker";

    /**
     * Pool of inflated bubbles reused across setupBubbleViews calls. It only grows, so the nth
     * shown bubble is always the same view instance.
     */
    private List<ScrollBubbleView> mReusableBubbles = new ArrayList<ScrollBubbleView>();

    private boolean mHideProductName = false;
    private boolean mShowSaleAndOriginalPrice  = false;

    public ScrollBubbleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Five bubbles are inflated up front; getBubbleToReuse creates more on demand.
        preloadBubbles(5);
    }

    public void setHideProductName(boolean hideProductName) {
        mHideProductName = hideProductName;
    }

    public void setShowSaleAndOriginalPrice(boolean showSaleAndOriginalPrice) {
        mShowSaleAndOriginalPrice = showSaleAndOriginalPrice;
    }

    private void preloadBubbles(int numberOfBubbles) {
        for (int i = 0; i < numberOfBubbles; i++) {
            mReusableBubbles.add(createNewBubble());
        }
    }

    private ScrollBubbleView getBubbleToReuse(int index) {
        ScrollBubbleView bubble;

        // An index past the pool inflates a new bubble and appends it. Because callers use
        // consecutive indexes from 0, the index and the pool position stay aligned.
        if (index < mReusableBubbles.size()) {
            bubble = mReusableBubbles.get(index);
        } else {
            bubble = createNewBubble();
            mReusableBubbles.add(bubble);
        }

        return bubble;
    }

    private ScrollBubbleView createNewBubble() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating with this as root but not attached gives the view this layout's percent layout
        // params, which setupBubbleViews casts and edits.
        return (ScrollBubbleView) inflater.inflate(R.layout.scroll_bubble_view, this, false);
    }


    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void showWithoutAnimation() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWithoutAnimation () {
        setVisibility(View.GONE);
    }

    public void setupBubbleViews(List<CampaignViewerBubble> bubbleDatatList) {
        int index = 0;
        // Detaching every bubble first lets the pooled views be added again without already having
        // a parent. A null list leaves the overlay empty.
        removeAllViews();

        if (bubbleDatatList == null) {
            return;
        }

        for (CampaignViewerBubble bubbleData : bubbleDatatList) {
            Product product = bubbleData.getProduct();
            if (product != null && !TextUtils.isEmpty(product.getName())) {
                // index only advances for entries that get a bubble, so skipped entries (no
                // product or an empty name) leave no unused pool slots in between.
                ScrollBubbleView bubbleViewToAdd = getBubbleToReuse(index++);
                // Both branches set the name's visibility explicitly, so a reused bubble does not
                // keep the name state from its last use.
                if (!mHideProductName) {
                    bubbleViewToAdd.setNameTag(product.getName());
                } else {
                    bubbleViewToAdd.hideNameTag();
                }

                // The sale and struck-through pair is shown only when the flag is on and an old
                // price exists; otherwise the single price is shown.
                if (mShowSaleAndOriginalPrice && !TextUtils.isEmpty(product.getOldPrice())) {
                    bubbleViewToAdd.setSaleAndOriginalPriceTag(product.getPrice(), product.getOldPrice());
                } else {
                    bubbleViewToAdd.setPriceTag(product.getPrice());
                }

                android.support.percent.PercentLayoutHelper.PercentLayoutParams layoutParams = (android.support.percent.PercentLayoutHelper.PercentLayoutParams) bubbleViewToAdd.getLayoutParams();
                android.support.percent.PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();

                // Coordinates are percentages of the overlay: an x of 25 gives leftMarginPercent
                // 0.25, putting the bubble's left edge a quarter of the way across.
                percentLayoutInfo.leftMarginPercent = (float) bubbleData.getX() / 100;
                percentLayoutInfo.topMarginPercent = (float) bubbleData.getY() / 100;

                addView(bubbleViewToAdd);

                // Arguments are built once per bubble and captured by its listener, so each tap
                // opens that bubble's own product.
                final Bundle pdpArgs = new ProductViewerArguments.Builder()
                        .withProduct(product)
                        .withCampaignLinkSource(PRICE_MARKER_SOURCE)
                        .withProductCampaignId(bubbleData.getProductCampaignId())
                        .withCampaignId(bubbleData.getCategoryId())
                        .withWebShopOrigin(bubbleData.getWebShopOrigin())
                        .build();

                bubbleViewToAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.gotoPDP(getContext(), pdpArgs);

                    }
                });
            }
        }
    }

}
