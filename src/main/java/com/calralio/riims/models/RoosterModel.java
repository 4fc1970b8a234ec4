/*
 * Holds the top-level roster response: an int status and a data object that Gson parses into
 * RosterData.
 */
package com.calralio.riims.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoosterModel {
    @Expose
    @SerializedName("status")
    int status;
    /**
     * If data is absent or null, rosterData stays null, so callers must check it before they use
     * getRosterData.
     */
    @Expose
    @SerializedName("data")
    RosterData rosterData;


    public RosterData getRosterData() {
        return rosterData;
    }

    public int getStatus() {
        return status;
    }

    public void setRosterData(RosterData rosterData) {
        this.rosterData = rosterData;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
