/*
 * Gson maps the JSON value "gradient" to GRADIENT, the only effect.
 */
package com.hm.cms.util;

import com.google.gson.annotations.SerializedName;

public enum Effect {
    @SerializedName("gradient")
    GRADIENT;
}
