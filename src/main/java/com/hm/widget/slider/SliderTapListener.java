/*
 * Callback interface for taps on the current slide; each tap is first reported unconfirmed, then
 * resolved to a single or double tap, always with the slide's position.
 */
package com.hm.widget.slider;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told about taps on the current slide: every tap first as unconfirmed, then either as a confirmed
 * single tap or, when a second tap follows soon enough, as a double tap.
 */
public interface SliderTapListener {

    void onUnconfirmedTap(View view, int position);

    void onTap(View view, int position);

    void onDoubleTap(View view, int position, MotionEvent event);
}
