/*
 * Verifies a staff member's fingerprint against Aadhaar through a biometric RD service and, on
 * success, hands over to staff face enrollment. Tapping the scan card starts device discovery
 * through RdDeviceManager, whose callbacks on this class add accepted package names to devices.
 * The spinner is rebuilt from that list in onActivityResult, and picking an entry sets
 * selectedDevice. Tapping capture then sends pidOptions to that device, onCaptureResponse parses
 * the returned PID XML, and a good result is posted to the server by authenticateBiometric.
 * Discovery must come before capture, since capture only proceeds once selectedDevice is
 * non-empty.
 */
package com.calralio.riims.school.enrollment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rdservice.ManageDevice;
import rdservice.RdDeviceManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own ManageDevice listener, so RdDeviceManager reports discovery and capture results
 * back through the overridden callbacks below; it is also the spinner's selection listener.
 */
public class AadhaarBioAuthenticationActivity extends BaseActivity implements ManageDevice, AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    TextView toolbarName;
    TextView displayText;
    ImageView downloadImage;
    /**
     * Built in onCreate with this activity as context and listener; discovery and capture requests
     * go through it, and activity results are forwarded to it in onActivityResult.
     */
    RdDeviceManager deviceManager;

    CardView scanCard;
    CardView captureCard;
    Spinner deviceSpinner;
    /**
     * Package name of the chosen device. Empty means none is chosen, which the capture card checks
     * before capturing; choosing the spinner placeholder sets it back to empty.
     */
    String selectedDevice="";
    /**
     * Capture options sent unchanged with every capture request: fCount 1 asks for one finger, and
     * the timeout attribute is 10000.
     */
    String pidOptions="<?xml version=\"1.0\" encoding=\"UTF-8\"?><PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\"/></PidOptions>";
    /**
     * Shared by two parsers: after a capture it holds the Resp errCode, and after a result
     * carrying RD_SERVICE_INFO it holds the RDService status, so its meaning depends on which ran
     * last.
     */
    private String responseCode;
    private String responseInfo;
    /**
     * Spinner entries. Index 0 is the placeholder added in onCreate, and discovered package names
     * are appended after it without duplicates.
     */
    ArrayList<String> devices = new ArrayList<>();
    MySharedPreference preferences8;
    JsonObject apiResponse;
    /**
     * Passed on unchanged to Staff_Face_Enroll in proceed.
     */
    String isEnrolled;
    /**
     * Sent as user_id in the authentication request; it is 0 when the launching intent lacks the
     * extra.
     */
    long userId;
    /**
     * called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aadhaar_bio_auth_layout);
        toolbar = findViewById(R.id.toolbar);
        downloadImage = (findViewById(R.id.iv_download));
        downloadImage.setVisibility(View.GONE);
        scanCard=findViewById(R.id.card_scan);
        captureCard=findViewById(R.id.card_capture);
        deviceSpinner=findViewById(R.id.spn_devices);
        deviceSpinner.setOnItemSelectedListener(this);
        displayText=findViewById(R.id.display_text);
        preferences8=new MySharedPreference(this);
        deviceManager=new RdDeviceManager.Builder(this).create();
        isEnrolled=getIntent().getStringExtra("IS_ENROLLED");
        userId=getIntent().getLongExtra("user_id",0);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> goBack(view));
        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText(getResources().getString(R.string.aadhaar_authentication_fingerprint));
        scanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog opened here is closed by onDeviceDiscovered,
                // onDiscoveryFailed or onDriversNotFound.
                ProgressBarDialog.showLoadingDialog(AadhaarBioAuthenticationActivity.this);
                deviceManager.discoverDevices();
            }
        });
        captureCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against capturing before a device is chosen; selectedDevice is only set
                // by onItemSelected for positions above 0.
                if (selectedDevice.isEmpty()){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AadhaarBioAuthenticationActivity.this, R.style.CustomDialogTheme);
                    alertDialog.setMessage("Please select the device");
                    alertDialog.setCancelable(true);

                    alertDialog.setPositiveButton(
                            "OK",
                            (dialog, which) -> dialog.dismiss());
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    // The dialog button only exists once the dialog is shown, so its colour is set
                    // after show().
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
                }else {
                    deviceManager.capture(selectedDevice, pidOptions);
                }
            }
        });
        // Placeholder at position 0; onItemSelected treats that position as no selection.
        devices.add("Select Device");
    }

    private void goBack(View view) {
        finish();
    }
    /**
     * Checks camera permission. A denial finishes the activity, while a grant needs no further
     * action.
     */
    private void requestCameraPermission() {
        Permissions.check(this, new String[]{Manifest.permission.CAMERA}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }

            @Override
            public void onGranted() {

            }
        });
    }

    @Override
    public void onDiscoveryFailed(int resultCode, Intent intent, String packageName, String message) {
        ProgressBarDialog.cancelLoading();
        Toasty.error(AadhaarBioAuthenticationActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceDiscovered(String rdServiceInfo, String packageName, Boolean isWhitelisted) {
        // The package name is displayed even when it is not one of the accepted packages below.
        displayText.setText(packageName);
        Log.e("DEV", "" + packageName);
        // Only three listed package names are added to the device list; any other package is
        // displayed but cannot be selected. The contains check skips a package that is discovered
        // again.
        switch (packageName) {

            case "com.mantra.rdservice":
            case "com.secugen.rdservice":
            case "com.acpl.registersdk":
                if (!devices.contains(packageName))
                    devices.add(packageName);
                break;
        }
        // Adding to devices does not refresh the spinner; the adapter is only rebuilt in
        // onActivityResult.
        ProgressBarDialog.cancelLoading();
    }

    @Override
    public void onCaptureFailed(int resultCode, Intent intent, String packageName) {
        ProgressBarDialog.cancelLoading();
        Toasty.error(AadhaarBioAuthenticationActivity.this, getResources().getString(R.string.response_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDriversNotFound() {
        ProgressBarDialog.cancelLoading();
        Toasty.error(AadhaarBioAuthenticationActivity.this, getResources().getString(R.string.drivers_not_found), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCaptureResponse(String pidData, String packageName) {
        try {
            // All three parse failures end in the same error toast, so the user sees one message
            // whatever went wrong in the XML.
            parseCaptureResponse(pidData);
        } catch (IOException e) {
            e.printStackTrace();
            Toasty.error(AadhaarBioAuthenticationActivity.this, getResources().getString(R.string.response_error), Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toasty.error(AadhaarBioAuthenticationActivity.this, getResources().getString(R.string.response_error), Toast.LENGTH_LONG).show();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toasty.error(AadhaarBioAuthenticationActivity.this, getResources().getString(R.string.response_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the PID XML returned by the device. The errCode and errInfo attributes of the first
     * Resp element decide the outcome, and the raw pidData string, not the extracted Data text, is
     * what gets sent to the server. For example, errCode "0" with one Data element leads to
     * authenticateBiometric plus a success toast, while an errCode of "1" only shows ERROR INFO
     * followed by errInfo.
     */
    private void parseCaptureResponse(String pidData) throws IOException, ParserConfigurationException, SAXException {
        InputStream inputStream= new ByteArrayInputStream(pidData.getBytes());
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setIgnoringComments(true);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document mainDocument = documentBuilder.parse(inputStream);
        String resCode=mainDocument.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errCode").getTextContent();
        responseCode=resCode;
        String resInfo= mainDocument.getElementsByTagName("Resp").item(0).getAttributes().getNamedItem("errInfo").getTextContent();
        responseInfo=resInfo;
        NodeList nodelist=mainDocument.getElementsByTagName("Data");

        // Only the text "0" counts as success. Codes are compared as strings, so "00" would take
        // the error branch.
        if (!responseCode.equalsIgnoreCase("0")){
            Toasty.error(AadhaarBioAuthenticationActivity.this, "ERROR INFO : " + responseInfo, Toast.LENGTH_LONG).show();
        }else {
            try {
                if (nodelist.getLength() > 0) {
                    nodelist.item(0).getTextContent();
                    JsonObject  authRequest=new JsonObject();
                    authRequest.addProperty("pid_data",pidData);
                    authRequest.addProperty("user_id",userId);
                    authRequest.addProperty("mode","FINGER");
                    // The request always describes a staff user with an empty class_id, and
                    // school_id comes from the SCHOOL_ID preference.
                    authRequest.addProperty("user_type","staff");
                    authRequest.addProperty("class_id","");
                    authRequest.addProperty("school_id",preferences8.getPref("SCHOOL_ID"));
                    authenticateBiometric(authRequest);
                }
            }catch (Exception e){

            }
            // Shown for every errCode "0" response, including when no Data element was found and
            // no request was sent.
            Toasty.success(AadhaarBioAuthenticationActivity.this, "Captured finger print successfully", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every result is first forwarded to deviceManager so it can dispatch its callbacks. Then, if
     * the result carries RD_SERVICE_INFO, the RDService status and the path of the second
     * Interface element set the capture card colour. Finally the spinner is rebuilt from devices.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deviceManager.onActivityResult(requestCode, resultCode, data);
        try{
            // Null-checked lookup: results without extras skip the parsing branch but still
            // rebuild the spinner.
            String rDServiceInfo = data != null && data.getExtras() != null ? data.getExtras().getString("RD_SERVICE_INFO") : null;

            if (rDServiceInfo!=null){
                InputStream inputStream= new ByteArrayInputStream(data.getExtras().getString("RD_SERVICE_INFO").getBytes());
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setIgnoringComments(true);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document mainDocument = documentBuilder.parse(inputStream);
                responseCode=mainDocument.getElementsByTagName("RDService").item(0).getAttributes().getNamedItem("status").getTextContent();

                // item(1) is the second Interface element. With fewer than two, secApi becomes
                // empty, none of the colour branches below match, and the card colour is left
                // unchanged.
                Node interfaceNode = mainDocument.getElementsByTagName("Interface").item(1);
                Node pathNode = interfaceNode != null && interfaceNode.getAttributes() != null ? interfaceNode.getAttributes().getNamedItem("path") : null;
                String secApi = pathNode != null ? pathNode.getTextContent() : "";
                mainDocument.getElementsByTagName("RDService").item(0).getAttributes().getNamedItem("info").getTextContent();

                // Worked cases: status NOTREADY with a capture path turns the card gray, and
                // status READY with either capture path turns it blue. This first check is a
                // separate if, so the else-if chain below still runs after it.
                if (responseCode.equalsIgnoreCase("NOTREADY")&&secApi.equalsIgnoreCase("com.secugen.rdservice.Capture")){
                    captureCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray,null));
                }
                if (responseCode.equalsIgnoreCase("NOTREADY")&&secApi.equalsIgnoreCase("in.gov.uidai.rdservice.fp.INFO")){
                    captureCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray,null));
                }else if (responseCode.equalsIgnoreCase("READY")&&secApi.equalsIgnoreCase("com.secugen.rdservice.Capture")){
                    captureCard.setCardBackgroundColor(getResources().getColor(R.color.blue,null));
                }else if (responseCode.equalsIgnoreCase("READY")&&secApi.equalsIgnoreCase("in.gov.uidai.rdservice.fp.CAPTURE")){
                    captureCard.setCardBackgroundColor(getResources().getColor(R.color.blue,null));
                }
            }
            Log.e("LIST", "..." + devices.size());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Rebuilt on every result so that entries appended by onDeviceDiscovered become
        // selectable; the placeholder stays at position 0.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, devices);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        deviceSpinner.setAdapter(adapter);
    }

    /**
     * Position 0 is the placeholder: choosing it clears selectedDevice and grays the capture card.
     * Any other position stores that package name and shows the card in blue; for example,
     * position 1 selects the first discovered device.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (position>0){
            selectedDevice=devices.get(position);
            displayText.setText("Selected Devices : "+selectedDevice);
            captureCard.setCardBackgroundColor(getResources().getColor(R.color.blue,null));
            captureCard.setVisibility(View.VISIBLE);
        }else {
            captureCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray,null));
            displayText.setText("");
            selectedDevice="";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Falls back to the gray look when the spinner loses its selection.
        if (devices.size()>0){
            captureCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray,null));
        }
    }
    /**
     * Posts the request on the io scheduler and handles results on the main thread. onNext stores
     * the body in apiResponse, and onCompleted, which under the Rx contract follows onNext, reads
     * it back. A status of "success" (case-insensitive) opens a dialog whose Proceed button calls
     * proceed; any other status toasts the server message.
     */
    private void authenticateBiometric(JsonObject params) {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().authenticateBiometric(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is closed here on error and in onNext on success, so
                        // it is dismissed on either path.
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errorBody = e.getMessage();
                            // Only the exception message is passed on, and handleApiError decides
                            // what to show.
                            new AppHelper(AadhaarBioAuthenticationActivity.this).handleApiError(errorBody);
                        } catch (Exception e1) {

                        }

                    }

                    @Override
                    public void onCompleted() {
                        try {
                            JSONObject response = new JSONObject(apiResponse.toString());

                            if (response.optString("status").equalsIgnoreCase("success")) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AadhaarBioAuthenticationActivity.this, R.style.CustomDialogTheme);
                                builder.setMessage(response.optString("message"));
                                builder.setCancelable(true);
                                builder.setPositiveButton("Proceed", (dialog, i) -> proceed(dialog, i));
                                android.app.AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
                            } else {
                                Toasty.error(AadhaarBioAuthenticationActivity.this, "" + response.optString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        ProgressBarDialog.cancelLoading();
                        apiResponse = response;
                    }
                });
    }
    /**
     * Opens staff face enrollment with an empty photo_id and is_aadhar_verified true, unlike
     * PhotoCaptureActivity, which sends a file path and false. It then finishes this activity so
     * that back does not return here.
     */
    private void proceed(DialogInterface dialog, int i) {
        dialog.dismiss();
        Intent intent = new Intent(AadhaarBioAuthenticationActivity.this, Staff_Face_Enroll.class);
        intent.putExtra("IS_ENROLLED", isEnrolled);
        intent.putExtra("photo_id", "");
        intent.putExtra("is_aadhar_verified", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera permission is requested only when isAutoTimeEnabled returns true and on API 23 or
        // later, where runtime permissions apply. It runs on every resume, so returning to the
        // screen checks again.
        if (isAutoTimeEnabled(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            }
        }
    }
}
