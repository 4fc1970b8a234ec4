/*
 * Holds one punch type, a name and an id, as Gson reads it from the punch_type_master array of
 * RosterData.
 */
package com.calralio.riims.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PunchTypeMaster {
    @Expose
    @SerializedName("punch_name")
    String punchName;
    /**
     * The id is a primitive int, so a missing key reads as 0.
     */
    @Expose
    @SerializedName("punch_type_id")
    int punchTypeId;

    public String getPunchName() {
        return punchName;
    }

    public int getPunchTypeId() {
        return punchTypeId;
    }

    public void setPunchName(String punchName) {
        this.punchName = punchName;
    }

    public void setPunchTypeId(int punchTypeId) {
        this.punchTypeId = punchTypeId;
    }
}
