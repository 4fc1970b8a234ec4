/*
 * A camera overlay view that dims everything outside a central circle and, on each redraw, runs
 * face tracking on the latest camera frame to mark student attendance. Each pass converts the YUV
 * frame to RGB, rotates or mirrors it to match the camera, and feeds it to the FSDK tracker. It
 * then checks the tracked face's liveness and matches the tracker's stored name against the
 * enrolled students held in static fields of StudentFaceAttendanceSingleDat. A single match
 * records attendance and several matches open a twin-picker dialog. The touchIndex field gates
 * this work: only -1 allows recognition, and updateTouchIndex, called back by the dialog or
 * recording code, can set it back to -1. The shared progress bar's tint shows the outcome of each
 * pass.
 */
package com.calralio.riims.student.attendance.single;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.UpdateTouchIndex;
import com.luxand.FSDK;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import es.dmoral.toasty.Toasty;
import model.MatchedStaff;

/**
 * Acts as the location and touch-index listener handed to StudentFaceAttendanceSingleDat, so that
 * code can report back when a dialog or recording step finishes.
 */
class FaceTrackingView extends View implements GetUpdatedLocationListener, UpdateTouchIndex {
    Paint labelPaint;
    Paint bluePaint;
    Paint blueStrokePaint;
    Paint greenStrokePaint;
    Paint maskPaint;

    /**
     * Each per-face array has length 1, so at most one face's data is held per frame.
     */
    final FSDK.FSDK_Features[] features = new FSDK.FSDK_Features[1];
    final FaceRect[] faceRects = new FaceRect[1];
    final long[] faceIds = new long[1];
    /**
     * Held while onDraw rewrites faceRects and faceIds for the current frame.
     */
    final Lock lock = new ReentrantLock();
    /**
     * Receives the raw "Liveness" attribute string from the tracker; livenessScore then holds the
     * confidence parsed from it.
     */
    final String[] attributeBuffer = new String[1];
    final float[] livenessScore = new float[1];

    Path overlayPath = new Path();

    /**
     * Stays null until a camera frame is assigned; while null, onDraw only draws the mask.
     * frameWidth and frameHeight give this buffer's dimensions, and rgbFrame must hold frameWidth
     * * frameHeight * 3 bytes.
     */
    byte[] yuvFrame;
    byte[] rgbFrame;
    int frameWidth;
    int frameHeight;
    int frameCount = 0;
    /**
     * When 1, onDraw draws only the mask and sets pausedDrawn to 1, confirming that a paused frame
     * was shown.
     */
    int paused;
    int pausedDrawn;
    Context context;
    ApplicationViewModel viewModel;
    /**
     * Read once at construction, so StudentFaceAttendanceSingleDat.progressBar must already exist
     * when this view is created.
     */
    Drawable progressDrawable = StudentFaceAttendanceSingleDat.progressBar.getProgressDrawable();
    public FSDK.HTracker tracker;

    boolean rotated;
    /**
     * -1 means the view is scanning for a face. Any other value stops recognition until
     * updateTouchIndex resets it, which keeps one match from being handled again on later frames.
     */
    int touchIndex = -1;
    double latitude, longitude;

    public FaceTrackingView(Context mContext, ApplicationViewModel modelView, boolean rotatedCamera, double latitude, double longitude) {
        super(mContext);
        // Fills the single features slot so it is not null.
        for (int i = 0; i < 1; ++i)
            features[i] = new FSDK.FSDK_Features();

        paused = 0;
        pausedDrawn = 0;
        // The rotatedCamera argument is not stored; rotated starts false here.
        this.rotated = false;
        context = mContext;
        viewModel = modelView;

        labelPaint = new Paint();
        this.latitude = latitude;
        this.longitude = longitude;
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.TRANSPARENT);
        // Every text paint uses a size of 25 times the screen's textScale, so labels scale with
        // the screen.
        labelPaint.setTextSize(StudentFaceAttendanceSingleDat.textScale * 25);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        bluePaint = new Paint();
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setColor(Color.BLUE);
        bluePaint.setStrokeWidth(5);
        bluePaint.setTextSize(StudentFaceAttendanceSingleDat.textScale * 25);
        bluePaint.setTextAlign(Paint.Align.CENTER);

        blueStrokePaint = new Paint();
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        blueStrokePaint.setStrokeWidth(8);
        blueStrokePaint.setColor(Color.BLUE);
        blueStrokePaint.setTextSize(StudentFaceAttendanceSingleDat.textScale * 25);

        greenStrokePaint = new Paint();
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setStrokeWidth(10);
        greenStrokePaint.setColor(Color.GREEN);
        greenStrokePaint.setTextSize(StudentFaceAttendanceSingleDat.textScale * 25);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#A6ffffff"));
        yuvFrame = null;
        rgbFrame = null;
    }

    // Converts a YUV 4:2:0 frame with interleaved chroma into packed 24-bit RGB.
    public static void yuvToRgb(byte[] rgb, byte[] yuv, int w, int h) {
        // The chroma data starts right after the w*h luma bytes. The yuv array must hold at least
        // w*h*3/2 bytes.
        int plane = w * h;

        int ind1 = 0;
        int k = 0;
        for (int i = 0; i < h; ++i) {
            // Two rows share each chroma row: for i = 4 and i = 5, ind3 starts at plane + 2*w.
            int ind3 = plane + (i >> 1) * w;
            int ruv = 0, buv = 0;
            for (int j = 0; j < w; ++j) {
                // Luma is offset by 16 and clamped at 0, so values below 16 become black.
                int y = ((yuv[ind1] & 0xff) - 16);
                if (y < 0) y = 0;
                // Each chroma pair serves two pixels. A new pair is read on even columns and
                // reused on odd ones. The first byte of a pair feeds red and green, and the second
                // feeds blue and green.
                if ((j & 1) == 0) {
                    ruv = ((yuv[ind3] & 0xff) - 128);
                    buv = ((yuv[ind3 + 1] & 0xff) - 128);
                    ind3 += 2;
                }
                // Fixed-point math scaled by 1024: 1192/1024 is about 1.164 and 1634/1024 is about
                // 1.596.
                int r = (1192 * y + 1634 * ruv);
                int g = (1192 * y - 833 * ruv - 400 * buv);
                int b = (1192 * y + 2066 * buv);

                // Clamping to 262143 (2^18 - 1) means the shift right by 10 below gives at most
                // 255, so each channel fits in one unsigned byte.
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

    @Override
    protected void onDraw(Canvas canvas) {
        frameCount++;
        overlayPath.reset();
        maskPaint.setStrokeWidth(500);

        // The cutout circle is centred in the view, with a radius of width / 2.5. On a 1000 px
        // wide view that is 400 px.
        overlayPath.addCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, canvas.getWidth() / 2.5f, Path.Direction.CW);
        // The inverse fill type paints everything outside the circle, so only the circle stays
        // clear.
        overlayPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawPath(overlayPath, maskPaint);

        if (paused == 1) {
            pausedDrawn = 1;
            super.onDraw(canvas);
            return;
        }
        Log.e("INDEXXX", "...." + touchIndex);
        // Recognition runs only when a frame exists and no match is being handled.
        if (yuvFrame != null && touchIndex == -1) {

            // Create FaceSDK compatible image
            int x = canvas.getWidth();

            // Converts on every pass, into the shared rgbFrame buffer.
            yuvToRgb(rgbFrame, yuvFrame, frameWidth, frameHeight);

            FSDK.HImage Image = new FSDK.HImage();
            FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
            imageMode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
            FSDK.LoadImageFromBuffer(Image, rgbFrame, frameWidth, frameHeight, frameWidth * 3, imageMode);
            FSDK.MirrorImage(Image, false);
            FSDK.HImage RotatedImage = new FSDK.HImage();
            FSDK.CreateEmptyImage(RotatedImage);
            int angle = 0;
            int tWidth = frameWidth;
            // The rotated image's width is the frame's height. The front camera turns one way; any
            // other camera turns the other way and is then mirrored.
            if (rotated) {
                tWidth = frameHeight;
                if (StudentFaceAttendanceSingleDat.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                    angle = -1;
                    FSDK.RotateImage90(Image, angle, RotatedImage);
                } else {
                    angle = 1;
                    FSDK.RotateImage90(Image, angle, RotatedImage);
                    FSDK.MirrorImage(RotatedImage, true);
                }
            } else
                FSDK.CopyImage(Image, RotatedImage); // just copy

            // Free unused image
            FSDK.FreeImage(Image);

            // Maps frame pixels to view pixels. Example: a 1080 px view with a rotated 1280x720
            // frame gives tWidth 720 and a scale of 1.5.
            float scale = x * 1.0f / tWidth;

            long IDs[] = new long[1];
            long faceCount[] = new long[1];
            // Passes one-element arrays, so at most one face ID and the face count come back from
            // the tracker.
            FSDK.FeedFrame(tracker, 0, RotatedImage, faceCount, IDs);

            // Image is not required anymore
            FSDK.FreeImage(RotatedImage);

            // The tint resets to light grey on each pass. The branches below may then replace it
            // with blue, red, green or light grey.
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                StudentFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
            }

            lock.lock();

            // Clears the rectangle and copies the tracker ID for the single slot before results
            // are read.
            for (int i = 0; i < 1; ++i) {
                faceRects[i] = new FaceRect();
                faceRects[i].left = 0;
                faceRects[i].top = 0;
                faceRects[i].right = 0;
                faceRects[i].bottom = 0;
                faceIds[i] = IDs[i];
            }

            for (int i = 0; i < faceCount[0]; ++i) {
                faceRects[i].left *= scale;
                faceRects[i].top *= scale;
                faceRects[i].right *= scale;
                faceRects[i].bottom *= scale;
                // An ID of -1 means no face is being tracked, which is handled in the final else
                // branch.
                if (IDs[i] != -1) {
                    // get name status
                    String names[] = new String[1];
                    int factor = 0;
                    // If the tracker cannot report liveness, the bar turns blue and factor stays
                    // 0, so no attendance is recorded this frame.
                    long retValue = FSDK.GetTrackerFacialAttribute(tracker, 0, faceIds[i], "Liveness", attributeBuffer, 1024);
                    if (retValue != FSDK.FSDKE_OK) {
                        progressDrawable.setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
                        StudentFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                    } else {
                        FSDK.GetValueConfidence(attributeBuffer[0], "Liveness", livenessScore);
                        // Only a confidence strictly above 0.6 counts as live. A score of exactly
                        // 0.6 shows the spoof toast and a red tint.
                        if (livenessScore[0] > 0.6) {
                            factor = 1;
                        } else {
                            Toasty.error(context, "Spoof Detected !! Try Again !!", Toast.LENGTH_SHORT).show();
                            progressDrawable.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                            StudentFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                        }
                    }

                    // Stores the tracker ID before the name check, so it is set even when the face
                    // has no enrolled name.
                    StudentFaceAttendanceSingleDat.attendanceId = "" + IDs[i];

                    // The tracker may keep several identifiers for one face. They are split on
                    // semicolons below, and each part is compared with the enrolled uuids.
                    FSDK.GetAllNames(tracker, IDs[i], names, 1024);
                    StudentFaceAttendanceSingleDat.blinkText.setVisibility(VISIBLE);
                    if (names[0] != null && names[0].length() > 0) {
                        if (factor == 1) {
                            // Blocks further recognition while this match is resolved. It is reset
                            // to -1 below if no student matches.
                            touchIndex = 0;
                            StudentFaceAttendanceSingleDat.selectedTwinId = names[0];
                            // Cleared on every match so entries from an earlier face do not
                            // remain.
                            StudentFaceAttendanceSingleDat.matchedStudents.clear();
                            try {
                                String[] allTwinsId = StudentFaceAttendanceSingleDat.selectedTwinId.split(";");
                                if (StudentFaceAttendanceSingleDat.enrolledStudents != null && StudentFaceAttendanceSingleDat.enrolledStudents.size() > 0) {
                                    for (i = 0; i < StudentFaceAttendanceSingleDat.enrolledStudents.size(); i++) {
                                        String currentTwinId = "" + StudentFaceAttendanceSingleDat.enrolledStudents.get(i).getUuid();
                                        for (int j = 0; j < allTwinsId.length; j++) {
                                            // The case-insensitive comparison adds one
                                            // MatchedStaff entry for each tracker identifier equal
                                            // to this student's uuid.
                                            if (currentTwinId.equalsIgnoreCase(allTwinsId[j])) {
                                                MatchedStaff matchedStaff = new MatchedStaff();
                                                matchedStaff.setName(StudentFaceAttendanceSingleDat.enrolledStudents.get(i).getName());
                                                matchedStaff.setColumn3(StudentFaceAttendanceSingleDat.enrolledStudents.get(i).getColumn3());
                                                matchedStaff.setUuid(allTwinsId[j]);
                                                StudentFaceAttendanceSingleDat.matchedStudents.add(matchedStaff);
                                            }
                                        }
                                        // Adds every enrolled student when the split yields no
                                        // parts.
                                        if (allTwinsId.length == 0) {
                                            //if user has no twins
                                            MatchedStaff matchedStaff = new MatchedStaff();
                                            matchedStaff.setName(StudentFaceAttendanceSingleDat.enrolledStudents.get(i).getName());
                                            matchedStaff.setColumn3(StudentFaceAttendanceSingleDat.enrolledStudents.get(i).getColumn3());
                                            matchedStaff.setUuid(currentTwinId);
                                            StudentFaceAttendanceSingleDat.matchedStudents.add(matchedStaff);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                continue;
                            }
                            // An empty list sets touchIndex back to -1 so the next frame scans
                            // again.
                            if (StudentFaceAttendanceSingleDat.matchedStudents.isEmpty()) {
                                // No enrolled student carries this name, so scanning resumes.
                                touchIndex = -1;
                            } else {
                                try {
                                    progressDrawable.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                                    StudentFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                                } catch (Exception ignored) {
                                }
                                try {
                                    // More than one match means twins, so the user picks one in a
                                    // dialog. With exactly one match, attendance is recorded
                                    // directly.
                                    if (StudentFaceAttendanceSingleDat.matchedStudents.size() > 1) {
                                        //Select Twins Id
                                        try {
                                            // The static attendanceInProgress flag stops a second
                                            // dialog or recording from starting while one is
                                            // running. Passing this view lets the dialog report
                                            // back through updateTouchIndex.
                                            if (!StudentFaceAttendanceSingleDat.attendanceInProgress) {
                                                StudentFaceAttendanceSingleDat.attendanceInProgress = true;
                                                touchIndex = 0;
                                                StudentFaceAttendanceSingleDat studentFaceAttendanceSingleDat = new StudentFaceAttendanceSingleDat();
                                                studentFaceAttendanceSingleDat.showTwinsDialog(context, viewModel, this, latitude, longitude);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    } else {
                                        // A blank uuid on the single match means nothing is
                                        // recorded, and touchIndex stays 0.
                                        if (!StudentFaceAttendanceSingleDat.matchedStudents.get(0).getUuid().isEmpty()) {
                                            if (!StudentFaceAttendanceSingleDat.attendanceInProgress) {
                                                StudentFaceAttendanceSingleDat.attendanceInProgress = true;
                                                touchIndex = 0;
                                                StudentFaceAttendanceSingleDat.nameText.setText("" + StudentFaceAttendanceSingleDat.matchedStudents.get(0).getName());
                                                StudentFaceAttendanceSingleDat studentFaceAttendanceSingleDat = new StudentFaceAttendanceSingleDat();
                                                try {
                                                    // Passes this view as both listeners, along with the
                                                    // coordinates given to the constructor.
                                                    studentFaceAttendanceSingleDat.recordAttendance(context, StudentFaceAttendanceSingleDat.matchedStudents.get(0).getUuid(), StudentFaceAttendanceSingleDat.prefs, this, this, latitude, longitude);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } else {
                        // A tracked face with no stored name tints the bar red and keeps scanning.
                        touchIndex = -1;
                        // name not set
                        try {
                            progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                            StudentFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // No face is being tracked, so the bar returns to light grey.
                    touchIndex = -1;
                    // not tracing
                    try {
                        progressDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                        StudentFaceAttendanceSingleDat.progressBar.setProgressDrawable(progressDrawable);
                    } catch (Exception ignored) {
                    }
                }
            }

            // Reached only if no exception escapes the loop above.
            lock.unlock();

            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {

    }

    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }

    @Override
    public void updateTouchIndex(int value, boolean isOpen) {
        if (isOpen) {
            touchIndex = value;
        }
    }
}
