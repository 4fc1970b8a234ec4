package com.calralio.riims.school.attendance.multiple.landscape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.calralio.riims.roomDB.student_db.attendance.AttendanceMultiple;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.luxand.FSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Custom View that overlays on the live camera preview to perform real-time
 * FaceSDK processing of raw camera frames.
 *
 * <p>For every incoming NV21 frame this view:
 * <ol>
 *   <li>Converts the frame from YUV to RGB for the FaceSDK.</li>
 *   <li>Calls {@code FSDK.FeedFrame} to track faces across frames.</li>
 *   <li>Draws a blue bounding box for each detected face and, below it, either
 *       a blink prompt or the recognised person's name.</li>
 *   <li>Draws a green/red checklist of all enrolled staff members showing
 *       whether each has been added to the attendance list or not.</li>
 *   <li>Sets {@link StaffLandscapeVerify#verified} once every enrolled
 *       staff member is in the attendance list.</li>
 * </ol>
 *
 * <p>{@link VerifyCameraPreview}'s {@link android.hardware.Camera.PreviewCallback}
 * calls {@link #invalidate} on every new frame.
 */

class VerifyFaceOverlay extends View {

    /** Live SDK tracker used to maintain face identity between frames. */
    public FSDK.HTracker tracker;

    /** Width of the camera preview frame in pixels (from {@code Camera.Parameters}). */
    int previewWidth;

    /** Height of the camera preview frame in pixels (from {@code Camera.Parameters}). */
    int previewHeight;

    /** Latest raw NV21 frame from the camera preview callback. */
    byte[] yuvBuffer;

    /** Pre-allocated RGB buffer (3 bytes/pixel) used by {@link #yuvToRgb}. */
    byte[] rgbBuffer;

    // ------------------------------------------------------------------ //
    //  Paint objects (pre-allocated in constructor for reuse in onDraw)
    // ------------------------------------------------------------------ //

    /** Green fill paint used for checklist entries of staff already in the attendance list. */
    Paint greenTextPaint;

    /** Green fill paint used for the prompt or name drawn below each face box. */
    Paint nameTextPaint;

    /** Blue fill paint; not used in onDraw. */
    Paint blueTextPaint;

    /** Blue stroke paint for face bounding boxes; 8px stroke width. */
    Paint blueStrokePaint;

    /** Green stroke paint; 10px stroke width; not used in onDraw. */
    Paint greenStrokePaint;

    /** Red fill paint used for checklist entries of staff not yet in the attendance list. */
    Paint redTextPaint;

    // ------------------------------------------------------------------ //
    //  FSDK data structures
    // ------------------------------------------------------------------ //

    /**
     * Array where facial feature detection results are returned by the SDK.
     * Filled in the constructor.
     */
    final FSDK.FSDK_Features[] featureSets = new FSDK.FSDK_Features[5];

    /** Face bounding rectangles, one per active track (max 5 tracks simultaneously). */
    final FaceRect[] faceRects = new FaceRect[5];

    /** Expression text labels (smile %, eyes-open %) for each tracked face (max 5). */
    final String[] expressions = new String[5];

    /** Tracker IDs of the latest frame, one per slot. */
    final long[] trackIds = new long[5];

    /** Held while the tracking results of a frame are processed in onDraw. */
    final Lock lock = new ReentrantLock();

    // ------------------------------------------------------------------ //
    //  State flags
    // ------------------------------------------------------------------ //

    /** When 1, {@link #onDraw} stops processing frames. */
    int paused;

    /** Set to 1 when {@link #onDraw} sees the paused state. */
    int pausedDrawn;

    /** Frames are processed only while this is -1. */
    int trackerIndex = -1;

    /** Whether the device orientation is portrait; set by {@link VerifyCameraPreview}. */
    boolean portrait;

    /** Names returned by FSDK.GetAllNames for the current track. */
    private String trackedNames;

    /** Name of the enrolled staff member matched to the current track. */
    private String matchedName;

    /** Passed to FSDK.CreateEmptyImage on every frame. */
    private FSDK.HImage emptyImage = new FSDK.HImage();

    /** Blink detection state: 0 = reset, 1 = tracking, 3 = blink detected. */
    private int blinkState = 0;

    /** Eyes-open confidence of the current face, in percent. */
    private int eyesOpenPercentage = 0;

    /** Blink state and lowest eyes-open value kept per tracker ID. */
    private final Map<Long, int[]> trackBlinkStates = new HashMap<>();

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    /**
     * Constructs the overlay and pre-allocates all reusable {@link Paint} objects
     * and the {@link FSDK.FSDK_Features} array.
     *
     * <p>Paint sizes are scaled by {@link StaffLandscapeVerify#density}.
     *
     * @param context activity context
     */
    public VerifyFaceOverlay(Context context) {
        super(context);

        // Pre-allocate the FSDK_Features array so we do not allocate in onDraw.
        for (int i = 0; i < 5; ++i)
            featureSets[i] = new FSDK.FSDK_Features();

        // The overlay starts unpaused and in landscape; VerifyCameraPreview sets portrait in
        // surfaceChanged.
        paused = 0;
        pausedDrawn = 0;
        portrait = false;

        // Green fill paint – used for checklist entries already in the attendance list.
        greenTextPaint = new Paint();
        greenTextPaint.setStyle(Paint.Style.FILL);
        greenTextPaint.setColor(Color.GREEN);
        // 25 * density gives e.g. 50 px at density 2. The green and red checklist sizes are
        // overwritten on every processed frame.
        greenTextPaint.setTextSize(25 * StaffLandscapeVerify.density);
        greenTextPaint.setTextAlign(Paint.Align.CENTER);

        // Paint for the prompt or name drawn below each face.
        nameTextPaint = new Paint();
        nameTextPaint.setStyle(Paint.Style.FILL);
        nameTextPaint.setColor(Color.GREEN);
        nameTextPaint.setTextSize(25 * StaffLandscapeVerify.density);
        nameTextPaint.setTextAlign(Paint.Align.CENTER);

        blueTextPaint = new Paint();
        blueTextPaint.setStyle(Paint.Style.FILL);
        blueTextPaint.setColor(Color.BLUE);
        blueTextPaint.setTextSize(25 * StaffLandscapeVerify.density);
        blueTextPaint.setTextAlign(Paint.Align.CENTER);

        // Blue stroke paint for face bounding boxes; thick stroke for visibility.
        blueStrokePaint = new Paint();
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is in raw pixels, unlike the density-scaled text sizes.
        blueStrokePaint.setStrokeWidth(8);
        blueStrokePaint.setColor(Color.BLUE);
        blueStrokePaint.setTextSize(25 * StaffLandscapeVerify.density);

        // Green stroke paint (not used in onDraw).
        greenStrokePaint = new Paint();
        greenStrokePaint.setStyle(Paint.Style.STROKE);
        greenStrokePaint.setStrokeWidth(10);
        greenStrokePaint.setColor(Color.GREEN);
        greenStrokePaint.setTextSize(25 * StaffLandscapeVerify.density);

        // Red fill paint used for checklist entries not yet in the attendance list.
        redTextPaint = new Paint();
        redTextPaint.setStyle(Paint.Style.FILL);
        redTextPaint.setColor(Color.RED);
        redTextPaint.setTextSize(25 * StaffLandscapeVerify.density);
        redTextPaint.setTextAlign(Paint.Align.CENTER);

        // While the buffers are null onDraw skips processing, until the preview callback sizes
        // them from the first frame.
        yuvBuffer = null;
        rgbBuffer = null;
    }

    // ------------------------------------------------------------------ //
    //  Static image-conversion helpers
    // ------------------------------------------------------------------ //

    /**
     * Converts a NV21 (YUV 4:2:0 semi-planar) frame to tightly-packed RGB bytes
     * using the standard BT.601 colour-conversion matrix with fixed-point arithmetic.
     *
     * <p>NV21 layout:
     * <pre>
     *   [0 .. width*height-1]        = Y (luminance) plane
     *   [width*height .. end]        = UV (chrominance) interleaved plane (V then U)
     * </pre>
     *
     * <p>RGB output layout (3 bytes per pixel): {@code R, G, B, R, G, B, …}
     *
     * <p>Fixed-point scaling uses 10-bit precision ({@code 1 << 10 = 1024}):
     * <pre>
     *   R = (1192 * y  + 1634 * cr) &gt;&gt; 10
     *   G = (1192 * y  -  833 * cr  - 400 * cb) &gt;&gt; 10
     *   B = (1192 * y  + 2066 * cb) &gt;&gt; 10
     * </pre>
     *
     * @param rgb    output array; must be at least {@code width * height * 3} bytes
     * @param yuv    input NV21 frame
     * @param width  frame width in pixels
     * @param height frame height in pixels
     */
    public static void yuvToRgb(byte[] rgb, byte[] yuv, int width, int height) {
        int sz = width * height;        // size of the Y plane
        int i = 0;                      // index into the Y plane
        int uvp;                        // index into the UV plane

        // For 640x480, sz is 307200, and rows 4 and 5 both read chroma from offset 307200 + 2*640
        // = 308480.
        for (int j = 0; j < height; j++) {
            // UV row index: each row of UV covers 2 Y rows (4:2:0 subsampling).
            uvp = sz + (j >> 1) * width;
            // The first column (k = 0) always reads a fresh pair, so these initial zeros never
            // reach a pixel.
            int u = 0;
            int v = 0;

            for (int k = 0; k < width; k++) {
                // Extract the Y luminance value and compensate for the 16-offset
                // specified in the BT.601 standard.
                int y = (0xff & (yuv[i])) - 16;
                // Luma below 16 is treated as black.
                if (y < 0) y = 0;

                // U and V chroma values are shared between pairs of horizontal pixels;
                // read a new pair only on even columns.
                if ((k & 1) == 0) {
                    // NV21 stores chroma as V first, then U
                    v = (0xff & yuv[uvp++]) - 128;  // centre around 0
                    // Each pair consumes two bytes, so uvp advances exactly width bytes per row,
                    // e.g. 640 bytes for 320 pairs.
                    u = (0xff & yuv[uvp++]) - 128;
                }

                // Fixed-point BT.601 matrix with 10-bit precision (values × 2^10).
                int y1192 = 1192 * y;
                int r     = y1192 + 1634 * v;   // red:   Y + 1.402*V
                int g     = y1192 - 833  * v - 400 * u;   // green: Y - 0.344*U - 0.714*V
                int b     = y1192 + 2066 * u;   // blue:  Y + 1.772*U

                // Clamp to the [0, 262143] range (18-bit max before the >>10 shift).
                if      (r < 0)      r = 0;
                else if (r > 262143) r = 262143;
                // The cap 262143 is 2^18 - 1, so the shifted value is at most 255. Example: y =
                // 219 and v = 127 give r = 261048 + 207518 = 468566, capped to 262143, which
                // shifts to 255.
                if      (g < 0)      g = 0;
                else if (g > 262143) g = 262143;
                if      (b < 0)      b = 0;
                else if (b > 262143) b = 262143;

                // Pack three output bytes (RGB) for this pixel and advance the Y index.
                rgb[3 * i]     = (byte)((r >> 10) & 0xff);
                rgb[3 * i + 1] = (byte)((g >> 10) & 0xff);
                rgb[3 * i + 2] = (byte)((b >> 10) & 0xff);
                // i runs over every pixel, so rgb must hold 3*width*height bytes: 921600 for
                // 640x480.
                i++;
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  Face-bounding-box calculation
    // ------------------------------------------------------------------ //

    /**
     * Computes an approximate face bounding rectangle from the left and right
     * eye landmark points. The heuristic uses the inter-ocular distance as a
     * proxy for face size and applies fixed proportional offsets around the
     * eye midpoint, then makes the box square.
     *
     * <p>The result is written into the {@code rect} parameter.
     *
     * @param f       {@link FSDK.FSDK_Features} with at least the left and right eye points
     * @param rect    output {@link FaceRect}; {@code left/top/right/bottom} are set
     * @return {@code 0} on success; {@code -4} if any arg is {@code null}
     */
    int computeFaceRect(FSDK.FSDK_Features f, FaceRect rect) {
        if ((f != null) && (rect != null)) {
            // Only features[0] and features[1] are read, so the array must hold at least two
            // points.
            FSDK.TPoint[] features = f.features;
            // features[0] = left eye, features[1] = right eye
            float lex = features[0].x;
            float ley = features[0].y;
            float rex = features[1].x;
            float rey = features[1].y;

            // Euclidean inter-ocular distance – a proxy for face width.
            int dist = (int) Math.pow((lex - rex) * (lex - rex) + (ley - rey) * (ley - rey), 0.5);
            // Example: eyes at (100,100) and (140,100) give dist 40 and centre (120,100). The box
            // is left 62, top 60, right 177, bottom 175, i.e. 115 square, so the squaring step
            // leaves it unchanged.
            double eyesCenterX = (lex + rex) / 2.0f;
            double eyesCenterY = (ley + rey) / 2.0f;

            // Offsets from the eye midpoint, each scaled by 0.9:
            //   left/right extend by 1.6× inter-ocular distance
            //   top extends 1.1× above the eye midpoint
            //   bottom extends 2.1× below the eye midpoint
            rect.left   = (int)(eyesCenterX - 1.6 * dist * 0.9);
            rect.top    = (int)(eyesCenterY - 1.1 * dist * 0.9);
            rect.right  = (int)(eyesCenterX + 1.6 * dist * 0.9);
            rect.bottom = (int)(eyesCenterY + 2.1 * dist * 0.9);

            // Make the box square by shrinking the larger dimension to the smaller one.
            int wi = rect.right - rect.left;
            int h  = rect.bottom - rect.top;
            // The int casts truncate, so sides can differ by a pixel before squaring.
            if (wi > h) {
                // Width is larger → shrink it to the height.
                rect.right  = rect.left + h;
            } else {
                // Height is larger (or equal) → shrink it to the width.
                rect.bottom = rect.top + wi;
            }

            return 0;
        } else return -4;
    }

    // ------------------------------------------------------------------ //
    //  Render loop – called by the Android framework
    // ------------------------------------------------------------------ //

    /**
     * Main rendering and fused recognition/liveness loop.
     *
     * <p>Called by the Android framework after every {@link #invalidate()}
     * call triggered by {@link VerifyCameraPreview}'s preview callback.
     *
     * <p>Processing pipeline per frame:
     * <ol>
     *   <li>Guard against null frames and paused state.</li>
     *   <li>Convert NV21 → RGB and upload to FSDK as an {@link FSDK.HImage}.</li>
     *   <li>Rotate the image in portrait mode, otherwise copy it.</li>
     *   <li>Feed the frame into the {@link #tracker} to get updated track IDs.</li>
     *   <li>Draw the checklist of enrolled staff, marking those in the attendance list in green.</li>
     *   <li>For each active track: draw bounding box, look up name via tracker.</li>
     *   <li>When a blink is detected ({@code blinkState == 3}), add the matched
     *       staff member to the attendance list.</li>
     *   <li>When all staff are in the list: set {@link StaffLandscapeVerify#verified}.</li>
     * </ol>
     *
     * @param canvas the canvas provided by the Android framework for drawing
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // 1 – Handle paused state.
        if (paused == 1) {
            // No frame is converted or fed to the tracker while paused; pausedDrawn records that a
            // draw saw the paused state.
            pausedDrawn = 1;
            super.onDraw(canvas);
            return;
        }

        // Process only when a frame has arrived and trackerIndex is -1.
        if (yuvBuffer != null && trackerIndex == -1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Scale the checklist text to ~2% of screen height.
            greenTextPaint.setTextSize(Math.round((float) height / 50));
            // A 1080-px-high canvas gives 1080/50 = 21.6, rounded to 22 px. This replaces the
            // density-based size set in the constructor.
            redTextPaint.setTextSize(Math.round((float) height / 50));

            // 2 – Convert NV21 → RGB.
            yuvToRgb(rgbBuffer, yuvBuffer, previewWidth, previewHeight);

            // 3 – Upload the RGB bytes to an FSDK HImage for SDK processing.
            FSDK.HImage img = new FSDK.HImage();
            FSDK.FSDK_IMAGEMODE template = new FSDK.FSDK_IMAGEMODE();
            template.mode = 1;  // 3 bytes per pixel, matching rgbBuffer
            // Rows are packed with no padding: a 640-px-wide frame has a stride of 1920 bytes.
            // previewWidth and previewHeight must match the buffers sized from the first frame.
            FSDK.LoadImageFromBuffer(img, rgbBuffer, previewWidth, previewHeight, 3 * previewWidth, template);

            FSDK.MirrorImage(img, false);

            // 4 – Determine the effective frame width after any 90° rotation.
            int resWidth  = previewWidth;
            FSDK.HImage resizedImg = new FSDK.HImage();
            // resizedImg is the destination of RotateImage90 or CopyImage below and is freed at
            // the end of every processed frame.
            FSDK.CreateEmptyImage(resizedImg);
            FSDK.CreateEmptyImage(emptyImage);

            // Rotate the FSDK image so it matches the portrait orientation of the preview.
            if (portrait) {
                // After a 90° turn the frame is previewHeight pixels wide. For a 640x480 preview
                // on a 1080-px-wide canvas, scale is 1080/480 = 2.25; in landscape it would be
                // 1080/640 = 1.6875.
                resWidth  = previewHeight;
                // This is the same CAM_CONFIG test VerifyCameraPreview uses to choose a camera, so
                // the rotation direction follows the camera that was opened.
                if (StaffLandscapeVerify.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                    FSDK.RotateImage90(img, -1, resizedImg);    // counter-clockwise for front cam
                } else {
                    FSDK.RotateImage90(img, 1, resizedImg);     // clockwise for back cam
                    FSDK.MirrorImage(resizedImg, true);
                }
            } else {
                FSDK.CopyImage(img, resizedImg);    // no rotation needed
            }

            // Image data now lives in resizedImg; the original can be freed.
            FSDK.FreeImage(img);

            // 5 – Compute the scale factor from frame width to canvas width.
            float scale = (float) width / resWidth;
            // Five slots match the fixed-size tracker arrays above; faceCount[0] tells how many
            // are filled.
            long[] resIDs = new long[5];
            long[] faceCount = new long[1];

            // 6 – Feed the frame into the FSDK tracker; results are written into resIDs/faceCount.
            FSDK.FeedFrame(tracker, 0, resizedImg, faceCount, resIDs);
            // The lock spans the checklist and all per-track work and is released only after
            // resizedImg is freed.
            lock.lock();

            // 7 – Draw the staff checklist; count how many enrolled staff are in the attendance list.
            int imgLen = 0;
            for (int i = 0; i < StaffLandscapeVerify.sampledAttendance.size(); i++) {
                String id = StaffLandscapeVerify.sampledAttendance.get(i).getStaffId();
                boolean check = false;
                for (int j = 0; j < StaffLandscapeVerify.multipleAttendance.size(); j++) {
                    // imgLen counts matching attendance entries, not distinct staff; two entries
                    // with the same staff ID count twice.
                    if ((String.valueOf(StaffLandscapeVerify.multipleAttendance.get(j).getUUID())).equalsIgnoreCase(StaffLandscapeVerify.sampledAttendance.get(i).getStaffId())) {
                        ++imgLen;
                        check = true;
                    }
                }
                // Red text = not yet in the list; green text = in the list.
                if (!check) {
                    // Row i sits at y = round(height/45)*i + 100. On a 1080-px-high canvas rows
                    // are 24 px apart and row 3 is at 172; x is round(width/7) + 100.
                    canvas.drawText(StaffLandscapeVerify.sampledAttendance.get(i).getColumn1(), (Math.round((float) width / 7) + 100), Math.round((float) height / 45) * i + 100, redTextPaint);
                } else {
                    canvas.drawText(StaffLandscapeVerify.sampledAttendance.get(i).getColumn1(), (Math.round((float) width / 7) + 100), Math.round((float) height / 45) * i + 100, greenTextPaint);
                }
                // All enrolled staff are in the attendance list.
                if (imgLen == StaffLandscapeVerify.sampledAttendance.size()) {
                    // verified is only ever set to true here. With an empty sampledAttendance the loop
                    // body does not run and verified is left as it was.
                    StaffLandscapeVerify.verified = true;
                }
            }

            // 8 – Reset all face rect slots before populating from the latest tracker snapshot.
            for (int i = 0; i < 5; ++i) {
                // Fresh rects every frame keep a box from an earlier frame out of a slot that now
                // has no face.
                faceRects[i] = new FaceRect();
                faceRects[i].left  = 0;
                faceRects[i].top   = 0;
                faceRects[i].right  = 0;
                faceRects[i].bottom = 0;
                trackIds[i] = resIDs[i];
            }

            // 9 – Process each active track: draw bounding box and name label.
            for (int i = 0; i < faceCount[0]; ++i) {
                // Get eye landmarks for this track so we can compute the face rect.
                FSDK.FSDK_Features features_ = new FSDK.FSDK_Features();
                FSDK.GetTrackerEyes(tracker, 0, trackIds[i], features_);
                computeFaceRect(features_, faceRects[i]);

                // Scale all coordinates from SDK-frame space to canvas space.
                faceRects[i].left  *= scale;
                faceRects[i].top   *= scale;
                faceRects[i].right  *= scale;
                faceRects[i].bottom *= scale;
                features_.features[0].x *= scale;   // left eye x
                features_.features[0].y *= scale;   // left eye y
                features_.features[1].x *= scale;   // right eye x
                features_.features[1].y *= scale;   // right eye y

                // Query the smile/eyes-open confidence for this track (used in liveness check).
                FSDK.GetTrackerFacialFeatures(tracker, 0, resIDs[i], featureSets[i]);
                String[] expression = new String[1];
                FSDK.GetTrackerFacialAttribute(tracker, 0, resIDs[i], "Expression", expression, 1024L);

                float[] v1 = new float[1];
                float[] v2 = new float[1];
                FSDK.GetValueConfidence(expression[0], "Smile",    v1);
                FSDK.GetValueConfidence(expression[0], "EyesOpen", v2);

                // Convert fractional confidence to integer percentage for the blink state machine.
                int smilePercentage   = (int) (v1[0] * 100);
                // The confidence is a fraction: 0.87 becomes 87, with the cast truncating.
                eyesOpenPercentage = (int) (v2[0] * 100);
                expressions[i] = String.format("Smile:%d%%\nEyes open:%d%%\n", smilePercentage, eyesOpenPercentage);

                // Load the blink state stored for this track.
                int[] trackBlink = trackBlinkStates.get(resIDs[i]);
                if (trackBlink == null) {
                    trackBlink = new int[2];
                    trackBlinkStates.put(resIDs[i], trackBlink);
                }
                blinkState = trackBlink[0];
                StaffLandscapeVerify.lowestEyesOpenPercent = trackBlink[1];

                // Manage the blink state machine:
                // Step 1: on reset, or when eyes-open drops below the stored value, store the current value.
                if (blinkState == 0 || StaffLandscapeVerify.lowestEyesOpenPercent > eyesOpenPercentage) {
                    // blinkState and lowestEyesOpenPercent are loaded from and stored back to the state
                    // kept for this track, so they persist across frames per face. lowestEyesOpenPercent
                    // holds the lowest eyes-open value seen since the last reset.
                    blinkState = 1;
                    StaffLandscapeVerify.lowestEyesOpenPercent = eyesOpenPercentage;
                }

                // Step 2: if eyes-open changed by more than BLINK_PERCENTAGE%, a blink occurred.
                if (blinkState == 1 && Math.abs(StaffLandscapeVerify.lowestEyesOpenPercent - eyesOpenPercentage) > Integer.parseInt(StaffLandscapeVerify.prefs.getPref("BLINK_PERCENTAGE"))) {
                    // Example with BLINK_PERCENTAGE 30: readings of 90, 85 and 20 store 20, and a
                    // next reading of 70 differs by 50 and marks a blink. The pref must hold an
                    // integer string for parseInt.
                    blinkState = 3; // state 3 = blink detected
                }
                trackBlink[0] = blinkState;
                trackBlink[1] = StaffLandscapeVerify.lowestEyesOpenPercent;

                // Vertical pixel gap between face bottom and the label text row (~22 dp).
                int LINE_SPACING = (int) (22 * StaffLandscapeVerify.density);

                // Draw the blue face bounding box.
                canvas.drawRect(
                        faceRects[i].left,
                        faceRects[i].top,
                        faceRects[i].right,
                        faceRects[i].bottom,
                        blueStrokePaint);

                // This skip also bypasses step 11, so a stored blinkState of 3 carries over to
                // this track's next frame.
                if (resIDs[i] == -1) continue;  // tracker returned no ID for this slot

                // 10 – Look up the enrolled identity for this track.
                String[] names = new String[1];
                // uuid stays empty when no enrolled entry matches this track.
                String uuid = "";
                FSDK.GetAllNames(tracker, resIDs[i], names, 1024L);
                if (names[0] != null && names[0].length() > 0) {
                    trackedNames = names[0];
                    try {
                        if (!(StaffLandscapeVerify.staffList == null || StaffLandscapeVerify.staffList.size() <= 0)) {
                            for (int j = 0; j < StaffLandscapeVerify.staffList.size(); j++) {
                                // A single name must equal the enrolled UUID. Otherwise each
                                // ";"-separated name must equal a sampledAttendance ID that also equals
                                // this enrolled UUID; e.g. "A;B" matches enrolled A only if A is
                                // in sampledAttendance. The loop does not stop early, so the last matching
                                // enrolled entry wins.
                                String id = String.valueOf(StaffLandscapeVerify.staffList.get(j).getUuid());
                                // Direct UUID match if there is no separator; otherwise compare each
                                // ";"-separated name with the staff IDs.
                                if (!trackedNames.contains(";") && id.equalsIgnoreCase(trackedNames)) {
                                    // Single match: record the name and UUID.
                                    matchedName = StaffLandscapeVerify.staffList.get(j).getName();
                                    uuid = String.valueOf(StaffLandscapeVerify.staffList.get(j).getUuid());
                                } else {
                                    String id_ = trackedNames;
                                    String[] ids = id_.split(";");
                                    for (int k = 0; k < ids.length; k++) {
                                        for (int l = 0; l < StaffLandscapeVerify.sampledAttendance.size(); l++) {

                                            if (id.equalsIgnoreCase(StaffLandscapeVerify.sampledAttendance.get(l).getStaffId()) && ids[k].equalsIgnoreCase(StaffLandscapeVerify.sampledAttendance.get(l).getStaffId())) {
                                                matchedName = StaffLandscapeVerify.staffList.get(j).getName();
                                                Log.e("IDS", "" + ids[k] + "\n" + id);
                                                uuid = id;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Check if this uuid is already in the attendance list.
                    boolean check = false;
                    // This match ignores case. The label switches from the prompt to the name once
                    // this track's UUID is recorded.
                    for (int j = 0; j < StaffLandscapeVerify.multipleAttendance.size(); j++) {
                        if (uuid.equalsIgnoreCase(StaffLandscapeVerify.multipleAttendance.get(j).getUUID())) {
                            check = true;
                        }
                    }

                    // Draw the label below the bounding box: prompt or matched name (green).
                    if (!check) {
                        canvas.drawText("Slowly Blink Your Eyes", Math.round((float) (faceRects[i].left + faceRects[i].right) / 2), Math.round(faceRects[i].bottom + LINE_SPACING), nameTextPaint);
                    } else {
                        canvas.drawText(matchedName, Math.round(faceRects[i].left + faceRects[i].right) / 2.0f, Math.round(faceRects[i].bottom + LINE_SPACING), nameTextPaint);
                    }
                }

                // 11 – Once a blink is detected, add the person to the attendance list.
                if (blinkState == 3) {
                    blinkState = 0; // reset so the next match requires a fresh blink
                    trackBlink[0] = 0;
                    boolean st = false;
                    for (int s = 0; s < StaffLandscapeVerify.multipleAttendance.size(); s++) {
                        if (StaffLandscapeVerify.multipleAttendance.get(s).getUUID().equals(uuid)) {
                            st = true;
                        }
                    }
                    // Only add if not already present.
                    if (!st && uuid.length() > 0) {
                        AttendanceMultiple record = new AttendanceMultiple();
                        record.setUUID(uuid);
                        record.setName(matchedName);
                        StaffLandscapeVerify.multipleAttendance.add(record);
                    }
                }
            }

            // 12 – Release the FSDK image and unlock.
            FSDK.FreeImage(resizedImg);
            FSDK.FreeImage(emptyImage);
            lock.unlock();
        }

        // Always call super.onDraw so the View framework finalises its own rendering pass.
        super.onDraw(canvas);
    }

}
