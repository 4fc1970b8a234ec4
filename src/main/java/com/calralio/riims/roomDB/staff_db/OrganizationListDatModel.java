/*
 * Carries a JSON payload into Java objects with Gson: the "list" array becomes
 * StaffEnrollmentTable rows, alongside a face image string, a group dat file string and that
 * file's timestamp. Every field has @Expose, so the model still maps fully when Gson is built to
 * skip fields lacking that annotation.
 */
package com.calralio.riims.roomDB.staff_db;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrganizationListDatModel implements Serializable {

    @Expose
    @SerializedName("list")
    ArrayList<StaffEnrollmentTable> staffEnrollmentTables;


    @Expose
    @SerializedName("face_image_object")
    String faceImageObject;
    @Expose
    @SerializedName("group_dat_file")
    String groupDatFileStaff;
    /**
     * A primitive long, so a payload without this key leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("group_dat_file_timestamp")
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
     * Returns the stored list itself, so edits made to it change this model.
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
