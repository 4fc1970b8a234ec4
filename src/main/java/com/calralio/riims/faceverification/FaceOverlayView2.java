/*
 * Draws a face-check overlay on a camera preview and records which students it has recognised.
 * Each onDraw turns the latest NV21 frame into 24-bit RGB, loads it as an FSDK image, mirrors it
 * and then rotates or copies it, and feeds it to the tracker. It then lists every student in
 * FaceRecognitionBlinkVerify.sampledList in green or red, draws a box for each tracked face,
 * checks the face's Liveness attribute, and adds students whose ids match the tracker's names to
 * the shared matchedList. Before a frame is drawn, callers must set tracker, frameData, rgbBuffer,
 * frameWidth and frameHeight; suspended and selectedIndex can stop drawing.
 */
package com.calralio.riims.faceverification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.View;
import android.widget.Toast;

import com.calralio.riims.school.attendance.single.FaceRect;
import com.luxand.FSDK;

import es.dmoral.toasty.Toasty;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class FaceOverlayView2 extends View {

    Context context;

    Paint knownTextPaint;
    Paint nameTextPaint;
    Paint livenessTextPaint;
    Paint faceBoxPaint;
    Paint knownBoxPaint;
    Paint unknownTextPaint;

    /**
     * Fed a fresh image on each processed draw; names and eye positions are read back from it by
     * tracker id.
     */
    public FSDK.HTracker tracker;
    /**
     * Size of frameData in pixels; both the NV21 conversion and the RGB stride of frameWidth * 3
     * depend on it.
     */
    int frameWidth, frameHeight;
    final FSDK.FSDK_Features[] features = new FSDK.FSDK_Features[2];

    /**
     * When onDraw skips a frame for this reason it sets suspendedDrawn to 1, so other code can
     * tell that a suspended pass has happened.
     */
    int suspended; // when 1, frames are not drawn
    int suspendedDrawn;

    /**
     * frameData holds one NV21 frame; rgbBuffer must hold at least frameWidth * frameHeight * 3
     * bytes, since only frameData is null-checked before conversion.
     */
    byte[] frameData;
    byte[] rgbBuffer;

    /**
     * When true, the rotated image is frameHeight pixels wide, and that width is used to scale
     * face boxes to the view.
     */
    boolean needsRotation;  // if the image needs to be rotated
    /**
     * Sized two because the tracker id array passed to FeedFrame has two slots, so at most two
     * faces are boxed per frame.
     */
    final FaceRect[] faceBoxes = new FaceRect[2];
    final long[] trackerIds = new long[2];
    /**
     * Held from just after the tracker is fed until the rotated image is freed, covering the name
     * list, matchedList updates and face boxes.
     */
    final Lock drawLock = new ReentrantLock();

    /**
     * Filled with the tracker's Liveness attribute string; GetValueConfidence then parses its
     * confidence into livenessConfidence.
     */
    final String[] attributeValues = new String[1];
    final float[] livenessConfidence = new float[1];


    int selectedIndex = -1; // frames are only processed while this is -1

    public FaceOverlayView2(Context context) {
        super(context);
        for (int i = 0; i < features.length; ++i)
            features[i] = new FSDK.FSDK_Features();

        suspended = 0;
        suspendedDrawn = 0;
        needsRotation = false;
        this.context = context;

        knownTextPaint = new Paint();
        knownTextPaint.setStyle(Style.FILL);
        knownTextPaint.setColor(Color.GREEN);
        knownTextPaint.setTextSize(25 * FaceRecognitionBlinkVerify.displayDensity);
        knownTextPaint.setTextAlign(Align.CENTER);

        nameTextPaint = new Paint();
        nameTextPaint.setStyle(Style.FILL);
        nameTextPaint.setColor(Color.GREEN);
        nameTextPaint.setTextSize(25 * FaceRecognitionBlinkVerify.displayDensity);
        nameTextPaint.setTextAlign(Align.CENTER);

        livenessTextPaint = new Paint();
        livenessTextPaint.setStyle(Style.FILL);
        livenessTextPaint.setColor(Color.BLUE);
        livenessTextPaint.setTextSize(25 * FaceRecognitionBlinkVerify.displayDensity);
        livenessTextPaint.setTextAlign(Align.CENTER);


        faceBoxPaint = new Paint();
        faceBoxPaint.setStyle(Style.STROKE);
        faceBoxPaint.setStrokeWidth(8);
        faceBoxPaint.setColor(Color.BLUE);
        faceBoxPaint.setTextSize(25 * FaceRecognitionBlinkVerify.displayDensity);

        knownBoxPaint = new Paint();
        knownBoxPaint.setStyle(Style.STROKE);
        knownBoxPaint.setStrokeWidth(10);
        knownBoxPaint.setColor(Color.GREEN);
        knownBoxPaint.setTextSize(25 * FaceRecognitionBlinkVerify.displayDensity);

        unknownTextPaint = new Paint();
        unknownTextPaint.setStyle(Style.FILL);
        unknownTextPaint.setColor(Color.RED);
        unknownTextPaint.setTextSize(25 * FaceRecognitionBlinkVerify.displayDensity);
        unknownTextPaint.setTextAlign(Align.CENTER);

        frameData = null;
        rgbBuffer = null;
    }

    /*
     * Converts an NV21 frame to packed 24-bit RGB using fixed-point arithmetic.
     */
    public static void convertNv21ToRgb(byte[] rgbBuffer, byte[] nv21, int width, int height) {
        // NV21 stores a full Y plane of width * height bytes, followed by interleaved V,U pairs at
        // half resolution both across and down. The loop assumes an even width.
        final int frameSize = width * height;
        int yp = 0;
        int uvp = 0;
        int yy, u = 0, v = 0;
        int y1192;
        int r, g, b;

        for (int j = 0; j < height; ++j) {
            // Rows j and j+1 share one chroma row, so rows 0 and 1 both read from offset
            // frameSize.
            final int table = j >> 1;
            uvp = frameSize + table * width;
            u = 0;
            v = 0;

            for (int i = 0; i < width; ++i, ++yp) {
                // Luma starts at 16 in video range; values below that are clamped to black.
                yy = (nv21[yp] & 255) - 16;
                if (yy < 0)
                    yy = 0;
                // Even columns read a new V then U pair (NV21 order), and odd columns reuse it.
                if ((i & 1) == 0) {
                    v = (nv21[uvp++] & 255) - 128;
                    u = (nv21[uvp++] & 255) - 128;
                }

                // These are the BT.601 YUV-to-RGB factors scaled by 1024. Example: yy=100 with
                // u=v=0 gives 119200, which is 116 after the shift.
                y1192 = 1192 * yy;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                // 262143 is 2^18-1, so each channel is 0..255 after the shift right by 10.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                // yp counts pixels over the whole image, so each pixel's RGB triple starts at
                // yp*3.
                int rgbIndex = yp * 3;
                rgbBuffer[rgbIndex] = (byte) ((r >> 10) & 0xff); // Red channel
                rgbBuffer[rgbIndex + 1] = (byte) ((g >> 10) & 0xff); // Green channel
                rgbBuffer[rgbIndex + 2] = (byte) ((b >> 10) & 0xff); // Blue channel

            }
        }
    }

    // Computes a square face box from the two eye positions
    int computeFaceBox(FSDK.FSDK_Features features, FaceRect faceBox) {
        if (features == null || faceBox == null)
            return -4;

        float x1 = features.features[0].x;
        float y1 = features.features[0].y;
        float x2 = features.features[1].x;
        float y2 = features.features[1].y;

        // Eye distance in the image's pixels, truncated to an int.
        int eyeDist = (int) Math.pow((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1), 0.5);

        // Example: eyes at (100,100) and (140,100) give eyeDist=40. The box is then left 62,
        // right 177, top 60, bottom 175. The longer side is cut below to make it square.
        faceBox.left = (int) (((x1 + x2) / 2) - 1.6 * eyeDist * 0.9);
        faceBox.top = (int) (((y1 + y2) / 2) - 1.1 * eyeDist * 0.9);
        faceBox.right = (int) (((x1 + x2) / 2) + 1.6 * eyeDist * 0.9);
        faceBox.bottom = (int) (((y1 + y2) / 2) + 2.1 * eyeDist * 0.9);


        // Whichever side is longer is cut to match the shorter one; equal sides are left
        // unchanged.
        if (faceBox.right - faceBox.left > faceBox.bottom - faceBox.top)
            faceBox.right = faceBox.left + faceBox.bottom - faceBox.top;
        else
            faceBox.bottom = faceBox.top + faceBox.right - faceBox.left;

        return 0;
    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Skips all frame work; suspendedDrawn records that this happened.
        if (suspended == 1) {
            suspendedDrawn = 1;
            super.onDraw(canvas);
            return;
        }

        // With no frame yet, or once an index has been selected, nothing is processed or drawn.
        if (frameData == null || selectedIndex != -1) {
            super.onDraw(canvas);
            return;
        }


        int viewWidth = canvas.getWidth();
        int viewHeight = canvas.getHeight();

        // Example: a 1000 px tall canvas gives 20 px text, replacing the density-based size set in
        // the constructor.
        knownTextPaint.setTextSize(Math.round((float) viewHeight / 50));
        unknownTextPaint.setTextSize(Math.round((float) viewHeight / 50));


        convertNv21ToRgb(rgbBuffer, frameData, frameWidth, frameHeight);

        FSDK.HImage FSDKImage = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE imageMode = new FSDK.FSDK_IMAGEMODE();
        imageMode.mode = FSDK.FSDK_IMAGEMODE.FSDK_IMAGE_COLOR_24BIT;
        // The stride frameWidth * 3 matches the packed three-byte pixels written above.
        FSDK.LoadImageFromBuffer(FSDKImage, rgbBuffer, frameWidth, frameHeight, frameWidth * 3, imageMode);

        FSDK.MirrorImage(FSDKImage, false);


        FSDK.HImage imageRotated = new FSDK.HImage();
        FSDK.CreateEmptyImage(imageRotated);

        int dx = frameWidth;

        // Front and other cameras are rotated in opposite directions, and the non-front image gets
        // an extra mirror.
        if (needsRotation) {
            dx = frameHeight;
            if (FaceRecognitionBlinkVerify.preferences2.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                FSDK.RotateImage90(FSDKImage, -1, imageRotated);
            } else {
                FSDK.RotateImage90(FSDKImage, 1, imageRotated);
                FSDK.MirrorImage(imageRotated, true);
            }
        } else {
            FSDK.CopyImage(FSDKImage, imageRotated);
        }
        // The source image is no longer needed once it has been rotated or copied; imageRotated is
        // freed at the end.
        FSDK.FreeImage(FSDKImage);

        // Maps tracker coordinates to view pixels. Example: viewWidth 1080 and dx 480 give k =
        // 2.25.
        float k = 1.0f * viewWidth / dx;

        long[] IDs = new long[2];
        long[] faceCount = new long[1];
        FSDK.FeedFrame(tracker, 0, imageRotated, faceCount, IDs);

        drawLock.lock();

        // Lists students down the screen at x = round(w/7)+100 and y = round(h/45)*i+100 (h=900
        // gives 100, 120, 140...), in green when their id is in matchedList, compared
        // case-insensitively. rootDir ends up holding the last student's id.
        for (int i = 0; i < FaceRecognitionBlinkVerify.sampledList.size(); i++) {
            FaceRecognitionBlinkVerify.rootDir = FaceRecognitionBlinkVerify.sampledList.get(i).getStudent_id();

            boolean matched = false;
            for (int j = 0; j < FaceRecognitionBlinkVerify.matchedList.size(); j++) {
                if (FaceRecognitionBlinkVerify.matchedList.get(j).getStudent_id().equalsIgnoreCase(FaceRecognitionBlinkVerify.sampledList.get(i).getStudent_id())) {
                    matched = true;
                }
            }
            if (!matched) {
                canvas.drawText(FaceRecognitionBlinkVerify.sampledList.get(i).getName(), Math.round((float) viewWidth / 7) + 100, Math.round((float) viewHeight / 45) * i + 100, unknownTextPaint);
            } else {
                canvas.drawText(FaceRecognitionBlinkVerify.sampledList.get(i).getName(), Math.round((float) viewWidth / 7) + 100, Math.round((float) viewHeight / 45) * i + 100, knownTextPaint);
            }
        }

        // Once set, allVerified is never set back to false here.
        if (FaceRecognitionBlinkVerify.sampledList.size() == FaceRecognitionBlinkVerify.matchedList.size()) {
            FaceRecognitionBlinkVerify.allVerified=true;
        }
        // Boxes are cleared and ids copied for both slots every frame, even when fewer faces are
        // found.
        for (int i = 0; i < 2; ++i) {
            faceBoxes[i] = new FaceRect();
            faceBoxes[i].left = 0;
            faceBoxes[i].top = 0;
            faceBoxes[i].right = 0;
            faceBoxes[i].bottom = 0;
            trackerIds[i] = IDs[i];
        }

        // faceCount[0] bounds a loop over arrays of length two.
        for (int i = 0; i < (int) faceCount[0]; ++i) {
            FSDK.FSDK_Features eyes = new FSDK.FSDK_Features();

            FSDK.GetTrackerEyes(tracker, 0, trackerIds[i], eyes);

            computeFaceBox(eyes, faceBoxes[i]);

            // These are int fields multiplied by a float, so each compound assignment truncates.
            // Example: 62 * 2.25 = 139.5 becomes 139.
            faceBoxes[i].left *= k;
            faceBoxes[i].top *= k;
            faceBoxes[i].right *= k;
            faceBoxes[i].bottom *= k;

            String text = "";
            int textShift = (int) (22 * FaceRecognitionBlinkVerify.displayDensity);

            // Every tracked face gets a box, whatever its liveness or identity.
            canvas.drawRect(faceBoxes[i].left, faceBoxes[i].top, faceBoxes[i].right, faceBoxes[i].bottom, faceBoxPaint);

            boolean isLive = true;

            if (IDs[i] != -1) {

                // A nonzero return means no Liveness value is available yet, so the face is
                // treated as not live for this frame.
                if (FSDK.GetTrackerFacialAttribute(tracker, 0, trackerIds[i], "Liveness", attributeValues, 1024) != 0) {
                    canvas.drawText("Checking for Liveness !!", Math.round(faceBoxes[i].left + faceBoxes[i].right) / 2f, Math.round(faceBoxes[i].bottom + textShift), livenessTextPaint);
                    isLive = false;
                } else {
                    FSDK.GetValueConfidence(attributeValues[0], "Liveness", livenessConfidence);
                    // Only confidence above 0.6 counts as live; otherwise an error toast is shown
                    // on each such frame.
                    if (livenessConfidence[0] > 0.6) {
                        isLive = true;
                    } else {
                        Toasty.error(context,"Spoof Detected !!",Toast.LENGTH_SHORT).show();
                        isLive = false;
                    }
                }


                String[] names = new String[1];
                // The tracker may hold several names for one id, joined by semicolons; each name
                // is compared with student ids.
                FSDK.GetAllNames(tracker, IDs[i], names, 1024);
                if (names[0] != null && names[0].length() > 0 && isLive) {

                    // If a name matches a student, that student is added to matchedList once,
                    // since contains guards against repeats, and their name becomes the label. If
                    // nothing matches, text stays empty.
                    if (!names[0].contains(";")) {

                        for (int j = 0; j < FaceRecognitionBlinkVerify.sampledList.size(); j++) {
                            if (String.valueOf(FaceRecognitionBlinkVerify.sampledList.get(j).getStudent_id()).equalsIgnoreCase(names[0])) {
                                if (!FaceRecognitionBlinkVerify.matchedList.contains(FaceRecognitionBlinkVerify.sampledList.get(j))) {
                                    FaceRecognitionBlinkVerify.matchedList.add(FaceRecognitionBlinkVerify.sampledList.get(j));
                                    text = FaceRecognitionBlinkVerify.sampledList.get(j).getName();
                                } else
                                    text = FaceRecognitionBlinkVerify.sampledList.get(j).getName();
                            }
                        }
                    } else {
                        // When several ids match, the label shows the name of the last one that
                        // matched.
                        String studentid[] = names[0].split(";");
                        for (String value : studentid) {
                            for (int k1 = 0; k1 < FaceRecognitionBlinkVerify.sampledList.size(); k1++) {
                                if (String.valueOf(FaceRecognitionBlinkVerify.sampledList.get(k1).getStudent_id()).equalsIgnoreCase(value)) {
                                    if (!FaceRecognitionBlinkVerify.matchedList.contains(FaceRecognitionBlinkVerify.sampledList.get(k1))) {
                                        FaceRecognitionBlinkVerify.matchedList.add(FaceRecognitionBlinkVerify.sampledList.get(k1));
                                        text = FaceRecognitionBlinkVerify.sampledList.get(k1).getName();
                                    } else
                                        text = FaceRecognitionBlinkVerify.sampledList.get(k1).getName();
                                }
                            }
                        }
                    }
                    // The label is centred under the box and dropped by textShift pixels.
                    canvas.drawText(text, Math.round(faceBoxes[i].left + faceBoxes[i].right) / 2f, Math.round(faceBoxes[i].bottom + textShift), nameTextPaint);
                }

            }
        }

        // The rotated image is freed while the lock is still held, before releasing it.
        FSDK.FreeImage(imageRotated);

        drawLock.unlock();

        super.onDraw(canvas);
    }
}
