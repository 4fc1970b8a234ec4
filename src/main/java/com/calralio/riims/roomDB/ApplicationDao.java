package com.calralio.riims.roomDB;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.calralio.riims.models.staff.attendance.subjectslist.Classes;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceClassSection;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceListTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentClassEnrollmentList;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;

import java.util.List;

@Dao
public interface ApplicationDao {

    //student attendance
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStuddentAttendanceSubjectTable(Classes classes);

    //student attendance Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStuddentAttendanceTransactionTable(StudentAttendanceTransactionTable studentAttendanceListTable);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStaffAttendanceTransaction(StaffAttendanceTransactionTable attendanceTransactionTable);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentAttendance(StudentAttendanceListTable studentAttendanceListTable);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentAttendanceList(List<Classes> classes);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentEnrollmentListTable(StudentEnrollmentTable studentEnrollmentTable);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoLoginTable(LoginTable loginTable);

    //student Enrollment
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentEnrollmentListClassSectionTable(OrganizationSection studentClassList);

    //student Enrollment
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentEnrollmentListDataTable(StudentClassEnrollmentList studentClassEnrollmentList);

    //staff enrollment
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStaffEnrollment(StaffEnrollmentTable studentEnrollmentTable);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLoginTable(LoginTableLocal loginTable);


    @Delete
    void deleteStaffAttendanceTransaction(StudentAttendanceTransactionTable attendanceTransactionTable);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPeriodTable(PeriodTable attendanceTransactionTable);

    @Query("UPDATE student_period_table SET class_status = :status,school_status = :status2,periodDate = :date,teacherId =:teacherId,remarks =:remarks,section_name =:section_name,date_updated =:current WHERE school_id = :scholID AND u_student_class_id = :classID  AND section_id = :sectionID AND period_id =:periodID   ")
    void updateClassSection(String scholID, int classID, String date, int sectionID, int periodID, int status, String teacherId, int status2, String remarks, String section_name, String current);


    @Query("UPDATE student_period_table SET sync = :status WHERE school_id = :schoolID AND section_id = :sectionID AND period_id =:periodID   ")
    void updateStudentEnrollmentForPeriod(int schoolID, String periodID, int sectionID, int status);


    @Query("UPDATE student_period_table SET sync = :sync,remarks = :notes WHERE school_id = :schoolID AND section_id = :sectionID AND period_id =:periodID   ")
    void updateSyncPeriodTable(int schoolID, int periodID, int sectionID, String sync, String notes);


    @Query("UPDATE student_period_table SET sync = :sync,remarks = :notes WHERE school_id = :schoolID AND section_id = :sectionID AND classId =:classID AND period_id =:periodID   ")
    void updatePeriodTable(int schoolID, int periodID, int classID, int sectionID, String sync, String notes);


    @Query("UPDATE student_period_table SET school_status = :status WHERE u_student_class_id = :classID   ")
    void updateClassSectionPeriod(int classID, int status);

    @Query("UPDATE student_period_table SET is_marked_only = :status, afternoon_enrolled = :afternoon_enrolled WHERE school_id = :scholID AND u_student_class_id = :classID AND section_name = :section_name   ")
    void updateClassSectionEnrollment(String scholID, int classID, int status, int afternoon_enrolled, String section_name);

    @Query("UPDATE student_period_table SET local_attendance_percentage = :percentage WHERE school_id = :scholID AND u_student_class_id = :classID AND section_id =:sectionId   ")
    void updateClassSectionLocalAttendancePercentage(String scholID, String classID, String sectionId, int percentage);



    @Query("UPDATE student_class_section_list_table SET afternoon_enrolled = :pChecked WHERE school_id = :scholID AND u_student_class_id = :classID")
    void updateAllStudentEnrollmentTable(String pChecked, String scholID, String classID);

    @Query("UPDATE student_class_section_list_table SET att_tran_pending = :attPen WHERE school_id = :scholID AND section_id = :sectionId AND period_id = :periodId")
    void updateAllStudentClassSectionTable(String scholID, int sectionId, int periodId, boolean attPen);

    @Query("UPDATE student_enrollment_list_table SET attendance_count = :pChecked, local_attendance_date = :sDate WHERE id = :scholID AND u_student_class_id = :classID AND section_id = :secId")
    void updateStudentEnrollmentLocalVal(int pChecked, String scholID, String classID, String secId, String sDate);

    @Query("UPDATE student_enrollment_list_table SET enroll_time = :time, local_attendance_date = :sDate WHERE school_id = :schoolID AND scan_id = :scholID AND u_student_class_id = :classID ")
    void updateTimeStamp(String schoolID, String scholID, String classID, String time, String sDate);

    @Query("UPDATE staff_enrollment_list_table SET is_present = :pChecked, local_attendance_date = :timeStamp, local_attendance_time = :sTime WHERE school_id = :schoolID AND staffScanId = :staffScanId ")
    void updateStaffEnrollmentLocalVal(int pChecked, String staffScanId, long timeStamp, String sTime, String schoolID);

    @Query("UPDATE student_enrollment_list_table SET sync = :pEnrolled, read_by = :read, date_updated = :current, local_attendance_date = :sDate, local_attendance_time = :sTime WHERE school_id = :scholID AND id = :id AND u_student_class_id = :classID AND section_id = :sectionId ")
    int updateStudentEnrollOffline(String pEnrolled, String id, String scholID, String classID, String read, String current, String sectionId, String sDate, String sTime);

    @Query("UPDATE staff_enrollment_list_table SET sync = :pEnrolled , staff_id =:staff_id, read_by = :read, date_updated = :current, error = :error, class_id = :classID, staffScanId = :staffScanId    WHERE id = :id AND school_id = :scholID ")
    void updateStaffEnrollOffline(String pEnrolled, String id, String scholID, String classID, String read, String current, int error, String staff_id, String staffScanId);

    @Query("UPDATE staff_enrollment_list_table SET sync = :pEnrolled , staff_id =:staff_id, read_by = :read, date_updated = :current, error = :error, class_id = :classID, staffScanId = :staffScanId, islatest = :myBoolean    WHERE id = :id AND school_id = :scholID ")
    void updateStaffEnrollOffline(String pEnrolled, String id, String scholID, String classID, String read, String current, int error, String staff_id, String staffScanId, boolean myBoolean);

    @Query("UPDATE student_enrollment_list_table SET sync = :pEnrolled, read_by = :read WHERE  id = :id AND school_id = :scholID AND u_student_class_id = :classID ")
    int updateTwinStudentEnrollOffline(String pEnrolled, String id, String scholID, String classID, String read);

    @Query("UPDATE student_enrollment_list_table SET sync = 1 , d_delete = 1 WHERE school_id = :scholID AND id = :id AND u_student_class_id = :classID ")
    int updateStudentLocalEnrollOffline(String id, String scholID, String classID);

    @Query(value = "SELECT image_blob FROM student_enrollment_list_table WHERE id = :id AND school_id = :schoolId")
    String getImageObject(String id, int schoolId);

    @Query("UPDATE student_enrollment_list_table SET image_blob = :base64_string WHERE school_id = :schoolIS AND id = :scholID AND u_student_class_id = :classID AND section_id = :secKey")
    void updateImage(String base64_string, String schoolIS, String scholID, String classID, String secKey);

    @Query("UPDATE student_enrollment_list_table SET sync = 0 , d_delete = 1 WHERE school_id = :scholID AND id = :id AND u_student_class_id = :classID ")
    int updateStudentAttendance(Integer id, String scholID, String classID);

    @Query("UPDATE student_attendance_list_transaction_table SET attendance_status_sync = :synced WHERE u_student_id = :id AND school_id = :scholID AND u_student_class_id = :classID")
    void updateStudentAttendanceOffline(String synced, String id, String scholID, String classID);

    @Query(value = "SELECT students_dat FROM student_class_section_list_table WHERE section_id = :secKey AND school_id = :schoolIS")
    String getDatObject(String secKey, int schoolIS);

    @Query("UPDATE student_class_section_list_table SET students_dat = :base64_string, dat_controls = :timeStamp  WHERE school_id = :schoolIS AND u_student_class_id = :classID AND section_id = :secKey")
    void updateDat(String base64_string, String schoolIS, String classID, String secKey, String timeStamp);

    @Query(value = "SELECT * FROM student_class_section_list_table WHERE  section_id = :secKey AND school_id = :scholId AND u_student_class_id =:classId")
    boolean getGroupDatExistsInDB( String classId, String secKey,String scholId);

    @Query(value = "SELECT * FROM class_muster_check_table WHERE  staff_class_section_key =:staffId AND date =:timeStamp")
    boolean getGroupDatExistsInDBStaff( String staffId,String timeStamp);

    @Query("UPDATE student_class_section_list_table SET students_dat = :base64_string  WHERE  section_id = :secKey AND school_id = :scholId")
    void updateGroupDat( String base64_string, String secKey,String scholId);

    @Query("UPDATE class_muster_check_table SET dat_string = :base64_string  WHERE  staff_class_section_key = :staffId ")
    void updateGroupDatStaff( String staffId, String base64_string);

    @Query("UPDATE student_class_section_list_table SET dat_state_time = :time WHERE scan_id = :studentId AND school_id = :classID")
    void getUpdatedGroupDat( String studentId,long time, String classID);


    @Query("UPDATE staff_enrollment_list_table SET dat_controls = :base64_string, updatedAt = :timeStamp  WHERE  school_id = :scholID AND staffScanId = :userId ")
    void updateStaffDat(String scholID,String userId, String base64_string, long timeStamp);

    @Query(value = "SELECT EXISTS(SELECT * FROM student_attendance_list_transaction_table WHERE u_student_id = :secKey AND school_id = :scholID AND u_student_class_id = :classID AND capture_date = :recordDate)")
    boolean checkInDbStudentAttendanceExists(String secKey, int scholID, int classID, int recordDate);

    @Query(value = "SELECT capture_date FROM student_attendance_list_transaction_table WHERE u_student_id = :secKey AND school_id = :scholID")
    String getStudentAttendanceTimeRecord(String secKey, int scholID);

    @Query("UPDATE student_enrollment_list_table SET school_status = 1 WHERE  school_id = :scholID AND u_student_class_id = :classID AND u_student_id = :userId AND is_absent != 1 AND is_present != 1")
    void updateMarkAsAbsent(String scholID, int classID, String userId);


    @Query(value = "SELECT is_absent FROM student_enrollment_list_table WHERE u_student_id = :secKey AND school_id = :scholID")
    int getIsStudentPresent(String secKey, int scholID);

    @Query(value = "SELECT * FROM student_attendance_list_transaction_table WHERE school_id = :schoolID ")
    LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransaction(String schoolID);

    //get all the classes for attendance
    @Query("Select * from student_period_table ORDER BY  periodDate DESC")
    LiveData<List<StudentAttendanceClassSection>> getAllSubjects();

    @Query("Select * from staff_master ORDER BY firstName DESC")
    LiveData<List<StaffEnrollmentTable>> getAllStaffMembers();

    @Query("SELECT * FROM staff_master WHERE school_id = :schoolId AND staff_id != :staffId AND  NOT EXISTS(SELECT * FROM staff_attendance_master WHERE day_muster_status = :studentAttendanceStatus AND staff_master.staff_id = staff_attendance_master.staff_id AND islatest =1 )  ORDER BY firstName ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMembersList(String schoolId, String staffId, String studentAttendanceStatus);

    @Query("SELECT * FROM staff_master WHERE school_id = :schoolId AND staff_id != :staffId AND  NOT EXISTS(SELECT * FROM staff_attendance_master WHERE staff_master.staff_id = staff_attendance_master.staff_id AND date =:date )  ORDER BY firstName ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffAttendanceMemebers(String schoolId, String staffId, String date);


    @Query("SELECT * FROM staff_master WHERE school_id = :schoolId AND staff_id != :staffId AND  NOT EXISTS(SELECT * FROM staff_attendance_master WHERE staff_master.staff_id = staff_attendance_master.staff_id AND date =:date )  ORDER BY firstName ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListDataLeaves(String schoolId, String staffId, String date);

    @Query("SELECT * FROM staff_master WHERE staff_id = :staffId AND islatest = 1 LIMIT 1")
    LiveData<StaffEnrollmentTable> getAllEnrolledPeerStaffAttendanceMemebers(String staffId);

    @Query("SELECT * FROM staff_master WHERE school_id = :schoolId AND staff_id != :staffId AND designation = :designation AND selectedDate = :date AND islatest = 1 ORDER BY firstName ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMembers(String schoolId, String staffId, String date, String designation);

    @Query("SELECT * FROM staff_master WHERE school_id = :schoolId ORDER BY firstName ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMembersSchools(String schoolId);

    @Query("Select * from staff_transaction_table WHERE schoolId = :schooID AND reasonId != '' ORDER BY reasonId DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllStaffTransactionList(String schooID);

    @Query("Select * from staff_transaction_table WHERE staffId = :staffId AND synced =:synced ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionList(String staffId, int synced);

    @Query("Select * from staff_transaction_table WHERE staffId != :staffId AND synced =:synced  ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionListPeer(String staffId, int synced);

    @Query("Select * from staff_transaction_table WHERE schoolId = :schoolId  AND synced =:synced ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllPendingSchoolStaffDataTransactionList(String schoolId, boolean synced);

    @Query("Select * from staff_transaction_table WHERE  synced =:synced ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllPendingStaffTransactionList( boolean synced);


    @Query(value = "SELECT * from student_class_section_list_table")
    LiveData<List<OrganizationSection>> getAllClassesMasters();

    @Query(value = "SELECT * from student_class_section_list_table WHERE school_id = :scholId ")
    LiveData<List<OrganizationSection>> getAllClassesForPeriod(String scholId);

    @Query("Select * from student_period_table WHERE school_id = :scholId ORDER BY periodDate DESC")
    LiveData<List<PeriodTable>> getAllPeriods(int scholId);

    @Query("Select * from student_enrollment_list_table WHERE school_id = :scholId AND u_student_class_id = :classId ORDER BY u_student_class_id DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledList(String scholId, String classId);

    @Query("Select * from student_class_section_list_table WHERE school_id = :schoolId AND u_student_class_id = :secKey ORDER BY  r_week_day DESC")
    LiveData<OrganizationSection> getIsAIModeEnabled(int schoolId, String secKey);

    @Query("UPDATE student_class_section_list_table SET ai_mode = :enabled WHERE school_id = :schoolId AND section_id = :sectionId")
    void updateEnableAiMode(boolean enabled, int schoolId, String sectionId);


    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId ORDER BY first_name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllTwinEnrolledLocal(int schoolId, String classId);

    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId AND local_attendance_date = :time ORDER BY first_name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledLocal(String sectionId, String schoolId, String classId, String time);

    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId ORDER BY first_name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllTotalEnrolledStudents(String sectionId, String schoolId, String classId);

    @Query("Select * from student_class_section_list_table WHERE school_id = :schoolId AND section_id = :sectionId AND r_week_day = :time AND d_delete != 1")
    LiveData<List<OrganizationSection>> getAllClasses(String schoolId, String time, String sectionId);

    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND d_delete != 1 ORDER BY TIME(enroll_time) DESC")
    LiveData<List<StudentEnrollmentTable>> getAllStudentsList(String schoolId);

    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId AND  d_delete != 1 ORDER BY first_name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsList(String schoolId, String classId, String sectionId);

    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId AND  d_delete != 1 ORDER BY first_name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsListLeaves(String schoolId, String classId, String sectionId);


    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId AND d_delete != 1 ORDER BY TIME(enroll_time) ASC")
    LiveData<List<StudentEnrollmentTable>> getAllStudentListEnrolled(int schoolId, String classId, String sectionId);



    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId AND d_delete != 1 AND NOT EXISTS(SELECT * FROM student_attendance_list_transaction_table WHERE student_attendance_list_transaction_table.u_student_id = student_enrollment_list_table.u_student_id AND period_id =:periodID)   ORDER BY TIME(enroll_time) ASC")
    LiveData<List<StudentEnrollmentTable>> getAllStudentList(int periodID, String schoolId, String classId, String sectionId);


    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND u_student_class_id = :classId AND section_id = :sectionId AND d_delete != 1 AND  (is_absent = :isPresent OR absent_sync != 1)  ORDER BY TIME(enroll_time) ASC")
    LiveData<List<StudentEnrollmentTable>> getAllPresentAttendanceStudentList(int isPresent, String schoolId, String classId, String sectionId);


    @Query("Select * from attendance_transaction_table WHERE school_id = :schoolId AND u_student_class_id = :classId ORDER BY u_student_class_id ASC")
    LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransactionFromClasses(String schoolId, String classId);


    @Query("Select * from attendance_transaction_table WHERE school_id = :schoolId")
    LiveData<List<StudentAttendanceTransactionTable>> getAllStaffAttendanceTransactionFromSchool(String schoolId);


    @Query("Select * from class_section_student_attendance_table ORDER BY date DESC")
    LiveData<List<Classes>> getAllAttendanceClassSection();


    @Query("Select * from class_section_student_attendance_table WHERE scan_id = :classId AND attendance_sync_date = :date ORDER BY attendance_sync_date DESC")
    LiveData<List<StudentAttendanceListTable>> getAllAttendanceStudentListClone(int classId, String date);


    @Delete
    void deleteAttendanceTransaction(StudentAttendanceTransactionTable studentAttendanceListTable);

    @Query("Delete from staff_transaction_table ")
    void deleteAllAttendanceTransaction();

    @Query("DELETE FROM student_enrollment_list_table")
    void deleteAllStudentTable();

    @Query("DELETE FROM student_period_table")
    void deleteAllClasses();
    //delete all staff
    @Query("DELETE FROM staff_master")
    void deleteAllStaff();

    @Query("Select * from login_table WHERE ilogin_id = :username ORDER BY syncid DESC LIMIT 1")
    LiveData<LoginTableLocal> getLoginDetails(String username);


    //Query to fetch all the ilogin details
    @Query("Select * from login_table WHERE ilogin_id = :username AND ipassword = :userPassword  ORDER BY FIRST_NAME DESC LIMIT 1")
    LiveData<LoginTable> geCurrentLogin(String username, String userPassword);

    //update clear pass
    @Query("UPDATE login_table SET ipassword = :password WHERE ilogin_id = :loginId AND ipassword = :oldPassword")
    int updateLoginpassword(String loginId, String oldPassword, String password);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM login_table WHERE ilogin_id = :loginId AND ipassword = :password)")
    boolean checkILoginPasswordExistsInDB(String loginId, int password);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM attendance_transaction_table WHERE u_student_id = :studentId AND Date = :studentAttendanceStatus AND school_id = :schoolId)")
    boolean checkInDbExists(int schoolId, String studentId, String studentAttendanceStatus);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_class_section_list_table WHERE  section_id = :u_class_id)")
    boolean checkInDbAttendanceSectionClassesExists(String u_class_id);


    //check in db
    @Query("SELECT EXISTS(SELECT * FROM attendance_transaction_table WHERE sync_id = :id)")
    boolean checkInDbAttendanceTransactionExists(String id);


    //check in db
    @Query("SELECT EXISTS(SELECT * FROM class_section_student_attendance_table WHERE scan_id = :id)")
    boolean checkInDbStudentAttendanceClassesExists(String id);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM class_section_student_attendance_table WHERE scan_id = :id AND attendance_sync_date = :date)")
    boolean checkInDbStudentAttendanceListExists(String id,String date);


    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_enrollment_list_table WHERE scan_id = :id AND time = :timestamp AND school_id = :schoolID AND u_student_class_id = :classId AND local_attendance_date = :dateTime)")
    boolean checkInDbStudentRecordTimeStampExists(String timestamp,String id,int schoolID, int classId,int dateTime);
    //check in db
    @Query("SELECT * FROM staff_record_transaction_table WHERE timestamp = :timestamp AND scondary_id = :id AND schoolId = :schooID")
    boolean checkInDbStaffRecordExistsInDbExists(long timestamp,int id,int schooID);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM staff_record_transaction_table WHERE date = :date AND timestamp = :timeStamp AND scondary_id = :staffId AND schoolId = :schoolId AND punchTypeId = :punchTypeId)")
    boolean checkInDbStaffRecordTimeStampExists(String date,long timeStamp, String staffId,int schoolId,int punchTypeId);
    //check in db
    @Query("SELECT EXISTS(SELECT * FROM login_table WHERE ilogin_id = :loginId AND ipassword = :password)")
    boolean checkILoginExistsInDB(String loginId, String password);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_enrollment_list_table WHERE scan_id = :id AND local_attendance_date = :date AND local_attendance_time = :timestamp)")
    boolean checkInStudentAttendanceRecordExistsInDb(String timestamp,String id,String date);

    //check current state
    @Query(value = "SELECT attendance_status FROM attendance_transaction_table WHERE u_student_id = :id AND Date = :date")
    String getIsPresent(long date, int id);

    //check current state
    @Query(value = "SELECT time FROM staff_record_transaction_table WHERE scondary_id = :staffId AND timestamp = :timestamp AND punchTypeId  = 1")
    String getInTime(long timestamp, int staffId);

    //get current out time
    @Query(value = "SELECT time FROM staff_record_transaction_table WHERE scondary_id = :staffId AND timestamp = :timestamp AND punchTypeId = 2")
    String getOutTime(long timestamp, int staffId);

    @Query("UPDATE staff_record_transaction_table SET time = :time WHERE scondary_id = :staffId AND timestamp = :timestamp AND _onlineSync = 0")
    int ReserStaffAttendance(Long timestamp, String staffId, String time);


    @Query(value = "SELECT students_dat FROM student_class_section_list_table WHERE attendance_student_id = :id AND school_id = :schoolId")
    String getStaffDatObject(String id, int schoolId);


    @Query(value = "SELECT dat_controls FROM student_attendance_list_table WHERE attendance_student_id = :id AND school_id = :schoolId")
    String getStaffDatObjectTimestamp(String id, String schoolId);


    @Query(value = "SELECT wbData FROM staff_master WHERE id = :id AND school_id = :schoolId")
    String getStaffImageObject(String id, int schoolId);


    @Query("UPDATE staff_master SET wbData = :base64_string, selectedDate = :timeStamp  WHERE staff_id = :userId AND school_id = :scholID")
    void updateStaffImage(String scholID,String userId, String base64_string,long timeStamp);


    //update times and sync state of an attendance transaction
    @Query("UPDATE attendance_transaction_table SET inTime = :inTime, outTime = :outTime, selectedDate = :selectedDate, updatedAt = :updatedAt, sync = :synced WHERE school_id = :schoolID AND _id = :id")
    void updateStaffAttendanceOffline(String schoolID, String id, String inTime, String outTime, String selectedDate, String updatedAt, int synced);


    //update sync state of a staff attendance transaction
    @Query("UPDATE staff_transaction_table SET synced = :synced WHERE id = :id")
    void updateStaffAttendanceSync(boolean synced, int id);


@Query("UPDATE staff_master SET inTimeDateTime = :current WHERE staffScanId = :staffScanId")
void updateStaffEnrollmentInTime(String staffScanId, long current);

@Query("SELECT * FROM staff_master WHERE isPresent  = 0 AND school_id = :schoolId AND staff_id != :staffId AND selectedDate = :date AND designation = :designation AND nextDaydatetime <= :inTime")
LiveData<List<StaffEnrollmentTable>> getstaffAbsentessInTime(String schoolId, String staffId, String date, String designation, long inTime);

@Query("SELECT * FROM staff_master WHERE school_id = :schoolId AND is_nextDay  = :isNextDay AND staff_id != :staffId AND selectedDate = :date")
LiveData<List<StaffEnrollmentTable>> getStaffAbsentess(String schoolId, int isNextDay, String staffId, String date);


    //update all the record
    @Query("UPDATE staff_master SET updatedAt = :updatedAt,remarks =:remarks,wbData =:image,nextDaydatetime =:timeStamp,name =:name,designation =:designation,selectedDate =:date,extra =:extra WHERE schoolId = :schoolId AND staffScanId = :staffScanId")
    void updateStaffEnrollmentData(String staffScanId, String schoolId, long timeStamp, String name, String designation, String date, long updatedAt, String remarks, String image, String extra);

    @Query("UPDATE staff_master SET outTimeDateTime = :current WHERE staffScanId = :schoolID")
    void updateStaffEnrollmentOutTime(String schoolID, long current);

    @Query("UPDATE staff_master SET isPresent = :synced, name = :name, nextDaydatetime = :current, selectedDate = :date, time = :time, email = :email, phone = :phone, updatedAt = :updatedAt, address = :address, remarks = :remarks, inTime = :inTime, outTime = :outTime, extra = :extra, designation = :designation, wbData = :image WHERE staffScanId = :staffScanId AND school_id = :schoolId")
    void updateStaffEnrollment(String staffScanId, String schoolId,long synced, String name, String current, String date, String time, String email,String phone, long updatedAt, String address, String remarks, String inTime, String outTime, String extra, String designation, String image);

    @Query("UPDATE student_enrollment_list_table SET updatedAt = :updatedAt, first_name = :firstName, last_name = :lastName, u_student_class_id = :classId, section_id = :sectionId, roll_no = :rollNo, gender = :gender, dob = :dob, father_name = :fatherName, mother_name = :motherName, phone = :phone, status = :status, enroll_time = :enrollTime, image_blob = :image, remarks = :remarks, address = :address, extra = :extra WHERE id = :studentId AND school_id = :schoolId")
    void updateStudentEnrollment(String studentId, String schoolId, long updatedAt, String firstName, String lastName, String classId, int sectionId, String rollNo, String gender, String dob, String fatherName, String motherName, String phone, int status, long enrollTime, String image, String remarks, String address, String extra);


    //update sync state of a staff record transaction
    @Query("UPDATE staff_record_transaction_table SET sync = :synced WHERE schoolId = :schooID AND _id = :id")
    void updateStaffEnrollmentOffline(String schooID, long id, String synced);

}
