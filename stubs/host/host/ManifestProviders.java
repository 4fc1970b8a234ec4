/*
 * Part of the Robolectric host set-up (tests and the start runner): Android creates the content
 * providers that the manifest declares when the app's process starts; Robolectric does not, so the
 * host creates the libraries' ones that the app relies on (Firebase's initialiser, Picasso's context).
 */
package host;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

public final class ManifestProviders {
    private ManifestProviders() {
    }

    public static void start() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calralio.riims.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.calralio.riims.com.squareup.picasso");
    }
}
