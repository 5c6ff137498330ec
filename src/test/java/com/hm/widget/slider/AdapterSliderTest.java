/*
 * Drives AdapterSlider with a BaseAdapter whose count can change and which records every position
 * it binds in mBound. Each test sets the adapter, start position, listener and cyclic mode before
 * init. It then checks which views are attached and bound, how slideToNext moves and reports the
 * current position, and how a data change made after init is taken up.
 */
package com.hm.widget.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The product page's picture slider: only the current slide and its neighbours are bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterSliderTest {

    private final Context mContext = ApplicationProvider.getApplicationContext();
    private final List<Integer> mBound = new ArrayList<>();
    /**
     * Not final because the third test changes it after init and then calls notifyDataSetChanged
     * so the slider sees the new count.
     */
    private int mCount = 5;

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when the slider passes one in. Either way the position is
            // recorded, so mBound counts every bind, not only new views.
            TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
            view.setText("slide " + position);
            mBound.add(position);
            return view;
        }
    };

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void movesOneSlideAtATimeRebindingTheSlideThatComesIntoReach() {
        AdapterSlider slider = new AdapterSlider(mContext);
        List<Integer> changes = new ArrayList<>();
        slider.setAdapter(mAdapter);
        slider.setPosition(3);
        slider.setCurrentViewChangedListener(changes::add);
        slider.init();

        assertEquals(5, slider.getNumberOfViews());
        assertEquals("slide 3", text(slider.getCurrentView()));
        // Position 3 of 5 gives three children, slides 2, 3 and 4, all of them bound.
        assertEquals(3, slider.getChildCount());
        assertTrue(mBound.containsAll(List.of(2, 3, 4)));

        slider.slideToNext();
        assertEquals(4, slider.getCurrentPosition());
        assertEquals("slide 4", text(slider.getCurrentView()));
        // The listener was set before init, yet init with position 3 reported nothing. So the list
        // holds only the 4 from this move.
        assertEquals(List.of(4), changes);

        // the last slide: there is no further one to move to
        slider.slideToNext();
        assertEquals(4, slider.getCurrentPosition());
        assertEquals(List.of(4), changes);
    }

    @Test
    public void aCyclicSliderWrapsFromTheLastSlideToTheFirst() {
        AdapterSlider slider = new AdapterSlider(mContext);
        slider.setAdapter(mAdapter);
        slider.setCyclic(true);
        slider.setPosition(4);
        slider.init();

        slider.slideToNext();

        // Cyclic mode: next from the last index 4 wraps to (4 + 1) mod 5 = 0.
        assertEquals(0, slider.getCurrentPosition());
        assertEquals("slide 0", text(slider.getCurrentView()));
    }

    @Test
    public void slidesThatArriveAfterTheFirstKeepTheFirstShowing() {
        // One slide at init and three after the data change. The slider must keep slide 0 current
        // instead of resetting, and must then allow moving to slide 1.
        mCount = 1;
        AdapterSlider slider = new AdapterSlider(mContext);
        slider.setAdapter(mAdapter);
        slider.init();

        mCount = 3;
        mAdapter.notifyDataSetChanged();

        assertEquals("slide 0", text(slider.getCurrentView()));
        slider.slideToNext();
        assertEquals(1, slider.getCurrentPosition());
        assertEquals("slide 1", text(slider.getCurrentView()));
    }
}
