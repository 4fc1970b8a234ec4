/*
 * Background task that writes one staff attendance transaction row through the Room DAO. The row
 * is built from the first staffList entry, the timestamp, the school ID and device ID preferences,
 * and the coordinates held by the AttendanceThread that queued it.
 */
package com.calralio.riims.school.attendance.multiple;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;

class TransactionInsertTask implements Runnable {
    final AttendanceThread thread;
    final String currentDate;

    TransactionInsertTask (AttendanceThread timerThread, String date) {
        thread = timerThread;
        currentDate = date;
    }

    @Override
    public void run() {
        // inserts an attendance transaction for the first staff member in the list

        StaffAttendanceTransactionTable tableTransaction = new StaffAttendanceTransactionTable();
        // staffList.get(0) throws IndexOutOfBoundsException if the shared list is empty when the
        // task runs, and then nothing is inserted.
        tableTransaction.setStaffId(String.valueOf(StaffPotraitAttendance.staffList.get(0).getUuid()));
        tableTransaction.setStaffName(String.valueOf(StaffPotraitAttendance.staffList.get(0).getName()));
        tableTransaction.setDate("" + currentDate);
        tableTransaction.setOrganization_id(thread.preference.getPref("SCHOOL_ID"));
        // Coordinates are stored as their String.valueOf text, so 12.5 becomes "12.5".
        tableTransaction.setLatitude(String.valueOf(thread.latitude));
        tableTransaction.setLongitude(String.valueOf(thread.longitude));
        tableTransaction.setDeviceId("" + thread.preference.getPref("MAC_AADDRESS"));

        ApplicationRoomDatabase.getDatabase(thread.context).wordDao().insertStaffAttendanceTransaction(tableTransaction);
    }
}
