package br.com.draritor.mauricio.ClubeApoio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app in Robolectric, its host here: MainActivity through create, start and resume. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.printf("%s resumed; navigation bar colour #%08X%n", activity.getTitle(), activity.getWindow().getNavigationBarColor());
    }
}
