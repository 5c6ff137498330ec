/*
 * Alpha-only animation that fades a view out to invisible, holds it at zero, then fades it back in
 * within one duration, never touching bounds or the matrix.
 */
package com.hm.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FadeOutInAnimation extends Animation {
	
	private float mFirstThreshold;
	private float mSecondThreshold;

	public FadeOutInAnimation(int pDuration, float pThreshold) {
		// Centres the invisible window of width pThreshold on the midpoint: pThreshold 0.2 gives
		// thresholds 0.4 and 0.6.
		mFirstThreshold = (.5f) - (pThreshold/2f);
		mSecondThreshold = (pThreshold/2f) + (.5f);
		setDuration(pDuration);
	}
	
	public FadeOutInAnimation(int pDuration, float pFirstThreshold, float pSecondThreshold) {
		mFirstThreshold = pFirstThreshold;
		// The second value counts from the end: pSecondThreshold 0.3 starts the fade-in at 0.7.
		mSecondThreshold = 1-pSecondThreshold;
		setDuration(pDuration);
	}

	/**
	 * The condition needs to be greater than, so it will reach the alpha 0
	 */
	@Override
	protected void applyTransformation(float pInterpolatedTime, Transformation pT) {
		float mAlpha;		
		// With thresholds 0.4 and 0.6, time 0.2 gives alpha 0.5, time 0.5 gives 0, and time 0.8
		// gives 0.2/0.4 = 0.5.
		if (pInterpolatedTime < mFirstThreshold)
			mAlpha = 1-(pInterpolatedTime/mFirstThreshold);
		else if (pInterpolatedTime > mSecondThreshold)
			mAlpha = (pInterpolatedTime-mSecondThreshold)/(1-mSecondThreshold);
		else
			mAlpha = 0;
		
		pT.setAlpha(mAlpha);
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}
	
	@Override
	public boolean willChangeTransformationMatrix() {
		return false;
	}

}
