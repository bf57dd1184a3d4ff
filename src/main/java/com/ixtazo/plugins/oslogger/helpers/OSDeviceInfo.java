/*
 * Gives the device facts that the logs carry: a per-installation UUID, plus the model, platform
 * name and OS release from Build. The UUID is created on first construction, saved to private
 * preferences and read back in later processes. It therefore stays the same until the app's data
 * is cleared.
 */
package com.ixtazo.plugins.oslogger.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * What the logs tell of the device. getInstance(Context) makes it once; getInstance() gives it.
 */
public class OSDeviceInfo {
    private static final String PREFERENCES = "os_device_info";
    private static final String DEVICE_UUID = "device_uuid";

    /**
     * Null until getInstance(Context) runs; getInstance() returns it as it is, so callers must
     * build it first.
     */
    private static OSDeviceInfo instance;

    private final String deviceUuid;

    private OSDeviceInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously; the id is already held in memory, so this process does
            // not wait on the disk.
            preferences.edit().putString(DEVICE_UUID, uuid).apply();
        }
        this.deviceUuid = uuid;
    }

    public static synchronized OSDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new OSDeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized OSDeviceInfo getInstance() {
        return instance;
    }

    /** One id for this installation, kept in the app's preferences. */
    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDevicePlatform() {
        return "Android";
    }

    public String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
