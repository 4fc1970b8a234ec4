/*
 * Holds the JSON reply the client gets from several server calls, filled by Gson through
 * reflection. Gson matches each key named in a @SerializedName annotation to its field and ignores
 * keys this class does not name. There are no setters and no constructor, so values only get in
 * through deserialization, and callers can then only read them through the getters. Every scalar
 * is typed String, so numeric settings such as thresholds, delay and blink percentage arrive as
 * text, and each reader parses them itself.
 */
package com.calralio.riims.models;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Common reply of the server: status and message of every write, the configuration server's
 * addresses, the app settings, notification links and the time table. Absent keys stay null.
 */
public class SuccessModel {
    /**
     * Text here, unlike the int status of LocationModel. Gson's String reader also accepts a JSON
     * number, so a reply of 1 arrives as "1", and a check must compare strings or parse the value.
     */
    @SerializedName("status")
    private String status;
    /**
     * message and msg are separate keys. A reply that fills only one of them leaves the other
     * null, so a reader has to know which key its call returns.
     */
    @SerializedName("message")
    private String message;
    @SerializedName("msg")
    private String msg;
    /**
     * Each element is built from its own JSON object into NotificationData's link and label. A
     * missing data key leaves the list null rather than empty.
     */
    @SerializedName("data")
    private List<NotificationData> data;
    /**
     * Kept as a raw JsonElement, so the server may send an object, an array or a plain value here,
     * and the reader checks which one it got before reading.
     */
    @SerializedName("pdfContent")
    private JsonElement pdfContent;
    @SerializedName("frkey_timestamp")
    private String frkey_timestamp;
    @SerializedName("base_url")
    private String base_url;
    @SerializedName("minioBaseUrl")
    private String minioBaseUrl;
    @SerializedName("serviceCode")
    private String serviceCode;
    @SerializedName("fr_key")
    private String fr_key;
    @SerializedName("delay_time")
    private String delay_time;
    @SerializedName("support_link")
    private String support_link;
    /**
     * Sits beside privacyPolicy: the plural key is kept as an untyped JsonElement and the singular
     * one as text, and both can come in the same reply.
     */
    @SerializedName("privacyPolicies")
    private JsonElement privacyPolicies;
    @SerializedName("privacyPolicy")
    private String privacyPolicy;
    @SerializedName("helpUrl")
    private String helpUrl;
    /**
     * The annotation string must equal the server's key exactly as spelled, including
     * poweredByLable. Renaming the Java field does no harm, because the annotation, not the field
     * name, picks the key.
     */
    @SerializedName("poweredByLable")
    private String poweredByLable;
    @SerializedName("datfile")
    private String datfile;
    /**
     * blink_percentage and the three thresholds are numbers in text form: a value of 0.5 or 75 is
     * stored as "0.5" or "75". A null or non-numeric string makes a caller's parse throw.
     */
    @SerializedName("blink_percentage")
    private String blink_percentage;
    @SerializedName("threshold1")
    private String threshold1;
    @SerializedName("threshold2")
    private String threshold2;
    @SerializedName("threshold3")
    private String threshold3;
    /**
     * start_time and end_time are kept exactly as the server formats them; nothing here parses or
     * checks them.
     */
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("end_time")
    private String end_time;
    /**
     * The message and banner keys from here down carry text as sent. A key absent from one reply
     * leaves its field null, so a reader that shows it needs its own fallback.
     */
    @SerializedName("manual_attendance_not_enabled_message")
    private String manual_attendance_not_enabled_message;
    @SerializedName("without_sync_data_trying_to_download_error_message")
    private String without_sync_data_trying_to_download_error_message;
    @SerializedName("already_attendance_taken_message")
    private String already_attendance_taken_message;
    @SerializedName("syn_pending_staff_message")
    private String syn_pending_staff_message;
    @SerializedName("user_not_registered_error_message")
    private String user_not_registered_error_message;
    @SerializedName("sync_pending_enrolled_student_datat_message")
    private String sync_pending_enrolled_student_datat_message;
    @SerializedName("attenance_captured_message")
    private String attenance_captured_message;
    @SerializedName("sync_offline_attendance_data_oft_message")
    private String sync_offline_attendance_data_oft_message;
    @SerializedName("syn_enrollment_data_to_servert_message")
    private String syn_enrollment_data_to_servert_message;
    @SerializedName("verification_and_approval_message")
    private String verification_and_approval_message;
    @SerializedName("reenrollment_message")
    private String reenrollment_message;
    @SerializedName("access_denied_message")
    private String access_denied_message;
    @SerializedName("staffat_banner")
    private String staffat_banner;
    @SerializedName("staffen_banner")
    private String staffen_banner;
    @SerializedName("studentat_banner")
    private String studentat_banner;
    @SerializedName("studenten_banner")
    private String studenten_banner;
    @SerializedName("login_banner")
    private String login_banner;
    @SerializedName("zero_enroll_students_to_take_attendance_message")
    private String zero_enroll_students_to_take_attendance_message;
    @SerializedName("zero_enroll_staff_to_take_attendance_message")
    private String zero_enroll_staff_to_take_attendance_message;
    @SerializedName("imageDatBucketName")
    private String imageDatBucketName;
    @SerializedName("groupBucketName")
    private String groupBucketName;
    @SerializedName("deviceSpecs")
    private String deviceSpecs;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the deserialized list itself, not a copy, so a caller that adds or removes items
     * changes this reply.
     */
    public List<NotificationData> getData() {
        return data;
    }

    /**
     * Returns null when the key was absent. A key present with a JSON null reads as a JsonNull
     * element, so a reader needs both a null check and an isJsonNull check.
     */
    public JsonElement getPdfContent() {
        return pdfContent;
    }

    public String getFrkey_timestamp() {
        return frkey_timestamp;
    }

    public String getBase_url() {
        return base_url;
    }

    public String getMinioBaseUrl() {
        return minioBaseUrl;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getFr_key() {
        return fr_key;
    }

    public String getDelay_time() {
        return delay_time;
    }

    public String getSupport_link() {
        return support_link;
    }

    public JsonElement getPrivacyPolicies() {
        return privacyPolicies;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getPoweredByLable() {
        return poweredByLable;
    }

    /**
     * Returns the datfile value as received; nothing in this class decodes or checks it.
     */
    public String getDatfile() {
        return datfile;
    }

    public String getBlink_percentage() {
        return blink_percentage;
    }

    public String getThreshold1() {
        return threshold1;
    }

    public String getThreshold2() {
        return threshold2;
    }

    public String getThreshold3() {
        return threshold3;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getManual_attendance_not_enabled_message() {
        return manual_attendance_not_enabled_message;
    }

    public String getWithout_sync_data_trying_to_download_error_message() {
        return without_sync_data_trying_to_download_error_message;
    }

    public String getAlready_attendance_taken_message() {
        return already_attendance_taken_message;
    }

    public String getSyn_pending_staff_message() {
        return syn_pending_staff_message;
    }

    public String getUser_not_registered_error_message() {
        return user_not_registered_error_message;
    }

    public String getSync_pending_enrolled_student_datat_message() {
        return sync_pending_enrolled_student_datat_message;
    }

    public String getAttenance_captured_message() {
        return attenance_captured_message;
    }

    public String getSync_offline_attendance_data_oft_message() {
        return sync_offline_attendance_data_oft_message;
    }

    public String getSyn_enrollment_data_to_servert_message() {
        return syn_enrollment_data_to_servert_message;
    }

    public String getVerification_and_approval_message() {
        return verification_and_approval_message;
    }

    public String getReenrollment_message() {
        return reenrollment_message;
    }

    public String getAccess_denied_message() {
        return access_denied_message;
    }

    public String getStaffat_banner() {
        return staffat_banner;
    }

    public String getStaffen_banner() {
        return staffen_banner;
    }

    public String getStudentat_banner() {
        return studentat_banner;
    }

    public String getStudenten_banner() {
        return studenten_banner;
    }

    public String getLogin_banner() {
        return login_banner;
    }

    public String getZero_enroll_students_to_take_attendance_message() {
        return zero_enroll_students_to_take_attendance_message;
    }

    public String getZero_enroll_staff_to_take_attendance_message() {
        return zero_enroll_staff_to_take_attendance_message;
    }

    public String getImageDatBucketName() {
        return imageDatBucketName;
    }

    public String getGroupBucketName() {
        return groupBucketName;
    }

    public String getDeviceSpecs() {
        return deviceSpecs;
    }
}
