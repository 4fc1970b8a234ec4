/*
 * Part of the Robolectric host set-up (tests and the start runner): installs the AndroidKeyStore
 * stand-in in each test environment before the app's Application is created, as the platform has its
 * key store before any app starts, and gives each test a fresh process's Room database and FileProvider
 * roots: Robolectric keeps the app's static fields between tests, where Android starts a new process
 * with none (FileProvider's static map of roots would outlive the test's files folder).
 * Registered in META-INF/services for Robolectric's plugin loader.
 */
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

public class KeyStoreHostPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
        try {
            Field database = Class.forName("com.calralio.riims.roomDB.ApplicationRoomDatabase").getDeclaredField("INSTANCE");
            database.setAccessible(true);
            database.set(null, null);
            Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
