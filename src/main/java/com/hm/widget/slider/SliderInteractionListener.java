/*
 * Callback pair that brackets one user touch on a slider and the slide it caused.
 */
package com.hm.widget.slider;

/**
 * Told when the user starts touching a slider and when the slide the touch caused has ended.
 */
public interface SliderInteractionListener {

    void onInteractionStarted();

    void onInteractionStopped();
}
