/*
 * Runs on the UI thread after the delay: it queues ProgressUpdateRunnable in the background, then
 * refetches the section's students through loadStudents.
 */
package com.calralio.riims.student.enrollment;

import android.os.AsyncTask;

class ReloadRunnable implements Runnable {
    final DelayedReloadThread delayedThread;

    ReloadRunnable(DelayedReloadThread owner) {
        this.delayedThread = owner;
    }


    @Override
    public void run() {

        AsyncTask.execute(new ProgressUpdateRunnable(this));
        this.delayedThread.studentsActivity.loadStudents(this.delayedThread.sectionId);
    }
}
