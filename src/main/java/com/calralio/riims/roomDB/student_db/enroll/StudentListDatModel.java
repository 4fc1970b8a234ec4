/*
 * Gson model, not a Room entity, that carries a group file name, its timestamp and a list of
 * StudentEnrollmentTable entries read from the JSON keys "group_dat_file",
 * "group_dat_file_timestamp" and "list". Java serialization of an instance succeeds only if
 * StudentEnrollmentTable is also Serializable.
 */
package com.calralio.riims.roomDB.student_db.enroll;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentListDatModel implements Serializable {

    @SerializedName("group_dat_file")
    @Expose
    String groupDatFile;

    /**
     * A long field; if the key is missing from the JSON, Gson leaves it at 0.
     */
    @SerializedName("group_dat_file_timestamp")
    @Expose
    long groupDatFileTimeStamp;

    /**
     * Left null when the "list" key is absent, so callers should check it before iterating.
     */
    @SerializedName("list")
    @Expose
    ArrayList<StudentEnrollmentTable> studentEnrollmentTable;

    public String getGroupDatFile() {
        return groupDatFile;
    }

    public long getGroupDatFileTimeStamp() {
        return groupDatFileTimeStamp;
    }

    public ArrayList<StudentEnrollmentTable> getStudentEnrollmentTable() {
        return studentEnrollmentTable;
    }

    public void setGroupDatFile(String groupDatFile) {
        this.groupDatFile = groupDatFile;
    }

    public void setGroupDatFileTimeStamp(long groupDatFileTimeStamp) {
        this.groupDatFileTimeStamp = groupDatFileTimeStamp;
    }

    public void setStudentEnrollmentTable(ArrayList<StudentEnrollmentTable> studentEnrollmentTable) {
        this.studentEnrollmentTable = studentEnrollmentTable;
    }
}
