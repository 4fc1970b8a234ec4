package com.calralio.riims.roomDB.student_db.enroll;

import java.io.Serializable;
import java.util.ArrayList;

import k7.a_2;
import k7.c_2;

public class StudentListDatModel implements Serializable {

    @c_2("group_dat_file")
    @a_2
    String groupDatFile;

    @c_2("group_dat_file_timestamp")
    @a_2
    long groupDatFileTimeStamp;

    @c_2("list")
    @a_2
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
