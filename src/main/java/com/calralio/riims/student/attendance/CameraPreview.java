/*
 * Runs a camera preview on this SurfaceView and copies every preview frame into the shared
 * FaceOverlayView, which is redrawn after each copy. The surface callbacks drive the whole
 * lifecycle: surfaceCreated picks and opens a camera and installs the frame callback,
 * surfaceChanged sets orientation, preview size and focus and starts the preview once, and
 * surfaceDestroyed tears it all down. The destroyed and previewStarted flags are the state shared
 * between these callbacks, and the front/back choice comes from the "CAM_CONFIG" preference held
 * by StudentFaceAttendance.
 */
package com.calralio.riims.student.attendance;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder holder;
    Camera camera;
    FaceOverlayView overlay;
    Context context;
    /**
     * Both ids default to 0; surfaceCreated overwrites them, keeping the last camera of each
     * facing (e.g. cameras 0 and 2 both back gives backCameraId 2).
     */
    int frontCameraId = 0;
    int backCameraId = 0;
    /**
     * Read by the preview callback to stop copying frames once the surface is gone.
     */
    boolean destroyed;

    CameraPreview(Context context, FaceOverlayView overlay_) {
        super(context);
        this.context = context;
        overlay = overlay_;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Does nothing when surfaceCreated failed to open a camera, so no parameters are touched on a
     * null camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }

        // Make the camera image show in 90 degrees to the portrait mode
        Camera.Parameters parameters = camera.getParameters();

        // Any orientation other than landscape, including an undefined one, takes the portrait
        // path and marks the overlay as portrait.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");

            camera.setDisplayOrientation(90);
            overlay.portrait = true;
        } else {
            parameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }
        List<android.hardware.Camera.Size> cs = parameters.getSupportedPreviewSizes();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        long memSizeMb = memInfo.totalMem / 0x100000L;

        // Only the first entry of the supported list is used: if it is 1920x1080, firstPixels is
        // 2073600 and that size is applied.
        int firstHeight = cs.get(0).height;
        int firstWidth = cs.get(0).width;
        int firstPixels = firstHeight * firstWidth;
        // A rejected focus mode or size makes setParameters throw; the catch swallows it and the
        // preview still starts with the camera's current parameters.
        try {
            //  Set the camera preview size
            if (firstPixels > 0) {
                parameters.setPreviewSize(firstWidth, firstHeight);
            }
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);

        } catch (Exception ex) {
        }

        // Important: Call startPreview() to start updating the preview
        // surface. Preview must be started before you can take a picture.
        if (!previewStarted) {
            camera.startPreview();
            // The flag keeps repeated surfaceChanged calls from restarting the preview;
            // surfaceDestroyed clears it.
            previewStarted = true;
        }
    }

    private boolean previewStarted = false;

    public void surfaceCreated(SurfaceHolder holder) {
        destroyed = false;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        boolean hasFrontCamera = false;
        // Scans every camera once, setting the static hasBackCamera that StudentFaceAttendance
        // reads and a local front-camera flag.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                StudentFaceAttendance.hasBackCamera = true;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
                hasFrontCamera = true;
            }
        }

        try {
            // "front" in any letter case selects the front camera; every other value selects the
            // back one.
            if (StudentFaceAttendance.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                if (hasFrontCamera) {
                    // If the wanted facing is absent, camera stays null, the next call throws, and
                    // the catch below shows the exit dialog.
                    camera = Camera.open(frontCameraId);
                }
            } else {
                if (StudentFaceAttendance.hasBackCamera) {
                    camera = Camera.open(backCameraId);
                }
            }

            // The Surface has been created, acquire the camera and tell it where
            // to draw.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                public void onPreviewFrame(final byte[] data, final Camera camera) {
                    if (overlay != null && !destroyed) {
                        // The first frame sizes the buffers: a 640x480 preview gives a 921600-byte
                        // pixelBuffer (three bytes per pixel). Later frames reuse them, so the
                        // preview size is assumed not to change.
                        if (overlay.frameData == null) {
                            Camera.Parameters parameters = camera.getParameters();
                            overlay.frameWidth = parameters.getPreviewSize().width;
                            overlay.frameHeight = parameters.getPreviewSize().height;

                            overlay.pixelBuffer = new byte[overlay.frameWidth * 3 * overlay.frameHeight];
                            overlay.frameData = new byte[data.length];
                        }
                        // The frame is copied because the camera may reuse its own byte array for
                        // the next frame.
                        System.arraycopy(data, 0, overlay.frameData, 0, data.length);

                        overlay.invalidate();
                    }

                }
            });

        } catch (Exception exception) {
            // Choosing Ok kills the whole process rather than just closing the activity.
            new AlertDialog.Builder(context).setMessage("Cannot open camera").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Process.killProcess(Process.myPid());
                }
            }).show();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            return;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyed = true;
        previewStarted = false;
        // Surface will be destroyed when we return, so stop the preview.
        // Call stopPreview() to stop updating the preview surface.
        if (camera != null) {
            // Clearing the callback first keeps frames from reaching the overlay while the camera
            // is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
