package com.ixvidex.driver.taximeter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the taximeter's location tracking and of GpsLocationFilter. The defaults are the
 * limits of TaximeterEntity.update(Location).
 */
public class TaximeterConfig {

    /** Requested interval between location fixes. */
    public long samplingIntervalMs = 2000L;
    /** Shortest interval at which fixes are accepted from the provider. */
    public long fastestSamplingIntervalMs = 1000L;
    /** Fixes whose accuracy radius is this or larger are rejected. */
    public float maxAccuracyMeters = 100f;
    /** A move implying a higher speed than this is an impossible jump and is rejected. */
    public double maxSpeedMs = 50.0;
    /** Moves shorter than this count as standing still. */
    public double minMovementMeters = 3.0;

    public TaximeterConfig() {
    }

    /**
     * Reads the optional "taximeter" object of the "driver_app" JSON parameter; each key that it
     * lacks keeps its default.
     *
     * @throws JSONException when "driver_app" is not a JSON object.
     */
    public static TaximeterConfig fromRemoteConfig(FirebaseRemoteConfig remoteConfig) throws JSONException {
        TaximeterConfig config = new TaximeterConfig();
        JSONObject taximeter = new JSONObject(remoteConfig.getString("driver_app"))
                .optJSONObject("taximeter");
        if (taximeter != null) {
            config.samplingIntervalMs = taximeter.optLong("sampling_interval_ms", config.samplingIntervalMs);
            config.fastestSamplingIntervalMs = taximeter.optLong("fastest_sampling_interval_ms", config.fastestSamplingIntervalMs);
            config.maxAccuracyMeters = (float) taximeter.optDouble("max_accuracy_meters", config.maxAccuracyMeters);
            config.maxSpeedMs = taximeter.optDouble("max_speed_ms", config.maxSpeedMs);
            config.minMovementMeters = taximeter.optDouble("min_movement_meters", config.minMovementMeters);
        }
        return config;
    }
}
