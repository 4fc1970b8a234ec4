/*
 * Shows the camera preview for face enrollment and passes its frames to a FaceEnrollView.
 * surfaceCreated opens the front camera when the CAM_CONFIG preference equals "front" ignoring
 * case, otherwise the back one. It also installs a callback that copies each preview frame into
 * the overlay's nv21Frame and asks the overlay to redraw. surfaceChanged then sets orientation,
 * preview size and focus and starts the preview once, and surfaceDestroyed removes the callback
 * and releases the camera. The flags isCameraCreated, isPreviewStarted and released link these
 * three callbacks so that each surface lifetime opens and starts the camera once.
 */
package com.calralio.riims.student.enrollment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    Context mContext;
    SurfaceHolder mHolder;
    FaceEnrollView mOverlay;
    Camera mCamera;
    boolean released;
    /**
     * Indices of the back (realCam) and front (frontCam) cameras found by the scan in
     * surfaceCreated; each stays 0 when no camera has that facing.
     */
    int realCam = 0;
    int frontCam = 0;
    boolean isCameraCreated = false;
    boolean isPreviewStarted = false;


    CameraPreview(Context context, FaceEnrollView overlay) {
        super(context);
        mContext = context;
        mOverlay = overlay;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Nothing is configured when opening the camera failed in surfaceCreated.
        if (mCamera == null) {
            return;
        }

        Parameters parameters = mCamera.getParameters();
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            mCamera.setDisplayOrientation(90);
            // Portrait rotates the display by 90 degrees and marks the overlay as rotated; nothing
            // in this class sets isRotated back to false.
            mOverlay.isRotated = true;
        } else {
            parameters.set("orientation", "landscape");
            mCamera.setDisplayOrientation(0);
        }

        List<Size> supportedSizes = parameters.getSupportedPreviewSizes();

        ActivityManager actManager = (ActivityManager) mContext.getSystemService("activity");
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem / 1048576L;

        // The first supported size is taken as it is, with no search; a zero area leaves the
        // camera's current preview size.
        int bestHeight = supportedSizes.get(0).height;
        int bestWidth = supportedSizes.get(0).width;
        // An exception from setParameters is swallowed, so the preview still starts with whatever
        // settings the camera kept.
        try {
            if (bestHeight * bestWidth > 0) {
                parameters.setPreviewSize(bestWidth, bestHeight);
            }
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        } catch (Exception e) {

        }

        // surfaceChanged can run several times for one surface; the flag starts the preview only
        // on the first call.
        if (!isPreviewStarted) {
            mCamera.startPreview();
            isPreviewStarted = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A second creation before surfaceDestroyed keeps the camera that is already open.
        if (isCameraCreated == true) {
            return;
        }
        isCameraCreated = true;
        released = false;

        Camera.CameraInfo info = new Camera.CameraInfo();
        boolean hasFrontCam = false;

        // When several cameras share a facing, the last index wins; the static hasBackCamera is
        // only ever set to true here.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                realCam = i;
                StudentFaceEnroll.hasBackCamera = true;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCam = i;
                hasFrontCam = true;
            }
        }

        try {
        if (StudentFaceEnroll.preferences.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
            if (hasFrontCam) {
                mCamera = Camera.open(frontCam);
            }
        } else {
            if (StudentFaceEnroll.hasBackCamera)
                mCamera = Camera.open(realCam);
        }

            // When the chosen facing is absent, mCamera is still null, so this call throws and the
            // catch shows the dialog.
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(new android.hardware.Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // released drops frames that arrive after surfaceDestroyed.
                    if (mOverlay == null || released)
                        return;

                    // Buffers are allocated on the first frame only, sized from the preview size.
                    // rgbFrame holds 3 bytes per pixel, e.g. 640×480×3 = 921600.
                    if (mOverlay.nv21Frame == null) {
                        Camera.Parameters parameters = camera.getParameters();
                        mOverlay.previewWidth = parameters.getPreviewSize().width;
                        mOverlay.previewHeight = parameters.getPreviewSize().height;
                        mOverlay.rgbFrame = new byte[mOverlay.previewWidth * 3 * mOverlay.previewHeight];
                        mOverlay.nv21Frame = new byte[data.length];
                    }

                    System.arraycopy(data, 0, mOverlay.nv21Frame, 0, data.length);
                    mOverlay.invalidate();
                }
            });

        } catch (Exception exception) {
            new AlertDialog.Builder(mContext)
                    .setMessage("Cannot open camera")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            // Pressing Ok ends the whole app process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .show();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        released = true;
        if (mCamera != null) {
            // The callback is removed before stop and release, so no frame from a released camera
            // reaches the overlay.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Clearing both flags lets the next surface reopen the camera and restart the preview.
        isCameraCreated = false;
        isPreviewStarted = false;
    }
}
