/*
 * Room data-access methods for extra data rows; insert, update and delete match rows by the UUID
 * primary key.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface OSExtraDataDao {
    @Insert
    void insert(OSExtraData extraData);

    @Delete
    void delete(OSExtraData extraData);

    @Update
    void update(OSExtraData extraData);

    /**
     * Gives an empty list when no row has that message id.
     */
    @Query("SELECT * FROM os_extra_data WHERE message_id = :msgId")
    List<OSExtraData> fetch(String msgId);
}
