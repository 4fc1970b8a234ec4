package com.calralio.riims;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Draws NV21 camera preview frames holding faces the way the face SDK stand-in sees them (its top
 * comment): a dark background, each face a box whose block pattern is its identity, its contrast its
 * liveness, and a darker eye band a blink. Boxes are given in the image the SDK receives.
 */
public final class FaceFrames {
    /** How the app turns the frame into the SDK's image: front camera portrait, or landscape. */
    public enum Camera { FRONT_PORTRAIT, LANDSCAPE }

    public static final class Face {
        final int x, y, size, identity;
        boolean live = true, eyesOpen = true;

        public Face(int identity, int x, int y, int size) {
            this.identity = identity;
            this.x = x;
            this.y = y;
            this.size = size;
        }

        public Face spoof() {
            live = false;
            return this;
        }

        public Face eyesClosed() {
            eyesOpen = false;
            return this;
        }

        int luminance(int dx, int dy) {
            int row = dy * 100 / size;
            if (row >= 25 && row < 45) {
                return eyesOpen ? 235 : 90;
            }
            int cell = (dy * 8 / size) * 8 + dx * 8 / size;
            boolean bright = ((Integer.rotateLeft(identity * 0x9E3779B1, cell) ^ cell * 0x5bd1e995) & 4) != 0;
            return live ? (bright ? 235 : 110) : (bright ? 170 : 150);
        }
    }

    private FaceFrames() {
    }

    /** An NV21 frame of frameWidth x frameHeight (the camera's preview size) with the faces drawn. */
    public static byte[] frame(Camera camera, int frameWidth, int frameHeight, Face... faces) {
        byte[] nv21 = new byte[frameWidth * frameHeight * 3 / 2];
        Arrays.fill(nv21, 0, frameWidth * frameHeight, (byte) 30);
        Arrays.fill(nv21, frameWidth * frameHeight, nv21.length, (byte) 128);
        for (Face face : faces) {
            for (int dy = 0; dy < face.size; dy++) {
                for (int dx = 0; dx < face.size; dx++) {
                    int x = face.x + dx, y = face.y + dy;
                    int column = camera == Camera.FRONT_PORTRAIT ? y : frameWidth - 1 - x;
                    int row = camera == Camera.FRONT_PORTRAIT ? x : y;
                    nv21[row * frameWidth + column] = (byte) face.luminance(dx, dy);
                }
            }
        }
        return nv21;
    }

    /** Hands front-portrait frames with the face (none: an empty scene) to the preview callback, the overlay drawing each. */
    public static void show(android.hardware.Camera camera, View overlay, Face face, int frames) {
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            shadowOf(camera).invokePreviewCallback(face == null ? frame(Camera.FRONT_PORTRAIT, size.width, size.height)
                    : frame(Camera.FRONT_PORTRAIT, size.width, size.height, face));
            overlay.draw(canvas);
        }
    }
}
