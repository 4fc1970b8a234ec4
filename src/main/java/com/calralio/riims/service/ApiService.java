package com.calralio.riims.service;

import com.calralio.riims.models.DepartmentListModel;
import com.calralio.riims.models.LocationModel;
import com.calralio.riims.models.RoosterModel;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.staff_db.OrganizationListDatModel;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentListDatModel;
import com.calralio.riims.staff.attendance.EmployeeAttendanceTable;
import com.google.gson.JsonObject;

import java.util.List;

import leavetypes.LeaveType;
import model.StaffLeavesResponse;
import responses.LeaveItem;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import subjectdata.SubjectItem;
import users.UserItem;
import users.UserTypeItem;

/**
 * Every server call of the app. Paths are relative to the base URL of the AppHelper accessor:
 * the configuration server (getAndhraApi) for getBaseUrlConfig, the department's server
 * (pref BASE_URL) for all others. Calls made through getAuthenticatedApi/createPinApi carry the
 * header "Authorization: Bearer <JWT_ACCESSTOKEN>". Bodies and replies are JSON.
 */
public interface ApiService {

    // Configuration server: {frkey_timestamp, base_url, minioBaseUrl, serviceCode}
    @GET("baseurl")
    Observable<SuccessModel> getBaseUrlConfig();

    // Department choice and settings
    @GET("api/departments")
    Observable<DepartmentListModel> getDepartmentList();

    @GET("api/departments/{id}/branding")
    Observable<JsonObject> getBrandingDetails(@Path("id") int id);

    @GET("api/app-settings")
    Observable<SuccessModel> getAppSettings(@Query("mac_address") String macAddress);

    // Login, OTP, PIN and password
    @POST("api/login")
    Observable<JsonObject> login(@Body JsonObject body);

    @POST("api/otp/generate")
    Observable<JsonObject> generateOtp(@Body JsonObject body);

    // Login OTP {sno, district_id, role_id, audit_id, OTP} and Aadhaar OTP {trans_id, user_id, otp}
    @POST("api/otp/verify")
    Observable<JsonObject> verifyOtp(@Body JsonObject body);

    @POST("api/pin")
    Observable<SuccessModel> setNewPin(@Body JsonObject body);

    @POST("api/password/update")
    Observable<SuccessModel> updatePassword(@Body JsonObject body);

    @POST("api/password/change")
    Observable<SuccessModel> changePassword(@Body JsonObject body);

    @GET("api/roster")
    Observable<RoosterModel> getRosterDetails();

    // Home screens
    @GET("api/notification-links")
    Observable<SuccessModel> getNotificationLinks();

    @GET("api/timetable")
    Observable<SuccessModel> getTimeTable();

    @POST("api/geofence")
    Observable<LocationModel> request(@Body JsonObject body);

    // Class sections: type "school", "staff" or "staffavailable"
    @GET("api/sections")
    Observable<List<OrganizationSection>> getOrganizationSections(@Query("type") String type);

    // Leaves
    @GET("api/leaves/user-types")
    Observable<List<UserTypeItem>> getUserTypes();

    @GET("api/leaves/types")
    Observable<List<LeaveType>> getLeaveTypes();

    @GET("api/leaves/users")
    Observable<List<UserItem>> getUsers(@Query("class_id") String classId, @Query("user_type_id") String userTypeId);

    @GET("api/leaves")
    Observable<List<LeaveItem>> getLeaves(@Query("user_type_id") String userTypeId);

    @POST("api/leaves")
    Observable<SuccessModel> applyLeave(@Body JsonObject body);

    @POST("api/leaves/status")
    Observable<SuccessModel> updateLeaveStatus(@Body JsonObject body);

    @GET("api/staff/leaves")
    Observable<StaffLeavesResponse> getStaffLeaves();

    // Staff
    @GET("api/staff/subjects")
    Observable<List<SubjectItem>> getStaffSubjects(@Query("user_id") String userId);

    @POST("api/staff/classes")
    Observable<SuccessModel> addStaffClass(@Body JsonObject body);

    @GET("api/staff/enrollment-status")
    Observable<JsonObject> getEnrollmentStatus(@Query("user_name") String userName);

    @GET("api/staff/details")
    Observable<JsonObject> getEmployeeDetails(@Query("emp_code") String empCode);

    @POST("api/staff/contact")
    Observable<JsonObject> updateStaffContact(@Body JsonObject body);

    @GET("api/staff/enrollment-list")
    Observable<OrganizationListDatModel> getStaffEnrollmentList(@Query("date") String date);

    @POST("api/staff/enrollment")
    Observable<SuccessModel> syncStaffEnrollment(@Body JsonObject body);

    @POST("api/staff/attendance")
    Observable<SuccessModel> syncStaffAttendance(@Body JsonObject body);

    @GET("api/staff/attendance-report")
    Observable<EmployeeAttendanceTable> getStaffAttendanceReport(@Query("month") int month, @Query("year") int year);

    // Aadhaar check: mode "OTP" sends an OTP, mode "FINGER" checks the fingerprint PID data
    @POST("api/aadhaar/authenticate")
    Observable<JsonObject> sendOtp(@Body JsonObject body);

    @POST("api/aadhaar/authenticate")
    Observable<JsonObject> authenticateBiometric(@Body JsonObject body);

    // Students
    @GET("api/students/enrollment-list")
    Observable<StudentListDatModel> getStudentEnrollmentList(@Query("class_section_id") String classSectionId, @Query("date") String date);

    @POST("api/students/enrollment")
    Observable<SuccessModel> uploadOfflineEnrollment(@Body JsonObject body);

    @POST("api/students/attendance")
    Observable<SuccessModel> syncStudentAttendance(@Body JsonObject body);

    @POST("api/students/group-dat")
    Observable<SuccessModel> uploadGroupDatFiles(@Body JsonObject body);

    @POST("api/periods")
    Observable<SuccessModel> syncPeriodData(@Body JsonObject body);
}
