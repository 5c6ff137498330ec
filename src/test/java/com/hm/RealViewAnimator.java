package com.hm;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator (ViewSwitcher, ViewFlipper) runs the framework's own code, as on a phone:
 * Robolectric's default shadow keeps the shown child in a field of its own, so that the framework's
 * ViewSwitcher.getNextView, which reads the real one, always named the second child (the product
 * page's colour button showed its blank side). Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
