/*
 * Declares the Room data access methods the app uses to read and write its local tables: class
 * sections, student and staff enrollment lists, attendance transactions, periods and logins. Every
 * insert uses REPLACE, so writing a row whose key already exists swaps in the new row instead of
 * failing. The UPDATE methods keep enrollment and section rows in step with attendance and
 * face-enrollment state, matching rows on uuid, school_class_id, school_id or organization_id. The
 * SELECT EXISTS methods let a caller test for a row before inserting or updating it. Queries
 * returning LiveData are re-run and re-emitted by Room when the tables they read change, while the
 * other methods return at once with a value, a row count or nothing.
 */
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

/**
 * Room generates the implementation of this interface, which is reached through
 * ApplicationRoomDatabase.wordDao(). Methods that do not return LiveData run synchronously, and
 * since the database builder does not allow main-thread queries, Room throws if they are called on
 * the main thread.
 */
@Dao
public interface ApplicationDao {

    //student attendance
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStuddentAttendanceSubjectTable(Classes classes);

    //student attendance Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStuddentAttendanceTransactionTable(StudentAttendanceTransactionTable attendanceTransactionTable);

    /**
     * A staff transaction whose primary key matches an existing row deletes that row and inserts
     * this one, so writing the same key twice overwrites instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStaffAttendanceTransaction(StaffAttendanceTransactionTable attendanceTransactionTable);

    /**
     * Writes one student_attendance_list_table row; checkInDbStudentAttendanceListExists tests the
     * same uuid and date pair.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentAttendance(StudentAttendanceListTable studentAttendanceListTable);


    /**
     * Room inserts the whole list inside one transaction, so if one insert throws, none of the
     * rows are kept; an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentAttendanceList(List<Classes> classes);


    /**
     * Adds one enrollment row; the UPDATE methods below then change its presence, time and face
     * fields in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentEnrollmentListTable(StudentEnrollmentTable studentEnrollmentTable);

    /**
     * LoginTable rows live in user_login_table, which geCurrentLogin reads; insertLoginTable
     * writes the other login table.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoLoginTable(LoginTable loginTable);

    //student Enrollment
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentEnrollmentListClassSectionTable(OrganizationSection organizationSection);

    //student Enrollment
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStudentEnrollmentListDataTable(StudentClassEnrollmentList studentClassEnrollmentList);

    //staff enrollment
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIntoStaffEnrollment(StaffEnrollmentTable staffEnrollmentTable);

    /**
     * LoginTableLocal rows live in login_table, which getLoginDetails, updateLoginpassword and the
     * login EXISTS checks read.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLoginTable(LoginTableLocal loginTable);


    @Delete
    void deleteStaffAttendanceTransaction(StudentAttendanceTransactionTable attendanceTransactionTable);


    /**
     * Period rows written here are later flagged by updatePeriodTable and updateSyncPeriodTable
     * and listed by getAllPeriods.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPeriodTable(PeriodTable periodTable);

    /**
     * Room binds arguments by :name, not by position, so the Java parameter order (schoolClassId
     * is fourth) need not follow the SET list. Every listed column is overwritten on all rows with
     * that school_class_id.
     */
    @Query("UPDATE OrganizationSection SET class_name = :className, section = :section, class_section = :classSection, total = :total, enrolled = :enrolled, attended = :attended, enrolled_percentage = :enrolledPercentage, attended_percentage = :attendedPercentage, color_code = :colorCode, status = :status WHERE school_class_id = :schoolClassId")
    void updateClassSection(String className, int section, String classSection, int schoolClassId, int total, int enrolled, String attended, int enrolledPercentage, String attendedPercentage, String colorCode, String status);


    /**
     * Sets presence and time for every student of the class section and school at once, not for
     * one student.
     */
    @Query("UPDATE student_enrollment_list_table SET is_present = :isPresent, io_time = :ioTime WHERE school_class_id = :classSectionId AND school_id = :schoolId")
    void updateStudentEnrollmentForPeriod(int isPresent, String ioTime, int classSectionId, int schoolId);


    /**
     * time LIKE :date || '%' is a prefix match: with :date "D", a row whose time is "D 10:30"
     * matches, so only that day's rows for the period and class are changed.
     */
    @Query("UPDATE period_table SET attendance_taken = :attendanceTaken, sync = :sync WHERE period_id = :periodId AND class_id = :classId AND time LIKE :date || '%'")
    void updateSyncPeriodTable(int attendanceTaken, int sync, int periodId, String classId, String date);


    /**
     * Uses the same row match as updateSyncPeriodTable and also records timetaken.
     */
    @Query("UPDATE period_table SET attendance_taken = :attendanceTaken, timetaken = :timeTaken, sync = :sync WHERE period_id = :periodId AND class_id = :classId AND time LIKE :date || '%'")
    void updatePeriodTable(int attendanceTaken, int timeTaken, int sync, int periodId, String classId, String date);


    /**
     * Only period_id changes; updateAllStudentClassSectionTable can set it together with attended
     * and AI mode.
     */
    @Query("UPDATE OrganizationSection SET period_id = :periodId WHERE school_class_id = :classID")
    void updateClassSectionPeriod(int classID, int periodId);

    /**
     * Narrower than updateClassSection: only the enrollment counts change, and the row must also
     * match school_id.
     */
    @Query("UPDATE OrganizationSection SET enrolled = :enrolled, enrolled_percentage = :enrolledPercentage, total = :total WHERE school_class_id = :classSectionId AND school_id = :schoolId")
    void updateClassSectionEnrollment(String classSectionId, int enrolled, int enrolledPercentage, int total, String schoolId);

    /**
     * The percentage and attended values are stored as passed; SQL does no arithmetic on them, so
     * the caller must derive them.
     */
    @Query("UPDATE OrganizationSection SET attended_percentage = :percentage, attended = :attended, enrolled = :enrolled WHERE school_class_id = :classSectionId")
    void updateClassSectionLocalAttendancePercentage(String classSectionId, String percentage, String attended, int enrolled);



    /**
     * Matches on uuid alone, so a uuid present in several classes or schools is updated in each of
     * them. isPresent is bound as a String here, while other updates bind an int to the same
     * column.
     */
    @Query("UPDATE student_enrollment_list_table SET io_time = :ioTime, is_present = :isPresent WHERE uuid = :uuid")
    void updateAllStudentEnrollmentTable(String uuid, String ioTime, String isPresent);

    /**
     * Sets the attended text, period and AI mode in one statement; the boolean is stored by SQLite
     * as 1 or 0.
     */
    @Query("UPDATE OrganizationSection SET attended = :attended, period_id = :periodId, isAIMode = :aiMode WHERE school_class_id = :schoolClassId")
    void updateAllStudentClassSectionTable(String attended, int schoolClassId, int periodId, boolean aiMode);

    /**
     * Binding is by name, so scholID is compared with uuid and secId with school_id, whatever the
     * parameter names suggest.
     */
    @Query("UPDATE student_enrollment_list_table SET is_present = :pChecked, io_time = :sDate WHERE uuid = :scholID AND school_class_id = :classID AND school_id = :secId")
    void updateStudentEnrollmentLocalVal(int pChecked, String scholID, String classID, String secId, String sDate);

    /**
     * Builds io_time in SQL by joining the two parts with one space, so sDate "D" and time "09:30"
     * give "D 09:30".
     */
    @Query("UPDATE student_enrollment_list_table SET io_time = :sDate || ' ' || :time WHERE school_id = :schoolID AND uuid = :scholID AND school_class_id = :classID ")
    void updateTimeStamp(String schoolID, String scholID, String classID, String time, String sDate);

    /**
     * timeStamp is a long written into io_time while sTime is a String written into in_time;
     * staffScanId is compared with uuid.
     */
    @Query("UPDATE staff_enrollment_list_table SET is_present = :pChecked, io_time = :timeStamp, in_time = :sTime WHERE organization_id = :schoolID AND uuid = :staffScanId ")
    void updateStaffEnrollmentLocalVal(int pChecked, String staffScanId, long timeStamp, String sTime, String schoolID);

    /**
     * Returns the count of changed rows, so 0 means no row had that uuid and school_class_id.
     * policyId is stored in column2.
     */
    @Query("UPDATE student_enrollment_list_table SET is_face_enrolled = :isFaceEnrolled, enrollLocal = :enrollLocal, local_image_path = :imagePath, local_dat_path = :datPath, templatePath = :templatePath, photoId = :photoId, column2 = :policyId WHERE uuid = :uuid AND school_class_id = :classSectionId ")
    int updateStudentEnrollOffline(String isFaceEnrolled, String enrollLocal, String imagePath, String datPath, String uuid, String classSectionId, String templatePath, String photoId, String policyId);

    /**
     * Overload without the Aadhaar flag, which Room accepts because the parameter lists differ;
     * the template string goes into base64ImageString and policyId into column2.
     */
    @Query("UPDATE staff_enrollment_list_table SET is_enrolled = :isEnrolled, is_Local_enrolled = :localEnrolled, local_image_path = :imagePath, base64ImageString = :template, local_dat_path = :datPath, camera_config = :cameraConfig, photoId = :photoId, column2 = :policyId WHERE uuid = :uuid ")
    void updateStaffEnrollOffline(String isEnrolled, String localEnrolled, String imagePath, String template, String datPath, String cameraConfig, int uuid, String photoId, String policyId);

    /**
     * Same row and columns as the overload above, plus is_aadhar_verified, which is stored as 1 or
     * 0.
     */
    @Query("UPDATE staff_enrollment_list_table SET is_enrolled = :isEnrolled, is_Local_enrolled = :localEnrolled, local_image_path = :imagePath, base64ImageString = :template, local_dat_path = :datPath, camera_config = :cameraConfig, photoId = :photoId, column2 = :policyId, is_aadhar_verified = :aadharVerified WHERE uuid = :uuid ")
    void updateStaffEnrollOffline(String isEnrolled, String localEnrolled, String imagePath, String template, String datPath, String cameraConfig, int uuid, String photoId, String policyId, boolean aadharVerified);

    /**
     * Matches on uuid, school and class, touches only the two enrollment flags and returns how
     * many rows changed.
     */
    @Query("UPDATE student_enrollment_list_table SET is_face_enrolled = :pEnrolled, enrollLocal = :read WHERE  uuid = :id AND school_id = :scholID AND school_class_id = :classID ")
    int updateTwinStudentEnrollOffline(String pEnrolled, String id, String scholID, String classID, String read);

    /**
     * Matches on uuid alone, so every row sharing that uuid gets the flags; the returned count
     * tells how many did.
     */
    @Query("UPDATE student_enrollment_list_table SET is_face_enrolled = :isFaceEnrolled, enrollLocal = :enrollLocal WHERE uuid = :uuid ")
    int updateStudentLocalEnrollOffline(String isFaceEnrolled, String uuid, String enrollLocal);

    /**
     * Returns null when no row matches; if several match, Room reads only the first.
     */
    @Query(value = "SELECT face_image_object FROM student_enrollment_list_table WHERE uuid = :id AND school_id = :schoolId")
    String getImageObject(String id, int schoolId);

    /**
     * Stores a student's face image key, matching school, district, class and uuid, while
     * getImageObject reads it back by uuid and school only.
     */
    @Query("UPDATE student_enrollment_list_table SET face_image_object = :objectKey WHERE school_id = :schoolId AND district_id = :districtId AND school_class_id = :classSectionId AND uuid = :uuid")
    void updateImage(String objectKey, String schoolId, String districtId, String classSectionId, String uuid);

    /**
     * Forces is_present to 0 and returns how many rows changed; unlike most student updates it
     * matches the studentId column, not uuid.
     */
    @Query("UPDATE student_enrollment_list_table SET is_present = 0 WHERE school_id = :scholID AND studentId = :id AND school_class_id = :classID ")
    int updateStudentAttendance(Integer id, String scholID, String classID);

    /**
     * Both values are strings and are stored exactly as the caller passes them.
     */
    @Query("UPDATE student_enrollment_list_table SET is_present = :isPresent, io_time = :ioTime WHERE uuid = :uuid AND school_class_id = :classSectionId")
    void updateStudentAttendanceOffline(String isPresent, String uuid, String classSectionId, String ioTime);

    /**
     * The dat counterpart of getImageObject, giving null when no row matches.
     */
    @Query(value = "SELECT face_dat_object FROM student_enrollment_list_table WHERE uuid = :uuid AND school_id = :schoolId")
    String getDatObject(String uuid, int schoolId);

    /**
     * Pairs with getDatObject: the write matches four columns, the read only two.
     */
    @Query("UPDATE student_enrollment_list_table SET face_dat_object = :objectKey WHERE school_id = :schoolId AND district_id = :districtId AND school_class_id = :classSectionId AND uuid = :uuid")
    void updateDat(String objectKey, String schoolId, String districtId, String classSectionId, String uuid);

    /**
     * EXISTS yields 1 or 0, which Room maps to true or false; true means the section's stored
     * group stamp equals timeStamp exactly, as written by updateGroupDat.
     */
    @Query(value = "SELECT EXISTS(SELECT * FROM OrganizationSection WHERE school_id = :schoolId AND school_class_id = :classSectionId AND groupDatUpdatedTimeStamp = :timeStamp)")
    boolean getGroupDatExistsInDB(String schoolId, String classSectionId, String timeStamp);

    /**
     * True when any section of the school holds this staff group stamp; updateGroupDatStaff writes
     * it on all of them.
     */
    @Query(value = "SELECT EXISTS(SELECT * FROM OrganizationSection WHERE school_id = :schoolId AND groupDatUpdatedTimeStampStaff = :timeStamp)")
    boolean getGroupDatExistsInDBStaff(String schoolId, String timeStamp);

    /**
     * Writes the stamp that getGroupDatExistsInDB compares against, for one class section.
     */
    @Query("UPDATE OrganizationSection SET groupDatUpdatedTimeStamp = :timeStamp WHERE school_id = :schoolId AND school_class_id = :classSectionId")
    void updateGroupDat(String timeStamp, String schoolId, String classSectionId);

    /**
     * Writes the staff stamp on every section row of the school, not on a single section.
     */
    @Query("UPDATE OrganizationSection SET groupDatUpdatedTimeStampStaff = :timeStamp WHERE school_id = :schoolId")
    void updateGroupDatStaff(String timeStamp, String schoolId);

    /**
     * Binding is by name, so studentId is compared with school_class_id and classID with
     * school_id; the stamp is bound as a long, while updateGroupDat binds a String to the same
     * column.
     */
    @Query("UPDATE OrganizationSection SET groupDatUpdatedTimeStamp = :time WHERE school_class_id = :studentId AND school_id = :classID")
    void getUpdatedGroupDat( String studentId,long time, String classID);


    /**
     * Staff rows are matched on organization_id, the staff counterpart of school_id, with uuid
     * bound as a long.
     */
    @Query("UPDATE staff_enrollment_list_table SET face_dat_object = :objectKey WHERE organization_id = :schoolId AND district_id = :districtId AND uuid = :uuid ")
    void updateStaffDat(String objectKey, String schoolId, String districtId, long uuid);

    /**
     * True only when one enrollment row matches all four keys.
     */
    @Query(value = "SELECT EXISTS(SELECT * FROM student_enrollment_list_table WHERE uuid = :uuid AND school_id = :schoolId AND district_id = :districtId AND school_class_id = :classSectionId)")
    boolean checkInDbStudentAttendanceExists(String uuid, int schoolId, int districtId, int classSectionId);

    /**
     * Reads io_time from the first matching row, or null when none matches.
     */
    @Query(value = "SELECT io_time FROM student_enrollment_list_table WHERE uuid = :uuid AND school_id = :schoolId")
    String getStudentAttendanceTimeRecord(String uuid, int schoolId);

    /**
     * Unlike updateStudentAttendance, this writes any is_present value and matches on uuid.
     */
    @Query("UPDATE student_enrollment_list_table SET is_present = :isPresent WHERE school_class_id = :classSectionId AND uuid = :uuid")
    void updateMarkAsAbsent(String classSectionId, int isPresent, String uuid);


    /**
     * Reads is_present as an int from the first matching row only.
     */
    @Query(value = "SELECT is_present FROM student_enrollment_list_table WHERE uuid = :uuid AND school_id = :schoolId")
    int getIsStudentPresent(String uuid, int schoolId);

    /**
     * Room runs LiveData queries on a background executor and emits a fresh list each time
     * student_attendance_transaction_table changes while an observer is active.
     */
    @Query(value = "SELECT * FROM student_attendance_transaction_table WHERE school_id = :schoolID ")
    LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransaction(String schoolID);

    //get all the classes for attendance
    @Query("Select * from class_section_table_attendance ORDER BY classAttendanceSectionId DESC")
    LiveData<List<StudentAttendanceClassSection>> getAllSubjects();

    /**
     * Descending name order sorts names from Z to A; there is no school filter.
     */
    @Query("Select * from staff_enrollment_list_table ORDER BY name DESC")
    LiveData<List<StaffEnrollmentTable>> getAllStaffMembers();

    /**
     * The status argument is compared with column1; results are sorted A to Z by name.
     */
    @Query("SELECT * FROM staff_enrollment_list_table WHERE organization_id = :schoolId AND district_id = :districtId AND column1 = :status ORDER BY name ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMembersList(String schoolId, String districtId, String status);

    /**
     * Filters on is_enrolled, whereas getAllEnrolledStaffMembers filters on is_Local_enrolled.
     */
    @Query("SELECT * FROM staff_enrollment_list_table WHERE is_enrolled = :isEnrolled AND organization_id = :schoolId AND column1 = :status ORDER BY name ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffAttendanceMemebers(String isEnrolled, String schoolId, String status);


    /**
     * Leaves out the staffId member and anyone whose io_time starts with date. IFNULL turns a null
     * io_time into an empty string, so staff with no io_time are compared instead of being
     * dropped, as a plain NULL NOT LIKE would do.
     */
    @Query("SELECT * FROM staff_enrollment_list_table WHERE organization_id = :schoolId AND uuid != :staffId AND IFNULL(io_time, '') NOT LIKE :date || '%' ORDER BY name ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListDataLeaves(String schoolId, String staffId, String date);

    /**
     * Emits the single row, or null when the uuid is absent.
     */
    @Query("SELECT * FROM staff_enrollment_list_table WHERE uuid = :staffId LIMIT 1")
    LiveData<StaffEnrollmentTable> getAllEnrolledPeerStaffAttendanceMemebers(String staffId);

    /**
     * Matches local face-enrollment state together with school, district and status.
     */
    @Query("SELECT * FROM staff_enrollment_list_table WHERE is_Local_enrolled = :localEnrolled AND organization_id = :schoolId AND district_id = :districtId AND column1 = :status ORDER BY name ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMembers(String localEnrolled, String schoolId, String districtId, String status);

    /**
     * All staff of one school, with no status filter.
     */
    @Query("SELECT * FROM staff_enrollment_list_table WHERE organization_id = :schoolId ORDER BY name ASC")
    LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMembersSchools(String schoolId);

    /**
     * reason != '' also drops rows whose reason is NULL, because a comparison with NULL is never
     * true in SQL.
     */
    @Query("Select * from staff_transaction_table WHERE organization_id = :schooID AND reason != '' ORDER BY reason DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllStaffTransactionList(String schooID);

    /**
     * isPeer is an int flag; the newest rows by the date column come first.
     */
    @Query("Select * from staff_transaction_table WHERE staffId = :staffId AND isPeer = :isPeer ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionList(String staffId, int isPeer);

    /**
     * Applies the same peer filter across a whole school instead of one staff member.
     */
    @Query("Select * from staff_transaction_table WHERE organization_id = :schoolId AND isPeer = :isPeer  ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionListPeer(String schoolId, int isPeer);

    /**
     * Passing false lists the school's transactions not yet synced; updateStaffAttendanceSync
     * changes the flag one row at a time.
     */
    @Query("Select * from staff_transaction_table WHERE organization_id = :schoolId  AND isSynced =:synced ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllPendingSchoolStaffDataTransactionList(String schoolId, boolean synced);

    /**
     * Same as the query above, but across every school.
     */
    @Query("Select * from staff_transaction_table WHERE  isSynced =:synced ORDER BY date DESC")
    LiveData<List<StaffAttendanceTransactionTable>> getAllPendingStaffTransactionList( boolean synced);


    /**
     * Every section row, unfiltered.
     */
    @Query(value = "SELECT * from OrganizationSection")
    LiveData<List<OrganizationSection>> getAllClassesMasters();

    @Query(value = "SELECT * from OrganizationSection WHERE school_id = :scholId ")
    LiveData<List<OrganizationSection>> getAllClassesForPeriod(String scholId);

    /**
     * Newest periods first by the time column.
     */
    @Query("Select * from period_table WHERE attendance_taken = :attendanceTaken ORDER BY time DESC")
    LiveData<List<PeriodTable>> getAllPeriods(int attendanceTaken);

    /**
     * Every returned row shares the school_class_id it is sorted on, so SQLite decides the order
     * within the result.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_id = :scholId AND school_class_id = :classId ORDER BY school_class_id DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledList(String scholId, String classId);

    /**
     * Emits the whole section row, which carries isAIMode, or null when no section matches.
     */
    @Query("Select * from OrganizationSection WHERE school_class_id = :classSectionId AND school_id = :schoolId LIMIT 1")
    LiveData<OrganizationSection> getIsAIModeEnabled(int classSectionId, String schoolId);

    /**
     * getIsAIModeEnabled's LiveData re-emits after this update because the table changed.
     */
    @Query("UPDATE OrganizationSection SET isAIMode = :enabled WHERE school_class_id = :classSectionId AND school_id = :schoolId")
    void updateEnableAiMode(boolean enabled, int classSectionId, String schoolId);


    /**
     * No enrollLocal filter, unlike getAllEnrolledLocal; schoolId is bound as an int here.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId AND school_class_id = :classId ORDER BY name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllTwinEnrolledLocal(int schoolId, String classId);

    /**
     * Students of one section in the given local-enrollment state, sorted Z to A by name.
     */
    @Query("Select * from student_enrollment_list_table WHERE enrollLocal = :enrollLocal AND school_class_id = :classSectionId AND school_id = :schoolId AND district_id = :districtId ORDER BY name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledLocal(String enrollLocal, String classSectionId, String schoolId, String districtId);

    /**
     * Same filter as getAllEnrolledLocal, but across all sections of a school and district.
     */
    @Query("Select * from student_enrollment_list_table WHERE enrollLocal = :enrollLocal AND school_id = :schoolId AND district_id = :districtId ORDER BY name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllTotalEnrolledStudents(String enrollLocal, String schoolId, String districtId);

    /**
     * One argument is compared with two columns, so a row matches when either sno or userType
     * equals it.
     */
    @Query("Select * from OrganizationSection WHERE school_id = :schoolId AND (sno = :sno OR userType = :sno) AND status = :status")
    LiveData<List<OrganizationSection>> getAllClasses(String schoolId, String sno, String status);

    /**
     * TIME() pulls the clock part out of io_time; a missing or unparsable io_time gives NULL,
     * which SQLite sorts last in this descending order.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_id = :schoolId ORDER BY TIME(io_time) DESC")
    LiveData<List<StudentEnrollmentTable>> getAllStudentsList(String schoolId);

    /**
     * Section roster filtered on column1 status, sorted Z to A by name.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_class_id = :classSectionId AND school_id = :schoolId AND column1 = :status ORDER BY name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsList(String classSectionId, String schoolId, String status);

    /**
     * Uses the same filter and order as getAllEnrolledStudentsList.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_class_id = :classSectionId AND school_id = :schoolId AND column1 = :status ORDER BY name DESC")
    LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsListLeaves(String classSectionId, String schoolId, String status);


    /**
     * In ascending TIME(io_time) order, rows with a missing or unparsable time give NULL and come
     * first.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_class_id = :classSectionId AND is_face_enrolled = :isFaceEnrolled AND column1 = :status ORDER BY TIME(io_time) ASC")
    LiveData<List<StudentEnrollmentTable>> getAllStudentListEnrolled(int classSectionId, String isFaceEnrolled, String status);



    /**
     * Keeps rows whose is_present equals the given value.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_class_id = :classSectionId AND is_present = :isPresent AND is_face_enrolled = :isFaceEnrolled AND column1 = :status ORDER BY TIME(io_time) ASC")
    LiveData<List<StudentEnrollmentTable>> getAllStudentList(int classSectionId, String isPresent, String isFaceEnrolled, String status);


    /**
     * The opposite presence filter to getAllStudentList; rows with a NULL is_present are also
     * excluded, because the != comparison gives NULL.
     */
    @Query("Select * from student_enrollment_list_table WHERE school_class_id = :classSectionId AND is_present != :isPresent AND is_face_enrolled = :isFaceEnrolled AND column1 = :status ORDER BY TIME(io_time) ASC")
    LiveData<List<StudentEnrollmentTable>> getAllPresentAttendanceStudentList(int classSectionId, String isPresent, String isFaceEnrolled, String status);


    /**
     * The sort column is already fixed by the filter, so the order within the result is left to
     * SQLite.
     */
    @Query("Select * from student_attendance_transaction_table WHERE school_id = :schoolId AND class_section_id = :classId ORDER BY class_section_id ASC")
    LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransactionFromClasses(String schoolId, String classId);


    /**
     * Returns the same rows as getAllStudentAttendanceTransaction.
     */
    @Query("Select * from student_attendance_transaction_table WHERE school_id = :schoolId")
    LiveData<List<StudentAttendanceTransactionTable>> getAllStaffAttendanceTransactionFromSchool(String schoolId);


    /**
     * Classes rows, highest StudentAttendanceListId first.
     */
    @Query("Select * from class_student_attendance_list ORDER BY StudentAttendanceListId DESC")
    LiveData<List<Classes>> getAllAttendanceClassSection();


    /**
     * The classId argument is compared with uuid, and date is compared by equality, so it must
     * match exactly, not as a prefix.
     */
    @Query("Select * from student_attendance_list_table WHERE uuid = :classId AND date = :date ORDER BY date DESC")
    LiveData<List<StudentAttendanceListTable>> getAllAttendanceStudentListClone(int classId, String date);


    /**
     * Deletes by primary key, like deleteStaffAttendanceTransaction.
     */
    @Delete
    void deleteAttendanceTransaction(StudentAttendanceTransactionTable attendanceTransactionTable);

    /**
     * Empties staff_transaction_table, unsynced rows included.
     */
    @Query("Delete from staff_transaction_table ")
    void deleteAllAttendanceTransaction();

    /**
     * Clears every student enrollment row; rows return only through new inserts.
     */
    @Query("DELETE FROM student_enrollment_list_table")
    void deleteAllStudentTable();

    /**
     * Clears all section rows, which also drops the group stamps and AI mode flags stored on them.
     */
    @Query("DELETE FROM OrganizationSection")
    void deleteAllClasses();
    //delete all staff
    @Query("DELETE FROM staff_enrollment_list_table")
    void deleteAllStaff();

    /**
     * Latest login_table row for the user, by highest loginId, or null when none exists.
     */
    @Query("Select * from login_table WHERE user_id = :username ORDER BY loginId DESC LIMIT 1")
    LiveData<LoginTableLocal> getLoginDetails(String username);


    //Query to fetch all the ilogin details
    @Query("Select * from user_login_table WHERE username = :username AND password = :userPassword  ORDER BY UserLoginId DESC LIMIT 1")
    LiveData<LoginTable> geCurrentLogin(String username, String userPassword);

    //update clear pass
    @Query("UPDATE login_table SET pin = :pin WHERE user_id = :userId AND pin = :oldPin")
    int updateLoginpassword(String userId, String oldPin, String pin);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM login_table WHERE user_id = :loginId AND pin = :password)")
    boolean checkILoginPasswordExistsInDB(String loginId, int password);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM OrganizationSection WHERE school_class_id = :schoolClassId AND school_id = :schoolId AND sno = :sno)")
    boolean checkInDbExists(int schoolClassId, String schoolId, String sno);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM OrganizationSection WHERE  school_class_id = :u_class_id)")
    boolean checkInDbAttendanceSectionClassesExists(String u_class_id);


    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_attendance_transaction_table WHERE id = :id)")
    boolean checkInDbAttendanceTransactionExists(String id);


    //check in db
    @Query("SELECT EXISTS(SELECT * FROM class_student_attendance_list WHERE school_class_section_id = :id)")
    boolean checkInDbStudentAttendanceClassesExists(String id);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_attendance_list_table WHERE uuid = :id AND date = :date)")
    boolean checkInDbStudentAttendanceListExists(String id,String date);


    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_enrollment_list_table WHERE enrolled_date = :enrolledDate AND uuid = :uuid AND is_face_enrolled = :isFaceEnrolled AND school_id = :schoolId AND district_id = :districtId)")
    boolean checkInDbStudentRecordTimeStampExists(String enrolledDate, String uuid, int isFaceEnrolled, int schoolId, int districtId);
    //check in db
    @Query("SELECT EXISTS(SELECT * FROM staff_enrollment_list_table WHERE uuid = :uuid AND organization_id = :schoolId AND district_id = :districtId)")
    boolean checkInDbStaffRecordExistsInDbExists(long uuid, int schoolId, int districtId);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM staff_transaction_table WHERE selectedDate = :date AND date = :timeStamp AND staffId = :staffId AND organization_id = :schoolId AND punchTypeId = :punchTypeId)")
    boolean checkInDbStaffRecordTimeStampExists(String date,long timeStamp, String staffId,int schoolId,int punchTypeId);
    //check in db
    @Query("SELECT EXISTS(SELECT * FROM login_table WHERE user_id = :loginId AND pin = :password)")
    boolean checkILoginExistsInDB(String loginId, String password);

    //check in db
    @Query("SELECT EXISTS(SELECT * FROM student_enrollment_list_table WHERE uuid = :id AND enrolled_date = :date AND io_time = :timestamp)")
    boolean checkInStudentAttendanceRecordExistsInDb(String timestamp,String id,String date);

    //check current state
    @Query(value = "SELECT is_present FROM staff_enrollment_list_table WHERE uuid = :uuid AND organization_id = :schoolId")
    String getIsPresent(long uuid, int schoolId);

    //check current state
    @Query(value = "SELECT in_time FROM staff_enrollment_list_table WHERE uuid = :uuid AND organization_id = :schoolId")
    String getInTime(long uuid, int schoolId);

    //get current out time
    @Query(value = "SELECT out_time FROM staff_enrollment_list_table WHERE uuid = :uuid AND organization_id = :schoolId")
    String getOutTime(long uuid, int schoolId);

    /**
     * One time value fills in_time, out_time and io_time; returns the number of rows changed.
     */
    @Query("UPDATE staff_enrollment_list_table SET is_present = :isPresent, in_time = :time, out_time = :time, io_time = :time WHERE uuid = :uuid")
    int ReserStaffAttendance(Long uuid, String isPresent, String time);


    /**
     * Staff counterpart of getDatObject, matched on organization_id.
     */
    @Query(value = "SELECT face_dat_object FROM staff_enrollment_list_table WHERE uuid = :uuid AND organization_id = :schoolId")
    String getStaffDatObject(String uuid, int schoolId);


    /**
     * Reads datfile from student_attendance_list_table, with the school id bound as a String.
     */
    @Query(value = "SELECT datfile FROM student_attendance_list_table WHERE uuid = :id AND school_id = :schoolId")
    String getStaffDatObjectTimestamp(String id, String schoolId);


    /**
     * Staff face image key, or null when no row matches.
     */
    @Query(value = "SELECT face_image_object FROM staff_enrollment_list_table WHERE uuid = :uuid AND organization_id = :schoolId")
    String getStaffImageObject(String uuid, int schoolId);


    /**
     * Writes what getStaffImageObject reads; the write also matches the district.
     */
    @Query("UPDATE staff_enrollment_list_table SET face_image_object = :objectKey WHERE organization_id = :schoolId AND district_id = :districtId AND uuid = :uuid")
    void updateStaffImage(String objectKey, String schoolId, String districtId, long uuid);


    //update presence and punch times of a staff member
    @Query("UPDATE staff_enrollment_list_table SET is_present = :isPresent, io_time = :ioTime, in_time = :inTime, out_time = :outTime, isNextDay = :isNextDay WHERE uuid = :uuid AND organization_id = :schoolId")
    void updateStaffAttendanceOffline(String isPresent, String uuid, String schoolId, String ioTime, String inTime, String outTime, int isNextDay);


    //update sync state of a staff attendance transaction
    @Query("UPDATE staff_transaction_table SET isSynced = :synced WHERE staffTransactionId = :id")
    void updateStaffAttendanceSync(boolean synced, int id);


/**
 * The long current is stored in in_time; staffScanId is compared with uuid in every school.
 */
@Query("UPDATE staff_enrollment_list_table SET in_time = :current WHERE uuid = :staffScanId")
void updateStaffEnrollmentInTime(String staffScanId, long current);

/**
 * is_present is compared with the text '0'. A staff member is kept when io_time starts with date,
 * status equals designation and in_time is at or before inTime, and staffId itself is left out.
 */
@Query("SELECT * FROM staff_enrollment_list_table WHERE is_present = '0' AND organization_id = :schoolId AND uuid != :staffId AND io_time LIKE :date || '%' AND status = :designation AND in_time <= :inTime ORDER BY name ASC")
LiveData<List<StaffEnrollmentTable>> getstaffAbsentessInTime(String schoolId, String staffId, String date, String designation, long inTime);

/**
 * IFNULL lets a staff member with no in_time be compared with inTime instead of being dropped by
 * NULL logic.
 */
@Query("SELECT * FROM staff_enrollment_list_table WHERE is_enrolled = :isEnrolled AND organization_id = :schoolId AND IFNULL(in_time, '') = :inTime AND column1 = :status")
LiveData<List<StaffEnrollmentTable>> getStaffAbsentess(String isEnrolled, int schoolId, String inTime, String status);


    //update all the record
    @Query("UPDATE staff_enrollment_list_table SET io_time = :updatedAt,column3 =:remarks,image =:image,in_time =:timeStamp,name =:name,status =:designation,enrolled_date =:date,column4 =:extra WHERE organization_id = :schoolId AND uuid = :staffScanId")
    void updateStaffEnrollmentData(String staffScanId, String schoolId, long timeStamp, String name, String designation, String date, long updatedAt, String remarks, String image, String extra);

    /**
     * The argument named schoolID is compared with uuid, so it has to carry the staff uuid.
     */
    @Query("UPDATE staff_enrollment_list_table SET out_time = :current WHERE uuid = :schoolID")
    void updateStaffEnrollmentOutTime(String schoolID, long current);

    /**
     * Overwrites all listed columns of the row with this uuid; columns not listed keep their
     * values.
     */
    @Query("UPDATE staff_enrollment_list_table SET name = :name, gender = :gender, enrollmentNo = :enrollmentNo, is_enrolled = :isEnrolled, camera_config = :cameraConfig, enrolled_date = :enrolledDate, in_time = :inTime, out_time = :outTime, is_present = :isPresent, image = :image, datfile = :datfile, column1 = :status, face_image_object = :faceImageObject, face_dat_object = :faceDatObject, emailId = :emailId, mobileNumber = :mobileNumber WHERE uuid = :uuid")
    void updateStaffEnrollment(String name, String gender, long enrollmentNo, String isEnrolled, String cameraConfig, String enrolledDate, String inTime, String outTime, String isPresent, long uuid, String image, String datfile, String status, String faceImageObject, String faceDatObject, String emailId, String mobileNumber);

    /**
     * Also rewrites school_class_id, so it can move a student row to another section; the section
     * counters in OrganizationSection are not changed here.
     */
    @Query("UPDATE student_enrollment_list_table SET name = :name, gender = :gender, roll_number = :rollNumber, is_twin = :isTwin, twin_uuid = :twinUuid, is_face_enrolled = :isFaceEnrolled, is_present = :isPresent, enrolled_date = :enrolledDate, face_image = :faceImage, face_dat = :faceDat, column1 = :status, io_time = :ioTime, school_class_id = :schoolClassId, enrollmentNo = :enrollmentNo, column3 = :column3, column4 = :column4, column5 = :column5, mobile_number = :mobileNumber WHERE uuid = :uuid")
    void updateStudentEnrollment(String name, String gender, long rollNumber, String isTwin, String twinUuid, String isFaceEnrolled, int isPresent, String enrolledDate, String uuid, String faceImage, String faceDat, String status, String ioTime, int schoolClassId, long enrollmentNo, String column3, String column4, String column5, String mobileNumber);


    //update enrolment state of a staff member
    @Query("UPDATE staff_enrollment_list_table SET is_enrolled = :isEnrolled, is_Local_enrolled = :localEnrolled WHERE uuid = :uuid")
    void updateStaffEnrollmentOffline(String isEnrolled, long uuid, String localEnrolled);

}
