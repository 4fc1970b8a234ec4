/*
 * Runs on its own thread once showFaceDetectDialog starts it. It sleeps 1.5 s, then queues the
 * offline staff update and the transaction insert with one shared timestamp. It then clears
 * StaffPotraitAttendance.attendanceInProgress and closes the loading dialog and the face dialog it
 * was given. Both queued tasks read this thread's fields.
 */
package com.calralio.riims.school.attendance.multiple;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.UpdateTouchIndex;

import java.text.SimpleDateFormat;
import java.util.Date;

// waits briefly, then records the attendance and closes the dialog
class AttendanceThread extends Thread {

    final MySharedPreference preference;
    final Context context;
    final double latitude, longitude;
    final UpdateTouchIndex touchIndex;
    final Dialog dialog;

    AttendanceThread(StaffPotraitAttendance attendance, MySharedPreference pref, Context ctx, double lati, double longi, UpdateTouchIndex update, Dialog ds) {
        preference = pref;
        context = ctx;
        latitude = lati;
        longitude = longi;
        touchIndex = update;
        dialog = ds;
    }

    public void run() {
        try {
            Thread.sleep(1500);
        } catch (Exception ex) {
            Log.e("EXCEP8", ".." + ex.toString());
        } finally {

            //  Data is inserted into table only when the wait has ended
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String futureStringDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
           // staffList must hold at least one entry here; get(0) throws IndexOutOfBoundsException
           // on an empty list, and the rest of the block is then skipped.
           Log.e("STUDENT","...."+StaffPotraitAttendance.staffList.get(0).getUuid());
            // AsyncTask.execute queues on AsyncTask's default serial executor, so the offline
            // update runs before the transaction insert.
            AsyncTask.execute(new OfflineUpdateTask(this, currentDate));


            AsyncTask.execute(new TransactionInsertTask(this, currentDate));

            StaffPotraitAttendance.attendanceInProgress = false;

            ProgressBarDialog.cancelLoading();
            touchIndex.updateTouchIndex(-1, true);


            if (dialog.isShowing())
                dialog.dismiss();
        }
    }
}
