/*
 * Keeps one loading dialog in a static field. showLoadingDialog cancels any dialog already showing
 * before it builds a new non-cancelable one, and cancelLoading dismisses it.
 */
package com.calralio.riims.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.calralio.riims.R;

public class ProgressBarDialog {

    /**
     * Because it is static, it keeps a reference to the last caller's Context until a new dialog
     * replaces it.
     */
    private static Dialog progressDialog;

    public static void showLoadingDialog(Context mcontext) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            //progress dialog show
            progressDialog = new Dialog(mcontext);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before content is set, so this step comes before
            // setContentView.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

            progressDialog.setCancelable(false);
        } catch (Exception ignored) {
        }
    }

    // cancel dialog
    public static void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
