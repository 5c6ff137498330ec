/*
 * Lets the user crop a cached photo, send the crop to the image search upload task, and then opens
 * the search results screen. onCreateView reads the search settings, wires the search button and
 * loads the bitmap from the helper's memory cache, leaving the screen if none is there. While an
 * upload runs, a loading overlay is shown and both the up button and the third menu item are
 * disabled. The upload callbacks either hide the overlay and re-enable these, or offer a retry
 * with the same bitmap or a return to capture.
 */
package com.hm.features.imagesearch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.app.MainActivity;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.ReducedAnimationListener;
import com.hm.widget.TrueTypeButton;
import com.hm.widget.TrueTypeTextView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

public class CropImageFragment extends Fragment implements AsyncImageUploadToVisearchTask.ImageUploadListener {

    /**
     * Bound in onCreateView before loadBitmapFromCache puts the cached bitmap into it.
     */
    public CropImageView mCroppableImageView;
    private ImageView mLoadingSpinner;
    /**
     * Handler and runnable used to show the spinner; hideLoadingSpinner removes the runnable if it
     * has not run yet, so a quick hide cancels a pending show.
     */
    private Handler mSpinnerHandler;
    private Runnable mSpinnerRunnable;
    private Animation mProgressHideAnimation;
    private Animation mProgressShowAnimation;
    private String pageSizeProperty;
    private String visenzePassword;
    private String visenzeUsername;
    private String scoreMinProperty;
    private String searchUrlProperty;
    private TrueTypeButton searchButton;
    /**
     * menu and actionbar are set in onCreateOptionsMenu; setToolbarButtonsEnabled relies on both,
     * so it must not run before the options menu is created.
     */
    private Menu menu;
    private android.support.v7.app.ActionBar actionbar;
    private View mLoadingOverlay;
    private TrueTypeTextView mLoadingText;

    public CropImageFragment() {
    }

    public static CropImageFragment newInstance() {
        CropImageFragment fragment = new CropImageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.image_crop, container, false);
        setHasOptionsMenu(true);

        setupLoadingSpinner(inflatedView);

        mCroppableImageView = (CropImageView) inflatedView.findViewById(R.id.croppable_image);

        // All five properties are read again on each view creation; a missing one makes the upload
        // task end with null at once.
        scoreMinProperty = HMProperties.getProperty(getActivity(), getString(R.string.property_imagesearch_score_min));
        pageSizeProperty = HMProperties.getProperty(getActivity(), getString(R.string.property_imagesearch_limit));
        visenzeUsername = HMProperties.getProperty(getActivity(), getString(R.string.property_imagesearch_visenze_username));
        visenzePassword = HMProperties.getProperty(getActivity(), getString(R.string.property_imagesearch_visenze_password));
        searchUrlProperty = HMProperties.getProperty(getActivity(), getString(R.string.property_imagesearch_url));

        searchButton = (TrueTypeButton) inflatedView.findViewById(R.id.image_search_button);
        searchButton.setText(Texts.get(getActivity(), "imagesearch.crop.search"));
        // The overlay is requested and the toolbar disabled before the task starts, so that either
        // upload callback can undo both.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingSpinner();
                setToolbarButtonsEnabled(false);
                // Takes the current crop; the task runs on its own thread and reports back to this
                // fragment through the listener interface.
                Bitmap croppedImage = mCroppableImageView.getCroppedImage();
                AsyncImageUploadToVisearchTask imageUploadToVisearchTask = new AsyncImageUploadToVisearchTask(scoreMinProperty, visenzeUsername, visenzePassword, CropImageFragment.this, pageSizeProperty, searchUrlProperty);
                imageUploadToVisearchTask.execute(croppedImage);
            }
        });

        loadBitmapFromCache();

        return inflatedView;
    }

    /**
     * Requires mCroppableImageView to be bound. With no cached bitmap, the back stack is popped
     * instead of showing an empty cropper.
     */
    public void loadBitmapFromCache() {
        Bitmap loadedBitmap = ImageSearchHelper.getBitmapFromMemCache();
        if (loadedBitmap != null) {
            mCroppableImageView.setImageBitmap(loadedBitmap);
        } else {
            DebugUtils.log("No bitmap found in crop fragment. Returning to activity.");
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // Hides the first two menu items and keeps the menu so the third item can be toggled
        // during uploads; these indices require the menu to hold at least three items.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        // Casts the host to ImageSearchActivity, so this fragment works only inside that activity.
        actionbar = ((ImageSearchActivity) getActivity()).getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(Texts.get(getActivity(),"imagesearch.cropphoto"));
        }
    }

    /**
     * Toggles the up button and the third menu item together: false while an upload runs, true
     * once it ends or its failure dialog is cancelled.
     */
    public void setToolbarButtonsEnabled(boolean enabled) {
        actionbar.setHomeButtonEnabled(enabled);
        menu.getItem(2).setEnabled(enabled);
    }

    @Override
    public void onDetach() {
        // After the base class detaches, the host activity is notified through its
        // onFragmentDetached hook.
        super.onDetach();
        ((ImageSearchActivity) getActivity()).onFragmentDetached();
    }

    /**
     * Binds the overlay views and loads the show and hide animations once per view. The hide
     * animation's end listener does the actual hiding of the overlay.
     */
    private void setupLoadingSpinner(View inflatedView) {
        mLoadingOverlay = inflatedView.findViewById(R.id.image_crop_fragment_loading_overlay);
        mLoadingText = (TrueTypeTextView) inflatedView.findViewById(R.id.image_search_crop_loading_text);
        mLoadingText.setText(Texts.get(getActivity(), "imagesearch.crop.uploadtext"));
        mLoadingSpinner = (ImageView) inflatedView.findViewById(R.id.image_crop_fragment_loading_spinner);
        mLoadingSpinner.setImageResource(R.drawable.general_spinner_white);
        mProgressShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_show);
        mProgressHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_hide);
        mProgressHideAnimation.setAnimationListener(new ReducedAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can end after the view is gone; in that case nothing is touched.
                if (mLoadingSpinner == null || getView() == null) {
                    return;
                }

                ((AnimationDrawable) mLoadingSpinner.getDrawable()).stop();
                // After the frame animation stops, the search button is restored and the overlay,
                // text and spinner are hidden, reversing what the show runnable set.
                searchButton.setVisibility(View.VISIBLE);
                mLoadingOverlay.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.INVISIBLE);
                mLoadingSpinner.setVisibility(View.INVISIBLE);
                mLoadingSpinner.clearAnimation();
            }
        });
    }

    private void showLoadingSpinner() {
        // The show steps are posted rather than run at once, so a hide issued before the posted
        // runnable runs can cancel it.
        mSpinnerHandler = new Handler();
        mSpinnerRunnable = new Runnable() {
            @Override
            public void run() {
                if (mLoadingSpinner != null) {
                    searchButton.setVisibility(View.INVISIBLE);
                    mLoadingOverlay.setVisibility(View.VISIBLE);
                    mLoadingText.setVisibility(View.VISIBLE);
                    // Drops any hide animation still attached before the spinner is shown again.
                    mLoadingSpinner.setAnimation(null);
                    mLoadingSpinner.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) mLoadingSpinner.getDrawable()).start();
                    if (mLoadingSpinner.getAnimation() != mProgressShowAnimation) {
                        mLoadingSpinner.startAnimation(mProgressShowAnimation);
                    }
                }
            }
        };
        mSpinnerHandler.post(mSpinnerRunnable);
    }

    /**
     * Cancels a pending show, then fades the spinner out only if it is visible; the overlay itself
     * is hidden when the hide animation ends.
     */
    private void hideLoadingSpinner() {
        if (mSpinnerHandler != null && mSpinnerRunnable != null) {
            mSpinnerHandler.removeCallbacks(mSpinnerRunnable);
        }
        if (mLoadingSpinner != null && mLoadingSpinner.getVisibility() == View.VISIBLE) {
            mLoadingSpinner.startAnimation(mProgressHideAnimation);
        }
    }

    @Override
    public void onUploadSucces(List<String> articleIds) {
        // The callback can arrive after the fragment has left its activity, and it then does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        hideLoadingSpinner();
        setToolbarButtonsEnabled(true);

        // Opens the main activity with the results fragment class and the article id list as
        // extras. The list is cast to ArrayList, so the listener must pass an ArrayList.
        Intent contextIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        contextIntent.putExtra("extra_fragment", ImageSearchResultFragment.class);
        contextIntent.putStringArrayListExtra("IMAGE_SEARCH_RESULT_STRING", (ArrayList) articleIds);
        startActivity(contextIntent);
    }

    @Override
    public void onUploadFailed(final Bitmap imageToReUpload) {
        if (getActivity() == null) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder imageSearchDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(Texts.get(getActivity(),"imagesearch.uploadfail.title"))
                .setMessage(Texts.get(getActivity(),"imagesearch.uploadfail.description"))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideLoadingSpinner();
                        setToolbarButtonsEnabled(true);
                    }
                })
                .setPositiveButton(Texts.get(getActivity(),"imagesearch.uploadfail.button.upload"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries with the bitmap returned by the failed task rather than cropping
                        // again, reusing the same settings fields.
                        AsyncImageUploadToVisearchTask imageUploadToVisearchTask = new AsyncImageUploadToVisearchTask(scoreMinProperty, visenzeUsername, visenzePassword, CropImageFragment.this, pageSizeProperty, searchUrlProperty);
                        imageUploadToVisearchTask.execute(imageToReUpload);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(Texts.get(getActivity(),"imagesearch.uploadfail.button.capturenew"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses the dialog first, then uses the host's back handling to leave
                        // the crop screen.
                        getActivity().onBackPressed();
                    }
                });
        imageSearchDialog.show();
    }
}
