package com.calralio.riims.util;

import android.app.Dialog;

/**
 * Receives a location fix from LocationUpdate. The boolean is true when the fix was checked for,
 * and came from, a mock provider.
 */
public interface GetUpdatedLocationListener {
    void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation);

    void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation);
}
