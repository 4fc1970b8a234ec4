/*
 * Process-wide application object that installs MultiDex, sets the default serif font and runs an
 * inactivity logout timer. scheduleLogout, also reached through resetLogoutTimer, cancels any
 * pending countdown and starts a new one. Its delay comes from the DELAY_TIME preference, and the
 * registered LogoutInterface is called when it fires. Low-memory signals are forwarded to a static
 * list of MemoryTrimListener objects.
 */
package com.calralio.riims;

import android.app.Application;
import android.content.Context;

import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.timeout.LogoutInterface;

import androidx.multidex.MultiDex;

import typeface.FontHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {

    Timer timer;
    MySharedPreference prefs;

    public void resetLogoutTimer() {
        scheduleLogout();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded by the time the application runs.
        MultiDex.install(getBaseContext());
    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setLogoutListener(LogoutInterface listener) {
        logoutListener = listener;
    }

    LogoutInterface logoutListener;

    /**
     * DELAY_TIME is parsed as milliseconds, as Timer.schedule expects. If it is empty or not a
     * number, the exception is swallowed after the old timer has already been cancelled, leaving
     * no countdown. The task runs on the Timer's background thread, not the main thread.
     */
    public void scheduleLogout() {
        try {
            cancelTimer();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    logoutListener.LogoutSession();
                }
            }, Long.parseLong(prefs.getPref("DELAY_TIME")));
        } catch (Exception e) {

        }
     }

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs is created here, so scheduleLogout can only read DELAY_TIME after onCreate has
        // run.
        prefs = new MySharedPreference(getApplicationContext());
        FontHelper.apply(getApplicationContext(), "SERIF", "fonts/Poppins-Regular.ttf");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    private static List<MemoryTrimListener> trimListeners = new ArrayList<MemoryTrimListener>();

    /**
     * When memory runs low, releases all registered trim listeners, last one first.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only levels at or above TRIM_MEMORY_RUNNING_LOW trigger releases, and each listener's
        // failure is caught so the remaining listeners still run.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            try {
                for (int index = trimListeners.size() - 1; index >= 0; index--) {
                    try {
                        trimListeners.get(index).release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interface to listen for trim memory events.
     */
    public interface MemoryTrimListener {
        /**
         * Called when the system asks the application to trim memory.
         * This method should release related resources of the current instance.
         */
        void release();
    }
}
