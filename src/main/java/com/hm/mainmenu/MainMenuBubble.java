/*
 * Sizes a menu table by orientation, judged by comparing the full display height with the width
 * offered by the parent.
 */
package com.hm.mainmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.hm.R;

public class MainMenuBubble extends TableLayout {

    public MainMenuBubble(Context context) {
        super(context);
    }

    public MainMenuBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();

        // Portrait lets the table be at most the offered width, while landscape forces the fixed
        // main_menu_bubble_width dimension; e.g. a display 800 high with 480 offered counts as
        // portrait.
        if (height > width) {
            // portrait
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    heightMeasureSpec);
        } else {
            // landscape
            width = getContext().getResources().getDimensionPixelSize(
                    R.dimen.main_menu_bubble_width);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }

    }

}
