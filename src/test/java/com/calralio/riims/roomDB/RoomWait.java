package com.calralio.riims.roomDB;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room work off the main thread, as the app does it, and bounded waits on the main looper. */
public final class RoomWait {
    private RoomWait() {
    }

    public static <T> T offMain(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }

    /** Observes the data as a screen does and returns its first value that meets the condition. */
    public static <T> T value(LiveData<T> data, Predicate<T> condition) throws InterruptedException {
        Object[] last = new Object[1];
        Observer<T> observer = v -> last[0] = v;
        data.observeForever(observer);
        try {
            until(() -> last[0] != null && condition.test((T) last[0]));
            return (T) last[0];
        } finally {
            data.removeObserver(observer);
        }
    }
}
