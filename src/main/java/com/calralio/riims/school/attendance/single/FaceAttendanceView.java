/*
 * Turns each camera preview frame into a face check and, once a registered staff member or peer is
 * recognised and judged live, records their attendance. The camera side puts NV21-style bytes into
 * yuvFrame and the view is redrawn. onDraw converts the frame with yuvToRgb, hands it to the
 * Luxand FSDK tracker and turns each tracked face's eye points into a square box with
 * computeFaceRect. It then checks that the box sits inside an on-screen circle, reads liveness and
 * the enrolled name, and colours the shared progress bar. A live, named face sets touchIndex to 0,
 * which stops frame processing. The flow then opens another screen or shows a dialog whose
 * saveAttendance thread writes Room rows, resets touchIndex through updateTouchIndex and finishes
 * the activity.
 */
package com.calralio.riims.school.attendance.single;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calralio.riims.R;
import com.calralio.riims.models.PremisesModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.school.PeriodsActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.student.attendance.StudentFaceAttendance;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.UpdateTouchIndex;
import com.luxand.FSDK;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements UpdateTouchIndex so that saveAttendance can hand the view itself back in as the
 * callback that re-arms scanning.
 */
class FaceAttendanceView extends View implements UpdateTouchIndex{

    /**
     * FeedFrame, GetTrackerEyes and the attribute lookups all read this handle, so it must be
     * assigned before onDraw receives a frame.
     */
    public FSDK.HTracker tracker;
    final FSDK.FSDK_Features[] features = new FSDK.FSDK_Features[5];
    final FaceRect[] faceRects = new FaceRect[5];
    int frameWidth;
    int frameHeight;
    /**
     * Gate for frame processing: -1 means scanning is active. A recognised live face sets it to 0,
     * which makes onDraw return early on every later frame.
     */
    int touchIndex;
    final long[] trackerIds = new long[5];

    /**
     * Held while onDraw rebuilds and reads faceRects and trackerIds for the current frame.
     */
    final Lock lock = new ReentrantLock();
    Path clipPath = new Path();
    /**
     * Single-slot output buffers that FSDK fills on each call. They are reused across frames for
     * the liveness attribute string and its parsed confidence.
     */
    final String[] attributeBuffer = new String[1];
    final float[] confidence = new float[1];

    Paint maskPaint;
    Drawable progressDrawable;

    /**
     * Raw camera frame. While it stays null, onDraw only draws the mask.
     */
    byte[] yuvFrame;
    /**
     * Must hold at least frameWidth * frameHeight * 3 bytes, because yuvToRgb writes three bytes
     * per pixel into it.
     */
    byte[] rgbFrame;
    int frameCount = 0;
    /**
     * Receives a copy of the oriented frame during each onDraw pass and is freed again at the end
     * of that pass.
     */
    private FSDK.HImage frameImage = new FSDK.HImage();

    Context context;
    /**
     * Once true, the save thread in saveAttendance skips all writes. saveAttendance sets it after
     * a successful save.
     */
    boolean attendanceMarked;
    Paint textPaint, blueTextPaint, blueStrokePaint, greenStrokePaint;

    boolean portrait;
    /**
     * Setting state to 1 makes onDraw set finishedFlag to 1 and skip all face processing.
     */
    int  state, finishedFlag;
    PremisesModel premises=new PremisesModel();
    /**
     * Recomputed on each draw from the canvas width. The same value is used to draw the mask
     * circle and to test whether a face fits.
     */
    float circleRadius;
    String   mode;
    double latitude, longitude;


    /**
     * Converts a frame made of a full-resolution luma plane followed by an interleaved chroma
     * plane into packed 3-byte RGB. The arithmetic is fixed-point: products are scaled by 1024 and
     * shifted back down by 10 bits. yuv must hold at least frameWidth * frameHeight bytes of luma
     * plus the chroma rows that follow, and rgb at least three bytes per pixel.
     */
    public static void yuvToRgb(byte[] rgb, byte[] yuv, int frameWidth, int frameHeight) {
        int rgbAddr = 0;

        int yPlaneAddr = 0;
        // Chroma starts right after the luma plane. For example, a 640x480 frame has luma at bytes
        // 0 to 307199 and chroma from byte 307200.
        int crcbPlaneAddr = frameWidth * frameHeight;
        int crcbAddr;
        int crData = 0;
        int cbData = 0;

        int r, g, b, y1192;
        for (int y = 0; y < frameHeight; ++y) {
            // Each chroma row serves two luma rows, so rows 0 and 1 both read chroma row 0. Each
            // chroma row is frameWidth bytes long.
            crcbAddr = crcbPlaneAddr + (y >> 1) * frameWidth;
            for (int x = 0; x < frameWidth; ++x) {
                int yData = (yuv[yPlaneAddr++] & 0xff) - 16;
                // Luma below 16 is clamped to 0 so that very dark samples cannot go negative
                // before scaling.
                if (yData < 0) yData = 0;

                // Chroma samples are interleaved (V then U) and shared by two horizontal pixels
                if ((x & 1) == 0) {
                    // Both bytes are centred on zero, so a value of 128 adds no colour.
                    crData = (yuv[crcbAddr++] & 0xff) - 128;
                    cbData = (yuv[crcbAddr++] & 0xff) - 128;
                }

                // Worked example: luma byte 235 with neutral chroma gives yData 219 and y1192
                // 261048. Shifted right by 10 bits, that becomes 254 in each channel.
                y1192 = 1192 * yData;
                r = y1192 + 1634 * crData;
                g = y1192 - 833 * crData - 400 * cbData;
                b = y1192 + 2066 * cbData;

                // Clamping each channel to 262143 (2^18 - 1) keeps the result at most 255 after
                // the 10-bit shift below.
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;

                // Bytes are written in R, G, B order, matching the stride of frameWidth * 3 that
                // onDraw passes to LoadImageFromBuffer.
                rgb[rgbAddr++] = (byte) ((r >> 10) & 0xff);
                rgb[rgbAddr++] = (byte) ((g >> 10) & 0xff);
                rgb[rgbAddr++] = (byte) ((b >> 10) & 0xff);
            }
        }
    }

    /**
     * Create the Face Attendance Object
     *
     * @param context - Passing the Context Value
     * @param attendanceMarked - Whether User Marked Attendance Or Not
     */


    public FaceAttendanceView(Context context, boolean attendanceMarked, PremisesModel premisesModel, ApplicationViewModel mApplicationViewModel, double latitude, double longitude
    , String mode, String section) {
        // mode and premisesModel are dereferenced further down, so both must be non-null.
        // StaffFaceAttendanceSingleDat.density and progressBar must already be set, because the
        // paints and progressDrawable read them here.
        super(context);
        new StaffEnrollmentTable();
        for (int i = 0; i < features.length; ++i) {
            features[i] = new FSDK.FSDK_Features();
        }
        touchIndex = -1;
        premises = new PremisesModel();
        this.premises=premisesModel;
        this.latitude=latitude;
        this.longitude=longitude;
        this.mode=mode;
        if(mode.equalsIgnoreCase("identification")){
        }
        // Calls getName on premisesModel, so a null model throws here before the view is built.
        Log.e("--------- ", "&&&&getName&&& * && "+premisesModel.getName());

        state = 0;
        finishedFlag = 0;
        portrait = false;
        this.context = context;
        this.attendanceMarked = attendanceMarked;

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        // With a transparent colour, any text drawn with this paint does not show.
        textPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextSize(25 * StaffFaceAttendanceSingleDat.density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        blueTextPaint = new Paint();
        blueTextPaint.setStyle(Paint.Style.FILL);
        blueTextPaint.setColor(Color.BLUE);
        blueTextPaint.setStrokeWidth(5);
        blueTextPaint.setTextSize(25 * StaffFaceAttendanceSingleDat.density);
        blueTextPaint.setTextAlign(Paint.Align.CENTER);

        blueStrokePaint = new Paint();
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        blueStrokePaint.setStrokeWidth(8);
        blueStrokePaint.setColor(Color.BLUE);
        blueStrokePaint.setTextSize(25 * StaffFaceAttendanceSingleDat.density);

        greenStrokePaint = new Paint();
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setStrokeWidth(10);
        greenStrokePaint.setColor(Color.GREEN);
        greenStrokePaint.setTextSize(25 * StaffFaceAttendanceSingleDat.density);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#A6ffffff"));

        // This is the progress bar's own drawable. Every colour filter set on it in onDraw is
        // pushed straight back to that same bar.
        progressDrawable = StaffFaceAttendanceSingleDat.progressBar.getProgressDrawable();

        yuvFrame = null;
        rgbFrame = null;
    }

    /**
     * Shows the recognised staff member's details and saves the attendance
     *
     * @param context - Get the context value to display the dialog
     */

    private void showStaffDialog(Context context) {
        // Fills the dialog with the signed-in staff member's roll number, name and downloaded
        // photo. The dialog cannot be cancelled by back press or an outside touch. Closing it is
        // left to the saveAttendance thread.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.face_detect_dialog);
        TextView id=dialog.findViewById(R.id.id);
        CircleImageView imgg=dialog.findViewById(R.id.imgg);
        TextView layout_positive=dialog.findViewById(R.id.layout_positive);
        TextView name=dialog.findViewById(R.id.name);
        dialog.setCancelable(false);
        id.setText(""+StaffFaceAttendanceSingleDat.prefs.getPref("ROLL_NUMBER"));
        name.setText(""+StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_NAME"));
        // The photo is looked up under the app's data directory by the UUID preference. If loading
        // fails, the exception is swallowed and the placeholder drawable stays visible.
        File file = new File(context.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + StaffFaceAttendanceSingleDat.prefs.getPref("UUID")+".jpg").getAbsoluteFile();
        if(file!=null){
            try {
                Picasso.get().load(file)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.user11)
                        .into(imgg);
            }catch (Exception e){
            }

        }
        dialog.setCanceledOnTouchOutside(false);
        layout_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Showing the dialog starts the save at once. The dialog only acts as a status display
        // while saveAttendance runs.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
                saveAttendance(dialog,FaceAttendanceView.this);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as showStaffDialog, but the text and photo come from the PEER_ROLNUMBER, PEER_NAME
     * and PEER_USER_ID preferences. The positive button gets no listener here.
     */
    private void showPeerDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.face_detect_dialog);
        TextView id=dialog.findViewById(R.id.id);
        CircleImageView imgg=dialog.findViewById(R.id.imgg);
        TextView layout_positive=dialog.findViewById(R.id.layout_positive);
        TextView name=dialog.findViewById(R.id.name);
        dialog.setCancelable(false);
        id.setText(""+StaffFaceAttendanceSingleDat.prefs.getPref("PEER_ROLNUMBER"));
        name.setText(""+StaffFaceAttendanceSingleDat.prefs.getPref("PEER_NAME"));
        File file = new File(context.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + StaffFaceAttendanceSingleDat.prefs.getPref("PEER_USER_ID")+".jpg").getAbsoluteFile();
        if(file!=null){
            try {
                Picasso.get().load(file)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.user11)
                        .into(imgg);
            }catch (Exception e){
            }

        }
        dialog.setCanceledOnTouchOutside(false);
        try {
            if (!dialog.isShowing()) {
                dialog.show();
                saveAttendance(dialog,FaceAttendanceView.this);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on a new thread so that onDraw is not blocked. It saves at most one punch per view,
     * because attendanceMarked is checked first and set afterwards. Role 1 users who are not on
     * punch type 3 get their offline staff attendance row updated. Everyone gets a transaction row
     * inserted. The flow then clears the peer state, re-arms touchIndex, dismisses the dialog and
     * finishes the hosting activity. Any exception ends the thread silently.
     */
    private void saveAttendance(Dialog dialog,UpdateTouchIndex touchIndex) {
        ProgressBarDialog.showLoadingDialog(context);
        Thread t = new Thread() {
            public void run() {
                try {
                    // The 1.5 second pause keeps the dialog and loading indicator on screen before
                    // the writes and the activity finish.
                    sleep(1500);
                    if (!attendanceMarked) {
                        //==========Save to Room database
                        String currenttimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        String currentDate = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
                        StaffFaceAttendanceSingleDat.retryCount = 0;
                        StaffFaceAttendanceSingleDat.prefs.setPref("UPDATE", "UPDATE");

                        // The role check calls equalsIgnoreCase on the ROLEID preference, so that
                        // preference must be non-null.
                        if (StaffFaceAttendanceSingleDat.prefs.getPrefInt("PUNCHID") != 3 && StaffFaceAttendanceSingleDat.prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty INTIME marks the first punch: the current timestamp
                                    // fills both time arguments and the third is empty. On a later
                                    // punch, the stored INTIME and the current timestamp are
                                    // passed instead.
                                    if (StaffFaceAttendanceSingleDat.prefs.getPref("INTIME").isEmpty()) {

                                        ApplicationRoomDatabase.getDatabase(context).wordDao().updateStaffAttendanceOffline("1", StaffFaceAttendanceSingleDat.prefs.getPref("UUID"), StaffFaceAttendanceSingleDat.prefs.getPref("SCHOOL_ID"), currenttimestamp, currenttimestamp, "", StaffFaceAttendanceSingleDat.prefs.getPrefInt("NEXTDAY"));
                                    } else {
                                        ApplicationRoomDatabase.getDatabase(context).wordDao().updateStaffAttendanceOffline("1", StaffFaceAttendanceSingleDat.prefs.getPref("UUID"), StaffFaceAttendanceSingleDat.prefs.getPref("SCHOOL_ID"), currenttimestamp, StaffFaceAttendanceSingleDat.prefs.getPref("INTIME"), currenttimestamp, StaffFaceAttendanceSingleDat.prefs.getPrefInt("NEXTDAY"));
                                    }
                                }
                            });
                        } else {
                            // Peers leave the INTIME and OUTTIME preferences untouched. For the
                            // device owner, the first punch fills INTIME and any later punch
                            // overwrites OUTTIME.
                            if (StaffFaceAttendanceSingleDat.prefs.getPref("ISPEER").equalsIgnoreCase("1")) {
                            } else {
                                if (StaffFaceAttendanceSingleDat.prefs.getPref("INTIME").isEmpty()) {
                                    StaffFaceAttendanceSingleDat.prefs.setPref("INTIME", currenttimestamp);
                                } else {
                                    StaffFaceAttendanceSingleDat.prefs.setPref("OUTTIME", currenttimestamp);
                                }
                            }
                        }
                        // Built before ISPEER is reset below, so a peer punch is recorded with the
                        // peer's id, roll number and name, and with isPeer set to 1.
                        final  StaffAttendanceTransactionTable table = new StaffAttendanceTransactionTable();
                        table.setLocationId(StaffFaceAttendanceSingleDat.geoLocationId);
                        table.setAddress(StaffFaceAttendanceSingleDat.address);
                        // Only the self branch sets column1 and column2 (sub-organisation and
                        // organisation ids). Only the peer branch sets isPeer.
                        if(StaffFaceAttendanceSingleDat.prefs.getPref("ISPEER").equals("1")){
                            table.setStaffId(""+StaffFaceAttendanceSingleDat.prefs.getPref("PEER_USER_ID"));
                            table.setDate(""+currenttimestamp);
                            table.setOrganization_id(""+StaffFaceAttendanceSingleDat.prefs.getPref("SCHOOL_ID"));
                            table.setLatitude(String.valueOf(latitude));
                            table.setLongitude(String.valueOf(longitude));
                            table.setShiftId(StaffFaceAttendanceSingleDat.prefs.getPrefInt("SHIFTID"));
                            table.setPunchTypeId(StaffFaceAttendanceSingleDat.prefs.getPrefInt("PUNCHID"));
                            table.setSelectedDate(StaffFaceAttendanceSingleDat.prefs.getPref("ROOSTERDATE"));
                            table.setStaffRollNumber(StaffFaceAttendanceSingleDat.prefs.getPref("PEER_ROLNUMBER"));
                            table.setStaffName(""+StaffFaceAttendanceSingleDat.prefs.getPref("PEER_NAME"));
                            table.setIsPeer(1);
                        }else{
                            table.setStaffId(""+StaffFaceAttendanceSingleDat.prefs.getPref("UUID"));
                            table.setDate(""+currenttimestamp);
                            table.setStaffRollNumber(StaffFaceAttendanceSingleDat.prefs.getPref("USER_NAME"));
                            table.setOrganization_id(""+StaffFaceAttendanceSingleDat.prefs.getPref("SCHOOL_ID"));
                            table.setColumn1(""+StaffFaceAttendanceSingleDat.suborganizationId);
                            table.setColumn2(""+StaffFaceAttendanceSingleDat.organizationId);
                            table.setLatitude(String.valueOf(latitude));
                            table.setLongitude(String.valueOf(longitude));
                            table.setStaffName(""+StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_NAME"));
                            table.setShiftId(StaffFaceAttendanceSingleDat.prefs.getPrefInt("SHIFTID"));
                            table.setPunchTypeId(StaffFaceAttendanceSingleDat.prefs.getPrefInt("PUNCHID"));
                            table.setSelectedDate(StaffFaceAttendanceSingleDat.prefs.getPref("ROOSTERDATE"));
                        }
                        table.setDeviceId(""+StaffFaceAttendanceSingleDat.prefs.getPref("MAC_AADDRESS"));
                        // For role 2, the premises name is stored as the deputation. If anything
                        // in this block throws, the fields set earlier are kept.
                        if(StaffFaceAttendanceSingleDat.prefs.getPref("ROLEID").equalsIgnoreCase("2")){
                            try {
                                table.setDeputation(premises.getName());
                                if(premises.getName().isEmpty()){
                                    table.setLocationId(StaffFaceAttendanceSingleDat.geoLocationId);
                                }else {
                                    // A non-empty premises name replaces the geo location id with
                                    // 0. An empty name keeps geoLocationId.
                                    table.setLocationId(0L);
                                }
                                table.setReason(premises.getReason());
                            }catch (Exception e){}
                         }
                        // The Room insert runs on AsyncTask's background executor, so it may
                        // finish after this thread dismisses the dialog and finishes the activity.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(context).wordDao().insertStaffAttendanceTransaction(table);
                          }
                        });
                        // Peer mode lasts for one punch: ISPEER is set back to "0" and the peer's
                        // downloaded image file is deleted. A failed delete is only logged.
                        if(StaffFaceAttendanceSingleDat.prefs.getPref("ISPEER").equals("1")){
                            //Delete Saved Image
                            StaffFaceAttendanceSingleDat.prefs.setPref("ISPEER", "0");
                            try {
                                File date;
                                String new_ext = "..";
                                date =new File(StaffFaceAttendanceSingleDat.prefs.getPref("PEER_DOWNLOADED_IMAGEURL"));
                                boolean success=date.delete();
                                Log.e("Delete", new_ext+success);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        attendanceMarked = true;
                        // Passes -1 with flag true, which sets touchIndex back to -1 so that
                        // onDraw would resume processing frames.
                        touchIndex.updateTouchIndex(-1, true);
                        dialog.dismiss();
                        ProgressBarDialog.cancelLoading();
                        ((AppCompatActivity)context).finish();
                    }
                } catch (Exception ignored) {
                }
            }
        };
        t.start();
    }

    /**
     * Builds a square box from the first two feature points, which onDraw fills from
     * GetTrackerEyes. Returns -4 when either argument is null and 0 otherwise. Worked example:
     * points (100,100) and (140,100) give w = 40 and centre (120,100). left = 120 - 1.6*40*0.9 =
     * 62, right = 177, top = 100 - 1.1*36 = 60, bottom = 100 + 2.1*36 = 175. The sides are 115 by
     * 115, so the square step leaves bottom at 175.
     */
    int computeFaceRect(FSDK.FSDK_Features features, FaceRect rect) {

        if (features == null || rect==null)
            return -4;

        float x1 = features.features[0].x;
        float y1 = features.features[0].y;
        float x2 = features.features[1].x;
        float y2 = features.features[1].y;
        // The distance between the points, truncated to an int, sets the scale for every side of
        // the box.
        int w = (int)Math.pow((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1), 0.5);

        double centerX = (x1+x2)/2;
        double centerY = (y1+y2)/2;

        double outer = 1.6;
        double top = 1.1;
        double bottom = 2.1;

        // Horizontally, the box extends 1.44 w on each side. Vertically, it extends 0.99 w above
        // the centre and 1.89 w below.
        int scale = (int) (centerX-outer*w*0.9);
        rect.left = scale;
        rect.right = (int) (centerX+outer*w*0.9);

        scale = (int) (centerY-top*w*0.9);
        rect.top = scale;
        rect.bottom = (int) (centerY+bottom*w*0.9);

        // Make the rectangle square using the smaller side
        if (rect.right-rect.left>rect.bottom-rect.top) {
            // Trims the longer side to match the shorter one. The left and top edges stay fixed.
            rect.right = rect.left + (rect.bottom-rect.top);
        }
        else {
            rect.bottom = rect.top + (rect.right-rect.left);
        }

        return 0;
    }

    /**
     * Runs once per redraw. It first paints the translucent mask outside the guide circle. Unless
     * state is 1, no frame exists yet, or a match has already been handled, it then converts and
     * orients the frame and feeds it to the tracker. For each tracked face it checks position,
     * liveness and name, and acts on a match. Progress bar colours: light grey for no tracked id,
     * blue for out of position or liveness not yet available, red for an unknown name or a spoof,
     * green for a live match.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        frameCount++;

        // The path is rebuilt on every draw because the radius depends on the current canvas width
        // and the camera choice.
        clipPath.reset();

        maskPaint.setStrokeWidth(500.0f);

        if(StaffFaceAttendanceSingleDat.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")){
            circleRadius = canvas.getWidth()/2.5f;
        }else {
            circleRadius = canvas.getWidth()/3.0f;
        }
        // Worked example: a 1080-pixel-wide canvas gives a radius of 432 for the front camera and
        // 360 otherwise.
        clipPath.addCircle((canvas.getWidth())/2.0f, canvas.getHeight()/2.0f, circleRadius, Path.Direction.CW);
        // The inverse fill paints everything outside the circle with maskPaint, leaving the circle
        // itself clear.
        clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawPath(clipPath, maskPaint);

        if (state == 1) {
            finishedFlag = 1;
            super.onDraw(canvas);
            return;
        }

        // A touchIndex other than -1 means a match is already being handled, so later frames are
        // not fed to the tracker.
        if ((yuvFrame == null) || (touchIndex != -1)) {
            super.onDraw(canvas);
            return;
        }

        int cw = canvas.getWidth();

        // rgbFrame is overwritten on every processed frame. frameWidth and frameHeight must
        // describe the current contents of yuvFrame.
        yuvToRgb(rgbFrame, yuvFrame, frameWidth, frameHeight);

        int iw = frameWidth;

        FSDK.HImage Image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE fsdk_imagemode = new FSDK.FSDK_IMAGEMODE();
        // 24-bit colour buffer
        fsdk_imagemode.mode = 1;
        // The row stride is three bytes per pixel, matching the layout that yuvToRgb writes.
        FSDK.LoadImageFromBuffer(Image, rgbFrame, frameWidth, frameHeight, frameWidth * 3, fsdk_imagemode);

        // Every frame is mirrored first. In portrait mode it is then rotated one way for the front
        // camera, or rotated the other way and mirrored again for the back camera.
        FSDK.MirrorImage(Image, false);
        FSDK.HImage NewImg = new FSDK.HImage();
        FSDK.CreateEmptyImage(NewImg);

        FSDK.CreateEmptyImage(frameImage);
        // After a 90-degree rotation, the image width equals the frame height, so iw is switched
        // to keep coeff correct.
        if (portrait) {
            iw = frameHeight;
            if(StaffFaceAttendanceSingleDat.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")){
                FSDK.RotateImage90(Image, -1, NewImg);
            }else {
                FSDK.RotateImage90(Image, 1, NewImg);
                FSDK.MirrorImage(NewImg,true);
            }
        } else {
            FSDK.CopyImage(Image, NewImg);
        }
        FSDK.FreeImage(Image);

        // Maps image pixels to canvas pixels. For example, a canvas 1080 wide over an image 480
        // wide gives 2.25.
        float coeff = cw * 1.0f / iw;

        long[] IDs = new long[5];
        long[] faceCount = new long[1];
        // faceCount receives the number of tracked faces, and IDs their tracker ids, in a buffer
        // of five entries.
        FSDK.FeedFrame(tracker, 0, NewImg, faceCount, IDs);

        // The oriented image is copied into frameImage before NewImg is freed. frameImage is then
        // freed at the end of this pass.
        FSDK.CopyImage(NewImg, frameImage);
        FSDK.FreeImage(NewImg);

        if(progressDrawable != null) {
            progressDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
        }

        // Held from here until just before super.onDraw. Every path through the face loop reaches
        // the unlock.
        lock.lock();

        // All five slots are reset on each frame, so entries beyond faceCount hold zero-sized
        // boxes.
        for (int yetAnotherFace=0; yetAnotherFace<5; ++yetAnotherFace) {

            faceRects[yetAnotherFace] = new FaceRect();
            faceRects[yetAnotherFace].left = 0;
            faceRects[yetAnotherFace].top = 0;
            faceRects[yetAnotherFace].right = 0;
            faceRects[yetAnotherFace].bottom = 0;

            trackerIds[yetAnotherFace] = IDs[yetAnotherFace];

        }

        // Only the first faceCount slots are measured and acted on.
        for (int yetAnotherFace=0; (yetAnotherFace<((int) faceCount[0])); ++yetAnotherFace) {

            FSDK.FSDK_Features Eyes = new FSDK.FSDK_Features();
            // Eye positions come back in image pixels. The box and the points are scaled by coeff
            // below so that they can be compared with canvas coordinates.
            FSDK.GetTrackerEyes(tracker, 0, trackerIds[yetAnotherFace], Eyes);
            computeFaceRect(Eyes, faceRects[yetAnotherFace]);

            faceRects[yetAnotherFace].left *= coeff;
            faceRects[yetAnotherFace].top *= coeff;
            faceRects[yetAnotherFace].right *= coeff;
            faceRects[yetAnotherFace].bottom *= coeff;

            Eyes.features[0].x *= coeff;
            Eyes.features[0].y *= coeff;
            Eyes.features[1].x *= coeff;
            Eyes.features[1].y *= coeff;

            // A tracker id of -1 means no usable face in this slot, which only turns the bar light
            // grey.
            if (IDs[yetAnotherFace] != -1) {
                boolean isLive = false;

                final String[] name = new String[1];

                Log.d("POINT Y1", "" + faceRects[yetAnotherFace].top);
                Log.d("POINT Y2", "" + faceRects[yetAnotherFace].bottom);

                Log.d("Circle Width", "" + circleRadius);
                Log.d("Canvas Height", "" + canvas.getHeight());

                // The face must fit inside the circle and span its vertical centre
                boolean flag = false;
                if(StaffFaceAttendanceSingleDat.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")){
                    // A face is in position when its box height is under 1.4 times the radius (1.2
                    // for other cameras) and it spans the canvas's vertical centre. With radius
                    // 432, the height must stay under 604.8.
                    if ( (Math.abs(faceRects[yetAnotherFace].bottom - faceRects[yetAnotherFace].top) < (circleRadius * 1.4f) && faceRects[yetAnotherFace].top < canvas.getHeight()/2.0f && faceRects[yetAnotherFace].bottom > (canvas.getHeight()/2.0f) )){
                        flag = true;
                    }
                }else {
                    if ((Math.abs(faceRects[yetAnotherFace].bottom - faceRects[yetAnotherFace].top) < (circleRadius * 1.2f) && faceRects[yetAnotherFace].top < canvas.getHeight()/2.0f && faceRects[yetAnotherFace].bottom > (canvas.getHeight()/2.0f))){
                        flag = true;
                    }
                }

                if (flag) {
                    // A non-zero return means the tracker has no liveness value yet. The face is
                    // treated as not live and the bar turns blue, so later frames can try again.
                    if (0 != FSDK.GetTrackerFacialAttribute(tracker, 0, trackerIds[yetAnotherFace], "Liveness", attributeBuffer, 1024)) {
                        isLive = false;
                        progressDrawable.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
                        StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                    } else {
                        FSDK.GetValueConfidence(attributeBuffer[0], "Liveness", confidence);

                        // Liveness confidence above 0.6 counts as live. Anything lower shows a
                        // spoof message and finishes the activity.
                        if (confidence[0] > 0.6) {
                            isLive = true;
                        } else {
                            isLive = false;
                            Toasty.error(context, "Spoof Detected !! Try Again !!", Toast.LENGTH_SHORT).show();
                            progressDrawable.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                            StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                            ((AppCompatActivity) context).finish();
                        }
                    }
                } else {
                    progressDrawable.setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
                    StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                }

                // The current tracker id is published as a label string, and GetAllNames fetches
                // the name enrolled for that id, if there is one.
                StaffFaceAttendanceSingleDat.label = "" + IDs[yetAnotherFace];
                FSDK.GetAllNames(tracker, IDs[yetAnotherFace], name, 1024);

                if(flag){
                    StaffFaceAttendanceSingleDat.infoText.setVisibility(View.GONE);
                    StaffFaceAttendanceSingleDat.faceInPositionView.setVisibility(View.VISIBLE);
                }else {
                    StaffFaceAttendanceSingleDat.infoText.setVisibility(View.VISIBLE);
                    StaffFaceAttendanceSingleDat.faceInPositionView.setVisibility(View.GONE);
                }

                // Only a non-empty enrolled name counts as a match. A named face that is not live
                // leaves the bar colour as set above.
                if (name[0] != null && name[0].length() > 0) {
                    if (isLive) {
                        try {
                            progressDrawable.setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.MULTIPLY);
                            StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                        }catch (Exception e){
                        }
                        if(StaffFaceAttendanceSingleDat.prefs.getPref("ISPEER").equals("1")){
                            // Setting touchIndex before any navigation stops the next frames from
                            // triggering a second dialog or activity start.
                            touchIndex = 0;
                            showPeerDialog(context);
                        }else {
                            touchIndex = 0;
                            // Identification mode skips the save dialog and instead opens the
                            // period list or the student attendance list for the stored class
                            // section, then finishes this activity.
                            if(mode.equalsIgnoreCase("identification")){
                                if(StaffFaceAttendanceSingleDat.prefs.getPrefBoolean("PERIODWISEENABLED")){
                                    context.startActivity(new Intent(context, PeriodsActivity.class).putExtra("Mode", mode).putExtra("section", StaffFaceAttendanceSingleDat.prefs.getPref("CLASS_SECTION_NAME")));

                                }else {
                                    context.startActivity(new Intent(context, StudentAttendanceListActivity.class).putExtra("mode", mode).putExtra("section", StaffFaceAttendanceSingleDat.prefs.getPref("CLASS_SECTION_NAME")));
                                }
                                ((AppCompatActivity)context).finish();
                            }else {
                                showStaffDialog(context);
                            }

                        }
                    }
                } else {
                    // A tracked face without an enrolled name turns the bar red.
                    try {
                        progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                        StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                    }catch (Exception e){
                    }
                }

            }else {
                // A slot whose tracker id is -1 gets the neutral light grey.
                progressDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                StaffFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
            }

        }
        // Freed on every path that reaches the face loop, which pairs it with the CreateEmptyImage
        // call earlier in this pass.
        FSDK.FreeImage(frameImage);

        lock.unlock();

        super.onDraw(canvas);
    }

    /**
     * Only applies the new index when flag is true. saveAttendance calls it with -1 and true to
     * reopen scanning.
     */
    @Override
    public void updateTouchIndex(int updateTouchIndex, boolean flag) {
        if(flag){
            touchIndex = updateTouchIndex;
        }
    }
}
