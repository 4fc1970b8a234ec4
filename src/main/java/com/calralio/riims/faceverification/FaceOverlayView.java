package com.calralio.riims.faceverification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Camera layer of the verify screen: a surface that opens the camera chosen by CAM_CONFIG, copies
 * each preview frame into faceView.frameData and asks faceView to redraw. In portrait it sets
 * faceView.needsRotation so the frames are turned upright before tracking.
 */
class FaceOverlayView extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder mHolder;
    Context context;
    Camera camera;
    FaceOverlayView2 faceView;
    boolean frameStopped;
    boolean cameraStarted = false;
    boolean hasBackCamera = false;
    int backCameraId = 0;
    int frontCameraId = 0;
    boolean previewStarted = false;

    FaceOverlayView(Context _context, FaceOverlayView2 _faceView) {
        super(_context);

        context = _context;
        faceView = _faceView;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // camera is null when surfaceCreated could not open one.
        if (camera == null)
            return;

        Camera.Parameters parameters = camera.getParameters();
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
            faceView.needsRotation = true;
        } else {
            parameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        int reqH = sizes.get(0).height;
        int reqW = sizes.get(0).width;

        try {
            // The first size reported by the camera is used. If setParameters throws, the error is
            // ignored and the earlier parameters stay.
            if (reqH * reqW > 0) parameters.setPreviewSize(reqW, reqH);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            camera.setParameters(parameters);
        } catch (Exception e) {
        }

        // surfaceChanged can fire repeatedly; the preview starts only once per surface.
        if (!previewStarted) {
            camera.startPreview();
            previewStarted = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (cameraStarted) return;
        cameraStarted = true;
        frameStopped = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        boolean frontCam = false;
        // When several cameras share a facing, the last one found wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                hasBackCamera = true;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
                frontCam = true;
            }
        }

        try {
            // A CAM_CONFIG of "front" picks the front camera, anything else the back one. If that
            // camera is absent, camera stays null and the call below lands in the error dialog.
            if (FaceRecognitionBlinkVerify.preferences2.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                if (frontCam) {
                    camera = Camera.open(frontCameraId);
                }
            } else if (hasBackCamera) {
                camera = Camera.open(backCameraId);
            }

            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {

                    if ((faceView == null) || (frameStopped)) return;

                    // allocate frame buffers on the first frame, three RGB bytes per pixel
                    if (faceView.frameData == null) {
                        Camera.Parameters parameters = camera.getParameters();
                        faceView.frameWidth = parameters.getPreviewSize().width;
                        faceView.frameHeight = parameters.getPreviewSize().height;
                        faceView.rgbBuffer = new byte[faceView.frameWidth * 3 * faceView.frameHeight];
                        faceView.frameData = new byte[data.length];
                    }

                    System.arraycopy(data, 0, faceView.frameData, 0, data.length);
                    faceView.invalidate();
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

            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // frameStopped is set first so late preview callbacks are dropped. Clearing both flags
        // lets the next surfaceCreated reopen the camera.
        frameStopped = true;

        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        cameraStarted = false;
        previewStarted = false;
    }

}
