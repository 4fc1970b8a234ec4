/*
 * Room entity for the "OrganizationSection" table that describes one class section of a school. It
 * holds display data (class name, section, colour), counts and percentages for enrolment and
 * attendance, and two sets of group file names and update timestamps, one for students and one for
 * staff. @Keep stops code shrinking from removing or renaming the class. A row built in code
 * starts in AI mode because that field is initialised to true.
 */
package com.calralio.riims.roomDB.student_db.enroll;

import androidx.annotation.Keep;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Keep
@Entity(tableName = "OrganizationSection")
public class OrganizationSection {

    String status;
    String userType;

    @PrimaryKey(autoGenerate = true)
    int classSectionId;
    String sno;
    int school_class_id;
    String class_name;
    int section;
    String class_section;
    String color_code;
    /**
     * enrolled and total are ints, while attended is a String; any attendance ratio must parse
     * attended first.
     */
    int enrolled;
    int total;
    String attended;
    /**
     * attended_percentage is a String but enrolled_percentage is an int, so the two percentages
     * need different handling when shown or compared.
     */
    String attended_percentage;
    int enrolled_percentage;
    String school_id;
    /**
     * Staff and student group files are stored side by side; each has its own timestamp field
     * below, so updating one pair leaves the other as it was.
     */
    String groupDatFileStaff;
    String groupDatFile;
    int period_id;
    /**
     * Defaults to true for a new object; a row loaded by Room gets the stored value instead, and
     * only setAIMode(false) turns it off in code.
     */
    boolean isAIMode = true;
    /**
     * Timestamps are kept as strings here, unlike the long timestamp in StudentListDatModel, so
     * copying between the two needs a conversion.
     */
    String groupDatUpdatedTimeStamp;
    String groupDatUpdatedTimeStampStaff;

    public String getGroupDatUpdatedTimeStamp() {
        return groupDatUpdatedTimeStamp;
    }

    public String getAttended() {
        return attended;
    }

    public String getAttended_percentage() {
        return attended_percentage;
    }

    public int getClassSectionId() {
        return classSectionId;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getClass_section() {
        return class_section;
    }

    public String getColor_code() {
        return color_code;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public int getEnrolled_percentage() {
        return enrolled_percentage;
    }

    public String getGroupDatFile() {
        return groupDatFile;
    }

    public String getGroupDatFileStaff() {
        return groupDatFileStaff;
    }

    public String getGroupDatUpdatedTimeStampStaff() {
        return groupDatUpdatedTimeStampStaff;
    }

    public int getPeriod_id() {
        return period_id;
    }

    public int getSchool_class_id() {
        return school_class_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public int getSection() {
        return section;
    }

    public String getSno() {
        return sno;
    }

    public String getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isAIMode() {
        return isAIMode;
    }

    /**
     * Setter for isAIMode, named in the "set" plus property form that matches the isAIMode()
     * getter.
     */
    public void setAIMode(boolean AIMode) {
        isAIMode = AIMode;
    }

    public void setAttended(String attended) {
        this.attended = attended;
    }

    public void setAttended_percentage(String attended_percentage) {
        this.attended_percentage = attended_percentage;
    }

    public void setClassSectionId(int classSectionId) {
        this.classSectionId = classSectionId;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_section(String class_section) {
        this.class_section = class_section;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public void setEnrolled_percentage(int enrolled_percentage) {
        this.enrolled_percentage = enrolled_percentage;
    }

    public void setGroupDatFile(String groupDatFile) {
        this.groupDatFile = groupDatFile;
    }

    public void setGroupDatFileStaff(String groupDatFileStaff) {
        this.groupDatFileStaff = groupDatFileStaff;
    }

    public void setGroupDatUpdatedTimeStamp(String groupDatUpdatedTimeStamp) {
        this.groupDatUpdatedTimeStamp = groupDatUpdatedTimeStamp;
    }

    public void setGroupDatUpdatedTimeStampStaff(String groupDatUpdatedTimeStampStaff) {
        this.groupDatUpdatedTimeStampStaff = groupDatUpdatedTimeStampStaff;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public void setSchool_class_id(int school_class_id) {
        this.school_class_id = school_class_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

}
