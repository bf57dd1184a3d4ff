/*
 * Room entity for one key and value attached to a notification by its message id; several rows may
 * share one message id.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.UUID;

@Entity(tableName = "os_extra_data")
public class OSExtraData {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private UUID id = UUID.randomUUID();

    public String key;

    public String value;

    @ColumnInfo(name = "message_id")
    public String messageId;

    public OSExtraData() {
    }

    @NonNull
    public UUID getId() {
        return id;
    }

    public void setId(@NonNull UUID id) {
        this.id = id;
    }
}
