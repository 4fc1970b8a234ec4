/*
 * Background task that updates every entry of the shared staffList offline through the Room DAO,
 * using the timestamp AttendanceThread captured. It also sets the UPDATE preference once per
 * entry.
 */
package com.calralio.riims.school.attendance.multiple;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;

class OfflineUpdateTask implements Runnable {
    final AttendanceThread thread;
    final String currentDate;

    OfflineUpdateTask(AttendanceThread timerThread, String date) {
        thread = timerThread;
        currentDate = date;
    }

    @Override
    public void run() {
        for (int i = 0; i < StaffPotraitAttendance.staffList.size(); i++) {
            thread.preference.setPref("UPDATE", "UPDATE");
            // An entry with no in-time gets (now, now, "") as its three time arguments; an entry
            // with in-time T keeps T and gets now as the third value; the NEXTDAY preference goes
            // last either way.
            if (StaffPotraitAttendance.staffList.get(i).getIn_time().isEmpty())
                ApplicationRoomDatabase.getDatabase(thread.context.getApplicationContext()).wordDao().updateStaffAttendanceOffline("1", String.valueOf(StaffPotraitAttendance.staffList.get(i).getUuid()), thread.preference.getPref("SCHOOL_ID"), currentDate, currentDate, "", thread.preference.getPrefInt("NEXTDAY"));
            else
                //update staff table
                ApplicationRoomDatabase.getDatabase(thread.context.getApplicationContext()).wordDao().updateStaffAttendanceOffline("1", String.valueOf(StaffPotraitAttendance.staffList.get(i).getUuid()), thread.preference.getPref("SCHOOL_ID"), currentDate, StaffPotraitAttendance.staffList.get(i).getIn_time(), currentDate, thread.preference.getPrefInt("NEXTDAY"));

        }
    }
}
