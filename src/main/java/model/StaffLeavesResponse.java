package model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of getStaffLeaves(): the staff member's balances per leave type and their applications.
 */
public class StaffLeavesResponse {
    @Expose
    @SerializedName("leave_balances")
    private List<LeaveBalance> leaveBalances = new ArrayList<>();

    @Expose
    @SerializedName("applied_leaves")
    private List<AppliedLeave> appliedLeaves = new ArrayList<>();

    public List<LeaveBalance> getLeaveBalances() {
        return leaveBalances;
    }

    public List<AppliedLeave> getAppliedLeaves() {
        return appliedLeaves;
    }
}
