/*
 * Gives the app's screens one entry point to local storage: every method forwards its arguments
 * unchanged to the one AppicationRepository built in the constructor and returns whatever that
 * call returns. Insert methods return nothing. Read methods return either LiveData, whose value
 * observers receive later, or a plain boolean, int or String that the caller gets back within the
 * same call. As an AndroidViewModel it survives configuration changes, so screens that share the
 * instance keep the same repository.
 */
package com.calralio.riims.roomDB;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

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

public class ApplicationViewModel extends AndroidViewModel {
    /**
     * Set once in the constructor and never reassigned, so all calls through one ViewModel
     * instance go to the same repository object.
     */
    private AppicationRepository mRepository;
    private LiveData<List<LoginTableLocal>> mAllLoginTable;

    public ApplicationViewModel(Application application) {
        super(application);
        // The repository is built from the Application rather than an Activity, so it holds no
        // reference to a screen that the ViewModel may outlive.
        mRepository = new AppicationRepository(application);
    }

    /**
     * Stores a LoginTableLocal through insertLoginMasters; insertLoginUsers below stores the other
     * login type, LoginTable, through a different repository method.
     */
    public void insert(LoginTableLocal login) {
        mRepository.insertLoginMasters(login);
    }

    public void insertClassSectionList(OrganizationSection section) {
        mRepository.insertClassSectionList(section);
    }

    public void insertStudentEnrollmentList(StudentEnrollmentTable studentEnrollmentTable) {
        mRepository.insertStudentEnrollmentList(studentEnrollmentTable);
    }

    public void insertPeriodTable(PeriodTable periodTable) {
        mRepository.insertPeriodTable(periodTable);
    }

    public void insertLoginUsers(LoginTable loginTable) {
        mRepository.insertLoginTable(loginTable);
    }

    public void insertAttendanceList(StudentAttendanceListTable studentAttendanceListTable) {
        mRepository.insertStudentattendance(studentAttendanceListTable);
    }

    /**
     * Takes a single Classes from the staff subjectslist model. insertAttendanceStudentList takes
     * a list of that same type under its full name, but the two reach different repository
     * methods.
     */
    public void insertAttendanceClassSection(Classes classes) {
        mRepository.insertStudentattendanceClassesList(classes);
    }

    public void insertAttendanceStudentList(List<com.calralio.riims.models.staff.attendance.subjectslist.Classes> classesList) {
        mRepository.insertStudentattendanceList(classesList);
    }

    public void insertStaffEnrollmentList(StaffEnrollmentTable staffEnrollmentTable) {
        mRepository.insertStaffEnrollment(staffEnrollmentTable);
    }

    public void insertStudentEnrollmentListData(StudentClassEnrollmentList studentEnrollmentList) {
        mRepository.insertStudentEnrollmentListData(studentEnrollmentList);
    }

    public LiveData<List<OrganizationSection>> getAllClassMasters() {
        return mRepository.getAllClassesMasters();
    }

    /**
     * attendanceTaken is an int filter passed through as given; the result holds only PeriodTable
     * rows.
     */
    public LiveData<List<PeriodTable>> getAllPeriodList(int attendanceTaken) {
        return mRepository.getAllPeriods(attendanceTaken);
    }

    /**
     * classSectionId is an int while the three flag filters are Strings, not booleans.
     * getPresentStudentsAttendance takes the same four arguments in the same order.
     */
    public LiveData<List<StudentEnrollmentTable>> getAllStudents(int classSectionId, String isPresent, String isFaceEnrolled, String status) {
        return mRepository.getAllStudentList(classSectionId, isPresent, isFaceEnrolled, status);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTwinEnrolledStudents(int schoolId, String classId) {
        return mRepository.getAllTwinEnrolledStudents(schoolId, classId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentsEnrolled(int classSectionId, String isFaceEnrolled, String status) {
        return mRepository.getAllStudentListEnrolled(classSectionId, isFaceEnrolled, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffList(String localEnrolled, String schoolId, String districtId, String status) {
        return mRepository.getAllEnrolledStaffMemebers(localEnrolled, schoolId, districtId, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffList() {
        return mRepository.getAllStaffMemebers();
    }

    /**
     * This method and getAllEnrolledPeerAttendanceList call the same repository method with the
     * same arguments, so for equal inputs both yield the same data.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledAttendanceList(String isEnrolled, String schoolId, String status) {
        return mRepository.getAllEnrolledStaffAttendanceMemebers(isEnrolled, schoolId, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledPeerAttendanceList(String isEnrolled, String schoolId, String status) {
        return mRepository.getAllEnrolledStaffAttendanceMemebers(isEnrolled, schoolId, status);
    }

    /**
     * Returns one StaffEnrollmentTable for the staff id, not a list, so observers must handle a
     * value that may be absent.
     */
    public LiveData<StaffEnrollmentTable> getEnrolledPeerEmployee(String staffId) {
        return mRepository.getAllEnrolledPeerStaffAttendanceMemebers(staffId);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllAttendanceTransaction(String schoolId) {
        return mRepository.getAllStudentAttendanceTransaction(schoolId);
    }

    /**
     * Despite the Staff in its name, the LiveData carries StudentAttendanceTransactionTable rows,
     * the same element type as getAllAttendanceTransaction.
     */
    public LiveData<List<StudentAttendanceTransactionTable>> getAllStaffAttendanceTransactionFromSchool(String schoolId) {
        return mRepository.getAllStaffAttendanceTransactionFromSchool(schoolId);
    }

    /**
     * isPeer is an int flag here; getAllStaffAttendanceTransaction(String, int) takes the same
     * flag with a staff id instead of a school id.
     */
    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionPeer(String schoolId, int isPeer) {
        return mRepository.getAllStaffAttendanceTransactionListPeer(schoolId, isPeer);
    }

    /**
     * The two getAllStaffAttendanceTransaction overloads differ only in the type of their second
     * parameter. A boolean sends a school id to getAllPendingStaffDataTransactionList, while an
     * int sends a staff id to getAllStaffAttendanceTransactionList, so passing true or 1 picks a
     * different query.
     */
    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransaction(String schoolId, boolean transactionStatus) {
        return mRepository.getAllPendingStaffDataTransactionList(schoolId, transactionStatus);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransaction(String staffId, int isPeer) {
        return mRepository.getAllStaffAttendanceTransactionList(staffId, isPeer);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllPendingSchoolStaffDataTransactionList(String schoolId, boolean status) {
        return mRepository.getAllPendingSchoolStaffDataTransactionList(schoolId, status);
    }

    public LiveData<List<StudentAttendanceClassSection>> getAllSubjects() {
        return mRepository.getAllSubjects();
    }

    /**
     * Reads back the Classes type that insertAttendanceClassSection stores. getAllSubjects above
     * returns StudentAttendanceClassSection rows instead.
     */
    public LiveData<List<Classes>> getAttendanceClassSection() {
        return mRepository.getAllAttendanceClassSection();
    }

    /**
     * Argument order is school, district, status. getAllEnrolledStaffListDataLeaves takes the same
     * three Strings as date, staff, school, and a swap between them still compiles.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListData(String schoolId, String districtId, String status) {
        return mRepository.getAllEnrolledStaffMemebersList(schoolId, districtId, status);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentsList(String schoolId) {
        return mRepository.getAllStudentsList(schoolId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsList(String classSectionId, String schoolId, String status) {
        return mRepository.getAllEnrolledStudentsList(classSectionId, schoolId, status);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsListLeaves(String classSectionId, String schoolId, String status) {
        return mRepository.getAllEnrolledStudentsListLeaves(classSectionId, schoolId, status);
    }

    /**
     * All four filters are Strings in the order enrollLocal, class section, school, district, so
     * the compiler cannot catch a swapped pair. getAllTotalEnrolledStudents drops the class
     * section and keeps the rest in the same order.
     */
    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudents(String enrollLocal, String classSectionId, String schoolId, String districtId) {
        return mRepository.getAllEnrolledStudents(enrollLocal, classSectionId, schoolId, districtId);
    }

    /**
     * Argument order is date, staff, school, with the school last where
     * getAllEnrolledStaffListData has it first. All three are Strings, so swapped arguments are not caught by
     * the compiler.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListDataLeaves(String date, String staffId, String schoolId) {
        return mRepository.getAllEnrolledStaffListDataLeaves(date, staffId, schoolId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTotalEnrolledStudents(String enrollLocal, String schoolId, String districtId) {
        return mRepository.getAllTotalEnrolledStudents(enrollLocal, schoolId, districtId);
    }

    /**
     * schoolId is an int and inTime a String here, while getstaffAbsentessInTime takes schoolId as
     * a String and inTime as a long.
     */
    public LiveData<List<StaffEnrollmentTable>> getstaffAbsentess(String isEnrolled, int schoolId, String inTime, String status) {
        return mRepository.getStaffAbsentess(isEnrolled, schoolId, inTime, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getstaffAbsentessInTime(String schoolId, String staffId, String date, String designation, long inTime) {
        return mRepository.getstaffAbsentessInTime(schoolId, staffId, date, designation, inTime);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransactionFromClasses(String schoolId, String classId) {
        return mRepository.getAllStudentAttendanceTransactionFromClasses(schoolId, classId);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListSchools(String schoolId) {
        return mRepository.getAllEnrolledStaffListSchools(schoolId);
    }

    /**
     * Yields a single OrganizationSection for the class section and school. Which of its fields
     * marks the AI mode is left to the caller.
     */
    public LiveData<OrganizationSection> getIsAIModeEnabled(int classSectionId, String schoolId) {
        return mRepository.getIsAIModeEnabled(classSectionId, schoolId);
    }


    /**
     * Reaches the repository's getAllClasses; sno and status are Strings passed as given.
     */
    public LiveData<List<OrganizationSection>> getClassSection(String schoolId, String sno, String status) {
        return mRepository.getAllClasses(schoolId, sno, status);
    }

    /**
     * uuid is an int here, unlike the String or long uuids the other methods take.
     */
    public LiveData<List<StudentAttendanceListTable>> getStudentsAttendanceClone(int uuid, String date) {
        return mRepository.getAllAttendanceStudentListClone(uuid, date);
    }

    /**
     * Returns one LoginTableLocal for the user id rather than a list.
     */
    public LiveData<LoginTableLocal> getAllLogins(String userId) {
        return mRepository.getAllLogins(userId);
    }

    /**
     * Same argument order as getAllStudents, but this query takes the students whose is_present
     * differs from the given value.
     */
    public LiveData<List<StudentEnrollmentTable>> getPresentStudentsAttendance(int classSectionId, String isPresent, String isFaceEnrolled, String status) {
        return mRepository.getAllPresentAttendanceStudentList(classSectionId, isPresent, isFaceEnrolled, status);
    }

    /**
     * Returns the repository's int directly rather than wrapped in LiveData; getIsPresent below
     * returns a String for a long uuid instead.
     */
    public int getIsStudentPresent(String studentId, int schoolId) {
        return mRepository.getIsStudentPresent(studentId, schoolId);
    }

    /**
     * Like every boolean method that follows, this answers within the call, with no observer
     * involved.
     */
    public boolean getAttendanceRecordExistsInDb(String schoolClassId) {
        return mRepository.getAttendanceRecordExistence(schoolClassId);
    }

    /**
     * The class id is an int here, while getAttendanceRecordExistsInDb takes it as a String.
     */
    public boolean getRecordExistsInDb(int schoolClassId, String schoolId, String sno) {
        return mRepository.getInDbExistence(schoolClassId, schoolId, sno);
    }

    public boolean getGroupDatExistance(String schoolId, String classSectionId, String timeStamp) {
        return mRepository.getGroupDatExistsInDB(schoolId, classSectionId, timeStamp);
    }

    public boolean getGroupDatExistsInDBStaff(String schoolId, String timeStamp) {
        return mRepository.getGroupDatExistsInDBStaff(schoolId, timeStamp);
    }

    /**
     * Here the school, district and class section ids are ints, while most LiveData queries above
     * take them as Strings. Callers convert before calling.
     */
    public boolean getStudentRecordExistsInDb(String uuid, int schoolId, int districtId, int classSectionId) {
        return mRepository.getInDbStudentExistence(uuid, schoolId, districtId, classSectionId);
    }

    public boolean getStudentRecordTimeStampInDb(String enrolledDate, String uuid, int isFaceEnrolled, int schoolId, int districtId) {
        return mRepository.getStudentRecordTimeStampInDbExistence(enrolledDate, uuid, isFaceEnrolled, schoolId, districtId);
    }

    /**
     * Mixes a String date, a long timestamp and int ids. punchTypeId has the same name as the
     * column that MigrateColumn adds to staff_transaction_table.
     */
    public boolean getStaffRecordTimeStampInDb(String date, long timeStamp, String staffId, int schoolId, int punchTypeId) {
        return mRepository.getStaffRecordTimeStampInDbExistence(date, timeStamp, staffId, schoolId, punchTypeId);
    }

    /**
     * uuid is a long here, but a String in getStudentRecordExistsInDb.
     */
    public boolean getStaffRecordExistsInDb(long uuid, int schoolId, int districtId) {
        return mRepository.getStaffRecordExistsInDb(uuid, schoolId, districtId);
    }

    /**
     * Three Strings in the order timestamp, uuid, date; a swap still compiles.
     */
    public boolean getStudentAttendanceRecordExistsInDb(String timestamp, String uuid, String date) {
        return mRepository.getStudentAttendanceRecordExistsInDb(timestamp, uuid, date);
    }

    public boolean getClassRecordExistsInDb(String classSectionId) {
        return mRepository.getInDbAttendanceClassExistence(classSectionId);
    }


    /**
     * The password is an int here but a String in getLoginExistsInDB, and each overload reaches a
     * different repository method.
     */
    public boolean getLoginPasswordExistsInDB(String loginId, int password) {
        return mRepository.getLoginPasswordExistsInDB(loginId, password);
    }

    public boolean getLoginExistsInDB(String loginid, String password) {
        return mRepository.getLoginExistsInDB(loginid, password);
    }

    /**
     * The user id and password go to the repository exactly as given. No hashing or checking
     * happens in this class.
     */
    public LiveData<LoginTable> getLoginDetails(String userId, String password) {
        return mRepository.getCurrentLogindetails(userId, password);
    }

    /**
     * Returns the repository's String as is; getStaffImageObject has the same shape for staff.
     */
    public String getImageObject(String uuid, int schoolId) {
        return mRepository.getImageObject(uuid, schoolId);
    }

    public String getStaffImageObject(String uuid, int schoolId) {
        return mRepository.getStaffImageObject(uuid, schoolId);
    }

    /**
     * uuid is a long here, while most uuid filters in this class are Strings, so the two
     * forms are not interchangeable.
     */
    public String getInTime(long uuid, int schoolId) {
        return mRepository.getInTime(uuid, schoolId);
    }


    /**
     * Same argument types as getInTime, with a long uuid and an int school id.
     */
    public String getOutTime(long uuid, int schoolId) {
        return mRepository.getOutTime(uuid, schoolId);
    }


    /**
     * The student lookup takes a String uuid, while the staff time lookups above take a long.
     */
    public String getStudentAttendanceTime(String uuid, int schoolId) {
        return mRepository.getStudentAttendanceTimeRecord(uuid, schoolId);
    }

    /**
     * Forwards to getDatObject; getStaffDatObject below does the same for staff.
     */
    public String getDatObject(String uuid, int schoolId) {
        return mRepository.getDatObject(uuid, schoolId);

    }

    public String getStaffDatObject(String uuid, int schoolId) {
        return mRepository.getStaffDatObject(uuid, schoolId);
    }

    /**
     * schoolId is a String here but an int in getStaffDatObject. The two call different repository
     * methods.
     */
    public String getStaffDatObjectTimestamp(String uuid, String schoolId) {
        return mRepository.getStaffDatObjectTimestamp(uuid, schoolId);
    }


    /**
     * Returns a String, unlike getIsStudentPresent, which returns an int for a String uuid.
     */
    public String getIsPresent(long uuid, int schoolId) {
        return mRepository.getIsPresent(uuid, schoolId);

    }
}
