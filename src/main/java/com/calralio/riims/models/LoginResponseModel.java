/*
 * Maps the login response JSON onto typed fields through Gson: user, school, district, role and
 * stream ids, name, image, status and message text, and two manual attendance values. Every field
 * carries an explicit SerializedName, so renaming a Java field leaves its JSON key unchanged. The
 * object is only a holder; the class itself neither checks nor combines the values.
 */
package com.calralio.riims.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponseModel {
    /**
     * The Integer fields districtId, schoolId, sno and userId stay null when their key is missing,
     * so unboxing them without a check throws NullPointerException.
     */
    @SerializedName("district_id")
    @Expose
    private Integer districtId;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * The value is kept as the raw string the server sends.
     */
    @SerializedName("mac_no")
    @Expose
    private String macNo;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The date is kept as text; no parsing or format check happens here.
     */
    @SerializedName("password_update_date")
    @Expose
    private String passwordUpdateDate;
    /**
     * role_id and scheduled_inspection_id are strings while the other ids are Integer, so
     * comparing them with numeric ids requires a conversion first.
     */
    @SerializedName("role_id")
    @Expose
    private String role_id;

    @SerializedName("scheduled_inspection_id")
    @Expose
    private String scheduled_inspection_id;
    @SerializedName("school_id")
    @Expose
    private Integer schoolId;
    @SerializedName("school_name")
    @Expose
    private String schoolName;
    /**
     * The JSON key is spelled schoolmanualattendace and must match the server exactly. The field
     * is a primitive int, so a missing key reads as 0, the same as an explicit 0. The similar
     * staffmanualattendace key is read into a String instead.
     */
    @SerializedName("schoolmanualattendace")
    @Expose
    private int schoolmanualattendace;
    @SerializedName("sno")
    @Expose
    private Integer sno;
    @SerializedName("staffmanualattendace")
    @Expose
    private String staffmanualattendace;
    /**
     * status is a String here, while RoosterModel reads its own status as an int.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("stream_id")
    @Expose
    private String streamId;
    /**
     * The keys mix styles: user_id is snake_case but userName and userType are camelCase, and each
     * SerializedName must keep the server's exact spelling.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userType")
    @Expose
    private String userType;

    public Integer getDistrictId() {
        return districtId;
    }

    public String getImage() {
        return image;
    }

    public String getMacNo() {
        return macNo;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getPasswordUpdateDate() {
        return passwordUpdateDate;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getScheduled_inspection_id() {
        return scheduled_inspection_id;
    }

    public Integer getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Returns 0 when the key was absent, because the field is a primitive.
     */
    public int getSchoolmanualattendace() {
        return schoolmanualattendace;
    }

    public Integer getSno() {
        return sno;
    }

    public String getStaffmanualattendace() {
        return staffmanualattendace;
    }

    public String getStatus() {
        return status;
    }

    public String getStreamId() {
        return streamId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMacNo(String macNo) {
        this.macNo = macNo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPasswordUpdateDate(String passwordUpdateDate) {
        this.passwordUpdateDate = passwordUpdateDate;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setScheduled_inspection_id(String scheduled_inspection_id) {
        this.scheduled_inspection_id = scheduled_inspection_id;
    }

    public void setSchoolId(Integer schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolmanualattendace(int schoolmanualattendace) {
        this.schoolmanualattendace = schoolmanualattendace;
    }

    public void setSno(Integer sno) {
        this.sno = sno;
    }

    public void setStaffmanualattendace(String staffmanualattendace) {
        this.staffmanualattendace = staffmanualattendace;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
