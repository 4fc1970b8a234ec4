package com.calralio.riims.roomDB;

import android.app.Application;
import android.os.AsyncTask;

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
 * Thin layer over ApplicationDao. Queries returning LiveData or plain values call the DAO directly
 * on the caller's thread. Every insert is handed to a fresh AsyncTask and returns before the row
 * is written.
 */
public class AppicationRepository {

    private static final String TAG = "ApplicationRepository";
    private ApplicationDao applicationDao;

    /**
     * Package-private, so only code in com.calralio.riims.roomDB can build a repository. The DAO is
     * fetched once here and shared by every query and insert task.
     */
    AppicationRepository(Application application) {
        ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(application);
        applicationDao = db.wordDao();

    }

    /**
     * Synchronous query that blocks the calling thread until the DAO answers, unlike the LiveData
     * methods, so the caller decides which thread runs it.
     */
    public boolean getGroupDatExistsInDB(String string,String dep,String sem) {
        return applicationDao.getGroupDatExistsInDB(string,dep,sem);
    }
    public boolean getGroupDatExistsInDBStaff(String string,String dep) {
        return applicationDao.getGroupDatExistsInDBStaff(string,dep);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsList(String department, String semester, String groupId) {
        return applicationDao.getAllEnrolledStudentsList(department, semester, groupId);
    }

    /**
     * Same filters as getAllEnrolledStudentsList plus a section code, served by a separate DAO
     * query.
     */
    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudents(String department, String semester, String groupId, String sectionCode) {
        return applicationDao.getAllEnrolledLocal(department, semester, groupId, sectionCode);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsListLeaves(String department, String semester, String groupId) {
        return applicationDao.getAllEnrolledStudentsListLeaves(department, semester, groupId);
    }

    /**
     * Package-private, like the other methods without a modifier, so it is reachable only from
     * this package.
     */
    LiveData<List<StudentEnrollmentTable>> getAllStudentList(int subjectId, String department, String semester, String groupId) {
        return applicationDao.getAllStudentList(subjectId, department, semester, groupId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentListEnrolled(int subjectId, String department, String semester) {
        return applicationDao.getAllStudentListEnrolled(subjectId, department, semester);
    }

    LiveData<List<StudentEnrollmentTable>> getAllPresentAttendanceStudentList(int subjectId, String department, String semester, String groupId) {
        return applicationDao.getAllPresentAttendanceStudentList(subjectId, department, semester, groupId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTwinEnrolledStudents(int subjectId, String department) {
        return applicationDao.getAllTwinEnrolledLocal(subjectId, department);
    }

    /**
     * Emits a single row rather than a list. With Room, a LiveData of one entity delivers null
     * when no row matches, so observers must handle null.
     */
    public LiveData<OrganizationSection> getIsAIModeEnabled(int subjectId, String sectionCode) {
        return applicationDao.getIsAIModeEnabled(subjectId, sectionCode);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTotalEnrolledStudents(String department, String semester, String groupId) {
        return applicationDao.getAllTotalEnrolledStudents(department, semester, groupId);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMemebers(String department, String semester, String groupCode, String sectionId) {
        return applicationDao.getAllEnrolledStaffMembers(department, semester, groupCode, sectionId);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMemebersList(String department, String semester, String groupCode) {
        return applicationDao.getAllEnrolledStaffMembersList(department, semester, groupCode);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListDataLeaves(String department, String semester, String groupCode) {
        // The DAO receives these as groupCode, semester, department, the reverse of this method's
        // parameter order, so both signatures must be kept aligned if either one changes.
        return applicationDao.getAllEnrolledStaffListDataLeaves(groupCode, semester, department);
    }
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListSchools(String department) {
        return applicationDao.getAllEnrolledStaffMembersSchools(department);
    }
    /**
     * Single row, not a list, despite the plural name, so the same null-on-no-match rule applies.
     */
    public LiveData<StaffEnrollmentTable> getAllEnrolledPeerStaffAttendanceMemebers(String department) {
        return applicationDao.getAllEnrolledPeerStaffAttendanceMemebers(department);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffAttendanceMemebers(String department, String semester, String courseCode) {
        return applicationDao.getAllEnrolledStaffAttendanceMemebers(department, semester, courseCode);
    }


    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionList(String department, int subjectId) {
        return applicationDao.getAllStaffAttendanceTransactionList(department, subjectId);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionListPeer(String teacherId, int timestamp) {
        return applicationDao.getAllStaffAttendanceTransactionListPeer(teacherId, timestamp);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllStaffAttendanceTransactionFromSchool(String schoolId) {
        return applicationDao.getAllStaffAttendanceTransactionFromSchool(schoolId);
    }
    public LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransactionFromClasses(String department, String semester) {
        return applicationDao.getAllStudentAttendanceTransactionFromClasses(department, semester);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransaction(String schoolId) {
        return applicationDao.getAllStudentAttendanceTransaction(schoolId);
    }
    public LiveData<List<StaffEnrollmentTable>> getAllStaffMemebers() {
        return applicationDao.getAllStaffMembers();
    }

    public LiveData<List<StudentAttendanceClassSection>> getAllSubjects() {
        return applicationDao.getAllSubjects();
    }

    public LiveData<List<Classes>> getAllAttendanceClassSection() {
        return applicationDao.getAllAttendanceClassSection();
    }
    public LiveData<List<OrganizationSection>> getAllClassesMasters() {
        return applicationDao.getAllClassesMasters();
    }
    LiveData<List<OrganizationSection>> getAllClasses(String department, String semester,String sectionName) {
        return applicationDao.getAllClasses(department, semester, sectionName);
    }

    public LiveData<List<StudentAttendanceListTable>> getAllAttendanceStudentListClone(int subjectId,String sectionCode) {
        return applicationDao.getAllAttendanceStudentListClone(subjectId, sectionCode);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllClassesEnrolledList(String department, String semester) {
        return applicationDao.getAllEnrolledList(department, semester);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllPendingStaffDataTransactionList(String schoolId, boolean syncStatus) {
        return applicationDao.getAllPendingStaffTransactionList(syncStatus);
    }
    public LiveData<List<StaffAttendanceTransactionTable>> getAllPendingSchoolStaffDataTransactionList(String schoolId, boolean syncStatus) {
        return applicationDao.getAllPendingSchoolStaffDataTransactionList(schoolId, syncStatus);
    }

    public LiveData<List<PeriodTable>> getAllPeriodList(int dayId) {
        return applicationDao.getAllPeriods(dayId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentsList(String department) {
        return applicationDao.getAllStudentsList(department);
    }

    /**
     * Same DAO query as getAllPeriodList, so both return the periods in the given
     * attendance_taken state.
     */
    public LiveData<List<PeriodTable>> getAllPeriods(int day) {
        return applicationDao.getAllPeriods(day);
    }

    /**
     * Returns one login record for the user, not a list.
     */
    public LiveData<LoginTableLocal> getAllLogins(String userId) {
        return applicationDao.getLoginDetails(userId);
    }

    public LiveData<List<StaffEnrollmentTable>> getStaffAbsentess(String department, int timestamp, String groupCode, String sectionId) {
        return applicationDao.getStaffAbsentess(department, timestamp, groupCode, sectionId);
    }

    public LiveData<List<StaffEnrollmentTable>> getstaffAbsentessInTime(String department, String groupCode, String sectionId, String day, long timestamp) {
        return applicationDao.getstaffAbsentessInTime(department, groupCode, sectionId, day, timestamp);
    }

    public LiveData<LoginTable> getCurrentLogindetails(String userId, String password) {
        return applicationDao.geCurrentLogin(userId, password);
    }

    /**
     * Fire-and-forget, with no callback, so a read issued right after may not yet see the row.
     * AsyncTask.execute runs tasks one at a time, in submission order, on its default serial
     * executor, so inserts from this class land in the order they were requested. execute must be
     * called from the main thread, and a task object can run only once, hence a new one per call.
     */
    public void insertStudentattendance(StudentAttendanceListTable studentAttendanceList) {
        new insertAttendanceStudentAsynckTask(applicationDao).execute(studentAttendanceList);
    }

    public void insertLoginTable(LoginTable loginTable) {
        new insertLoginTableAsynckTask(applicationDao).execute(loginTable);
    }

    public void insertPeriodTable(PeriodTable periodTable) {
        new insertPeriodTableAsynckTask(applicationDao).execute(periodTable);
    }

    public void insertStudentEnrollmentList(StudentEnrollmentTable studentEnrollmentTable) {
        new insertStudentEnrollmentListAsynckTask(applicationDao).execute(studentEnrollmentTable);
    }
    public void insertLoginMasters(LoginTableLocal studentEnrollmentTable) {
        new insertLoginMastersAsyncTask(applicationDao).execute(studentEnrollmentTable);
    }

    public void insertClassSectionList(OrganizationSection organizationSection) {
        new insertClassSectionListAsynckTask(applicationDao).execute(organizationSection);
    }

    public void insertStaffEnrollment(StaffEnrollmentTable studentEnrollmentTable) {
        new insertStaffEnrollmentAsynckTask(applicationDao).execute(studentEnrollmentTable);
    }


    /**
     * The whole list travels as the single task parameter and is handed to the DAO in one call.
     */
    public void insertStudentattendanceList(List<Classes> classesList) {
        new insertAttendanceStudentListAsynckTask(applicationDao).execute(classesList);
    }

    public void insertStudentattendanceClassesList(Classes classes) {
        new insertAttendanceClassSectionListAsynckTask(applicationDao).execute(classes);
    }

    public void insertStudentEnrollmentListData(StudentClassEnrollmentList studentClassEnrollmentList) {
        new insertStudentEnrollmentListDataAsynckTask(applicationDao).execute(studentClassEnrollmentList);
    }

    boolean getInDbStudentExistence(String appliedClasses, int timestamp, int createdDate, int lastAccessed) {
        return applicationDao.checkInDbStudentAttendanceExists(appliedClasses, timestamp, createdDate, lastAccessed);
    }

    boolean getStudentRecordTimeStampInDbExistence(String appliedClasses, String imgUrl, int timestamp, int createdDate, int lastAccessed) {
        return applicationDao.checkInDbStudentRecordTimeStampExists(appliedClasses, imgUrl, timestamp, createdDate, lastAccessed);
    }
    public boolean getStaffRecordTimeStampInDbExistence(String appliedClasses, long timestamp, String imgUrl, int timestamp1, int createdDate) {
        return applicationDao.checkInDbStaffRecordTimeStampExists(appliedClasses, timestamp, imgUrl, timestamp1, createdDate);
    }

    public boolean getStaffRecordExistsInDb(long appliedClasses, int timestamp, int createdDate) {
        return applicationDao.checkInDbStaffRecordExistsInDbExists(appliedClasses, timestamp, createdDate);
    }
    public boolean getStudentAttendanceRecordExistsInDb(String appliedClasses, String imgUrl, String timestamp) {
        return applicationDao.checkInStudentAttendanceRecordExistsInDb(appliedClasses, imgUrl, timestamp);
    }

    boolean getInDbExistence(int timestamp, String predictedLabel, String imgUrl) {
        return applicationDao.checkInDbExists(timestamp, predictedLabel, imgUrl);
    }

    boolean getInDbStudentAttendanceExistence(String predictedLabel, String appliedClasses) {
        return applicationDao.checkInDbStudentAttendanceListExists(predictedLabel, appliedClasses);
    }

    public boolean getAttendanceRecordExistence(String appliedClasses) {
        return applicationDao.checkInDbAttendanceSectionClassesExists(appliedClasses);
    }

    public boolean getInDbAttendanceClassExistence(String appliedClasses) {
        return applicationDao.checkInDbStudentAttendanceClassesExists(appliedClasses);
    }

    /**
     * Synchronous string lookups that block the caller and pass the arguments to the DAO unchanged
     * and in the same order.
     */
    public String getDatObject(String predictedLabel, int appliedClasses) {
        return applicationDao.getDatObject(predictedLabel, appliedClasses);
    }

    public String getImageObject(String predictedLabel, int appliedClasses) {
        return applicationDao.getImageObject(predictedLabel, appliedClasses);
    }

    public String getStaffDatObject(String predictedLabel, int appliedClasses) {
        return applicationDao.getStaffDatObject(predictedLabel, appliedClasses);
    }

    public String getStudentAttendanceTimeRecord(String predictedLabel, int appliedClasses) {
        return applicationDao.getStudentAttendanceTimeRecord(predictedLabel, appliedClasses);
    }

    public String getStaffDatObjectTimestamp(String predictedLabel, String appliedClasses) {
        return applicationDao.getStaffDatObjectTimestamp(predictedLabel, appliedClasses);
    }

    public String getStaffImageObject(String predictedLabel, int appliedClasses) {
        return applicationDao.getStaffImageObject(predictedLabel, appliedClasses);
    }

    public boolean getLoginExistsInDB(String string, String dep) {
        return applicationDao.checkILoginExistsInDB(string, dep);
    }
    public boolean getLoginPasswordExistsInDB(String string, int dep) {
        return applicationDao.checkILoginPasswordExistsInDB(string, dep);
    }

    public String getIsPresent(long currentTimeStamp, int studLabel) {
        return applicationDao.getIsPresent(currentTimeStamp, studLabel);
    }

    public String getInTime(long currentTimeStamp, int studInstance) {
        return applicationDao.getInTime(currentTimeStamp, studInstance);
    }

    public String getOutTime(long currentTimeStamp, int outTime) {
        return applicationDao.getOutTime(currentTimeStamp, outTime);
    }

    public int getIsStudentPresent(String getStudentRollNo , int outTime) {
        return applicationDao.getIsStudentPresent(getStudentRollNo, outTime);
    }

    /**
     * Despite the name, this writes through the DAO and returns nothing. It runs synchronously on
     * the calling thread rather than through an AsyncTask like the inserts.
     */
    public void getUpdatedGroupDatFile(String dat , long inTime , String isPresent) {
        applicationDao.getUpdatedGroupDat(dat , inTime , isPresent);
    }


    /**
     * Inner, non-static task classes hold a reference to the enclosing repository but use only the
     * DAO passed to their constructor.
     */
    private class insertClassSectionListAsynckTask extends AsyncTask<OrganizationSection, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertClassSectionListAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(OrganizationSection... studentEnrollmentTables) {
            // Only the first argument is written. Every caller in this class passes exactly one,
            // and an empty call would throw ArrayIndexOutOfBoundsException.
            mAsyncTaskDao.insertIntoStudentEnrollmentListClassSectionTable(studentEnrollmentTables[0]);
            return null;
        }
    }



    private class insertStaffEnrollmentAsynckTask extends AsyncTask<StaffEnrollmentTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertStaffEnrollmentAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(StaffEnrollmentTable... studentEnrollmentTables) {
            mAsyncTaskDao.insertIntoStaffEnrollment(studentEnrollmentTables[0]);
            return null;
        }
    }

    private class insertLoginTableAsynckTask extends AsyncTask<LoginTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertLoginTableAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(LoginTable... loginTables) {
            mAsyncTaskDao.insertIntoLoginTable(loginTables[0]);
            return null;
        }
    }

    private class insertStudentEnrollmentListDataAsynckTask extends AsyncTask<StudentClassEnrollmentList, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertStudentEnrollmentListDataAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(StudentClassEnrollmentList... studentEnrollmentTables) {
            mAsyncTaskDao.insertIntoStudentEnrollmentListDataTable(studentEnrollmentTables[0]);
            return null;
        }
    }

    private class insertStudentEnrollmentListAsynckTask extends AsyncTask<StudentEnrollmentTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertStudentEnrollmentListAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(StudentEnrollmentTable... studentEnrollmentTables) {
            mAsyncTaskDao.insertIntoStudentEnrollmentListTable(studentEnrollmentTables[0]);
            return null;
        }
    }

    private class insertLoginMastersAsyncTask extends AsyncTask<LoginTableLocal, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertLoginMastersAsyncTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(LoginTableLocal... studentEnrollmentTables) {
            mAsyncTaskDao.insertLoginTable(studentEnrollmentTables[0]);
            return null;
        }
    }

    private class insertPeriodTableAsynckTask extends AsyncTask<PeriodTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertPeriodTableAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(PeriodTable... studentEnrollmentTables) {
            mAsyncTaskDao.insertPeriodTable(studentEnrollmentTables[0]);
            return null;
        }
    }

    private class insertAttendanceStudentAsynckTask extends AsyncTask<StudentAttendanceListTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertAttendanceStudentAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(StudentAttendanceListTable... studentAttendanceListTables) {
            mAsyncTaskDao.insertIntoStudentAttendance(studentAttendanceListTables[0]);
            return null;
        }
    }


    private class insertAttendanceStudentListAsynckTask extends AsyncTask<List<Classes>, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertAttendanceStudentListAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(List<Classes>... classes) {
            // classes[0] is the whole list, not its first element, because the generic varargs
            // parameter makes this an array of lists.
            mAsyncTaskDao.insertIntoStudentAttendanceList(classes[0]);
            return null;
        }
    }

    private class insertAttendanceClassSectionListAsynckTask extends AsyncTask<Classes, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertAttendanceClassSectionListAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(Classes... classes) {
            mAsyncTaskDao.insertStuddentAttendanceSubjectTable(classes[0]);
            return null;
        }
    }
}
