/*
 * Exercises Settings_Activity through its views. Radio clicks are checked by reading the prefs
 * they write, a second instance is checked to restore its checked buttons from those prefs, and
 * the clear-cache action is checked to delete the app's RIIMS data folder and show a toast.
 */
package com.calralio.riims;

import android.widget.RadioButton;

import com.calralio.riims.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Settings_ActivityTest {

    @Test
    public void choicesGoToTheFaceScreensPreferencesAndCacheIsCleared() throws Exception {
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        MySharedPreference prefs = new MySharedPreference(settings);
        // defaults on a fresh install: 6 ft, fraction 80, back camera
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_detection3)).isChecked());
        // Opening the screen is enough for these defaults to be present in prefs.
        assertEquals("80", prefs.getPref("STD_VERIFY_FG"));
        assertEquals("back", prefs.getPref("CAM_CONFIG"));

        ((RadioButton) settings.findViewById(R.id.radio1)).performClick();
        ((RadioButton) settings.findViewById(R.id.radio_detection5)).performClick();
        ((RadioButton) settings.findViewById(R.id.radio_blink2)).performClick();
        ((RadioButton) settings.findViewById(R.id.radio_single)).performClick();
        // The four clicks are checked together, one pref for each choice.
        assertEquals("front", prefs.getPref("CAM_CONFIG"));
        assertEquals("500", prefs.getPref("RESIZE_WIDTH"));
        assertEquals("70", prefs.getPref("STD_VERIFY_FG"));
        assertEquals("single", prefs.getPref("TYPE_ATTENDANCE"));
        ((RadioButton) settings.findViewById(R.id.radio_multiple)).performClick();
        // Choosing multiple stores an empty string rather than a word of its own.
        assertEquals("", prefs.getPref("TYPE_ATTENDANCE"));

        // the screen shows the saved choices when opened again
        Settings_Activity again = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        // Built from the same prefs, the new instance must show the choices made above as checked.
        assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_detection5)).isChecked());

        File dat = new File(settings.getApplicationInfo().dataDir, "RIIMS/DAT/STAFF/DOWNLOAD/7.dat");
        // Both calls must succeed, so the folder must not exist beforehand; a fresh test data
        // directory guarantees that.
        assertTrue(dat.getParentFile().mkdirs() && dat.createNewFile());
        assertTrue(new File(settings.getCacheDir(), "page").createNewFile());
        settings.findViewById(R.id.tvClearCache).performClick();
        // Only the RIIMS folder's removal is asserted, including the nested .dat; the cache file
        // is only created.
        assertFalse(new File(settings.getApplicationInfo().dataDir, "RIIMS").exists());
        assertEquals("Cache is cleared.", ShadowToast.getTextOfLatestToast());
    }
}
