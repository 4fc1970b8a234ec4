/*
 * Shows a live camera preview on a SurfaceView and copies each preview frame into a
 * CameraTrackerView for drawing. The surface callbacks drive the lifecycle: surfaceCreated picks
 * and opens a front or back camera and installs the frame callback, surfaceChanged sets
 * orientation, preview size and focus and starts the preview, and surfaceDestroyed stops and
 * releases the camera. The cameraStarted and previewStarted flags stop the open and the start from
 * repeating until a destroy resets them, and frameStopped halts frame copying as soon as the
 * surface goes away.
 */
package com.calralio.riims.faceverification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder mHolder;
    Context context;
    Camera camera;
    CameraTrackerView drawView;
    boolean frameStopped;
    boolean cameraStarted = false;
    int backCameraId = 0;
    int frontCameraId = 0;
    boolean previewStarted = false;

    CameraPreview(Context _context, CameraTrackerView _drawView) {
        super(_context);

        context = _context;
        drawView = _drawView;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // surfaceChanged can run after surfaceCreated failed to open a camera, and then there is
        // nothing to configure.
        if (camera == null)
            return;

        Camera.Parameters parameters = camera.getParameters();
        // Any orientation other than landscape is treated as portrait, so the preview is rotated
        // 90 degrees and drawView is marked portrait; the landscape branch leaves
        // drawView.isPortrait as it was.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
            drawView.isPortrait = true;
        } else {
            parameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.totalMem / 1048576L;

        // The first supported size is taken as listed, and its area only guards setPreviewSize, so
        // a zero-sized entry leaves the camera's current preview size.
        int reqH = sizes.get(0).height;
        int reqW = sizes.get(0).width;
        int resolution = reqH * reqW;

        // If the camera rejects these parameters the exception is ignored, and the preview still
        // starts with its previous settings.
        try {
            if (resolution > 0) parameters.setPreviewSize(reqW, reqH);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            camera.setParameters(parameters);
        } catch (Exception e) {
        }

        // The preview starts only on the first surfaceChanged after a create; later size changes
        // only reapply the parameters.
        if (!previewStarted) {
            camera.startPreview();
            previewStarted = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Stops a second open if the surface is created again before surfaceDestroyed has reset
        // this flag.
        if (cameraStarted) return;
        cameraStarted = true;
        frameStopped = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        boolean frontCam = false;
        // Each facing keeps the last matching index, and processingFlag is raised whenever any
        // back camera exists; that flag gates the back-camera open below.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                FaceRecognitionBlinkIdentify.processingFlag = true;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
                frontCam = true;
            }
        }

        try {
        // A CAM_CONFIG of front opens the front camera only if one was found; when no camera gets
        // opened, camera stays null and setPreviewDisplay throws into the catch, which shows the
        // error dialog.
        if (FaceRecognitionBlinkIdentify.sharedPref.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
            if (frontCam) {
                camera = Camera.open(frontCameraId);
            }
        } else if (FaceRecognitionBlinkIdentify.processingFlag) {
            camera = Camera.open(backCameraId);
        }

            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {

                    if ((drawView == null) || (frameStopped)) return;

                    // allocate frame buffers on the first frame
                    if (drawView.frameData == null) {
                        // Sizes come from the camera's current preview size, and the RGB buffer
                        // holds 3 bytes per pixel, e.g. 640 by 480 gives 921600 bytes; frameData
                        // takes the first frame's length and later frames are copied at their own
                        // length.
                        Camera.Parameters parameters = camera.getParameters();
                        drawView.frameWidth = parameters.getPreviewSize().width;
                        drawView.frameHeight = parameters.getPreviewSize().height;
                        drawView.rgbBuffer = new byte[drawView.frameWidth * 3 * drawView.frameHeight];
                        drawView.frameData = new byte[data.length];
                    }

                    // Each frame is copied into drawView's own buffer, and invalidate has the view
                    // redraw from that copy.
                    System.arraycopy(data, 0, drawView.frameData, 0, data.length);
                    drawView.invalidate();
                }
            });

        } catch (Exception exception) {
            new AlertDialog.Builder(context)
                    .setMessage("Cannot open camera")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid()); // exit
                        }
                    }).show();

            // Releases a camera that opened before the failure, since the dialog by itself does
            // not free it.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Set first so frames arriving during teardown are dropped; the callback is then cleared
        // before stopPreview and release.
        frameStopped = true;

        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // Resetting both flags lets the next surfaceCreated reopen the camera and the next
        // surfaceChanged start the preview again.
        cameraStarted = false;
        previewStarted = false;
    }

}
