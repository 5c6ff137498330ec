/*
 * Packs the given HMFragment classes, in the order passed, into a new Bundle as one serializable
 * array under a fixed back-stack key.
 */
package com.hm.utils;

import android.os.Bundle;

import com.hm.app.HMFragment;

public class BackstackUtil {
    public static Bundle buildBackstack(Class<? extends HMFragment>... backstack) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable("com.hm.extra_back_stack", backstack);
        return arguments;
    }
}
