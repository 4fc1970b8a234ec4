/*
 * Full-screen activity that shows one web page in a WebView with a toolbar. When the
 * SCREEN_PRIVACY extra is true it loads the privacy policy URL from preferences. Otherwise it
 * takes PDF_URL, then DETAILED LINK, then LEAVES LINK, then LINK, in that priority, and sets the
 * toolbar title to match. For non-privacy pages it shows a slow-network dialog until a page
 * finishes loading and sets token and department cookies on the link. It also answers the page's
 * file inputs with an image picker whose result returns through onActivityResult. onPause stores
 * the current time, and onResume passes the same preferences to checkLogoutTimeout.
 */
package com.calralio.riims.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

public class HelpActivity extends BaseActivity {
    WebView webView;
    /**
     * Holds the WebView's pending file-chooser callback between onShowFileChooser and
     * onActivityResult for request code 100; it is cleared after each answer, so at most one is
     * pending.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    private ValueCallback<Uri> uploadCallback;
    boolean privacyScreen;
    TextView toolbarName;
    ImageView cameraIcon;
    ImageView syncIcon;
    private Toolbar toolbar;
    /**
     * Only one of pdfUrl and link is set in onCreate, according to the extra priority.
     */
    String pdfUrl;
    String link;
    private TextView dialogMessage;
    /**
     * Created in onCreate before showSlowNetworkDialog uses it, and dismissed from onPageFinished.
     */
    Dialog loadingDialog;
    ImageView loaderImage;
    TextView poweredText;
    MySharedPreference preference;

    private void onNavigationIconClick(View view) {
        finish();
    }

    /**
     * Must run after loadingDialog is created. It replaces the dialog's content with the
     * slow-network layout, sets the message and animates the GIF through Glide.
     */
    private void showSlowNetworkDialog() {
        loadingDialog.setContentView(R.layout.dialog_slow_network);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loaderImage = loadingDialog.findViewById(R.id.img_anim);

        dialogMessage = loadingDialog.findViewById(R.id.msg);
        dialogMessage.setText(getResources().getString(R.string.slow_network));
        com.bumptech.glide.Glide.with(this).asGif().load(R.drawable.tortoise_walking).into(loaderImage);

        loadingDialog.show();
    }
    /**
     * System.exit(0) ends the whole app process after finishing this screen, so every activity and
     * all in-memory state go with it.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FileChooserParams.parseResult exists only from Lollipop on, so older versions take the
        // single-Uri path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Request code 100 belongs to the file chooser opened from the web page
            if (requestCode == 100) {
                if (fileChooserCallback == null) {
                    return;
                }
                // parseResult gives null for a cancelled pick or missing data; passing null still
                // answers the WebView, which it needs before it will open another chooser.
                Uri[] result =
                        WebChromeClient.FileChooserParams
                                .parseResult(resultCode, data);
                fileChooserCallback
                        .onReceiveValue(result);
                // Cleared so a later result cannot reach a callback that has already been
                // answered.
                fileChooserCallback = null;
            }

        } else {
            if (requestCode == 1) {
                if (uploadCallback == null) {
                    return;
                }
                Uri result = null;
                if (data != null
                        && resultCode == Activity.RESULT_OK)
                    result = data.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            } else {
                // On pre-Lollipop devices this toast is shown for any request code other than 1.
                Toast.makeText(HelpActivity.this, "Failed to Upload Image",Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws at runtime.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        preference = new MySharedPreference(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        poweredText = findViewById(R.id.powered_text);
        poweredText.setText(preference.getPref("POWERED_BY_LABLE"));

        // Defaults to false, so a missing extra selects the link-based page.
        privacyScreen = getIntent().getBooleanExtra("SCREEN_PRIVACY", false);
        if (!privacyScreen) {
            // Only the first non-null extra is used: with both PDF_URL and LINK present, pdfUrl is
            // set and link stays null.
            if (getIntent().getStringExtra("PDF_URL") != null)
                pdfUrl = getIntent().getStringExtra("PDF_URL");
            else if (getIntent().getStringExtra("DETAILED LINK") != null )
                link = getIntent().getStringExtra("DETAILED LINK");
            else if (getIntent().getStringExtra("LEAVES LINK") != null )
                link = getIntent().getStringExtra("LEAVES LINK");
            else
                link = getIntent().getStringExtra("LINK");
        }

        if(getSupportActionBar() !=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // getNavigationIcon returns the up arrow enabled just above; this tints it white.
        toolbar.getNavigationIcon().setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);


        // Built here so that showSlowNetworkDialog can reuse it; it is cancelable, so the user can
        // close it with back before the page loads.
        loadingDialog = new Dialog(this);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingDialog.setCancelable(true);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);

        webView = findViewById(R.id.wv_help);
        toolbarName = findViewById(R.id.toolbar_name);
        cameraIcon = findViewById(R.id.iv_camera);
        ImageView downloadIcon = findViewById(R.id.iv_download);
        syncIcon = findViewById(R.id.sync);

        cameraIcon.setVisibility(View.GONE);
        syncIcon.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setBuiltInZoomControls(true);

        // setLayerType exists from Honeycomb on, so below that no layer type is set; KitKat and
        // later use a hardware layer, and the versions in between use software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The title checks the same extras in the same order as the URL choice, so title and
        // content match.
        if (privacyScreen)
        toolbarName.setText(getResources().getString(R.string.help));
        else {
            if (getIntent().getStringExtra("PDF_URL") != null)
                toolbarName.setText(getResources().getString(R.string.time_table));
            else if (getIntent().getStringExtra("DETAILED LINK") != null )
                toolbarName.setText(getResources().getString(R.string.detailed_report));
            else if (getIntent().getStringExtra("LEAVES LINK") != null )
                toolbarName.setText(getResources().getString(R.string.leaves));
            else
                toolbarName.setText(getResources().getString(R.string.absenteesList));
        }

        toolbar.setNavigationOnClickListener(view -> onNavigationIconClick(view));

        // When offline only an error toast is shown; no page loads and no dialog appears.
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            if (privacyScreen) {
                // The privacy page loads with the default clients: no loading dialog, no cookies
                // and no file chooser.
                webView.loadUrl(preference.getPref("PRIVACYPOLICYURL"));
            } else {
                showSlowNetworkDialog();
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // onPageFinished can fire more than once, for example on redirects; the
                        // isShowing check closes the dialog only while it is open.
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every navigation is loaded inside this WebView rather than handed to
                        // another app.
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        // Only reports the error; closing the dialog is still left to
                        // onPageFinished.
                        es.dmoral.toasty.Toasty.error(HelpActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
                    }
                });


                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        // An earlier callback that is still pending is answered with null first,
                        // so the WebView is never left waiting on it.
                        if (fileChooserCallback != null) {
                            fileChooserCallback.onReceiveValue(null);
                            fileChooserCallback = null;
                        }

                        fileChooserCallback = filePathCallback;

                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        try {
                            // Request code 100 matches the check in onActivityResult.
                            startActivityForResult(intent, 100);
                        } catch (ActivityNotFoundException e) {
                            fileChooserCallback = null;
                            Toast.makeText(HelpActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                            // Returning false tells the WebView no chooser opened; the callback
                            // was already cleared, so nothing stays pending.
                            return false;
                        }
                        return true;
                    }
                });


                // The PDF path skips the cookie setup below.
                if (getIntent().getStringExtra("PDF_URL") != null)
                    webView.loadUrl(pdfUrl);
                else {
                    Log.e("LINK", "..." +link);
                    CookieManager cookieManager = CookieManager.getInstance();
                    // removeAllCookie clears every cookie in the WebView store, not only those for
                    // this link, before the two cookies are added.
                    cookieManager.removeAllCookie();
                    cookieManager.setAcceptCookie(true);
                    String tokenCookie = "token=" + preference.getPref("JWT_ACCESSTOKEN");
                    String servicecodedept = "SERVICECODEDEPT=" + preference.getPref("SERVICECODEDEPT");
                    // Both cookies are scoped to the link's URL, so the page receives the stored
                    // JWT access token and department code.
                    cookieManager.setCookie(link, tokenCookie);
                    cookieManager.setCookie(link, servicecodedept);
                    // Third-party cookies are off by default for apps targeting Lollipop or later;
                    // this enables them for this WebView.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);

                    webView.loadUrl(link);
                }
            }
        }else
        {
            es.dmoral.toasty.Toasty.error(HelpActivity.this, getResources().getString(R.string.Error_Network)).show();
        }
    }

    @Override
    protected void onPause() {
        // Records when the screen left the foreground; the value is saved under LOGINTIMESTAMP in
        // the same preference store that onResume passes to checkLogoutTimeout.
        long currentTime = System.currentTimeMillis();
        preference.setPrefLong("LOGINTIMESTAMP", currentTime);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogoutTimeout(this, preference);

    }

}
