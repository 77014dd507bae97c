/*
 * Shows a Google map of the device's position and, while LocationEvents arrive marked visible, a
 * second position drawn with the passenger icon and framed together with the device. Fused
 * location updates only refresh mLastLocation, the device fix that centering and framing read. The
 * map itself arrives later in onMapReady, so centerMap and the event handlers check for it before
 * touching the camera. LocationEvent draws, moves or clears the marker, and CenterMapEvent
 * recenters or reframes on request; both are delivered through EventBus while the fragment is
 * started.
 */
package com.ixvidex.driver.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.ixvidex.driver.R;
import com.ixvidex.driver.events.CenterMapEvent;
import com.ixvidex.driver.events.LocationEvent;
import com.ixvidex.driver.utils.PrefsUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapsFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "MapsFragment";

    /**
     * Position from the last visible LocationEvent, or null after a hidden one; the CenterMapEvent
     * handler checks it to decide whether to frame both points.
     */
    private Location mUserLocation;
    /**
     * The one marker for the event position; it is moved while events stay visible and dropped to
     * null when the map is cleared, so the next visible event adds a fresh one.
     */
    private Marker mUserMarker;
    private PrefsUtil mPrefsUtil;
    /**
     * Tenant root, tenants/<tenant>; reportLocation writes its multi-path update relative to this
     * node.
     */
    private DatabaseReference mDatabase;
    private FirebaseUser mUser;

    private MapView mMapView;
    private GoogleMap mGoogleMap;

    // Location Client and Utils
    private Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Kept so that the same callback instance can be handed to removeLocationUpdates, which stops
     * only the request registered with that instance.
     */
    private LocationCallback mLocationCallback;

    /**
     * Animates to the location at a fixed zoom of 16; does nothing while there is no fix or before
     * onMapReady has stored the map.
     */
    private void centerMap(Location location) {
        if (location != null && mGoogleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(16).build();

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /*
     * Sets up a high accuracy location request.
     */
    @SuppressLint("RestrictedApi")
    private void createLocationRequest() {
        // Only the priority is set; every other request setting keeps the LocationRequest
        // defaults.
        mLocationRequest = new LocationRequest();

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation(final boolean bounds) {

        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A successful task can still return null when the device has no cached
                        // fix; in that case neither mLastLocation nor the camera changes.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();

                            if (bounds) {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                if (mUserMarker != null) {
                                    builder.include(mUserMarker.getPosition());
                                }
                                // The device point is always added, so the box holds at least one
                                // point even when there is no marker.
                                builder.include(new LatLng(
                                        mLastLocation.getLatitude(),
                                        mLastLocation.getLongitude()));

                                // getDimension returns pixels as a float, truncated here to the
                                // int padding kept between the box and the map edges.
                                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                        builder.build(),
                                        (int) getResources().getDimension(R.dimen.padding_latlng_bounds)));

                            } else {
                                centerMap(task.getResult());
                            }

                        }
                    }
                });
    }

    /**
     * Writes one record for the current trip under report_location/<trip>; all five keys go
     * through a single updateChildren call, so the fields are applied together or not at all.
     */
    private void reportLocation () {
        Map<String, Object> childUpdates = new HashMap<>();
        // Falls back to a label built from the taxi id when the account has no display name; for
        // example, taxi 12 gives Móvil #12.
        childUpdates.put("/report_location/" + mPrefsUtil.getTrip() + "/chofer_nombre",
                (mUser.getDisplayName() != null) ? mUser.getDisplayName(): "Móvil #" + mPrefsUtil.getTaxi());
        childUpdates.put("/report_location/" + mPrefsUtil.getTrip() + "/chofer_uid",
                mUser.getUid() );
        childUpdates.put("/report_location/" + mPrefsUtil.getTrip() + "/movil_id",
                mPrefsUtil.getTaxi());
        childUpdates.put("/report_location/" + mPrefsUtil.getTrip() + "/viaje_id",
                mPrefsUtil.getTrip());
        // A server-side placeholder that the database replaces with its own time when the write is
        // applied.
        childUpdates.put("/report_location/" + mPrefsUtil.getTrip() + "/timestamp",
                ServerValue.TIMESTAMP);

        mDatabase.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toasty.success(getActivity(), getString(R.string.reporte_enviado), Toast.LENGTH_LONG, true).show();
                } else {
                    Toasty.error(getActivity(), getString(R.string.occurrio_error), Toast.LENGTH_LONG, true).show();
                }

            }
        });
    }

    @SuppressLint("MissingPermission")
    private void setDefaultMapSettings() {

        if (mGoogleMap != null) {
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.

                boolean success = mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(),
                        R.raw.style_map_desaturated));

                // setMapStyle returns false when the style JSON can't be parsed, and the map then
                // keeps its default style.
                if (!success) {
                    Log.e(TAG, "Style parsing failed.");
                }

            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Can't find style. Error: ", e);
            }

            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.getUiSettings().setCompassEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(true);
            mGoogleMap.setMyLocationEnabled(true); // show the user location
        }
    }

    /**
     * The client, callback and request must all exist before requestLocationUpdates uses them.
     * getLastLocation(false) then centers on a cached fix at once, because later updates only
     * store the location and do not move the camera.
     */
    private void startLocationTracking() {
        mFusedLocationClient = LocationServices
                .getFusedLocationProviderClient(getActivity());

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        requestLocationUpdates();
        getLastLocation(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefsUtil = new PrefsUtil(getActivity());
        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference()
                .child("tenants")
                .child(mPrefsUtil.getTenant());

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        // Gets the MapView from the XML layout and creates it
        mMapView = rootView.findViewById(R.id.mapView);
        // MapView has to receive onCreate before getMapAsync or any other lifecycle call, so this
        // comes first.
        mMapView.onCreate(savedInstanceState);

        mMapView.getMapAsync(this);
        // Starts the fused updates on every view creation; onDestroyView removes them.
        startLocationTracking();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the request started in onCreateView, so a recreated view does not end up with a
        // second live request.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setDefaultMapSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationEvent event) {
        // A bare Location is built only to carry the event's coordinates; the provider string is
        // just a label.
        mUserLocation = new Location("user_location");
        mUserLocation.setLatitude(event.getCurrenLocation().latitude);
        mUserLocation.setLongitude(event.getCurrenLocation().longitude);
        Bitmap imageMarker = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_marker_passanger)).getBitmap();

        if (event.isVisible()) {
            // Before onMapReady there is no map to draw on; the passenger position is still kept.
            if (mGoogleMap == null) {
                return;
            }
            // The marker is created once and moved by later events.
            if (mUserMarker == null) {
                mUserMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(imageMarker)));
            } else {
                mUserMarker.setPosition(new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude()));
            }
            // Bounding box
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mUserMarker.getPosition());
            // Before the first device fix the box holds the passenger alone.
            if (mLastLocation != null) {
                builder.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            }
            if (mGoogleMap != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        builder.build(),
                        (int) getResources().getDimension(R.dimen.padding_latlng_bounds)));
            }
        } else {
            // clear() removes every marker, so the reference is dropped with it; the next visible
            // event then creates a new marker instead of moving a removed one.
            mUserMarker = null;
            mUserLocation = null;

            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
            // Returns the camera to the device; this is a no-op while there is no fix yet.
            centerMap(mLastLocation);
        }

    }

    /**
     * Stores the newest fused fix without moving the camera; this method and getLastLocation are
     * the only writers of mLastLocation.
     */
    public void onNewLocation (Location location) {
        mLastLocation = location;
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
        // Registered here and unregistered in onStop, so both event types reach this fragment only
        // while it is started; ThreadMode.MAIN delivers them on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
        EventBus.getDefault().unregister(this);
    }

    /*
     * Requests location updates from the fused location client.
     */
    public void requestLocationUpdates() {
        // Callbacks run on the calling thread's Looper, and this is called from onCreateView on
        // the main thread. If location permission is missing, the SecurityException is logged and
        // no updates arrive.
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Lost location permission. Could not request updates. " + e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CenterMapEvent event) {

        // Acts only on a true flag; both requests below may run when no trip is stored and a
        // marker position is known, and each moves the camera when it completes.
        if (event.isCenter()) {
            // An empty trip id from prefs means there is no current trip, so the camera only
            // recenters on the device.
            if (mPrefsUtil.getTrip().isEmpty()) {
                getLastLocation(false);
            }

            // Framing needs both the map and a marker position, and it reads the cached fix again
            // rather than reusing mLastLocation.
            if (mGoogleMap != null && mUserLocation != null) {
                getLastLocation(true);
            }
        }
    }
}
