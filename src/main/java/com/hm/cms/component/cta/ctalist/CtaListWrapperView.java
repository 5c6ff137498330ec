/*
 * Abstract vertical container that stacks a content view from a subclass above a CTA link drawer
 * and animates the drawer open and closed. The constructor creates the drawer, so it stays the
 * last child, while setContentView inserts content at index 0. Opening and closing animate the
 * height in the drawer's layout params; the open path restores WRAP_CONTENT at the end and
 * notifies the state listener. The wrapper registers itself as the drawer's click listener and
 * leaves onCtaLinkClicked to subclasses.
 */
package com.hm.cms.component.cta.ctalist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hm.R;
import com.hm.cms.component.cta.CtaModel;

import java.util.List;

public abstract class CtaListWrapperView extends LinearLayout implements CmsCtaLinkDrawer.OnCtaLinkClickListener, CtaEventListener {

    View mContentView;
    CmsCtaLinkDrawer mCtaLinkDrawer;
    CtaDrawerStateListener mCtaDrawerStateListener;

    public CtaListWrapperView(Context context) {
        this(context, null);
    }

    public CtaListWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setupCtaLinkDrawer(context);
    }

    private void setupCtaLinkDrawer(Context context) {
        mCtaLinkDrawer = new CmsCtaLinkDrawer(context);
        mCtaLinkDrawer.setShowDividers(SHOW_DIVIDER_BEGINNING | SHOW_DIVIDER_MIDDLE);
        mCtaLinkDrawer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mCtaLinkDrawer);
    }

    /**
     * Removes the previous content view first, so at most one sits at index 0; passing null just
     * removes it.
     */
    protected void setContentView(View contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;

        if (mContentView != null) {
            mContentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(mContentView, 0);
        }
    }

    protected void setupCtaDrawer(boolean showCtaList, List<CtaModel> ctaList) {
        // Resets any fixed height an animation left behind, such as 0 after closeDrawer, so the
        // drawer sizes to its rows again.
        if (mCtaLinkDrawer.getLayoutParams() != null) {
            mCtaLinkDrawer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        if (showCtaList) {
            mCtaLinkDrawer.setContent(ctaList);
            mCtaLinkDrawer.setVisibility(VISIBLE);
        } else {
            mCtaLinkDrawer.setVisibility(GONE);
            // Null content also makes CmsCtaLinkDrawer hide itself in buildDrawerView.
            mCtaLinkDrawer.setContent(null);
        }
        mCtaLinkDrawer.setOnCtaLinkClickListener(this);
        requestLayout();
    }

    @Override
    public void openCtaListDrawer(List<CtaModel> ctaModels) {
        mCtaLinkDrawer.setContent(ctaModels);
        openDrawer();
    }

    @Override
    public void closeCtaListDrawer() {
        closeDrawer();
    }

    private void openDrawer() {
        mCtaLinkDrawer.setVisibility(VISIBLE);
        // Measures with the wrapper's width as an upper bound and an unbounded height to get the
        // drawer's natural height, which becomes the animation's target.
        mCtaLinkDrawer.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final ValueAnimator va = getValueAnimator(0, mCtaLinkDrawer.getMeasuredHeight());
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                va.removeListener(this);
                // Returns to WRAP_CONTENT so a later content change resizes the drawer instead of
                // keeping the animated pixel height.
                mCtaLinkDrawer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                if (mCtaDrawerStateListener != null) {
                    mCtaDrawerStateListener.onCtaDrawerOpened();
                }
            }
        });
        va.start();
    }

    private void closeDrawer() {
        // Starts from the last measured height and leaves the height at 0; the drawer is marked
        // GONE when the animation ends.
        final ValueAnimator va = getValueAnimator(mCtaLinkDrawer.getMeasuredHeight(), 0);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                va.removeListener(this);
                mCtaLinkDrawer.setVisibility(GONE);
            }
        });
        va.start();
    }

    private int getAnimationDuration() {
        return getResources().getInteger(R.integer.startpage_drawer_animation_duration);
    }

    /**
     * Each frame writes the animated value into the drawer's height and requests layout; for
     * example, opening to 300 px steps the height from 0 to 300 over the duration from the
     * resource.
     */
    private ValueAnimator getValueAnimator(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(getAnimationDuration());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                mCtaLinkDrawer.getLayoutParams().height = value;
                mCtaLinkDrawer.requestLayout();
            }
        });
        return valueAnimator;
    }

    public void setOnCtaDrawerOpenedListener(CtaDrawerStateListener ctaDrawerOpenedListener) {
        this.mCtaDrawerStateListener = ctaDrawerOpenedListener;
    }
}
