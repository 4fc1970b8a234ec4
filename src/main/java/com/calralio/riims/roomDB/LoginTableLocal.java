/*
 * Room entity for login_table, a second local login record kept alongside LoginTable's
 * user_login_table. Every column except the generated loginId is text, including ids, coordinates
 * and the pin. Any arithmetic or numeric comparison on them therefore needs parsing first, and
 * copying district_id or user_id from LoginTable means converting int to String.
 */
package com.calralio.riims.roomDB;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "login_table")
public class LoginTableLocal {
    /**
     * Left at 0, loginId is assigned by SQLite on insert. Room's autoGenerate uses AUTOINCREMENT,
     * so a deleted id is not reused: after rows 1 to 3, with 3 then deleted, the next insert gets
     * 4.
     */
    @PrimaryKey(autoGenerate = true)
    int loginId;
    String sno;
    String userName;
    String userType;
    String status;
    String role_id;
    String image;
    String geo_tagging;
    /**
     * Coordinates are stored as text, so a value such as "78.48" is kept exactly as given, but an
     * empty or null string makes any later Double.parseDouble throw.
     */
    String geo_longitude;
    String geo_latitude;
    String district_id;
    String school_id;
    String school_name;
    String mac_no;
    String pin;
    String user_id;

    public int getLoginId() {
        return loginId;
    }

    public String getSno() {
        return sno;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getStatus() {
        return status;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getImage() {
        return image;
    }

    public String getGeo_tagging() {
        return geo_tagging;
    }

    public String getGeo_longitude() {
        return geo_longitude;
    }

    public String getGeo_latitude() {
        return geo_latitude;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getMac_no() {
        return mac_no;
    }

    public String getPin() {
        return pin;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setGeo_tagging(String geo_tagging) {
        this.geo_tagging = geo_tagging;
    }

    public void setGeo_longitude(String geo_longitude) {
        this.geo_longitude = geo_longitude;
    }

    public void setGeo_latitude(String geo_latitude) {
        this.geo_latitude = geo_latitude;
    }

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setMac_no(String mac_no) {
        this.mac_no = mac_no;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
