package com.calralio.riims.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Asks the platform LocationManager for one fix from each enabled provider (GPS, network) and
 * hands the first one that arrives to the listener on the main thread. With no listener (the home
 * screens) the request only refreshes the providers' last known location, which TrackGPS reads.
 * When checkMock is TRUE, the listener's boolean tells whether the fix came from a mock provider;
 * otherwise it is false.
 */
public class LocationUpdate implements LocationListener {
    private static final String TAG = "LocationUpdate";
    private final LocationManager locationManager;
    private final GetUpdatedLocationListener listener;
    private final boolean checkMock;
    private boolean delivered;

    public LocationUpdate(Context context) {
        this(context, null, null);
    }

    public LocationUpdate(Context context, GetUpdatedLocationListener listener, Boolean checkMock) {
        this.listener = listener;
        this.checkMock = Boolean.TRUE.equals(checkMock);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestFix(LocationManager.GPS_PROVIDER);
        requestFix(LocationManager.NETWORK_PROVIDER);
    }

    private void requestFix(String provider) {
        try {
            if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the location permission (or the provider) no fix is requested.
            Log.e(TAG, "No location request for " + provider + ": " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        if (delivered) {
            return;
        }
        delivered = true;
        locationManager.removeUpdates(this);
        if (listener != null) {
            listener.getUpdatedLocation(location.getLatitude(), location.getLongitude(), null,
                    checkMock && location.isFromMockProvider());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
