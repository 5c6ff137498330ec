/*
 * Converts anchor strings from campaign JSON into HorizontalAnchor and VerticalAnchor values.
 * Exact, case-sensitive matches pick the anchor, and any other string falls back to a default.
 */
package com.hm.features.inspiration.campaigns.viewer.parsers.util;

import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.HorizontalAnchor;
import com.hm.features.inspiration.campaigns.viewer.model.overlay.base.VerticalAnchor;

public class CampaignAnchorParserUtil {

        private static final String ANCHOR_TOP = "top";
        private static final String ANCHOR_MIDDLE = "middle";
        private static final String ANCHOR_BOTTOM = "bottom";
        private static final String ANCHOR_LEFT = "left";
        private static final String ANCHOR_RIGHT = "right";
        private static final String ANCHOR_CENTER = "center";

        /**
         * "left", "center" and "right" map directly, and any other string gives LEFT. A null
         * argument throws NullPointerException, because a switch on a String dereferences it.
         */
        public HorizontalAnchor parseHorizontalAnchor(String jsonValue) {
            switch (jsonValue) {
                case ANCHOR_LEFT:
                    return HorizontalAnchor.LEFT;
                case ANCHOR_CENTER:
                    return HorizontalAnchor.CENTER;
                case ANCHOR_RIGHT:
                    return HorizontalAnchor.RIGHT;
                default:
                    return HorizontalAnchor.LEFT;
            }
        }

        /**
         * "top", "middle" and "bottom" map directly, and any other string gives TOP. Null throws
         * NullPointerException, as in the horizontal case.
         */
        public VerticalAnchor parseVerticalAnchor(String jsonValue) {
            switch (jsonValue) {
                case ANCHOR_TOP:
                    return VerticalAnchor.TOP;
                case ANCHOR_MIDDLE:
                    return VerticalAnchor.MIDDLE;
                case ANCHOR_BOTTOM:
                    return VerticalAnchor.BOTTOM;
                default:
                    return VerticalAnchor.TOP;
            }
        }
    }
