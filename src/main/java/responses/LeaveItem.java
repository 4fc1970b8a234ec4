/*
 * Read-only model filled by gson from the leave list. Each field takes the snake_case key named in
 * its @SerializedName, and there are no setters, so values come only from deserialization.
 */
package responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leave application from getLeaves(userTypeId), as the school sees it: who applied, the
 * dates, the status and the leave letter's URL ("" when none was sent).
 */
public class LeaveItem {
    @Expose
    @SerializedName("leave_id")
    private int leaveId;

    @Expose
    @SerializedName("leave_type")
    private String leaveType;

    @Expose
    @SerializedName("from_date")
    private String fromDate;

    @Expose
    @SerializedName("to_date")
    private String toDate;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("code")
    private String code;

    /**
     * The day count arrives as an int, while both dates stay strings in the form sent.
     */
    @Expose
    @SerializedName("no_of_days")
    private int noOfDays;

    /**
     * The "" default survives only when the key is absent, because gson builds the object through
     * its no-argument constructor. A JSON null still overwrites it with null.
     */
    @Expose
    @SerializedName("document")
    private String document = "";

    public int getLeaveId() {
        return leaveId;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public String getDocument() {
        return document;
    }
}
