package com.hm.widget.slider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * A horizontal slider whose slides come from an adapter. Only a few views are kept (see
 * {@link #setNumberOfViewsLoaded(int)}), used as a ring: the current slide sits in slot
 * mCurrentViewPointer and its neighbours in the slots beside it, so they are always bound, and the
 * slide that moves out of reach is reused for the one coming in.
 */
public class AdapterSlider extends Slider {

    /**
     * Told when another position became the current one.
     */
    public interface CurrentViewChangedListener {
        void currentViewChanged(int newCurrent);
    }

    protected Adapter mAdapter;
    private int mNumberOfViewsLoaded = 3;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mInitialized) {
                mLastPosition = mAdapter.getCount() - 1;
                mSlideEnabled = mAdapter.getCount() > 1;
                int slots = Math.max(1, Math.min(mAdapter.getCount(), mNumberOfViewsLoaded));
                if (mViews.length != slots) {
                    removeAllViews();
                    mViews = new View[slots];
                    mCurrentViewPointer = slots / 2;
                }
                bindAround();
                invalidate();
            }
        }
    };

    public AdapterSlider(Context context) {
        super(context);
    }

    public AdapterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * How many slides are kept bound at once; at least three so both neighbours are ready.
     */
    public void setNumberOfViewsLoaded(int numberOfViews) {
        if (mInitialized) {
            throw new SliderException("setNumberOfViewsLoaded called after initialize");
        }
        mNumberOfViewsLoaded = Math.max(3, numberOfViews);
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
        if (mInitialized) {
            bindAround();
        }
    }

    @Override
    public void init() {
        if (mAdapter == null) {
            throw new SliderException("Slider initialized without an adapter!");
        }
        int count = mAdapter.getCount();
        mLastPosition = count - 1;
        mSlideEnabled = count > 1;
        if (mCurrentPosition > mLastPosition) {
            mCurrentPosition = Math.max(0, mLastPosition);
        }
        removeAllViews();
        mViews = new View[Math.max(1, Math.min(count, mNumberOfViewsLoaded))];
        mCurrentViewPointer = mViews.length / 2;
        bindAround();
        super.init();
    }

    @Override
    protected void setNextActive() {
        super.setNextActive();
        mCurrentViewPointer = (mCurrentViewPointer + 1) % mViews.length;
        bind((mCurrentViewPointer + 1) % mViews.length, neighbour(1));
    }

    @Override
    protected void setPreviousActive() {
        super.setPreviousActive();
        mCurrentViewPointer = (mCurrentViewPointer - 1 + mViews.length) % mViews.length;
        bind((mCurrentViewPointer - 1 + mViews.length) % mViews.length, neighbour(-1));
    }

    /**
     * The position next to the current one (step 1 or -1), wrapping when cyclic; -1 if there is
     * none.
     */
    private int neighbour(int step) {
        int position = mCurrentPosition + step;
        if (position < 0 || position > mLastPosition) {
            position = isCyclic() && mLastPosition >= 0 ? (position + mLastPosition + 1) % (mLastPosition + 1) : -1;
        }
        return position;
    }

    /**
     * Binds the current slide and, in the slots beside it, its neighbours.
     */
    private void bindAround() {
        bind(mCurrentViewPointer, mCurrentPosition);
        bind((mCurrentViewPointer + 1) % mViews.length, neighbour(1));
        bind((mCurrentViewPointer - 1 + mViews.length) % mViews.length, neighbour(-1));
    }

    /**
     * Binds the adapter's view for a position into a slot, reusing the view that was there.
     */
    private void bind(int slot, int position) {
        if (position < 0 || position > mLastPosition) {
            return;
        }
        View old = mViews[slot];
        View view = mAdapter.getView(position, old, this);
        if (view != old) {
            if (old != null) {
                removeView(old);
            }
            mViews[slot] = view;
            if (view != null) {
                addView(view);
            }
        }
    }
}
