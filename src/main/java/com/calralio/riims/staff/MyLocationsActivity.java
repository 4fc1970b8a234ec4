/*
 * Shows a staff user's geo locations and a spinner of blocks, and stores the coordinates of each
 * known location type in preferences. loadLocations parses the JSON text held in locationsJson: it
 * rebuilds the blocks list with a leading prompt entry, appends a MyLocations object for each
 * entry under "locations", and writes latitude and longitude pairs to preferences according to
 * location_type. The spinner adapter is created once, guarded by blocksLoaded. onCreate binds the
 * views and loads the data; the add button swaps the info panel for the fetch panel when a network
 * is available. onPause stores a timestamp and onResume passes the preferences to
 * checkLogoutTimeout.
 */
package com.calralio.riims.staff;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.Blocks;
import com.calralio.riims.models.MyLocations;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import blocksadapter.BlocksAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocationsActivity extends BaseActivity {
    /**
     * Views reset or shown by the add-location button handler.
     */
    TextView fetchInfoText;
    TextView addLocationButton;
    TextView fetchLatLongText;
    private BlocksAdapter blocksAdapter;
    ImageView backButton;
    /**
     * locationInfoLayout and fetchLocationLayout are toggled in opposite directions, so only one
     * of the two panels is visible after the add button is pressed.
     */
    LinearLayout locationInfoLayout, fetchLocationLayout;
    RelativeLayout selectBlockLayout;
    TextView myOfficeAddressText;
    /**
     * loadLocations appends to this list without clearing it, while blocks is cleared at the start
     * of each parse.
     */
    ArrayList<MyLocations> locations = new ArrayList<>();
    Spinner blocksSpinner;
    /**
     * Set on the first successful parse so that later calls to loadLocations do not replace the
     * spinner's adapter.
     */
    boolean blocksLoaded = false;
    /**
     * JSON text in the shape loadLocations expects: a status, a message, and a data object holding
     * a "locations" array and a "blocks" array.
     */
    String locationsJson = "{\"status\":1,\"message\":\"Successfullyupdated\",\"data\":{\"locations\":[{\"geo_location_id\":1,\"geo_location\":\"CMCampOffice\",\"longitude\":\"80.61143498611133\",\"latitude\":\"16.47780215007462\",\"location_type\":\"cmoffice\",\"radius\":500,\"address\":\"Tadepalle,AndhraPradesh522501\"},{\"geo_location_id\":3,\"geo_location\":\"SecretariatBlock2\",\"longitude\":\"80.51453124364988\",\"latitude\":\"16.513193564982252\",\"location_type\":\"block\",\"radius\":500,\"address\":\"Block2,Tadepalle,AndhraPradesh522501\"},{\"geo_location_id\":319,\"geo_location\":\"RegionalOffice\",\"longitude\":\"78.3961986\",\"latitude\":\"17.4411825\",\"location_type\":\"apts\",\"radius\":500,\"address\":\"1stFloor,PlotNo:10,SampleRoad,SampleTown\"},{\"geo_location_id\":337,\"geo_location\":\"MyLocation\",\"longitude\":\"78.3961886\",\"latitude\":\"17.4411821\",\"location_type\":\"mylocation\",\"radius\":1000,\"address\":\"1stFloor,PlotNo:10,SampleRoad,SampleTown\"}],\"blocks\":[{\"geo_location_id\":2,\"geo_location\":\"SecretariatBlock1\",\"longitude\":\"80.51452334238144\",\"latitude\":\"16.512340350304978\",\"location_type\":\"block\"},{\"geo_location_id\":3,\"geo_location\":\"SecretariatBlock2\",\"longitude\":\"80.51453124364988\",\"latitude\":\"16.513193564982252\",\"location_type\":\"block\"},{\"geo_location_id\":4,\"geo_location\":\"SecretariatBlock3\",\"longitude\":\"80.51455439766937\",\"latitude\":\"16.51399225977006\",\"location_type\":\"block\"},{\"geo_location_id\":5,\"geo_location\":\"SecretariatBlock4\",\"longitude\":\"80.51455565505218\",\"latitude\":\"16.514821386014845\",\"location_type\":\"block\"},{\"geo_location_id\":6,\"geo_location\":\"SecretariatBlock5\",\"longitude\":\"80.51520473563158\",\"latitude\":\"16.514841557864784\",\"location_type\":\"block\"}]}}";
    ArrayList<Blocks> blocks = new ArrayList<>();
    private MySharedPreference prefs;

    /**
     * Reads locationsJson instead of making a network call; the parse, the preference writes and
     * the adapter setup all happen on the calling thread.
     */
    public void loadLocations(String location) {

        try {
            JSONObject response = new JSONObject(locationsJson);
            if (response.has("status")) {
                int status = response.optInt("status");
            }
            if (response.has("message")) {
                String message = response.optString("message");
            }

            if (response.has("data")) {
                // Blocks are cleared only when a data object is present, so a response without
                // data leaves the previous list in place.
                blocks.clear();
                JSONObject data = response.optJSONObject("data");
                if (data.has("blocks")) {
                    JSONArray blocksArray = data.optJSONArray("blocks");
                    // The prompt entry is added only when the array has items, so spinner position
                    // 0 is always the prompt and real blocks start at position 1; five blocks in
                    // the JSON give a list of six.
                    if (blocksArray != null && blocksArray.length() > 0) {
                        Blocks promptBlock = new Blocks();
                        promptBlock.setGeo_location(getString(R.string.change_location));
                        blocks.add(promptBlock);
                        for (int i = 0; i < blocksArray.length(); i++) {
                            Blocks block = new Blocks();
                            // This MyLocations is used only to route the block's coordinates into
                            // preferences; it is not added to locations.
                            MyLocations myLocation = new MyLocations();
                            JSONObject jsonObject = blocksArray.getJSONObject(i);
                            block.setGeo_location(jsonObject.optString("geo_location"));
                            block.setGeo_location_id(jsonObject.optInt("geo_location_id"));
                            block.setLatitude(jsonObject.optString("latitude"));
                            block.setLongitude(jsonObject.optString("longitude"));
                            block.setLocation_type(jsonObject.optString("location_type"));
                            // optString returns an empty string when a key is absent, so blocks
                            // without an address get "" instead of failing the parse.
                            block.setAddress(jsonObject.optString("address"));


                            myLocation.setGeo_location(jsonObject.optString("geo_location"));
                            myLocation.setGeo_location_id(jsonObject.optInt("geo_location_id"));
                            myLocation.setLatitude(jsonObject.optString("latitude"));
                            myLocation.setLongitude(jsonObject.optString("longitude"));
                            myLocation.setLocation_type(jsonObject.optString("location_type"));
                            myLocation.setAddress(jsonObject.optString("address"));


                            // Exact, case-sensitive matches against AppHelper's keys pick which
                            // preference pair to write; any other type writes nothing. When
                            // several entries share a type, the last one written wins.
                            if (myLocation.getLocation_type().equals(AppHelper.cmOfficeKey)) {
                                prefs.setPref("LATITUDE_CM", myLocation.getLatitude());
                                prefs.setPref("LONGITUDE_CM", myLocation.getLongitude());
                            } else if (myLocation.getLocation_type().equals(AppHelper.blockKey)) {
                                prefs.setPref("LATITUDE_BLC", myLocation.getLatitude());
                                prefs.setPref("LONGITUDE_BLC", myLocation.getLongitude());
                            } else if (myLocation.getLocation_type().equals(AppHelper.myLocationKey)) {
                                prefs.setPref("LATITUDE_MYLC", myLocation.getLatitude());
                                prefs.setPref("LONGITUDE_MYLC", myLocation.getLongitude());
                            }
                            blocks.add(block);
                        }
                    }

                }


                if (data.has("locations")) {
                    JSONArray locationsArray = data.optJSONArray("locations");
                    JSONObject jsonObject3 = new JSONObject();
                    jsonObject3.put("get_user_locations", locationsArray);
                    if (locationsArray != null && locationsArray.length() > 0) {

                        for (int i = 0; i < locationsArray.length(); i++) {
                            MyLocations myLocation = new MyLocations();
                            JSONObject jsonObject = locationsArray.getJSONObject(i);

                            myLocation.setGeo_location(jsonObject.optString("geo_location"));
                            // optInt yields 0 when radius is missing, which is the case for block
                            // entries but not for these location entries.
                            myLocation.setRadius(jsonObject.optInt("radius"));
                            myLocation.setGeo_location_id(jsonObject.optInt("geo_location_id"));
                            myLocation.setLatitude(jsonObject.optString("latitude"));
                            myLocation.setLongitude(jsonObject.optString("longitude"));
                            myLocation.setLocation_type(jsonObject.optString("location_type"));
                            myLocation.setAddress(jsonObject.optString("address"));
                            // Every parsed location starts with the NONE choice, stored as its
                            // string form.
                            myLocation.setActionType(String.valueOf(AppHelper.ChoiceOption.NONE));

                            // Each location is given the blocks list built above, so the blocks
                            // loop has to run before this one.
                            myLocation.setBlocks(blocks);
                            // This loop runs after the blocks loop, so for a type that appears in
                            // both arrays, the coordinates from "locations" are what remain in
                            // preferences.
                            if (myLocation.getLocation_type().equals(AppHelper.cmOfficeKey)) {
                                prefs.setPref("LATITUDE_CM", myLocation.getLatitude());
                                prefs.setPref("LONGITUDE_CM", myLocation.getLongitude());
                            } else if (myLocation.getLocation_type().equals(AppHelper.blockKey)) {
                                prefs.setPref("LATITUDE_BLC", myLocation.getLatitude());
                                prefs.setPref("LONGITUDE_BLC", myLocation.getLongitude());
                            } else if (myLocation.getLocation_type().equals(AppHelper.myLocationKey)) {
                                prefs.setPref("LATITUDE_MYLC", myLocation.getLatitude());
                                prefs.setPref("LONGITUDE_MYLC", myLocation.getLongitude());
                            }
                            locations.add(myLocation);
                        }
                    }

                }
            }

            // The adapter is created only when the list holds at least the prompt and one block,
            // and only once per activity because of blocksLoaded.
            if (blocks != null && blocks.size() > 0) {

                if (!blocksLoaded) {
                    Log.e("---------", "------------- blocks");
                    blocksLoaded = true;
                    blocksAdapter = new BlocksAdapter(this, blocks);
                    blocksSpinner.setAdapter(blocksAdapter);
                }

            }
        } catch (Exception e) {
            // Any parse or JSON error ends up here and is only logged; entries added before the
            // failure stay in blocks and locations.
            try {
                Log.e("---------", "------------- Exception " + e.getMessage());
            } catch (Exception ee) {

                Log.e("---------", "------------- Exception " + ee.getMessage());
            }
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("---------", "------------- ");

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // Preferences must exist before loadLocations runs, because the parse writes coordinates
        // through prefs.
        this.prefs = new MySharedPreference(this);
        TextView name = findViewById(R.id.tv_user_name);
        TextView title = findViewById(R.id.toolbar_name);
        RecyclerView recyclerView = findViewById(R.id.rcy_my_location);
        this.backButton = findViewById(R.id.iv_back);
        // Asks for the soft keyboard to be shown whenever this window has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getIntent().getBooleanExtra("FROM REG", false);

        this.locationInfoLayout = findViewById(R.id.lly_location_info);
        LinearLayout llyCmOffice = findViewById(R.id.lly_cm_office);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvAddress = findViewById(R.id.tv_address);
        LinearLayout llySecretarialBuilding = findViewById(R.id.lly_secretariat_building);
        TextView tvSbTitle = findViewById(R.id.tv_sb_title);
        TextView tvSbAddress = findViewById(R.id.tv_sb_address);
        this.selectBlockLayout = findViewById(R.id.rly_select_block);
        final TextView tvBlockLable = findViewById(R.id.tv_block);
        this.blocksSpinner = findViewById(R.id.spinner);
        LinearLayout llyMyOffice = findViewById(R.id.lly_my_office);
        TextView tvMyOfficeTitle = findViewById(R.id.tv_my_office_title);
        this.myOfficeAddressText = findViewById(R.id.tv_myoffice_address);
        ImageView deleteMyOffice = findViewById(R.id.iv_delete_address);
        // The office address starts blank and is cleared again each time the add button opens the
        // fetch panel.
        this.myOfficeAddressText.setText("");
        this.fetchLocationLayout = findViewById(R.id.lly_fetch_my_location);
        TextView fetchmylocationLable = findViewById(R.id.tv_fetch_mylocation);
        EditText myLocationTitleEdit = findViewById(R.id.et_my_location_title);
        this.fetchInfoText = findViewById(R.id.fetch_mylocation_info);
        this.addLocationButton = findViewById(R.id.tv_add_my_location);
        TextView fetchlocationSaveButton = findViewById(R.id.tv_fetch_mylocation_save);
        this.fetchLatLongText = findViewById(R.id.fetch_mylocation_lat_long);
        // Called after blocksSpinner has been assigned, because the parse sets the adapter on it
        // directly.
        loadLocations("");

        this.blocksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (!this.prefs.getPrefBoolean("ISREENROLLED")) {
            this.backButton.setVisibility(View.GONE);
        } else if (AppHelper.setLocationAction.equals(getString(R.string.setlocation))) {
            this.backButton.setVisibility(View.GONE);
        } else {
            this.backButton.setVisibility(View.GONE);
        }
        this.addLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a network, the handler clears the fetch texts and the address, makes the
                // lat/long text visible, and shows the fetch panel in place of the info panel; the
                // return skips the no-network dialog.
                if (AppHelper.getInstance(MyLocationsActivity.this).isNetworkAvailable()) {
                    MyLocationsActivity.this.fetchInfoText.setText("");
                    MyLocationsActivity.this.fetchLatLongText.setVisibility(View.VISIBLE);
                    MyLocationsActivity.this.fetchLatLongText.setText("");
                    MyLocationsActivity.this.myOfficeAddressText.setText("");
                    MyLocationsActivity.this.fetchLocationLayout.setVisibility(View.VISIBLE);
                    MyLocationsActivity.this.locationInfoLayout.setVisibility(View.GONE);
                    return;
                }
                MyLocationsActivity.this.showNoNetworkDialog();
            }
        });


        this.selectBlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }


    @Override
    protected void onPause() {
        // Stores the moment the screen was left as epoch milliseconds under LOGINTIMESTAMP, before
        // the superclass pause runs.
        this.prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the superclass resume and is given the same preferences that onPause wrote
        // the timestamp to.
        checkLogoutTimeout(this, this.prefs);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
