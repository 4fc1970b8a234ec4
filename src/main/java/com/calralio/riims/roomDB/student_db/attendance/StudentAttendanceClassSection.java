package com.calralio.riims.roomDB.student_db.attendance;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.calralio.riims.models.staff.attendance.subjectslist.Classes;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "class_section_table_attendance")
public class StudentAttendanceClassSection {

    String subject_name;

    /**
     * With autoGenerate, an id of 0 on insert tells Room to assign the next key.
     */
    @PrimaryKey(autoGenerate = true)
    int classAttendanceSectionId;

    @SerializedName("classes")
    @Expose
    List<Classes> classesList;

    public int getClassAttendanceSectionId() {
        return classAttendanceSectionId;
    }

    public List<Classes> getClassesList() {
        return classesList;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setClassAttendanceSectionId(int classAttendanceSectionId) {
        this.classAttendanceSectionId = classAttendanceSectionId;
    }

    public void setClassesList(List<Classes> classesList) {
        this.classesList = classesList;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }
}
