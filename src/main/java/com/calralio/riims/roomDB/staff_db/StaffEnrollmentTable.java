package com.calralio.riims.roomDB.staff_db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "staff_enrollment_list_table")
public class StaffEnrollmentTable implements Serializable {
    /**
     * uuid is a long, while staff_uuid further down is a String; they are separate columns and
     * nothing here keeps them in step.
     */
    long uuid;
    long enrollmentNo;
    /**
     * staffId is an int key that Room treats as unset when it is 0, so new rows get a generated
     * id, while a nonzero value parsed from JSON is kept as given.
     */
    @PrimaryKey(autoGenerate = true)
    int staffId;
    /**
     * name and staff_name are two independent columns; setting one does not fill the other.
     */
    String name;
    String mobileNumber;
    String gender;
    /**
     * organization_id, district_id and block_id are primitive ints, so a missing value reads as 0;
     * organization_id is a String in StaffAttendanceTransactionTable.
     */
    int organization_id;
    String school_name;
    String district_name;
    int district_id;
    String staff_uuid;
    /**
     * datfile, the two local paths, face_dat_object, image and face_image_object are all plain
     * strings; this class neither reads files nor checks that a path exists.
     */
    String datfile;
    String local_dat_path;
    String local_image_path;
    String face_dat_object;
    String image;
    String camera_config;
    /**
     * The coordinates are doubles that default to 0.0, so an unset location cannot be told apart
     * from a real point at 0.0, 0.0.
     */
    double latitude;
    double longitude;
    String user_id;
    String cluster_name;
    int block_id;
    String udise_id;
    String staffrollnumber;
    /**
     * is_Local_enrolled, is_enrolled and is_present are Strings, not booleans, so callers must
     * compare text, and null is a possible third state.
     */
    String is_Local_enrolled;
    String is_enrolled;
    String face_image_object;

    String enrolled_date;
    String is_present;
    /**
     * io_time, out_time and in_time are kept as text; no format, and no ordering between them, is
     * enforced here.
     */
    String io_time;
    String out_time;
    String in_time;
    String staff_name;
    String status;
    String staff_code;
    int isPeer;
    String last_login_time;
    String aadharNo;
    String photoId;
    String token_generated_time;
    /**
     * is_aadhar_verified is a boolean whose getter is isIs_aadhar_verified, which keeps the whole
     * field name after the is prefix.
     */
    boolean is_aadhar_verified;
    /**
     * Stored as a single text column in each row, so its full length is read whenever the whole
     * row is loaded.
     */
    String base64ImageString;
    /**
     * synced starts false for a newly built object and is overwritten by the stored value when
     * Room reads a row.
     */
    boolean synced = false;

    /**
     * Five spare text columns whose meaning this class does not set, mirroring those in
     * StaffAttendanceTransactionTable.
     */
    String column1;
    String column2;
    String column3;
    String column4;
    String column5;

    String emailId;
    /**
     * isNextDay is an int here, while RoosterTable has a boolean nextDay; moving a value between
     * them needs an explicit conversion.
     */
    int isNextDay;

    public String getAadharNo() {
        return aadharNo;
    }

    public String getBase64ImageString() {
        return base64ImageString;
    }

    public int getBlock_id() {
        return block_id;
    }

    public String getCamera_config() {
        return camera_config;
    }

    public String getCluster_name() {
        return cluster_name;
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

    public String getDatfile() {
        return datfile;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getEnrolled_date() {
        return enrolled_date;
    }

    public long getEnrollmentNo() {
        return enrollmentNo;
    }

    public String getFace_dat_object() {
        return face_dat_object;
    }

    public String getFace_image_object() {
        return face_image_object;
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getIn_time() {
        return in_time;
    }

    public String getIo_time() {
        return io_time;
    }

    public int getIsNextDay() {
        return isNextDay;
    }

    public int getIsPeer() {
        return isPeer;
    }

    public String getIs_Local_enrolled() {
        return is_Local_enrolled;
    }

    public String getIs_enrolled() {
        return is_enrolled;
    }

    /**
     * Returns the raw text, or null when it was never set; no conversion to a boolean happens
     * here.
     */
    public String getIs_present() {
        return is_present;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocal_dat_path() {
        return local_dat_path;
    }

    public String getLocal_image_path() {
        return local_image_path;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public int getOrganization_id() {
        return organization_id;
    }

    public String getOut_time() {
        return out_time;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getStaff_code() {
        return staff_code;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getStaff_uuid() {
        return staff_uuid;
    }

    public String getStaffrollnumber() {
        return staffrollnumber;
    }

    public String getStatus() {
        return status;
    }

    public String getToken_generated_time() {
        return token_generated_time;
    }

    public String getUdise_id() {
        return udise_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public long getUuid() {
        return uuid;
    }

    public boolean isIs_aadhar_verified() {
        return is_aadhar_verified;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setAadharNo(String aadharNo) {
        this.aadharNo = aadharNo;
    }

    public void setBase64ImageString(String base64ImageString) {
        this.base64ImageString = base64ImageString;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    public void setCamera_config(String camera_config) {
        this.camera_config = camera_config;
    }

    public void setCluster_name(String cluster_name) {
        this.cluster_name = cluster_name;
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

    public void setDatfile(String datfile) {
        this.datfile = datfile;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEnrolled_date(String enrolled_date) {
        this.enrolled_date = enrolled_date;
    }

    public void setEnrollmentNo(long enrollmentNo) {
        this.enrollmentNo = enrollmentNo;
    }

    public void setFace_dat_object(String face_dat_object) {
        this.face_dat_object = face_dat_object;
    }

    public void setFace_image_object(String face_image_object) {
        this.face_image_object = face_image_object;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public void setIo_time(String io_time) {
        this.io_time = io_time;
    }

    public void setIsNextDay(int isNextDay) {
        this.isNextDay = isNextDay;
    }

    public void setIsPeer(int isPeer) {
        this.isPeer = isPeer;
    }

    public void setIs_Local_enrolled(String is_Local_enrolled) {
        this.is_Local_enrolled = is_Local_enrolled;
    }

    public void setIs_aadhar_verified(boolean is_aadhar_verified) {
        this.is_aadhar_verified = is_aadhar_verified;
    }

    public void setIs_enrolled(String is_enrolled) {
        this.is_enrolled = is_enrolled;
    }

    public void setIs_present(String is_present) {
        this.is_present = is_present;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocal_dat_path(String local_dat_path) {
        this.local_dat_path = local_dat_path;
    }

    public void setLocal_image_path(String local_image_path) {
        this.local_image_path = local_image_path;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganization_id(int organization_id) {
        this.organization_id = organization_id;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    /**
     * Setting a nonzero staffId before insert makes Room use it as the key instead of generating
     * one.
     */
    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStaff_code(String staff_code) {
        this.staff_code = staff_code;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setStaff_uuid(String staff_uuid) {
        this.staff_uuid = staff_uuid;
    }

    public void setStaffrollnumber(String staffrollnumber) {
        this.staffrollnumber = staffrollnumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Changes the sync flag on this object only; the stored row changes only once the object is
     * written back through Room.
     */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setToken_generated_time(String token_generated_time) {
        this.token_generated_time = token_generated_time;
    }

    public void setUdise_id(String udise_id) {
        this.udise_id = udise_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }
}
