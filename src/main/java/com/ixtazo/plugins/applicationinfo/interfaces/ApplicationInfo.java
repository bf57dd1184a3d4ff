package com.ixtazo.plugins.applicationinfo.interfaces;

public interface ApplicationInfo {
    String getAppVersion();

    String getAppVersionNumber();

    String getNativeShellVersion();

    /** The version of the application that the app runs, or null when it names none. */
    String getOSApplicationVersion();
}
