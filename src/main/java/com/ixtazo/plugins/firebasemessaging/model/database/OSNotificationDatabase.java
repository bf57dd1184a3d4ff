/*
 * Room database holding the notification and extra data tables at schema version 1; each abstract
 * method gives one DAO.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {OSNotification.class, OSExtraData.class}, version = 1, exportSchema = false)
public abstract class OSNotificationDatabase extends RoomDatabase {
    public abstract OSNotificationDao notificationDao();

    public abstract OSExtraDataDao extraDataDao();
}
