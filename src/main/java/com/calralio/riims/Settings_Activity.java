/*
 * Settings screen that shows the stored configuration as radio selections and writes each change
 * straight back to MySharedPreference. The camera side goes under CAM_CONFIG, the detection
 * distance as a resize width under RESIZE_WIDTH, the blink group's label under STD_VERIFY_FG and
 * the attendance mode under TYPE_ATTENDANCE. onCreate first reads the stored values to check the
 * matching buttons, then registers the change listeners, then applies camera and attendance again
 * so those two preferences are normalised. It also offers a cache clear that works only online,
 * records a timestamp on pause, and runs the base class's logout-timeout check on resume.
 */
package com.calralio.riims;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.util.MySharedPreference;

import es.dmoral.toasty.Toasty;

public class Settings_Activity extends BaseActivity {

    RadioGroup cameraGroup;
    RadioGroup attendanceGroup;
    RadioGroup blinkGroup;
    RadioGroup detectionGroup;
    RadioButton frontCameraRadio,singleAttendanceRadio;
    RadioButton backCameraRadio,multipleAttendanceRadio;
    RadioButton resize2ftRadio;
    RadioButton resize4ftRadio;
    RadioButton resize6ftRadio;
    RadioButton resize8ftRadio;
    RadioButton resize10ftRadio;
    MySharedPreference prefs;
    TextView toolbarTitle,clearCacheText,versionText,poweredByText;
    ImageView downloadIcon;

    private void goBack(final View view) {
        this.finish();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_settings);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        versionText=findViewById(R.id.version_name);
        poweredByText=findViewById(R.id.powered_text);
        // The version label is a fixed string here, separate from the splash screen's label, so
        // each must be edited by hand.
        versionText.setText("VERSION - 1.0.12");
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.cameraGroup = this.findViewById(R.id.rg_camera);
        this.detectionGroup = this.findViewById(R.id.rg_setDetection);
        singleAttendanceRadio=this.findViewById(R.id.radio_single);
        attendanceGroup=this.findViewById(R.id.rg_attendance);
        multipleAttendanceRadio=this.findViewById(R.id.radio_multiple);

        downloadIcon=this.findViewById(R.id.iv_download);
        downloadIcon.setVisibility(View.GONE);
        this.prefs = new MySharedPreference(this);
        this.frontCameraRadio = this.findViewById(R.id.radio1);
        this.backCameraRadio = this.findViewById(R.id.radio2);
        this.resize2ftRadio = this.findViewById(R.id.radio_detection1);
        this.resize4ftRadio = this.findViewById(R.id.radio_detection2);
        this.resize6ftRadio = this.findViewById(R.id.radio_detection3);
        this.resize8ftRadio = this.findViewById(R.id.radio_detection4);
        this.resize10ftRadio = this.findViewById(R.id.radio_detection5);
        TextView textView=findViewById(R.id.resizeWidth_config);
        toolbarTitle=findViewById(R.id.toolbar_name);
        clearCacheText=findViewById(R.id.tvClearCache);
        this.blinkGroup = this.findViewById(R.id.rg_Blink);
        clearCacheText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is allowed only with a network connection; a tap while offline just
                // shows an error toast.
                if(com.calralio.riims.service.AppHelper.getInstance(Settings_Activity.this).isNetworkAvailable()) {
                 // The count is taken before clearAppData runs, so zero means nothing was there to
                 // clear and selects the already-cleared message instead of the success one.
                 int count= getCacheCount(Settings_Activity.this);
                 clearAppData(Settings_Activity.this);
                 if(count==0)
                     Toasty.info(getApplicationContext(),"Cache is already cleared",Toast.LENGTH_LONG).show();
                 else
                  Toasty.success(getApplicationContext(),"Cache is cleared.",Toast.LENGTH_LONG).show();
                }else {
                    Toasty.error(Settings_Activity.this,"You cannot clear Cache in offline mode",Toast.LENGTH_LONG).show();
                }
            }
        });
        toolbarTitle.setText(getResources().getString(R.string.settings));
        toolbar.setNavigationOnClickListener(view -> Settings_Activity.this.goBack(view));
        // Stored widths map to distance buttons: 100 to 2ft, 200 to 4ft, 300 to 6ft, 400 to 8ft
        // and 500 to 10ft. Any other value, including an empty one, checks 6ft. The detection
        // listener is attached later, so checking a button here does not write a preference.
        final String size = this.prefs.getPref("RESIZE_WIDTH");
        switch (size) {
            case "100":
                this.resize2ftRadio.setChecked(true);
                break;
            case "200":
                this.resize4ftRadio.setChecked(true);
                break;
            case "300":
                this.resize6ftRadio.setChecked(true);
                break;
            case "400":
                this.resize8ftRadio.setChecked(true);
                break;
            case "500":
                this.resize10ftRadio.setChecked(true);
                break;
            default:
                this.resize6ftRadio.setChecked(true);
                break;
        }
        // An empty STD_VERIFY_FG gets the default 80, the same default the splash screen sets; a
        // non-empty value is written back as it is.
        if (this.prefs.getPref("STD_VERIFY_FG").length() == 0) {
            this.prefs.setPref("STD_VERIFY_FG", "80");
        } else {
            final String value = this.prefs.getPref("STD_VERIFY_FG");
            this.prefs.setPref("STD_VERIFY_FG", value);
        }
        // Anything other than front, including an empty value, is treated and stored as back, so
        // after this block CAM_CONFIG holds either front or back.
        if (this.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
            this.frontCameraRadio.setChecked(true);
            this.backCameraRadio.setChecked(false);
            this.prefs.setPref("CAM_CONFIG", "front");
        } else {
            this.prefs.setPref("CAM_CONFIG", "back");
            this.frontCameraRadio.setChecked(false);
            this.backCameraRadio.setChecked(true);
        }
        // The powered-by label shows whatever text is stored under POWERED_BY_LABLE.
        poweredByText.setText(this.prefs.getPref("POWERED_BY_LABLE"));
        this.cameraGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // The current selection is looked up again and matched by its visible text, so
                // renaming the Front Camera label in the layout would send every choice to back.
                final int selectedId = Settings_Activity.this.cameraGroup.getCheckedRadioButtonId();
                final RadioButton radioButton = Settings_Activity.this.findViewById(selectedId);
                if (radioButton.getText().toString().equalsIgnoreCase("Front Camera")) {
                    Settings_Activity.this.prefs.setPref("CAM_CONFIG", "front");
                    Log.d("front", "front");
                } else {
                    Settings_Activity.this.prefs.setPref("CAM_CONFIG", "back");
                    Log.d("back", "back");
                }
            }
        });
        this.blinkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                final int selectedId = Settings_Activity.this.blinkGroup.getCheckedRadioButtonId();
                final RadioButton radioButton = Settings_Activity.this.findViewById(selectedId);
                // The button's label itself is stored as STD_VERIFY_FG, so changing a label in the
                // layout changes the stored value.
                final String status = radioButton.getText().toString();
                Settings_Activity.this.prefs.setPref("STD_VERIFY_FG", status);
            }
        });
        this.detectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                final int selectedId = Settings_Activity.this.detectionGroup.getCheckedRadioButtonId();
                final RadioButton rb = Settings_Activity.this.findViewById(selectedId);
                final String type = rb.getText().toString();
                // This reverses the mapping applied above: a 6ft label stores 300, and an
                // unrecognised label also stores 300, matching the button checked by default.
                switch (type) {
                    case "2ft":
                        Settings_Activity.this.prefs.setPref("RESIZE_WIDTH", "100");
                        break;
                    case "4ft":
                        Settings_Activity.this.prefs.setPref("RESIZE_WIDTH", "200");
                        break;
                    case "6ft":
                        Settings_Activity.this.prefs.setPref("RESIZE_WIDTH", "300");
                        break;
                    case "8ft":
                        Settings_Activity.this.prefs.setPref("RESIZE_WIDTH", "400");
                        break;
                    case "10ft":
                        Settings_Activity.this.prefs.setPref("RESIZE_WIDTH", "500");
                        break;
                    default:
                        Settings_Activity.this.prefs.setPref("RESIZE_WIDTH", "300");
                        break;
                }
            }
        });
        this.attendanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                final int selectedId = Settings_Activity.this.attendanceGroup.getCheckedRadioButtonId();
                final RadioButton radioButton = Settings_Activity.this.findViewById(selectedId);
                // Single mode is stored as single and any other choice as an empty string, which
                // the check below reads back as multiple.
                if (radioButton.getText().toString().equalsIgnoreCase("single")) {
                    Settings_Activity.this.prefs.setPref("TYPE_ATTENDANCE", "single");
                    Log.d("front", "front");
                } else {
                    Settings_Activity.this.prefs.setPref("TYPE_ATTENDANCE", "");
                    Log.d("back", "back");
                }
            }
        });
        // This repeats the camera setup after the listeners are attached, so these setChecked
        // calls can fire the camera listener, which stores front or back from the checked button's
        // text.
        if (this.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
            this.frontCameraRadio.setChecked(true);
            this.backCameraRadio.setChecked(false);
            this.prefs.setPref("CAM_CONFIG", "front");
        } else {
            this.prefs.setPref("CAM_CONFIG", "back");
            this.frontCameraRadio.setChecked(false);
            this.backCameraRadio.setChecked(true);
        }
        // Attendance follows the same pattern: single checks the single button, and anything else
        // is stored as empty and checks multiple. The attendance listener is already live here and
        // may write the same value again.
        if (this.prefs.getPref("TYPE_ATTENDANCE").equalsIgnoreCase("single")) {
            this.singleAttendanceRadio.setChecked(true);
            this.multipleAttendanceRadio.setChecked(false);
            this.prefs.setPref("TYPE_ATTENDANCE", "single");
        } else {
            this.prefs.setPref("TYPE_ATTENDANCE", "");
            this.singleAttendanceRadio.setChecked(false);
            this.multipleAttendanceRadio.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        // The current time in milliseconds is stored under LOGINTIMESTAMP each time the screen
        // leaves the foreground.
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground runs the base class's logout-timeout check with this
        // screen's preferences.
        checkLogoutTimeout(Settings_Activity.this,prefs);
    }
}
