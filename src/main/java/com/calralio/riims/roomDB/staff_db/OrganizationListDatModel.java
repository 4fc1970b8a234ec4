package com.calralio.riims.roomDB.staff_db;

import java.io.Serializable;
import java.util.ArrayList;

import k7.a_2;
import k7.c_2;

/**
 * Serializable with no declared serialVersionUID, so adding, removing or retyping a field changes
 * the computed UID and earlier serialized instances fail to read back.
 */
public class OrganizationListDatModel implements Serializable {

    @a_2
    @c_2("list")
    ArrayList<StaffEnrollmentTable> staffEnrollmentTables;


    @a_2
    @c_2("face_image_object")
    String faceImageObject;
    @a_2
    @c_2("group_dat_file")
    String groupDatFileStaff;
    @a_2
    @c_2("group_dat_file_timestamp")
    long groupDatFileTimeStampStaff;

    public String getFaceImageObject() {
        return faceImageObject;
    }

    public String getGroupDatFileStaff() {
        return groupDatFileStaff;
    }

    public long getGroupDatFileTimeStampStaff() {
        return groupDatFileTimeStampStaff;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * model; null until set.
     */
    public ArrayList<StaffEnrollmentTable> getStaffEnrollmentTables() {
        return staffEnrollmentTables;
    }

    public void setFaceImageObject(String faceImageObject) {
        this.faceImageObject = faceImageObject;
    }

    public void setGroupDatFileStaff(String groupDatFileStaff) {
        this.groupDatFileStaff = groupDatFileStaff;
    }

    public void setGroupDatFileTimeStampStaff(long groupDatFileTimeStampStaff) {
        this.groupDatFileTimeStampStaff = groupDatFileTimeStampStaff;
    }

    public void setStaffEnrollmentTables(ArrayList<StaffEnrollmentTable> staffEnrollmentTables) {
        this.staffEnrollmentTables = staffEnrollmentTables;
    }

}
