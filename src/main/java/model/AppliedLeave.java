package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the staff member's own leave applications. Dates come as "date time"; the list shows
 * the part before the space.
 */
public class AppliedLeave {
    @Expose
    @SerializedName("leave_type")
    private String leaveType;

    @Expose
    @SerializedName("applied_date")
    private String appliedDate;

    @Expose
    @SerializedName("from_date")
    private String fromDate;

    @Expose
    @SerializedName("to_date")
    private String toDate;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("no_of_days")
    private int noOfDays;

    public String getLeaveType() {
        return leaveType;
    }

    public String getAppliedDate() {
        return appliedDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getStatus() {
        return status;
    }

    public int getNoOfDays() {
        return noOfDays;
    }
}
