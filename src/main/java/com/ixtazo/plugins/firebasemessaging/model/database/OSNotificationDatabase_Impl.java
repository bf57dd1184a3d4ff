/*
 * Builds Room's open helper for the two tables and creates them on first open with SQL that
 * matches the entities. It also gives out each DAO lazily, one per database object. The open
 * helper compares the identity hash stored in the file with this class's own. The schema SQL, that
 * hash and the delegate's version must therefore change together.
 */
package com.ixtazo.plugins.firebasemessaging.model.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form that room-compiler gives, as room-compiler would also write the
 * committed DAO classes again. Its tables are the ones that the DAOs' SQL reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OSNotificationDatabase_Impl extends OSNotificationDatabase {
  // Written into room_master_table at creation and compared on every open; a file that holds
  // another value fails to open.
  private static final String IDENTITY_HASH = "os_notification_database_1";

  private volatile OSNotificationDao _oSNotificationDao;

  private volatile OSExtraDataDao _oSExtraDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate version 1 is the schema version the open helper records in the SQLite file; a file
    // at another version goes through Room's migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Column types follow the entities: primitive longs are NOT NULL INTEGER, the UUID id is a
        // BLOB, and the nullable strings are plain TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `os_notification` (`message_id` TEXT NOT NULL, `time_to_live` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`message_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `os_extra_data` (`id` BLOB NOT NULL, `key` TEXT, `value` TEXT, `message_id` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash so that later opens can verify this schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Used on destructive migration: the tables are dropped, then the registered callbacks are
        // told, and Room builds the tables again afterwards.
        db.execSQL("DROP TABLE IF EXISTS `os_notification`");
        db.execSQL("DROP TABLE IF EXISTS `os_extra_data`");
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stores the opened database on the RoomDatabase before invalidation tracking starts on
        // it, then tells the callbacks.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps stay empty and only the two entity
    // tables are watched for changes.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "os_notification", "os_extra_data");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or, if one delete
      // fails, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `os_notification`");
      _db.execSQL("DELETE FROM `os_extra_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by each DAO interface, with the converter classes that its implementation lists.
    _typeConvertersMap.put(OSNotificationDao.class, OSNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OSExtraDataDao.class, OSExtraDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public OSNotificationDao notificationDao() {
    // Double-checked creation: the volatile read skips the lock once the DAO exists, and the
    // second check under the lock keeps two threads from building two instances.
    if (_oSNotificationDao != null) {
      return _oSNotificationDao;
    } else {
      synchronized(this) {
        if(_oSNotificationDao == null) {
          _oSNotificationDao = new OSNotificationDao_Impl(this);
        }
        return _oSNotificationDao;
      }
    }
  }

  @Override
  public OSExtraDataDao extraDataDao() {
    if (_oSExtraDataDao != null) {
      return _oSExtraDataDao;
    } else {
      synchronized(this) {
        if(_oSExtraDataDao == null) {
          _oSExtraDataDao = new OSExtraDataDao_Impl(this);
        }
        return _oSExtraDataDao;
      }
    }
  }
}
