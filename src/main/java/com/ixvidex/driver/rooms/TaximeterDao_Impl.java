/*
 * Implements TaximeterDao over a RoomDatabase by mapping TaximeterEntity objects to and from rows
 * of the rides_taximeter table. The constructor builds three statement adapters once: an insert, a
 * delete by id and a full-row update by id. Each write method runs its adapter inside its own
 * transaction. Each read borrows a pooled RoomSQLiteQuery, runs it through DBUtil.query and copies
 * the row's seventeen columns into a new TaximeterEntity, then closes the cursor and releases the
 * statement. The bind positions in each adapter must follow the column order in its SQL string,
 * and the cursor column names must match the entity's column names.
 */
package com.ixvidex.driver.rooms;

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

public final class TaximeterDao_Impl implements TaximeterDao {
  /**
   * Database shared by all adapters and queries; every write method begins and ends its
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every addRide call; it keeps a compiled INSERT statement tied to __db.
   */
  private final EntityInsertionAdapter<TaximeterEntity> __insertionAdapterOfTaximeterEntity;

  /**
   * Reads only the id of the entity passed to deleteRide, so a stale copy with the right id still
   * deletes the row.
   */
  private final EntityDeletionOrUpdateAdapter<TaximeterEntity> __deletionAdapterOfTaximeterEntity;

  /**
   * Writes every column of the entity over the row whose id matches.
   */
  private final EntityDeletionOrUpdateAdapter<TaximeterEntity> __updateAdapterOfTaximeterEntity;

  public TaximeterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaximeterEntity = new EntityInsertionAdapter<TaximeterEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert with an id that already exists fail with a constraint exception
        // instead of replacing the row. addRide then skips setTransactionSuccessful, so the
        // transaction rolls back.
        return "INSERT OR ABORT INTO `rides_taximeter` (`id`,`amount`,`meters`,`seconds`,`lat`,`lng`,`timestamp`,`created`,`speed`,`discount`,`min_discount_price`,`initial_amount`,`initial_distance`,`distance_unit`,`distance_unit_price`,`wait_time_unit`,`wait_time_unit_price`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaximeterEntity value) {
        // A null id is bound as SQL NULL because bindString cannot take null.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // Positions 2 to 17 follow the column list in the INSERT string one for one. Adding,
        // removing or reordering a column means changing both the string and these indexes.
        stmt.bindDouble(2, value.amount);
        stmt.bindDouble(3, value.meters);
        stmt.bindLong(4, value.seconds);
        stmt.bindDouble(5, value.lat);
        stmt.bindDouble(6, value.lng);
        stmt.bindLong(7, value.timestamp);
        stmt.bindLong(8, value.created);
        stmt.bindDouble(9, value.speed);
        // The int fields discount, minDiscountPrice, initialDistance, distanceUnit and
        // waitTimeUnit are widened to long because the statement has no int binder.
        stmt.bindLong(10, value.discount);
        stmt.bindLong(11, value.minDiscountPrice);
        stmt.bindDouble(12, value.initialAmount);
        stmt.bindLong(13, value.initialDistance);
        stmt.bindLong(14, value.distanceUnit);
        stmt.bindDouble(15, value.distanceUnitPrice);
        stmt.bindLong(16, value.waitTimeUnit);
        stmt.bindDouble(17, value.waitTimeUnitPrice);
      }
    };
    this.__deletionAdapterOfTaximeterEntity = new EntityDeletionOrUpdateAdapter<TaximeterEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key picks the row. If no row has this id, nothing is deleted and no
        // error is raised.
        return "DELETE FROM `rides_taximeter` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaximeterEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfTaximeterEntity = new EntityDeletionOrUpdateAdapter<TaximeterEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is both reassigned (position 1) and used to find the row (position 18). Both come
        // from the same field, so the key never changes. If no row matches, zero rows change and
        // no error is raised.
        return "UPDATE OR ABORT `rides_taximeter` SET `id` = ?,`amount` = ?,`meters` = ?,`seconds` = ?,`lat` = ?,`lng` = ?,`timestamp` = ?,`created` = ?,`speed` = ?,`discount` = ?,`min_discount_price` = ?,`initial_amount` = ?,`initial_distance` = ?,`distance_unit` = ?,`distance_unit_price` = ?,`wait_time_unit` = ?,`wait_time_unit_price` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaximeterEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindDouble(2, value.amount);
        stmt.bindDouble(3, value.meters);
        stmt.bindLong(4, value.seconds);
        stmt.bindDouble(5, value.lat);
        stmt.bindDouble(6, value.lng);
        stmt.bindLong(7, value.timestamp);
        stmt.bindLong(8, value.created);
        stmt.bindDouble(9, value.speed);
        stmt.bindLong(10, value.discount);
        stmt.bindLong(11, value.minDiscountPrice);
        stmt.bindDouble(12, value.initialAmount);
        stmt.bindLong(13, value.initialDistance);
        stmt.bindLong(14, value.distanceUnit);
        stmt.bindDouble(15, value.distanceUnitPrice);
        stmt.bindLong(16, value.waitTimeUnit);
        stmt.bindDouble(17, value.waitTimeUnitPrice);
        // Position 18 fills the WHERE id = ? placeholder.
        if (value.id == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.id);
        }
      }
    };
  }

  /**
   * Returns an empty list because every mapped field is a primitive or a String, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void addRide(TaximeterEntity rides) {
    // Room throws here if the call comes from inside a suspending transaction, where this blocking
    // call could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The statement is executed before setTransactionSuccessful. An exception from insert leaves
      // the transaction unmarked, and endTransaction rolls it back.
      __insertionAdapterOfTaximeterEntity.insert(rides);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRide(TaximeterEntity rides) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded, so callers cannot tell
      // whether the id existed.
      __deletionAdapterOfTaximeterEntity.handle(rides);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TaximeterEntity getRide(String id) {
    // LIKE is used, not =, so % and _ inside id act as wildcards and ASCII letters match
    // regardless of case. For example, the id "ab_1" would also match a row "abX1". When several
    // rows match, only the first one the cursor returns is used.
    final String _sql = "SELECT * FROM rides_taximeter WHERE id LIKE ?";
    // Borrows a pooled statement with one argument slot. It must be released exactly once, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. LIKE NULL matches no row, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the column, so a
      // schema mismatch fails here even when no row matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "meters");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfMinDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "min_discount_price");
      final int _cursorIndexOfInitialAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_amount");
      final int _cursorIndexOfInitialDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_distance");
      final int _cursorIndexOfDistanceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_unit");
      final int _cursorIndexOfDistanceUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_unit_price");
      final int _cursorIndexOfWaitTimeUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_time_unit");
      final int _cursorIndexOfWaitTimeUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_time_unit_price");
      final TaximeterEntity _result;
      // With no matching row the result is null, so callers must check for null before using it.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // The one-argument constructor stamps timestamp and created with the current time, but the
        // stored values overwrite them below. The fare model stays null, and only the persisted
        // tariff columns are restored.
        _result = new TaximeterEntity(_tmpId);
        _result.amount = _cursor.getDouble(_cursorIndexOfAmount);
        _result.meters = _cursor.getDouble(_cursorIndexOfMeters);
        _result.seconds = _cursor.getLong(_cursorIndexOfSeconds);
        _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        _result.lng = _cursor.getDouble(_cursorIndexOfLng);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.created = _cursor.getLong(_cursorIndexOfCreated);
        _result.speed = _cursor.getDouble(_cursorIndexOfSpeed);
        // Integer columns are read with getInt to match the entity's int fields.
        _result.discount = _cursor.getInt(_cursorIndexOfDiscount);
        _result.minDiscountPrice = _cursor.getInt(_cursorIndexOfMinDiscountPrice);
        _result.initialAmount = _cursor.getDouble(_cursorIndexOfInitialAmount);
        _result.initialDistance = _cursor.getInt(_cursorIndexOfInitialDistance);
        _result.distanceUnit = _cursor.getInt(_cursorIndexOfDistanceUnit);
        _result.distanceUnitPrice = _cursor.getDouble(_cursorIndexOfDistanceUnitPrice);
        _result.waitTimeUnit = _cursor.getInt(_cursorIndexOfWaitTimeUnit);
        _result.waitTimeUnitPrice = _cursor.getDouble(_cursorIndexOfWaitTimeUnitPrice);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both success and exception, so the cursor is closed and the pooled statement
      // returned even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaximeterEntity> getRides() {
    final String _sql = "SELECT * FROM rides_taximeter";
    // Zero argument slots, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "meters");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfMinDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "min_discount_price");
      final int _cursorIndexOfInitialAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_amount");
      final int _cursorIndexOfInitialDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "initial_distance");
      final int _cursorIndexOfDistanceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_unit");
      final int _cursorIndexOfDistanceUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_unit_price");
      final int _cursorIndexOfWaitTimeUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_time_unit");
      final int _cursorIndexOfWaitTimeUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_time_unit_price");
      // The list is presized from the row count to avoid regrowth while filling it.
      final List<TaximeterEntity> _result = new ArrayList<TaximeterEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row. An empty table
      // yields an empty list, never null.
      while (_cursor.moveToNext()) {
        final TaximeterEntity _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item = new TaximeterEntity(_tmpId);
        _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.meters = _cursor.getDouble(_cursorIndexOfMeters);
        _item.seconds = _cursor.getLong(_cursorIndexOfSeconds);
        _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.created = _cursor.getLong(_cursorIndexOfCreated);
        _item.speed = _cursor.getDouble(_cursorIndexOfSpeed);
        _item.discount = _cursor.getInt(_cursorIndexOfDiscount);
        _item.minDiscountPrice = _cursor.getInt(_cursorIndexOfMinDiscountPrice);
        _item.initialAmount = _cursor.getDouble(_cursorIndexOfInitialAmount);
        _item.initialDistance = _cursor.getInt(_cursorIndexOfInitialDistance);
        _item.distanceUnit = _cursor.getInt(_cursorIndexOfDistanceUnit);
        _item.distanceUnitPrice = _cursor.getDouble(_cursorIndexOfDistanceUnitPrice);
        _item.waitTimeUnit = _cursor.getInt(_cursorIndexOfWaitTimeUnit);
        _item.waitTimeUnitPrice = _cursor.getDouble(_cursorIndexOfWaitTimeUnitPrice);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateRide(TaximeterEntity rides) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is discarded. An entity whose id was
      // never inserted is silently not stored, so callers must addRide first.
      __updateAdapterOfTaximeterEntity.handle(rides);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
