/*
 * Room entity for the signed-in user's record in user_login_table. Each field becomes a column
 * with exactly the field's name, read and written through the getter and setter pairs. Field types
 * fix the column types, so district_id and user_id are integers here, while LoginTableLocal keeps
 * the same names as text.
 */
package com.calralio.riims.roomDB;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "user_login_table")
public class LoginTable {
    /**
     * With autoGenerate, a row inserted while UserLoginId is still 0 gets a new id from SQLite. A
     * non-zero id is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    int UserLoginId;
    /**
     * Renaming any field renames its column, which an existing database accepts only through a
     * schema migration.
     */
    String accessToken;
    int sno;
    int district_id;
    int user_id;
    String school_id;
    String role_id;
    String school_name;
    /**
     * An int flag that reads 0 on a fresh object until it is set; nothing in this class limits it
     * to 0 or 1.
     */
    int is_password_updated;
    String username;
    String password;
    String staffManual;
    String schoolManual;

    public int getUserLoginId() {
        return UserLoginId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getSno() {
        return sno;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getIs_password_updated() {
        return is_password_updated;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getStaffManual() {
        return staffManual;
    }

    public String getSchoolManual() {
        return schoolManual;
    }

    public void setUserLoginId(int UserLoginId) {
        this.UserLoginId = UserLoginId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setIs_password_updated(int is_password_updated) {
        this.is_password_updated = is_password_updated;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStaffManual(String staffManual) {
        this.staffManual = staffManual;
    }

    public void setSchoolManual(String schoolManual) {
        this.schoolManual = schoolManual;
    }
}
