/*
 * Asks the user to turn on location settings that suit high-accuracy use. The constructor builds a
 * GoogleApiClient with the location API, starts a location-settings check on it, and then
 * connects. When the result arrives, a status that the user can resolve makes the stored context,
 * cast to Activity, show the system dialog with REQUEST_CHECK_SETTINGS. The client is then
 * disconnected whatever the outcome. The connection callbacks do nothing.
 */
package com.calralio.riims.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class StartLocationAlert implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The hosting Activity gets this code back in onActivityResult and can use it to recognise the
     * result of the settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    Context context;
    GoogleApiClient googleApiClient;
    GetUpdatedLocationListener getUpdatedLocationListener;

    public StartLocationAlert(Context context,GetUpdatedLocationListener getUpdatedLocationListener) {
        this.context = context;
        this.getUpdatedLocationListener=getUpdatedLocationListener;

        // The settings check is issued on this client before connect() is called.
        googleApiClient = getInstance();
        if (googleApiClient != null) {
            settingsrequest(context,getUpdatedLocationListener);
            // call connect to initiate the connection
            googleApiClient.connect();
        }
    }

    /**
     * Builds a new client on every call and registers this object for connection callbacks and
     * failures.
     */
    public GoogleApiClient getInstance() {
        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * The request describes what is needed: high accuracy, a zero interval, two updates, zero
     * displacement and zero expiration. It only feeds the settings check, and no location updates
     * are started here.
     */
    public void settingsrequest(Context context, GetUpdatedLocationListener listener) {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setNumUpdates(2);
        mLocationRequest.setSmallestDisplacement(0);
        mLocationRequest.setExpirationDuration(0);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Asks for the resolution dialog to be offered whenever the settings need to change.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but can be
                        // fixed by showing the user a dialog.
                        try {
                            // The cast requires context to be an Activity; any other Context
                            // throws ClassCastException inside this callback.
                            status.startResolutionForResult((Activity) StartLocationAlert.this.context, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {
                            Log.e("Applicationsett", e.toString());

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be
                        // fixed here, so no dialog is shown.
                        break;
                }
                // Runs after every status, including ones the switch doesn't match, so the client
                // is released once this single check finishes.
                googleApiClient.disconnect();
            }
        });

    }

}
