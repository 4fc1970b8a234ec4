/*
 * Downloads each staff member's face data file and face image into a local folder, then records
 * the result in the Room database. onHandleIntent takes the list from AppHelper.staffEnrollments
 * and the folder from the "path" extra, then runs downloadStaffFiles on the service's worker
 * thread. For each row it broadcasts the row's index and picks a presigned URL when an object key
 * is set, or the row's own URL otherwise. It then calls AppHelper.downloadStaffDat for both files.
 * Results arrive on the main thread, where completion or an error writes the dat and image fields
 * of the row held in currentStaff.
 */
package com.calralio.riims.facerecognition.filedownload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadStaffDatFiles extends IntentService {

    private NotificationManager notificationManager;
    String path;
    /**
     * Index of the row being mapped; broadcastProgress sends it out. path, preferences and
     * currentStaff are likewise shared between the per-row mapping and the subscriber.
     */
    int currentIndex=0;
    MySharedPreference preferences;
    /**
     * Set for each row inside flatMap. The subscriber's callbacks arrive after mapping has
     * stopped, so onCompleted sees the last row and onError sees the row whose mapping failed.
     */
    StaffEnrollmentTable currentStaff;
    public DownloadStaffDatFiles() {
        super("Download Service");
    }



    private void downloadStaffFiles(final List<StaffEnrollmentTable> staffList) {
        preferences = new MySharedPreference(getApplicationContext());
        AppHelper helper=AppHelper.getInstance(getApplicationContext());

        Observable
                .from(staffList)
                .flatMap(new Func1<StaffEnrollmentTable, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final StaffEnrollmentTable contact) {
                        currentStaff = contact;
                        // indexOf returns the first element equal to this row, so equal rows share
                        // an index.
                        currentIndex = staffList.indexOf(contact);
                        broadcastProgress(currentIndex);
                        // Links are signed for 60*60 = 3600 seconds against the bucket named by
                        // the "DATIMAGEBUCKET" preference; both are built even when a row's object
                        // key is empty and its public URL is used instead.
                        String purl = AppHelper.getPresignedUrl(preferences,preferences.getPref("DATIMAGEBUCKET"),contact.getFace_dat_object(),60*60);
                        String IMGpurl = AppHelper.getPresignedUrl(preferences,preferences.getPref("DATIMAGEBUCKET"),contact.getFace_image_object(),60*60);
                        Log.e("MINIO IMG",""+IMGpurl);
                        Log.e("MINIO DAT","."+purl);
                        String url = "";
                        String imageurl = "";
                        Boolean datDownload;
                        Boolean imgDowndownload;
                        // A non-empty face_dat_object selects the presigned URL; otherwise the
                        // row's datfile URL is fetched directly. The image below follows the same
                        // rule with face_image_object and image.
                        if (!contact.getFace_dat_object().isEmpty()){
                            Log.e("FACE DT MINIO", ".." + contact.getFace_dat_object());
                            int current_ind = staffList.indexOf(contact);
                            // The local name is the text after the last "/": "staff/7/face.dat"
                            // gives "face.dat", and a key with no slash is used whole because
                            // lastIndexOf returns -1.
                            String file_name = contact.getFace_dat_object().substring(contact.getFace_dat_object().lastIndexOf("/") + 1);
                            datDownload = helper.downloadStaffDat(purl, current_ind, file_name, getApplicationContext(),preferences,path,contact);
                        }else {
                            Log.e("FACE DT PUBLIC", ".." + contact.getDatfile());
                            url = contact.getDatfile();
                            int current_ind = staffList.indexOf(contact);
                            String file_name = contact.getDatfile().substring(contact.getDatfile().lastIndexOf("/") + 1);
                            datDownload = helper.downloadStaffDat(url, current_ind, file_name, getApplicationContext(),preferences,path,contact);
                        }

                        if (!contact.getFace_image_object().isEmpty()){
                            Log.e("FACE DT MINIO", ".." + contact.getFace_image_object());
                            int current_ind = staffList.indexOf(contact);
                            String file_name = contact.getFace_image_object().substring(contact.getFace_image_object().lastIndexOf("/") + 1);
                            imgDowndownload = helper.downloadStaffDat(IMGpurl, current_ind, file_name, getApplicationContext(),preferences,path,contact);
                        }else {
                            Log.e("FACE DT PUBLIC", ".." + contact.getImage());
                            imageurl = contact.getImage();
                            int current_ind = staffList.indexOf(contact);
                            String file_name = contact.getImage().substring(contact.getImage().lastIndexOf("/") + 1);
                            imgDowndownload = helper.downloadStaffDat(imageurl, current_ind, file_name, getApplicationContext(),preferences,path,contact);
                        }


                        // Emits true only when both the data file and the image download returned
                        // true.
                        return Observable.just(imgDowndownload && datDownload ? true : false);
                    }
                })
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    // Each onNext overwrites this, so by onCompleted it holds only the last row's
                    // result.
                    Boolean downloadSuccess;

                    @Override
                    public void onNext(Boolean downloaded) {
                        downloadSuccess = downloaded;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error, both stored values for currentStaff are cleared with "",
                        // matched by the "SCHOOL_ID" and "DISTRICT_ID" preferences; each write
                        // runs off the main thread through AsyncTask.execute.
                        AsyncTask.execute(() -> {
                                    ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                            wordDao().updateStaffDat("", preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), currentStaff.getUuid());
                                });
                        AsyncTask.execute(() -> {
                                    ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                            wordDao().updateStaffImage("", preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), currentStaff.getUuid());
                                });
                    }
                    @Override
                    public void onCompleted() {
                        // When the last row's result is true, that row's object keys are stored as
                        // its dat and image values; otherwise nothing is written.
                        if (Boolean.TRUE.equals(downloadSuccess)){
                            AsyncTask.execute(() -> {
                                        ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                                wordDao().updateStaffDat(currentStaff.getFace_dat_object(), preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), currentStaff.getUuid());
                                    });
                            AsyncTask.execute(() -> {
                                        ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                                wordDao().updateStaffImage(currentStaff.getFace_image_object(), preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), currentStaff.getUuid());
                                    });
                        }

                    }


                });


    }

    /**
     * Sends the given index, not a percentage, as "per" under the action set here; with three rows
     * the receivers see 0, 1 and 2.
     */
    public void broadcastProgress(int per) {
        Intent intent = new Intent();
        intent.setAction("com.rnit.nhmfrs");
        intent.putExtra("per", per);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The list comes from a static field on AppHelper, not from the intent.
        ArrayList<StaffEnrollmentTable> staffList=AppHelper.staffEnrollments;
        path = intent.getStringExtra("path");
        String group_timestamp = intent.getStringExtra("group_timestamp");

        downloadStaffFiles(staffList);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            notificationManager.cancel(0);
        } catch (Exception ex) {
            //'ignored'
        }
    }

}
