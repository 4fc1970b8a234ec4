package com.calralio.riims.roomDB.student_db.enroll;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "student_enrollment_table")
public class StudentClassEnrollmentList {

    @PrimaryKey(autoGenerate = true)
    int studentEnrollmentId;

    /**
     * school_id is an int here but a String in OrganizationSection and
     * StudentAttendanceTransactionTable, so matching rows across tables needs a conversion.
     */
    int school_id;
    String school_class_section_id;
    @Expose
    @SerializedName("students")
    List<StudentEnrollmentTable> enrollmentList;
    String class_dat;

    public String getClass_dat() {
        return class_dat;
    }

    public List<StudentEnrollmentTable> getEnrollmentList() {
        return enrollmentList;
    }

    public String getSchool_class_section_id() {
        return school_class_section_id;
    }

    public int getSchool_id() {
        return school_id;
    }

    public int getStudentEnrollmentId() {
        return studentEnrollmentId;
    }

    public void setClass_dat(String class_dat) {
        this.class_dat = class_dat;
    }

    public void setEnrollmentList(List<StudentEnrollmentTable> enrollmentList) {
        this.enrollmentList = enrollmentList;
    }

    public void setSchool_class_section_id(String school_class_section_id) {
        this.school_class_section_id = school_class_section_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public void setStudentEnrollmentId(int studentEnrollmentId) {
        this.studentEnrollmentId = studentEnrollmentId;
    }
}
