/*
 * Stand-in for the nabinbhandari permissions library (com.nabinbhandari.android.permissions), which no
 * registry here serves: the callback the app implements. onGranted runs when every permission asked
 * for is held; onDenied gets the ones that are not.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
