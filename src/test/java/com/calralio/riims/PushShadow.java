package com.calralio.riims;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test host for Firebase push (the home screens' token fetch and topic subscription). Under
 * Robolectric there are no Google Play services and no Firebase configuration, so, as on a device
 * without Play services, both requests fail; nothing is sent anywhere.
 * Use with {@code @Config(shadows = PushShadow.class, instrumentedPackages = "com.google.firebase.messaging")}.
 */
@Implements(FirebaseMessaging.class)
public class PushShadow {
    @Implementation
    protected static FirebaseMessaging getInstance() throws Exception {
        // built without its constructor, which needs a configured FirebaseApp
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        FirebaseMessaging m = (FirebaseMessaging) u.getClass().getMethod("allocateInstance", Class.class)
                .invoke(u, FirebaseMessaging.class);
        Method init = FirebaseMessaging.class.getDeclaredMethod("$$robo$init");
        init.setAccessible(true);
        init.invoke(m);
        return m;
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
