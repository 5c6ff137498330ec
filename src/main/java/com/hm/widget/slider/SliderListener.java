/*
 * Callback interface for the three stages of a user slide: movement begins, the finger lifts, and
 * the slider settles; the last two pass the slide concerned.
 */
package com.hm.widget.slider;

import android.view.View;

/**
 * Told when the user starts moving a slider, when the finger lets go of it, and when the slider
 * comes to rest on a slide.
 */
public interface SliderListener {

    void onSlideStart();

    /**
     * @param view the slide that is current when the finger is lifted
     */
    void onSlideReleased(View view);

    /**
     * @param view the slide the slider rests on
     */
    void onSlideComplete(View view);
}
