package com.hm.features.inspiration.campaigns.viewer.parsers;

public class CampaignParserUtil {

    /**
     * Parses a percentage string and returns a double value. For example "37.5%" is returned as 37.5
     *
     * @param percentageString the percentage text, with or without a "%" sign
     * @return the parsed percentage, or 0 if the string cannot be parsed
     */
    public double parsePercentage (final String percentageString) {
        double number = 0;
        if (percentageString != null) {
            // Every "%" is removed, so "37.5%" and "37.5" both parse to 37.5.
            String numberString = percentageString.replace("%", "");
            try {
                // Unparseable text such as "" or "abc" leaves the result at 0, which callers
                // cannot tell apart from a real "0%".
                number = Double.parseDouble(numberString);
            } catch (NumberFormatException e) {
                //no need to rethrow: number stays 0
            }
        }
        return number;
    }
}
