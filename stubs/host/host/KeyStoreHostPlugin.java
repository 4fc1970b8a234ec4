/*
 * Part of the Robolectric host set-up (tests and the start runner): installs the AndroidKeyStore
 * stand-in in each test environment before the app's Application is created, as the platform has its
 * key store before any app starts. Registered in META-INF/services for Robolectric's plugin loader.
 */
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class KeyStoreHostPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
    }
}
