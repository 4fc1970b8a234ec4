/*
 * Part of the Robolectric host set-up (tests and the start runner): stands in for Firebase Cloud
 * Messaging's service side, which the home screens reach in onResume (FirebaseMessaging.getInstance()
 * .getToken(), subscribeToTopic("RIIMS")). The host has no Google Play services and no Firebase
 * project, so, as on a device without Play services, both requests answer with failure; nothing is
 * sent anywhere. Registered in src/test/resources/robolectric.properties (shadows, instrumentedPackages).
 */
package host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@Implements(FirebaseMessaging.class)
public class PushHostShadow {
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
