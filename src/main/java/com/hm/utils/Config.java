package com.hm.utils;

/**
 * LOGGING is a compile-time constant, so callers need recompiling after changes.
 */
public class Config {

    /**
     * If true - log output will be printed
     * If false - all log output will be omitted
     */
    public final static boolean LOGGING = false;

}
