/*
 * Stores two push messages in a Room database, each with one extra data row linked by message id.
 * It then updates the first message and deletes the second, printing the stored rows after each
 * step.
 */
package examples;

import androidx.room.Room;

import com.ixtazo.plugins.firebasemessaging.model.database.OSExtraData;
import com.ixtazo.plugins.firebasemessaging.model.database.OSNotification;
import com.ixtazo.plugins.firebasemessaging.model.database.OSNotificationDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push-message store: notifications and their extra data in the Room database. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageStoreExample {
    /**
     * Held in a field so print can reach it.
     */
    private OSNotificationDatabase database;

    private void print(String step) {
        System.out.println(step + ":");
        // Each message's extra data is fetched by that message's id.
        for (OSNotification notification : database.notificationDao().fetch()) {
            System.out.printf("  %s, time to live %d, time stamp %d%n", notification.messageID, notification.getTimeToLive(), notification.getTimeStamp());
            for (OSExtraData extra : database.extraDataDao().fetch(notification.messageID)) {
                System.out.printf("    %s = %s%n", extra.key, extra.value);
            }
        }
    }

    @Test
    public void run() {
        // allowMainThreadQueries is needed because Room refuses queries on the main thread by
        // default, and the test runs on it.
        database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), OSNotificationDatabase.class, "messages.db")
                .allowMainThreadQueries().build();
        for (String messageId : new String[] {"message-1", "message-2"}) {
            OSNotification notification = new OSNotification();
            notification.messageID = messageId;
            notification.setTimeToLive(3600);
            notification.setTimeStamp(System.currentTimeMillis());
            database.notificationDao().insert(notification);
            OSExtraData extra = new OSExtraData();
            extra.key = "screen";
            extra.value = "news/" + messageId;
            // messageId is what links the extra row to its message.
            extra.messageId = messageId;
            database.extraDataDao().insert(extra);
        }
        print("stored");

        // Which row comes first depends on the order fetch returns.
        OSNotification first = database.notificationDao().fetch().get(0);
        first.setTimeToLive(60);
        database.notificationDao().update(first);
        // The second row of a fresh fetch is deleted after the first is updated.
        database.notificationDao().delete(database.notificationDao().fetch().get(1));
        print("after updating the first and deleting the second");
        database.close();
    }
}
