package leavetypes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leave type from getLeaveTypes(): the id sent back as leave_type_id and the name shown in
 * the leave-type spinner.
 */
public class LeaveType {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
