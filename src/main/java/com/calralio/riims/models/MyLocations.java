/*
 * Holds one saved location: its coordinates, address, radius, date, an action type and a synced
 * flag, plus a list of Blocks. The class has no Gson annotations, so any JSON mapping uses the
 * field names as written. It implements Serializable, and so do Blocks and ArrayList, so the whole
 * object, including the block list, can be serialized as one unit.
 */
package com.calralio.riims.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MyLocations implements Serializable {

    private int geo_location_id;
    private String geo_location;
    private String latitude;
    private String longitude;

    private String address;
    private String actionType;
    /**
     * synced starts as false and only changes through setSynced.
     */
    private boolean synced;
    private String date;
    /**
     * radius defaults to 0; this class does not fix its unit.
     */
    private int radius;
    /**
     * A new instance starts with "Location" as its type until setLocation_type replaces it;
     * passing null replaces it with null.
     */
    private String location_type="Location";

    /**
     * The list is package-private and has no initializer, so getBlocks returns null until
     * setBlocks is called. setBlocks stores the caller's list itself, so later changes to that
     * list show up here.
     */
    ArrayList<Blocks> blocks;

    public String getActionType() {
        return actionType;
    }

    public String getAddress() {
        return address;
    }

    public ArrayList<Blocks> getBlocks() {
        return blocks;
    }

    public String getDate() {
        return date;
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

    public int getRadius() {
        return radius;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBlocks(ArrayList<Blocks> blocks) {
        this.blocks = blocks;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
