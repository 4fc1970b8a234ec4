/*
 * Downloads group data files, one per key in the intent's "LIST" extra, into the "path" folder,
 * then stamps the Room tables with the intent's "group_timestamp". Each key goes through
 * downloadFile, which presigns it against the "GROUPDATBUCKET" preference and makes sure the
 * folder exists. It then calls AppHelper.downloadAndUpdateGroupDat synchronously and passes the
 * outcome back through the downloadSuccess field. The subscriber ANDs the outcomes on the main
 * thread; if all are true, it writes groupTimestamp to the staff and class-section group fields.
 * On an error it clears the class-section field and shows a toast.
 */
package com.calralio.riims.facerecognition.filedownload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import es.dmoral.toasty.Toasty;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadStudentDatFile extends IntentService {

    private NotificationManager notificationManager;
     /**
      * Written by downloadFile's inner subscriber and returned by it; the outer subscriber
      * declares its own Boolean with the same name, which hides this field inside that subscriber.
      */
     boolean downloadSuccess;
     String path;
     /**
      * This class never changes it from 0, so onError always broadcasts 0.
      */
     int currentIndex=0;
     String currentGroup,groupTimestamp;
    MySharedPreference preferences;
    public DownloadStudentDatFile() {
        super("Download Service");
    }



    private void downloadGroupFiles(final List<String> groupList) {
        preferences = new MySharedPreference(getApplicationContext());

        Observable
                .from(groupList)
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final String groupKey) {
                        currentGroup = groupKey;
                        // downloadFile completes synchronously on the service's worker thread
                        // before this returns.
                        return Observable.just(downloadFile(groupKey, groupList.indexOf(groupKey)));
                    }
                })
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    Boolean downloadSuccess;

                    @Override
                    public void onNext(Boolean downloaded) {
                        // A null flag means no result yet, so the first value is taken as it is
                        // and later ones are ANDed in: true, false, true gives true, then false,
                        // then false.
                        downloadSuccess = (downloadSuccess == null || downloadSuccess) && downloaded;
                    }

                    @Override
                    public void onError(Throwable e) {
                        broadcastProgress(currentIndex);
                        // Clears the group dat value matched by the "SCHOOL_ID" and
                        // "CLASS_SECTION_ID" preferences, off the main thread.
                        AsyncTask.execute(() -> {
                                    ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                            wordDao().updateGroupDat("", preferences.getPref("SCHOOL_ID"),preferences.getPref("CLASS_SECTION_ID"));
                                });
                        // observeOn delivers this callback on the main thread, which is where the
                        // toast is shown.
                        Toasty.normal(getApplicationContext(), "" + e.getMessage()).show();
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("onCompletedparent", "true");
                        // With an empty list onNext never runs, so unboxing the null flag in the
                        // test below throws, and the catch leaves both tables unchanged.
                        try {
                            // True only when every group's download reported success.
                            if (downloadSuccess) {
                                // Both writes use groupTimestamp from the intent, matched by the
                                // school preference and, for students, also by the class-section
                                // preference.
                                AsyncTask.execute(() -> {
                                            updateStaffGroupDat();

                                        });
                                AsyncTask.execute(() -> {
                                            updateGroupDat();

                                        });

                            }
                        } catch (Exception ex) {
                            //'ignored'
                        }

                    }

                    private void updateStaffGroupDat() {
                        ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                wordDao().updateGroupDatStaff(groupTimestamp,preferences.getPref("SCHOOL_ID"));
                    }
                    private void updateGroupDat() {
                        ApplicationRoomDatabase.getDatabase(getApplicationContext()).
                                wordDao().updateGroupDat(groupTimestamp, preferences.getPref("SCHOOL_ID"),preferences.getPref("CLASS_SECTION_ID"));
                    }
                });


    }


    /**
     * Returns the outcome for one group key. An empty key skips the download and returns the field
     * as it stands: false before any download, otherwise the previous key's result.
     */
    private Boolean downloadFile(String url,int ind) {
        preferences = new MySharedPreference(getApplicationContext());
        AppHelper helper = AppHelper.getInstance(getApplicationContext());
        if (!url.equalsIgnoreCase("")) {


            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(logging)
                    .build();

            // With no scheduler, this inner chain runs on the current thread and finishes before
            // the return below, so the field is already set by then.
            Observable.just(1)
                    .flatMap(new Func1<Integer, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Integer integer) {


                            File createfolder = new File(path);
                            // Creates the folder and any missing parents before the helper writes
                            // into it.
                            if (!createfolder.exists()) {
                                createfolder.mkdirs();
                            }
                            // Signed for 60*60 = 3600 seconds against the group bucket; the
                            // unsigned key also goes to the helper as its last argument.
                            String purl = AppHelper.getPresignedUrl(preferences,preferences.getPref("GROUPDATBUCKET"),url,60*60);
                            Log.e("DAT  URL","...."+purl);

                            // The local name is the key's text after the last "/":
                            // "groups/12/g.dat" gives "g.dat".
                            String file_name= url.substring(url.lastIndexOf("/")+1);
                            return Observable.just(helper.downloadAndUpdateGroupDat(purl,ind,file_name, getApplicationContext(),preferences,path,url));
                        }
                    })
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            // Boolean.TRUE.equals turns a null result into false.
                            downloadSuccess = Boolean.TRUE.equals(aBoolean);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error inside this download becomes a false result and is not
                            // passed on to the outer stream.
                            downloadSuccess = false;
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });

        }
        return downloadSuccess;
    }

    public void broadcastProgress(int per) {
        Intent intent = new Intent();
        intent.setAction("com.rnit.nhmfrs");
        intent.putExtra("per", per);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> groupList = (List<String>) intent.getSerializableExtra("LIST");
        path = intent.getStringExtra("path");
        // Kept for the table writes made in onCompleted.
        groupTimestamp = intent.getStringExtra("group_timestamp");

        downloadGroupFiles(groupList);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cancels notification id 0 when the task is removed; the catch covers the case where
        // onHandleIntent has not yet set the manager.
        try {
            notificationManager.cancel(0);
        } catch (Exception ex) {
            //'ignored'
        }
    }

}
