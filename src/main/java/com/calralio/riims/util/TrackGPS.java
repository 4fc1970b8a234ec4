/*
 * Does all its work once in the constructor; the getters only read the location chosen there, so a
 * fix that arrives later is not seen until a new instance is built.
 */
package com.calralio.riims.util;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the newest last known location from the GPS and network providers.
 * canGetLocation() is false when neither provider is enabled or neither has a fix.
 */
public class TrackGPS {
    private android.location.Location location;

    public TrackGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // GPS is asked first, then network, and the later timestamp wins: a GPS fix at time 1000
        // is replaced by a network fix at 2000, while equal times keep the GPS fix because the
        // comparison is strict.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    android.location.Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e("TrackGPS", "No last location from " + provider + ": " + e.getMessage());
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Without a fix this returns 0, which is also a real coordinate, so callers check
        // canGetLocation() first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
