/*
 * Room entity for student_attendance_list_table: one row per student in an attendance list,
 * holding identity, enrollment data and the day's presence fields. It overlaps
 * StudentEnrollmentTable but uses different types. Here uuid and twin_uuid are long where that
 * table uses text, roll_number is text where that table uses int, and the class link is the text
 * school_class_section_id rather than an int school_class_id. Moving a student between the two
 * tables therefore needs conversions in both directions.
 */
package com.calralio.riims.roomDB.student_db.attendance;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "student_attendance_list_table")
public class StudentAttendanceListTable {
    /**
     * Left at 0, studentattendanceId is assigned on insert, so the same student inserted twice
     * gets two rows with different ids.
     */
    @PrimaryKey(autoGenerate = true)
    int studentattendanceId;
    /**
     * A long holds numbers past 2,147,483,647, the int limit, so an enrollment number such as
     * 202400001234 fits without overflow.
     */
    long enrollmentNo;
    String name;
    String gender;
    int school_id;
    String roll_number;
    /**
     * uuid and twin_uuid are primitive longs, so an unset value reads 0, not null, and cannot be
     * told apart from a real id of 0.
     */
    long uuid;
    String status;
    int is_twin;
    long twin_uuid;
    String cameraConfig;
    String school_class_section_id;
    String school_Subject_section_id;
    String image;
    String datfile;
    String is_enrolled;
    /**
     * image, datfile and base64_image are unbounded text columns, so any large string stored in
     * them lives directly in the row.
     */
    String base64_image;
    /**
     * isPresent, inTime and date are text and stay null until set; this class does not restrict
     * isPresent to any fixed strings.
     */
    String isPresent;
    String inTime;
    String date;

    public int getStudentattendanceId() {
        return studentattendanceId;
    }

    public long getEnrollmentNo() {
        return enrollmentNo;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public int getSchool_id() {
        return school_id;
    }

    public String getRoll_number() {
        return roll_number;
    }

    public long getUuid() {
        return uuid;
    }

    public String getStatus() {
        return status;
    }

    public int getIs_twin() {
        return is_twin;
    }

    public long getTwin_uuid() {
        return twin_uuid;
    }

    public String getCameraConfig() {
        return cameraConfig;
    }

    public String getSchool_class_section_id() {
        return school_class_section_id;
    }

    public String getSchool_Subject_section_id() {
        return school_Subject_section_id;
    }

    public String getImage() {
        return image;
    }

    public String getDatfile() {
        return datfile;
    }

    public String getIs_enrolled() {
        return is_enrolled;
    }

    public String getBase64_image() {
        return base64_image;
    }

    public String getIsPresent() {
        return isPresent;
    }

    public String getInTime() {
        return inTime;
    }

    public String getDate() {
        return date;
    }

    public void setStudentattendanceId(int studentattendanceId) {
        this.studentattendanceId = studentattendanceId;
    }

    public void setEnrollmentNo(long enrollmentNo) {
        this.enrollmentNo = enrollmentNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public void setRoll_number(String roll_number) {
        this.roll_number = roll_number;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIs_twin(int is_twin) {
        this.is_twin = is_twin;
    }

    public void setTwin_uuid(long twin_uuid) {
        this.twin_uuid = twin_uuid;
    }

    public void setCameraConfig(String cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    public void setSchool_class_section_id(String school_class_section_id) {
        this.school_class_section_id = school_class_section_id;
    }

    public void setSchool_Subject_section_id(String school_Subject_section_id) {
        this.school_Subject_section_id = school_Subject_section_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDatfile(String datfile) {
        this.datfile = datfile;
    }

    public void setIs_enrolled(String is_enrolled) {
        this.is_enrolled = is_enrolled;
    }

    public void setBase64_image(String base64_image) {
        this.base64_image = base64_image;
    }

    public void setIsPresent(String isPresent) {
        this.isPresent = isPresent;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
