/*
 * Checks, on a Robolectric-built MainActivity, how the navigation bar plug-in colours the system
 * navigation bar. Each check compares three things: the window's bar colour, the background colour
 * of the content view, and whether the bar's icons are set for a light background. Preferences are
 * changed on the activity's Cordova web view and take effect when the page is reloaded. The colour
 * is also set through a bridge call to the plug-in, and a colour painted over by hand must come
 * back after a resume, a configuration change and a plug-in message.
 */
package com.ixtazo.plugins.navigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.core.view.WindowCompat;

import br.com.draritor.mauricio.ClubeApoio.MainActivity;
import br.com.draritor.mauricio.ClubeApoio.MainActivityTest;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OSNavigationBarTest {
    /**
     * Colour a plain start is expected to give the bar, and the one the plug-in must restore after
     * the bar is painted red.
     */
    private static final int CONFIG_COLOR = Color.parseColor("#1E3A8A");

    private static ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start and resume, so the plug-ins have done
        // their start-up work before any check.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Sets a preference and reloads the start page, which creates the plug-ins again. */
    private static MainActivity reloadWith(String preference, Object value) throws ReflectiveOperationException {
        // Each call starts a fresh activity, so a preference set here never carries into another
        // check. The value is stored as a string, with true becoming "true", and it must be set
        // before loadUrl for the recreated plug-ins to read it.
        MainActivity activity = start().get();
        CordovaWebView appView = MainActivityTest.appView(activity);
        appView.getPreferences().set(preference, String.valueOf(value));
        appView.loadUrl("https://localhost/index.html");
        return activity;
    }

    private static void assertBar(MainActivity activity, int color, boolean light) {
        Window window = activity.getWindow();
        assertEquals(color, window.getNavigationBarColor());
        // The cast throws ClassCastException, failing the check, when the content view's
        // background is not a plain ColorDrawable.
        assertEquals(color, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
        assertEquals(light, WindowCompat.getInsetsController(window, window.getDecorView()).isAppearanceLightNavigationBars());
    }

    @Test
    public void startColoursBarFromPreference() throws Exception {
        assertBar(start().get(), CONFIG_COLOR, false);
        // Edge-to-edge is expected to give a transparent bar with icons for a dark background.
        assertBar(reloadWith("AndroidEdgeToEdge", true), Color.TRANSPARENT, false);
        // cdv_background_color, white
        assertBar(reloadWith("NavigationBarBackgroundColor", "not-a-colour"), Color.WHITE, true);
    }

    @Test
    public void bridgeActionSetsColourAndAnswers() throws Exception {
        MainActivity activity = start().get();
        CordovaWebView appView = MainActivityTest.appView(activity);
        // The queue is read by reflection because the web view keeps it in a private field.
        NativeToJsMessageQueue queue = messageQueue(appView);
        queue.setBridgeMode(0); // as cordova.js does: the page polls for the answers

        // Arguments go as a JSON array string; for "#FFEB3B" the plug-in is expected to switch the
        // icons to the light-background style.
        appView.getPluginManager().exec("OSNavigationBar", "setNavigationBarColor", "cb1", "[\"#FFEB3B\"]");
        assertBar(activity, Color.parseColor("#FFEB3B"), true);
        // In Cordova's encoding, S01 means success, callback not kept and status 1 (OK), followed
        // by the callback id.
        assertTrue(queue.popAndEncode(false).contains("S01 cb1"));

        appView.getPluginManager().exec("OSNavigationBar", "noSuchAction", "cb2", "[]");
        // F07 is a failure with status 7, INVALID_ACTION, which Cordova's plug-in manager sends
        // when the plug-in does not handle the action.
        assertTrue(queue.popAndEncode(false).contains("F07 cb2"));
    }

    @Test
    public void colourAppliedAgainOnResumeConfigurationChangeAndMessage() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // Painting the bar red before each event proves that the event itself puts the expected
        // colour back.
        activity.getWindow().setNavigationBarColor(Color.RED);
        controller.pause().resume();
        assertBar(activity, CONFIG_COLOR, false);

        activity.getWindow().setNavigationBarColor(Color.RED);
        // The new configuration is a copy of the current one, so nothing really changes and only
        // the change callback can restore the colour.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertBar(activity, CONFIG_COLOR, false);

        activity.getWindow().setNavigationBarColor(Color.RED);
        // A plug-in message with id "updateSystemBars" and no data goes to the plug-ins and must
        // also restore the colour.
        MainActivityTest.appView(activity).getPluginManager().postMessage("updateSystemBars", null);
        assertBar(activity, CONFIG_COLOR, false);
    }

    private static NativeToJsMessageQueue messageQueue(CordovaWebView appView) throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if the web view's own class does not
        // declare this field.
        Field field = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        return (NativeToJsMessageQueue) field.get(appView);
    }
}
