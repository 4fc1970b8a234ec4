/*
 * Downloads a face data file and a face image for each student in the list sent in the start
 * intent, then stores the students' object keys through Room. onHandleIntent reads the "LIST" and
 * "path" extras and passes them to downloadStudentFiles. That method streams the students through
 * a flatMap on the service's worker thread and broadcasts progress for each one. Results go to a
 * subscriber on the main thread. The mapping function and the subscriber share the currentStudent
 * and currentIndex fields. onTaskRemoved cancels notification id 0.
 */
package com.calralio.riims.facerecognition.filedownload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import es.dmoral.toasty.Toasty;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class DownloadStudentDatFiles extends IntentService {

    /**
     * Assigned in onHandleIntent and read only in onTaskRemoved, whose catch covers the case where
     * it was never assigned.
     */
    private NotificationManager notificationManager;
    /**
     * Destination directory from the "path" extra, handed unchanged to every helper download call.
     */
    String filePath;
    MySharedPreference preferences;
    /**
     * Overwritten for each student mapped, so the subscriber's onError and onCompleted see
     * whichever student was assigned most recently.
     */
    StudentEnrollmentTable currentStudent;
    int currentIndex = 0;

    public DownloadStudentDatFiles() {
        super("Download Service");
    }

    private void downloadStudentFiles(final List<StudentEnrollmentTable> students) {

        // Shared by the mapping function and the subscriber, which both read the bucket, school,
        // district and class-section keys from it.
        preferences = new MySharedPreference(getApplicationContext());
        final AppHelper helper = AppHelper.getInstance(getApplicationContext());
        // Each inner Observable is a single just() value, so flatMap emits one Boolean per
        // student, in list order.
        Observable.from(students)
                .flatMap(new Func1<StudentEnrollmentTable, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(StudentEnrollmentTable student) {
                        currentStudent = student;
                        // indexOf returns the first match, so with a list like [A, B, A] where the
                        // two A entries are equal, the progress indices are 0, 1, 0.
                        currentIndex = students.indexOf(student);
                        sendProgress(currentIndex);


                        // Both URLs are signed before the emptiness checks below, even when an
                        // object key is empty and the URL goes unused; the last argument is 60*60
                        // = 3600.
                        String DatUrl = AppHelper.getPresignedUrl(preferences, preferences.getPref("DATIMAGEBUCKET"),student.getFace_dat_object(), 60*60);
                        String CurrentImageUrl = AppHelper.getPresignedUrl(preferences, preferences.getPref("DATIMAGEBUCKET"), student.getFace_image_object(), 60*60);
                        Boolean resultDat = false,  resultImage = false;
                        // A non-empty object key is downloaded through its presigned URL;
                        // otherwise the stored face_dat value itself is passed as the URL. The
                        // file name is the text after the last "/", e.g. "a/b/7.dat" gives
                        // "7.dat"; with no slash, lastIndexOf gives -1, so substring(0) keeps the
                        // whole string.
                        if(!student.getFace_dat_object().isEmpty()){
                            resultDat = helper.downloadStudentDat(DatUrl, students.indexOf(student), student.getFace_dat_object().substring(student
                                    .getFace_dat_object().lastIndexOf("/") + 1), getApplicationContext(), preferences, filePath, student);
                        }else {

                            resultDat = helper.downloadStudentDat(student.getFace_dat(), students.indexOf(student), student.getFace_dat().substring(student
                                    .getFace_dat().lastIndexOf("/") + 1), getApplicationContext(), preferences, filePath, student);

                        }
                        if(!student.getFace_image_object().isEmpty()){
                            resultImage = helper.downloadStudentDat(CurrentImageUrl, students.indexOf(student), student.getFace_image_object().substring(student
                                    .getFace_image_object().lastIndexOf("/") + 1), getApplicationContext(), preferences, filePath, student);
                        }else {
                            resultImage = helper.downloadStudentDat(student.getFace_image(), students.indexOf(student), student.getFace_image().substring(student
                                    .getFace_image().lastIndexOf("/") + 1), getApplicationContext(), preferences, filePath, student);

                        }
                        // Both Room updates go into one runnable on AsyncTask's executor, image
                        // first, so the stream continues without waiting for them. Rows are
                        // matched by school, district, class section and uuid.
                        if (resultDat && resultImage) {
                            AsyncTask.execute(() -> {
                                ApplicationRoomDatabase.getDatabase(getApplicationContext()).wordDao().updateImage(student.getFace_image_object(),preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), preferences.getPref("CLASS_SECTION_ID"),student.getUuid());
                                ApplicationRoomDatabase.getDatabase(getApplicationContext()).wordDao().updateDat(student.getFace_dat_object(),preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), preferences.getPref("CLASS_SECTION_ID"),student.getUuid());
                            });
                        }
                        // Emits true only when both the data file and the image downloaded.
                        return Observable.just(resultDat && resultImage ? true : false);
                    }
                }).subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                          // This stays null until onNext() runs. With an empty list, unboxing it in
                          // onCompleted() throws, and the catch there absorbs it.
                          Boolean success;

                          // Any exception thrown in the mapping function ends the stream, so
                          // students after it are not processed. Both keys of currentStudent are
                          // reset to "" in two separate runnables, and the message is shown.
                          @Override
                          public void onError(Throwable e) {

                              AsyncTask.execute(new Runnable() {
                                  @Override
                                  public void run() {
                                      ApplicationRoomDatabase.getDatabase(getApplicationContext()).wordDao().updateImage("", preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), preferences.getPref("CLASS_SECTION_ID"),currentStudent.getUuid());
                                  }
                              });
                              AsyncTask.execute(new Runnable() {
                                  @Override
                                  public void run() {
                                      ApplicationRoomDatabase.getDatabase(getApplicationContext()).wordDao().updateDat("",preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), preferences.getPref("CLASS_SECTION_ID"),currentStudent.getUuid());
                                  }
                              });
                              Toasty.error(getApplicationContext(), "" + e.getMessage()).show();
                          }

                          @Override
                          public void onCompleted() {
                              try {
                                  // This reflects only the last value passed to onNext(), and the keys
                                  // are written for currentStudent alone.
                                  if (success) {
                                      AsyncTask.execute(new Runnable() {
                                          @Override
                                          public void run() {
                                              ApplicationRoomDatabase.getDatabase(getApplicationContext()).wordDao().updateImage(currentStudent.getFace_image_object(),preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), preferences.getPref("CLASS_SECTION_ID"),currentStudent.getUuid());
                                          }
                                      });
                                      AsyncTask.execute(new Runnable() {
                                          @Override
                                          public void run() {
                                              ApplicationRoomDatabase.getDatabase(getApplicationContext()).wordDao().updateDat(currentStudent.getFace_dat_object(),preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), preferences.getPref("CLASS_SECTION_ID"),currentStudent.getUuid());
                                          }
                                      });
                                  }
                              } catch (Exception e) {

                              }


                          }

                          @Override
                          public void onNext(Boolean downloaded) {
                              success = downloaded;

                          }
                      }
                );


    }

    // Broadcasts the index of the item currently being downloaded
    public void sendProgress(int per) {
        // "per" carries the zero-based list index, not a percentage: the third student sends 2.
        // Receivers must register for this action string.
        Intent in = new Intent();
        in.setAction("com.rnit.nhmfrs");
        in.putExtra("per", per);
        sendBroadcast(in);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The cast needs the sender to have put an ArrayList of StudentEnrollmentTable under
        // "LIST".
        ArrayList<StudentEnrollmentTable> list = (ArrayList<StudentEnrollmentTable>) intent.getSerializableExtra("LIST");
        filePath = intent.getStringExtra("path");
        // Because the chain uses the immediate scheduler, every download runs before this call
        // returns. The main-thread callbacks may run afterwards.
        downloadStudentFiles(list);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            notificationManager.cancel(0);
        } catch (Exception e) {

        }
    }

}
