/*
 * Shows a video thumbnail in a two-child ViewSwitcher: child 0 is a grey placeholder with a
 * spinner and a pressed overlay, and child 1 is the image with a play button and its own overlay.
 * setVideo jumps back to the placeholder and starts a tagged image load, and once that load
 * completes the preview fades in. Every instance tags its loads with the same constant, so lock
 * and release act by tag rather than by view. mShowingPreview and mSpinnerVisible guard the show
 * calls, so repeated calls do not restart animations or switch children twice.
 */
package com.hm.features.inspiration.videos;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.hm.R;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;

/**
 * Switches between a loading placeholder and the thumbnail preview of a video,
 * with tagged image loading that can be paused and resumed.
 */
public class VideoPreviewImageSwitcher extends ViewSwitcher {
	
	/**
	 * One value shared by every instance, so pausing or resuming it covers loads started by any
	 * switcher.
	 */
	public static final String IMAGE_LOADING_TAG = "IMAGE_LOADING_TAG";

	private AspectLockedImageView mImageView;
	private AspectLockedImageView mPressedOverlayPreview;
	private AspectLockedImageView mPressedOverlayPlaceholder;
	private ImageView mLoader;
	private AnimationDrawable mSpinner;
	private ViewGroup mPreview;
	private ViewGroup mPlaceholder;
	private Video mVideo;
	/**
	 * The two quick animations run alpha 1 to 1 and 0 to 0 over 1 ms, so returning to the
	 * placeholder looks instant.
	 */
	private Animation mQuickIn;
	private Animation mQuickOut;
	/**
	 * The 500 ms fades are used only when moving to the preview, and fill-after keeps the final
	 * alpha once they end.
	 */
	private Animation mIn = new AlphaAnimation(0f, 1f);
	private Animation mOut = new AlphaAnimation(1f, 0f);
	private Animation mSpinnerIn;
	private boolean mShowingPreview;
	/**
	 * Static, so one touch flag is shared by all switchers.
	 */
	private static boolean sEnabled = true;
	private CouldNotPlayListener mListener;
	/**
	 * Tracks whether the spinner drawable is set on the loader, so showSpinner and
	 * onImageNotLoaded each act only once per state change.
	 */
	private boolean mSpinnerVisible;

	/**
	 * Constructor taking a context and an attribute set.
	 * 
	 * @param context Context
	 * @param attrs Attribute set.
	 */
	public VideoPreviewImageSwitcher(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mIn.setDuration(500);
		mOut.setDuration(500);
		mIn.setFillAfter(true);
		mOut.setFillAfter(true);

		mQuickIn = new AlphaAnimation(1f, 1f);
		mQuickIn.setDuration(1);

		mQuickOut = new AlphaAnimation(0f, 0f);
		mQuickOut.setDuration(1);
		
		mSpinnerIn = new AlphaAnimation(0f, 1f);
		mSpinnerIn.setDuration(400);
		mSpinnerIn.setFillAfter(true);

		
		LayoutParams fillLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		centerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LayoutParams overlayLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
		mPlaceholder = new RelativeLayout(context);
		mPlaceholder.setBackgroundColor(getResources().getColor(R.color.image_placeholder_background));
		
		mLoader = new ImageView(context);
		mLoader.setDrawingCacheEnabled(false);
		mLoader.setScaleType(ImageView.ScaleType.CENTER);
		mSpinner = (AnimationDrawable) getResources().getDrawable(R.drawable.general_spinner);
		mLoader.setImageDrawable(mSpinner);
		mLoader.setVisibility(View.INVISIBLE);
		mPlaceholder.addView(mLoader, centerLp);
		
		mPressedOverlayPlaceholder = new AspectLockedImageView(context);
		mPressedOverlayPlaceholder.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.store_view_pressed_overlay)));
		mPressedOverlayPlaceholder.setVisibility(View.INVISIBLE);
		mPlaceholder.addView(mPressedOverlayPlaceholder, centerLp);
		
		// The order of addView fixes the child indexes: the placeholder is child 0 and the preview
		// is child 1, which showPlaceholder and showPreview both rely on.
		addView(mPlaceholder, fillLp);

		mPreview = new FrameLayout(context);
		mImageView = new AspectLockedImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mPreview.addView(mImageView, overlayLp);
		
		ImageView playButton = new ImageView(context);
		playButton.setScaleType(ImageView.ScaleType.CENTER);
		playButton.setImageResource(R.drawable.fashionvideos_btn_play);
		
		mPreview.addView(playButton, overlayLp);
		
		mPressedOverlayPreview = new AspectLockedImageView(context);
		mPressedOverlayPreview.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.store_view_pressed_overlay)));
		mPressedOverlayPreview.setVisibility(View.INVISIBLE);
		
		mPreview.addView(mPressedOverlayPreview);
		// The same 16:9 ratio is locked on the image and on both overlays, so each overlay covers
		// exactly the image area.
		mImageView.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, (float) 16 / 9);
		mPressedOverlayPlaceholder.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, (float) 16 / 9);
		mPressedOverlayPreview.lockAspectRatio(AspectLockedImageView.DimensionToChange.VERTICAL, (float) 16 / 9);
		addView(mPreview, fillLp);
	}
	
	private void showPlaceholder() {
		// Clears the spinner and resets its flag, so a later showSpinner can set it again.
		mLoader.setImageDrawable(null);
		mSpinnerVisible = false;
		// Switches only when the preview is on screen, using the 1 ms animations, so a freshly
		// bound row never shows a fade-out of the old image.
		if (mShowingPreview) {
			setInAnimation(mQuickIn);
			setOutAnimation(mQuickOut);
			setDisplayedChild(0);
			mShowingPreview = false;
		}
	}
	
	private void showPreview() {
		// ViewSwitcher.showNext wraps around with two children, so without this guard a second
		// call would go back to the placeholder.
		if (!mShowingPreview) {
			setInAnimation(mIn);
			setOutAnimation(mOut);
			showNext();
			
			mShowingPreview = true;
		}
	}
	
	public void lock() {
		ImageLoader.getInstance(getContext()).pauseTag(IMAGE_LOADING_TAG);
	}

	public void release() {
		ImageLoader.getInstance(getContext()).resumeTag(IMAGE_LOADING_TAG);
	}
	
	/**
	 * Acts only while the placeholder is shown and no spinner is set, so idle-scroll calls on rows
	 * that already show an image do nothing.
	 */
	public void showSpinner() {
		if (!mShowingPreview && !mSpinnerVisible) {
			mSpinner.stop();
			mLoader.setImageDrawable(mSpinner);
			mLoader.startAnimation(mSpinnerIn);
			// Starting the animation on a later pass of the message queue lets the drawable be
			// attached first, and the earlier stop makes it restart from the first frame.
			mLoader.post(new Runnable() {
				@Override
				public void run() {
					mSpinner.start();
				}
			});
			mSpinnerVisible = true ;
		}
	}

	public void onImageNotLoaded() {
		if (!mShowingPreview && mSpinnerVisible) {
			mSpinner.stop();
			mLoader.setImageDrawable(null);
			mSpinnerVisible = false;
		}
	}
	
	/**
	 * Sets the video
	 * 
	 * @param video
	 *            Video whose thumbnail is shown
	 */
	public void setVideo(final Video video) {
		// The overlays are hidden on every bind, even when the same video is bound again.
		mPressedOverlayPlaceholder.setVisibility(View.GONE);
		mPressedOverlayPreview.setVisibility(View.GONE);
		// Compares by reference, so binding the same instance again skips the reload, while an
		// equal but different instance reloads.
		if (mVideo != video) {
			mVideo = video;
			mPlaceholder.setOnTouchListener(null);

			showPlaceholder();

			String imageUrl = mVideo.getLargeThumbnailImage();
			ImageLoader.getInstance(getContext()).load(imageUrl).tag(IMAGE_LOADING_TAG).into(mImageView, new ImageRequestCallback(){
				@Override
				public void onRequestCompleted(boolean success) {
					showPreview();
				}
			});		
		}
	}
	
	/**
	 * Tells whether touch is enabled.
	 * 
	 * @return true or false
	 */
	public static boolean isTouchEnabled() {
		return sEnabled;
	}
	
	/**
	 * Enables/disables touch.
	 * 
	 * @param enabled
	 */
	public static void setTouchEnabled(boolean enabled) {
		sEnabled = enabled;
	}
	
	public void hideOverlay() {
		mPressedOverlayPreview.setVisibility(View.INVISIBLE);
	}
	
	public void setCouldNotPlayListener(CouldNotPlayListener listener) {
		mListener = listener;
	}
	
	public static interface CouldNotPlayListener {
		void couldNotPlay();
	}
}
