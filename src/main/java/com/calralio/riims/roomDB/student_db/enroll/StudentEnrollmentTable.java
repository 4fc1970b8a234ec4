/*
 * Room entity for student_enrollment_list_table: one row per student's enrollment record, with
 * identity, class, face data, twin and duplicate links, and spare columns. It implements
 * Serializable, so a whole row object can travel through Java serialization, for example as an
 * Intent extra between screens. Every field is a String or a primitive, which keeps that possible.
 * Column names and types follow the fields, so primitive ints are NOT NULL and start at 0, while
 * every String column is nullable.
 */
package com.calralio.riims.roomDB.student_db.enroll;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes it, and a copy serialized before the change fails to read back.
 */
@Entity(tableName = "student_enrollment_list_table")
public class StudentEnrollmentTable implements Serializable {
    /**
     * Left at 0, studentId is assigned by SQLite on insert with AUTOINCREMENT: after ids 1 to 5,
     * with 5 then deleted, the next insert gets 6.
     */
    @PrimaryKey(autoGenerate = true)
    int studentId;
    /**
     * As in the attendance table, a long keeps a 12-digit number such as 202400001234 intact,
     * where an int would overflow past 2,147,483,647.
     */
    long enrollmentNo;
    /**
     * roll_number is an int here, so only whole numbers fit; a roll number that contains letters
     * cannot be stored in this column.
     */
    int roll_number;
    String name;
    String gender;
    int school_id;
    /**
     * uuid, twin_uuid, dupuuid and matchuuid are text, unlike the long uuid of
     * StudentAttendanceListTable, so "123" here and 123 there match only after a conversion.
     */
    String uuid;
    String io_time;
    int status;
    int school_class_id;
    /**
     * is_face_enrolled and is_present are int flags that read 0 until set. is_twin,
     * is_reenroll_enabled and is_verified are strings that read null until set, so the two kinds
     * of flag need different checks.
     */
    int is_face_enrolled;
    /**
     * Face data appears in three pairs of columns: face_image and face_dat, their _object forms,
     * and local_image_path with local_dat_path. This class derives none of them from another.
     */
    String face_image;
    String face_dat;
    String enrolled_date;
    String mobile_number;
    /**
     * aadharNo and mobile_number are free text; nothing here checks their length or digits.
     */
    String aadharNo;
    String is_twin;
    String twin_uuid;
    String is_reenroll_enabled;
    String dupuuid;
    String matchuuid;
    String is_verified;
    int is_present;
    String enrollLocal;
    int district_id;
    String templatePath;
    String photoId;
    String face_image_object;
    String face_dat_object;
    String local_image_path;
    String local_dat_path;
    /**
     * column1 to column5 are plain nullable text columns with no meaning fixed in this class.
     * Giving them new names renames the columns and needs a migration.
     */
    String column1;
    String column2;
    String column3;
    String column4;
    String column5;

    public int getStudentId() {
        return studentId;
    }

    public long getEnrollmentNo() {
        return enrollmentNo;
    }

    public int getRoll_number() {
        return roll_number;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public int getSchool_id() {
        return school_id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIo_time() {
        return io_time;
    }

    public int getStatus() {
        return status;
    }

    public int getSchool_class_id() {
        return school_class_id;
    }

    public int getIs_face_enrolled() {
        return is_face_enrolled;
    }

    public String getFace_image() {
        return face_image;
    }

    public String getFace_dat() {
        return face_dat;
    }

    public String getEnrolled_date() {
        return enrolled_date;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getAadharNo() {
        return aadharNo;
    }

    public String getIs_twin() {
        return is_twin;
    }

    public String getTwin_uuid() {
        return twin_uuid;
    }

    public String getIs_reenroll_enabled() {
        return is_reenroll_enabled;
    }

    public String getDupuuid() {
        return dupuuid;
    }

    public String getMatchuuid() {
        return matchuuid;
    }

    public String getIs_verified() {
        return is_verified;
    }

    public int getIs_present() {
        return is_present;
    }

    public String getEnrollLocal() {
        return enrollLocal;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getFace_image_object() {
        return face_image_object;
    }

    public String getFace_dat_object() {
        return face_dat_object;
    }

    public String getLocal_image_path() {
        return local_image_path;
    }

    public String getLocal_dat_path() {
        return local_dat_path;
    }

    public String getColumn1() {
        return column1;
    }

    public String getColumn2() {
        return column2;
    }

    public String getColumn3() {
        return column3;
    }

    public String getColumn4() {
        return column4;
    }

    public String getColumn5() {
        return column5;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setEnrollmentNo(long enrollmentNo) {
        this.enrollmentNo = enrollmentNo;
    }

    public void setRoll_number(int roll_number) {
        this.roll_number = roll_number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIo_time(String io_time) {
        this.io_time = io_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSchool_class_id(int school_class_id) {
        this.school_class_id = school_class_id;
    }

    public void setIs_face_enrolled(int is_face_enrolled) {
        this.is_face_enrolled = is_face_enrolled;
    }

    public void setFace_image(String face_image) {
        this.face_image = face_image;
    }

    public void setFace_dat(String face_dat) {
        this.face_dat = face_dat;
    }

    public void setEnrolled_date(String enrolled_date) {
        this.enrolled_date = enrolled_date;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setAadharNo(String aadharNo) {
        this.aadharNo = aadharNo;
    }

    public void setIs_twin(String is_twin) {
        this.is_twin = is_twin;
    }

    public void setTwin_uuid(String twin_uuid) {
        this.twin_uuid = twin_uuid;
    }

    public void setIs_reenroll_enabled(String is_reenroll_enabled) {
        this.is_reenroll_enabled = is_reenroll_enabled;
    }

    public void setDupuuid(String dupuuid) {
        this.dupuuid = dupuuid;
    }

    public void setMatchuuid(String matchuuid) {
        this.matchuuid = matchuuid;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    public void setIs_present(int is_present) {
        this.is_present = is_present;
    }

    public void setEnrollLocal(String enrollLocal) {
        this.enrollLocal = enrollLocal;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setFace_image_object(String face_image_object) {
        this.face_image_object = face_image_object;
    }

    public void setFace_dat_object(String face_dat_object) {
        this.face_dat_object = face_dat_object;
    }

    public void setLocal_image_path(String local_image_path) {
        this.local_image_path = local_image_path;
    }

    public void setLocal_dat_path(String local_dat_path) {
        this.local_dat_path = local_dat_path;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }

    public void setColumn5(String column5) {
        this.column5 = column5;
    }
}
