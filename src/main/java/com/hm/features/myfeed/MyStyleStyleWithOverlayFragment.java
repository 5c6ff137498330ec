/*
 * A full-screen fragment that shows an entry's image with the product overlay on top. onAttach
 * hooks the shared-element enter transition so the overlay opens only after the image transition
 * ends. onCreateView takes the entry and image URL from the arguments, builds the image and
 * overlay once and keeps the binding for reuse. When the overlay finishes sliding out, its
 * listener finishes the fragment, so closing the overlay by bar, image tap or back ends the
 * screen.
 */
package com.hm.features.myfeed;

import android.app.Activity;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.databinding.MyStyleStyleWithFragmentBinding;
import com.hm.images.ImageLoader;
import com.hm.utils.DebugUtils;

/**
 * Fragment container for the mystyle stylewith overlay.
 */

public class MyStyleStyleWithOverlayFragment extends HMFragment {

    /**
     * Argument keys for the entry model and image URL; the transition name is this prefix followed
     * by the main article code.
     */
    public static final String STYLEWITH_OVERLAY_KEY = "stylewithOverlayKey";
    public static final String STYLEWITH_OVERLAY_URL_KEY = "stylewithOverlayURLKey";
    public static final String STYLEWITH_IMAGE_TRANSITION_NAME = "mystyleStylewithImageTransition";

    private MyStyleStyleWithFragmentBinding mStylewithFragmentBinding;
    private MyStyleOverlay mMyStyleOverlay;
    private String mImageUrl;
    private MyStyleItemModel mItemModel;

    @Override
    public void onAttach(final Activity activity) {
        ((Transition)getSharedElementEnterTransition()).addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The transition can end after the overlay has left the window, so it opens only
                // while still attached.
                if (mMyStyleOverlay.isAttachedToWindow()) {
                    mMyStyleOverlay.openOverlay();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // All three must be present. Without them the fragment finishes and no view is created.
        if (arguments == null || arguments.getParcelable(STYLEWITH_OVERLAY_KEY) == null
                || arguments.getString(STYLEWITH_OVERLAY_URL_KEY) == null) {
            DebugUtils.log("Failed to load arguments for mystyle stylewith overlay. Showing general fail-msg and finishing fragment.");
            Toast.makeText(getActivity(), "general.something.wrong", Toast.LENGTH_LONG).show();
            finish();
            return null;
        } else {
            mItemModel = arguments.getParcelable(STYLEWITH_OVERLAY_KEY);
            mImageUrl = arguments.getString(STYLEWITH_OVERLAY_URL_KEY);
        }

        // The binding is built only on the first call; later calls reuse the same views but still
        // reread the arguments.
        if (mStylewithFragmentBinding == null) {
            mStylewithFragmentBinding = MyStyleStyleWithFragmentBinding.inflate(inflater, container, false);
            ImageLoader.getInstance(getActivity()).load(mImageUrl).into(mStylewithFragmentBinding.myStyleArticleSliderImage);
            // Appending the article code makes the name unique per entry so the shared element can
            // match.
            mStylewithFragmentBinding.myStyleArticleSliderImage.setTransitionName(STYLEWITH_IMAGE_TRANSITION_NAME + mItemModel.getMainArticle().getArticleCode());
            mStylewithFragmentBinding.myStyleArticleSliderImage.setOnClickListener(v -> {
                if (mMyStyleOverlay.isOverlayOpen()) mMyStyleOverlay.closeOverlay();
            });

            mMyStyleOverlay = (MyStyleOverlay) inflater.inflate(R.layout.my_style_overlay, container, false);
            mMyStyleOverlay.findViewById(R.id.mystyle_stylewith_arrow).setRotation(90f);
            // Starts hidden; openOverlay makes it visible when the transition ends.
            mMyStyleOverlay.setVisibility(View.GONE);

            // Replaces the overlay's own hide-on-close, so finishing slide-out ends the fragment.
            mMyStyleOverlay.setOverlayListener(() -> finish());
            mStylewithFragmentBinding.mystyleProductOverlayContainer.addView(mMyStyleOverlay);

            // Products are handed over once here; the overlay gives them to its adapter each time
            // it opens.
            mMyStyleOverlay.setProducts(mItemModel.getStyleWithProducts());
        }

        return mStylewithFragmentBinding.getRoot();
    }

    @Override
    protected boolean handleBack() {
        // Always reports back as handled; when the overlay is open, closing it leads to finish
        // through the listener.
        if (mMyStyleOverlay.isOverlayOpen()) mMyStyleOverlay.closeOverlay();
        return true;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
