/*
 * Android screen that collects latitude/longitude points for a school boundary, shows the current
 * address and sends the points to an API. onCreate restores any list saved under "BOUNDARIES",
 * wires the views and starts a location request. Each result comes back through
 * getUpdatedLocation, which either appends a point or shows an address, depending on the
 * addingCoordinates flag. The locations list is changed by that callback, by removeCoordinate and
 * by the consent dialog, and is read by the submit handler. On a successful submit the list is
 * saved again and copied into every entry of the stored "GEOLOCATIONS" JSON before the screen
 * closes.
 */
package com.calralio.riims.school;

import rx.schedulers.Schedulers;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.LocationModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.Location;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import adapters.LocationAdapter;
import adapters.RemoveCoordinateListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener and as the adapter's removal callback, so both kinds of event
 * change the same locations field.
 */
public class MapCoordinates extends BaseActivity implements GetUpdatedLocationListener, RemoveCoordinateListener {

    /**
     * Used only to read SCHOOL_ID for the request; the preferences field below handles the
     * boundary list, labels and geofences.
     */
    MySharedPreference schoolPreferences;
    //Views Variable
    private Toolbar toolbar;
    CardView addCoordinatesCard, addGeofenceCard;
    TextView currentAddressText, addCoordinatesLabel, toolbarTitle;
    TextView poweredByText;
    MySharedPreference preferences;
    Dialog consentDialog;
    ImageView downloadIcon;
    //Buttons
    Button submitButton;
    //Layouts
    LinearLayout currentLocationLayout, addCoordinatesLayout;
    //List
    List<Location> locations = new ArrayList<>();
    //Recycler view
    RecyclerView coordinatesList;
    //Others
    LocationAdapter adapter;
    /**
     * Stays false for the first location fix, so that fix fills in the address text. It becomes
     * true once the add card is clicked and is not reset anywhere in this class, so every later
     * fix appends a point.
     */
    boolean addingCoordinates = false;
    /**
     * Written by onNext and read in onCompleted after the stream ends.
     */
    LocationModel response;

    /**
     * Used to find the index of a point just appended. With three points after an add, this gives
     * 3 and the insert is reported at position 2.
     */
    private int getCoordinatesCount() {
        return locations.size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SCREEN FULL MODE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //NO TITLE BAR
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call, because Android rejects feature
        // requests once content has been set.
        setContentView(R.layout.layout_map_coordinates);

        //INITIALIZE VIEWS AND CLASS
        toolbar = findViewById(R.id.toolbar);
        schoolPreferences = new MySharedPreference(this);
        downloadIcon = findViewById(R.id.iv_download);
        addCoordinatesCard = findViewById(R.id.cv_add_coordinates);
        addCoordinatesLabel = findViewById(R.id.tv_add_coordinates_label);
        currentLocationLayout = findViewById(R.id.layout_current_location);
        submitButton = findViewById(R.id.btn_submit);
        addCoordinatesLayout = findViewById(R.id.layout_add_coordinates);
        downloadIcon.setVisibility(View.GONE);
        coordinatesList = findViewById(R.id.rcv_coordinates);
        currentAddressText = findViewById(R.id.current_address);
        addGeofenceCard = findViewById(R.id.cv_add_geofence);


        //TOOLBAR
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbarTitle = findViewById(R.id.toolbar_name);
        toolbarTitle.setText(getResources().getString(R.string.current_location));

        //PREFERENCE
        preferences = new MySharedPreference(MapCoordinates.this);
        poweredByText = findViewById(R.id.powered_text);
        poweredByText.setText(preferences.getPref("POWERED_BY_LABLE"));
        // The saved list replaces the starting empty list only when it exists and has at least one
        // point, so locations is never null from here on.
        if (preferences.getBoundariesList("BOUNDARIES") != null &&
                preferences.getBoundariesList("BOUNDARIES").size() > 0) {
            locations = preferences.getBoundariesList("BOUNDARIES");
        }

        //DIALOG
        consentDialog = new Dialog(MapCoordinates.this);
        // As with the activity, the window feature is requested before setContentView on the
        // dialog.
        consentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        consentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        consentDialog.setCancelable(false);
        consentDialog.getWindow().setGravity(Gravity.CENTER);
        consentDialog.setContentView(R.layout.dialog_location_consent);

        //IF USER HAS SET A LOCATION BOUNDARY SETTINGS
        if (locations != null && locations.size() > 0) {
            // The label text also works as state: the geofence click compares it with
            // change_coordinates to decide whether consent is needed.
            addCoordinatesLabel.setText(getResources().getString(R.string.change_coordinates));
        } else {
            addCoordinatesLabel.setText(getResources().getString(R.string.map_coordinates));
        }
        //TOOLBAR NAVIGATION
        toolbar.setNavigationOnClickListener(view-> handleToolbarNavigation(view));

        //SETTING CLICK ON ADD GEOFENCING
        addGeofenceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a boundary already exists, the user must confirm before the old points are
                // wiped.
                if (addCoordinatesLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.change_coordinates))) {
                    // The listeners are set again on every click, and each new listener replaces
                    // the previous one, so each button has a single handler.
                    Button okay = (Button) consentDialog.findViewById(R.id.btn_ok);
                    Button cancel = (Button) consentDialog.findViewById(R.id.btn_cancel);

                    //OKAY BUTTON
                    okay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            consentDialog.dismiss();
                            // The list is cleared, redrawn and saved as empty at once, so the
                            // stored boundary is erased even if no new submit follows.
                            locations.clear();
                            adapter.notifyDataSetChanged();
                            preferences.saveBoundariesList(locations, "BOUNDARIES");
                            // This title is also read by handleToolbarNavigation to tell which
                            // view is open.
                            toolbarTitle.setText(getResources().getString(R.string.fetch_coordinates));
                            currentLocationLayout.setVisibility(View.GONE);
                            addCoordinatesLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    //CANCEL BUTTON
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            consentDialog.dismiss();
                        }
                    });

                    // This guard stops the dialog from being shown a second time if it is already
                    // on screen.
                    if (!consentDialog.isShowing()) {
                        consentDialog.show();
                    }
                } else {
                    toolbarTitle.setText(getResources().getString(R.string.fetch_coordinates));
                    currentLocationLayout.setVisibility(View.GONE);
                    addCoordinatesLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For two points the body is {"organization_id": <id>, "geo_boundaries":
                // [{"latitude":..,"longitude":..}, {..}]}, in the order the points were added.
                if (locations.size() > 0) {
                    //Call api here
                    JsonObject params = new JsonObject();
                    JsonArray boundaryParams = new JsonArray();
                    params.addProperty("organization_id", schoolPreferences.getPref("SCHOOL_ID"));
                    for (Location location : locations) {
                        JsonObject boundary = new JsonObject();
                        boundary.addProperty("latitude", location.getLatitude());
                        boundary.addProperty("longitude", location.getLongitude());
                        boundaryParams.add(boundary);
                    }
                    params.add("geo_boundaries", boundaryParams);
                    submitCoordinates(params, boundaryParams);
                } else {
                    Toasty.warning(MapCoordinates.this, "Please add atleast one coordinate", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //SETTING COLOR TO THE TOOLBAR NAVIGATION ICON
        toolbar.getNavigationIcon().setColorFilter(
                ContextCompat.getColor(MapCoordinates.this, R.color.colorWhite),
                PorterDuff.Mode.SRC_ATOP);

        // The activity is passed as the removal listener, so row removals call removeCoordinate
        // below.
        adapter = new LocationAdapter(this, locations, this);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        coordinatesList.setLayoutManager(manager);
        coordinatesList.addItemDecoration(new DividerItemDecoration(coordinatesList.getContext(), DividerItemDecoration.VERTICAL));
        coordinatesList.setAdapter(adapter);

        // The loading dialog stays up until the first fix reaches getUpdatedLocation, which
        // cancels it. The LocationUpdate object is not kept; results come back only through the
        // listener.
        ProgressBarDialog.showLoadingDialog(MapCoordinates.this);
        LocationUpdate locationUpdate = new LocationUpdate(this, this, true);

        addCoordinatesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the request starts, so the resulting fix is appended as a
                // point instead of being shown as an address.
                addingCoordinates = true;
                ProgressBarDialog.showLoadingDialog(MapCoordinates.this);
                LocationUpdate locationUpdate = new LocationUpdate(MapCoordinates.this, MapCoordinates.this, true);
            }
        });

    }

    /**
     * Back works on two levels. From the add-coordinates view it returns to the current-location
     * view; from any other title it closes the screen.
     */
    private void handleToolbarNavigation(View view) {
        if (toolbarTitle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.fetch_coordinates))) {
            toolbarTitle.setText(getResources().getString(R.string.current_location));
            currentLocationLayout.setVisibility(View.VISIBLE);
            addCoordinatesLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void submitCoordinates(JsonObject params, JsonArray boundaryParams) {
        // The loading dialog is closed in both onError and onCompleted, so every way the request
        // can end dismisses it.
        ProgressBarDialog.showLoadingDialog(MapCoordinates.this);
        // The request runs on the io scheduler and the callbacks are delivered on the main thread,
        // so they can touch views and dialogs.
        AppHelper.getInstance(this).getAuthenticatedApi().request(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LocationModel>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                // Any exception thrown while reporting the error is caught here, so onError always
                // returns normally after the dialog is closed.
                try {
                    AppHelper helper = new AppHelper(MapCoordinates.this);
                    helper.handleApiError(e.getMessage());
                } catch (Exception ex) {

                }
            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                // A status of 1 is the only value treated as success. Any other status shows the
                // server message and keeps the screen open with the list as it was.
                if (response.getStatus() == 1) {
                    // The list saved here is the same one that was just submitted.
                    preferences.saveBoundariesList(locations, "BOUNDARIES");
                    String geofence = preferences.getPref("GEOLOCATIONS");
                    try {
                        // Every stored geofence entry gets the same boundary list, in the order
                        // the points were added. Text that does not parse as a JSON array (a
                        // missing pref reads as empty text) is logged and skipped, and an empty
                        // array skips the rewrite.
                        JSONArray array = new JSONArray(geofence);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                object.remove("boundaries");
                                JSONArray boundaries = new JSONArray();
                                for (Location location : locations) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("latitude", location.getLatitude());
                                    obj.put("longitude", location.getLongitude());
                                    boundaries.put(obj);
                                }
                                object.put("boundaries", boundaries);
                                // The entry is written back at the same index, so the array keeps
                                // its length and order.
                                array.put(i, object);
                            }
                            // The preference is rewritten only when at least one stored geofence
                            // entry exists.
                            preferences.setPref("GEOLOCATIONS", array.toString());
                        }
                    } catch (JSONException e) {
                        Log.e("LOC", "Could not update stored geofences", e);
                    }
                    Log.e("LOC", "..." + preferences.getPref("GEOLOCATIONS"));
                    Toasty.success(MapCoordinates.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save.
                    finish();
                } else {
                    Toasty.error(MapCoordinates.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNext(LocationModel data) {
                // Only stores the payload here; onCompleted reads the status and message from this
                // field after the stream ends.
                response = data;
            }
        });
    }

    @Override
    public void removeCoordinate(int pos) {
        // Removes the point by adapter position. Redrawing every row lets the later rows bind to
        // their shifted positions. The change is not saved until the next successful submit.
        locations.remove(pos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {
        // The loading dialog is closed for every result, including rejected mock locations.
        ProgressBarDialog.cancelLoading();
        // A mock location adds no point and changes no address; only the warning dialog is shown.
        if (isMockLocation) {
            showMockLocationDialog(MapCoordinates.this);
        } else {
            if (addingCoordinates) {
                Location location = new Location();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                locations.add(location);
                // Reports a single inserted row at the end of the list instead of redrawing all
                // rows.
                adapter.notifyItemInserted(getCoordinatesCount() - 1);
            } else {
                // Without the add flag, a fix only updates the address text.
                String currentAddress = AppHelper.getAddressFromLocation(this, latitude, longitude);
                currentAddressText.setText(currentAddress);
            }
        }
    }

    /**
     * This callback is left empty here; it exists only because the listener interface requires it.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int flag, Dialog dialog, boolean isMockLocation) {

    }
}
