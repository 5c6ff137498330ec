/*
 * Stores the unit as an int in its own private preferences file and maps it to a display text
 * through Texts; any value but DistanceUnit.MILES gives the kilometers text.
 */
package com.hm.settings.distanceunit;

import android.content.Context;

import com.hm.text.Texts;

/**
 * The distance unit that store distances are shown in, kept in the app's preferences: 0 for
 * kilometers, the default, and 1 for miles.
 */
public final class DistanceUnitUtils {

    private static final String PREFERENCES = "distance_unit";
    private static final String KEY_UNIT = "unit";

    private DistanceUnitUtils() {
    }

    public static int getDistanceUnit(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getInt(KEY_UNIT, DistanceUnit.KILOMETERS);
    }

    /**
     * The value is stored as given, with no range check; apply() writes to disk later, but the
     * next getDistanceUnit call already reads the new value.
     */
    public static void setDistanceUnit(Context context, int unit) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(KEY_UNIT, unit).apply();
    }

    /** The unit's name in the market's language. */
    public static String getDistanceUnitString(Context context) {
        return Texts.get(context, getDistanceUnit(context) == DistanceUnit.MILES
                ? "settings.distance.unit.miles" : "settings.distance.unit.kilometers");
    }
}
