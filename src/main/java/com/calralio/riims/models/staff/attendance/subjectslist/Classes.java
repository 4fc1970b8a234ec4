/*
 * Defines a Room entity row for a class's attendance summary. Persisted columns hold counts, a
 * colour code, class and section labels and the school's section and subject ids. The @Ignore
 * fields carry extra subject, teacher and section details that exist only on the in-memory object.
 * All access goes through plain getters and setters, with no validation and no derived values.
 */
package com.calralio.riims.models.staff.attendance.subjectslist;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "class_student_attendance_list")
public class Classes  {

    /**
     * Room treats 0, the int default, as unset and assigns a new id on insert, so inserting a
     * fresh object twice without setting this field yields two rows.
     */
    @PrimaryKey(autoGenerate = true)
    private int StudentAttendanceListId;
    private int classAttendanceListId;
    /**
     * present, total and percentage are stored as text. Nothing in this class derives percentage
     * from present and total or checks that they agree, so callers must keep them consistent.
     */
    private String present;
    private String total;
    private String color_code;
    private String class_name;
    private String section;
    private String school_class_section_id;
    private String school_subject_id;
    private String percentage;

    @Ignore
    private int subjectId;
    @Ignore
    private String subjectName;
    /**
     * className is separate from the persisted class_name column, and setting one leaves the other
     * unchanged.
     */
    @Ignore
    private String className;
    @Ignore
    private String teacherId;
    @Ignore
    private String sectionName;
    @Ignore
    private String semester;
    @Ignore
    private String department;
    @Ignore
    private String sectionCode;
    /**
     * This field is package-private, unlike the other fields, and it is also not stored.
     */
    @Ignore
    int position;

    @Ignore
    private String teacherName;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSemester() {
        return semester;
    }

    public String getDepartment() {
        return department;
    }

    public String getSectionCode() {
        return sectionCode;
    }

    public int getPosition() {
        return position;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getStudentAttendanceListId() {
        return StudentAttendanceListId;
    }

    /**
     * Room writes the generated key through this setter when loading rows, because the field is
     * private.
     */
    public void setStudentAttendanceListId(int StudentAttendanceListId) {
        this.StudentAttendanceListId = StudentAttendanceListId;
    }

    public int getClassAttendanceListId() {
        return classAttendanceListId;
    }

    public void setClassAttendanceListId(int classAttendanceListId) {
        this.classAttendanceListId = classAttendanceListId;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSchool_class_section_id() {
        return school_class_section_id;
    }

    public void setSchool_class_section_id(String school_class_section_id) {
        this.school_class_section_id = school_class_section_id;
    }

    public String getSchool_subject_id() {
        return school_subject_id;
    }

    public void setSchool_subject_id(String school_subject_id) {
        this.school_subject_id = school_subject_id;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
