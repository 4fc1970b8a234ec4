package com.calralio.riims.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog on the list screens' camera button: picks the front or back camera for the face screens
 * (pref CAM_CONFIG "front"/"back", as Settings_Activity stores it).
 */
public class CameraSwitcher {
    private final Context context;
    private final MySharedPreference prefs;

    public CameraSwitcher(Context context) {
        this.context = context;
        this.prefs = new MySharedPreference(context);
    }

    public void cameraSwitchDialog() {
        final String[] cameras = {"Front Camera", "Back Camera"};
        int checked = prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front") ? 0 : 1;
        new AlertDialog.Builder(context)
                .setTitle("Select Camera")
                .setSingleChoiceItems(cameras, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.setPref("CAM_CONFIG", which == 0 ? "front" : "back");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
