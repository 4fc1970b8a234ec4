/*
 * Holds one entry of the roster_master array: a display name, an id, a type id and a nextDay
 * value, which Gson reads into package-private fields.
 */
package com.calralio.riims.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoosterTypeMaster {
    @Expose
    @SerializedName("name")
    String rosterName;
    /**
     * The JSON key "id" fills masterId. The keys in this class are camelCase or bare, unlike the
     * snake_case keys in the other models.
     */
    @Expose
    @SerializedName("id")
    int masterId;
    @Expose
    @SerializedName("typeId")
    int typeId;
    /**
     * All three numbers are primitive ints, so a missing key reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    @Expose
    @SerializedName("nextDay")
    int nextDay;

    public int getMasterId() {
        return masterId;
    }

    public int getNextDay() {
        return nextDay;
    }

    public String getRosterName() {
        return rosterName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public void setNextDay(int nextDay) {
        this.nextDay = nextDay;
    }

    public void setRosterName(String rosterName) {
        this.rosterName = rosterName;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
