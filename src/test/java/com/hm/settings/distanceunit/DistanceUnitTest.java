package com.hm.settings.distanceunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stored distance unit: kilometers until chosen otherwise; the unit list checks and selects by row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DistanceUnitTest {

    @Test
    public void kilometersUntilMilesAreChosen() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals(DistanceUnit.KILOMETERS, DistanceUnitUtils.getDistanceUnit(context));
        DistanceUnitUtils.setDistanceUnit(context, DistanceUnit.MILES);
        assertEquals(DistanceUnit.MILES, DistanceUnitUtils.getDistanceUnit(context));
    }

    @Test
    public void theListChecksTheStoredUnitAndATapSelectsItsRow() {
        Context context = ApplicationProvider.getApplicationContext();
        DistanceUnitUtils.setDistanceUnit(context, DistanceUnit.MILES);
        DistanceUnitAdapter adapter = new DistanceUnitAdapter(context);
        adapter.add("km");
        adapter.add("mi");
        FrameLayout parent = new FrameLayout(context);
        CheckedTextView km = (CheckedTextView) adapter.getView(0, null, parent);
        CheckedTextView mi = (CheckedTextView) adapter.getView(1, null, parent);
        assertFalse(km.isChecked());
        assertTrue(mi.isChecked());

        int[] selected = {-1};
        DistanceUnit.setDistanceUnitSelectedListener(unit -> selected[0] = unit);
        km.performClick();
        assertEquals(DistanceUnit.KILOMETERS, selected[0]);
    }
}
