/*
 * Room entity for the "student_attendance_transaction_table" table; each row records one
 * attendance punch for a student, staff member, class section, period and subject, with timing,
 * location and device fields. Every value is set and read through plain accessors; no field is
 * checked or derived here. Because it implements Serializable, a whole row can be passed between
 * Android components in an Intent or Bundle.
 */
package com.calralio.riims.roomDB.student_db.attendance;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "student_attendance_transaction_table")
public class StudentAttendanceTransactionTable implements Serializable {
    
    /**
     * Primitive fields such as manual, present, monthId and period_id default to false or 0 until
     * set; String fields default to null.
     */
    boolean manual;
    String name;
    /**
     * date, date_time, inTime and outTime are free-form strings, so no format or ordering between
     * them is enforced here.
     */
    String date;
    String imei;
    /**
     * Coordinates are kept as strings, so no numeric parsing or range check happens in this class.
     */
    String latitude;
    String longitude;
    String id;
    /**
     * An int rather than a boolean, so callers decide which numbers mean present; nothing here
     * limits it to 0 or 1.
     */
    int present;
    /**
     * Room assigns this key on insert when it is 0; an object built in code keeps 0 until it is
     * set by hand or the row is read back.
     */
    @PrimaryKey(autoGenerate = true)
    int transactionId;
    String inTime;
    String outTime;
    int monthId;
    /**
     * Class-section, school, student, staff and subject ids are strings here, while monthId and
     * period_id are ints.
     */
    String class_section_id;
    String date_time;
    String twin_uuid;
    String is_twin;
    String student_id;
    String staff_id;
    String punchType;
    /**
     * An unset period reads as 0, the same value as an explicit period 0.
     */
    int period_id;
    String school_id;
    String subject_id;

    public String getClass_section_id() {
        return class_section_id;
    }

    public String getDate() {
        return date;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getInTime() {
        return inTime;
    }

    public String getIs_twin() {
        return is_twin;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMonthId() {
        return monthId;
    }

    public String getName() {
        return name;
    }

    public String getOutTime() {
        return outTime;
    }

    public int getPeriod_id() {
        return period_id;
    }

    public int getPresent() {
        return present;
    }

    public String getPunchType() {
        return punchType;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    /**
     * Returns 0 for a row object that has not been given a key.
     */
    public int getTransactionId() {
        return transactionId;
    }

    public String getTwin_uuid() {
        return twin_uuid;
    }

    /**
     * The boolean accessor uses the "is" form, paired with setManual below.
     */
    public boolean isManual() {
        return manual;
    }

    public void setClass_section_id(String class_section_id) {
        this.class_section_id = class_section_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setIs_twin(String is_twin) {
        this.is_twin = is_twin;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setMonthId(int monthId) {
        this.monthId = monthId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public void setPunchType(String punchType) {
        this.punchType = punchType;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setTwin_uuid(String twin_uuid) {
        this.twin_uuid = twin_uuid;
    }

}
