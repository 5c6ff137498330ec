/*
 * Shows the filter and sort header of a CMS product listing: a button bar with filter and refine
 * buttons and a sort spinner, plus an optional row listing the active filters. loadModel copies
 * the model's filter text, refine visibility and sort order into the views. User choices flow back
 * by writing the sort order into the same model and calling the OnFilterAndSortClickListener. The
 * header can slide up out of sight and back, and a four-value state field records whether the
 * buttons are shown, hidden or moving; both animations and onMeasure consult it.
 * FilterAndSortViewScrollHelper reads getButtonContainerHeight to decide when the buttons have
 * scrolled off.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.filterandsort;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.store.productlisting.search.ProductListingFilterAndSortView;
import com.hm.metrics.telium.Tealium;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;

public class FilterAndSortView extends FrameLayout implements CmsPageComponentView<FilterAndSortViewModel> {

    /**
     * Inflated from the layout in init; its refine button starts GONE until loadModel applies the
     * model's visibility.
     */
    private ProductListingFilterAndSortView mButtonContainerView;

    /**
     * Set by loadModel; the sort listener writes the chosen order back into it, so the model keeps
     * the choice for the next loadModel.
     */
    private FilterAndSortViewModel mFilterAndSortViewModel;

    /**
     * May be null; each click and sort callback checks it before use.
     */
    private OnFilterAndSortClickListener mOnFilterAndSortClickListener;

    private View mFilterDisplayTextContainerView;

    private TextView mFilterDisplayTextView;

    /**
     * Starts visible, matching the untranslated layout.
     */
    private FilterAndSortView.State mState = State.ButtonsVisible;

    /**
     * The moving states let a reversed request take over mid-slide: animateButtonsOut accepts
     * ButtonsAnimatingIn, and animateButtonsIn accepts ButtonsAnimatingOut.
     */
    private enum State {
        ButtonsAnimatingOut,
        ButtonsAnimatingIn,
        ButtonsVisible,
        ButtonsHidden
    }

    public FilterAndSortView(Context context) {
        super(context);
        init();
    }

    public FilterAndSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnFilterAndSortClickListener(OnFilterAndSortClickListener onFilterAndSortClickListener) {
        mOnFilterAndSortClickListener = onFilterAndSortClickListener;
    }

    /**
     * Inflates with attachToRoot true, so the layout becomes a child of this FrameLayout; the
     * active-filter views are looked up from this view, not from the button container.
     */
    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        mButtonContainerView = (ProductListingFilterAndSortView) layoutInflater
                .inflate(R.layout.cms_product_listing_filter_sort_view, this, true)
                .findViewById(R.id.search_result_header_layout_root);
        mButtonContainerView.setVisibility(View.VISIBLE);
        mButtonContainerView.getRefineButton().setVisibility(View.GONE);

        mFilterDisplayTextView = (TextView) findViewById(R.id.search_result_active_filters_textview_filters);
        mFilterDisplayTextContainerView = findViewById(R.id.search_result_active_filters_layout_root);

        setupRefineButton();
        setupFilterButton();
        setupSortSpinner();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // While hidden, the offset must follow the container's measured height:
        // setButtonsAnimatedOut may run before the first measure, when that height is 0, and a
        // relayout can change it, so each measure re-pins the translation to minus the current
        // height.
        if (isButtonsHidden() && getTranslationY() != -mButtonContainerView.getMeasuredHeight()) {
            setTranslationY(-mButtonContainerView.getMeasuredHeight());
        }
    }

    private void setupSortSpinner() {
        // The order is stored in the model before the SORTING_CHANGED event is tracked with its
        // API sort name and the listener is told.
        mButtonContainerView.getSortOrderSpinner().setOnSortOrderSelectionListener(sortOrder -> {
            mFilterAndSortViewModel.setSelectedSortOrder(sortOrder);
            Tealium.Event.SORTING_CHANGED.withParam("promotion_creative", sortOrder.getApiSortOrderName()).track();
            if (mOnFilterAndSortClickListener != null) {
                mOnFilterAndSortClickListener.onSortOptionSelected(sortOrder);
            }
        });
    }

    private void setupRefineButton() {
        mButtonContainerView.getRefineButton().setOnClickListener(view -> {
            if (mOnFilterAndSortClickListener != null) {
                mOnFilterAndSortClickListener.onRefineButtonClicked();
            }
        });
    }

    private void setupFilterButton() {
        mButtonContainerView.getFilterButton().setOnClickListener(view -> {
            if (mOnFilterAndSortClickListener != null) {
                mOnFilterAndSortClickListener.onFilterButtonClicked();
            }
        });
    }

    private void setFilterDisplayText(String filterText) {
        // TextUtils.isEmpty treats null and "" alike, so either clears the text and hides the
        // whole active-filter row.
        if (!TextUtils.isEmpty(filterText)) {
            mFilterDisplayTextView.setText(formatActiveFilterText(filterText));
            mFilterDisplayTextContainerView.setVisibility(View.VISIBLE);
        } else {
            mFilterDisplayTextView.setText(null);
            mFilterDisplayTextContainerView.setVisibility(View.GONE);
        }
    }


    private SpannableString formatActiveFilterText(String filterText) {
        // The bold span runs from the first index of filterText in the combined string to its end;
        // with a 7-character title and filter "Red" the text is 11 characters long and the span
        // covers 8 to 11. Any exception while setting the span is swallowed and the plain text is
        // still returned.
        String activeFilters = Texts.get(getContext(), "filter.indicator.title") + " " + filterText;
        SpannableString spanString = new SpannableString(activeFilters);

        try {
            spanString.setSpan(new CustomTypefaceSpan(getContext(), CustomTypefaceSpan.TYPEFACE_BOLD),
                    activeFilters.indexOf(filterText), activeFilters.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return spanString;
    }

    @Override
    public void loadModel(FilterAndSortViewModel model) {
        mFilterAndSortViewModel = model;
        setFilterDisplayText(mFilterAndSortViewModel.getFilterDisplayText());
        // The value is a View visibility constant, GONE by default in the model.
        mButtonContainerView.getRefineButton().setVisibility(mFilterAndSortViewModel.getRefineButtonVisibility());
        // A null sort order leaves the spinner's current selection as it is.
        if (mFilterAndSortViewModel.getSelectedSortOrder() != null) {
            mButtonContainerView.getSortOrderSpinner().setSelectedSortOrder(mFilterAndSortViewModel.getSelectedSortOrder());
        }
    }

    @Override
    public FilterAndSortViewModel getModel() {
        return mFilterAndSortViewModel;
    }

    /**
     * ANIMATION
     */
    private long getAnimationDuration() {
        // Read from an integer resource and shared by both slide animations.
        return getResources().getInteger(R.integer.product_listing_refinement_header_animation_duration);
    }

    public void animateButtonsOut() {
        // Only starts from visible or mid-way sliding in; when hidden or already sliding out the
        // call does nothing, so repeated scroll callbacks do not restart it.
        if (isButtonsVisible() || isButtonsAnimatingIn()) {
            // The entire view, active-filter row included, moves up by the button container's
            // current height.
            int height = -mButtonContainerView.getHeight();
            animate()
                    .translationY(height)
                    .setDuration(getAnimationDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // An Animator cancel is followed by an end callback; removing the
                            // listeners first keeps a slide replaced by animateButtonsIn from
                            // marking the buttons hidden afterwards.
                            animation.removeAllListeners();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // INVISIBLE rather than GONE keeps the container's size, so its
                            // measured height and the matching negative offset stay valid.
                            mButtonContainerView.setVisibility(INVISIBLE);
                            setState(State.ButtonsHidden);
                        }
                    })
                    .start();

            // Set right after start(); the end callback that sets ButtonsHidden comes later.
            setState(State.ButtonsAnimatingOut);
        }
    }

    public void animateButtonsIn() {
        if (isButtonsHidden() || isButtonsAnimatingOut()) {
            // Made visible first so it is drawn while sliding back from INVISIBLE.
            mButtonContainerView.setVisibility(VISIBLE);

            // Always targets zero offset, wherever a cancelled slide-out stopped.
            animate()
                    .translationY(0)
                    .setDuration(getAnimationDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animation.removeAllListeners();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setState(State.ButtonsVisible);
                        }
                    })
                    .start();

            setState(State.ButtonsAnimatingIn);
        }
    }

    /**
     * Jumps straight to hidden without animating; if the measured height is still 0, onMeasure
     * corrects the offset after the next measure.
     */
    public void setButtonsAnimatedOut() {
        setState(State.ButtonsHidden);
        setTranslationY(-mButtonContainerView.getMeasuredHeight());
        mButtonContainerView.setVisibility(INVISIBLE);
    }

    public boolean isButtonsHidden() {
        return mState == State.ButtonsHidden;
    }

    public boolean isButtonsVisible() {
        return mState == State.ButtonsVisible;
    }

    public boolean isButtonsAnimatingOut() {
        return mState == State.ButtonsAnimatingOut;
    }

    public boolean isButtonsAnimatingIn() {
        return mState == State.ButtonsAnimatingIn;
    }

    private void setState(State state) {
        mState = state;
    }

    /**
     * Layout height, 0 before layout; the scroll helper compares the view's top against minus this
     * value.
     */
    public int getButtonContainerHeight() {
        return mButtonContainerView.getHeight();
    }
}
