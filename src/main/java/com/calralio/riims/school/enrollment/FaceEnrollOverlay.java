package com.calralio.riims.school.enrollment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class FaceEnrollOverlay extends View {
    /**
     * Capacity 5 matches the per-frame ID array filled by the tracker.
     */
    final FSDK.FSDK_Features[] facialFeatures = new FSDK.FSDK_Features[5];
    final FaceRect[] faceBoxes = new FaceRect[5];
    final long[] faceIds = new long[5];
    boolean needsRotation;
    int frameHeight;
    int frameWidth;
    byte[] frameData;
    byte[] rgbBuffer;
    long selectedFaceId;
    int selectedIndex;
    Context context;
    public FSDK.HTracker tracker;
    final Lock lock = new ReentrantLock();
    Paint greenBoxPaint;
    float faceOffset;
    Path circlePath=new Path();
    Paint maskPaint;
    private FSDK.HImage frameImage = new FSDK.HImage();

    int stableFrameCount=0, drawCount=0, stopped, finished;

    // GUI elements

    Paint greenTextPaint, blueTextPaint, blackBoxPaint;

    public FaceEnrollOverlay(Context ctx) {
        super(ctx);
        drawCount = 0;
        // -1 means no face is selected; onDraw processes frames only at -1.
        selectedIndex = -1;
        for (int i = 0; i < 5; i++) {
            facialFeatures[i] = new FSDK.FSDK_Features();
        }
        stopped = 0;
        finished = 0;
        needsRotation = false;
        context = ctx;
        greenTextPaint = new Paint();
        greenTextPaint.setStyle(Style.FILL);
        greenTextPaint.setColor(Color.GREEN);
        greenTextPaint.setTextSize(25 * Staff_Face_Enroll.scaledDensity);
        greenTextPaint.setTextAlign(Paint.Align.CENTER);
        blueTextPaint = new Paint();
        blueTextPaint.setStyle(Style.FILL);
        blueTextPaint.setColor(Color.BLUE);
        blueTextPaint.setStrokeWidth(5);
        blueTextPaint.setTextSize(25 * Staff_Face_Enroll.scaledDensity);
        blueTextPaint.setTextAlign(Paint.Align.CENTER);
        blackBoxPaint = new Paint();
        blackBoxPaint.setStyle(Style.STROKE);
        blackBoxPaint.setStrokeWidth(5);
        blackBoxPaint.setColor(Color.TRANSPARENT);
        blackBoxPaint.setTextSize(25 * Staff_Face_Enroll.scaledDensity);
        greenBoxPaint = new Paint();
        greenBoxPaint.setStyle(Style.STROKE);
        greenBoxPaint.setStrokeWidth(8);
        greenBoxPaint.setColor(Color.GREEN);
        greenBoxPaint.setTextSize(25 * Staff_Face_Enroll.scaledDensity);

        maskPaint = new Paint();
        // An alpha of 0xA6 makes this white about 65 percent opaque.
        maskPaint.setColor(Color.parseColor("#A6ffffff"));
        frameData = null;
        rgbBuffer = null;
    }

    // Converts a semi-planar YUV frame (V stored before U) to packed RGB bytes.
    public static void yuvToRgb(byte[] rgb, byte[] frame, int width, int height) {
        int size = width * height;
        int pixel = 0;

        for (int row = 0; row < height; row++) {
            // Each chroma row serves two luma rows, so rows 0 and 1 both start reading at offset
            // size. frame must hold at least width * height * 3 / 2 bytes, and rgb must hold width
            // * height * 3.
            int uvIndex = (row >> 1) * width + size;
            int u = 0;
            int v = 0;

            for (int col = 0; col < width; col++) {
                // Luma below 16 is clamped to 0 rather than going negative.
                int y = (frame[pixel] & 255) - 16;
                if (y < 0) {
                    y = 0;
                }

                // One V/U pair is shared by two neighbouring pixels
                if ((col & 1) == 0) {
                    // V is read before U. Pixels 2k and 2k+1 share the pair read at column 2k.
                    v = (frame[uvIndex++] & 255) - 128;
                    u = (frame[uvIndex++] & 255) - 128;
                }

                // Fixed-point arithmetic scaled by 1024. Results are shifted right 10 bits below,
                // so the clamp bound 262143 (2^18 - 1) maps to at most 255.
                int y1192 = 1192 * y;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;

                // The clamp is required because 1192 * 239 = 284888 already exceeds 262143.
                // Without it, the & 0xff after the shift would wrap bright pixels to dark values.
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                int out = pixel * 3;
                rgb[out] = (byte) ((r >> 10) & 0xff);
                rgb[out + 1] = (byte) ((g >> 10) & 0xff);
                rgb[out + 2] = (byte) ((b >> 10) & 0xff);

                pixel++;
            }
        }
    }

    private void deleteFile(File file) {
        if (file.delete())
            Log.d("filedeleted", "true");
    }

    int computeFaceBox(FSDK.FSDK_Features fp, FaceRect faceBox) {
        // Returns -4 if either argument is null, otherwise 0.
        if (fp == null || faceBox == null)
            return -4;

        int top, left, bottom, right;

        float x1, x2, y1, y2;
        x1 = fp.features[0].x;
        y1 = fp.features[0].y;
        x2 = fp.features[1].x;
        y2 = fp.features[1].y;
        // The eye distance is truncated to an int before the box is scaled from it.
        int eye_dist = (int) Math.pow((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2), 0.5);

        left = (int) ((x1 + x2) / 2 - 1.6 * eye_dist * 0.9);
        // Worked example: eyes at (100,100) and (140,100) give eye_dist 40, left 62, right 177,
        // top 60, bottom 175.
        faceBox.left = left;

        top = (int) ((y1 + y2) / 2 - 1.1  * eye_dist * 0.9);
        faceBox.top = top;

        right = (int) ((x1 + x2) / 2 + 1.6 * eye_dist * 0.9);
        faceBox.right = right;

        bottom = (int) ((y1 + y2) / 2 + 2.1 * eye_dist * 0.9);
        faceBox.bottom = bottom;

        // Make the box square
        if ((right - left) > (bottom - top))
            faceBox.right = left + bottom - top;
        else
            faceBox.bottom = top + right - left;

        return 0;
    }

    // Create the face boxes and detect blinking
    @Override
    protected void onDraw(Canvas canvas) {
        drawCount++;
        circlePath.reset();
        maskPaint.setStrokeWidth(500);
        circlePath.addCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, canvas
                .getWidth() / 2.5f, Path.Direction.CW);
        // The inverse fill paints everything outside the circle, leaving a clear centre of
        // diameter 0.8 times the canvas width. The mask is drawn before the stopped check, so it
        // stays on screen after stopping.
        circlePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(circlePath, maskPaint);
        // Once stopped, the next draw sets finished and processes no more frames.
        if (stopped == 1) {
            finished = 1;
            super.onDraw(canvas);
            return;
        }

        // rgbBuffer must hold at least frameWidth * frameHeight * 3 bytes whenever frameData is
        // set.
        if (frameData != null && selectedIndex == -1) // if enrolment name dialog is not visible
        {
            int canvWidth = canvas.getWidth();

            yuvToRgb(rgbBuffer, frameData, frameWidth, frameHeight);

            FSDK.HImage imageExample = new FSDK.HImage();
            FSDK.FSDK_IMAGEMODE fsdk_imagemode = new FSDK.FSDK_IMAGEMODE();
            fsdk_imagemode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
            FSDK.LoadImageFromBuffer(imageExample, rgbBuffer, frameWidth, frameHeight, frameWidth * 3, fsdk_imagemode);
            FSDK.MirrorImage(imageExample, false);
            FSDK.HImage rotatimg = new FSDK.HImage();
            FSDK.CreateEmptyImage(rotatimg);
            FSDK.CreateEmptyImage(frameImage);
            // After a 90 degree turn the image width is frameHeight. scale maps tracker
            // coordinates to canvas pixels; for example, a 1080-wide canvas over 480 gives 2.25.
            int w = frameWidth;
            if (needsRotation) {
                w = frameHeight;
                // The front camera is rotated one way; any other setting is rotated the opposite
                // way and mirrored.
                if (Staff_Face_Enroll.mySharedPreference.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                    FSDK.RotateImage90(imageExample, -1, rotatimg);
                } else {
                    FSDK.RotateImage90(imageExample, 1, rotatimg);
                    FSDK.MirrorImage(rotatimg, true);
                }
            } else {
                FSDK.CopyImage(imageExample, rotatimg);
            }
            // Each image made per frame is freed in the same frame: this one here, rotatimg after
            // the copy, frameImage at the end of the branch.
            FSDK.FreeImage(imageExample);
            float scale = canvWidth * 1.0f / w;
            long v[] = new long[5];
            // The actual face tracking
            long[] faceCount = new long[1];
            // The tracker writes at most 5 IDs; faceCount says how many are valid.
            FSDK.FeedFrame(tracker, 0, rotatimg, faceCount, v);

            FSDK.CopyImage(rotatimg, frameImage);
            FSDK.FreeImage(rotatimg);

            // The lock keeps faceBoxes and faceIds consistent with the snapshot taken in
            // onTouchEvent.
            lock.lock();

            // All five slots are reset, so slots past faceCount hold zero-sized boxes instead of
            // stale ones.
            for (int i = 0; i < 5; ++i) {
                faceBoxes[i] = new FaceRect();
                faceBoxes[i].left = 0;
                faceBoxes[i].top = 0;
                faceBoxes[i].right = 0;
                faceBoxes[i].bottom = 0;
                faceIds[i] = v[i];
            }

            for (int i = 0; i < (int) faceCount[0]; ++i) {
                FSDK.FSDK_Features eyes = new FSDK.FSDK_Features();
                FSDK.GetTrackerEyes(tracker, 0, faceIds[i], eyes);
                computeFaceBox(eyes, faceBoxes[i]);
                faceBoxes[i].left = (int) (faceBoxes[i].left * scale);
                faceBoxes[i].top = (int) (faceBoxes[i].top * scale);
                faceBoxes[i].right = (int) (faceBoxes[i].right * scale);
                faceBoxes[i].bottom = (int) (faceBoxes[i].bottom * scale);
                // Each side is padded by a third of the box width; for example, 300 and 600 pad by
                // 100.
                faceOffset = (faceBoxes[i].right - faceBoxes[i].left) / 3.0f;
                faceBoxes[i].left -= faceOffset;
                faceBoxes[i].top -= faceOffset;
                faceBoxes[i].right += faceOffset;
                faceBoxes[i].bottom += faceOffset;
                // The paint is transparent, so the box is invisible and serves only for
                // hit-testing taps.
                canvas.drawRect(faceBoxes[i].left,  faceBoxes[i].top, faceBoxes[i].right, faceBoxes[i].bottom, blackBoxPaint);

                FSDK.GetTrackerFacialFeatures(tracker, 0, v[i], facialFeatures[i]);
                String expr[] = new String[1];
                FSDK.GetTrackerFacialAttribute(tracker, 0, v[i], "Expression", expr, 1024);

                float[] blink = new float[1];
                FSDK.GetValueConfidence(expr[0], "EyesOpen", blink);

                // Eyes-open confidence as 0 to 100, stored in eyesOpenPercent for comparison with
                // eyesOpenReference.
                int blinkpercent = (int) (100 * blink[0]);
                Staff_Face_Enroll.eyesOpenPercent = blinkpercent;

                // blinkState moves from 0 to 1 for a tracked face and ends at 3 once the blink
                // check passes. Nothing here lowers it from 3.
                if ((Staff_Face_Enroll.blinkState == 0 || Staff_Face_Enroll.eyesOpenPercent < Staff_Face_Enroll.eyesOpenReference)
                        && Staff_Face_Enroll.blinkState != 3) {
                    Staff_Face_Enroll.blinkState = 1;
                }
                // BLINK_PERCENTAGE must be an integer string, and parseInt is outside any try, so
                // a bad value throws out of onDraw. A setting below 20 skips the blink check.
                if (Integer.parseInt(Staff_Face_Enroll.mySharedPreference.getPref("BLINK_PERCENTAGE")) < 20) {
                    Staff_Face_Enroll.blinkState = 3;
                    // blinkedFaceId keeps the tracker ID of the face that passed. onTouchEvent
                    // accepts a tap only on that same ID.
                    Staff_Face_Enroll.blinkedFaceId = v[i];

                } else {
                    // For example, with eyesOpenReference 100 and BLINK_PERCENTAGE 40,
                    // eyesOpenPercent must drop below 60.
                    if (Staff_Face_Enroll.blinkState == 1 &&
                            Math.abs(Staff_Face_Enroll.eyesOpenReference - Staff_Face_Enroll.eyesOpenPercent) > (Integer.parseInt(Staff_Face_Enroll.mySharedPreference.getPref("BLINK_PERCENTAGE")))) {
                        Staff_Face_Enroll.blinkState = 3;
                        Staff_Face_Enroll.blinkedFaceId = v[i];
                    }
                }
            }
            lock.unlock();
            // This counts frames, not faces, and onDraw never resets it. It only grows while a
            // face is tracked and the blink check has passed (blinkState 3).
            if (faceCount[0] > 0 && Staff_Face_Enroll.blinkState == 3) {
                stableFrameCount++;
            }

            if (stableFrameCount >= 15) {
                Staff_Face_Enroll.mProgressBar.setProgress(3);
                Staff_Face_Enroll.readyToEnroll = true;
                Staff_Face_Enroll.tv_login.setText("TAP ON FACE TO ENROLL");
            } else if (stableFrameCount >= 10) {
                Staff_Face_Enroll.mProgressBar.setProgress(2);
                if (!Staff_Face_Enroll.photoSaved) {
                    MySharedPreference prefs = new MySharedPreference(context);
                    String staffid = prefs.getPref("UUID");

                    File uploadDir = new File(context.getApplicationInfo().dataDir, Staff_Face_Enroll.IMAGE_UPLOAD_PATH);
                    uploadDir.mkdirs();
                    String photoPath = staffid + ".jpg";
                    // The old photo is deleted before capture, so a rejected or failed attempt
                    // leaves no earlier image at the path the dialog later loads.
                    deleteFile(new File(uploadDir, photoPath));
                    try {
                        // These calls change FSDK detection settings globally, not only for this
                        // capture.
                        FSDK.SetFaceDetectionParameters(false, false, 385);
                        FSDK.SetFaceDetectionThreshold(3);

                        FSDK.TFaces faces = new FSDK.TFaces();
                        FSDK.FSDK_FaceTemplate templ = new FSDK.FSDK_FaceTemplate();

                        if (FSDK.DetectMultipleFaces(frameImage, faces) == 0) {
                            // Exactly one face is required; any other count takes the else branch.
                            if (faces.faces.length == 1) {

                                FSDK.FSDK_Features features = new FSDK.FSDK_Features();
                                FSDK.DetectFacialFeatures(frameImage, features);

                                String[] effectValues = new String[1];
                                FSDK.DetectFacialAttributeUsingFeatures(frameImage, features, "Liveness", effectValues, 1024);

                                float[] confidencesEffect = new float[1];
                                FSDK.GetValueConfidence(effectValues[0], "Liveness", confidencesEffect);

                                Log.d("Liveness", "Liveness_value: " + confidencesEffect[0]);

                                // A liveness confidence below 0.6 rejects the capture, resets the
                                // shared enrollment state and closes the activity.
                                if (confidencesEffect[0] < .6) {
                                    Toasty.error(context, "Spoof Detected !! Try Again !!", Toast.LENGTH_SHORT).show();
                                    abandonCapture();

                                } else {
                                    if (FSDK.SaveImageToFile(frameImage, uploadDir + "/" + photoPath) == 0) {
                                        Staff_Face_Enroll.photoSaved = true;
                                    } else {
                                        Toasty.error(context,"Please try again").show();
                                        abandonCapture();
                                        FSDK.FreeImage(frameImage);
                                        super.onDraw(canvas);
                                        return;
                                    }

                                    FSDK.GetFaceTemplate(frameImage, templ);
                                    byte[] barr = templ.template;
                                    int dim = barr.length;

                                    // java.util.Base64 needs API 26. Older devices use
                                    // android.util.Base64, whose DEFAULT flag inserts line breaks,
                                    // so the stored string differs in form between API levels.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        byte[] byt = Base64.getEncoder().encode(templ.template);
                                        String tmp_templ_path=new String(byt, StandardCharsets.UTF_8);
                                        // This key holds the encoded template itself.
                                        prefs.setPref("BASE64_TEMPLATE_PATH",tmp_templ_path);
                                        Log.e("TEMPLATE PATH",".."+tmp_templ_path);
                                    } else {
                                        byte[] byt = android.util.Base64.encode(barr, android.util.Base64.DEFAULT);
                                        String tmp_templ_path=new String(byt, StandardCharsets.UTF_8);
                                        prefs.setPref("BASE64_TEMPLATE_PATH",tmp_templ_path);
                                        Log.e("TEMPLATE PATH",".."+tmp_templ_path);

                                    }
                                }
                            } else {
                                Toasty.error(context,"There are multiple faces present in the background. Try Again.").show();
                                abandonCapture();
                            }

                        } else {
                            Toasty.error(context,"The image is blur, Try Again.").show();
                            abandonCapture();
                        }
                    } catch (Exception e) {
                        Log.e("FaceEnroll", "Capture failed", e);
                        abandonCapture();
                    }
                }
            } else {
                if (stableFrameCount >= 5) {
                    Staff_Face_Enroll.mProgressBar.setProgress(1);
                } else {
                    Staff_Face_Enroll.mProgressBar.setProgress(0);
                }
            }

            FSDK.FreeImage(frameImage);
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
    }

    // Handles a tap on a tracked face once capture is active
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps the gesture's events coming. Taps are ignored until
        // readyToEnroll is set.
        if (!(event.getAction() == MotionEvent.ACTION_DOWN) || !Staff_Face_Enroll.readyToEnroll)
            return true;
        int x = (int) event.getX();
        int y = (int) event.getY();

        lock.lock();
        FaceRect boxes[] = new FaceRect[5];
        long ids[] = new long[5];
        // faceBoxes slots are null until the first processed frame; the catch then leaves zero
        // boxes in the snapshot.
        for (int i = 0; i < 5; ++i) {
            boxes[i] = new FaceRect();
            try {
                boxes[i].left = faceBoxes[i].left;
                boxes[i].top = faceBoxes[i].top;
                boxes[i].right = faceBoxes[i].right;
                boxes[i].bottom = faceBoxes[i].bottom;
                ids[i] = faceIds[i];
            } catch (Exception e) {

            }
        }
        lock.unlock();
        for (int i = 0; i < 5; ++i) {
            if (boxes[i] == null)
                continue;
            if (boxes[i].left <= x && x <= boxes[i].right)
                if (boxes[i].top <= y && y <= boxes[i].bottom + 30) {
                    // Only the face that passed the blink check is accepted; tapping another face
                    // resets the whole flow.
                    if (Staff_Face_Enroll.blinkedFaceId == ids[i]) {
                        selectedFaceId = ids[i];
                        // Setting selectedIndex pauses frame processing in onDraw while the dialog
                        // is open.
                        selectedIndex = i;
                        final EditText et = new EditText(context);
                        et.setVisibility(View.GONE);
                        Staff_Face_Enroll.progress=0;
                        Staff_Face_Enroll.readyToEnroll = false;
                        try{
                            CountDownTimer timer = Staff_Face_Enroll.mCountDownTimer;
                            if (timer != null) {
                                timer.cancel();
                            }
                        } catch (Exception e){

                        }
                        Staff_Face_Enroll.mProgressBar.setProgress(Staff_Face_Enroll.progress);
                        final Dialog dialog = new Dialog(context);

                        try {
                            dialog.setContentView(R.layout.face_detect_register_dilog);
                        } catch (Exception e) {

                        }

                        TextView id = (TextView) dialog.findViewById(R.id.id);
                        TextView ok = (TextView) dialog.findViewById(R.id.ok);
                        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
                        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                        CircleImageView img = (CircleImageView) dialog.findViewById(R.id.imgg);
                        String staffUuid = "" + Staff_Face_Enroll.mySharedPreference.getPref("UUID");

                        tv_msg.setText(Staff_Face_Enroll.mySharedPreference.getPref("STAFFPOLICYPHOTOIDDATA"));

                        id.setText("Staff ID : " + Staff_Face_Enroll.mySharedPreference.getPref("STAFF_ID"));

                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {

                        }
                        File file = new File(context.getApplicationInfo().dataDir, Staff_Face_Enroll.IMAGE_UPLOAD_PATH);

                        String photoPath = file + "/" + staffUuid + ".jpg";
                        Log.d("templatePath", "" + photoPath);
                        Picasso.get().load(new File(photoPath)).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(img);

                        cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                ((AppCompatActivity)context).finish();
                                selectedIndex = -1; // face was not selected
                                Staff_Face_Enroll.readyToEnroll = false;
                                Staff_Face_Enroll.blinkState = 0;
                                Staff_Face_Enroll.photoSaved = false;
                            }
                        });


                        ok.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The name is set while the ID is locked, then the tracker memory
                                // is written under DAT_UPLOAD_PATH so the name persists.
                                FSDK.LockID(tracker, selectedFaceId);

                                String personname= "" +Staff_Face_Enroll.mySharedPreference.getPref("UUID");
                                FSDK.SetName(tracker, selectedFaceId,personname);
                                FSDK.UnlockID(tracker, selectedFaceId);

                                String fulldir = new File(context.getApplicationInfo().dataDir,Staff_Face_Enroll.DAT_UPLOAD_PATH).toString();
                                (new File(fulldir)).mkdirs();
                                FSDK.SaveTrackerMemoryToFile(tracker, fulldir + "/" + Staff_Face_Enroll.FaceTemplateFileName);

                                dialog.cancel();

                                // Room rejects main-thread queries by default, so the update runs
                                // in the background. UUID must parse as an int.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        // When photoID is empty, an empty string is stored instead
                                        // of a path.
                                        if (!Staff_Face_Enroll.photoID.isEmpty()) {

                                            ApplicationRoomDatabase.getDatabase(context)
                                                    .wordDao().updateStaffEnrollOffline("3", "1", photoPath,Staff_Face_Enroll.mySharedPreference.getPref("BASE64_TEMPLATE_PATH"),
                                                            new File(context.getApplicationInfo().dataDir, AppHelper.datFilesPath + "/STAFF/UPLOAD/" + Staff_Face_Enroll.mySharedPreference.getPref("SCHOOL_ID") + "/" + Staff_Face_Enroll.mySharedPreference.getPref("UUID") + ".dat").getAbsolutePath(),
                                                            Staff_Face_Enroll.mySharedPreference.getPref("CAM_CONFIG"), Integer.parseInt(Staff_Face_Enroll.mySharedPreference.getPref("UUID")), new File(Staff_Face_Enroll.photoID).getAbsolutePath(),Staff_Face_Enroll.mySharedPreference.getPref("POLICYID"),
                                                            Staff_Face_Enroll.isAadhar_verified);
                                        } else {
                                            ApplicationRoomDatabase.getDatabase(context)
                                                    .wordDao().updateStaffEnrollOffline("3", "1", photoPath,Staff_Face_Enroll.mySharedPreference.getPref("BASE64_TEMPLATE_PATH"),
                                                            new File(context.getApplicationInfo().dataDir, AppHelper.datFilesPath + "/STAFF/UPLOAD/" + Staff_Face_Enroll.mySharedPreference.getPref("SCHOOL_ID") + "/" + Staff_Face_Enroll.mySharedPreference.getPref("UUID") + ".dat").getAbsolutePath(),
                                                            Staff_Face_Enroll.mySharedPreference.getPref("CAM_CONFIG"), Integer.parseInt(Staff_Face_Enroll.mySharedPreference.getPref("UUID")),"",Staff_Face_Enroll.mySharedPreference.getPref("POLICYID"),
                                                            Staff_Face_Enroll.isAadhar_verified);
                                        }



                                    }
                                });



                                // These fields are static and outlive the activity, so they are
                                // reset for the next enrollment.
                                Staff_Face_Enroll.progress = 0;
                                Staff_Face_Enroll.readyToEnroll = false;
                                Staff_Face_Enroll.blinkState = 0;
                                Staff_Face_Enroll.photoSaved = false;
                                stableFrameCount = 0;
                                ((AppCompatActivity)context).finish();
                            }
                        });

                        return true;
                    } else {
                        // The counter is reset too, so the person must pass the blink check again.
                        Staff_Face_Enroll.progress = 0;
                        Staff_Face_Enroll.readyToEnroll = false;
                        Staff_Face_Enroll.blinkState = 0;
                        Staff_Face_Enroll.photoSaved = false;
                        stableFrameCount = 0;
                        Staff_Face_Enroll.mProgressBar.setProgress(0);
                        Toasty.warning(context, "Don't change person during enrollment.").show();
                    }
                }
        }
        return true;
    }

    /** Resets the shared enrollment state and closes the screen, so the next capture starts over. */
    private void abandonCapture() {
        Staff_Face_Enroll.progress = 0;
        Staff_Face_Enroll.mProgressBar.setProgress(Staff_Face_Enroll.progress);
        Staff_Face_Enroll.readyToEnroll = false;
        selectedIndex = -1; // face was not selected
        Staff_Face_Enroll.photoSaved = false;
        Staff_Face_Enroll.blinkState = 0;
        ((AppCompatActivity) context).finish();
    }
}
