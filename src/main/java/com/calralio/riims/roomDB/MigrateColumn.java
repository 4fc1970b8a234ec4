/*
 * A Room migration from schema version 27 to 28 that adds three columns to
 * staff_transaction_table. Existing rows get 0 for shiftId and punchTypeId, and NULL for
 * selectedDate.
 */
package com.calralio.riims.roomDB;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class MigrateColumn extends Migration {
    public MigrateColumn() {
        super(27, 28);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // SQLite refuses ADD COLUMN of a NOT NULL column unless it has a non-null DEFAULT.
        database.execSQL("ALTER TABLE staff_transaction_table ADD COLUMN shiftId INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE staff_transaction_table ADD COLUMN punchTypeId INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE staff_transaction_table ADD COLUMN selectedDate TEXT");
    }
}
