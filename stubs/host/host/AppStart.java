/*
 * The app's start command on this machine, where Robolectric is its Android host (README):
 * it starts the server stand-in, installs the AndroidKeyStore stand-in, then runs MyApplication and the
 * manifest's launcher activity, follows the screens that the app itself starts, prints which screen is
 * showing and saves its picture to target/screen.png. Run with: mvn -B -q test -Dtest=AppStart
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calralio.riims.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // the department's server: the stand-in on a free loopback port, which the keys stand-in reads from riims.port
        ServerStandIn server = new ServerStandIn().start(0);
        System.setProperty("riims.port", String.valueOf(server.port()));
        ManifestProviders.start();
        Activity screen = followScreens(Robolectric.buildActivity(SplashscreenActivity.class).setup().get());
        System.out.println("RIIMS screen showing: " + screen.getClass().getName());
        String picture = System.getProperty("user.dir") + "/target/screen.png";
        savePicture(screen, picture);
        System.out.println("RIIMS screen picture: " + picture);
        server.stop();
    }

    /**
     * Lets the main looper run and opens each activity that the shown one starts, as Android would;
     * each screen gets up to 4 s of real time for its server calls.
     */
    static Activity followScreens(Activity screen) throws Exception {
        for (int step = 0; step < 10; step++) {
            Intent next = null;
            for (long end = System.currentTimeMillis() + 4000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                return screen;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        return screen;
    }

    static void savePicture(Activity screen, String path) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
