package com.calralio.riims.roomDB.student_db.attendance;

import com.calralio.riims.models.staff.attendance.subjectslist.Classes;

import java.util.List;

import k7.a_2;
import k7.c_2;

public class StudentAttendanceClassSection {

    String subject_name;

    int classAttendanceSectionId;

    @c_2("classes")
    @a_2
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
