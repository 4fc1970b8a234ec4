/*
 * Defines the Room-backed database that owns thirteen application tables, from login and
 * organisation sections through student and staff enrollment, attendance records and periods.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and checks those tables,
 * then passes it to the SQLite open helper factory taken from the configuration. Nothing touches
 * the file until the first readable or writable database is requested, and that opening drives the
 * callbacks in create, migrate, validate, open order. The same thirteen table names appear in
 * clearAllTables, createInvalidationTracker, createAllTables, dropAllTables and onValidateSchema,
 * and any table change must be made in all five places together. wordDao lazily builds one
 * ApplicationDao_Impl that every caller then shares.
 */
package com.calralio.riims.roomDB;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Silences raw-type and deprecation warnings for the whole class, because it overrides framework
 * hooks and uses library fields like mCallbacks and mDatabase directly.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ApplicationRoomDatabase_Impl extends ApplicationRoomDatabase {
  // Holds the single DAO instance once wordDao has built it. It is volatile so that a reference
  // published by one thread inside the synchronized block is seen fully built by threads that read
  // it on wordDao's unsynchronized fast path.
  private volatile ApplicationDao _applicationDao;

  // Deletes every row from all thirteen tables but keeps their definitions, so the schema and the
  // room_master_table row are left in place. It runs as one transaction, then checkpoints the
  // write-ahead log and, when possible, compacts the file. It must be called off the main thread.
  @Override
  public void clearAllTables() {
    // Room's guard throws at once when this runs on the main thread, unless the builder allowed
    // main-thread queries. A full wipe followed by VACUUM can take a long time, so this check is
    // the first step.
    super.assertNotMainThread();
    // Asking for the writable database opens the file if it is not yet open, which runs the open
    // helper callbacks defined below, including schema validation, before any DELETE runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through RoomDatabase rather than straight to _db, so Room's invalidation tracker can
      // sync around the transaction and notify observers of the tables emptied here once it ends.
      super.beginTransaction();
      // All thirteen DELETEs share one transaction, so either every table ends up empty or, if any
      // statement throws, none of them change. No foreign keys are declared, which means the order
      // of the deletes has no effect.
      _db.execSQL("DELETE FROM `login_table`");
      _db.execSQL("DELETE FROM `OrganizationSection`");
      _db.execSQL("DELETE FROM `student_enrollment_table`");
      _db.execSQL("DELETE FROM `student_enrollment_list_table`");
      _db.execSQL("DELETE FROM `class_section_table_attendance`");
      _db.execSQL("DELETE FROM `class_student_attendance_list`");
      _db.execSQL("DELETE FROM `student_attendance_list_table`");
      _db.execSQL("DELETE FROM `student_attendance_transaction_table`");
      _db.execSQL("DELETE FROM `staff_enrollment_list_table`");
      _db.execSQL("DELETE FROM `user_login_table`");
      _db.execSQL("DELETE FROM `staff_transaction_table`");
      _db.execSQL("DELETE FROM `staff_attendance_table`");
      _db.execSQL("DELETE FROM `period_table`");
      // Without this flag, endTransaction in the finally block would roll back every DELETE above.
      // It is reached only when all thirteen statements succeed.
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is always closed, whether it is committed after
      // setTransactionSuccessful or rolled back after an exception in any DELETE. The exception
      // still propagates once this block finishes.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If clearAllTables was called while an outer
      // transaction was open, endTransaction above only closed the nested level and inTransaction
      // stays true, so compaction is skipped and the rows are still deleted.
      if (!_db.inTransaction()) {
        // Rebuilds the database file so the space freed by the deletes goes back to the file
        // system instead of staying as free pages.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Builds the tracker Room uses to tell observers, such as observable DAO queries, which tables
  // changed after a write. Each tracked name must be a real table, or tracker setup on open will
  // fail.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text-search shadow tables and no database
    // views, so every tracked name below is a plain table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These are exactly the thirteen tables created in createAllTables. A table left out here
    // would still be writable, but queries observing it would never be re-run after it changed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "login_table","OrganizationSection","student_enrollment_table","student_enrollment_list_table","class_section_table_attendance","class_student_attendance_list","student_attendance_list_table","student_attendance_transaction_table","staff_enrollment_list_table","user_login_table","staff_transaction_table","staff_attendance_table","period_table");
  }

  // Assembles the SQLite open helper. The RoomOpenHelper callback decides, when the file is first
  // opened, whether to create tables, run migrations or drop and recreate them, and then checks
  // the resulting schema against the expected one.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 27 passed to the delegate is the schema version. When a file with a different stored
    // version is opened, RoomOpenHelper looks for migrations in the configuration and, if none
    // cover the step and destructive fallback is enabled, calls dropAllTables and then
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(27) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a brand-new file or after a destructive drop. IF NOT EXISTS lets it pass
        // over tables that are already there. Every table uses an INTEGER PRIMARY KEY
        // AUTOINCREMENT id, so SQLite never reuses an id, even after rows are deleted by
        // clearAllTables. In login_table every column except the key is nullable TEXT, including
        // district_id and school_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `login_table` (`loginId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sno` TEXT, `userName` TEXT, `userType` TEXT, `status` TEXT, `role_id` TEXT, `image` TEXT, `geo_tagging` TEXT, `geo_longitude` TEXT, `geo_latitude` TEXT, `district_id` TEXT, `school_id` TEXT, `school_name` TEXT, `mac_no` TEXT, `pin` TEXT, `user_id` TEXT)");
        // OrganizationSection mixes NOT NULL INTEGER columns (section, school_class_id, total,
        // enrolled, enrolled_percentage, period_id, isAIMode) with nullable TEXT. Inserts must
        // supply every NOT NULL column, and attended and attended_percentage are TEXT even though
        // their enrolled counterparts are INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OrganizationSection` (`classSectionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `class_name` TEXT, `section` INTEGER NOT NULL, `class_section` TEXT, `school_class_id` INTEGER NOT NULL, `total` INTEGER NOT NULL, `enrolled` INTEGER NOT NULL, `enrolled_percentage` INTEGER NOT NULL, `color_code` TEXT, `attended` TEXT, `school_id` TEXT, `sno` TEXT, `attended_percentage` TEXT, `groupDatFile` TEXT, `groupDatUpdatedTimeStamp` TEXT, `groupDatFileStaff` TEXT, `groupDatUpdatedTimeStampStaff` TEXT, `period_id` INTEGER NOT NULL, `isAIMode` INTEGER NOT NULL, `userType` TEXT, `status` TEXT)");
        // school_id is INTEGER NOT NULL in this table but nullable TEXT in login_table, so school
        // ids are not stored with one type across the schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `student_enrollment_table` (`studentEnrollmentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `school_id` INTEGER NOT NULL, `school_class_section_id` TEXT, `class_dat` TEXT, `enrollmentList` TEXT)");
        // Widest student table, with 36 columns. Here uuid, is_twin and twin_uuid are nullable
        // TEXT, while status, is_face_enrolled and is_present are INTEGER NOT NULL. column1
        // through column5 are untyped nullable TEXT slots.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `student_enrollment_list_table` (`studentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enrollmentNo` INTEGER NOT NULL, `roll_number` INTEGER NOT NULL, `name` TEXT, `gender` TEXT, `school_id` INTEGER NOT NULL, `uuid` TEXT, `io_time` TEXT, `status` INTEGER NOT NULL, `school_class_id` INTEGER NOT NULL, `is_face_enrolled` INTEGER NOT NULL, `face_image` TEXT, `face_dat` TEXT, `enrolled_date` TEXT, `mobile_number` TEXT, `aadharNo` TEXT, `is_twin` TEXT, `twin_uuid` TEXT, `is_reenroll_enabled` TEXT, `dupuuid` TEXT, `matchuuid` TEXT, `is_verified` TEXT, `is_present` INTEGER NOT NULL, `enrollLocal` TEXT, `district_id` INTEGER NOT NULL, `templatePath` TEXT, `photoId` TEXT, `face_image_object` TEXT, `face_dat_object` TEXT, `local_image_path` TEXT, `local_dat_path` TEXT, `column1` TEXT, `column2` TEXT, `column3` TEXT, `column4` TEXT, `column5` TEXT)");
        // Smallest table: a key plus two nullable TEXT columns, one of which, classesList, holds a
        // whole list in a single TEXT value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `class_section_table_attendance` (`classAttendanceSectionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subject_name` TEXT, `classesList` TEXT)");
        // classAttendanceListId is the only NOT NULL column besides the key. present, total and
        // percentage are all TEXT here, unlike the INTEGER counts in OrganizationSection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `class_student_attendance_list` (`StudentAttendanceListId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `classAttendanceListId` INTEGER NOT NULL, `present` TEXT, `total` TEXT, `color_code` TEXT, `class_name` TEXT, `section` TEXT, `school_class_section_id` TEXT, `school_subject_id` TEXT, `percentage` TEXT)");
        // Unlike student_enrollment_list_table, uuid, is_twin and twin_uuid are INTEGER NOT NULL
        // here, and roll_number is nullable TEXT rather than INTEGER NOT NULL. Code moving rows
        // between the two tables has to convert these columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `student_attendance_list_table` (`studentattendanceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enrollmentNo` INTEGER NOT NULL, `name` TEXT, `gender` TEXT, `school_id` INTEGER NOT NULL, `roll_number` TEXT, `uuid` INTEGER NOT NULL, `status` TEXT, `is_twin` INTEGER NOT NULL, `twin_uuid` INTEGER NOT NULL, `cameraConfig` TEXT, `school_class_section_id` TEXT, `school_Subject_section_id` TEXT, `image` TEXT, `datfile` TEXT, `is_enrolled` TEXT, `base64_image` TEXT, `isPresent` TEXT, `inTime` TEXT, `date` TEXT)");
        // present, manual, monthId and period_id are INTEGER NOT NULL. Timestamps, coordinates and
        // identifiers are all nullable TEXT, which means SQLite compares and sorts them as
        // strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `student_attendance_transaction_table` (`transactionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `student_id` TEXT, `name` TEXT, `date_time` TEXT, `date` TEXT, `class_section_id` TEXT, `present` INTEGER NOT NULL, `is_twin` TEXT, `twin_uuid` TEXT, `subject_id` TEXT, `school_id` TEXT, `staff_id` TEXT, `manual` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `imei` TEXT, `punchType` TEXT, `inTime` TEXT, `outTime` TEXT, `monthId` INTEGER NOT NULL, `period_id` INTEGER NOT NULL)");
        // The 50-column staff table. uuid, organization_id, district_id, block_id, isPeer,
        // isNextDay, synced and is_aadhar_verified are INTEGER NOT NULL, and longitude and
        // latitude are REAL NOT NULL. Coordinates in the other tables are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `staff_enrollment_list_table` (`staffId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enrollmentNo` INTEGER NOT NULL, `name` TEXT, `gender` TEXT, `organization_id` INTEGER NOT NULL, `district_id` INTEGER NOT NULL, `uuid` INTEGER NOT NULL, `status` TEXT, `is_enrolled` TEXT, `aadharNo` TEXT, `mobileNumber` TEXT, `emailId` TEXT, `is_Local_enrolled` TEXT, `camera_config` TEXT, `image` TEXT, `base64ImageString` TEXT, `io_time` TEXT, `is_present` TEXT, `enrolled_date` TEXT, `datfile` TEXT, `in_time` TEXT, `out_time` TEXT, `photoId` TEXT, `local_image_path` TEXT, `local_dat_path` TEXT, `column1` TEXT, `column2` TEXT, `column3` TEXT, `column4` TEXT, `column5` TEXT, `is_aadhar_verified` INTEGER NOT NULL, `face_image_object` TEXT, `face_dat_object` TEXT, `user_id` TEXT, `block_id` INTEGER NOT NULL, `cluster_name` TEXT, `district_name` TEXT, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `staff_name` TEXT, `staff_code` TEXT, `school_name` TEXT, `last_login_time` TEXT, `udise_id` TEXT, `token_generated_time` TEXT, `staffrollnumber` TEXT, `staff_uuid` TEXT, `isPeer` INTEGER NOT NULL, `isNextDay` INTEGER NOT NULL, `synced` INTEGER NOT NULL)");
        // Here sno, district_id and user_id are INTEGER NOT NULL, whereas login_table stores sno
        // and user_id as nullable TEXT. The two login tables are separate and have different
        // column types.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_login_table` (`UserLoginId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accessToken` TEXT, `sno` INTEGER NOT NULL, `district_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `school_id` TEXT, `role_id` TEXT, `school_name` TEXT, `is_password_updated` INTEGER NOT NULL, `username` TEXT, `password` TEXT, `staffManual` TEXT, `schoolManual` TEXT)");
        // manual, isSynced, locationId, isPeer, shiftId and punchTypeId are INTEGER NOT NULL. The
        // other 18 non-key columns, including staffId, are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `staff_transaction_table` (`staffTransactionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `staffId` TEXT, `date` TEXT, `organization_id` TEXT, `subOrganizationId` TEXT, `staffRollNumber` TEXT, `latitude` TEXT, `longitude` TEXT, `deviceId` TEXT, `manual` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `staffName` TEXT, `column1` TEXT, `column2` TEXT, `column3` TEXT, `column4` TEXT, `column5` TEXT, `deputation` TEXT, `reason` TEXT, `locationId` INTEGER NOT NULL, `address` TEXT, `isPeer` INTEGER NOT NULL, `shiftId` INTEGER NOT NULL, `punchTypeId` INTEGER NOT NULL, `selectedDate` TEXT)");
        // min_time is the only NOT NULL column besides the key, and it is an INTEGER, while
        // out_time is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `staff_attendance_table` (`transactionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `status` TEXT, `staff_name` TEXT, `department_teacher_id` TEXT, `date` TEXT, `min_time` INTEGER NOT NULL, `out_time` TEXT)");
        // timetaken is the only TEXT column in the whole schema declared NOT NULL, so every insert
        // into period_table must give it a non-null string. sync and attendance_taken are INTEGER
        // NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `period_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `school_id` TEXT, `class_id` TEXT, `period_id` INTEGER NOT NULL, `image` TEXT, `latitude` TEXT, `longitude` TEXT, `time` TEXT, `timetaken` TEXT NOT NULL, `sync` INTEGER NOT NULL, `attendance_taken` INTEGER NOT NULL)");
        // Room's bookkeeping table. It holds the row whose identity_hash is compared on later
        // opens with the first string passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keyed on a fixed id keeps a single row, so rerunning createAllTables
        // after a destructive drop overwrites the stored hash instead of adding a second one. This
        // literal must equal the first hash argument of RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8ae603cc3729d90e53a6b701dfa967e7')");
      }

      // Called by RoomOpenHelper when a version change has no migration path and destructive
      // fallback is allowed. It removes all thirteen tables and their data, and createAllTables
      // runs afterwards to rebuild them empty.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS keeps the drop from failing on an older file where some of these tables were
        // never created.
        _db.execSQL("DROP TABLE IF EXISTS `login_table`");
        _db.execSQL("DROP TABLE IF EXISTS `OrganizationSection`");
        _db.execSQL("DROP TABLE IF EXISTS `student_enrollment_table`");
        _db.execSQL("DROP TABLE IF EXISTS `student_enrollment_list_table`");
        _db.execSQL("DROP TABLE IF EXISTS `class_section_table_attendance`");
        _db.execSQL("DROP TABLE IF EXISTS `class_student_attendance_list`");
        _db.execSQL("DROP TABLE IF EXISTS `student_attendance_list_table`");
        _db.execSQL("DROP TABLE IF EXISTS `student_attendance_transaction_table`");
        _db.execSQL("DROP TABLE IF EXISTS `staff_enrollment_list_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_login_table`");
        _db.execSQL("DROP TABLE IF EXISTS `staff_transaction_table`");
        _db.execSQL("DROP TABLE IF EXISTS `staff_attendance_table`");
        // room_master_table is not dropped here. createAllTables afterwards replaces its single
        // row, so the hash stays consistent.
        _db.execSQL("DROP TABLE IF EXISTS `period_table`");
        // mCallbacks is null when no callback was registered on the database builder, so the null
        // check comes before the loop. Each callback learns that all data has just been discarded.
        if (mCallbacks != null) {
          // Loops by index with the size read once, which avoids creating an iterator on this
          // path.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when the file was newly created, after createAllTables, and forwards the event
      // to each builder callback in registration order. It does nothing when no callbacks are
      // registered.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration and schema validation have finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the database object so that later library operations use
        // this same handle.
        mDatabase = _db;
        // Sets up change tracking on this connection before user callbacks run. A callback that
        // writes to a table in onOpen is therefore already seen by the invalidation tracker.
        internalInitInvalidationTracker(_db);
        // Builder callbacks get onOpen last, after the tracker is ready, in the order they were
        // registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step and removes the triggers Room uses to keep full-text-search
      // tables in sync. This schema declares no such tables, since the shadow-table map is empty,
      // so normally there is nothing to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because no full-text-search tables or views need to be rebuilt once migrations
      // finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the live schema table by table. For each of the thirteen tables it builds the
      // expected TableInfo from column definitions that mirror createAllTables, reads the actual
      // one with TableInfo.read, and returns an invalid result with both descriptions at the first
      // mismatch. RoomOpenHelper treats an invalid result as fatal and throws, so a migration that
      // misses a column, type or nullability change stops the database from opening.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's capacity equals the column count, here 16. Each Column gives the name, type
        // affinity, whether it is NOT NULL, and its position in the primary key (1 for the
        // single-column key, 0 for every other column), with no default value.
        final HashMap<String, TableInfo.Column> _columnsLoginTable = new HashMap<String, TableInfo.Column>(16);
        // The key is marked notNull true to match the NOT NULL in its CREATE statement. For every
        // column, this flag must mirror createAllTables exactly or validation fails on a freshly
        // created file.
        _columnsLoginTable.put("loginId", new TableInfo.Column("loginId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("sno", new TableInfo.Column("sno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("userType", new TableInfo.Column("userType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("role_id", new TableInfo.Column("role_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("geo_tagging", new TableInfo.Column("geo_tagging", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("geo_longitude", new TableInfo.Column("geo_longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("geo_latitude", new TableInfo.Column("geo_latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("district_id", new TableInfo.Column("district_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("school_name", new TableInfo.Column("school_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("mac_no", new TableInfo.Column("mac_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginTable.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the expected table has neither. A foreign key or
        // index added only in SQL would make the live table differ from this description.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoginTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoginTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoginTable = new TableInfo("login_table", _columnsLoginTable, _foreignKeysLoginTable, _indicesLoginTable);
        final TableInfo _existingLoginTable = TableInfo.read(_db, "login_table");
        // Equality compares the table name, columns, foreign keys and indices. For example, if a
        // migration left sno as INTEGER, the expected TEXT column would differ and this branch
        // returns false with both descriptions.
        if (!_infoLoginTable.equals(_existingLoginTable)) {
          // The message names the table and its entity class and shows the expected and found
          // schemas one after the other, so the column that differs can be found in the thrown
          // error.
          return new RoomOpenHelper.ValidationResult(false, "login_table(com.calralio.riims.roomDB.LoginTableLocal).\n"
                  + " Expected:\n" + _infoLoginTable + "\n"
                  + " Found:\n" + _existingLoginTable);
        }
        final HashMap<String, TableInfo.Column> _columnsOrganizationSection = new HashMap<String, TableInfo.Column>(21);
        _columnsOrganizationSection.put("classSectionId", new TableInfo.Column("classSectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is true here because section is declared INTEGER NOT NULL in createAllTables.
        // Making it nullable in one place and not the other would fail validation.
        _columnsOrganizationSection.put("section", new TableInfo.Column("section", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("class_section", new TableInfo.Column("class_section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("school_class_id", new TableInfo.Column("school_class_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("enrolled", new TableInfo.Column("enrolled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("enrolled_percentage", new TableInfo.Column("enrolled_percentage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("color_code", new TableInfo.Column("color_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("attended", new TableInfo.Column("attended", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("sno", new TableInfo.Column("sno", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("attended_percentage", new TableInfo.Column("attended_percentage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("groupDatFile", new TableInfo.Column("groupDatFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("groupDatUpdatedTimeStamp", new TableInfo.Column("groupDatUpdatedTimeStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("groupDatFileStaff", new TableInfo.Column("groupDatFileStaff", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("groupDatUpdatedTimeStampStaff", new TableInfo.Column("groupDatUpdatedTimeStampStaff", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("period_id", new TableInfo.Column("period_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("isAIMode", new TableInfo.Column("isAIMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("userType", new TableInfo.Column("userType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizationSection.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrganizationSection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrganizationSection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrganizationSection = new TableInfo("OrganizationSection", _columnsOrganizationSection, _foreignKeysOrganizationSection, _indicesOrganizationSection);
        // Checking continues only after login_table has passed, so an error always reports the
        // first table in this fixed order that differs.
        final TableInfo _existingOrganizationSection = TableInfo.read(_db, "OrganizationSection");
        if (!_infoOrganizationSection.equals(_existingOrganizationSection)) {
          return new RoomOpenHelper.ValidationResult(false, "OrganizationSection(com.calralio.riims.roomDB.student_db.enroll.OrganizationSection).\n"
                  + " Expected:\n" + _infoOrganizationSection + "\n"
                  + " Found:\n" + _existingOrganizationSection);
        }
        // Five columns, with school_id expected as INTEGER NOT NULL, unlike the TEXT school_id
        // checked for login_table.
        final HashMap<String, TableInfo.Column> _columnsStudentEnrollmentTable = new HashMap<String, TableInfo.Column>(5);
        _columnsStudentEnrollmentTable.put("studentEnrollmentId", new TableInfo.Column("studentEnrollmentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentTable.put("school_id", new TableInfo.Column("school_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentTable.put("school_class_section_id", new TableInfo.Column("school_class_section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentTable.put("class_dat", new TableInfo.Column("class_dat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentTable.put("enrollmentList", new TableInfo.Column("enrollmentList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentEnrollmentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentEnrollmentTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentEnrollmentTable = new TableInfo("student_enrollment_table", _columnsStudentEnrollmentTable, _foreignKeysStudentEnrollmentTable, _indicesStudentEnrollmentTable);
        final TableInfo _existingStudentEnrollmentTable = TableInfo.read(_db, "student_enrollment_table");
        if (!_infoStudentEnrollmentTable.equals(_existingStudentEnrollmentTable)) {
          return new RoomOpenHelper.ValidationResult(false, "student_enrollment_table(com.calralio.riims.roomDB.student_db.enroll.StudentClassEnrollmentList).\n"
                  + " Expected:\n" + _infoStudentEnrollmentTable + "\n"
                  + " Found:\n" + _existingStudentEnrollmentTable);
        }
        final HashMap<String, TableInfo.Column> _columnsStudentEnrollmentListTable = new HashMap<String, TableInfo.Column>(36);
        _columnsStudentEnrollmentListTable.put("studentId", new TableInfo.Column("studentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("enrollmentNo", new TableInfo.Column("enrollmentNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("roll_number", new TableInfo.Column("roll_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("school_id", new TableInfo.Column("school_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This uuid is TEXT and nullable. The same column name is INTEGER NOT NULL in
        // student_attendance_list_table and staff_enrollment_list_table.
        _columnsStudentEnrollmentListTable.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("io_time", new TableInfo.Column("io_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("school_class_id", new TableInfo.Column("school_class_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("is_face_enrolled", new TableInfo.Column("is_face_enrolled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("face_image", new TableInfo.Column("face_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("face_dat", new TableInfo.Column("face_dat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("enrolled_date", new TableInfo.Column("enrolled_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("mobile_number", new TableInfo.Column("mobile_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("aadharNo", new TableInfo.Column("aadharNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("is_twin", new TableInfo.Column("is_twin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("twin_uuid", new TableInfo.Column("twin_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("is_reenroll_enabled", new TableInfo.Column("is_reenroll_enabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("dupuuid", new TableInfo.Column("dupuuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("matchuuid", new TableInfo.Column("matchuuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("is_verified", new TableInfo.Column("is_verified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("is_present", new TableInfo.Column("is_present", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("enrollLocal", new TableInfo.Column("enrollLocal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("district_id", new TableInfo.Column("district_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("templatePath", new TableInfo.Column("templatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("photoId", new TableInfo.Column("photoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("face_image_object", new TableInfo.Column("face_image_object", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("face_dat_object", new TableInfo.Column("face_dat_object", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("local_image_path", new TableInfo.Column("local_image_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("local_dat_path", new TableInfo.Column("local_dat_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // column1 to column5 are checked like any other column, so even these untyped TEXT slots
        // cannot be renamed or retyped without a matching migration.
        _columnsStudentEnrollmentListTable.put("column1", new TableInfo.Column("column1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("column2", new TableInfo.Column("column2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("column3", new TableInfo.Column("column3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("column4", new TableInfo.Column("column4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentEnrollmentListTable.put("column5", new TableInfo.Column("column5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentEnrollmentListTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentEnrollmentListTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentEnrollmentListTable = new TableInfo("student_enrollment_list_table", _columnsStudentEnrollmentListTable, _foreignKeysStudentEnrollmentListTable, _indicesStudentEnrollmentListTable);
        final TableInfo _existingStudentEnrollmentListTable = TableInfo.read(_db, "student_enrollment_list_table");
        if (!_infoStudentEnrollmentListTable.equals(_existingStudentEnrollmentListTable)) {
          return new RoomOpenHelper.ValidationResult(false, "student_enrollment_list_table(com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable).\n"
                  + " Expected:\n" + _infoStudentEnrollmentListTable + "\n"
                  + " Found:\n" + _existingStudentEnrollmentListTable);
        }
        // Three columns: the key plus subject_name and classesList, both nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsClassSectionTableAttendance = new HashMap<String, TableInfo.Column>(3);
        _columnsClassSectionTableAttendance.put("classAttendanceSectionId", new TableInfo.Column("classAttendanceSectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassSectionTableAttendance.put("subject_name", new TableInfo.Column("subject_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassSectionTableAttendance.put("classesList", new TableInfo.Column("classesList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassSectionTableAttendance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassSectionTableAttendance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassSectionTableAttendance = new TableInfo("class_section_table_attendance", _columnsClassSectionTableAttendance, _foreignKeysClassSectionTableAttendance, _indicesClassSectionTableAttendance);
        final TableInfo _existingClassSectionTableAttendance = TableInfo.read(_db, "class_section_table_attendance");
        if (!_infoClassSectionTableAttendance.equals(_existingClassSectionTableAttendance)) {
          return new RoomOpenHelper.ValidationResult(false, "class_section_table_attendance(com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceClassSection).\n"
                  + " Expected:\n" + _infoClassSectionTableAttendance + "\n"
                  + " Found:\n" + _existingClassSectionTableAttendance);
        }
        // Ten columns. classAttendanceListId is the only non-key column expected to be NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsClassStudentAttendanceList = new HashMap<String, TableInfo.Column>(10);
        _columnsClassStudentAttendanceList.put("StudentAttendanceListId", new TableInfo.Column("StudentAttendanceListId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("classAttendanceListId", new TableInfo.Column("classAttendanceListId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("present", new TableInfo.Column("present", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("total", new TableInfo.Column("total", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("color_code", new TableInfo.Column("color_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("section", new TableInfo.Column("section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("school_class_section_id", new TableInfo.Column("school_class_section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("school_subject_id", new TableInfo.Column("school_subject_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassStudentAttendanceList.put("percentage", new TableInfo.Column("percentage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassStudentAttendanceList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassStudentAttendanceList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassStudentAttendanceList = new TableInfo("class_student_attendance_list", _columnsClassStudentAttendanceList, _foreignKeysClassStudentAttendanceList, _indicesClassStudentAttendanceList);
        final TableInfo _existingClassStudentAttendanceList = TableInfo.read(_db, "class_student_attendance_list");
        if (!_infoClassStudentAttendanceList.equals(_existingClassStudentAttendanceList)) {
          return new RoomOpenHelper.ValidationResult(false, "class_student_attendance_list(com.calralio.riims.models.staff.attendance.subjectslist.Classes).\n"
                  + " Expected:\n" + _infoClassStudentAttendanceList + "\n"
                  + " Found:\n" + _existingClassStudentAttendanceList);
        }
        final HashMap<String, TableInfo.Column> _columnsStudentAttendanceListTable = new HashMap<String, TableInfo.Column>(20);
        _columnsStudentAttendanceListTable.put("studentattendanceId", new TableInfo.Column("studentattendanceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("enrollmentNo", new TableInfo.Column("enrollmentNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("school_id", new TableInfo.Column("school_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("roll_number", new TableInfo.Column("roll_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected as INTEGER NOT NULL, so a row inserted here cannot leave uuid null, unlike the
        // TEXT uuid in student_enrollment_list_table.
        _columnsStudentAttendanceListTable.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("is_twin", new TableInfo.Column("is_twin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("twin_uuid", new TableInfo.Column("twin_uuid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("cameraConfig", new TableInfo.Column("cameraConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("school_class_section_id", new TableInfo.Column("school_class_section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("school_Subject_section_id", new TableInfo.Column("school_Subject_section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("datfile", new TableInfo.Column("datfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("is_enrolled", new TableInfo.Column("is_enrolled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("base64_image", new TableInfo.Column("base64_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("isPresent", new TableInfo.Column("isPresent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("inTime", new TableInfo.Column("inTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceListTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentAttendanceListTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentAttendanceListTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentAttendanceListTable = new TableInfo("student_attendance_list_table", _columnsStudentAttendanceListTable, _foreignKeysStudentAttendanceListTable, _indicesStudentAttendanceListTable);
        final TableInfo _existingStudentAttendanceListTable = TableInfo.read(_db, "student_attendance_list_table");
        if (!_infoStudentAttendanceListTable.equals(_existingStudentAttendanceListTable)) {
          return new RoomOpenHelper.ValidationResult(false, "student_attendance_list_table(com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceListTable).\n"
                  + " Expected:\n" + _infoStudentAttendanceListTable + "\n"
                  + " Found:\n" + _existingStudentAttendanceListTable);
        }
        // Twenty-two columns. present, manual, monthId and period_id are the only non-key NOT NULL
        // ones.
        final HashMap<String, TableInfo.Column> _columnsStudentAttendanceTransactionTable = new HashMap<String, TableInfo.Column>(22);
        _columnsStudentAttendanceTransactionTable.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("student_id", new TableInfo.Column("student_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("class_section_id", new TableInfo.Column("class_section_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("present", new TableInfo.Column("present", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("is_twin", new TableInfo.Column("is_twin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("twin_uuid", new TableInfo.Column("twin_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("subject_id", new TableInfo.Column("subject_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("staff_id", new TableInfo.Column("staff_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("manual", new TableInfo.Column("manual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("imei", new TableInfo.Column("imei", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("punchType", new TableInfo.Column("punchType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("inTime", new TableInfo.Column("inTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("outTime", new TableInfo.Column("outTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("monthId", new TableInfo.Column("monthId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentAttendanceTransactionTable.put("period_id", new TableInfo.Column("period_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentAttendanceTransactionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentAttendanceTransactionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentAttendanceTransactionTable = new TableInfo("student_attendance_transaction_table", _columnsStudentAttendanceTransactionTable, _foreignKeysStudentAttendanceTransactionTable, _indicesStudentAttendanceTransactionTable);
        final TableInfo _existingStudentAttendanceTransactionTable = TableInfo.read(_db, "student_attendance_transaction_table");
        if (!_infoStudentAttendanceTransactionTable.equals(_existingStudentAttendanceTransactionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "student_attendance_transaction_table(com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable).\n"
                  + " Expected:\n" + _infoStudentAttendanceTransactionTable + "\n"
                  + " Found:\n" + _existingStudentAttendanceTransactionTable);
        }
        final HashMap<String, TableInfo.Column> _columnsStaffEnrollmentListTable = new HashMap<String, TableInfo.Column>(50);
        _columnsStaffEnrollmentListTable.put("staffId", new TableInfo.Column("staffId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("enrollmentNo", new TableInfo.Column("enrollmentNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("district_id", new TableInfo.Column("district_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("is_enrolled", new TableInfo.Column("is_enrolled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("aadharNo", new TableInfo.Column("aadharNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("mobileNumber", new TableInfo.Column("mobileNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("emailId", new TableInfo.Column("emailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("is_Local_enrolled", new TableInfo.Column("is_Local_enrolled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("camera_config", new TableInfo.Column("camera_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("base64ImageString", new TableInfo.Column("base64ImageString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("io_time", new TableInfo.Column("io_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("is_present", new TableInfo.Column("is_present", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("enrolled_date", new TableInfo.Column("enrolled_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("datfile", new TableInfo.Column("datfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("in_time", new TableInfo.Column("in_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("out_time", new TableInfo.Column("out_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("photoId", new TableInfo.Column("photoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("local_image_path", new TableInfo.Column("local_image_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("local_dat_path", new TableInfo.Column("local_dat_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("column1", new TableInfo.Column("column1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("column2", new TableInfo.Column("column2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("column3", new TableInfo.Column("column3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("column4", new TableInfo.Column("column4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("column5", new TableInfo.Column("column5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("is_aadhar_verified", new TableInfo.Column("is_aadhar_verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("face_image_object", new TableInfo.Column("face_image_object", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("face_dat_object", new TableInfo.Column("face_dat_object", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("block_id", new TableInfo.Column("block_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("cluster_name", new TableInfo.Column("cluster_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("district_name", new TableInfo.Column("district_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // longitude and latitude are expected as REAL NOT NULL. Every other coordinate column in
        // the schema is checked as nullable TEXT.
        _columnsStaffEnrollmentListTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("staff_name", new TableInfo.Column("staff_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("staff_code", new TableInfo.Column("staff_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("school_name", new TableInfo.Column("school_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("last_login_time", new TableInfo.Column("last_login_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("udise_id", new TableInfo.Column("udise_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("token_generated_time", new TableInfo.Column("token_generated_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("staffrollnumber", new TableInfo.Column("staffrollnumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("staff_uuid", new TableInfo.Column("staff_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("isPeer", new TableInfo.Column("isPeer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffEnrollmentListTable.put("isNextDay", new TableInfo.Column("isNextDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // synced is the last of this table's INTEGER NOT NULL columns. A migration adding such a
        // column needs a default or a rebuild, because existing rows would otherwise violate NOT
        // NULL.
        _columnsStaffEnrollmentListTable.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStaffEnrollmentListTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStaffEnrollmentListTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStaffEnrollmentListTable = new TableInfo("staff_enrollment_list_table", _columnsStaffEnrollmentListTable, _foreignKeysStaffEnrollmentListTable, _indicesStaffEnrollmentListTable);
        final TableInfo _existingStaffEnrollmentListTable = TableInfo.read(_db, "staff_enrollment_list_table");
        if (!_infoStaffEnrollmentListTable.equals(_existingStaffEnrollmentListTable)) {
          return new RoomOpenHelper.ValidationResult(false, "staff_enrollment_list_table(com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable).\n"
                  + " Expected:\n" + _infoStaffEnrollmentListTable + "\n"
                  + " Found:\n" + _existingStaffEnrollmentListTable);
        }
        // Thirteen columns. sno, district_id, user_id and is_password_updated are INTEGER NOT NULL
        // here, whereas login_table keeps sno and user_id as nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsUserLoginTable = new HashMap<String, TableInfo.Column>(13);
        _columnsUserLoginTable.put("UserLoginId", new TableInfo.Column("UserLoginId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("sno", new TableInfo.Column("sno", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("district_id", new TableInfo.Column("district_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("role_id", new TableInfo.Column("role_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("school_name", new TableInfo.Column("school_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("is_password_updated", new TableInfo.Column("is_password_updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("staffManual", new TableInfo.Column("staffManual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserLoginTable.put("schoolManual", new TableInfo.Column("schoolManual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserLoginTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserLoginTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserLoginTable = new TableInfo("user_login_table", _columnsUserLoginTable, _foreignKeysUserLoginTable, _indicesUserLoginTable);
        final TableInfo _existingUserLoginTable = TableInfo.read(_db, "user_login_table");
        if (!_infoUserLoginTable.equals(_existingUserLoginTable)) {
          return new RoomOpenHelper.ValidationResult(false, "user_login_table(com.calralio.riims.roomDB.LoginTable).\n"
                  + " Expected:\n" + _infoUserLoginTable + "\n"
                  + " Found:\n" + _existingUserLoginTable);
        }
        // Twenty-five columns. staffId is nullable TEXT here, while staffId is the INTEGER key of
        // staff_enrollment_list_table.
        final HashMap<String, TableInfo.Column> _columnsStaffTransactionTable = new HashMap<String, TableInfo.Column>(25);
        _columnsStaffTransactionTable.put("staffTransactionId", new TableInfo.Column("staffTransactionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("staffId", new TableInfo.Column("staffId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("organization_id", new TableInfo.Column("organization_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("subOrganizationId", new TableInfo.Column("subOrganizationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("staffRollNumber", new TableInfo.Column("staffRollNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("manual", new TableInfo.Column("manual", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("staffName", new TableInfo.Column("staffName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("column1", new TableInfo.Column("column1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("column2", new TableInfo.Column("column2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("column3", new TableInfo.Column("column3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("column4", new TableInfo.Column("column4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("column5", new TableInfo.Column("column5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("deputation", new TableInfo.Column("deputation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("locationId", new TableInfo.Column("locationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("isPeer", new TableInfo.Column("isPeer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("shiftId", new TableInfo.Column("shiftId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("punchTypeId", new TableInfo.Column("punchTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffTransactionTable.put("selectedDate", new TableInfo.Column("selectedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStaffTransactionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStaffTransactionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStaffTransactionTable = new TableInfo("staff_transaction_table", _columnsStaffTransactionTable, _foreignKeysStaffTransactionTable, _indicesStaffTransactionTable);
        final TableInfo _existingStaffTransactionTable = TableInfo.read(_db, "staff_transaction_table");
        if (!_infoStaffTransactionTable.equals(_existingStaffTransactionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "staff_transaction_table(com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable).\n"
                  + " Expected:\n" + _infoStaffTransactionTable + "\n"
                  + " Found:\n" + _existingStaffTransactionTable);
        }
        // Eight columns. min_time is the only non-key NOT NULL column.
        final HashMap<String, TableInfo.Column> _columnsStaffAttendanceTable = new HashMap<String, TableInfo.Column>(8);
        _columnsStaffAttendanceTable.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("staff_name", new TableInfo.Column("staff_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("department_teacher_id", new TableInfo.Column("department_teacher_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("min_time", new TableInfo.Column("min_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStaffAttendanceTable.put("out_time", new TableInfo.Column("out_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStaffAttendanceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStaffAttendanceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStaffAttendanceTable = new TableInfo("staff_attendance_table", _columnsStaffAttendanceTable, _foreignKeysStaffAttendanceTable, _indicesStaffAttendanceTable);
        final TableInfo _existingStaffAttendanceTable = TableInfo.read(_db, "staff_attendance_table");
        if (!_infoStaffAttendanceTable.equals(_existingStaffAttendanceTable)) {
          return new RoomOpenHelper.ValidationResult(false, "staff_attendance_table(com.calralio.riims.roomDB.staff_db.StaffAttendanceTable).\n"
                  + " Expected:\n" + _infoStaffAttendanceTable + "\n"
                  + " Found:\n" + _existingStaffAttendanceTable);
        }
        // Eleven columns. timetaken is checked as TEXT with notNull true, the only TEXT column
        // expected to be NOT NULL in the whole schema.
        final HashMap<String, TableInfo.Column> _columnsPeriodTable = new HashMap<String, TableInfo.Column>(11);
        _columnsPeriodTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("school_id", new TableInfo.Column("school_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("class_id", new TableInfo.Column("class_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("period_id", new TableInfo.Column("period_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("timetaken", new TableInfo.Column("timetaken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeriodTable.put("attendance_taken", new TableInfo.Column("attendance_taken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeriodTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeriodTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeriodTable = new TableInfo("period_table", _columnsPeriodTable, _foreignKeysPeriodTable, _indicesPeriodTable);
        final TableInfo _existingPeriodTable = TableInfo.read(_db, "period_table");
        if (!_infoPeriodTable.equals(_existingPeriodTable)) {
          return new RoomOpenHelper.ValidationResult(false, "period_table(com.calralio.riims.roomDB.student_db.attendance.PeriodTable).\n"
                  + " Expected:\n" + _infoPeriodTable + "\n"
                  + " Found:\n" + _existingPeriodTable);
        }
        // Reached only when all thirteen tables match their expected descriptions, and the open
        // then continues to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8ae603cc3729d90e53a6b701dfa967e7", "0994eea0ced5987b7f2188ebc12b1502");
    // Uses the configured context and file name. A null name gives an in-memory database, which is
    // lost when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration. The helper it returns has not opened the
    // file yet, and that happens on the first call to getWritableDatabase or getReadableDatabase.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Returns an empty list, so no automatic migrations exist. Moving from another version relies on
  // migrations or destructive fallback set on the builder.
  @Override
  protected List<Migration> getAutoMigrations() {
    return Arrays.asList();
  }

  // Tells Room which type converter classes the DAO needs, so it can check they were supplied to
  // the builder. The list is obtained from ApplicationDao_Impl itself.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ApplicationDao.class, ApplicationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking: the unsynchronized read returns the cached DAO on every call after the
  // first. Only when it is null does a thread lock this database, check again and create it. If
  // two threads both see null, the first to lock creates the DAO and the second, on its re-check
  // inside the lock, returns that same instance.
  @Override
  public ApplicationDao wordDao() {
    if (_applicationDao != null) {
      return _applicationDao;
    } else {
      synchronized(this) {
        // This re-check inside the lock is what stops a second ApplicationDao_Impl from being
        // created when two threads race past the outer null test.
        if(_applicationDao == null) {
          _applicationDao = new ApplicationDao_Impl(this);
        }
        return _applicationDao;
      }
    }
  }
}
