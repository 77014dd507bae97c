/*
 * Room's open helper calls the delegate below at three points: when the file is first created,
 * when its version changes and on each open. onOpen stores the open database, which the
 * invalidation tracker and the DAO then use for every query. The schema is written out three
 * times: in the CREATE statement, in the validation map and in the identity hash. A change to
 * TaximeterEntity must therefore update all three together. If it does not, validation or the
 * identity check fails the open.
 */
package com.ixvidex.driver.rooms;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room-style implementation of TaximeterDB, which Room.databaseBuilder loads by name. It creates
 * the rides_taximeter table with one column per TaximeterEntity field, checks an existing table
 * against that schema on open, and hands out one TaximeterDao_Impl.
 */
public final class TaximeterDB_Impl extends TaximeterDB {
  /**
   * Identity of this schema (the MD5 of its CREATE TABLE statement). Room stores it in
   * room_master_table and compares it on open; a different value with the same version fails the
   * open, and TaximeterLab's destructive fallback only applies to version changes.
   */
  private static final String IDENTITY_HASH = "c312d88d65910db91bc21fef5250d515";

  /**
   * Cached DAO. It is volatile so that a thread reading it outside the lock in getTaximeterDao
   * sees a fully built instance.
   */
  private volatile TaximeterDao _taximeterDao;

  /**
   * Builds the open helper from the builder's configuration, with this class's delegate as the
   * callback that creates, validates and opens the schema.
   */
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate's version 1 must match the @Database version. The same hash is passed as both
    // the current and the legacy identity, so only this one hash is accepted when the file is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column types follow the entity: String is TEXT, double is REAL, int and long are
        // INTEGER. Primitive fields are NOT NULL, and so is the @NonNull primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rides_taximeter` (`id` TEXT NOT NULL, `amount` REAL NOT NULL, `meters` REAL NOT NULL, `seconds` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `created` INTEGER NOT NULL, `speed` REAL NOT NULL, `discount` INTEGER NOT NULL, `min_discount_price` INTEGER NOT NULL, `initial_amount` REAL NOT NULL, `initial_distance` INTEGER NOT NULL, `distance_unit` INTEGER NOT NULL, `distance_unit_price` REAL NOT NULL, `wait_time_unit` INTEGER NOT NULL, `wait_time_unit_price` REAL NOT NULL, PRIMARY KEY(`id`))");
        // The master table keeps a single row under a fixed key. INSERT OR REPLACE rewrites that
        // row rather than adding another when the tables are created again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the data table is dropped, and every stored ride is lost. The master table stays,
        // and createAllTables rewrites its row afterwards.
        db.execSQL("DROP TABLE IF EXISTS `rides_taximeter`");
        // Callbacks registered on the builder are told about the wipe. The list may be null, which
        // is why it is checked first.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs only on a brand-new file, after createAllTables, so callbacks can seed rows into an
        // empty table.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open database must be set before the tracker starts, since both read it.
        mDatabase = db;
        // Starts tracking writes to rides_taximeter on this connection. Observers of the table are
        // then told when rows change.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops any FTS sync triggers before a migration runs. This schema declares no FTS table,
        // so normally there are none to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs restoring after a migration, because the schema has no views or FTS
      // triggers.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The expected table is compared with the one found column by column: name, type,
        // NOT NULL and primary key position.
        final HashMap<String, TableInfo.Column> _columnsRidesTaximeter = new HashMap<String, TableInfo.Column>(17);
        // One entry for each of the 17 columns. The arguments are name, type and NOT NULL, then
        // the primary-key position (1 for id, 0 for columns outside the key), then no default
        // value.
        _columnsRidesTaximeter.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("meters", new TableInfo.Column("meters", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("seconds", new TableInfo.Column("seconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("discount", new TableInfo.Column("discount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("min_discount_price", new TableInfo.Column("min_discount_price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("initial_amount", new TableInfo.Column("initial_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("initial_distance", new TableInfo.Column("initial_distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("distance_unit", new TableInfo.Column("distance_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("distance_unit_price", new TableInfo.Column("distance_unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("wait_time_unit", new TableInfo.Column("wait_time_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRidesTaximeter.put("wait_time_unit_price", new TableInfo.Column("wait_time_unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An existing table must also have no foreign keys and no indices. An index added by hand
        // would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRidesTaximeter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRidesTaximeter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRidesTaximeter = new TableInfo("rides_taximeter", _columnsRidesTaximeter, _foreignKeysRidesTaximeter, _indicesRidesTaximeter);
        // Reads the actual columns from SQLite. A missing table gives an empty column map, so it
        // fails the comparison as well.
        final TableInfo _existingRidesTaximeter = TableInfo.read(db, "rides_taximeter");
        if (!_infoRidesTaximeter.equals(_existingRidesTaximeter)) {
          // Printing both schemas shows which column differs. Room turns a false result into an
          // IllegalStateException, and the open does not complete.
          return new RoomOpenHelper.ValidationResult(false, "rides_taximeter(com.ixvidex.driver.rooms.TaximeterEntity).\n"
                  + " Expected:\n" + _infoRidesTaximeter + "\n"
                  + " Found:\n" + _existingRidesTaximeter);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the builder, and the helper factory set on the builder creates the
    // helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views to map, so the tracker watches rides_taximeter alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rides_taximeter");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Running the delete inside a transaction lets the tracker report the change once the
      // transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rides_taximeter`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM give the freed pages back to the file system.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already holds
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converter classes that TaximeterDao_Impl declares. Room checks these
    // against the converters supplied to the builder.
    _typeConvertersMap.put(TaximeterDao.class, TaximeterDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared. A version change therefore depends on the migrations or the
    // fallback set on the builder.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list because no auto-migration specs exist.
    return new ArrayList<Migration>();
  }

  /**
   * The DAO is created once, on first use; the double check under the lock keeps concurrent
   * first calls from creating two.
   */
  @Override
  public TaximeterDao getTaximeterDao() {
    if (_taximeterDao != null) {
      return _taximeterDao;
    } else {
      synchronized (this) {
        if (_taximeterDao == null) {
          _taximeterDao = new TaximeterDao_Impl(this);
        }
        return _taximeterDao;
      }
    }
  }
}
