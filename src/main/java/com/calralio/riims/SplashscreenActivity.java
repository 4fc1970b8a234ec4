/*
 * Launch screen that sets device defaults in onCreate and decides where to go in onPostResume, so
 * routing runs again on every resume. Without a TIMESTAMP or a BASE_URL it opens BrandingScreen.
 * Otherwise, a stored date equal to today, or no stored date, leads to navigateByRole, while a
 * different day first opens UpdateDBActivity for a result. When that activity reports an update,
 * onActivityResult schedules navigateAfterUpdate, which may clear the stored in and out times for
 * role 2 before routing.
 */
package com.calralio.riims;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.models.RoosterTypeMaster;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.signup.BrandingScreen;
import com.calralio.riims.util.MySharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SplashscreenActivity extends BaseActivity {

    String currentDate;
    MySharedPreference prefs;
    TextView versionText;
    private List<RoosterTypeMaster> roosterList;
    // Set when onActivityResult has posted the navigation after a DB update, so the resume that
    // follows does not route a second time.
    private boolean navigationPosted;

    private void clearInOutTimes() {
        prefs.setPref("INTIME", "");
        prefs.setPref("OUTTIME", "");
    }

    private void routeNextScreen() {
        // An empty BASE_URL sends the user to the branding screen and finishes splash, leaving
        // CURRENT_DATE untouched.
        if (prefs.getPref("BASE_URL").isEmpty()) {
            Intent brandingScreen = new Intent(SplashscreenActivity.this, BrandingScreen.class);
            startActivity(brandingScreen);
            finish();
        } else {
            if (prefs.getPref("CURRENT_DATE").isEmpty() || prefs.getPref("CURRENT_DATE").equalsIgnoreCase(currentDate)) {
                // No stored date yet or still the same day: no database update needed
                new Handler().postDelayed(this::navigateToHome, 200);
            } else {
                // Request code 100 is the code onActivityResult checks for.
                startActivityForResult(new Intent(SplashscreenActivity.this, UpdateDBActivity.class), 100);
            }
            // Today's date is saved in both branches, so after returning from UpdateDBActivity the
            // next routing pass sees the same day and goes straight to navigateToHome.
            prefs.setPref("CURRENT_DATE", currentDate);
        }
    }

    private void navigateToHome() {
        navigateByRole(prefs,SplashscreenActivity.this,0);
    }

    private void navigateAfterUpdate() {
        if (prefs.getPref("ROLEID").equalsIgnoreCase("2")) {
            roosterList = prefs.getRoosterTypeList("ROOSTERLIST");
            // Reads the first rooster entry, so the stored list must not be empty. A nextDay of 0
            // always clears INTIME and OUTTIME; any other value clears them only when an OUTTIME
            // is already recorded.
            if (roosterList.get(0).getNextDay() == 0) {
                clearInOutTimes();
            } else {
                if (!(prefs.getPref("OUTTIME").isEmpty())) {
                    clearInOutTimes();
                }
            }
        }

        navigateByRole(prefs,SplashscreenActivity.this,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data must be non-null when the result is RESULT_OK. If updated is false or the result is
        // not OK, navigationPosted stays false and the following onPostResume routes again, this
        // time to navigateToHome because CURRENT_DATE already matches today.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Update done, navigate to next screen accordingly
            if (data.getBooleanExtra("updated", false)) {
                navigationPosted = true;
                new Handler().postDelayed(this::navigateAfterUpdate,200);
            }
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Bundle extras = this.getIntent().getExtras();
        this.setContentView(R.layout.activity_splash);
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        versionText = this.findViewById(R.id.version);
        versionText.setText("RIIMS Version - 1.0.12");
        this.prefs = new MySharedPreference(this);
        // The device identifier is written on every launch under MAC_AADDRESS, the key the
        // change-PIN request reads.
        prefs.setPref("MAC_AADDRESS",getAndroidId());
        if (prefs.getPref("RESIZE_WIDTH").length() == 0) {
            prefs.setPref("RESIZE_WIDTH", "300");
        }
        if (prefs.getPref("STD_VERIFY_FG").length() == 0) {
            prefs.setPref("STD_VERIFY_FG", "80");
        } else {
            String value = prefs.getPref("STD_VERIFY_FG");
            prefs.setPref("STD_VERIFY_FG", value);
        }
        // Formatted as yyyy-MM-dd in the default locale and time zone and compared as text with
        // CURRENT_DATE, so the first launch on a new calendar day triggers the database update.
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ProgressDialog progressDialog=new ProgressDialog(SplashscreenActivity.this);
        ApplicationViewModel viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        Log.e("TIMEE",""+"..."+prefs.getPrefInt("TIMESTAMP"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (navigationPosted) {
            return;
        }
        // A TIMESTAMP of 0 goes to the branding screen before any URL or date check.
        if(prefs.getPrefInt("TIMESTAMP") == 0){
            Intent brandingScreen = new Intent(SplashscreenActivity.this, BrandingScreen. class);
            startActivity(brandingScreen);
            finish();
        } else {
            routeNextScreen();
        }
    }
}
