package com.hm.scom;

import java.util.Hashtable;

/**
 * Factory for the SuperParser, whose instances can be overridden per calling class before
 * calling SuperParserFactory.create();
 */
public class SuperParserFactory {

    /**
     * Overrides are keyed by the caller's top-level class name; Hashtable keeps single put and get
     * calls synchronized.
     */
    private static Hashtable<String, SuperParser> sOverrides = new Hashtable<String, SuperParser>();
    
    /**
     * Creates a SuperParser class or an overridden instance depending on the underlying state.
     * 
     * @return a SuperParser class or an overridden instance.
     */
    public static SuperParser create() {
        SuperParser returnParser;

        // With no overrides set, the stack walk is skipped and a fresh instance is returned every
        // time.
        if (sOverrides.isEmpty()) {
            returnParser = new SuperParser();
        } else {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // trace[1] is the method that called create(); cutting at "$" maps inner and anonymous
            // classes to their outer class, so an override for Outer also covers Outer$1.
            String className = trace[1].getClassName().split("\\$")[0];

            // An override is a shared instance, returned for every create() call from that class
            // until it is cleared.
            returnParser = sOverrides.get(className);
            if (returnParser == null) {
                returnParser = new SuperParser();
            }
        }

        return returnParser;
    }

    /**
     * Sets the override of a SuperParser.
     * 
     * @param cls
     *            the key by which the value should be known.
     * @param parser
     *            the override for cls when the cls class calls the method
     *            create().
     */
    public static void setOverride(Class<?> cls, SuperParser parser) {
        // Keyed by getName(), which matches the outer-class name that create() derives from the
        // stack.
        sOverrides.put(cls.getName(), parser);
    }

    /**
     * Removes all the overrides set.
     */
    public static void clearAllOverrides() {
        sOverrides.clear();
    }
}
