package com.hm.utils;

import java.util.HashMap;
import java.util.Map;

public class Toggle {
    /**
     * Process memory only and unsynchronized: toggles reset on restart and should be set and read
     * on one thread.
     */
    private static Map<String, Boolean> toggles = new HashMap<>();

    /**
     * Returns toggle state for given id. If given id has not been set active via
     * {@link #setEnabled(String, boolean)}, it will be {@code false}.
     *
     * @param persistenceKey id of the toggle
     * @return {@code true} if toggle has been enabled for given id, {@code false} otherwise
     **/
    public static boolean isEnabled(String persistenceKey) {
        // Unknown keys, including null, read as disabled.
        Boolean isSet = toggles.get(persistenceKey);
        if (isSet == null) {
            return false;
        }
        return isSet;
    }

    /**
     * Sets toggle state for given id in memory.
     *
     * @param isActive new state of toggle, false, if toggle should be disabled
     **/
    public static void setEnabled(String persistenceKey, boolean isActive) {
        toggles.put(persistenceKey, isActive);
    }
}
