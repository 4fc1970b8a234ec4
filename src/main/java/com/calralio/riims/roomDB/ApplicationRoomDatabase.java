/*
 * Builds the app's single Room database over thirteen entity tables at schema version 27 and hands
 * out its one DAO. getDatabase creates the instance on first call and later calls reuse it.
 * MIGRATION_26_27 upgrades an existing version-26 file in place by adding four columns, so its
 * rows are kept.
 */
package com.calralio.riims.roomDB;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.calralio.riims.models.ClassesConverters;
import com.calralio.riims.models.StudentEnrollmentConverters;
import com.calralio.riims.models.staff.attendance.subjectslist.Classes;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTable;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceClassSection;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceListTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentClassEnrollmentList;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;

/**
 * Changing any entity's columns requires raising version and registering a matching Migration; the
 * converters let entities store field types that SQLite cannot hold directly.
 */
@Database(entities = {  OrganizationSection.class, LoginTableLocal.class, StaffEnrollmentTable.class, LoginTable.class, StudentClassEnrollmentList.class, StudentEnrollmentTable.class, StudentAttendanceListTable.class, StudentAttendanceClassSection.class, Classes.class, StaffAttendanceTransactionTable.class, StaffAttendanceTable.class, StudentAttendanceTransactionTable.class, PeriodTable.class}, version = 27)
@TypeConverters({StudentEnrollmentConverters.class, ClassesConverters.class})
public abstract class ApplicationRoomDatabase extends RoomDatabase {
    // Room implements this accessor, and every table is reached through this one DAO.
    public abstract ApplicationDao wordDao();

    // Written only inside the synchronized getDatabase.
    private static ApplicationRoomDatabase INSTANCE;

    // synchronized keeps concurrent first calls from building two instances, and the application
    // context keeps the database from holding on to an Activity.
    public static synchronized ApplicationRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            // Only the 26 to 27 step is registered, so Room can upgrade an existing file only from
            // version 26.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                    ApplicationRoomDatabase.class, "RIIMS_DATABASE")
                    .addMigrations(MIGRATION_26_27)  // Add the migration for version 26 to 27
                    .build();
        }
        return INSTANCE;
    }

    // Migration for version 26 to 27
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        // SQLite needs a default when a NOT NULL column is added, so existing rows get 0;
        // selectedDate is nullable and reads NULL on old rows. Room checks the result against the
        // entities after migrate, so these columns must match what the entities declare.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add new column 'shiftId' to staff_transaction_table
            database.execSQL("ALTER TABLE staff_transaction_table ADD COLUMN shiftId INTEGER NOT NULL DEFAULT 0");

            // Add new column 'punchTypeId' to staff_transaction_table
            database.execSQL("ALTER TABLE staff_transaction_table ADD COLUMN punchTypeId INTEGER NOT NULL DEFAULT 0");

            // Add new column 'isNextDay' to staff_enrollment_list_table
            database.execSQL("ALTER TABLE staff_enrollment_list_table ADD COLUMN isNextDay INTEGER NOT NULL DEFAULT 0");

            // Add new column 'selectedDate' to staff_transaction_table
            database.execSQL("ALTER TABLE staff_transaction_table ADD COLUMN selectedDate TEXT");
        }
    };
}
