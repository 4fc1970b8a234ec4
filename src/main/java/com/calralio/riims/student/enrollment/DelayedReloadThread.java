/*
 * Waits off the UI thread for the activity's thresholds[batchRemainder] milliseconds, then posts a
 * ReloadRunnable to its UI thread; the finally block posts it even after an interrupt.
 */
package com.calralio.riims.student.enrollment;

class DelayedReloadThread extends Thread {
    final StudentsEnrollmentListActivityNew studentsActivity;
    final String sectionId;

    DelayedReloadThread(StudentsEnrollmentListActivityNew act, String sectionId) {
        this.studentsActivity = act;
        this.sectionId = sectionId;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(studentsActivity.thresholds[studentsActivity.batchRemainder]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            studentsActivity.runOnUiThread(new ReloadRunnable(this));
        }

    }
}
