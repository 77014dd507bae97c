package com.ixvidex.driver.taximeter;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Filters the taximeter's location fixes with the rules of TaximeterEntity.update(Location): the
 * first fix only seeds the position; a fix with poor accuracy or one implying an impossible speed
 * is rejected; a move shorter than the minimum is standing still, which counts waiting time and
 * keeps the anchor point; any other move counts its distance and moves the anchor. Times are the
 * fixes' own GPS times.
 */
public class GpsLocationFilter {

    private final TaximeterConfig mConfig;
    private LatLng mAnchor;
    private long mLastTimestampMs;

    public GpsLocationFilter(TaximeterConfig config) {
        mConfig = config;
    }

    public FilterResult processLocation(Location location) {
        FilterResult result = new FilterResult();
        result.gpsTimestampMs = location.getTime();
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());

        if (mAnchor == null) {
            mAnchor = point;
            mLastTimestampMs = result.gpsTimestampMs;
            result.accepted = true;
            result.isFirstFix = true;
            result.filteredLat = point.latitude;
            result.filteredLng = point.longitude;
            return result;
        }

        if (location.getAccuracy() >= mConfig.maxAccuracyMeters) {
            return result;
        }

        double distance = SphericalUtil.computeDistanceBetween(mAnchor, point);
        long timeDeltaMs = Math.max(0L, result.gpsTimestampMs - mLastTimestampMs);
        if (timeDeltaMs > 0 && distance / (timeDeltaMs / 1000.0) > mConfig.maxSpeedMs) {
            return result;
        }

        result.accepted = true;
        result.timeDeltaMs = timeDeltaMs;
        mLastTimestampMs = result.gpsTimestampMs;
        if (distance < mConfig.minMovementMeters) {
            result.stationary = true;
        } else {
            result.distanceMeters = distance;
            mAnchor = point;
        }
        result.filteredLat = mAnchor.latitude;
        result.filteredLng = mAnchor.longitude;
        return result;
    }

    /**
     * The verdict on one fix. When not accepted, the other fields carry nothing.
     */
    public static class FilterResult {
        public boolean accepted;
        /** The first fix: only seeds the position. */
        public boolean isFirstFix;
        /** Moved less than the minimum since the anchor point. */
        public boolean stationary;
        /** Distance moved from the anchor point; 0 when stationary. */
        public double distanceMeters;
        /** Time since the previous accepted fix. */
        public long timeDeltaMs;
        /** GPS time of this fix. */
        public long gpsTimestampMs;
        /** Anchor point after this fix. */
        public double filteredLat;
        public double filteredLng;
    }
}
