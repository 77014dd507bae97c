/*
 * Creates and migrates the local SQLite history database with three tables: viajes, emails and
 * audios. Fresh installs get the version-6 schema directly from onCreate. Older databases go
 * through onUpgrade, where each step whose version is above the stored one runs in ascending
 * order. This way any older database ends with the same columns as a new one.
 */
package com.ixvidex.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HelperDB extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "historial_taxi_v1.db";

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each bump needs a
   * matching step there and the new column in onCreate's statement.
   */
  private static final int DATABASE_VERSION = 6;

  private static final String DATABASE_ALTER_APP = "ALTER TABLE viajes "
    + "ADD COLUMN  app INTEGER DEFAULT 0";

  private static final String DATABASE_ALTER_DRIVER_FEMALE = "ALTER TABLE viajes "
    + "ADD COLUMN  femaleDriver INTEGER DEFAULT 0";

  private static final String DATABASE_ALTER_PRECIO = "ALTER TABLE viajes "
    + "ADD COLUMN  precio TEXT DEFAULT ''";
  private static final String DATABASE_ALTER_PRECIO_PACTADO = "ALTER TABLE viajes "
    + "ADD COLUMN  precio_pactado TEXT DEFAULT ''";
  private static final String DATABASE_NEW_TABLE = "CREATE TABLE [audios] ( [rideId]"
    + " TEXT PRIMARY KEY, [userId] TEXT, [vehicleId] TEXT, [audioFileUri]"
    + " TEXT, [audioFileName]"
    + " TEXT, [timestamp] NUMERIC);";

  private static final String DATABASE_ALTER_UNSEEN_COUNT = "ALTER TABLE viajes "
    + "ADD COLUMN  unseenCount INTEGER DEFAULT 0";

  HelperDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Column order matters because TaxiDB reads viajes by position (8 unseenCount, 9 femaleDriver,
    // 10 precio_pactado).
    String SQL_CREATE_RIDE = "CREATE TABLE [viajes] ( [key] TEXT PRIMARY "
      + "KEY, [name] TEXT, [dir] TEXT, [status] INTEGER, [uid] TEXT, [time] "
      + "NUMERIC, [app] INTEGER, [precio] TEXT, [unseenCount] INTEGER, [femaleDriver] INTEGER, [precio_pactado] TEXT);";
    String SQL_CREATE_EMAILS = "CREATE TABLE [emails] ( [email] TEXT PRIMARY KEY, [time] NUMERIC);";

    db.execSQL(SQL_CREATE_RIDE);
    db.execSQL(SQL_CREATE_EMAILS);
    // Fresh installs create audios here; the version 3 step creates the same table for upgraded
    // databases.
    db.execSQL(DATABASE_NEW_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   // Only logs; nothing returns early, so the steps below still decide by oldVersion alone.
   if (oldVersion >= newVersion) {
      Log.d("HelperDB", "oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }
    // Steps are cumulative. A version 1 database gets app, precio, unseenCount, femaleDriver and
    // precio_pactado appended in that order, the same order onCreate uses, so positional reads
    // stay valid.
    if (oldVersion < 2) {
      db.execSQL(DATABASE_ALTER_APP);
      db.execSQL(DATABASE_ALTER_PRECIO);
    }
    if (oldVersion < 3) {
      db.execSQL(DATABASE_NEW_TABLE);
    }
    if (oldVersion < 4) {
      db.execSQL(DATABASE_ALTER_UNSEEN_COUNT);
    }
    if (oldVersion < 5) {
      db.execSQL(DATABASE_ALTER_DRIVER_FEMALE);
    }
    if (oldVersion < 6) {
      db.execSQL(DATABASE_ALTER_PRECIO_PACTADO);
    }
  }


}
