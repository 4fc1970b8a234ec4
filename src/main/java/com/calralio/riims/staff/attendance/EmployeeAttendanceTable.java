package com.calralio.riims.staff.attendance;

import com.calralio.riims.models.StaffData;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Serializable response model. Each field is filled from the JSON key in its SerializedName annotation,
 * and the nested data array becomes staffData.
 */
public class EmployeeAttendanceTable implements Serializable {

    @SerializedName("department_teacher_id")
    String departmentTeacherId;

    public String getDepartmentTeacherId() {
        return departmentTeacherId;
    }

    public List<StaffData> getStaffData() {
        return staffData;
    }

    @SerializedName("data")
    private List<StaffData> staffData;

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getStaffName() {
        return staffName;
    }

    @SerializedName("in_time")
    String inTime;

    @SerializedName("out_time")
    String outTime;

    @SerializedName("staff_name")
    String staffName;



}
