package com.calralio.riims.staff.attendance;

import com.calralio.riims.models.StaffData;

import java.io.Serializable;
import java.util.List;

import serialization.JsonKey;

/**
 * Serializable response model. Each field is filled from the JSON key in its JsonKey annotation,
 * and the nested data array becomes staffData.
 */
public class EmployeeAttendanceTable implements Serializable {

    @JsonKey("department_teacher_id")
    String departmentTeacherId;

    public String getDepartmentTeacherId() {
        return departmentTeacherId;
    }

    public List<StaffData> getStaffData() {
        return staffData;
    }

    @JsonKey("data")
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

    @JsonKey("in_time")
    String inTime;

    @JsonKey("out_time")
    String outTime;

    @JsonKey("staff_name")
    String staffName;



}
