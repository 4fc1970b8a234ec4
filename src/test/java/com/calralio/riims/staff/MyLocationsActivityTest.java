/*
 * Checks the location screen straight after setup. The block spinner offers a placeholder and five
 * blocks, and setup stores fixed coordinates in preferences under the keys checked here. Tapping
 * "add my location" switches from the info panel to the fetch panel.
 */
package com.calralio.riims.staff;

import android.view.View;
import android.widget.Spinner;

import com.calralio.riims.R;
import com.calralio.riims.models.Blocks;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyLocationsActivityTest {

    @Test
    public void blocksAreOfferedAndLocationsSavedByType() {
        MyLocationsActivity screen = Robolectric.buildActivity(MyLocationsActivity.class).setup().get();
        Spinner blocks = screen.findViewById(R.id.spinner);
        // Six entries: the "Change location" placeholder at 0, then the blocks up to position 5.
        assertEquals(6, blocks.getCount());
        assertEquals("Change location", ((Blocks) blocks.getItemAtPosition(0)).getGeo_location());
        assertEquals("SecretariatBlock5", ((Blocks) blocks.getItemAtPosition(5)).getGeo_location());
        MySharedPreference prefs = new MySharedPreference(screen);
        // Setup stores these exact coordinate strings in preferences, keyed by place.
        assertEquals("17.4411821", prefs.getPref("LATITUDE_MYLC"));
        assertEquals("78.3961886", prefs.getPref("LONGITUDE_MYLC"));
        assertEquals("16.47780215007462", prefs.getPref("LATITUDE_CM"));
        assertEquals("16.513193564982252", prefs.getPref("LATITUDE_BLC"));

        // Tapping "add my location" shows the fetch panel and hides the info panel.
        screen.findViewById(R.id.tv_add_my_location).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lly_fetch_my_location).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lly_location_info).getVisibility());
    }
}
