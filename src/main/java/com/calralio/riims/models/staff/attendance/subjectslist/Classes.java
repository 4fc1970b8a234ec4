package com.calralio.riims.models.staff.attendance.subjectslist;

/**
 * Plain data holder for one subject taught to a class section. The repository reads it back as a
 * query result and writes it through its attendance inserts, so field names and types must stay
 * compatible with that storage.
 */
public class Classes  {

    /**
     * Unset fields default to 0 for ints and null for strings; nothing here validates or fills
     * them.
     */
    private int subjectId;
    private String subjectName;
    private String className;
    private String teacherId;
    private String sectionName;
    private String semester;
    private String department;
    private String sectionCode;
    /**
     * Package-private, unlike the other fields, so code in this package can assign it without
     * going through setPosition.
     */
    int position;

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
}
