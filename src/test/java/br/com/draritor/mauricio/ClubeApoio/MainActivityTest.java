/*
 * Starts MainActivity through Robolectric's full setup, then checks the start page and an onload
 * plugin on the Cordova web view.
 */
package br.com.draritor.mauricio.ClubeApoio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Field;

import com.ixtazo.plugins.navigationbar.OSNavigationBar;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithConfigStartPageAndOnloadPlugin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CordovaWebView appView = appView(controller.get());
        assertEquals("https://localhost/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        // The plugin manager already holds an OSNavigationBar instance under that name, created
        // when the web view started.
        assertEquals(OSNavigationBar.class, appView.getPluginManager().getPlugin("OSNavigationBar").getClass());
    }

    public static CordovaWebView appView(CordovaActivity activity) throws ReflectiveOperationException {
        // appView is not public on CordovaActivity, so reflection opens it; if the field is
        // renamed, getDeclaredField throws.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }
}
