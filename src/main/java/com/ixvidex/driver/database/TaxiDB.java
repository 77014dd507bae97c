/*
 * Stores the driver's trip history, the audio recorded per ride and previously used emails in
 * HelperDB's writable database. Each insert method is an upsert: an existence query chooses update
 * or insert. Only a fresh trip or audio insert trims the owner's oldest row, past 250 trips or
 * past a preference-set number of audios. Reads map rows to models by column position, and lists
 * come back newest first.
 */
package com.ixvidex.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixvidex.driver.models.AudioFileModel;
import com.ixvidex.driver.models.HistoryModel;
import com.ixvidex.driver.models.Trip;
import com.ixvidex.driver.utils.PrefsUtil;

import java.io.File;
import java.util.ArrayList;

public class TaxiDB {
  private final SQLiteDatabase db;
  private final PrefsUtil mPrefs;

  public TaxiDB(Context context) {
    // getWritableDatabase runs HelperDB's onCreate or onUpgrade when needed, so constructing this
    // can do schema work.
    this.db = new HelperDB(context).getWritableDatabase();
    mPrefs = new PrefsUtil(context);
  }

  /**
   * Removes at most one recording, the one with the smallest timestamp, and only when the user's
   * count exceeds the preference limit; called after each new insert, this keeps the count at the
   * limit.
   */
  private void deleteFirstAudio(String conductor) {

    String query = "SELECT rideId FROM audios WHERE userId=? ORDER BY timestamp";
    Cursor cursor = this.db.rawQuery(query, new String[]{String.valueOf(conductor)});
    if (cursor.getCount() > mPrefs.getMaxSavedRecordingFinish()) {
      if (cursor.moveToFirst()) {
        AudioFileModel audioFile = getAudio(cursor.getString(0));
        Uri myPath = Uri.parse(audioFile.getAudioFileUri());
        String path = myPath.getPath();
        // The row is deleted only after the file is deleted, so a file that cannot be deleted
        // keeps its row and the count stays above the limit.
        if (path != null && new File(path).delete()) {
          db.delete("audios", "rideId=?",
            new String[]{String.valueOf(cursor.getString(0))});
        }
      }
    }
    cursor.close();
  }

  /**
   * Same trimming with a fixed cap: when a driver reaches 251 trips, the one with the earliest
   * time is deleted.
   */
  private void deleteFirstViaje(String conductor) {

    String query = "SELECT key FROM viajes WHERE uid=? ORDER BY time";
    Cursor cursor = this.db.rawQuery(query, new String[]{String.valueOf(conductor)});
    if (cursor.getCount() > 250) {
      if (cursor.moveToFirst()) {
        this.db.delete("viajes", "key=?",
          new String[]{String.valueOf(cursor.getString(0))});
      }
    }
    cursor.close();
  }

  /**
   * True when a row with this key already exists; insertViaje uses it to pick update or insert.
   */
  private boolean isUpdate(String key) {
    Cursor c = this.db.rawQuery("SELECT key FROM viajes WHERE key=?",
      new String[]{String.valueOf(key)});

    if (c.getCount() == 0) {
      c.close();
      return false;
    }
    c.close();
    return true;
  }

  private boolean isUpdateAudio(String rideId) {
    Cursor c = this.db.rawQuery(
      "SELECT rideId FROM audios WHERE rideId=?", new String[]{String.valueOf(rideId)});

    if (c.getCount() == 0) {
      c.close();
      return false;
    }
    c.close();
    return true;
  }

  private boolean isUpdateEmail(String email) {
    Cursor c = this.db.rawQuery("SELECT email FROM emails WHERE email=?",
      new String[]{String.valueOf(email)});

    if (c.getCount() == 0) {
      c.close();
      return false;
    }
    c.close();
    return true;
  }

  /**
   * No ORDER BY, so the result is SQLite's return order reversed; an empty table gives an empty
   * array.
   */
  public String[] fetchEmails() {
    Cursor c = this.db.rawQuery("SELECT email FROM emails", null);
    String email[] = new String[c.getCount()];
    int i = 0;

    if (c.moveToLast()) {
      do {
        email[i] = c.getString(0);
        i++;

      } while (c.moveToPrevious());
    }

    c.close();
    return email;
  }

  public ArrayList<HistoryModel> fetchViajes(String conductor) {
    ArrayList<HistoryModel> viajes = new ArrayList<HistoryModel>();

    String query = "SELECT * FROM viajes WHERE uid=? ORDER BY time";

    Cursor c = this.db.rawQuery(query, new String[]{String.valueOf(conductor)});

    // Walking back from the last row of an ascending time order gives newest trips first.
    if (c.moveToLast()) {
      do {
        HistoryModel viaje = new HistoryModel();
        viaje.setKey(c.getString(0));
        viaje.setName(c.getString(1));
        viaje.setDir(c.getString(2));
        viaje.setStatus(c.getInt(3));
        viaje.setUid(c.getString(4));
        viaje.setTime(c.getLong(5));
        viaje.setApp(c.getInt(6));
        viaje.setPrecio(c.getString(7));
        // Column 8 (unseenCount) is skipped here; getUnseenCount reads it separately.
        viaje.setFemaleDriver(c.getInt(9));
        viaje.setPrecio_pactado(c.getString(10));
        viajes.add(viaje);

      } while (c.moveToPrevious());
    }
    c.close();
    return viajes;
  }

  public AudioFileModel getAudio(String rideId) {
    AudioFileModel audioFile = null;
    String query = "SELECT * FROM audios WHERE rideId=?";
    Cursor c = this.db.rawQuery(query, new String[]{String.valueOf(rideId)});
    if (c.moveToFirst()) {
      audioFile = new AudioFileModel();
      audioFile.setRideId(c.getString(0));
      audioFile.setUserId(c.getString(1));
      audioFile.setVehicleId(c.getString(2));
      audioFile.setAudioFileUri(c.getString(3));
      audioFile.setAudioFileName(c.getString(4));
      audioFile.setTimestamp(c.getLong(5));
    }
    c.close();
    return audioFile;
  }

  /**
   * Never returns null: for an unknown key the model keeps its default fields, and only the first
   * eight columns are filled.
   */
  public HistoryModel getTrip(String key) {
    Cursor c = this.db.rawQuery("SELECT * FROM viajes WHERE key=?",
      new String[]{String.valueOf(key)});
    HistoryModel viaje = new HistoryModel();
    if (c.moveToFirst()) {
      viaje.setKey(c.getString(0));
      viaje.setName(c.getString(1));
      viaje.setDir(c.getString(2));
      viaje.setStatus(c.getInt(3));
      viaje.setUid(c.getString(4));
      viaje.setTime(c.getLong(5));
      viaje.setApp(c.getInt(6));
      viaje.setPrecio(c.getString(7));
    }
    c.close();
    return viaje;
  }

  /**
   * Returns 0 when no trip has this key.
   */
  public int getUnseenCount(String rideId) {
    int unseenCount = 0;
    Cursor c = this.db.rawQuery("SELECT * FROM viajes WHERE key=?",
      new String[]{String.valueOf(rideId)});
    if (c.moveToFirst()) {
      unseenCount = c.getInt(8);
    }
    c.close();
    return unseenCount;
  }

  /**
   * Upsert keyed by rideId; only a new recording can trigger trimming of the user's oldest audio.
   */
  public void insertAudio(AudioFileModel audio) {

    ContentValues cv = new ContentValues();
    cv.put("rideId", audio.getRideId());
    cv.put("userId", audio.getUserId());
    cv.put("vehicleId", audio.getVehicleId());
    cv.put("audioFileUri", audio.getAudioFileUri());
    cv.put("audioFileName", audio.getAudioFileName());
    cv.put("timestamp", audio.getTimestamp());

    if (isUpdateAudio(audio.getRideId())) {
      this.db.update("audios", cv, "rideId=?",
        new String[]{String.valueOf(audio.getRideId())});
    } else {
      this.db.insert("audios", null, cv);
      this.deleteFirstAudio(audio.getUserId());
    }
  }

  public void insertEmail(String email) {
    ContentValues cv = new ContentValues();
    cv.put("email", email);
    cv.put("time", System.currentTimeMillis());

    if (isUpdateEmail(email)) {
      this.db.update("emails", cv, "email=?", new String[]{String.valueOf(email)});
    } else {
      this.db.insert("emails", null, cv);
    }
  }

  public void insertViaje(Trip viaje, String key, String conductor) {

    ContentValues cv = new ContentValues();
    cv.put("key", key);
    cv.put("name", viaje.getNombre());
    cv.put("dir", viaje.getDireccion());
    cv.put("status", viaje.getEstado());
    cv.put("uid", conductor);
    cv.put("time", viaje.getCreado());
    cv.put("precio", viaje.getPrecio_aprox() != null ? viaje.getPrecio_aprox() : "");
    // Without ride detail, precio_pactado is left out, so an update keeps the stored value and an
    // insert falls back to the column default.
    if (viaje.getRide_detail() != null) {
      cv.put("precio_pactado",
        viaje.getRide_detail().getPrice() != null ? viaje.getRide_detail().getPrice() : "");
    }
    // Updates leave app, unseenCount and femaleDriver untouched; they are set once, when the row
    // is inserted.
    if (isUpdate(key)) {
      this.db.update("viajes", cv, "key=?", new String[]{String.valueOf(key)});
    } else {
      // app is 1 for channel ids 6 and 12, otherwise 0.
      cv.put("app",
        viaje.getCanal_id() == 6 || viaje.getCanal_id() == 12 ? 1 : 0);
      cv.put("unseenCount", 0);
      cv.put("femaleDriver", viaje.isConductorFemenino() ? 1 : 0);

      this.db.insert("viajes", null, cv);
      this.deleteFirstViaje(conductor);
    }
  }

  /**
   * Changes only an existing row; an unknown key updates nothing and adds no row.
   */
  public void updateUnseenCount(int unseenCount, String key) {
    ContentValues cv = new ContentValues();
    cv.put("unseenCount", unseenCount);
    this.db.update("viajes", cv, "key=?", new String[]{String.valueOf(key)});
  }

}
