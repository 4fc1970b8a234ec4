/*
 * Wraps a single Room DAO taken from the application database and exposes its queries and inserts
 * to the rest of the app. Read methods come in two kinds: ones returning LiveData, which hand back
 * Room's observable results, and ones returning boolean, String or int, which query directly.
 * Every insert goes through its own small AsyncTask subclass built with the shared DAO, so writes
 * run off the calling thread and the caller gets no result or completion signal. Most methods
 * forward their arguments to one DAO method unchanged, with no checks of their own.
 */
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
 * The constructor below must run before any call, because every method reads applicationDao and
 * only the constructor sets it.
 */
public class AppicationRepository {

    private static final String TAG = "ApplicationRepository";
    /**
     * Set once in the constructor and never reassigned, and each insert task receives this same
     * instance through its own constructor.
     */
    private ApplicationDao applicationDao;

    /**
     * Package-private, so only code in com.calralio.riims.roomDB can build a repository. The DAO is
     * fetched once here and shared by every query and insert task.
     */
    AppicationRepository(Application application) {
        ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(application);
        // wordDao is the database's accessor for ApplicationDao, the only DAO this repository
        // uses.
        applicationDao = db.wordDao();

    }

    /**
     * The boolean comes straight back from the DAO call, so this blocks the calling thread until
     * the query finishes, unlike the LiveData methods below.
     */
    public boolean getGroupDatExistsInDB(String schoolId,String classSectionId,String timeStamp) {
        return applicationDao.getGroupDatExistsInDB(schoolId,classSectionId,timeStamp);
    }
    public boolean getGroupDatExistsInDBStaff(String schoolId,String timeStamp) {
        return applicationDao.getGroupDatExistsInDBStaff(schoolId,timeStamp);
    }

    /**
     * The LiveData is returned at once, but its value arrives later and only reaches callers that
     * observe it. Reading getValue() right after this call may still give null.
     */
    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsList(String classSectionId, String schoolId, String status) {
        return applicationDao.getAllEnrolledStudentsList(classSectionId, schoolId, status);
    }

    /**
     * Filters on local enrolment, class section, school and district, served by a separate DAO
     * query.
     */
    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudents(String enrollLocal, String classSectionId, String schoolId, String districtId) {
        return applicationDao.getAllEnrolledLocal(enrollLocal, classSectionId, schoolId, districtId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllEnrolledStudentsListLeaves(String classSectionId, String schoolId, String status) {
        return applicationDao.getAllEnrolledStudentsListLeaves(classSectionId, schoolId, status);
    }

    /**
     * Without public, this is package-private, so only classes in com.calralio.riims.roomDB can
     * call it. classSectionId is an int here but a String in the enrolled-list methods above.
     */
    LiveData<List<StudentEnrollmentTable>> getAllStudentList(int classSectionId, String isPresent, String isFaceEnrolled, String status) {
        return applicationDao.getAllStudentList(classSectionId, isPresent, isFaceEnrolled, status);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentListEnrolled(int classSectionId, String isFaceEnrolled, String status) {
        return applicationDao.getAllStudentListEnrolled(classSectionId, isFaceEnrolled, status);
    }

    LiveData<List<StudentEnrollmentTable>> getAllPresentAttendanceStudentList(int classSectionId, String isPresent, String isFaceEnrolled, String status) {
        return applicationDao.getAllPresentAttendanceStudentList(classSectionId, isPresent, isFaceEnrolled, status);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTwinEnrolledStudents(int schoolId, String classId) {
        return applicationDao.getAllTwinEnrolledLocal(schoolId, classId);
    }

    /**
     * Returns one OrganizationSection, not a list, for the given class section and school.
     */
    public LiveData<OrganizationSection> getIsAIModeEnabled(int classSectionId, String schoolId) {
        return applicationDao.getIsAIModeEnabled(classSectionId, schoolId);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllTotalEnrolledStudents(String enrollLocal, String schoolId, String districtId) {
        return applicationDao.getAllTotalEnrolledStudents(enrollLocal, schoolId, districtId);
    }

    /**
     * localEnrolled, schoolId, districtId and status are all Strings passed to
     * getAllEnrolledStaffMembers. The List variant below drops the localEnrolled filter.
     */
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMemebers(String localEnrolled, String schoolId, String districtId, String status) {
        return applicationDao.getAllEnrolledStaffMembers(localEnrolled, schoolId, districtId, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffMemebersList(String schoolId, String districtId, String status) {
        return applicationDao.getAllEnrolledStaffMembersList(schoolId, districtId, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListDataLeaves(String date, String staffId, String schoolId) {
        // The DAO receives these as schoolId, staffId, date, the reverse of this method's
        // parameter order, so both signatures must be kept aligned if either one changes.
        return applicationDao.getAllEnrolledStaffListDataLeaves(schoolId, staffId, date);
    }
    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffListSchools(String schoolId) {
        return applicationDao.getAllEnrolledStaffMembersSchools(schoolId);
    }
    /**
     * Looks up one staff row by staffId rather than returning a list.
     */
    public LiveData<StaffEnrollmentTable> getAllEnrolledPeerStaffAttendanceMemebers(String staffId) {
        return applicationDao.getAllEnrolledPeerStaffAttendanceMemebers(staffId);
    }

    public LiveData<List<StaffEnrollmentTable>> getAllEnrolledStaffAttendanceMemebers(String isEnrolled, String schoolId, String status) {
        return applicationDao.getAllEnrolledStaffAttendanceMemebers(isEnrolled, schoolId, status);
    }


    /**
     * isPeer is an int flag passed unchanged to the DAO, and the Peer variant below filters by
     * school instead of by staff.
     */
    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionList(String staffId, int isPeer) {
        return applicationDao.getAllStaffAttendanceTransactionList(staffId, isPeer);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllStaffAttendanceTransactionListPeer(String schoolId, int isPeer) {
        return applicationDao.getAllStaffAttendanceTransactionListPeer(schoolId, isPeer);
    }

    public LiveData<List<StudentAttendanceTransactionTable>> getAllStaffAttendanceTransactionFromSchool(String schoolId) {
        return applicationDao.getAllStaffAttendanceTransactionFromSchool(schoolId);
    }
    public LiveData<List<StudentAttendanceTransactionTable>> getAllStudentAttendanceTransactionFromClasses(String schoolId, String classId) {
        return applicationDao.getAllStudentAttendanceTransactionFromClasses(schoolId, classId);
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
    LiveData<List<OrganizationSection>> getAllClasses(String schoolId, String sno,String status) {
        return applicationDao.getAllClasses(schoolId, sno, status);
    }

    public LiveData<List<StudentAttendanceListTable>> getAllAttendanceStudentListClone(int uuid,String date) {
        return applicationDao.getAllAttendanceStudentListClone(uuid, date);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllClassesEnrolledList(String schoolId, String classId) {
        return applicationDao.getAllEnrolledList(schoolId, classId);
    }

    public LiveData<List<StaffAttendanceTransactionTable>> getAllPendingStaffDataTransactionList(String schoolId, boolean syncStatus) {
        return applicationDao.getAllPendingStaffTransactionList(syncStatus);
    }
    public LiveData<List<StaffAttendanceTransactionTable>> getAllPendingSchoolStaffDataTransactionList(String schoolId, boolean syncStatus) {
        return applicationDao.getAllPendingSchoolStaffDataTransactionList(schoolId, syncStatus);
    }

    public LiveData<List<PeriodTable>> getAllPeriodList(int attendanceTaken) {
        return applicationDao.getAllPeriods(attendanceTaken);
    }

    public LiveData<List<StudentEnrollmentTable>> getAllStudentsList(String schoolId) {
        return applicationDao.getAllStudentsList(schoolId);
    }

    /**
     * Same DAO query as getAllPeriodList, so both return the periods in the given
     * attendance_taken state.
     */
    public LiveData<List<PeriodTable>> getAllPeriods(int attendanceTaken) {
        return applicationDao.getAllPeriods(attendanceTaken);
    }

    /**
     * Returns LoginTableLocal, the type written by insertLoginMasters, while
     * getCurrentLogindetails returns LoginTable, the type written by insertLoginTable.
     */
    public LiveData<LoginTableLocal> getAllLogins(String userId) {
        return applicationDao.getLoginDetails(userId);
    }

    public LiveData<List<StaffEnrollmentTable>> getStaffAbsentess(String isEnrolled, int schoolId, String inTime, String status) {
        return applicationDao.getStaffAbsentess(isEnrolled, schoolId, inTime, status);
    }

    public LiveData<List<StaffEnrollmentTable>> getstaffAbsentessInTime(String schoolId, String staffId, String date, String designation, long inTime) {
        return applicationDao.getstaffAbsentessInTime(schoolId, staffId, date, designation, inTime);
    }

    public LiveData<LoginTable> getCurrentLogindetails(String userId, String password) {
        return applicationDao.geCurrentLogin(userId, password);
    }

    /**
     * Returns before the row is written, because execute() runs doInBackground on AsyncTask's
     * background executor. By default that executor runs one task at a time in submission order,
     * so successive inserts land in call order, but a read issued right after may not see this row
     * yet.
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
    /**
     * Uses a different task and DAO method than insertLoginTable, writing a LoginTableLocal rather
     * than a LoginTable.
     */
    public void insertLoginMasters(LoginTableLocal loginTable) {
        new insertLoginMastersAsyncTask(applicationDao).execute(loginTable);
    }

    public void insertClassSectionList(OrganizationSection organizationSection) {
        new insertClassSectionListAsynckTask(applicationDao).execute(organizationSection);
    }

    public void insertStaffEnrollment(StaffEnrollmentTable staffEnrollmentTable) {
        new insertStaffEnrollmentAsynckTask(applicationDao).execute(staffEnrollmentTable);
    }


    /**
     * Sends the whole list as one task argument, so the DAO receives it in a single call rather
     * than one task per element.
     */
    public void insertStudentattendanceList(List<Classes> classesList) {
        new insertAttendanceStudentListAsynckTask(applicationDao).execute(classesList);
    }

    /**
     * Single-object counterpart of insertStudentattendanceList, but routed to a different DAO
     * method, insertStuddentAttendanceSubjectTable.
     */
    public void insertStudentattendanceClassesList(Classes classes) {
        new insertAttendanceClassSectionListAsynckTask(applicationDao).execute(classes);
    }

    public void insertStudentEnrollmentListData(StudentClassEnrollmentList studentClassEnrollmentList) {
        new insertStudentEnrollmentListDataAsynckTask(applicationDao).execute(studentClassEnrollmentList);
    }

    /**
     * Existence check that blocks the calling thread. uuid is a String here but a long in
     * getStaffRecordExistsInDb.
     */
    boolean getInDbStudentExistence(String uuid, int schoolId, int districtId, int classSectionId) {
        return applicationDao.checkInDbStudentAttendanceExists(uuid, schoolId, districtId, classSectionId);
    }

    boolean getStudentRecordTimeStampInDbExistence(String enrolledDate, String uuid, int isFaceEnrolled, int schoolId, int districtId) {
        return applicationDao.checkInDbStudentRecordTimeStampExists(enrolledDate, uuid, isFaceEnrolled, schoolId, districtId);
    }
    public boolean getStaffRecordTimeStampInDbExistence(String date, long timeStamp, String staffId, int schoolId, int punchTypeId) {
        return applicationDao.checkInDbStaffRecordTimeStampExists(date, timeStamp, staffId, schoolId, punchTypeId);
    }

    public boolean getStaffRecordExistsInDb(long uuid, int schoolId, int districtId) {
        return applicationDao.checkInDbStaffRecordExistsInDbExists(uuid, schoolId, districtId);
    }
    public boolean getStudentAttendanceRecordExistsInDb(String timestamp, String uuid, String date) {
        return applicationDao.checkInStudentAttendanceRecordExistsInDb(timestamp, uuid, date);
    }

    /**
     * Check keyed by the class id as an int, with schoolId and sno as Strings.
     */
    boolean getInDbExistence(int schoolClassId, String schoolId, String sno) {
        return applicationDao.checkInDbExists(schoolClassId, schoolId, sno);
    }

    boolean getInDbStudentAttendanceExistence(String uuid, String date) {
        return applicationDao.checkInDbStudentAttendanceListExists(uuid, date);
    }

    /**
     * getAttendanceRecordExistence and getInDbAttendanceClassExistence both take a class id String
     * but call two different DAO checks.
     */
    public boolean getAttendanceRecordExistence(String schoolClassId) {
        return applicationDao.checkInDbAttendanceSectionClassesExists(schoolClassId);
    }

    public boolean getInDbAttendanceClassExistence(String classSectionId) {
        return applicationDao.checkInDbStudentAttendanceClassesExists(classSectionId);
    }

    /**
     * Single-value read on the calling thread, returning the stored text for one uuid and school.
     * The image and staff variants below follow the same pattern.
     */
    public String getDatObject(String uuid, int schoolId) {
        return applicationDao.getDatObject(uuid, schoolId);
    }

    public String getImageObject(String uuid, int schoolId) {
        return applicationDao.getImageObject(uuid, schoolId);
    }

    public String getStaffDatObject(String uuid, int schoolId) {
        return applicationDao.getStaffDatObject(uuid, schoolId);
    }

    public String getStudentAttendanceTimeRecord(String uuid, int schoolId) {
        return applicationDao.getStudentAttendanceTimeRecord(uuid, schoolId);
    }

    public String getStaffDatObjectTimestamp(String uuid, String schoolId) {
        return applicationDao.getStaffDatObjectTimestamp(uuid, schoolId);
    }

    public String getStaffImageObject(String uuid, int schoolId) {
        return applicationDao.getStaffImageObject(uuid, schoolId);
    }

    /**
     * The password is passed to the DAO as given, while the next method takes it as an int
     * instead.
     */
    public boolean getLoginExistsInDB(String loginId, String password) {
        return applicationDao.checkILoginExistsInDB(loginId, password);
    }
    public boolean getLoginPasswordExistsInDB(String loginId, int password) {
        return applicationDao.checkILoginPasswordExistsInDB(loginId, password);
    }

    /**
     * uuid is a long in getIsPresent, getInTime and getOutTime but a String in
     * getIsStudentPresent, which also returns an int rather than text.
     */
    public String getIsPresent(long uuid, int schoolId) {
        return applicationDao.getIsPresent(uuid, schoolId);
    }

    public String getInTime(long uuid, int schoolId) {
        return applicationDao.getInTime(uuid, schoolId);
    }

    public String getOutTime(long uuid, int schoolId) {
        return applicationDao.getOutTime(uuid, schoolId);
    }

    public int getIsStudentPresent(String uuid , int schoolId) {
        return applicationDao.getIsStudentPresent(uuid, schoolId);
    }

    /**
     * Returns nothing and only forwards classSectionId, time and schoolId to the DAO's
     * getUpdatedGroupDat on the calling thread, so its only effect is whatever that DAO call does.
     */
    public void getUpdatedGroupDatFile(String classSectionId , long time , String schoolId) {
        applicationDao.getUpdatedGroupDat(classSectionId , time , schoolId);
    }


    /**
     * This non-static inner class keeps a reference to the enclosing repository until the task
     * finishes. A new instance is created for every call because an AsyncTask can be executed only
     * once.
     */
    private class insertClassSectionListAsynckTask extends AsyncTask<OrganizationSection, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertClassSectionListAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(OrganizationSection... organizationSections) {
            // Only the first argument is written. insertClassSectionList always passes exactly
            // one, and a call with no arguments would throw ArrayIndexOutOfBoundsException here.
            mAsyncTaskDao.insertIntoStudentEnrollmentListClassSectionTable(organizationSections[0]);
            // The result type is Void, so null is the only value to return and nothing is reported
            // back to the caller.
            return null;
        }
    }



    private class insertStaffEnrollmentAsynckTask extends AsyncTask<StaffEnrollmentTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertStaffEnrollmentAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(StaffEnrollmentTable... staffEnrollmentTables) {
            // Any exception from the DAO is not caught here, so it escapes on the background
            // thread instead of reaching the code that called insertStaffEnrollment.
            mAsyncTaskDao.insertIntoStaffEnrollment(staffEnrollmentTables[0]);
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
            // Writes through insertIntoLoginTable, the LoginTable path, which is separate from the
            // insertLoginTable call used by the LoginTableLocal task below.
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
        protected Void doInBackground(StudentClassEnrollmentList... studentClassEnrollmentLists) {
            // Writes a StudentClassEnrollmentList through its own DAO method, separate from the
            // StudentEnrollmentTable insert in the next task.
            mAsyncTaskDao.insertIntoStudentEnrollmentListDataTable(studentClassEnrollmentLists[0]);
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
        protected Void doInBackground(LoginTableLocal... loginTables) {
            // Calls the DAO's insertLoginTable with a LoginTableLocal, which is not the LoginTable
            // insert used by insertLoginTableAsynckTask.
            mAsyncTaskDao.insertLoginTable(loginTables[0]);
            return null;
        }
    }

    private class insertPeriodTableAsynckTask extends AsyncTask<PeriodTable, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertPeriodTableAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(PeriodTable... periodTables) {
            // Writes one PeriodTable row, which getAllPeriods or getAllPeriodList can later read
            // back by its attendance_taken value.
            mAsyncTaskDao.insertPeriodTable(periodTables[0]);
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
            // Writes one StudentAttendanceListTable row. Nothing here calls
            // getInDbStudentAttendanceExistence first, so any handling of duplicates is left to
            // the caller or the DAO.
            mAsyncTaskDao.insertIntoStudentAttendance(studentAttendanceListTables[0]);
            return null;
        }
    }


    /**
     * The parameter type is a List, so execute() builds a generic varargs array, which javac
     * reports as unchecked. It still works because only element 0 is read.
     */
    private class insertAttendanceStudentListAsynckTask extends AsyncTask<List<Classes>, Void, Void> {

        private ApplicationDao mAsyncTaskDao;

        public insertAttendanceStudentListAsynckTask(ApplicationDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(List<Classes>... classes) {
            // The list reaches the DAO intact, so all of its Classes rows are written in one DAO
            // call.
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
            // Writes a single Classes object through a DAO method different from the one the list
            // insert above uses.
            mAsyncTaskDao.insertStuddentAttendanceSubjectTable(classes[0]);
            return null;
        }
    }
}
