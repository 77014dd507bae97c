/*
 * Wraps the preferences file taxi_prefs with typed getters and setters, one key constant per
 * value. Each setter opens its own editor and applies it, so later reads see the value at once
 * while the disk write happens in the background. Doubles are kept as the raw bits of a long, and
 * absent keys read as 0, false or the default a getter names. The generic getInt, putInt,
 * putString, getBoolean and putBoolean take any key, so callers can reach values that have no
 * typed accessor.
 */
package com.ixvidex.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvidex.driver.R;

/**
 * The driver's stored state: account, vehicle, trip, remote settings and screen options. Every
 * value lives in the one preferences file taxi_prefs, which other code may also read directly
 * (the taxi is under movil_id). String getters return "" when nothing is stored.
 */
public class PrefsUtil {

    /**
     * getSharedPreferences returns the same in-process object for a given name, so every PrefsUtil
     * and any direct reader of taxi_prefs share one state.
     */
    private static final String PREFS_NAME = "taxi_prefs";

    /**
     * These strings are the names stored on disk: changing one leaves the old value behind under
     * the old name, and the getter then returns its default.
     */
    private static final String KEY_TAXI = "movil_id";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TRIP = "trip";
    private static final String KEY_TRIP_APP = "trip_app";
    private static final String KEY_TRIP_FIXED_PRICE = "trip_fixed_price";
    private static final String KEY_LATITUDE_TRIP = "latitude_trip";
    private static final String KEY_LONGITUDE_TRIP = "longitude_trip";
    private static final String KEY_LOCAL_RIDE = "local_ride";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LAST_SERVER = "last_server";
    private static final String KEY_CONNECTION = "connection";
    private static final String KEY_GPS = "gps";
    private static final String KEY_TEXTING = "texting";
    private static final String KEY_TIMESTAMP_UPDATE = "timestamp_update";
    private static final String KEY_VERSION_MIN = "version_min";
    private static final String KEY_DAYS_TO_UPDATE = "days_to_update";
    private static final String KEY_SECONDS = "seconds";
    private static final String KEY_SECONDS_FASTEST = "seconds_fastest";
    private static final String KEY_METERS = "meters";
    private static final String KEY_METERS_TO_FINISH = "meters_to_finish";
    private static final String KEY_METERS_TO_OCCUPY = "meters_to_occupy";
    private static final String KEY_CHECK_RIDER_LOCATION = "check_rider_location";
    private static final String KEY_MAX_SAVED_RECORDING = "max_saved_recording";
    private static final String KEY_NEW_UI = "new_ui";
    private static final String KEY_VISIBILITY_DETAILS = "visibility_details";
    private static final String KEY_ACCOUNT_BALANCE = "account_balance";
    private static final String KEY_REASSIGN_BUTTON_ENABLED = "reassign_button_enabled";
    private static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    private static final String KEY_TAXIMETER_ON = "taximeter_on";
    private static final String KEY_BEARING_ENABLE = "bearing_enable";
    private static final String KEY_RECORDING_ON = "recording_on";
    private static final String KEY_ASSIGNED_SOUND = "assigned_sound";
    private static final String KEY_ASSIGNED_SOUND_LOOP = "assigned_sound_loop";
    private static final String KEY_TAXIMETER_DATA = "taximeter_data";
    private static final String KEY_TAXIMETER_STATE = "taximeter_state";
    private static final String KEY_TAXIMETER_PRICE = "taximeter_price";
    private static final String KEY_CURRENT_CONVERSATION_ID = "current_conversation_id";
    private static final String KEY_UPLOAD_AUDIO = "upload_audio";
    private static final String KEY_FUNCTIONS_EMULATOR_HOST = "functions_emulator_host";
    private static final String KEY_FUNCTIONS_EMULATOR_PORT = "functions_emulator_port";
    private static final String KEY_FUNCTIONS_EMULATOR_ON = "functions_emulator_on";

    private final SharedPreferences mPrefs;

    public PrefsUtil(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Generic values

    public int getInt(String key) {
        // Reads 0 when the key is absent; a key that holds another type makes the
        // SharedPreferences getter throw ClassCastException.
        return mPrefs.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        // Lets a getter name its own default, as getAssignedSound does with R.raw.taxi.
        return mPrefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk asynchronously; it returns nothing, so a
        // failed write is not reported here.
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        // A null value removes the key, after which getText returns "".
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // Absent keys read as false, the default of every boolean getter here except
        // getAssignedSoundLoop.
        return mPrefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private String getText(String key) {
        // Falls back to "" for an absent key; the null check makes the result non-null whatever
        // getString hands back.
        String value = mPrefs.getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * SharedPreferences has no double type, so the 64 bits are kept as a long; raw bits round-trip
     * every value exactly, NaN payloads included. Keys written here must be read with getDouble,
     * not getInt or getString.
     */
    private void putDouble(String key, double value) {
        mPrefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    private double getDouble(String key) {
        // The default is the bit pattern of 0.0, so a coordinate never stored reads as 0.0 rather
        // than throwing.
        return Double.longBitsToDouble(mPrefs.getLong(key, Double.doubleToRawLongBits(0)));
    }

    // Account and vehicle

    public String getTaxi() { return getText(KEY_TAXI); }

    public void updateTaxi(String taxi) { putString(KEY_TAXI, taxi); }

    public String getTenant() { return getText(KEY_TENANT); }

    public void updateTenant(String tenant) { putString(KEY_TENANT, tenant); }

    public String getApiKey() { return getText(KEY_API_KEY); }

    public void updateApiKey(String apiKey) { putString(KEY_API_KEY, apiKey); }

    /** The FCM token of this installation. */
    public String getToken() { return getText(KEY_TOKEN); }

    public void updateToken(String token) { putString(KEY_TOKEN, token); }

    /**
     * The password that guards the taxi number. Nothing in the app stores one, so the default "0"
     * keeps the numeric comparison of its caller working.
     */
    public String getPassword() { return mPrefs.getString(KEY_PASSWORD, "0"); }

    // Status and trip

    public int getStatus() { return mPrefs.getInt(KEY_STATUS, 0); }

    /**
     * Status reads 0 when it was never set; the meaning of each number is up to the callers.
     */
    public void updateStatus(int status) { putInt(KEY_STATUS, status); }

    public String getTrip() { return getText(KEY_TRIP); }

    public void updateTrip(String trip) { putString(KEY_TRIP, trip); }

    /** Whether the current trip has a rider account (a trip asked for through the rider app). */
    public boolean getTripApp() { return getBoolean(KEY_TRIP_APP); }

    public void updateTripApp(boolean tripApp) { putBoolean(KEY_TRIP_APP, tripApp); }

    public boolean getTripFixedPrice() { return getBoolean(KEY_TRIP_FIXED_PRICE); }

    public void updateTripFixedPrice(boolean fixedPrice) { putBoolean(KEY_TRIP_FIXED_PRICE, fixedPrice); }

    public double getLatitudeTrip() { return getDouble(KEY_LATITUDE_TRIP); }

    /**
     * Goes through putDouble, so the trip's coordinates keep full double precision; an unset trip
     * point reads as 0.0, 0.0.
     */
    public void updateLatitudeTrip(double latitude) { putDouble(KEY_LATITUDE_TRIP, latitude); }

    public double getLongitudeTrip() { return getDouble(KEY_LONGITUDE_TRIP); }

    public void updateLongitudeTrip(double longitude) { putDouble(KEY_LONGITUDE_TRIP, longitude); }

    /** Id of the ride kept by the local taximeter (Room). */
    public String getLocalRide() { return getText(KEY_LOCAL_RIDE); }

    public void updateLocalRide(String rideId) { putString(KEY_LOCAL_RIDE, rideId); }

    // Location and connection

    public double getLatitude() { return getDouble(KEY_LATITUDE); }

    public void updateLatitude(double latitude) { putDouble(KEY_LATITUDE, latitude); }

    public double getLongitude() { return getDouble(KEY_LONGITUDE); }

    public void updateLongitude(double longitude) { putDouble(KEY_LONGITUDE, longitude); }

    /** Time (ms) of the last location sent to the server. */
    public void updateLastServer(long timestamp) { mPrefs.edit().putLong(KEY_LAST_SERVER, timestamp).apply(); }

    public boolean getConnection() { return getBoolean(KEY_CONNECTION); }

    /**
     * Connection and GPS flags are only cached here: nothing in this class refreshes them, so they
     * hold whatever the last caller wrote.
     */
    public void updateConnection(boolean connected) { putBoolean(KEY_CONNECTION, connected); }

    public boolean getGps() { return getBoolean(KEY_GPS); }

    public void updateGps(boolean enabled) { putBoolean(KEY_GPS, enabled); }

    public void updateTexting(boolean texting) { putBoolean(KEY_TEXTING, texting); }

    // Remote settings

    public long getTimestampUpdate() { return mPrefs.getLong(KEY_TIMESTAMP_UPDATE, 0); }

    /**
     * Stored as a long, so the timestamp is not cut to 32 bits; read it back only through
     * getTimestampUpdate or a getLong call.
     */
    public void updateTimestampUpdate(long timestamp) { mPrefs.edit().putLong(KEY_TIMESTAMP_UPDATE, timestamp).apply(); }

    /**
     * A long with default 0, so an unset minimum compares below any positive version code.
     */
    public long getVersionMin() { return mPrefs.getLong(KEY_VERSION_MIN, 0); }

    public void updateVersionMin(long version) { mPrefs.edit().putLong(KEY_VERSION_MIN, version).apply(); }

    /**
     * Each remote int setting reads 0 when the server has never sent it.
     */
    public int getDaysToUpdate() { return getInt(KEY_DAYS_TO_UPDATE); }

    public void updateDaysToUpdate(int days) { putInt(KEY_DAYS_TO_UPDATE, days); }

    public int getSeconds() { return getInt(KEY_SECONDS); }

    public void updateSeconds(int seconds) { putInt(KEY_SECONDS, seconds); }

    public int getSecondsFastest() { return getInt(KEY_SECONDS_FASTEST); }

    public void updateSecondsFastest(int seconds) { putInt(KEY_SECONDS_FASTEST, seconds); }

    public int getMeters() { return getInt(KEY_METERS); }

    public void updateMeters(int meters) { putInt(KEY_METERS, meters); }

    public void updateMetersToFinish(int meters) { putInt(KEY_METERS_TO_FINISH, meters); }

    public int getMetersToOccupy() { return getInt(KEY_METERS_TO_OCCUPY); }

    public void updateMetersToOccupy(int meters) { putInt(KEY_METERS_TO_OCCUPY, meters); }

    public boolean getCheckRiderLocation() { return getBoolean(KEY_CHECK_RIDER_LOCATION); }

    public void updateCheckRiderLocation(boolean check) { putBoolean(KEY_CHECK_RIDER_LOCATION, check); }

    /** The most voice recordings kept on the device. */
    public int getMaxSavedRecordingFinish() { return getInt(KEY_MAX_SAVED_RECORDING); }

    /**
     * Writes the same key that getMaxSavedRecordingFinish reads.
     */
    public void updateMaxSavedRecording(int max) { putInt(KEY_MAX_SAVED_RECORDING, max); }

    public boolean getNewUI() { return getBoolean(KEY_NEW_UI); }

    public void updateNewUI(boolean newUI) { putBoolean(KEY_NEW_UI, newUI); }

    /** Whether the assigned trip's details are shown. */
    public boolean getVisibilityDetails() { return getBoolean(KEY_VISIBILITY_DETAILS); }

    public void updateVisibilityDetails(boolean visible) { putBoolean(KEY_VISIBILITY_DETAILS, visible); }

    /**
     * A flag, not an amount: it is stored and read as a boolean.
     */
    public boolean getAccountBalance() { return getBoolean(KEY_ACCOUNT_BALANCE); }

    public void updateAccountBalance(boolean enabled) { putBoolean(KEY_ACCOUNT_BALANCE, enabled); }

    public boolean isReassignButtonEnabled() { return getBoolean(KEY_REASSIGN_BUTTON_ENABLED); }

    /**
     * Writes the key that isReassignButtonEnabled reads; the flag reads false until true is
     * stored.
     */
    public void updateRassignButtonEnabled(boolean enabled) { putBoolean(KEY_REASSIGN_BUTTON_ENABLED, enabled); }

    // Driver settings

    public boolean getKeepScreenOn() { return getBoolean(KEY_KEEP_SCREEN_ON); }

    public void updateKeepScreenOn(boolean keepOn) { putBoolean(KEY_KEEP_SCREEN_ON, keepOn); }

    public boolean getTaximeterOn() { return getBoolean(KEY_TAXIMETER_ON); }

    public void updateTaximeterOn(boolean on) { putBoolean(KEY_TAXIMETER_ON, on); }

    public boolean isBearingEnable() { return getBoolean(KEY_BEARING_ENABLE); }

    public void updateBearingEnable(boolean enabled) { putBoolean(KEY_BEARING_ENABLE, enabled); }

    public boolean getRecordingOn() { return getBoolean(KEY_RECORDING_ON); }

    public void updateRecordingOn(boolean on) { putBoolean(KEY_RECORDING_ON, on); }

    /** Raw resource of the trip-assigned sound; the first sound of SoundData by default. */
    public int getAssignedSound() { return getInt(KEY_ASSIGNED_SOUND, R.raw.taxi); }

    /**
     * Stores the raw resource id itself; getAssignedSound returns R.raw.taxi until this is called.
     */
    public void updateAssignedSound(int rawRes) { putInt(KEY_ASSIGNED_SOUND, rawRes); }

    /**
     * The loop count for the assigned sound: -1 (repeat) when it loops, 0 (play once) otherwise.
     * The default sound loops.
     */
    public int getAssignedSoundLoop() { return mPrefs.getBoolean(KEY_ASSIGNED_SOUND_LOOP, true) ? -1 : 0; }

    public void updateAssignedSoundLoop(boolean loop) { putBoolean(KEY_ASSIGNED_SOUND_LOOP, loop); }

    // Taximeter

    public String getTaximeterData() { return getText(KEY_TAXIMETER_DATA); }

    /**
     * Taximeter data, state and price are stored as plain strings; any structure inside them is
     * for the caller to encode and parse.
     */
    public void updateTaximeterData(String data) { putString(KEY_TAXIMETER_DATA, data); }

    public String getTaximeterState() { return getText(KEY_TAXIMETER_STATE); }

    public void updateTaximeterState(String state) { putString(KEY_TAXIMETER_STATE, state); }

    public String getTaximeterPrice() { return getText(KEY_TAXIMETER_PRICE); }

    public void updateTaximeterPrice(String price) { putString(KEY_TAXIMETER_PRICE, price); }

    // Messages

    /** The conversation on screen, or "" when none is open. */
    public String getCurrenConversationId() { return getText(KEY_CURRENT_CONVERSATION_ID); }

    /**
     * Passing null removes the key, which the getter then reports as "", the same as no open
     * conversation.
     */
    public void setCurrentConversationId(String conversationId) { putString(KEY_CURRENT_CONVERSATION_ID, conversationId); }

    /** The ride whose recording an uploadAudio push asked for. */
    public void updateUploadAudio(String rideId) { putString(KEY_UPLOAD_AUDIO, rideId); }

    // Functions emulator

    public String getFunctionsEmulatoHost() { return getText(KEY_FUNCTIONS_EMULATOR_HOST); }

    /**
     * Host, port and switch are three separate keys: the host reads "", the port 0 and the switch
     * false until each is set.
     */
    public void setFunctionsEmulatoHost(String host) { putString(KEY_FUNCTIONS_EMULATOR_HOST, host); }

    public int getFunctionsEmulatoPort() { return getInt(KEY_FUNCTIONS_EMULATOR_PORT); }

    public void setFunctionsEmulatoPort(int port) { putInt(KEY_FUNCTIONS_EMULATOR_PORT, port); }

    public boolean getFunctionsEmulatorOn() { return getBoolean(KEY_FUNCTIONS_EMULATOR_ON); }

    public void updateFunctionsEmulatorOn(boolean on) { putBoolean(KEY_FUNCTIONS_EMULATOR_ON, on); }
}
