package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leave type's balance in the staff member's own leave summary.
 */
public class LeaveBalance {
    @Expose
    @SerializedName("leave_type")
    private String leaveType;

    @Expose
    @SerializedName("total")
    private int total;

    public String getLeaveType() {
        return leaveType;
    }

    public int getTotal() {
        return total;
    }
}
