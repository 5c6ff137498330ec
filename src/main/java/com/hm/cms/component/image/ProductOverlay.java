/*
 * Shows a model's fetched products in a three-column grid, inside a sliding panel over a dimmed
 * background. openOverlay makes the view visible, slides the panel in and refills the adapter from
 * the ProductOverlayModel set by setImageViewModel, so setImageViewModel must be called first.
 * closeOverlay only starts the slide-out; when that animation ends, its listener hides both the
 * panel and the overlay. Because isOverlayOpen reads this view's visibility, the overlay still
 * counts as open while it is sliding out.
 */
package com.hm.cms.component.image;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.ReducedAnimationListener;

import java.util.ArrayList;

public class ProductOverlay extends FrameLayout {

    private View mProductContainer;

    private Animation mAnimationSlideOut;

    private Animation mAnimationSlideIn;

    private ProductsAdapter mProductsAdapter;

    private View mCloseButton;

    private View mDimBackground;

    private TextView mTitleText;

    private ProductOverlayModel mProductModels;

    public ProductOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProductContainer = findViewById(R.id.view_products_container);
        mDimBackground = findViewById(R.id.dimmed_back);
        // The slide animations are kept in fields because setupListeners attaches listeners to
        // them. The fade animations are loaded fresh on each open or close.
        mAnimationSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_container);
        mAnimationSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_container);
        // Creates the adapter that setProductCampaignId forwards to, so that method only works
        // after inflation.
        initProductList();
        mCloseButton = findViewById(R.id.view_products_close_button);
        mTitleText = (TextView) findViewById(R.id.view_products_container_text_view);
        setupListeners();
    }

    private void initProductList() {
        RecyclerView productList = (RecyclerView) findViewById(R.id.product_overlay_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        productList.setLayoutManager(gridLayoutManager);
        // The adapter keeps this mutable list, and openOverlay clears and refills it in place
        // rather than replacing the adapter.
        mProductsAdapter = new ProductsAdapter(getContext(), new ArrayList<>());
        productList.setAdapter(mProductsAdapter);
    }

    public void setProductCampaignId(String productCampaignId) {
        mProductsAdapter.setProductCampaignId(productCampaignId);
    }

    public void closeOverlay() {
        mProductContainer.startAnimation(mAnimationSlideOut);
        mDimBackground.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_overlay));
    }

    public void openOverlay() {
        setVisibility(VISIBLE);
        mProductContainer.startAnimation(mAnimationSlideIn);
        mDimBackground.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_overlay));
        // Empty label text hides the title view.
        if(!TextUtils.isEmpty(mProductModels.getViewProductsText())) {
            mTitleText.setText(mProductModels.getViewProductsText());
        } else {
            mTitleText.setVisibility(GONE);
        }
        mProductsAdapter.clearProductList();
        // The model's product list must be non-null here, because the adapter adds it with
        // List.addAll.
        mProductsAdapter.addAllProductsToList(mProductModels.getProducts());
        mProductsAdapter.notifyDataSetChanged();
    }

    public boolean isOverlayOpen(){
        return  getVisibility() == VISIBLE;
    }

    private void setupListeners() {
        // The close button only closes the overlay, while a tap on the overlay itself toggles it.
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (isOverlayOpen()) {
                        closeOverlay();
                    }
                }

        });
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOverlayOpen()) {
                    closeOverlay();
                } else {
                    openOverlay();
                }
            }
        });

        mAnimationSlideOut.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility becomes GONE only when the slide-out finishes, so isOverlayOpen stays
                // true for the whole animation.
                mProductContainer.setVisibility(GONE);
                setVisibility(GONE);
            }
        });


        mAnimationSlideIn.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel reappears when the slide-in starts, undoing the GONE set at the end of
                // the last slide-out.
                mProductContainer.setVisibility(VISIBLE);
            }
        });
    }

    public void setImageViewModel(ProductOverlayModel imageViewModel) {
        mProductModels = imageViewModel;
    }
}
