/*
 * Runs the face-enrollment overlay drawn over a camera preview, using the Luxand FSDK for
 * tracking, liveness and templates. Each onDraw converts the latest NV21 frame to RGB, orients it,
 * feeds it to the tracker and runs a blink check based on eyes-open confidence. After enough blink
 * frames it saves one photo and stores a Base64 face template in preferences, then allows a tap. A
 * tap on the face that blinked opens a confirmation dialog, and its Ok button names that tracker
 * ID, saves tracker memory and updates the Room database. Progress and blink state live in static
 * fields of StudentFaceEnroll, while faceBoxes and faceIds are shared between drawing and touch
 * under the lock; the caller must set the frame buffers, preview size and tracker before frames
 * are drawn.
 */
package com.calralio.riims.student.enrollment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.luxand.FSDK;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import de.hdodenhof.circleimageview.CircleImageView;
import es.dmoral.toasty.Toasty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds per-frame tracking results in fixed five-slot arrays that match the five IDs FeedFrame may
 * return.
 */
class FaceEnrollView extends View {
    final FSDK.FSDK_Features[] featureSets = new FSDK.FSDK_Features[5];
    Context context;
    Paint textPaint, boxPaint, strokePaint, maskPaint;
    /**
     * Both arrays are rebuilt under the lock on every processed frame and copied under the same
     * lock by onTouchEvent.
     */
    final FaceRect[] faceBoxes = new FaceRect[5];
    final long[] faceIds = new long[5];
    /**
     * Tracker ID picked by a successful tap, later named with the UUID in the Ok handler.
     */
    long lockedFaceId;
    final Lock lock = new ReentrantLock();
    Path circlePath = new Path();
    /**
     * Oriented copy of the current frame, kept after FeedFrame so the saved photo and template
     * come from the same image the tracker saw; it is freed at the end of each processing pass.
     */
    private FSDK.HImage frameImage = new FSDK.HImage();
    /**
     * rgbFrame must hold at least previewWidth*previewHeight*3 bytes, and nv21Frame the full Y
     * plane plus the half-size interleaved chroma plane.
     */
    byte[] rgbFrame, nv21Frame;
    int previewWidth, previewHeight;
    float faceMargin;
    /**
     * When true, frames are turned 90 degrees, so previewHeight becomes the image width used for
     * scaling.
     */
    boolean isRotated;
    public FSDK.HTracker tracker;
    /**
     * Counts frames with at least one face while blinkState is 3; thresholds of 5, 10 and 15 drive
     * the progress stages.
     */
    int blinkFrames = 0;
    Paint fillPaint;
    /**
     * A captureState of 1 makes onDraw draw only the mask and set captureDone to 1.
     */
    int captureState, captureDone;
    int drawCount = 0;
    /**
     * -1 means no face is chosen yet; once a tap sets it, onDraw stops processing frames.
     */
    int selectedIndex = -1;

    public FaceEnrollView(Context context) {
        super(context);
        // Feature objects are allocated once so that GetTrackerFacialFeatures can fill them in
        // place on every frame.
        for (int i = 0; i < 5; ++i)
            featureSets[i] = new FSDK.FSDK_Features();
        captureState = 0;
        captureDone = 0;
        isRotated = false;
        this.context = context;

        // Every text and box paint uses a transparent colour, so the rectangles drawn in onDraw
        // leave no visible mark.
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setTextSize(15 * StudentFaceEnroll.density);
        fillPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.TRANSPARENT);
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(15 * StudentFaceEnroll.density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5);
        boxPaint.setColor(Color.TRANSPARENT);
        boxPaint.setTextSize(15 * StudentFaceEnroll.density);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setTextSize(15 * StudentFaceEnroll.density);
        maskPaint = new Paint();
        // Used to paint the whole canvas outside the central circle.
        maskPaint.setColor(Color.parseColor("#A6ffffff"));
        nv21Frame = null;
        rgbFrame = null;
    }

    /**
     * Reads NV21 as a full Y plane followed by interleaved V/U pairs at half resolution, and
     * writes three bytes per pixel in R, G, B order. Math is fixed point with 10 fractional bits:
     * each channel is clamped to 0..262143, then shifted right by 10 to give 0..255. For example,
     * Y=235 with neutral chroma gives y=219 and r=1192*219=261048, and 261048>>10 is 254.
     */
    public static void convertNv21ToRgb(byte[] rgb, byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int yp = 0;
        int uvp;
        int u, v;
        for (int j = 0; j < height; j++) {
            // Rows j and j+1 share one chroma row, so for row 3 uvp starts at frameSize + 1*width.
            uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;
            for (int i = 0; i < width; i++) {
                // Luma below 16 is clamped to zero before scaling.
                int y = (0xff & nv21[yp]) - 16;
                if (y < 0) y = 0;
                // Even columns read a fresh V then U pair, and the following odd column reuses it.
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                rgb[yp * 3] = (byte) ((r >> 10) & 0xff);
                rgb[yp * 3 + 1] = (byte) ((g >> 10) & 0xff);
                rgb[yp * 3 + 2] = (byte) ((b >> 10) & 0xff);
                ++yp;
            }
        }
    }

    /**
     * Logs only when a file was actually removed, so a missing file is silently ignored.
     */
    private void deleteFile(File fdelete) {
        if (fdelete.delete()) {
            Log.d("filedeleted", "true");
        }
    }

    /**
     * Treats features[0] and features[1] as the two eye points, centres the box on their midpoint
     * and sizes it by the eye distance. The box extends 1.44 eye distances to each side, 0.99
     * above and 1.89 below, then is trimmed to a square using the shorter side. For eyes at
     * (100,100) and (140,100), dist is 40 and the box is left 62, top 60, right 177, bottom 175,
     * already square at 115. It returns -4 for null input, otherwise 0.
     */
    int computeFaceBox(FSDK.FSDK_Features feature, FaceRect faceBox) {
        if (feature == null || faceBox == null)
            return -4;
        float x1, y1, xc, yc;
        float x2, y2;
        x1 = feature.features[0].x;
        y1 = feature.features[0].y;
        x2 = feature.features[1].x;
        y2 = feature.features[1].y;

        xc = (x1 + x2) / 2;
        yc = (y1 + y2) / 2;
        int dist = (int) Math.pow((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1), 0.5);

        faceBox.left = (int) (xc - 1.6 * dist * 0.9);
        faceBox.top = (int) (yc - 1.1 * dist * 0.9);
        faceBox.right = (int) (xc + 1.6 * dist * 0.9);
        faceBox.bottom = (int) (yc + 2.1 * dist * 0.9);

        if (faceBox.right - faceBox.left > faceBox.bottom - faceBox.top)
            faceBox.right = faceBox.left + (faceBox.bottom - faceBox.top);
        else
            faceBox.bottom = faceBox.top + (faceBox.right - faceBox.left);

        return 0;
    }

    @Override   // android.view.View
    protected void onDraw(Canvas canvas) {
        drawCount++;
        // The mask is drawn before any early return, so it appears on every frame. The inverse
        // even-odd fill paints everything outside a centred circle of radius width/2.5, which is
        // 400 px on a 1000 px wide canvas.
        circlePath.reset();
        maskPaint.setStrokeWidth(500);
        circlePath.addCircle(((float) canvas.getWidth() / (float) 2), ((float) canvas.getHeight() / (float) 2), ((float) canvas.getWidth() / (float) 2.5), Path.Direction.CW);
        circlePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(circlePath, maskPaint);

        if (captureState == 1) {
            captureDone = 1;
            super.onDraw(canvas);
            return;
        }

        // With no frame yet, or with a face already selected, only the mask is drawn.
        if (nv21Frame == null || selectedIndex != -1) {
            super.onDraw(canvas);
            return;
        }

        FSDK.HImage Image = new FSDK.HImage();
        int width = canvas.getWidth();

        convertNv21ToRgb(rgbFrame, nv21Frame, previewWidth, previewHeight);

        FSDK.FSDK_IMAGEMODE imagemode = new FSDK.FSDK_IMAGEMODE();
        imagemode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;

        // The buffer is loaded as 24-bit colour with a stride of three bytes per pixel.
        FSDK.LoadImageFromBuffer(Image, rgbFrame, previewWidth, previewHeight, 3 * previewWidth, imagemode);
        // The frame is mirrored before it is oriented; the rotated back-camera path mirrors once
        // more after rotating.
        FSDK.MirrorImage(Image, false);
        FSDK.HImage IMr = new FSDK.HImage();
        FSDK.CreateEmptyImage(IMr);
        FSDK.CreateEmptyImage(frameImage);
        // ww is the width of the oriented image. With a rotated 640x480 preview on a 1080 px
        // canvas, ww is 480 and fw is 2.25.
        int ww = previewWidth;
        if (isRotated) {
            ww = previewHeight;
            // The CAM_CONFIG preference must be set, since a null value would fail on
            // equalsIgnoreCase.
            if (StudentFaceEnroll.preferences.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                FSDK.RotateImage90(Image, -1, IMr);
            } else {
                FSDK.RotateImage90(Image, 1, IMr);
                FSDK.MirrorImage(IMr, true);
            }
        } else
            FSDK.CopyImage(Image, IMr);
        // Image is freed once it has been copied or rotated into IMr, and IMr is freed once copied
        // into frameImage.
        FSDK.FreeImage(Image);
        float fw = width * 1.0f / ww;

        long[] IDs = new long[5];
        long[] faceCount = new long[1];

        // FeedFrame fills faceCount[0] and up to five tracker IDs for this frame.
        FSDK.FeedFrame(tracker, 0, IMr, faceCount, IDs);
        FSDK.CopyImage(IMr, frameImage);
        FSDK.FreeImage(IMr);

        // The lock stays held while boxes and IDs are rebuilt, so a tap never sees a half-updated
        // set.
        lock.lock();
        // All five slots are reset, so slots past faceCount keep zero-sized boxes that a tap
        // cannot normally hit.
        for (int i = 0; i < 5; ++i) {
            faceBoxes[i] = new FaceRect();
            faceBoxes[i].left = faceBoxes[i].top = faceBoxes[i].right = faceBoxes[i].bottom = 0;
            faceIds[i] = IDs[i];
        }

        for (int i = 0; i < (int) faceCount[0]; ++i) {
            FSDK.FSDK_Features Eyes = new FSDK.FSDK_Features();
            FSDK.GetTrackerEyes(this.tracker, 0, faceIds[i], Eyes);
            computeFaceBox(Eyes, faceBoxes[i]);

            // Scale the box to the canvas and widen it by a margin
            faceBoxes[i].left *= fw;
            faceBoxes[i].top *= fw;
            faceBoxes[i].right *= fw;
            faceBoxes[i].bottom *= fw;
            // The margin is one third of the scaled width on every side, so a 300 px box grows to
            // 500 px.
            faceMargin = (faceBoxes[i].right - faceBoxes[i].left) / 3.0f;
            faceBoxes[i].left -= faceMargin;
            faceBoxes[i].top -= faceMargin;
            faceBoxes[i].right += faceMargin;
            faceBoxes[i].bottom += faceMargin;

            canvas.drawRect(faceBoxes[i].left, faceBoxes[i].top, faceBoxes[i].right, faceBoxes[i].bottom, boxPaint);

            FSDK.GetTrackerFacialFeatures(tracker, 0, IDs[i], featureSets[i]);

            String[] Value = new String[1];
            // Reads the Expression attribute and turns its EyesOpen confidence into a percentage
            // shared through StudentFaceEnroll.
            FSDK.GetTrackerFacialAttribute(this.tracker, 0, IDs[i], "Expression", Value, 1024);
            float[] Confidence = new float[1];
            FSDK.GetValueConfidence(Value[0], "EyesOpen", Confidence);
            StudentFaceEnroll.eyesOpenPercent = (int) (Confidence[0] * 100);
            // Blink state machine: state 0, or eyes below the reference, moves to state 1 unless a
            // blink is already confirmed (state 3).
            if (StudentFaceEnroll.blinkState == 0 || StudentFaceEnroll.eyesOpenPercent < StudentFaceEnroll.eyesOpenReference) {
                //Checking for eyes open
                if (StudentFaceEnroll.blinkState != 3)
                    StudentFaceEnroll.blinkState = 1;
            }
            // BLINK_PERCENTAGE must parse as an integer, or parseInt throws. A value below 20
            // marks the face as blinked at once; otherwise the eyes-open drop must exceed it, so a
            // reference of 90, a threshold of 30 and a current value of 50 give a drop of 40 and
            // state 3.
            if (Integer.parseInt(StudentFaceEnroll.preferences.getPref("BLINK_PERCENTAGE")) < 20) {
                StudentFaceEnroll.blinkState = 3;
                StudentFaceEnroll.blinkedFaceId = IDs[i];
            } else if (StudentFaceEnroll.blinkState == 1 && Math.abs(StudentFaceEnroll.eyesOpenReference - StudentFaceEnroll.eyesOpenPercent) > Integer.parseInt(StudentFaceEnroll.preferences.getPref("BLINK_PERCENTAGE"))) {
                StudentFaceEnroll.blinkState = 3;
                StudentFaceEnroll.blinkedFaceId = IDs[i];
            }
        }
        lock.unlock();

        // blinkFrames only grows here; it is reset only when a tap hits a face other than the one
        // that blinked.
        if (faceCount[0] > 0 && StudentFaceEnroll.blinkState == 3)
            blinkFrames++;

        // Stages: under 5 frames gives progress 0, 5–9 gives 1, 10–14 gives 2 with photo capture,
        // and 15 or more gives 3 and enables tapping.
        if (blinkFrames >= 15) {
            StudentFaceEnroll.progressView.setProgress(3);
            StudentFaceEnroll.readyToEnroll = true;
            StudentFaceEnroll.statusText.setText("TAP ON FACE TO ENROLL");
        } else if (blinkFrames >= 10) {
            StudentFaceEnroll.progressView.setProgress(2);
            // Capture is retried on each frame in the 10–14 range until a photo has been saved.
            if (!StudentFaceEnroll.photoSaved) {
                MySharedPreference prefs = new MySharedPreference(context);
                String uuid = prefs.getPref("UUID");
                // The photo goes to dataDir/photoDirName/UUID.jpg, and any earlier file at that
                // path is deleted first.
                File photoFile = new File(context.getApplicationInfo().dataDir, StudentFaceEnroll.photoDirName);
                photoFile.mkdirs();
                String fileName = uuid + ".jpg";
                File file = new File(photoFile, fileName);
                deleteFile(file);
                try {
                    FSDK.SetFaceDetectionParameters(false, false, 385);
                    FSDK.SetFaceDetectionThreshold(3);
                    FSDK.TFaces faces = new FSDK.TFaces();
                    FSDK.FSDK_FaceTemplate template = new FSDK.FSDK_FaceTemplate();
                    // A nonzero detection result is reported to the user as a blurred image, and
                    // the capture is abandoned.
                    if (FSDK.DetectMultipleFaces(frameImage, faces) == 0) {
                        // Exactly one face must be found in the full frame before liveness is
                        // checked.
                        if (faces.faces.length == 1) {
                            FSDK.FSDK_Features featurek = new FSDK.FSDK_Features();
                            FSDK.DetectFacialFeatures(frameImage, featurek);

                            String[] Value1 = new String[1];
                            FSDK.DetectFacialAttributeUsingFeatures(frameImage, featurek, "Liveness", Value1, 1024);

                            float[] liveconfid = new float[1];
                            FSDK.GetValueConfidence(Value1[0], "Liveness", liveconfid);
                            Log.d("Liveness", "Liveness_value: " + liveconfid[0]);

                            // Liveness confidence below 0.60 abandons the capture and finishes the
                            // activity.
                            if (liveconfid[0] < 0.60) {
                                Toasty.error(context, "Spoof Detected !! Try Again !!", Toast.LENGTH_SHORT).show();
                                abandonCapture();
                                // frameImage is freed before the early return, just as it is at
                                // the normal end of the pass.
                                FSDK.FreeImage(frameImage);
                                super.onDraw(canvas);
                                return;
                            }

                            // A result of 0 marks the photo as saved, so later frames skip
                            // capture.
                            if (FSDK.SaveImageToFile(frameImage, photoFile + "/" + fileName) == 0) {
                                StudentFaceEnroll.photoSaved = true;
                            } else {
                                Toasty.error(context, "Please try again").show();
                                abandonCapture();
                                FSDK.FreeImage(frameImage);
                                super.onDraw(canvas);
                                return;
                            }
                            // The template is taken from the same frameImage that was saved as the
                            // photo.
                            FSDK.GetFaceTemplate(frameImage, template);
                            byte[] templates = template.template;
                            int size = templates.length;

                            // java.util.Base64 needs API 26. Older devices use android.util.Base64
                            // with DEFAULT flags, which wraps lines, so the two branches can store
                            // different text for the same template. The BASE64_TEMPLATE_PATH
                            // preference holds the encoded template itself, not a path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                byte[] base64Str = Base64.getEncoder().encode(template.template);
                                String string = new String(base64Str, StandardCharsets.UTF_8);
                                prefs.setPref("BASE64_TEMPLATE_PATH", string);
                                Log.e("TEMPLATE PATH", ".." + string.length());
                            } else {
                                byte[] base64Str = android.util.Base64.encode(templates, android.util.Base64.DEFAULT);
                                String string = new String(base64Str, StandardCharsets.UTF_8);
                                prefs.setPref("BASE64_TEMPLATE_PATH", string);
                                Log.e("TEMPLATE PATH", ".." + string.length());
                            }

                        } else {
                            Toasty.error(context, "There are multiple faces present in the background. Try Again.").show();
                            abandonCapture();
                        }
                    } else {
                        Toasty.error(context, "The image is blur, Try Again.").show();
                        abandonCapture();
                    }

                } catch (Exception e) {
                    // Any exception during capture resets the shared state and finishes the
                    // activity.
                    Log.e("FaceEnroll", "Capture failed", e);
                    abandonCapture();
                }
            }

        } else if (blinkFrames >= 5)
            StudentFaceEnroll.progressView.setProgress(1);
        else StudentFaceEnroll.progressView.setProgress(0);
        // frameImage is released every pass, and CreateEmptyImage makes it anew on the next frame.
        FSDK.FreeImage(frameImage);
        super.onDraw(canvas);
    }


    @Override   // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        EditText editText;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && StudentFaceEnroll.readyToEnroll) {
            int xx = (int) motionEvent.getX();
            int yy = (int) motionEvent.getY();

            lock.lock();
            // Boxes and IDs are copied under the lock, and the hit test then runs on the copies
            // without holding it.
            FaceRect[] faceBoxCopy = new FaceRect[5];
            long[] IDsCopy = new long[5];
            for (int i = 0; i < 5; ++i) {
                faceBoxCopy[i] = new FaceRect();
                // Before the first processed frame faceBoxes holds nulls; the exception is
                // swallowed and that slot keeps its zero box.
                try {
                    faceBoxCopy[i].left = faceBoxes[i].left;
                    faceBoxCopy[i].top = faceBoxes[i].top;
                    faceBoxCopy[i].right = faceBoxes[i].right;
                    faceBoxCopy[i].bottom = faceBoxes[i].bottom;
                    IDsCopy[i] = faceIds[i];
                } catch (Exception ignored) {
                }
            }

            lock.unlock();
            for (int i = 0; i < 5; i++) {
                if (faceBoxCopy[i] != null) {
                    // The hit area reaches 30 px below the drawn box.
                    if (faceBoxCopy[i].left <= xx && xx <= faceBoxCopy[i].right && faceBoxCopy[i].top <= yy && yy <= faceBoxCopy[i].bottom + 30) {
                        // Only the face that completed the blink may be enrolled; a tap on any
                        // other face restarts the process.
                        if (StudentFaceEnroll.blinkedFaceId == IDsCopy[i]) {
                            lockedFaceId = IDsCopy[i];
                            // Setting selectedIndex stops frame processing in onDraw while the
                            // dialog is shown.
                            selectedIndex = i;
                            editText = new EditText(context);
                            editText.setVisibility(View.GONE);
                            StudentFaceEnroll.progress = 0;
                            StudentFaceEnroll.readyToEnroll = false;
                            StudentFaceEnroll.progressView.setProgress(StudentFaceEnroll.progress);
                            final Dialog dialog = new Dialog(context);
                            try {
                                dialog.setContentView(R.layout.face_detect_register_dilog);
                            } catch (Exception ignored) {
                            }
                            TextView ID1 = dialog.findViewById(R.id.id);
                            TextView Ok = dialog.findViewById(R.id.ok);
                            TextView tv_msg = dialog.findViewById(R.id.tv_msg);
                            TextView tv_mobile_number_label = dialog.findViewById(R.id.tv_mobile_number_label);
                            TextView tv_mobile_number = dialog.findViewById(R.id.tv_mobile_number);
                            TextView cancel = dialog.findViewById(R.id.cancel);
                            CircleImageView imageView = dialog.findViewById(R.id.imgg);
                            final String uuid = "" + StudentFaceEnroll.preferences.getPref("UUID");
                            tv_msg.setText(StudentFaceEnroll.preferences.getPref("STUDENTPOLICYDATADECLARATION"));
                            ID1.setText("Roll Number : " + StudentFaceEnroll.preferences.getPref("ROLL_NUMBER"));

                            // MOBILE_NUMBER must not be null, because length() is called on it
                            // directly.
                            if(StudentFaceEnroll.preferences.getPref("MOBILE_NUMBER").length()==0){
                                tv_mobile_number_label.setText(getResources().getString(R.string.mobile_number_not_available));
                            }else{
                                tv_mobile_number_label.setText(getResources().getString(R.string.mobile_hint)+" "+StudentFaceEnroll.preferences.getPref("MOBILE_NUMBER"));
                            }

                            // The dialog cannot be dismissed by back or an outside touch, so only
                            // Ok or Cancel closes it.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            try {
                                dialog.show();
                            } catch (Exception ignored) {
                            }
                            // Builds the same path that onDraw used to save the photo.
                            final String photoPath = new File(context.getApplicationInfo().dataDir, StudentFaceEnroll.photoDirName) + "/" + uuid + ".jpg";
                            Log.d("templatePath", "" + photoPath);
                            // NO_CACHE makes Picasso read the file fresh, because each attempt
                            // rewrites the same UUID path.
                            Picasso.get().load(new File(photoPath)).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override   // android.view.View.OnClickListener
                                public void onClick(View view3) {
                                    // Cancel closes the screen and clears the shared enrollment
                                    // flags.
                                    dialog.cancel();
                                    ((AppCompatActivity) context).finish();
                                    selectedIndex = -1;
                                    StudentFaceEnroll.readyToEnroll = false;
                                    StudentFaceEnroll.blinkState = 0;
                                    StudentFaceEnroll.photoSaved = false;
                                    StudentFaceEnroll.isEnrolling = false;
                                }
                            });
                            Ok.setOnClickListener(new View.OnClickListener() {
                                @Override   // android.view.View.OnClickListener
                                public void onClick(View view3) {
                                    // The ID is locked while it is named with the UUID, then
                                    // unlocked before the whole tracker memory is written to the
                                    // tracker file.
                                    FSDK.LockID(tracker, lockedFaceId);
                                    String uuid = "" + StudentFaceEnroll.preferences.getPref("UUID");
                                    FSDK.SetName(tracker, lockedFaceId, uuid);
                                    FSDK.UnlockID(tracker, lockedFaceId);
                                    File trackerDir = new File(context.getApplicationInfo().dataDir, StudentFaceEnroll.trackerDirName);
                                    trackerDir.mkdirs();
                                    StudentFaceEnroll.trackerFilePath = trackerDir + "/" + StudentFaceEnroll.trackerFileName;
                                    FSDK.SaveTrackerMemoryToFile(tracker, trackerDir + "/" + StudentFaceEnroll.trackerFileName);
                                    dialog.cancel();
                                    // The database update runs off the UI thread through
                                    // AsyncTask's executor, while the activity finishes straight
                                    // away.
                                    AsyncTask.execute(new Runnable() {
                                        @Override   // java.lang.Runnable
                                        public void run() {
                                            // Passes the photo path, a .dat path under
                                            // datFilesPath/STUDENT/UPLOAD/CLASS_SECTION_ID/UUID.dat,
                                            // the stored template text, the enrollment data and
                                            // the policy ID.
                                            ApplicationRoomDatabase.getDatabase(context).wordDao().updateStudentEnrollOffline("3", "1"
                                                    , photoPath, new File(context.getApplicationInfo().dataDir, AppHelper.datFilesPath + "/" + "STUDENT" + "/" + "UPLOAD" + "/" + StudentFaceEnroll.preferences.getPref("CLASS_SECTION_ID") + "/" + StudentFaceEnroll.preferences.getPref("UUID") + ".dat").getAbsolutePath()
                                                    , StudentFaceEnroll.preferences.getPref("UUID"), StudentFaceEnroll.preferences.getPref("CLASS_SECTION_ID"), StudentFaceEnroll.preferences.getPref("BASE64_TEMPLATE_PATH"), StudentFaceEnroll.enrollmentData, StudentFaceEnroll.preferences.getPref("POLICYID"));
                                        }
                                    });
                                    StudentFaceEnroll.progress = 0;
                                    StudentFaceEnroll.readyToEnroll = false;
                                    StudentFaceEnroll.blinkState = 0;
                                    StudentFaceEnroll.photoSaved = false;
                                    ((AppCompatActivity) context).finish();
                                }
                            });

                            return true;

                        } else {
                            // Wrong face: progress and blinkFrames return to zero, so the blink
                            // and capture stages must be repeated.
                            StudentFaceEnroll.progress = 0;
                            StudentFaceEnroll.readyToEnroll = false;
                            StudentFaceEnroll.blinkState = 0;
                            StudentFaceEnroll.photoSaved = false;
                            StudentFaceEnroll.progressView.setProgress(StudentFaceEnroll.progress);
                            blinkFrames = 0;
                            Toasty.normal(context, "Don't change person during enrollment.").show();
                        }

                    }
                }
            }
        }
        return true;
    }

    /** Resets the shared enrollment state and closes the screen, so the next capture starts over. */
    private void abandonCapture() {
        // blinkFrames is not reset here, because the activity is finished right after.
        StudentFaceEnroll.progress = 0;
        StudentFaceEnroll.progressView.setProgress(StudentFaceEnroll.progress);
        StudentFaceEnroll.readyToEnroll = false;
        selectedIndex = -1;
        StudentFaceEnroll.photoSaved = false;
        StudentFaceEnroll.blinkState = 0;
        ((AppCompatActivity) context).finish();
    }
}
