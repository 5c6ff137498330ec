package com.hm.widget.indeterminateCheckBox;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.hm.R;

/**
 * A check box with a third, indeterminate state (some but not all of a group's items chosen):
 * setChecked(null) shows it, setChecked(true/false) leaves it. The state is exposed to drawables
 * as state_indeterminate.
 */
public class IndeterminateCheckBoxView extends AppCompatCheckBox {

    private static final int[] STATE_INDETERMINATE = {R.attr.state_indeterminate};

    private boolean mIndeterminate;

    public IndeterminateCheckBoxView(Context context) {
        super(context);
    }

    public IndeterminateCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndeterminateCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * null: indeterminate; true or false: checked or not.
     */
    public void setChecked(Boolean checked) {
        mIndeterminate = checked == null;
        super.setChecked(checked != null && checked);
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        mIndeterminate = false;
        super.setChecked(checked);
        refreshDrawableState();
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIndeterminate) {
            mergeDrawableStates(drawableState, STATE_INDETERMINATE);
        }
        return drawableState;
    }
}
