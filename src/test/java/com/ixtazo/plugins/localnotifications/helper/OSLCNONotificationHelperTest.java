/*
 * Drives OSLCNONotificationHelper against Robolectric's notification manager. It covers channel
 * creation, and building and delivering a notification with actions and a reply field. It also
 * covers fallbacks for a bad icon and colour, a picture fetched from a local mock server, and
 * updating and then clearing a delivered notification. The builder helper gives every test the
 * same parameters apart from id, icon and colour.
 */
package com.ixtazo.plugins.localnotifications.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.ixtazo.plugins.localnotifications.model.OSLCNOAction;
import com.ixtazo.plugins.localnotifications.model.OSLCNONotificationParameters;
import com.ixtazo.plugins.localnotifications.model.OSLCNOTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class OSLCNONotificationHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final OSLCNONotificationHelper helper = new OSLCNONotificationHelper();

    private PendingIntent intent(String action) {
        // The same request code, intent and flag give an equal PendingIntent, which lets the test
        // compare the delivered content intent.
        return PendingIntent.getActivity(context, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Builder builder(int id, String icon, String color) {
        List<Pair<OSLCNOAction, PendingIntent>> actions = new ArrayList<>();
        actions.add(new Pair<>(new OSLCNOAction("open", "Open", "button", null), intent("open")));
        actions.add(new Pair<>(new OSLCNOAction("reply", "Reply", "input", new OSLCNOTextField("Your answer")), intent("reply")));
        // Only id, icon and colour vary between tests; the channel "channel" and the two actions
        // stay fixed.
        OSLCNONotificationParameters parameters = new OSLCNONotificationParameters(id, 3, "Title", "Text", null,
                "channel", "Channel", "About", null, actions, color, icon);
        return helper.setupNotificationBuilder("channel", parameters, intent("tap"), context);
    }

    @Test
    public void channelKeepsNameDescriptionAndSound() {
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/bell");
        helper.createNotificationChannel("with", "With sound", "Rings", sound, context);
        helper.createNotificationChannel("without", "Default", "Plain", null, context);

        NotificationChannel with = manager.getNotificationChannel("with");
        assertEquals("With sound", with.getName());
        assertEquals("Rings", with.getDescription());
        assertEquals(sound, with.getSound());
        // A channel created with a null sound keeps the system's default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel("without").getSound());
    }

    @Test
    public void notificationDeliveredWithActionsReplyInputAndFallbacks() {
        // An unknown icon name and a string that is not a colour exercise the fallbacks checked
        // below.
        Notification notification = helper.buildNotification(builder(7, "no_such_icon", "not-a-colour"));
        helper.setNotificationNumber(notification, 3);
        helper.deliverNotification(notification, 7, context);

        // Robolectric gives each test a fresh application, so the single active notification is
        // this one.
        Notification delivered = manager.getActiveNotifications()[0].getNotification();
        assertEquals("Title", delivered.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", delivered.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, delivered.number);
        assertEquals(intent("tap"), delivered.contentIntent);
        // The missing icon falls back to the launcher mipmap's resource id.
        assertEquals(context.getResources().getIdentifier("mipmap/ic_launcher", null, context.getPackageName()),
                delivered.getSmallIcon().getResId());
        // An unparsable colour leaves the default colour.
        assertEquals(Notification.COLOR_DEFAULT, delivered.color);
        assertEquals("Open", delivered.actions[0].title);
        // The button action has no remote input; the input action carries one under the helper's
        // key, labelled with the text field's hint.
        assertNull(delivered.actions[0].getRemoteInputs());
        assertEquals(OSLCNONotificationHelper.REMOTE_INPUT_KEY, delivered.actions[1].getRemoteInputs()[0].getResultKey());
        assertEquals("Your answer", delivered.actions[1].getRemoteInputs()[0].getLabel());
    }

    @Test
    public void pictureFromUrlBecomesLargeIconAndBigPicture() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The path is relative to the module directory, which is the working directory of the
            // test run.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
            server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
            server.start();
            Bitmap picture = new OSLCNOImageHelper().getBitmapFromUrl(server.url("/picture.png").toString());
            // The mdpi launcher icon is 48 px wide, which shows that the bytes were decoded into a
            // bitmap.
            assertEquals(48, picture.getWidth());

            NotificationCompat.Builder builder = builder(8, null, "#FF5722");
            // The picture goes to both the large icon and the big-picture style, as the two checks
            // show.
            helper.setNotificationImage(builder, picture);
            Notification notification = helper.buildNotification(builder);
            assertNotNull(notification.getLargeIcon());
            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

            String unreachable = server.url("/picture.png").toString();
            // With the server shut down the fetch fails, and the image helper answers null rather
            // than throwing.
            server.shutdown();
            assertNull(new OSLCNOImageHelper().getBitmapFromUrl(unreachable));
        }
    }

    @Test
    public void updateAfterReplyUsesStoredChannelOnceAndClearRemoves() {
        helper.deliverNotification(helper.buildNotification(builder(9, null, null)), 9, context);

        // The first update reads the channel stored when id 9 was delivered; the second gets none,
        // so the stored channel is used only once.
        Notification update = helper.createNotificationForUpdate(9, "Reply sent", context);
        assertEquals("channel", update.getChannelId());
        assertNull(helper.createNotificationForUpdate(9, "Again", context).getChannelId());

        helper.deliverNotification(update, 9, context);
        assertEquals("Reply sent", manager.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
        // Clearing id 9 removes it from the list of active notifications.
        helper.clearNotification(context, 9);
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
