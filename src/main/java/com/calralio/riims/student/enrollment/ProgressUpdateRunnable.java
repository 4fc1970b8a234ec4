/*
 * Recomputes a section's enrollment percentage from the TOTAL_COUNT preference and totalStudents,
 * then writes count, percentage and total to Room; ReloadRunnable queues it on AsyncTask's
 * executor, which keeps the database call off the UI thread.
 */
package com.calralio.riims.student.enrollment;

import android.util.Log;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;

class ProgressUpdateRunnable implements Runnable {
    final ReloadRunnable reloadRunnable;

    ProgressUpdateRunnable(ReloadRunnable owner) {
        this.reloadRunnable = owner;
    }


    @Override
    public void run() {
        StudentsEnrollmentListActivityNew act = this.reloadRunnable.delayedThread.studentsActivity;

        int enrolled = act.prefs.getPrefInt("TOTAL_COUNT");
        // Integer division truncates, e.g. 45 of 60 gives 4500 / 60 = 75; a zero totalStudents
        // throws ArithmeticException.
        int enrolledPercentage = enrolled * 100 / act.totalStudents;
        Log.e("PERCENT", "%%%" + enrolledPercentage);
        ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(act);
        db.wordDao().updateClassSectionEnrollment(act.prefs.getPref("CLASS_SECTION_ID"), enrolled, enrolledPercentage, act.totalStudents, act.prefs.getPref("SCHOOL_ID"));
    }
}
