/*
 * Unchecked exception the slider throws when its setup calls arrive in the wrong order.
 */
package com.hm.widget.slider;

/**
 * Thrown when a slider is set up in the wrong order, such as initialized twice or given views
 * after init.
 */
public class SliderException extends RuntimeException {

    public SliderException(String message) {
        super(message);
    }
}
