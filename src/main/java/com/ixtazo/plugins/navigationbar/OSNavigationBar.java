/*
 * Keeps the Android navigation bar color in line with a color string taken from Cordova
 * preferences or from a JavaScript call. It repaints on start, resume, configuration change and an
 * "updateSystemBars" message. Two fields hold the choice: edge-to-edge mode forces a zero-alpha
 * color, otherwise the stored string is parsed, with a theme-based fallback when parsing fails.
 * The window and root-view work is posted to the UI thread, where the bar icons are also switched
 * between light and dark from the color's brightness.
 */
package com.ixtazo.plugins.navigationbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OSNavigationBar extends CordovaPlugin {
    /**
     * Set once in pluginInitialize; while true, any stored color string is ignored.
     */
    private boolean isEdgeToEdge = false;

    /**
     * Unvalidated color string from the preference or the last setNavigationBarColor call; null
     * means leave the system color untouched.
     */
    private String navigationBarColor = null;

    private static final String TAG = "OSNavigationBar";

    @Override
    protected void pluginInitialize() {
        // Needs both the preference and Android 15 (VANILLA_ICE_CREAM) or later, so on older
        // devices the normal color path is used.
        isEdgeToEdge = preferences.getBoolean("AndroidEdgeToEdge", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
        navigationBarColor = preferences.getString("NavigationBarBackgroundColor", null);
        setNavigationBarBackgroundColor();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setNavigationBarBackgroundColor();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        setNavigationBarBackgroundColor();
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Any other message id is ignored, and null is always returned.
        if (id.equals("updateSystemBars")) {
            setNavigationBarBackgroundColor();
        }
        return null;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setNavigationBarColor")) {
            // getString throws JSONException when no first argument exists; the stored value is
            // reapplied on later resumes and configuration changes.
            this.navigationBarColor = args.getString(0);
            this.setNavigationBarBackgroundColor();
            callbackContext.success();
            return true;
        }
        return false;
    }

    /**
     * Prefers the app's cdv_background_color resource and uses a built-in light or dark color only
     * when that resource is absent, chosen by the night-mode bits.
     */
    private int getUiModeColor() {
        Context context = cordova.getContext();
        Resources resources = context.getResources();
        int uiMode = resources.getConfiguration().uiMode;
        String defaultColor;
        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            defaultColor = "#121318"; // Dark color
        } else {
            defaultColor = "#FAF8FF"; // Light color
        }

        int id = resources.getIdentifier("cdv_background_color", "color", context.getPackageName());

        if (id != 0) {
            return ContextCompat.getColor(context, id);
        } else {
            return Color.parseColor(defaultColor); // Fallback when the app defines no background color
        }
    }

    private void setNavigationBarBackgroundColor() {
        int parsedColor;
        if (isEdgeToEdge) {
            parsedColor = Color.parseColor("#00000000");
        } else if (this.navigationBarColor != null) {
            try {
                parsedColor = Color.parseColor(this.navigationBarColor);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Invalid color format for NavigationBarBackgroundColor: " + this.navigationBarColor, e);
                // A bad string is logged and replaced rather than rejected, so
                // setNavigationBarColor still reports success to JavaScript.
                parsedColor = getUiModeColor();
            }
        } else {
            // With neither edge-to-edge nor a stored color, nothing is changed.
            return;
        }

        final int color = parsedColor;
        // Failures inside the posted task are logged and swallowed, so callers never see them.
        cordova.getActivity().runOnUiThread(() -> {
            try {
                cordova.getActivity().getWindow().setNavigationBarColor(color);
                updateRootView(color);
            } catch (Exception e) {
                Log.e(TAG, "Error setting navigation bar color", e);
            }
        });
    }

    private static boolean isColorLight(int color) {
        // Weighted luma scaled to 0..1 and inverted: white gives 0 (light), pure red gives 1 -
        // 0.299 = 0.701 (dark), grey 128 gives about 0.498 (just light).
        double darkness = 1 - (0.299 * Color.red(color) / 255 + 0.587 * Color.green(color) / 255 + 0.114 * Color.blue(color) / 255);
        return darkness < 0.5;
    }

    private void updateRootView(int color) {
        Window window = cordova.getActivity().getWindow();

        View rootView = cordova.getActivity().findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }

        boolean isLight = isColorLight(color);

        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // A light background gets dark icons so they stay visible, and a dark one gets light
        // icons.
        windowInsetsControllerCompat.setAppearanceLightNavigationBars(isLight);

        window.setNavigationBarColor(color);
    }
}
