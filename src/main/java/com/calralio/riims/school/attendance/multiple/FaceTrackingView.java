/*
 * Draws a translucent mask with a circular opening over the camera preview and, on each redraw,
 * runs the current camera frame through a face tracker to look for staff faces. onDraw converts
 * the YUV frame with yuvToRgb, rotates or mirrors it, and feeds it to the tracker. It then boxes
 * each face from its eye positions with computeFaceBounds and matches the tracker's names against
 * staff uuids. The matches go into the static StaffPotraitAttendance.staffList, and a confirmation
 * or selection dialog is opened. getUpdatedLocation later writes the attendance rows to Room and
 * clears the in-progress flag. touchIndex gates frame processing: work happens only while it is
 * -1.
 */
package com.calralio.riims.school.attendance.multiple;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.calralio.riims.student.attendance.single.StudentFaceAttendanceSingleDat;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.UpdateTouchIndex;
import com.luxand.FSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * View that tracks and recognises faces and also serves as the location and touch-index callback
 * handed to the attendance dialogs.
 */
class FaceTrackingView extends View implements GetUpdatedLocationListener, UpdateTouchIndex {
    final static int N_FACES = 5; // maximum number of faces to be detected in the image
    final FSDK.FSDK_Features[] facialFeatures = new FSDK.FSDK_Features[N_FACES];
    final FaceRect[] facesToDraw = new FaceRect[N_FACES];
    final long[] trackerIDs = new long[N_FACES];
    /**
     * Must be assigned before any frame is drawn, because onDraw feeds frames to it and reads back
     * its eyes and names.
     */
    public FSDK.HTracker tracker;
    /**
     * Held while facesToDraw and trackerIDs are rewritten in onDraw, so another reader never sees
     * a half-filled set.
     */
    final Lock frameLock = new ReentrantLock();
    int frameWidth, frameHeight;
    Context context;
    Path circlePath = new Path();
    int n_frame = 0;
    /**
     * Read from the static progress bar when the view is built, so that bar must exist before
     * construction; its colour filter later signals grey for idle, green for a match and red
     * otherwise.
     */
    Drawable pbdrawable = StaffPotraitAttendance.progressBar.getProgressDrawable();
    Paint textPaint, labelPaint, maskPaint, blueOutlinePaint, greenOutlinePaint;
    /**
     * When 1, onDraw only draws the mask and skips tracking; drawnPaused records that a paused
     * frame was drawn.
     */
    int pauseMode;
    int drawnPaused;
    boolean needsRotation;
    byte[] frameData, rgbBuffer;
    private String recognizedNames;
    private FSDK.HImage trackingImage = new FSDK.HImage();
    /**
     * -1 means frames are scanned; 0 means a face was matched and scanning stops until
     * updateTouchIndex or a later frame resets it.
     */
    protected int touchIndex;
    double latitude, longitude;

    /**
     * Text sizes below scale by StaffPotraitAttendance.screenDensity, so that static must be set
     * before construction.
     */
    public FaceTrackingView(Context context, boolean needsRotation, double latitude, double longitude) {
        super(context);
        touchIndex = -1;
        for (int i = 0; i < N_FACES; ++i)
            facialFeatures[i] = new FSDK.FSDK_Features();

        // frameData and rgbBuffer start null, so onDraw skips tracking until a frame and a buffer
        // of at least 3 * frameWidth * frameHeight bytes are supplied.
        pauseMode = drawnPaused = 0;
        this.needsRotation = needsRotation;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextSize(25 * StaffPotraitAttendance.screenDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.BLUE);
        labelPaint.setStrokeWidth(5);
        labelPaint.setTextSize(25 * StaffPotraitAttendance.screenDensity);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        blueOutlinePaint = new Paint();
        blueOutlinePaint.setStyle(Paint.Style.STROKE);
        blueOutlinePaint.setStrokeWidth(8);
        blueOutlinePaint.setColor(Color.BLUE);
        blueOutlinePaint.setTextSize(25 * StaffPotraitAttendance.screenDensity);
        greenOutlinePaint = new Paint();
        greenOutlinePaint.setStyle(Paint.Style.STROKE);
        greenOutlinePaint.setStrokeWidth(10);
        greenOutlinePaint.setColor(Color.GREEN);
        greenOutlinePaint.setTextSize(25 * StaffPotraitAttendance.screenDensity);
        maskPaint = new Paint();
        // Partly transparent white, painted outside the circle in onDraw to dim everything except
        // the face area.
        maskPaint.setColor(Color.parseColor("#A6ffffff"));
        frameData = null;
        rgbBuffer = null;

    }

    /**
     * Expects a Y plane of w*h bytes followed by interleaved V,U pairs at half resolution (the
     * NV21 layout), and writes 3 bytes per pixel in R,G,B order into rgb.
     */
    public static void yuvToRgb(byte[] rgb, byte[] yuv, int w, int h) {
        int i, pixelCount = w * h;
        int off; // index in the interleaved V, U buffer
        int yInd = 0, rgbInd = 0; // indices in Y and RGB buffers
        int u = 0, v = 0; // U, V values
        for (int j = 0; j < h; j++) {
            // Rows j and j+1 share one chroma row of w bytes. For example, with w = 4, rows 0 and
            // 1 both start reading at pixelCount, and rows 2 and 3 start at pixelCount + 4.
            off = pixelCount + (j >> 1) * w;
            for (i = 0; i < w; i++) {
                // This is the YCbCr to RGB conversion.
                // U, V components are common for 2x2 pixel blocks,
                // so we get them every other pixel.
                int y = (0xff & ((int) yuv[yInd])) - 16;
                if (y < 0) y = 0;
                // Each V,U pair is read on even columns only and reused for the odd column beside
                // it.
                if ((i & 1) == 0) {
                    v = (0xff & yuv[off++]) - 128; // V
                    u = (0xff & yuv[off++]) - 128; // U
                }
                // Fixed-point BT.601 coefficients scaled by 1024, so the sums below are 1024 times
                // the 8-bit result.
                int y1192 = 1192 * y;
                int v1634 = 1634 * v;
                int v833 = 833 * v;
                int u400 = 400 * u;
                int u2066 = 2066 * u;

                int r = y1192 + v1634; // R
                int g = y1192 - v833 - u400; // G
                int b = y1192 + u2066; // B
                // RGB values are 18 bit so we need to fit them to 1-byte range of
                // [0, 255]
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;
                // Shifting right by 10 undoes the 1024 scale. For example, y = 235 with u = v = 0
                // gives 1192 * 219 = 261048, and 261048 >> 10 = 254.
                rgb[3 * rgbInd] = (byte) ((r >> 10) & 0xff);
                rgb[3 * rgbInd + 1] = (byte) ((g >> 10) & 0xff);
                rgb[3 * rgbInd + 2] = (byte) ((b >> 10) & 0xff);
                ++yInd;
                ++rgbInd;
            }
        }
    }

    /**
     * Builds a square face box from the first two feature points, taken as the eyes; the points
     * array needs at least two entries. Returns -4 if either argument is null and 0 otherwise;
     * onDraw ignores the result.
     */
    int computeFaceBounds(FSDK.FSDK_Features facialFeatures, FaceRect faceRect) {
        if (facialFeatures == null || faceRect == null)
            return -4; // invalid argument
        FSDK.TPoint[] points = facialFeatures.features;
        // the first two feature points are the eyes
        float x0 = points[0].x;
        float y0 = points[0].y;
        float x1 = points[1].x;
        float y1 = points[1].y;
        float dx = x1 - x0;
        float dy = y1 - y0;
        // L is the eye distance. For example, eyes at (100,200) and (140,200) give L = 40 and a
        // centre of (120,200).
        int L = (int) Math.pow(dx * dx + dy * dy, 0.5);
        double xCenter = (x0 + x1) / 2.0f;
        double yCenter = (y0 + y1) / 2.0f;
        double width_proportion = 1.6;
        double faceVerticalBias = 1.1;
        double faceSizeProportion = 0.9;
        // Continuing the example: left = 120 - 57.6 → 62, right = 177.6 → 177, top = 200 - 39.6 →
        // 160 and bottom = 200 + 75.6 → 275, so the box is 115 by 115.
        faceRect.left = (int) (xCenter - width_proportion * L * faceSizeProportion);
        faceRect.top = (int) (yCenter - faceVerticalBias * L * faceSizeProportion);
        faceRect.right = (int) (xCenter + width_proportion * L * faceSizeProportion);
        faceRect.bottom = (int) (yCenter + L * (1 + faceVerticalBias) * faceSizeProportion);
        // Trims the longer side so the box is square and keeps the shorter of the two extents.
        if (faceRect.right - faceRect.left > faceRect.bottom - faceRect.top)
            faceRect.right = faceRect.left + faceRect.bottom - faceRect.top;
        else
            faceRect.bottom = faceRect.top + faceRect.right - faceRect.left;
        return 0; // ok
    }

    /**
     * Called once the location is known and attendance is confirmed; it writes rows for the
     * current staffList matches and then re-enables recognition.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {

        String formate = "yyyy-MM-dd HH:mm:ss";
        final String dtdate = new SimpleDateFormat(formate).format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String date = sdf.format(new Date());
        // Calls staffList.get(0), so the list must hold at least one match when this runs.
        Log.e("STUDENT", "...." + StaffPotraitAttendance.staffList.get(0).getUuid());

            // For each matched staff member: if no in-time is stored, the timestamp is passed in
            // the in-time position and an empty string after it. Otherwise the stored in-time is
            // kept and the timestamp follows it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    for(int i=0;i<StaffPotraitAttendance.staffList.size();i++){
                        StaffPotraitAttendance.prefs.setPref("UPDATE", "UPDATE");

                        if (StaffPotraitAttendance.staffList.get(i).getIn_time().isEmpty()) {
                            ApplicationRoomDatabase.getDatabase(context.getApplicationContext()).wordDao().
                                    updateStaffAttendanceOffline("1", String.valueOf(StaffPotraitAttendance.staffList.get(i).getUuid()), StaffPotraitAttendance.prefs.getPref("SCHOOL_ID"), dtdate, dtdate, "", StaffPotraitAttendance.prefs.getPrefInt("NEXTDAY"));
                        } else {
                            ApplicationRoomDatabase.getDatabase(context.getApplicationContext()).wordDao().
                                    updateStaffAttendanceOffline("1", String.valueOf(StaffPotraitAttendance.staffList.get(i).getUuid()), StaffPotraitAttendance.prefs.getPref("SCHOOL_ID"), dtdate, StaffPotraitAttendance.staffList.get(i).getIn_time(), dtdate, StaffPotraitAttendance.prefs.getPrefInt("NEXTDAY"));
                        }
                    }
            }
            });

            // Inserts one transaction row for the first match only, on a separate background task
            // with no ordering against the update task above.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    StaffAttendanceTransactionTable attendanceTransactionTable = new StaffAttendanceTransactionTable();
                    attendanceTransactionTable.setStaffId(String.valueOf(StaffPotraitAttendance.staffList.get(0).getUuid()));
                    attendanceTransactionTable.setStaffName(String.valueOf(StaffPotraitAttendance.staffList.get(0).getName()));
                    attendanceTransactionTable.setDate(dtdate + "");
                    attendanceTransactionTable.setOrganization_id(StaffPotraitAttendance.prefs.getPref("SCHOOL_ID"));
                    // latitude and longitude here are this method's parameters, which shadow the
                    // fields set at construction.
                    attendanceTransactionTable.setLatitude(String.valueOf(latitude));
                    attendanceTransactionTable.setLongitude(String.valueOf(longitude));
                    attendanceTransactionTable.setDeviceId(StaffPotraitAttendance.prefs.getPref("MAC_AADDRESS")+"");
                    ApplicationRoomDatabase.getDatabase(context).wordDao().insertStaffAttendanceTransaction(attendanceTransactionTable);
                }
            });

        // Clearing the flag lets onDraw open a new dialog for the next recognised face.
        StaffPotraitAttendance.attendanceInProgress = false;
        ProgressBarDialog.cancelLoading();
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Runs tracking on the UI thread during drawing, so every redraw with a pending frame costs
     * one full conversion and tracker pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        n_frame++;
        // An INVERSE_EVEN_ODD fill paints everywhere outside the circle. On a 1000-pixel-wide
        // canvas the clear circle has a radius of 400 and sits at the centre. The mask is drawn
        // even while paused.
        circlePath.reset();
        maskPaint.setStrokeWidth(500);
        circlePath.addCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, canvas.getWidth() / 2.5f, Path.Direction.CW);
        circlePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(circlePath, maskPaint);
        // Paused drawing returns before any tracker work, so no faces are matched.
        if (pauseMode == 1) {
            drawnPaused = 1;
            super.onDraw(canvas);
            return;
        }
        // Skips all tracking while a match is pending (touchIndex != -1) or no frame has arrived.
        if (frameData != null && touchIndex == -1) {
            int canvasWidth = canvas.getWidth();
            yuvToRgb(rgbBuffer, frameData, frameWidth, frameHeight);
            FSDK.HImage Image = new FSDK.HImage();
            FSDK.FSDK_IMAGEMODE ImageMode = new FSDK.FSDK_IMAGEMODE();
            ImageMode.mode = 1; // 24-bit color image
            // Loads the converted buffer as a 24-bit image with a stride of 3 bytes per pixel.
            FSDK.LoadImageFromBuffer(Image, rgbBuffer, frameWidth, frameHeight, frameWidth * 3, ImageMode);
            FSDK.MirrorImage(Image, false);
            FSDK.HImage imageRotated = new FSDK.HImage();
            FSDK.CreateEmptyImage(imageRotated);
            FSDK.CreateEmptyImage(trackingImage);
            int image_width = frameWidth;
            // A 90° rotation swaps the axes, so the frame height becomes the image width used for
            // scaling. The front camera turns one way; any other CAM_CONFIG value turns the other
            // way and is mirrored again.
            if (needsRotation) {
                image_width = frameHeight;
                if (StaffPotraitAttendance.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                    FSDK.RotateImage90(Image, -1, imageRotated);
                } else {
                    FSDK.RotateImage90(Image, 1, imageRotated);
                    FSDK.MirrorImage(imageRotated, true);
                }
            } else {
                FSDK.CopyImage(Image, imageRotated);
            }
            FSDK.FreeImage(Image);
            // Maps tracker coordinates to canvas pixels. For example, a 1080-wide canvas with a
            // rotated 480-high frame gives a scale of 2.25.
            float scale = 1.0f * canvasWidth / image_width;
            long[] IDs = new long[N_FACES]; // tracking IDs
            long faceCount[] = new long[1];
            faceCount[0] = 0; // number of faces found by the tracker

            // Fills faceCount[0] and IDs with the faces tracked in this frame; IDs holds room for
            // N_FACES entries.
            FSDK.FeedFrame(tracker, 0, imageRotated, faceCount, IDs);
            FSDK.CopyImage(imageRotated, trackingImage);
            FSDK.FreeImage(imageRotated);
            // Resets the bar to grey each processed frame so that the colour reflects only the
            // current result.
            if (pbdrawable != null) {
                pbdrawable.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
                StaffPotraitAttendance.progressBar.setProgressDrawable(pbdrawable);
            }
            // Every slot is cleared, not just those for found faces, so boxes from an earlier
            // frame with more faces do not linger.
            frameLock.lock();
            for (int i = 0; i < N_FACES; ++i) {
                facesToDraw[i] = new FaceRect();
                facesToDraw[i].left = 0;
                facesToDraw[i].top = 0;
                facesToDraw[i].right = 0;
                facesToDraw[i].bottom = 0;
                trackerIDs[i] = IDs[i];
            }

            // The box is computed in image coordinates and then scaled to the canvas.
            for (int i = 0; i < (int) faceCount[0]; ++i) {
                FSDK.FSDK_Features features = new FSDK.FSDK_Features();
                FSDK.GetTrackerEyes(tracker, 0, trackerIDs[i], features);
                FSDK.TPoint[] points = features.features;
                computeFaceBounds(features, facesToDraw[i]);
                facesToDraw[i].left *= scale;
                facesToDraw[i].top *= scale;
                facesToDraw[i].right *= scale;
                facesToDraw[i].bottom *= scale;
                points[0].x *= scale;
                points[0].y *= scale;
                points[1].x *= scale;
                points[1].y *= scale;
                // An ID of -1 means no tracked face; that branch sets grey and touchIndex = -1.
                // Faces are handled in order, so a later face can undo the touchIndex set by an
                // earlier one.
                if (IDs[i] != -1) {
                    String Names[] = new String[1];
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    stringBuilder.append(IDs[i]);
                    // Fetches the names stored for this tracker ID, up to 1024 characters; several
                    // names come back joined by ';'.
                    FSDK.GetAllNames(tracker, IDs[i], Names, 1024L);
                    StaffPotraitAttendance.blinkTextView.setVisibility(View.VISIBLE);
                    // Setting touchIndex to 0 here stops frame processing from the next redraw
                    // onward, unless a branch below sets it back to -1.
                    if (Names[0] != null && Names[0].length() > 0) {
                        touchIndex = 0;
                        if (Names[0] != null && Names[0].length() > 0) {
                            recognizedNames = Names[0];
                            // The list is rebuilt from scratch for each named face. A uuid is
                            // added once for each split name it equals (case-insensitively), in
                            // intentStaffList order, so a repeated name adds the same staff member
                            // twice.
                            StaffPotraitAttendance.staffList.clear();
                            try {
                                String[] spl = recognizedNames.split(";");
                                if (StaffPotraitAttendance.intentStaffList != null && StaffPotraitAttendance.intentStaffList.size() > 0) {
                                    for (int j = 0; j < StaffPotraitAttendance.intentStaffList.size(); j++) {
                                        String uuid = StaffPotraitAttendance.intentStaffList.get(j).getUuid() + "";
                                        for (int k = 0; k < spl.length; k++) {
                                            if (uuid.equalsIgnoreCase(spl[k])) {
                                                StaffPotraitAttendance.staffList.add(StaffPotraitAttendance.intentStaffList.get(j));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("EXCEP1", ".." + e.toString());
                            }

                            if (StaffPotraitAttendance.staffList != null) {
                                try {
                                    pbdrawable.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
                                    StaffPotraitAttendance.progressBar.setProgressDrawable(pbdrawable);
                                } catch (Exception e) {
                                    // ignored
                                }
                                // More than one match opens the selection dialog with this view as
                                // its callback. attendanceInProgress keeps later faces and frames
                                // from opening a second dialog.
                                if (StaffPotraitAttendance.staffList.size() > 1) {
                                    // attendanceInProgress keeps later frames from stacking more
                                    // dialogs while one is open.
                                    if (!StaffPotraitAttendance.attendanceInProgress) {
                                        StaffPotraitAttendance.attendanceInProgress = true;
                                        touchIndex = 0;
                                        new StaffPotraitAttendance().showTwinsSelectionDialog(context,this,latitude,longitude);
                                    }
                                } else if (StaffPotraitAttendance.staffList.isEmpty()) {
                                    // No uuid matched, so scanning resumes on the next frame.
                                    touchIndex = -1;
                                } else {
                                    try {
                                        // A single match opens the confirmation dialog, which
                                        // reports back through getUpdatedLocation and
                                        // updateTouchIndex on this view.
                                        if (!String.valueOf(StaffPotraitAttendance.staffList.get(0).getUuid()).isEmpty()) {
                                            if(!StaffPotraitAttendance.attendanceInProgress) {
                                                StaffPotraitAttendance.attendanceInProgress = true;
                                                touchIndex = 0;
                                                new StaffPotraitAttendance().showFaceDetectDialog(context, String.valueOf(StaffPotraitAttendance.staffList.get(0).getStaffrollnumber()),
                                                        String.valueOf(StaffPotraitAttendance.staffList.get(0).getName()), String.valueOf(StaffPotraitAttendance.staffList.get(0).getUuid()),
                                                        StaffPotraitAttendance.prefs, this,this,latitude, longitude);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("EXCEP2", ".." + e.toString());
                                    }
                                }

                            }
                        } else {
                            touchIndex = -1;
                            try {
                                pbdrawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                                StaffPotraitAttendance.progressBar.setProgressDrawable(pbdrawable);
                            } catch (Exception e) {
                                // ignored
                            }
                        }

                    }
                } else {
                    touchIndex = -1;
                    try {
                        pbdrawable.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
                        StaffPotraitAttendance.progressBar.setProgressDrawable(pbdrawable);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            // trackingImage holds only a copy of the frame fed to the tracker and is released
            // before the lock is dropped.
            FSDK.FreeImage(trackingImage);
            frameLock.unlock();
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Applies the index only when saveImages is true; passing -1 with true resumes frame
     * processing in onDraw.
     */
    @Override
    public void updateTouchIndex(int index, boolean saveImages) {
        if (saveImages) {
            this.touchIndex = index;
        }

    }

    /**
     * Ignores every argument and has no effect in this view.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude,int index, Dialog dialog, boolean isMockLocation) {
    }
}
