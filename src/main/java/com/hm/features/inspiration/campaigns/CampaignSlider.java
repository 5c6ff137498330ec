/*
 * Draws a horizontally swipeable strip of campaign cards, keeping up to five framed images in a
 * ring of drawables where item i lives in slot i % 5. setItems and onLayout both lead to init,
 * which installs white placeholders and renders each card through createImageFrom, usually on a
 * worker thread. dispatchDraw runs all motion itself: each frame it updates mXOffset and mXSpeed,
 * calls next or previous once the offset passes half the width, and invalidates while anything
 * still moves. A GestureDetector listener sets offset, speed and the pressed flag, and on finger
 * up a pressed card opens its link through Router. The first finished load posts MSG_START_INTRO,
 * and nothing animates until both mInitialized and mIntroStarted are set.
 */
package com.hm.features.inspiration.campaigns;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.hm.R;
import com.hm.app.Router;
import com.hm.images.ImageLoader;
import com.hm.utils.DebugUtils;
import com.hm.utils.TypefaceCache;
import com.hm.widget.slider.SliderException;

/**
 * CampaignSlider showing campaign headers as framed, dynamically loaded images with rotated cards behind the current one.
 */
public class CampaignSlider extends ViewGroup implements Handler.Callback {

	/**
	 * Upper bound on the elapsed time a single frame may apply, so a long gap between draws
	 * advances the motion by about one frame instead of jumping.
	 */
	private static final long MAXIMUM_FRAME_TIME = 34;//ms
	private static final float IDEAL_FRAMETIME = 30;//ms
	/**
	 * Converts fling velocity from pixels per second into pixels per ideal 30 ms frame, e.g. a
	 * 3000 px/s fling becomes 100 px per frame.
	 */
	private static final float PX_PER_SECOND_TO_PX_PER_FRAME = 1/IDEAL_FRAMETIME;
	/**
	 * The back-card loop draws layers NUMBER_OF_LAYERS-1 down to 1, so with 3 there are two tilted
	 * white cards behind the current image.
	 */
	private static final int NUMBER_OF_LAYERS = 3;
	/**
	 * Size of the drawable ring; because item i uses slot i % 5, at most five framed images exist
	 * at once and items five apart share a slot.
	 */
	private static final int NBR_OF_IMAGES_LOADED = 5;

	/**
	 * How far, in pixels, the clip rectangles around the current card reach past its edges, so the
	 * corners of the tilted back cards stay inside the clip.
	 */
	private static final int PATH_MARGIN = 100;
	private static final float MAX_ANGLE = 4.0f;
	
	/**
	 * States of the back-card tilt, kept in mBackCardsState and read by drawImageAtPosition to
	 * compute shiftModifier between 0 and 1.
	 */
	private static final int BACK_CARDS_STATE_HIDDEN = 0;
	private static final int BACK_CARDS_STATE_DISTANCE_DRIVEN_ROTATION = 1;
	private static final int BACK_CARDS_STATE_TIMED_ROTATION_SHOW = 2;
	private static final int BACK_CARDS_STATE_TIMED_ROTATION_HIDE = 3;
	private static final int BACK_CARDS_STATE_SHOWN = 4;
	
	
	private static final int MSG_START_INTRO = 1;
	private static final int DURATION_OF_BACK_CARD_ROTATION_SHOW = 700;//ms
	private static final int DURATION_OF_BACK_CARD_ROTATION_HIDE = 300;//ms
	private static final float SPEED_OF_BACK_CARD_ROTATION = 4.0f;
	private static final float END_OF_DATA_RUBBERBAND_STRENGTH = 0.5f;
	/**
	 * Fraction of the offset pulled back toward zero per ideal frame once the finger is up; the
	 * intro uses a weaker pull so its long fling settles more slowly.
	 */
	private static final float ZERO_POINT_GRAVITY = 0.1f;
	private static final float ZERO_POINT_GRAVITY_DURING_INTRO = 0.07f;

	

	/**
	 * Speed kept per ideal frame, raised to the frame's time modifier so damping does not depend
	 * on frame rate; a 15 ms frame keeps 0.4^0.5 ≈ 0.63 of the speed.
	 */
	private static final float ACCELERATION = 0.4f;
	
	private static final int IMAGE_BACKGROUND_COLOR = Color.WHITE;
	
	/**
	 * A fling faster than this (px per frame) that heads away from rest coasts with no damping or
	 * spring until a switch happens.
	 */
	private static final int MIN_SPEED_FOR_LONG_FLING = 20;
	/**
	 * Once offset and speed are both below these limits, the card snaps exactly to rest and the
	 * animation stops.
	 */
	private static final int MAX_SNAPPING_SPEED = 10;
	private static final int MAX_SNAPPING_OFFSET = 2;
	/**
	 * The card counts as stopped for back cards and the listener once speed and offset are under
	 * these limits, which are looser than the snapping limits.
	 */
	private static final int NOTIFY_STOPPED_OFFSET_THRESHOLD = 10;
	private static final int NOTIFY_STOPPED_SPEED_TRESHOLD = 10;

	private int mWidth;
	private int mHalfScreenWidth;
	private int mImagePosX;
	private int mImagePosY;
	private int mImageWidth;
	private int mImageHeight;
	private int mImageHalfWidth;
	private int mImageHalfHeight;
	private boolean mInitialized = false;//Has the campaign slider been initialized (with items and images)
	
	private Drawable[] mBitmaps = new Drawable[NBR_OF_IMAGES_LOADED];
	/**
	 * Per-item rectangle where the photo sits inside its framed card. createImageFrom writes it
	 * and the pressed overlay reads it, and init resizes it to the item count.
	 */
	private RectF[] mBitmapRects; 
	private int mCurrentPosition = 0;
	/**
	 * Displacement of the current card from rest in pixels; positive means it has moved right,
	 * toward the previous item.
	 */
	private float mXOffset = 0.0f;
	/**
	 * Speed in pixels per ideal frame; onFling sets it and dispatchDraw damps it.
	 */
	private float mXSpeed = 0.0f;
	/**
	 * Time of the previous dispatchDraw, used to compute each frame's elapsed time.
	 */
	private long mLastTime;

	/**
	 * Set by a switch, by the intro, or by overscrolling an end; while true, damping and spring
	 * always apply, so even fast flings are pulled back.
	 */
	private boolean mHaveSwitched;

	/**
	 * Absolute time at which the running timed show or hide rotation ends.
	 */
	private long mRotationTargetTime;
	private int mBackCardsState = BACK_CARDS_STATE_HIDDEN;
	private Interpolator mRotationInterpolator = new DecelerateInterpolator(2);
	private float mZeroPointGravity = ZERO_POINT_GRAVITY;
	/**
	 * Sign applied to the back-card tilt: previous() sets -1 so the cards lean the other way after
	 * a backward switch, and next() restores +1.
	 */
	private float mBackslideModifier = 1.0f;
	

	private CampaignSliderListener mListener;

	private boolean mIsFingerDown = false;
	/**
	 * Index of the last item, set in setItems; the switching and rubber-band checks compare
	 * against it.
	 */
	private int mLastPosition;

	private CampaignHeader[] mItems;

	private boolean mTouchEnabled = true;
	private boolean mSlideEnabled = true;

	private float mPadding = 20;//How much to space the faces under resting conditions
	/**
	 * dispatchDraw eases mPadding toward this value by 20% of the remaining gap per frame.
	 */
	private float mTargetPadding = mPadding;

	/**
	 * Frame of four rectangles around the card, built in updateLayout and used to clip the back
	 * cards.
	 */
	private final Path mPath = new Path();
	private boolean mStopHandled;
	/**
	 * mIntro blocks item switching while the intro fling is running and is cleared by the first
	 * touch; mIntroStarted stays set afterwards and gates all animation in dispatchDraw.
	 */
	private boolean mIntro = false;
	private boolean mIntroStarted = false;
	/**
	 * Item that was current when the finger went down.
	 */
	private int mTouchedPosition;
	/**
	 * Darkens the current card's photo; set on show-press or tap and cleared by scrolling, and a
	 * finger up while it is set opens the card's link.
	 */
	private boolean mIndicatePressed = false;
	/**
	 * Handler bound to the thread that creates the view, so MSG_START_INTRO sent from a loader
	 * thread makes startIntro run on that thread.
	 */
	private final Handler mHandler = new Handler(this);
	/**
	 * True once updateLayout has computed the card sizes; until then setItems leaves init to
	 * onLayout, because createImageFrom needs those sizes.
	 */
	private boolean mLayoutComplete = false;
	private int mImageFrameSize;
	private int mTextSize;
	private int mTextPaddingTop;
	private int mTextPaddingBottom;
	private final GestureDetector mGestureDetector;

	public CampaignSlider(Context context, AttributeSet attrs, int defStyle) {
		// The view is built on the application context, not on the context that was passed in.
		super(context.getApplicationContext(), attrs, defStyle);
		
		ImageLoader.getInstance(getContext());
		
		final Resources resources = getResources();
		mImageFrameSize = resources.getDimensionPixelSize(R.dimen.campaign_headers_slider_image_padding);
		mTextSize = resources.getDimensionPixelSize(R.dimen.campaign_headers_slider_text_size);
		mTextPaddingTop = resources.getDimensionPixelSize(R.dimen.campaign_headers_slider_text_padding_top);
		mTextPaddingBottom = resources.getDimensionPixelSize(R.dimen.campaign_headers_slider_text_padding_bottom);
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
	}
	
	public CampaignSlider(Context context) {
		this(context, null);
	}
	
	public CampaignSlider(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Sets the items to use with the slide view.  
	 * 
	 * @param items Array of items for the slider.
	 */
	public void setItems(CampaignHeader[] items){
		DebugUtils.log("Set campaign slider items.");
		if(null == items){
			throw new SliderException("Slider initialized without setting views!");
		}
		if(items.length <= 0){
			DebugUtils.warn("Setting zero menu items in home slider");
		}
		// When the position (for example one given by setPosition) lies past the new data, the
		// items are ignored and the old state is kept; an empty array also ends up here at
		// position 0, since 0 >= 0.
		if (mCurrentPosition >= items.length){
			DebugUtils.warn("Position outside of data set, aborting.");
		} else {
			// A new array receives the references, so later writes to the caller's array do not
			// change what the slider shows.
			mItems = new CampaignHeader[items.length];
			mLastPosition = items.length - 1;
			System.arraycopy(items, 0, mItems, 0, mItems.length);
			// Before the first layout, init is left to onLayout.
			if(mLayoutComplete){
				init(true);
			}
		}
	}

	
	/**
	 * Loads a window of up to five items around the current position into their ring slots;
	 * inBackground chooses between worker threads and synchronous rendering.
	 */
	private void init(boolean inBackground){
		mInitialized = false;
		// Sliding needs at least two items; onDown, onScroll, onFling and onShowPress all check
		// this flag.
		mSlideEnabled = mItems.length > 1;
		mBitmapRects = new RectF[mItems.length];
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// Only the first requested load carries startIntro, so the intro starts when that
		// particular image has finished loading.
		boolean startIntro = true;
		
		int loadDiff = 2;
		
		// For example, at position 1 with 8 items, items 0..4 go into slots 0..4.
		if(mCurrentPosition <= loadDiff){//Load the first NBR_OF_IMAGES_LOADED images
			int max = Math.min(NBR_OF_IMAGES_LOADED, mItems.length);
			for (int i = 0; i < max; i++) {
				loadImageOnPosition(i, i, inBackground, startIntro);
				if(startIntro){
					startIntro = false;
				}
			}
		} else if (mCurrentPosition >= mLastPosition - loadDiff){//Load the last NBR_OF_IMAGES_LOADED images
			// Near the end, e.g. 8 items at position 6: items 3..7 go into slots 3, 4, 0, 1, 2.
			int min = Math.max(mItems.length - NBR_OF_IMAGES_LOADED, 0);
			int itemsMax = mItems.length;
			int bitmapsMax = mBitmaps.length;
			int pos;
			for(int i = min; i < itemsMax; i++){
				pos = i % bitmapsMax;
				loadImageOnPosition(i, pos, inBackground, startIntro);
				if(startIntro){
					startIntro = false;
				}
			}
		} else {
			// In the middle, the current item and two on each side, e.g. position 4 of 10 loads
			// items 2..6 into slots 2, 3, 4, 0, 1.
			final int min = mCurrentPosition - loadDiff;
			final int max = mCurrentPosition + loadDiff;
			int pos;
			for(int i = min; i <= max; i++){
				pos = i % mBitmaps.length;
				loadImageOnPosition(i, pos, inBackground, startIntro);
				if(startIntro){
					startIntro = false;
				}
			}
		}
		// Set while background loads may still be running; the white placeholders are drawn until
		// they finish.
		mInitialized = true;
	}

	/**
	 * Creates a framed image from a URL and a text
	 */
	private final BitmapDrawable createImageFrom(final String imageUrl, final String title, final int index){
		// Returns null when the canvas bitmap cannot be allocated; otherwise it returns a white
		// card with the centred title at the bottom and the photo scaled into the area above it.
		BitmapDrawable result = null;
		Bitmap created = null;
		Bitmap resultBitmap = null;
		try{
			// Running out of memory here is swallowed and leads to the warning and a null result
			// below.
			resultBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) { }
		
		if (resultBitmap != null) {
			try {
				resultBitmap.setDensity(Bitmap.DENSITY_NONE);
				final Canvas c = new Canvas(resultBitmap);
				Paint p = new Paint();
	
				c.drawColor(IMAGE_BACKGROUND_COLOR);
	
				p.setFilterBitmap(true);
				p.setDither(true);
	
				int textBlockHeight = 0;
				if (null != title && title.length() > 0) {
					TextPaint textPaint = new TextPaint(p);
					textPaint.setAntiAlias(true);
					textPaint.setTypeface(TypefaceCache.getTypeface(getContext(), getContext().getString(R.string.font_bold)));
					textPaint.setTextSize(mTextSize);
					textPaint.setColor(getContext().getResources().getColor(R.color.text_dark_normal));
					StaticLayout textBox = new StaticLayout(title, textPaint, mImageWidth - mImageFrameSize*2, Layout.Alignment.ALIGN_CENTER, 0.85f, 0, true);
					textBlockHeight = textBox.getHeight();
					c.save();
					// Places the text block so that its bottom sits the frame width plus the
					// bottom text padding above the card's lower edge.
					c.translate(mImageFrameSize, mImageHeight - mImageFrameSize - textBlockHeight - mTextPaddingBottom);
					textBox.draw(c);
					c.restore();
				}
				
				// Photo height is the card height minus three frame widths, the text block and
				// both text paddings, e.g. 600 - 30 - 40 - 8 - 12 = 510 with frame 10, text 40 and
				// paddings 8 and 12.
				final int rectHeight = mImageHeight - mImageFrameSize*3 - textBlockHeight - mTextPaddingTop - mTextPaddingBottom;
				// The image is requested at exactly the photo area's size, the card width minus
				// the frame on both sides.
				final String constructedImageUrl = createImageUrl(imageUrl, mImageWidth - mImageFrameSize * 2, rectHeight);
				created = ImageLoader.getInstance(getContext()).loadImage(constructedImageUrl, true, true);
	
				// The rectangle is stored even when the image fails to load, so the pressed
				// overlay still covers the photo area.
				mBitmapRects[index] = new RectF(mImageFrameSize, mImageFrameSize, 
													mImageWidth - mImageFrameSize, 
													mImageFrameSize + rectHeight);
				if (created != null) {
					// The whole source bitmap is scaled into the rectangle, so its aspect ratio
					// follows the rectangle.
					c.drawBitmap(created, new Rect(0, 0, created.getWidth(), created.getHeight()), mBitmapRects[index], p);
				}
				result = new BitmapDrawable(getResources(), resultBitmap);
				result.setBounds(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
			} catch (RuntimeException e) {
				resultBitmap.recycle();
				throw e;
			} finally {
				if(created != null){
					created.recycle();
				}
			}
		} else {
			DebugUtils.warn("Failed creating bitmap to paint on");
		}
		return result;
	}
	
	/**
	 * Constructs an image URL with the requested size.
	 * 
	 * @param imageName The imagename.
	 * @param width Width of resulting image.
	 * @param height Height of resulting image.
	 * @return String containing the image URL.
	 */
	private String createImageUrl(String imageName, int width, int height) {
		final Context context = getContext();
		// Joins a prefix string, the image name, a size tag formatted with width and height, and a
		// suffix, then turns spaces into '+'.
		final String imageUrl = context.getString(R.string.http) + imageName + context.getString(R.string.lp_size_tag, width, height) + context.getString(R.string.lp_campaign_chain);
		return imageUrl.replaceAll(" ", "+");
	}

	/**
	 * Sets the current position in the slider.
	 * 
	 * @param position Position to set.
	 */
	public void setPosition(int position) {
		// Only stores the index; nothing is loaded or redrawn until init runs, so the starting
		// item has to be set before items and layout.
		mCurrentPosition = position;
	}

	/**
	 * Returns the object data for the current position.
	 * 
	 * @return Object for current position.
	 */
	public CampaignHeader getCurrentItem() {
		// Fails when setItems has not stored any items yet.
		return mItems[mCurrentPosition];
	}

	/**
	 * Returns the current position in the slider.
	 * 
	 * @return Current position in slider.
	 */
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * Controls if touch interaction can be used.
	 * 
	 * @param canTouch Whether touch interaction is enabled.
	 */
	public void setTouchEnabled(boolean canTouch) {
		mTouchEnabled = canTouch;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		boolean again = false;

		long time = System.currentTimeMillis();
		long timeSinceLast = time - mLastTime;
		// E.g. after a 200 ms pause this becomes 34, giving a time modifier of about 1.13.
		if (timeSinceLast > MAXIMUM_FRAME_TIME) {
			timeSinceLast = MAXIMUM_FRAME_TIME;
		}
		
		if(mInitialized && mIntroStarted){

			float timeModifier = timeSinceLast / IDEAL_FRAMETIME;

			float absSpeed = Math.abs(mXSpeed);
			// While the finger is down, onScroll sets the offset directly and no physics runs.
			if (!mIsFingerDown) {
				// True when the speed points back toward rest; in that case, for slow motion, or
				// after a switch, damping and spring apply, and otherwise a fast outward fling
				// coasts.
				boolean switchDirection = (mXSpeed > 0) != (mXOffset > 0);
				if(switchDirection || absSpeed < MIN_SPEED_FOR_LONG_FLING || mHaveSwitched){
					// E.g. speed 8 and offset 50 at modifier 1: 8 * 0.4 = 3.2, then 3.2 - 50 * 0.1
					// = -1.8.
					mXSpeed *= Math.pow(ACCELERATION, timeModifier);
					mXSpeed += - mXOffset * mZeroPointGravity * timeModifier;
				}

				mXOffset += mXSpeed;
				// absSpeed is the speed from before this frame's update.
				if (Math.abs(mXOffset) < MAX_SNAPPING_OFFSET && absSpeed < MAX_SNAPPING_SPEED) {
					mXOffset = 0;
					mXSpeed = 0;
				}
				
				// Keep drawing while the card moves; snapping to zero above ends the loop.
				again |= (mXSpeed != 0);

				// Called on every settled frame; mStopHandled makes sliderStopped act only once
				// per rest.
				if(absSpeed < NOTIFY_STOPPED_SPEED_TRESHOLD && Math.abs(mXOffset) < NOTIFY_STOPPED_OFFSET_THRESHOLD){
					sliderStopped();
				}
			}
			
			// E.g. after the intro widens the padding, it eases back to the layout target and then
			// snaps once within 1 px.
			if(mPadding != mTargetPadding){
				mPadding += (mTargetPadding - mPadding) * 0.2f;
				if(Math.abs(mPadding - mTargetPadding) < 1){
					mPadding = mTargetPadding; 
				}
				again = true;
			}

			int itemsMax = mItems.length;
			float halfPadding = mPadding / 2;
			// Switches once the card has moved past half the width plus half the padding, never
			// during the intro and never beyond the first or last item, where the spring pulls it
			// back.
			if (mXOffset > mHalfScreenWidth + halfPadding && !mIntro) {
				if(mCurrentPosition != 0){
					previous();
				}
			} else if (mXOffset < -(mHalfScreenWidth + halfPadding) && !mIntro){
				if(mCurrentPosition != mLastPosition){
					next();	
				}
			}
			
			canvas.save();
			// Moves the origin to the current card's top-left, so every card position below is
			// relative to it.
			canvas.translate(mImagePosX , mImagePosY);
			again |= drawImageAtPosition(canvas, mCurrentPosition, 0);

			// A neighbour is drawn one spacing (width plus padding) to the side only when the
			// offset on its side exceeds the padding and the neighbour exists.
			if (mXOffset > mPadding && mCurrentPosition != 0) {// The previous image
				again |= drawImageAtPosition(canvas, (mCurrentPosition - 1 + itemsMax) % itemsMax, -(mWidth + mPadding));
			}
			if (mXOffset < -mPadding && mCurrentPosition != mLastPosition) {// The next image
				again |= drawImageAtPosition(canvas, (mCurrentPosition + 1) % itemsMax, (mWidth + mPadding));
			}
			canvas.restore();
			if(again){
				invalidate();
			}
			// Overscroll at either end sets mHaveSwitched, so even a fast fling into the end gets
			// the spring and comes back.
			if((mXOffset > 0 && mCurrentPosition == 0) || (mXOffset < 0 && mCurrentPosition == mLastPosition) ){
				mHaveSwitched = true;
			}
		}
		// Updated even before the slider animates, so the first animated frame does not measure a
		// huge gap.
		mLastTime = time;
	}

	/**
	 * Draws one card at the given horizontal offset relative to the current card, plus the tilted
	 * back cards for the current item; returns true while a timed rotation is still running, so
	 * the caller keeps invalidating.
	 */
	public boolean drawImageAtPosition(Canvas canvas, int itemIndex, float position) {
		canvas.save();
		canvas.translate(position,  0);
		
		boolean again = false;

		float extraOffset = mXOffset;

		if(itemIndex == mTouchedPosition){
			extraOffset = mXOffset;
		}
				
		canvas.translate(extraOffset, 0);
		// An empty slot, for example after onStop, starts a background load, which installs a
		// placeholder at once so the draw below has a drawable.
		if(mBitmaps[itemIndex % mBitmaps.length] == null){
			loadImageOnPosition(itemIndex, itemIndex % mBitmaps.length, true);
		}
		float shiftModifier = 0;

		canvas.save();
		//Drawing the rotated cards behind the current image
		if(itemIndex == mCurrentPosition){
			
			try {
				// Limits the back cards to the frame around the card; if the canvas throws
				// UnsupportedOperationException, they are drawn unclipped behind the image.
				canvas.clipPath(mPath);
			} catch (UnsupportedOperationException e){
			}
			canvas.translate(-extraOffset, 0); //Translating back so the background is unkeyed by elastic offset
			canvas.translate(mXOffset, 0);//Translating forward but without the elastic offset to recreate the driven rotation regardless of elastic behaviour
			
			long animTime;
			float animFraction;
			switch(mBackCardsState){
				case BACK_CARDS_STATE_DISTANCE_DRIVEN_ROTATION:
					// The tilt fades as the card moves away, e.g. width 1000, padding -125, offset
					// 100: 1 - 4 * 100 / 937.5 ≈ 0.57; past about a quarter width it reaches 0 and
					// the state becomes hidden.
					shiftModifier = 1.0f - SPEED_OF_BACK_CARD_ROTATION * (Math.abs(position + extraOffset) / (mWidth + mPadding/2)); 
					if(shiftModifier < 0.0f){
						shiftModifier = 0.0f;
						mBackCardsState = BACK_CARDS_STATE_HIDDEN;
					} else if(shiftModifier > 1.0f){
						shiftModifier = 1.0f;
					}
					break;
				case BACK_CARDS_STATE_TIMED_ROTATION_SHOW:
					// Show: the fraction rises from 0 to 1 over 700 ms, eased by the decelerate
					// interpolator.
					animTime = mRotationTargetTime - System.currentTimeMillis(); 
					animFraction = 1 - animTime / (float) DURATION_OF_BACK_CARD_ROTATION_SHOW; 
					if(animTime > 0){
						again = true;
					} else {
						mBackCardsState = BACK_CARDS_STATE_SHOWN;
					}
					shiftModifier = mRotationInterpolator.getInterpolation(Math.min(animFraction, 1));
					break;
				case BACK_CARDS_STATE_TIMED_ROTATION_HIDE:
					animTime = mRotationTargetTime - System.currentTimeMillis(); 
					// Hide: the fraction falls from 1 toward 0 over 300 ms.
					animFraction = animTime / (float) DURATION_OF_BACK_CARD_ROTATION_HIDE; 
					if(animTime > 0){
						again = true;
					} else {
						mBackCardsState = BACK_CARDS_STATE_HIDDEN;
					}
					shiftModifier = mRotationInterpolator.getInterpolation(Math.min(animFraction, 1));
					break;
				case BACK_CARDS_STATE_SHOWN:
					shiftModifier = 1.0f;
					break;
				default:
			}
			// The sign set by next or previous decides which way the cards lean.
			shiftModifier*=mBackslideModifier;
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			// The farthest layer is drawn first: layer 2 at the full 4° with alpha 63 (255/4),
			// then layer 1 at 2° with alpha 127.
			for(int i = NUMBER_OF_LAYERS - 1; i > 0; i--){
				canvas.save();
				float rotation = MAX_ANGLE*shiftModifier*(i/(float)(NUMBER_OF_LAYERS - 1));
				canvas.rotate(rotation, mImageHalfWidth, mImageHalfHeight);
				paint.setAlpha((int)(255.0f / (i * 2)));
				// Uses the bounds of whatever drawable is in the slot; placeholder and framed
				// image both span the card.
				canvas.drawRect(mBitmaps[itemIndex % mBitmaps.length].getBounds(), paint);
				canvas.restore();
			}
		}
		canvas.restore();
		
		//Drawing image
		mBitmaps[itemIndex % mBitmaps.length].draw(canvas);
		
		// The overlay covers only the photo rectangle, not the frame or title.
		if(mIndicatePressed && itemIndex == mCurrentPosition){
			try{
				Paint paint = new Paint();
				paint.setColor(0x80000000);//Semi-transparent black overlay
				canvas.drawRect(mBitmapRects[itemIndex], paint);
			} catch (NullPointerException e){
				//Can happen if bitmaps are not yet assigned
			}
		}
		
		canvas.restore();
		return again;
	}

	private void next() {
		mHaveSwitched = true;
		// dispatchDraw never calls this at the last item, so the modulo does not wrap in practice.
		mCurrentPosition = (mCurrentPosition + 1) % mItems.length;

		int edgeLoadPos = 2;
		// Preloads the item two ahead into the slot of the item three behind, e.g. moving to 3
		// with 10 items loads item 5 into slot 0; lower positions are already covered by init's
		// first window.
		if(mCurrentPosition < mItems.length - edgeLoadPos && mCurrentPosition > edgeLoadPos){
			int loadPosition = mCurrentPosition + edgeLoadPos;
			int index = loadPosition % mBitmaps.length;
			loadImageOnPosition(loadPosition, index, true);
		}
		// Shifts the offset by one spacing so the picture does not jump, e.g. -520 + (1000 - 125)
		// = 355.
		mXOffset += mWidth + mPadding;
		mBackslideModifier = 1.0f;
		mBackCardsState = BACK_CARDS_STATE_HIDDEN;
	}

	private void previous() {
		mHaveSwitched = true;
		
		// Adding the length before the modulo keeps the index non-negative.
		mCurrentPosition = (mCurrentPosition + mItems.length - 1) % mItems.length;
		int edgeLoadPos = 2;
		// Preloads the item two behind, e.g. moving to 4 loads item 2 into slot 2.
		if(mCurrentPosition < mItems.length - edgeLoadPos && mCurrentPosition >= edgeLoadPos){
			int loadPosition = mCurrentPosition -edgeLoadPos;
			int index = loadPosition % mBitmaps.length;
			loadImageOnPosition(loadPosition, index, true);
		}
		mXOffset -= mWidth + mPadding;
		// Back cards lean the opposite way after a backward switch.
		mBackslideModifier = -1.0f;
		mBackCardsState = BACK_CARDS_STATE_HIDDEN;
	}

	
	/**
	 * Load without starting the intro.
	 */
	private void loadImageOnPosition(final int loadPosition, final int imagePosition, boolean inBackground){
		loadImageOnPosition(loadPosition, imagePosition, inBackground, false);
	}
	
	private void loadImageOnPosition(final int loadPosition, final int imagePosition, boolean inBackground, final boolean startIntro) {
		// Only a real image bitmap is recycled; a placeholder ColorDrawable is just replaced.
		if(mBitmaps[imagePosition] instanceof BitmapDrawable){
			Bitmap bmp = ((BitmapDrawable)mBitmaps[imagePosition]).getBitmap();
			if(bmp != null){
				bmp.recycle();
			}
		}
		
		// The placeholder goes in before the thread starts, so drawing always finds a drawable
		// with card-sized bounds.
		mBitmaps[imagePosition] = new ColorDrawable(IMAGE_BACKGROUND_COLOR);
		mBitmaps[imagePosition].setBounds(0, 0, mImageWidth, mImageHeight);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				BitmapDrawable itemDrawable = createImageFrom(mItems[loadPosition].getImageUrl(), mItems[loadPosition].getTitle(), loadPosition);
				if(mBitmaps == null){
					if(itemDrawable != null){
						itemDrawable.getBitmap().recycle();
					}
				} else {
					
					if(itemDrawable == null){
						DebugUtils.warn("Failed creating decorated picture for slider");
					} else {
						itemDrawable.setBounds(0, 0, itemDrawable.getIntrinsicWidth(), itemDrawable.getIntrinsicHeight());
						mBitmaps[imagePosition] = itemDrawable;
					}
			
					// The intro is posted even if rendering failed, so it still starts over a
					// placeholder.
					if(startIntro){
						mHandler.sendEmptyMessage(MSG_START_INTRO);
					}
					// postInvalidate is used because this may run off the UI thread.
					postInvalidate();
				}
			}
		});
		if(inBackground){
			t.start();
		} else {
			// run() executes the same work synchronously on the calling thread.
			t.run();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only a change in size or position recomputes the geometry and reloads the image window
		// at the new card size.
		if (changed) {
			updateLayout(l, t, r, b);
			if(mItems != null){
				init(true);
			}
		}
	}

	private void updateLayout(int l, int t, int r, int b) {
		mLayoutComplete = false;
		mWidth = r - l;
		int h = b - t;
		
		mHalfScreenWidth = mWidth / 2;
		
		// The card is 13/16 of the view width, e.g. a width of 1080 gives a half width of 540 and
		// a card width of 877.
		mImageWidth = (int) (mHalfScreenWidth * 13 / 8.0f);
		// Negative padding, a quarter of the half width (-135 in that example), so card origins
		// sit 945 px apart.
		mPadding = mTargetPadding = -mHalfScreenWidth / 4;
		// Card height is h - 135 in that example.
		mImageHeight = (int) (h + mTargetPadding);//using target padding instead of padding, since the padding is used for animations
		
		mImageHalfWidth = mImageWidth / 2;
		mImageHalfHeight = mImageHeight / 2;

		mImagePosX = mHalfScreenWidth - mImageHalfWidth;
		// Moves the card down by half the padding magnitude, 67 px in that example, to centre it
		// vertically.
		mImagePosY = (int) -mTargetPadding/2;

		// Reset, so repeated layouts do not pile up rectangles.
		if(!mPath.isEmpty())mPath.reset();
		// Rectangles along each card edge, reaching PATH_MARGIN outward.
		mPath.addRect(0, -PATH_MARGIN, -PATH_MARGIN, mImageHeight + PATH_MARGIN, Path.Direction.CW);
		mPath.addRect(mImageWidth, -PATH_MARGIN, mImageWidth + PATH_MARGIN, mImageHeight + PATH_MARGIN, Path.Direction.CW);
		mPath.addRect(-PATH_MARGIN, 0, mImageWidth + PATH_MARGIN, -PATH_MARGIN, Path.Direction.CW);
		mPath.addRect(-PATH_MARGIN, mImageHeight, mImageWidth + PATH_MARGIN, mImageHeight + PATH_MARGIN, Path.Direction.CW);
		mLayoutComplete = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch ends the intro and restores normal gravity, so the user can take over.
		if (mIntro) {
			endIntro();
		}

		// Touches are still consumed when disabled or before init, but have no effect.
		if (mTouchEnabled && mInitialized) {
			mGestureDetector.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mIsFingerDown = false;
				// onSingleTapUp runs inside the detector call above, so a tap has already set this
				// flag when ACTION_UP is checked here.
				if (mIndicatePressed) {
					// Order of targets: an external URL opens a web view with URL, title and menu
					// index; otherwise an internal link is routed directly; otherwise the campaign
					// overview opens with code, title, share link and, when present, info.
					if(mItems[mCurrentPosition].getExternalUrl() != null){
						Bundle webViewBundle = new Bundle();
						webViewBundle.putString("com.hm.app.hmwebviewactivity.extra_url", mItems[mCurrentPosition].getExternalUrl());
						webViewBundle.putString("com.hm.app.hmwebviewactivity.extra_title", mItems[mCurrentPosition].getTitle());
						webViewBundle.putInt("com.hm.app.hmwebviewactivity.extra_selected_main_menu_index", getResources().getInteger(R.raw.main_menu_index_inspiration));
						Router.gotoLink(getContext().getString(R.string.router_link_webview), webViewBundle, getContext());
					} else if(mItems[mCurrentPosition].getInternalLink() != null){
						Router.gotoLink(mItems[mCurrentPosition].getInternalLink(), getContext());
					} else {
						Bundle campaignBundle = new Bundle();
						campaignBundle.putString("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_code", mItems[mCurrentPosition].getCode());
						campaignBundle.putString("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_title", mItems[mCurrentPosition].getTitle());
						campaignBundle.putString("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_share_link", mItems[mCurrentPosition].getShareUrl());
						if (mItems[mCurrentPosition].getInfo() != null) {
							campaignBundle.putString("com.hm.features.inspiration.campaigns.campaignoverviewactivity.extra_info", mItems[mCurrentPosition].getInfo());
						}
						Router.gotoLink(getContext().getString(R.string.router_link_campaign), campaignBundle, getContext());
					}
				}
				invalidate();
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mIsFingerDown = false;
				invalidate();
			}
		}
		// Always consumes the event, so the gesture detector receives the whole sequence.
		return true;
	}

	/**
	 * Sets both values, so there is no easing; the next layout change overwrites them.
	 */
	public void setPadding(int padding){
		mPadding = padding;
		mTargetPadding = padding;
	}

	/**
	 * Synchronized together with sliderMoving and sliderStopped, which read the listener.
	 */
	public synchronized void setListener(CampaignSliderListener listener){
		mListener = listener;
	}
	/**
	 * Acts only on the move out of rest: starts the 300 ms hide rotation, notifies onMoving once,
	 * and re-arms sliderStopped.
	 */
	private synchronized void sliderMoving() {
		if(mStopHandled){//Only reset, if transition from rest
			//Handle stop hiding
			mRotationTargetTime = System.currentTimeMillis() + DURATION_OF_BACK_CARD_ROTATION_HIDE;
			mBackCardsState = BACK_CARDS_STATE_TIMED_ROTATION_HIDE;
			invalidate();
		
			if(mListener != null){
				mListener.onMoving();
			}
			
			mStopHandled = false;
		}
	}

	/**
	 * Acts once per rest: starts the 700 ms show rotation unless it is already shown or showing,
	 * then reports the current item.
	 */
	private synchronized void sliderStopped() {
		if(!mStopHandled){
			//Handle stop showing
			if(mBackCardsState == BACK_CARDS_STATE_HIDDEN || mBackCardsState == BACK_CARDS_STATE_TIMED_ROTATION_HIDE){
				mRotationTargetTime = System.currentTimeMillis() + DURATION_OF_BACK_CARD_ROTATION_SHOW;
				mBackCardsState = BACK_CARDS_STATE_TIMED_ROTATION_SHOW;
			}
			
			mStopHandled = true;
			if(mListener != null){
				// Any exception thrown by the listener is caught and dropped, since this runs from
				// dispatchDraw.
				try{
					mListener.onStopped(mItems[mCurrentPosition]);
				} catch(Exception e){
				}
			}
		}
	}

	private class GestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// With a single item the drag state is left untouched, so nothing moves.
			if(mSlideEnabled){
				mIsFingerDown = true;
				mHaveSwitched = false;
				mTouchedPosition = mCurrentPosition;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(mSlideEnabled){
				// Stores the speed in pixels per frame; dispatchDraw applies it once the finger is
				// up.
				mXSpeed = velocityX * PX_PER_SECOND_TO_PX_PER_FRAME;
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(mSlideEnabled){
				// Dragging right at the first item or left at the last counts for half, e.g. 40 px
				// of finger travel moves the card 20 px.
				final boolean canMove = !((mCurrentPosition == 0 && distanceX < 0) || (mCurrentPosition == mLastPosition && distanceX > 0));
				if (!canMove) distanceX *= END_OF_DATA_RUBBERBAND_STRENGTH;
				// distanceX is the previous x minus the current x, so it is subtracted.
				mXOffset -= distanceX;
				mIndicatePressed = false;
				sliderMoving();
				invalidate();
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if(mSlideEnabled){
				mIndicatePressed = true;
				invalidate();
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Sets the pressed flag even when sliding is disabled, so a single card can still be
			// tapped.
			try{
				mIndicatePressed = true;
				invalidate();
			} catch (NullPointerException exception){
			}
			return true;
		}
	}

	void startIntro() {
		if(mListener != null){
			mListener.onStartIntro();
		}
		final int flingForce = 10;
		// Starts the current card ten half-widths to the right (5400 px for a width of 1080)
		// moving left at 10 px per frame, with wide padding and weak gravity; mHaveSwitched forces
		// the spring, so it slows into place.
		mXOffset = mHalfScreenWidth * flingForce;
		mXSpeed = -flingForce;
		mPadding = mHalfScreenWidth * 2;
		mLastTime = System.currentTimeMillis();
		mZeroPointGravity = ZERO_POINT_GRAVITY_DURING_INTRO;
		mHaveSwitched = true;
		mStopHandled = false;
		mBackCardsState = BACK_CARDS_STATE_HIDDEN;
		mIntroStarted = true;
		mIntro = true;
		invalidate();
	}

	private void endIntro() {
		// Normal gravity resumes; once mIntro is false, item switching is possible again.
		mZeroPointGravity = ZERO_POINT_GRAVITY;
		mIntro = false;
	}

	@SuppressWarnings("unused")
	protected void onStop() {
		// Recycles the framed images and empties their slots; drawImageAtPosition reloads any
		// empty slot on the next draw.
		for(int i = 0; i < mBitmaps.length; i++){
			if( mBitmaps[i] != null && mBitmaps[i] instanceof BitmapDrawable){
				BitmapDrawable bd = (BitmapDrawable)mBitmaps[i];
				bd.getBitmap().recycle();
				mBitmaps[i] = null;
			}
		}
	}

	@SuppressWarnings("unused")
	protected void onRestart() {
		DebugUtils.log("Restarting the campaign slider");
		// Clears a pressed state left from before.
		mIndicatePressed = false;
		this.invalidate();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch(msg.what){
			case MSG_START_INTRO:
				startIntro();
				break;
			default:
				// Unknown messages are reported as not handled.
				handled = false;
		}
		return handled;
	}
}
