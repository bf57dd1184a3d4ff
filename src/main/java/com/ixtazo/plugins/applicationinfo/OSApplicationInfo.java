/*
 * Reads the installed package's version name and numeric version code, and the version attribute
 * of the widget element in res/xml/config. It does this once per process and hands the values out
 * along with the Cordova library's version. getInstance(Context) builds the single instance from
 * the application context. The getters only return values fixed at that moment, so later changes
 * to the package are not seen.
 */
package com.ixtazo.plugins.applicationinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.ixtazo.plugins.applicationinfo.interfaces.ApplicationInfo;

import org.apache.cordova.CordovaWebView;
import org.xmlpull.v1.XmlPullParser;

/**
 * The installed package's version name and code, the Cordova version that the native shell runs
 * on, and the application version that config.xml's widget names. getInstance(Context) makes it
 * once; getInstance() gives it.
 */
public class OSApplicationInfo implements ApplicationInfo {
    /**
     * Null until getInstance(Context) first runs; both getInstance methods lock on the class, so
     * two threads never build two instances.
     */
    private static OSApplicationInfo instance;

    private final String appVersion;
    private final String appVersionNumber;
    private final String osApplicationVersion;

    private OSApplicationInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            appVersionNumber = String.valueOf(packageInfo.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup names this app's own package; the checked exception is rethrown unchecked
            // so the constructor need not declare it.
            throw new IllegalStateException(e);
        }
        osApplicationVersion = readWidgetVersion(context);
    }

    public static synchronized OSApplicationInfo getInstance(Context context) {
        if (instance == null) {
            instance = new OSApplicationInfo(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized OSApplicationInfo getInstance() {
        return instance;
    }

    private static String readWidgetVersion(Context context) {
        // getIdentifier gives 0 when there is no res/xml/config resource, which leaves the version
        // null.
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            // Walks the parser events up to the first widget start tag and returns its version
            // attribute, which is null when the tag has none; reaching the end of the document
            // first also gives null.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "widget".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "version");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppVersionNumber() {
        return appVersionNumber;
    }

    @Override
    public String getNativeShellVersion() {
        return CordovaWebView.CORDOVA_VERSION;
    }

    @Override
    public String getOSApplicationVersion() {
        return osApplicationVersion;
    }
}
