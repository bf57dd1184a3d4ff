/*
 * Persists notification records in the os_notification table via Room, each keyed by message id
 * and carrying a time-to-live and a timestamp. The constructor prepares insert, delete and update
 * statement adapters whose bind methods fill numbered parameters from an OSNotification. Each
 * public write runs one adapter in its own transaction. fetch reads every row of the table without
 * filtering and builds one OSNotification per row.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OSNotificationDao_Impl implements OSNotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OSNotification> __insertionAdapterOfOSNotification;

  private final EntityDeletionOrUpdateAdapter<OSNotification> __deletionAdapterOfOSNotification;

  private final EntityDeletionOrUpdateAdapter<OSNotification> __updateAdapterOfOSNotification;

  public OSNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOSNotification = new EntityInsertionAdapter<OSNotification>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means inserting an existing message_id conflicts, throws and rolls back the
        // transaction in insert, so a duplicate is rejected rather than replacing the stored row.
        return "INSERT OR ABORT INTO `os_notification` (`message_id`,`time_to_live`,`time_stamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OSNotification value) {
        if (value.messageID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.messageID);
        }
        // The two times are primitive longs, so they are always bound as numbers and never as
        // NULL, unlike messageID.
        stmt.bindLong(2, value.getTimeToLive());
        stmt.bindLong(3, value.getTimeStamp());
      }
    };
    this.__deletionAdapterOfOSNotification = new EntityDeletionOrUpdateAdapter<OSNotification>(__db) {
      @Override
      public String createQuery() {
        // A null messageID binds NULL, and `message_id = NULL` never matches, so delete then
        // removes nothing.
        return "DELETE FROM `os_notification` WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OSNotification value) {
        if (value.messageID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.messageID);
        }
      }
    };
    this.__updateAdapterOfOSNotification = new EntityDeletionOrUpdateAdapter<OSNotification>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `os_notification` SET `message_id` = ?,`time_to_live` = ?,`time_stamp` = ? WHERE `message_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OSNotification value) {
        if (value.messageID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.messageID);
        }
        stmt.bindLong(2, value.getTimeToLive());
        stmt.bindLong(3, value.getTimeStamp());
        // Parameter 4 feeds the WHERE clause with the same messageID as parameter 1. The row is
        // therefore found by its id and only time_to_live and time_stamp can change; with a null
        // id no row is touched.
        if (value.messageID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageID);
        }
      }
    };
  }

  @Override
  public void insert(final OSNotification osNotification) {
    // Throws if called inside a suspending transaction. The transaction commits only when
    // setTransactionSuccessful runs, so an exception inside the adapter leaves the table
    // unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOSNotification.insert(osNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OSNotification osNotification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOSNotification.handle(osNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OSNotification osNotification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOSNotification.handle(osNotification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OSNotification> fetch() {
    final String _sql = "SELECT * FROM os_notification";
    // The query has no arguments, so the pooled query is acquired with zero slots; the finally
    // block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMessageID = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfTimeToLive = CursorUtil.getColumnIndexOrThrow(_cursor, "time_to_live");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final List<OSNotification> _result = new ArrayList<OSNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OSNotification _item;
        _item = new OSNotification();
        // Only messageID is null-checked; the time columns are read straight into longs and stored
        // through the setters.
        if (_cursor.isNull(_cursorIndexOfMessageID)) {
          _item.messageID = null;
        } else {
          _item.messageID = _cursor.getString(_cursorIndexOfMessageID);
        }
        final long _tmpTimeToLive;
        _tmpTimeToLive = _cursor.getLong(_cursorIndexOfTimeToLive);
        _item.setTimeToLive(_tmpTimeToLive);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to a string or a long, so no
  // converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

}
