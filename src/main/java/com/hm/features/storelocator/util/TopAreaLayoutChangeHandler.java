/*
 * Reports the combined height of a group of views whenever a layout pass changes one of their
 * heights. listenForHeightChange stores the callback and registers this handler on every view.
 * removeLayoutListeners detaches the handler again but keeps the stored callback.
 */
package com.hm.features.storelocator.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TopAreaLayoutChangeHandler implements View.OnLayoutChangeListener {

    private List<View> mViews = new ArrayList<>();

    private OnTopAreaHeightChangeListener mOnTopAreaHeightChangeListener;

    public TopAreaLayoutChangeHandler(View... views) {
        for(View view :  views){
            if (view != null){
                mViews.add(view);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (mOnTopAreaHeightChangeListener != null) {
            // Only a height change counts: the old height is oldBottom minus oldTop, so moves or
            // width changes are ignored. The value reported is the sum of all views' current
            // heights, not just v's.
            if (v.getHeight() != oldBottom - oldTop){
                mOnTopAreaHeightChangeListener.onHeightChange(calculateHeight());
            }
        }

    }

    public void listenForHeightChange(OnTopAreaHeightChangeListener onTopAreaHeightChangeListener) {
        mOnTopAreaHeightChangeListener = onTopAreaHeightChangeListener;
        for (View view : mViews) {
            view.addOnLayoutChangeListener(this);
        }
    }

    public void removeLayoutListeners() {
        for (View view : mViews) {
            view.removeOnLayoutChangeListener(this);
        }
    }

    private int calculateHeight() {
        int result = 0;
        for (View view : mViews) {
            result += view != null ? view.getHeight() : 0;
        }
        return result;
    }

    public interface OnTopAreaHeightChangeListener {

        public void onHeightChange(int height);

    }
}
