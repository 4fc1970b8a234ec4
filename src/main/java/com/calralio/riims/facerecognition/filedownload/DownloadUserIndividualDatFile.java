/*
 * Downloads a list of data-file object keys, each through a presigned URL, into the directory from
 * the "path" extra, and broadcasts progress for each file. onHandleIntent passes the list to
 * downloadFiles, which sends the names one at a time through downloadFile. downloadFile runs a
 * synchronous one-item chain that creates the directory, signs the URL and calls the helper. It
 * then returns the shared success flag that the chain's subscriber set. Delayed failures reach the
 * main-thread subscriber as a single toast.
 */
package com.calralio.riims.facerecognition.filedownload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import es.dmoral.toasty.Toasty;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.io.File;
import java.util.List;

import rx.schedulers.Schedulers;

public class DownloadUserIndividualDatFile extends IntentService {

    private NotificationManager notificationManager;
    String filePath;
    MySharedPreference preferences;
    String currentFile;
    /**
     * Set by the anonymous subscriber inside downloadFile and returned by that method straight
     * afterwards; it is a field so that the subscriber can assign it.
     */
    boolean success;

    public DownloadUserIndividualDatFile() {
        super("Download Service");
    }

    private void downloadFiles(final List<String> files) {

        preferences = new MySharedPreference(getApplicationContext());
        Observable.from(files)
                .concatMapDelayError(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String dat) {
                        currentFile = dat;
                        // The file name is emitted only when its download succeeded. A failure is
                        // reported once the remaining files have been fetched.
                        if (!downloadFile(dat, files.indexOf(dat))) {
                            return Observable.error(new Exception("Download failed: " + dat));
                        }
                        return Observable.just(dat);
                    }
                }).subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {


                          @Override
                          public void onError(Throwable e) {
                              Log.d("onError", "onError*******");
                              Toasty.error(getApplicationContext(), "" + e.getMessage()).show();

                          }

                          @Override
                          public void onCompleted() {
                              Log.d("onCompletedparent", "true*******");
                          }

                          @Override
                          public void onNext(String dummy) {

                              Log.d("onNext", "onNext*******");

                          }
                      }
                );

    }

    private Boolean downloadFile(String currentDat, final int index) {
        preferences = new MySharedPreference(getApplicationContext());
        final AppHelper helper = AppHelper.getInstance(getApplicationContext());
        // An empty name skips the download and the progress broadcast.
        if (!currentDat.equalsIgnoreCase("")) {
            // No scheduler is set here, so the flatMap and the subscriber run synchronously on the
            // calling thread, and success is assigned before the return below.
            Observable.just(1)
                    .flatMap(new Func1<Integer, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Integer id) {
                            // mkdirs also creates missing parent directories. Its result is
                            // ignored.
                            File f = new File(filePath);
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            // The expiry argument is 60*60 = 3600. The progress broadcast follows
                            // only after signing succeeds.
                            String DatUrl = AppHelper.getPresignedUrl(preferences, preferences.getPref("DATIMAGEBUCKET"), currentDat, 60*60);
                            sendProgress(index);
                            // The local file name is the part after the last "/", e.g. "g/9.dat"
                            // gives "9.dat". The full key is passed again as the last argument.
                            return Observable.just(helper.downloadAndUpdateGroupDat(DatUrl, index, currentDat.substring(currentDat.lastIndexOf("/") + 1), getApplicationContext(), preferences, filePath, currentDat));
                        }
                    }).subscribe(new Subscriber<Boolean>() {


                              @Override
                              public void onError(Throwable e) {
                                  // Reached when signing the URL or the helper call throws, which
                                  // marks this file as failed.
                                  success=false;

                              }

                              @Override
                              public void onCompleted() {
                                    // Completion sets true even if the emitted Boolean was false,
                                    // because onNext() ignores its value.
                                    success=true;
                              }

                              @Override
                              public void onNext(Boolean dummy) {
                              }
                          }
                    );
        }
        return success;

    }

    // Broadcasts the index of the item currently being downloaded
    public void sendProgress(int per) {
        // "per" is the file's zero-based index, not a percentage.
        Intent in = new Intent();
        in.setAction("com.rnit.nhmfrs");
        in.putExtra("per", per);
        sendBroadcast(in);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The unchecked cast needs the sender to have put a serializable List of String under
        // "LIST".
        List<String> list = (List<String>) intent.getSerializableExtra("LIST");
        filePath = intent.getStringExtra("path");
        downloadFiles(list);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Log.d("writeData", "onTaskRemoved e******* ");

            // The catch covers a notificationManager that is still null because no intent has been
            // handled yet.
            notificationManager.cancel(0);
        } catch (Exception e) {
            Log.d("Exception", "Exception e******* " + e.getMessage());

        }
    }

}
