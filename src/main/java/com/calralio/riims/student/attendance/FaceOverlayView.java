package com.calralio.riims.student.attendance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.luxand.FSDK;

import es.dmoral.toasty.Toasty;

/**
 * Tracking layer of the one-student face attendance screen. CameraPreview copies each NV21 frame
 * into frameData; onDraw feeds it to the tracker, which holds only the student's own template.
 * The first live face that carries a tracker name is the student: the bar turns green and
 * StudentFaceAttendance.showFaceDialog records the attendance. Processing then stops.
 */
class FaceOverlayView extends View implements GetUpdatedLocationListener {
    Paint maskPaint;
    Path overlayPath = new Path();
    final String[] attributeBuffer = new String[1];
    final float[] livenessScore = new float[1];

    byte[] frameData;
    byte[] pixelBuffer;
    int frameWidth;
    int frameHeight;
    int paused;
    int frameHandled;
    boolean portrait;
    boolean attendanceSaved;
    Context context;
    ApplicationViewModel viewModel;
    /**
     * Read from the static progress bar at construction, so the bar must exist before the view.
     */
    Drawable progressDrawable = StudentFaceAttendance.progressBar.getProgressDrawable();
    public FSDK.HTracker tracker;
    double latitude, longitude;

    public FaceOverlayView(Context mContext, ApplicationViewModel modelView, boolean attendanceSaved, double latitude, double longitude) {
        super(mContext);
        paused = 0;
        frameHandled = 0;
        portrait = false;
        context = mContext;
        viewModel = modelView;
        this.attendanceSaved = attendanceSaved;
        this.latitude = latitude;
        this.longitude = longitude;
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#A6ffffff"));
        frameData = null;
        pixelBuffer = null;
    }

    /**
     * Converts an NV21 frame (w*h luma bytes, then interleaved V,U rows shared by two luma rows)
     * into packed 24-bit RGB with the BT.601 factors scaled by 1024.
     */
    public static void yuvToRgb(byte[] rgb, byte[] yuv, int w, int h) {
        int plane = w * h;
        int ind1 = 0;
        int k = 0;
        for (int i = 0; i < h; ++i) {
            int ind3 = plane + (i >> 1) * w;
            int ruv = 0, buv = 0;
            for (int j = 0; j < w; ++j) {
                int y = ((yuv[ind1] & 0xff) - 16);
                if (y < 0) y = 0;
                if ((j & 1) == 0) {
                    ruv = ((yuv[ind3] & 0xff) - 128);
                    buv = ((yuv[ind3 + 1] & 0xff) - 128);
                    ind3 += 2;
                }
                int r = (1192 * y + 1634 * ruv);
                int g = (1192 * y - 833 * ruv - 400 * buv);
                int b = (1192 * y + 2066 * buv);
                if (r < 0) r = 0;
                else if (r > 262143) r = 262143;
                if (g < 0) g = 0;
                else if (g > 262143) g = 262143;
                if (b < 0) b = 0;
                else if (b > 262143) b = 262143;
                rgb[k] = (byte) ((r >> 10) & 0xff);
                rgb[k + 1] = (byte) ((g >> 10) & 0xff);
                rgb[k + 2] = (byte) ((b >> 10) & 0xff);
                ++ind1;
                k += 3;
            }
        }
    }

    private void tint(int color) {
        try {
            progressDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            StudentFaceAttendance.progressBar.setProgressDrawable(progressDrawable);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        overlayPath.reset();
        maskPaint.setStrokeWidth(500);
        // Everything outside the centred circle gets the translucent white mask.
        overlayPath.addCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, canvas.getWidth() / 2.5f, Path.Direction.CW);
        overlayPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(overlayPath, maskPaint);

        // While paused the mask is drawn but no frame is tracked; frameHandled reports it.
        if (paused == 1) {
            frameHandled = 1;
            super.onDraw(canvas);
            return;
        }
        // Stops once the student has been recognised.
        if (frameData == null || attendanceSaved) {
            super.onDraw(canvas);
            return;
        }

        yuvToRgb(pixelBuffer, frameData, frameWidth, frameHeight);

        FSDK.HImage image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
        imageMode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
        FSDK.LoadImageFromBuffer(image, pixelBuffer, frameWidth, frameHeight, frameWidth * 3, imageMode);
        FSDK.MirrorImage(image, false);
        FSDK.HImage rotatedImage = new FSDK.HImage();
        FSDK.CreateEmptyImage(rotatedImage);
        if (portrait) {
            // Front camera rotates one way; the back camera the other way, then mirrors.
            if (StudentFaceAttendance.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                FSDK.RotateImage90(image, -1, rotatedImage);
            } else {
                FSDK.RotateImage90(image, 1, rotatedImage);
                FSDK.MirrorImage(rotatedImage, true);
            }
        } else {
            FSDK.CopyImage(image, rotatedImage);
        }
        FSDK.FreeImage(image);

        long[] IDs = new long[1];
        long[] faceCount = new long[1];
        FSDK.FeedFrame(tracker, 0, rotatedImage, faceCount, IDs);
        FSDK.FreeImage(rotatedImage);

        tint(Color.LTGRAY);
        if (faceCount[0] > 0 && IDs[0] != -1) {
            boolean isLive = false;
            if (FSDK.GetTrackerFacialAttribute(tracker, 0, IDs[0], "Liveness", attributeBuffer, 1024) != FSDK.FSDKE_OK) {
                // No liveness value yet: blue while waiting for more frames.
                tint(Color.BLUE);
            } else {
                FSDK.GetValueConfidence(attributeBuffer[0], "Liveness", livenessScore);
                if (livenessScore[0] > 0.6) {
                    isLive = true;
                } else {
                    attendanceSaved = true;
                    Toasty.error(context, "Spoof Detected !! Try Again !!", Toast.LENGTH_SHORT).show();
                    tint(getResources().getColor(R.color.red));
                    ((AppCompatActivity) context).finish();
                }
            }

            String[] names = new String[1];
            FSDK.GetAllNames(tracker, IDs[0], names, 1024);
            if (names[0] != null && names[0].length() > 0) {
                if (isLive) {
                    // The transaction row carries the tracker face ID, as in the class screen.
                    attendanceSaved = true;
                    StudentFaceAttendance.attendanceId = "" + IDs[0];
                    tint(Color.GREEN);
                    ((StudentFaceAttendance) context).showFaceDialog(context, this, latitude, longitude);
                }
            } else {
                // Tracked but not recognised as this student.
                tint(Color.RED);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {

    }

    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }
}
