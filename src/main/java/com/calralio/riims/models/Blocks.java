/*
 * Holds one location record that Gson reads from or writes to JSON: an address, a named geo
 * location with its id, a location type, and latitude and longitude kept as text. It is
 * Serializable, and BlocksListConverter and BlocksObjectConverter turn it to and from JSON
 * strings.
 */
package com.calralio.riims.models;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Blocks implements Serializable {
    /**
     * This field has no SerializedName, so Gson uses the field name itself, address, as the JSON
     * key.
     */
    @Expose
    private String address;
    @Expose
    @SerializedName("geo_location")
    private String geo_location;

    @Expose
    @SerializedName("geo_location_id")
    private int geo_location_id;

    /**
     * Latitude and longitude are stored as strings, so any parsing into numbers falls to the code
     * that reads them.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;

    @Expose
    @SerializedName("location_type")
    private String location_type;

    @Expose
    @SerializedName("longitude")
    private String longitude;

    public String getAddress() {
        return address;
    }

    public String getGeo_location() {
        return geo_location;
    }

    public int getGeo_location_id() {
        return geo_location_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocation_type() {
        return location_type;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGeo_location(String geo_location) {
        this.geo_location = geo_location;
    }

    public void setGeo_location_id(int geo_location_id) {
        this.geo_location_id = geo_location_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation_type(String location_type) {
        this.location_type = location_type;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
