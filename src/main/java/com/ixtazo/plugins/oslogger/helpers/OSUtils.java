/*
 * Holds the logger's fixed version string; the private constructor keeps the class from being
 * instantiated.
 */
package com.ixtazo.plugins.oslogger.helpers;

public final class OSUtils {
    private static final String VERSION = "1.0.0";

    private OSUtils() {
    }

    /** The logger's version. */
    public static String getVersion() {
        return VERSION;
    }
}
