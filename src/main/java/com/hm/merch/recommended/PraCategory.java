package com.hm.merch.recommended;

/**
 * Types of the recommendation areas delivered by the merch content service.
 */
@SuppressWarnings("javadoc")
public enum PraCategory
    {
        /**
         * Constant names must match the area "type" strings exactly, since the parser resolves
         * them with valueOf and skips any area whose type has no constant here.
         */
        PRA1, PRA3, PRA4,
        PRA8, PRA9, PRA10, 
        PRA12, PRA13, PRA14, PRA15;
    }
