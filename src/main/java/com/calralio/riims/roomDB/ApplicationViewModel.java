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

/**
 * ViewModel that forwards every call to one AppicationRepository and adds no logic of its own, so
 * filtering, threading and conflict rules all sit in the repository. It extends AndroidViewModel
 * so it holds the Application context, which outlives activity recreation, rather than an
 * Activity.
 */
public class ApplicationViewModel extends AndroidViewModel {
    private AppicationRepository mRepository;
    private LiveData<List<LoginTableLocal>> mAllLoginTable;

    /**
     * The Application comes from the ViewModelProvider factory. One repository is built per view
     * model instance and is shared by every method below.
     */
    public ApplicationViewModel(Application application) {
        super(application);
        mRepository = new AppicationRepository(application);
    }

    /**
     * Insert methods pass the entity to the repository unchanged and return nothing, so callers
     * get no success flag or row id back.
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

    public void insertAttendanceClassSection(Classes classes) {
        mRepository.insertStudentattendanceClassesList(classes);
    }

    /**
     * Takes the whole list in one call instead of calling insertAttendanceClassSection once per
     * item.
     */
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

    public LiveData<List<PeriodTable>> getAllPeriodList(int dayOrder) {
        return mRepository.getAllPeriods(dayOrder);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudents(int schoolId, String classId, String sectionId, String dateString) {
        return mRepository.getAllStudentList(schoolId, classId, sectionId, dateString);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTwinEnrolledStudents(int schoolId, String classId) {
        return mRepository.getAllTwinEnrolledStudents(schoolId, classId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentsEnrolled(int schoolId, String classId, String dateString) {
        return mRepository.getAllStudentListEnrolled(schoolId, classId, dateString);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffList(String classId, String sectionId, String schoolId, String date) {
        return mRepository.getAllEnrolledStaffMemebers(classId, sectionId, schoolId, date);
    }

    /**
     * This no-argument overload passes no filter to the repository, unlike the four-argument
     * getAllEnrolledStaffList above.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffList() {
        return mRepository.getAllStaffMemebers();
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledAttendanceList(String classId, String sectionId, String schoolId) {
        return mRepository.getAllEnrolledStaffAttendanceMemebers(classId, sectionId, schoolId);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledPeerAttendanceList(String classId, String sectionId, String schoolId) {
        return mRepository.getAllEnrolledStaffAttendanceMemebers(classId, sectionId, schoolId);
    }

    public LiveData<StaffEnrollmentTable> getEnrolledPeerEmployee(String staffId) {
        return mRepository.getAllEnrolledPeerStaffAttendanceMemebers(staffId);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllAttendanceTransaction(String id) {
        return mRepository.getAllStudentAttendanceTransaction(id);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllStaffAttendanceTransactionFromSchool(String id) {
        return mRepository.getAllStaffAttendanceTransactionFromSchool(id);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionPeer(String schoolId, int dayOrderNo) {
        return mRepository.getAllStaffAttendanceTransactionListPeer(schoolId, dayOrderNo);
    }

    /**
     * Overloaded with the next method on the second argument. A boolean routes to
     * getAllPendingStaffDataTransactionList and an int routes to
     * getAllStaffAttendanceTransactionList, so the literal type the caller passes decides which
     * query runs.
     */
    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransaction(String schhol, boolean transactionStatus) {
        return mRepository.getAllPendingStaffDataTransactionList(schhol, transactionStatus);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransaction(String schooId, int dayOrderNo) {
        return mRepository.getAllStaffAttendanceTransactionList(schooId, dayOrderNo);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllPendingSchoolStaffDataTransactionList(String schooId, boolean status) {
        return mRepository.getAllPendingSchoolStaffDataTransactionList(schooId, status);
    }

    public LiveData<List<StudentAttendanceClassSection>> getAllSubjects() {
        return mRepository.getAllSubjects();
    }

    public LiveData<List<Classes>> getAttendanceClassSection() {
        return mRepository.getAllAttendanceClassSection();
    }

    /**
     * Argument order is class, section, school. getAllEnrolledStaffListDataLeaves takes the same
     * three Strings as school, class, section, and a swap between them still compiles.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListData(String classId, String sectionId, String schoolId) {
        return mRepository.getAllEnrolledStaffMemebersList(classId, sectionId, schoolId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentsList(String sectionId) {
        return mRepository.getAllStudentsList(sectionId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsList(String classId, String sectionId, String sectionIdCount) {
        return mRepository.getAllEnrolledStudentsList(classId, sectionId, sectionIdCount);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsListLeaves(String classId, String sectionId, String sectionIdCount) {
        return mRepository.getAllEnrolledStudentsListLeaves(classId, sectionId, sectionIdCount);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudents(String sectionId, String sectionIdde, String classId, String schoolId) {
        return mRepository.getAllEnrolledStudents(sectionId, sectionIdde, classId, schoolId);
    }

    /**
     * Argument order is school, class, section, the reverse grouping of
     * getAllEnrolledStaffListData. All three are Strings, so swapped arguments are not caught by
     * the compiler.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListDataLeaves(String schoolId, String classId, String sectionId) {
        return mRepository.getAllEnrolledStaffListDataLeaves(schoolId, classId, sectionId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTotalEnrolledStudents(String sectionId, String sectionIdde, String classId) {
        return mRepository.getAllTotalEnrolledStudents(sectionId, sectionIdde, classId);
    }

    public LiveData<List<StaffEnrollmentTable>> getstaffAbsentess(String distict, int dayOrderNo, String classId, String sectionId) {
        return mRepository.getStaffAbsentess(distict, dayOrderNo, classId, sectionId);
    }

    public LiveData<List<StaffEnrollmentTable>> getstaffAbsentessInTime(String distict, String classId, String sectionId, String date, long timeStamp) {
        return mRepository.getstaffAbsentessInTime(distict, classId, sectionId, date, timeStamp);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransactionFromClasses(String classId, String sectionId) {
        return mRepository.getAllStudentAttendanceTransactionFromClasses(classId, sectionId);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListSchools(String distict) {
        return mRepository.getAllEnrolledStaffListSchools(distict);
    }

    public LiveData<OrganizationSection> getIsAIModeEnabled(int dayOrderNo, String schoolId) {
        return mRepository.getIsAIModeEnabled(dayOrderNo, schoolId);
    }


    public LiveData<List<OrganizationSection>> getClassSection(String classesId, String divId, String shift) {
        return mRepository.getAllClasses(classesId, divId, shift);
    }

    public LiveData<List<StudentAttendanceListTable>> getStudentsAttendanceClone(int dayNo, String sectionId) {
        return mRepository.getAllAttendanceStudentListClone(dayNo, sectionId);
    }

    public LiveData<LoginTableLocal> getAllLogins(String color) {
        return mRepository.getAllLogins(color);
    }

    /**
     * Section comes before class here, the reverse of getAllStudents. Both are Strings, so a swap
     * compiles and silently changes the filter.
     */
    public LiveData<List<StudentEnrollmentTable>> getPresentStudentsAttendance(int schoolId, String sectionId, String classId, String dateString) {
        return mRepository.getAllPresentAttendanceStudentList(schoolId, sectionId, classId, dateString);
    }

    /**
     * From here down, methods return plain values instead of LiveData. Each call waits for the
     * repository to answer, and the result does not update when the data changes later.
     */
    public int getIsStudentPresent(String studentId, int dayOrderNo) {
        return mRepository.getIsStudentPresent(studentId, dayOrderNo);
    }

    public boolean getAttendanceRecordExistsInDb(String staffId) {
        return mRepository.getAttendanceRecordExistence(staffId);
    }

    public boolean getRecordExistsInDb(int schoolId, String staffId, String classId) {
        return mRepository.getInDbExistence(schoolId, staffId, classId);
    }

    public boolean getGroupDatExistance(String schoolId, String class_id, String section_id) {
        return mRepository.getGroupDatExistsInDB(schoolId, class_id, section_id);
    }

    public boolean getGroupDatExistsInDBStaff(String schoolId, String classId) {
        return mRepository.getGroupDatExistsInDBStaff(schoolId, classId);
    }

    /**
     * Here the school, class and section ids are ints, while most LiveData queries above take them
     * as Strings. Callers convert before calling.
     */
    public boolean getStudentRecordExistsInDb(String staffId, int schoolId, int classId, int sectionId) {
        return mRepository.getInDbStudentExistence(staffId, schoolId, classId, sectionId);
    }

    public boolean getStudentRecordTimeStampInDb(String studentId, String date, int schoolId, int classId, int sectionId) {
        return mRepository.getStudentRecordTimeStampInDbExistence(studentId, date, schoolId, classId, sectionId);
    }

    public boolean getStaffRecordTimeStampInDb(String staffId, long timestamp, String date, int schoolId, int classId) {
        return mRepository.getStaffRecordTimeStampInDbExistence(staffId, timestamp, date, schoolId, classId);
    }

    public boolean getStaffRecordExistsInDb(long timeStamp, int schoolId, int classId) {
        return mRepository.getStaffRecordExistsInDb(timeStamp, schoolId, classId);
    }

    public boolean getStudentAttendanceRecordExistsInDb(String studentId, String date, String flag) {
        return mRepository.getStudentAttendanceRecordExistsInDb(studentId, date, flag);
    }

    public boolean getClassRecordExistsInDb(String sectionId) {
        return mRepository.getInDbAttendanceClassExistence(sectionId);
    }


    public boolean getLoginPasswordExistsInDB(String loginId, int dayOrderId) {
        return mRepository.getLoginPasswordExistsInDB(loginId, dayOrderId);
    }

    public boolean getLoginExistsInDB(String loginid, String password) {
        return mRepository.getLoginExistsInDB(loginid, password);
    }

    /**
     * The key and secret go to the repository exactly as given. No hashing or checking happens in
     * this class.
     */
    public LiveData<LoginTable> getLoginDetails(String key, String secret) {
        return mRepository.getCurrentLogindetails(key, secret);
    }

    public String getImageObject(String batchKey, int groupKey) {
        return mRepository.getImageObject(batchKey, groupKey);
    }

    public String getStaffImageObject(String batchKey, int groupKey) {
        return mRepository.getStaffImageObject(batchKey, groupKey);
    }

    /**
     * todaysDate is a long here, while most date filters in this class are Strings, so the two
     * forms are not interchangeable.
     */
    public String getInTime(long todaysDate, int classId) {
        return mRepository.getInTime(todaysDate, classId);
    }


    public String getOutTime(long todaysDate, int classId) {
        return mRepository.getOutTime(todaysDate, classId);
    }


    public String getStudentAttendanceTime(String scheduleId, int rollNo) {
        return mRepository.getStudentAttendanceTimeRecord(scheduleId, rollNo);
    }

    public String getDatObject(String batchKey, int groupKey) {
        return mRepository.getDatObject(batchKey, groupKey);

    }

    public String getStaffDatObject(String batchKey, int groupKey) {
        return mRepository.getStaffDatObject(batchKey, groupKey);
    }

    /**
     * groupKey is a String here but an int in getStaffDatObject. The two call different repository
     * methods.
     */
    public String getStaffDatObjectTimestamp(String batchKey, String groupKey) {
        return mRepository.getStaffDatObjectTimestamp(batchKey, groupKey);
    }


    public String getIsPresent(long todaysDate, int classId) {
        return mRepository.getIsPresent(todaysDate, classId);

    }
}
