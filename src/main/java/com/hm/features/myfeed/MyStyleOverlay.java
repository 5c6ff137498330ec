/*
 * A frame view that slides a two-column product grid in and out over other content. After
 * inflation it binds its children, loads the slide-in and slide-out animations, builds the grid
 * and wires the bottom bar to toggle open and closed. A shared isAnimating flag, set by both
 * animation listeners, makes open and close requests ignored while either animation runs. Products
 * are only stored by setProducts and are pushed to the adapter each time the overlay opens. When
 * slide-out ends, a registered OverlayListener decides what happens; without one the view hides
 * itself.
 */
package com.hm.features.myfeed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.hm.R;
import com.hm.databinding.MyStyleOverlayBinding;
import com.hm.features.store.products.Product;
import com.hm.text.Texts;
import com.hm.utils.ReducedAnimationListener;

import java.util.List;

/**
 * View containing a recycler view with style-with products.
 */

public class MyStyleOverlay extends FrameLayout{

    private OverlayListener mOverlayListener;
    private Animation mAnimationSlideIn;
    private Animation mAnimationSlideOut;

    private MyStyleOverlayAdapter mProductsAdapter;
    private List<Product> mProducts;

    private MyStyleOverlayBinding mOverlayBinding;
    /**
     * True from the start to the end of either animation; guards open and close against
     * overlapping animations.
     */
    private boolean isAnimating;


    public MyStyleOverlay(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, so there the binding, animations and adapter stay null.
        if (!isInEditMode()) {
            mOverlayBinding = MyStyleOverlayBinding.bind(this);

            mAnimationSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_container);
            mAnimationSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_container);

            mOverlayBinding.myStyleStylewithBottomBarLayout.mystyleOverlayTitle.setText(Texts.get(getContext(), "generic.close"));
            initProductList();
            setupListeners();
        }
    }

    private void initProductList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mOverlayBinding.mystyleOverlayList.setLayoutManager(gridLayoutManager);

        // Requires the view's context to be an Activity; any other context makes this cast throw.
        mProductsAdapter = new MyStyleOverlayAdapter((Activity) getContext());
        mOverlayBinding.mystyleOverlayList.setAdapter(mProductsAdapter);
    }

    public void closeOverlay() {
        if (!isAnimating) {
            mOverlayBinding.mystyleProductsContainer.startAnimation(mAnimationSlideOut);
        }
    }

    /**
     * Visibility is set before the animation starts, so isOverlayOpen reports true at once.
     * setProducts must have been called with a non-null list first, because the adapter copies it
     * with addAll.
     */
    public void openOverlay() {
        if (!isAnimating) {
            setVisibility(VISIBLE);
            mOverlayBinding.mystyleProductsContainer.startAnimation(mAnimationSlideIn);
            mProductsAdapter.setProducts(mProducts);
        }
    }

    /**
     * Open means visible, so the overlay still counts as open while sliding out and until the end
     * handler hides it.
     */
    public boolean isOverlayOpen() {
        return getVisibility() == VISIBLE;
    }

    private void setupListeners() {
        mOverlayBinding.myStyleStylewithBottomBarLayout.mystyleStylewithBottomBar.setOnClickListener(v -> {
            if (isOverlayOpen()) {
                closeOverlay();
            } else {
                openOverlay();
            }
        });

        mAnimationSlideOut.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (mOverlayListener != null) {
                    // With a listener set, the view is not hidden here; it stays VISIBLE and the
                    // listener must handle the close.
                    mOverlayListener.onOverlayClosed();
                } else {
                    mOverlayBinding.mystyleProductsContainer.setVisibility(View.GONE);
                    setVisibility(GONE);
                }
            }
        });

        mAnimationSlideIn.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                // The container is shown at slide-in start so the animation is visible; it is only
                // hidden again on the no-listener close path.
                mOverlayBinding.mystyleProductsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }
        });
    }

    public void setProducts(List<Product> stylewithArticles) {
        mProducts = stylewithArticles;
    }

    public void setOverlayListener(final OverlayListener overlayListener) {
        mOverlayListener = overlayListener;
    }

    public interface OverlayListener {
        void onOverlayClosed();
    }
}
