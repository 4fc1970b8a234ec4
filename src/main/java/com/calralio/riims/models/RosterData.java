/*
 * Holds the data part of the roster response as two lists: punch types from punch_type_master and
 * roster entries from roster_master. RoosterModel reaches both lists through this object.
 */
package com.calralio.riims.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RosterData {
    @Expose
    @SerializedName("punch_type_master")
    List<PunchTypeMaster> punchTypeMasterList;
    /**
     * Either list stays null, not empty, when its key is missing from the response.
     */
    @Expose
    @SerializedName("roster_master")
    List<RoosterTypeMaster> roosterTypeList;

    public List<PunchTypeMaster> getPunchTypeMasterList() {
        return punchTypeMasterList;
    }

    public List<RoosterTypeMaster> getRoosterTypeList() {
        return roosterTypeList;
    }

    public void setPunchTypeMasterList(List<PunchTypeMaster> punchTypeMasterList) {
        this.punchTypeMasterList = punchTypeMasterList;
    }

    public void setRoosterTypeList(List<RoosterTypeMaster> roosterTypeList) {
        this.roosterTypeList = roosterTypeList;
    }
}
