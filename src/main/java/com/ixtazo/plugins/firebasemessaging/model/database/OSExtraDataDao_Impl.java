/*
 * Stores and reads key/value extras tied to a message id in the os_extra_data SQLite table through
 * Room. The constructor builds three statement adapters. Each pairs a SQL string with a bind
 * method that copies an OSExtraData's fields into numbered parameters. insert, delete and update
 * each run one adapter inside its own transaction. fetch runs a one-parameter query by message id
 * and maps every returned row into a new OSExtraData, with the UUID id carried as a byte blob
 * through UUIDUtil in both directions.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OSExtraDataDao_Impl implements OSExtraDataDao {
  // Database used by the three adapters and by fetch; each write opens and closes its own
  // transaction on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OSExtraData> __insertionAdapterOfOSExtraData;

  private final EntityDeletionOrUpdateAdapter<OSExtraData> __deletionAdapterOfOSExtraData;

  private final EntityDeletionOrUpdateAdapter<OSExtraData> __updateAdapterOfOSExtraData;

  public OSExtraDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOSExtraData = new EntityInsertionAdapter<OSExtraData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a repeated id, fail the statement and
        // throw, so the transaction in insert rolls back instead of overwriting the row.
        return "INSERT OR ABORT INTO `os_extra_data` (`id`,`key`,`value`,`message_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OSExtraData value) {
        // Parameters are 1-based and follow the column order of the SQL above: 1 id, 2 key, 3
        // value, 4 message_id. A null field is bound as SQL NULL rather than skipped, so every
        // placeholder is filled.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getId()));
        }
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
        if (value.messageId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageId);
        }
      }
    };
    this.__deletionAdapterOfOSExtraData = new EntityDeletionOrUpdateAdapter<OSExtraData>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone; with a null id the condition `id = NULL` is never true, so
        // nothing is deleted.
        return "DELETE FROM `os_extra_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OSExtraData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getId()));
        }
      }
    };
    this.__updateAdapterOfOSExtraData = new EntityDeletionOrUpdateAdapter<OSExtraData>(__db) {
      @Override
      public String createQuery() {
        // Parameter 5 repeats the id for the WHERE clause. Both values come from the same getId(),
        // so the row is found by its current id and the id is rewritten unchanged; an update
        // cannot move a row to a new id.
        return "UPDATE OR ABORT `os_extra_data` SET `id` = ?,`key` = ?,`value` = ?,`message_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OSExtraData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(value.getId()));
        }
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
        if (value.messageId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.messageId);
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, UUIDUtil.convertUUIDToByte(value.getId()));
        }
      }
    };
  }

  @Override
  public void insert(final OSExtraData extraData) {
    // Fails fast if called inside a suspending transaction. The write then runs in its own
    // transaction, which endTransaction commits only if setTransactionSuccessful was reached, so a
    // thrown insert rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOSExtraData.insert(extraData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OSExtraData extraData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOSExtraData.handle(extraData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OSExtraData extraData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOSExtraData.handle(extraData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OSExtraData> fetch(final String msgId) {
    final String _sql = "SELECT * FROM os_extra_data WHERE message_id = ?";
    // The query object comes from a shared pool, sized here for one argument, and must be
    // released; the finally block releases it after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null msgId binds NULL, and `message_id = NULL` matches no row, so the result is an empty
    // list rather than the rows that have no message id.
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws here
      // rather than on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      // getCount only presizes the list; rows are added one by one as the cursor moves.
      final List<OSExtraData> _result = new ArrayList<OSExtraData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OSExtraData _item;
        _item = new OSExtraData();
        final UUID _tmpId;
        // Each column is null-checked first, so a NULL id stays null instead of being passed to
        // the blob converter.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = UUIDUtil.convertByteToUUID(_cursor.getBlob(_cursorIndexOfId));
        }
        _item.setId(_tmpId);
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _item.value = null;
        } else {
          _item.value = _cursor.getString(_cursorIndexOfValue);
        }
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _item.messageId = null;
        } else {
          _item.messageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converter is needed because the UUID is converted inline through UUIDUtil.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
