/*
 * Runs both DAOs against a real Room database under Robolectric. It checks that insert, update,
 * delete and fetch behave by primary key. A new database object is built before each test and
 * closed after it.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OSNotificationDatabaseTest {
    private OSNotificationDatabase database;

    @Before
    public void open() {
        // allowMainThreadQueries lets the test call the DAO methods directly on its own thread
        // instead of a background one.
        database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), OSNotificationDatabase.class, "notifications.db")
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        database.close();
    }

    private static OSNotification notification(String messageId, long timeToLive, long timeStamp) {
        OSNotification notification = new OSNotification();
        notification.messageID = messageId;
        notification.setTimeToLive(timeToLive);
        notification.setTimeStamp(timeStamp);
        return notification;
    }

    @Test
    public void notificationsInsertUpdateDeleteFetch() {
        OSNotificationDao dao = database.notificationDao();
        dao.insert(notification("m1", 60, 1000));
        dao.insert(notification("m2", 120, 2000));
        // Update matches m1 by its key, so 60 and 1000 become 300 and 3000.
        dao.update(notification("m1", 300, 3000));
        // The zeros are ignored: delete finds m2 by its message id alone.
        dao.delete(notification("m2", 0, 0));

        List<OSNotification> stored = dao.fetch();
        // One row is left: m1 with the updated values.
        assertEquals(1, stored.size());
        assertEquals("m1", stored.get(0).messageID);
        assertEquals(300, stored.get(0).getTimeToLive());
        assertEquals(3000, stored.get(0).getTimeStamp());
    }

    @Test
    public void extraDataInsertUpdateDeleteFetchByMessage() {
        OSExtraDataDao dao = database.extraDataDao();
        OSExtraData title = extra("title", "Hello", "m1");
        OSExtraData empty = extra("empty", null, "m1");
        OSExtraData other = extra("title", "Other", "m2");
        dao.insert(title);
        dao.insert(empty);
        dao.insert(other);
        // Only the value changes; update finds the row by the UUID that the object has kept since
        // insert.
        title.value = "Hi";
        dao.update(title);
        dao.delete(other);

        Map<String, OSExtraData> m1 = new HashMap<>();
        // Rows are keyed by their key because the query fixes no row order.
        dao.fetch("m1").forEach(extra -> m1.put(extra.key, extra));
        assertEquals(2, m1.size());
        assertEquals(title.getId(), m1.get("title").getId());
        assertEquals("Hi", m1.get("title").value);
        assertEquals(empty.getId(), m1.get("empty").getId());
        // A null value survives the round trip as null, since the column is plain TEXT.
        assertNull(m1.get("empty").value);
        assertEquals("m1", m1.get("empty").messageId);
        // Deleting the only m2 row leaves its fetch empty.
        assertTrue(dao.fetch("m2").isEmpty());
    }

    private static OSExtraData extra(String key, String value, String messageId) {
        OSExtraData extra = new OSExtraData();
        extra.key = key;
        extra.value = value;
        extra.messageId = messageId;
        return extra;
    }
}
