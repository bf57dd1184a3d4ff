/*
 * Room data-access methods for the notification table, keyed by message id.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface OSNotificationDao {
    /**
     * Room's default conflict strategy aborts, so inserting a message id that is already stored
     * fails.
     */
    @Insert
    void insert(OSNotification osNotification);

    @Delete
    void delete(OSNotification osNotification);

    @Update
    void update(OSNotification osNotification);

    @Query("SELECT * FROM os_notification")
    List<OSNotification> fetch();
}
