/*
 * Walks the fragment's class and its superclasses by reflection and reads every instance field
 * whose declared type is View or a subclass. It counts and logs each one that still holds an
 * object.
 */
package com.hm.utils;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Debug check (preview toggle): after a fragment's view is destroyed, every View field of the
 * fragment should have been set to null, otherwise the old view hierarchy leaks. Logs the fields
 * that still hold a view.
 */
public class FragmentNullViewVerifier {

    private FragmentNullViewVerifier() {
    }

    /**
     * @return the number of View fields that still hold a view
     */
    public static int nullCheckViews(Object fragment) {
        int leaks = 0;
        // The walk stops at the first class whose name doesn't start with "com.hm.", so fields of
        // library superclasses are never checked.
        for (Class<?> c = fragment.getClass(); c != null && c.getName().startsWith("com.hm."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(fragment) != null) {
                        leaks++;
                        DebugUtils.warn("View not nulled in onDestroyView: " + c.getSimpleName() + "." + field.getName());
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    DebugUtils.warn("Could not read " + field.getName(), e);
                }
            }
        }
        return leaks;
    }
}
