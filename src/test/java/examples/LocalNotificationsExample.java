/*
 * Runs the local notifications helper end to end under Robolectric and prints what the
 * notification manager shows after each step. A channel is created, and a notification with a tap
 * intent, two actions and a picture fetched over HTTP is built, numbered and delivered. An update
 * is then delivered under the same id, and the notification is cleared. The picture comes from a
 * MockWebServer that serves the app's launcher icon.
 */
package examples;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.ixtazo.plugins.localnotifications.helper.OSLCNOImageHelper;
import com.ixtazo.plugins.localnotifications.helper.OSLCNONotificationHelper;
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

/** The local notifications helper: a channel, a notification with a picture and actions, a reply. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsExample {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Lists each active notification with its id, channel, title, text, number, count of actions
     * (0 when actions is null) and whether it has a large icon.
     */
    private void print(String step) {
        System.out.println(step + ":");
        for (StatusBarNotification shown : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            System.out.printf("  #%d on %s: %s / %s, number %d, %d actions, large icon %s%n", shown.getId(),
                    notification.getChannelId(), notification.extras.getString(Notification.EXTRA_TITLE),
                    notification.extras.getString(Notification.EXTRA_TEXT), notification.number,
                    notification.actions == null ? 0 : notification.actions.length, notification.getLargeIcon() != null);
        }
    }

    @Test
    public void run() throws Exception {
        OSLCNONotificationHelper helper = new OSLCNONotificationHelper();
        // The parameters below repeat "news", "News" and "What is new", the same values given to
        // this channel.
        helper.createNotificationChannel("news", "News", "What is new", Uri.parse("content://settings/system/notification_sound"), context);
        System.out.println("channel: " + context.getSystemService(NotificationManager.class).getNotificationChannel("news"));

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; the one intent
        // serves the tap and both actions.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        List<Pair<OSLCNOAction, PendingIntent>> actions = new ArrayList<>();
        actions.add(new Pair<>(new OSLCNOAction("read", "Mark as read", "button", null), tap));
        // The second action is of type input and carries a text field, unlike the plain button
        // before it.
        actions.add(new Pair<>(new OSLCNOAction("reply", "Reply", "input", new OSLCNOTextField("Type a reply")), tap));
        OSLCNONotificationParameters parameters = new OSLCNONotificationParameters(1, 2, "Meeting", "Today at 18:00", null,
                "news", "News", "What is new", null, actions, "#1E3A8A", "ic_launcher");
        NotificationCompat.Builder builder = helper.setupNotificationBuilder("news", parameters, tap, context);

        // MockWebServer answers in queue order whatever the path, so /meeting.png gets the single
        // queued response. The icon file path is relative to the directory the tests run from, and
        // the server shuts down when the block ends.
        try (MockWebServer pictures = new MockWebServer()) {
            pictures.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png")))));
            helper.setNotificationImage(builder, new OSLCNOImageHelper().getBitmapFromUrl(pictures.url("/meeting.png").toString()));
        }
        Notification notification = helper.buildNotification(builder);
        // The number is set on the built notification, before it is delivered.
        helper.setNotificationNumber(notification, 2);
        helper.deliverNotification(notification, 1, context);
        print("delivered");

        // The update goes out under the same id 1 as the first notification.
        helper.deliverNotification(helper.createNotificationForUpdate(1, "Reply sent", context), 1, context);
        print("after the reply");
        // The last print lists what remains after clearing id 1.
        helper.clearNotification(context, 1);
        print("cleared");
    }
}
