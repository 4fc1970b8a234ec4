package com.calralio.riims.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the geofence submit: status 1 on success, and a message.
 */
public class LocationModel {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
