package com.hm.features.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.hm.R;

/**
 * Overlay drawn on top of the phone's camera view.
 * The overlay has a transparent area in the middle of the screen.
 * The transparent area is offset from the top and bottom, and separate horizontal padding is added from the screen sides.
 */
public class CameraOverlayView extends View {

	/**
	 * Coordinates for the clear area. Based on the parent's width and height and some added padding.
	 */
	private int mTop, mBottom, mLeft, mRight;
	
	/**
	 * Paint used to remove the overlay to create the transparent area.
	 */
	private Paint mRemovePaint;
	
	public CameraOverlayView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		setBackgroundColor(getResources().getColor(R.color.scanner_camera_overlay));
		mRemovePaint = new Paint();
		// CLEAR mode sets the pixels to fully transparent, punching a hole through the background
		// colour.
		mRemovePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		int deltaX = getResources().getDimensionPixelSize(R.dimen.scanner_camera_window_horizontal_margin);
		int deltaY = getResources().getDimensionPixelSize(R.dimen.scanner_camera_window_vertical_margin);
		// Margins are applied on both sides. For example, width 1080 with margin 100 gives a
		// window from 100 to 980.
		int width = getWidth()-(deltaX*2);
		int height = getHeight()-(deltaY*2);

		mTop = deltaY;
		mBottom = height+deltaY;
		mLeft = deltaX;
		mRight = width+deltaX;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The clear rectangle is drawn before super.onDraw, so anything drawn later by the view
		// can still cover the window.
		canvas.drawRect(mLeft, mTop, mRight, mBottom, mRemovePaint); // Creates the clear area.
		super.onDraw(canvas);
	}
}
