package com.hm.utils;

import android.content.Context;

import com.hm.text.Texts;

import java.util.Calendar;

public class CopyrightUtil {

    /**
     * Adds the current year to the copyright text when it contains %s
     * @param context
     * @return the copyright text with valid year
     */
    public static String getCopyrightText(Context context) {
        // Year is inserted only when the raw text has a %s placeholder, such as "© %s" becoming "©
        // 2024" in that year.
        String rawCopyrightText = Texts.get(context, "splash.screen.bottom.text");

        if (rawCopyrightText.contains("%s")) {
            String currentYear = getCurrentYear();
            return Texts.get(context, "splash.screen.bottom.text", currentYear);
        }

        return rawCopyrightText;
    }

    /**
     * @return current year as String
     */
    public static String getCurrentYear() {
        // Year from the device clock and default time zone.
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }
}
