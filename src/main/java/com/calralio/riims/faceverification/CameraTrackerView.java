package com.calralio.riims.faceverification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.luxand.FSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Overlay of the class identify screen. It converts each NV21 preview frame, feeds it to the
 * tracker loaded with the class section's faces, draws a box and the recognised name for every
 * face, and records each recognised student once in FaceRecognitionBlinkIdentify.attendanceList.
 * A face whose tracker name holds several enrolled students (look-alikes, joined by ';') also puts
 * all of them in similarList, so the user picks the right ones before verification.
 */
class CameraTrackerView extends View {
    int frameWidth;
    int frameHeight;
    /** Set by FaceRecognitionBlinkIdentify to 1 to pause; the next draw answers in pauseAcknowledged. */
    int pauseRequested;
    int pauseAcknowledged;
    /** Set by CameraPreview in portrait, where frames are turned upright before tracking. */
    boolean isPortrait;

    public FSDK.HTracker tracker;

    byte[] frameData;
    byte[] rgbBuffer;

    /** Most faces the tracker reports per frame. */
    final int maxFaces = 20;
    final FaceRect[] faceRects = new FaceRect[maxFaces];
    final long[] IDs = new long[maxFaces];
    final Lock lock = new ReentrantLock();

    /** Time of the first tracked frame, from which timeTaken is counted. */
    long startTime = 0;

    Paint countPaint;
    Paint namePaint;
    Paint boxPaint;

    /**
     * totalMemory is the device RAM in MiB, as the identify screen measures it; the view keeps no
     * memory-dependent state.
     */
    public CameraTrackerView(Context context, long totalMemory) {
        super(context);

        pauseRequested = 0;
        pauseAcknowledged = 0;
        isPortrait = false;

        countPaint = new Paint();
        countPaint.setStyle(Paint.Style.FILL);
        countPaint.setColor(Color.GREEN);
        countPaint.setTextSize(25 * FaceRecognitionBlinkIdentify.screenDensity);
        countPaint.setTextAlign(Paint.Align.CENTER);

        namePaint = new Paint();
        namePaint.setStyle(Paint.Style.FILL);
        namePaint.setColor(Color.GREEN);
        namePaint.setTextSize(25 * FaceRecognitionBlinkIdentify.screenDensity);
        namePaint.setTextAlign(Paint.Align.CENTER);

        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(8);
        boxPaint.setColor(Color.BLUE);

        frameData = null;
        rgbBuffer = null;
    }

    /**
     * Builds a square box from the two eye points, scaled by the eye distance. Returns -4 if
     * either argument is null.
     */
    int computeFaceBox(FSDK.FSDK_Features features, FaceRect faceRect) {
        if (features == null || faceRect == null)
            return -4;

        float x1 = features.features[0].x;
        float y1 = features.features[0].y;
        float x2 = features.features[1].x;
        float y2 = features.features[1].y;
        int eyeDist = (int) Math.pow((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1), 0.5);

        faceRect.left = (int) (((x1 + x2) / 2) - 1.6 * eyeDist * 0.9);
        faceRect.top = (int) (((y1 + y2) / 2) - 1.1 * eyeDist * 0.9);
        faceRect.right = (int) (((x1 + x2) / 2) + 1.6 * eyeDist * 0.9);
        faceRect.bottom = (int) (((y1 + y2) / 2) + 2.1 * eyeDist * 0.9);

        if (faceRect.right - faceRect.left > faceRect.bottom - faceRect.top)
            faceRect.right = faceRect.left + faceRect.bottom - faceRect.top;
        else
            faceRect.bottom = faceRect.top + faceRect.right - faceRect.left;

        return 0;
    }

    /** The enrolled student whose uuid is the tracker name, or null. */
    private StudentEnrollmentTable findStudent(String uuid) {
        List<StudentEnrollmentTable> students = FaceRecognitionBlinkIdentify.enrollmentList;
        if (students == null || uuid == null || uuid.isEmpty())
            return null;
        for (StudentEnrollmentTable student : students) {
            if (String.valueOf(student.getUuid()).equalsIgnoreCase(uuid))
                return student;
        }
        return null;
    }

    /** The row of list for this student, or null. Rows are told apart by student_id (the uuid). */
    private static StudentAttendanceTransactionTable findRow(List<StudentAttendanceTransactionTable> list, String uuid) {
        for (StudentAttendanceTransactionTable row : list) {
            if (row.getStudent_id() != null && row.getStudent_id().equalsIgnoreCase(uuid))
                return row;
        }
        return null;
    }

    /**
     * Records the students named on one tracked face and returns the label to draw under it. Each
     * student goes into attendanceList once; with more than one student on the face, all of them
     * also go into similarList once.
     */
    private String recordStudents(String trackerNames, String todayDate) {
        List<StudentEnrollmentTable> matched = new ArrayList<>();
        for (String uuid : trackerNames.split(";")) {
            StudentEnrollmentTable student = findStudent(uuid.trim());
            if (student != null && !matched.contains(student))
                matched.add(student);
        }
        if (matched.isEmpty())
            return "";

        for (StudentEnrollmentTable student : matched) {
            String uuid = String.valueOf(student.getUuid());
            StudentAttendanceTransactionTable row = findRow(FaceRecognitionBlinkIdentify.attendanceList, uuid);
            if (row == null) {
                row = new StudentAttendanceTransactionTable();
                row.setStudent_id(uuid);
                row.setId("" + student.getStudentId());
                row.setName(student.getName());
                row.setDate(todayDate);
                row.setManual(false);
                FaceRecognitionBlinkIdentify.attendanceList.add(row);
            }
            if (matched.size() > 1 && findRow(FaceRecognitionBlinkIdentify.similarList, uuid) == null)
                FaceRecognitionBlinkIdentify.similarList.add(row);
        }
        return matched.get(0).getName();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // While paused, the first draw acknowledges the pause and no frame is tracked.
        if (pauseRequested == 1) {
            pauseAcknowledged = 1;
            super.onDraw(canvas);
            return;
        }

        if (frameData == null || tracker == null) {
            super.onDraw(canvas);
            return;
        }

        if (startTime == 0)
            startTime = System.currentTimeMillis();

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        countPaint.setTextSize(Math.round((float) canvasHeight / 20));

        // rgbBuffer holds frameWidth*frameHeight*3 bytes, allocated with frameData.
        FaceOverlayView2.convertNv21ToRgb(rgbBuffer, frameData, frameWidth, frameHeight);

        FSDK.HImage image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
        imageMode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
        FSDK.LoadImageFromBuffer(image, rgbBuffer, frameWidth, frameHeight, frameWidth * 3, imageMode);
        FSDK.MirrorImage(image, false);

        FSDK.HImage rotated = new FSDK.HImage();
        FSDK.CreateEmptyImage(rotated);

        // After a quarter turn the image is frameHeight wide. scale maps tracker coordinates to
        // canvas pixels.
        int imageWidth = frameWidth;
        if (isPortrait) {
            imageWidth = frameHeight;
            if (FaceRecognitionBlinkIdentify.sharedPref.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                FSDK.RotateImage90(image, -1, rotated);
            } else {
                FSDK.RotateImage90(image, 1, rotated);
                FSDK.MirrorImage(rotated, true);
            }
        } else {
            FSDK.CopyImage(image, rotated);
        }
        FSDK.FreeImage(image);

        float scale = 1.0f * canvasWidth / imageWidth;

        long[] faceCount = new long[1];
        long[] detectedIDs = new long[maxFaces];
        FSDK.FeedFrame(tracker, 0, rotated, faceCount, detectedIDs);
        FSDK.FreeImage(rotated);

        lock.lock();
        for (int i = 0; i < maxFaces; ++i) {
            faceRects[i] = new FaceRect();
            IDs[i] = detectedIDs[i];
        }
        for (int i = 0; i < (int) faceCount[0]; ++i) {
            FSDK.FSDK_Features eyes = new FSDK.FSDK_Features();
            FSDK.GetTrackerEyes(tracker, 0, IDs[i], eyes);
            computeFaceBox(eyes, faceRects[i]);
            faceRects[i].left *= scale;
            faceRects[i].top *= scale;
            faceRects[i].right *= scale;
            faceRects[i].bottom *= scale;
        }
        lock.unlock();

        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int textShift = (int) (22 * FaceRecognitionBlinkIdentify.screenDensity);

        for (int i = 0; i < (int) faceCount[0]; ++i) {
            canvas.drawRect(faceRects[i].left, faceRects[i].top, faceRects[i].right, faceRects[i].bottom, boxPaint);

            // An ID of -1 means there is no tracked face to name.
            if (IDs[i] == -1)
                continue;

            String[] names = new String[1];
            FSDK.GetAllNames(tracker, IDs[i], names, 1024);
            if (names[0] != null && names[0].length() > 0) {
                String label = recordStudents(names[0], todayDate);
                canvas.drawText(label, Math.round((float) (faceRects[i].left + faceRects[i].right) / 2), Math.round(faceRects[i].bottom + textShift), namePaint);
            }
        }

        // How many students are recognised so far, and how long identification has been running,
        // in seconds, for the period record.
        canvas.drawText("" + FaceRecognitionBlinkIdentify.attendanceList.size(), Math.round((float) canvasWidth / 10), Math.round((float) canvasHeight / 10), countPaint);
        FaceRecognitionBlinkIdentify.timeTaken = (int) ((System.currentTimeMillis() - startTime) / 1000);

        super.onDraw(canvas);
    }
}
