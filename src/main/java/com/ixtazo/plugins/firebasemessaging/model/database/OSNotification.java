/*
 * Room entity for one received message: its id plus a time-to-live and a time stamp, stored as
 * plain integers.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "os_notification")
public class OSNotification {
    /**
     * Primary key: update and delete find the row by message id alone, whatever the other fields
     * hold.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "message_id")
    public String messageID;

    @ColumnInfo(name = "time_to_live")
    private long timeToLive;

    @ColumnInfo(name = "time_stamp")
    private long timeStamp;

    public OSNotification() {
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
