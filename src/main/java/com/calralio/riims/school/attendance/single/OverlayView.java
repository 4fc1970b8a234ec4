package com.calralio.riims.school.attendance.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview of the single-person screen. It opens the camera chosen by CAM_CONFIG and copies
 * each NV21 preview frame into faceView, then invalidates it for drawing.
 */
class OverlayView extends SurfaceView implements SurfaceHolder.Callback {

	int frontCameraId = 0;
	int backCameraId = 0;
	boolean destroyed;
	boolean initialized = false;
	boolean previewStarted = false;
	Context context;
	SurfaceHolder holder;
	Camera camera;
	FaceAttendanceView faceView;

	OverlayView(Context context, FaceAttendanceView faceView) {
		super(context);
		this.context = context;
		this.faceView = faceView;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Any orientation other than landscape counts as portrait, and the face view then rotates
		// each frame before tracking.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			parameters.set("orientation", "portrait");
			camera.setDisplayOrientation(90);
			faceView.portrait = true;
		} else {
			parameters.set("orientation", "landscape");
			camera.setDisplayOrientation(0);
		}
		try {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		} catch (Exception t) {
		}
		// surfaceChanged can fire repeatedly, so startPreview runs once per surface lifetime.
		if (!previewStarted) {
			camera.startPreview();
			previewStarted = true;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		if (initialized) {
			return;
		}
		initialized = true;
		destroyed = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		boolean hasFrontCamera = false;
		boolean hasBackCamera = false;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
				hasBackCamera = true;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
				hasFrontCamera = true;
			}
		}
		// Only "front", ignoring case, picks the front camera.
		boolean useFrontCam = StaffFaceAttendanceSingleDat.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front");
		try {
		if (useFrontCam) {
			if (hasFrontCamera) {
				camera = Camera.open(frontCameraId);
			}
		} else {
			if (hasBackCamera) {
				camera = Camera.open(backCameraId);
			}
		}
		// If the chosen facing is absent, camera is still null here and the catch shows the
		// error dialog.
			camera.setPreviewDisplay(arg0);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					if (faceView == null || destroyed) {
						return;
					}
					// Buffers are allocated on the first frame; rgbFrame before yuvFrame, since
					// onDraw starts processing once yuvFrame is set.
					if (faceView.yuvFrame == null) {
						Camera.Parameters params = cam.getParameters();
						faceView.frameWidth = params.getPreviewSize().width;
						faceView.frameHeight = params.getPreviewSize().height;
						faceView.rgbFrame = new byte[3 * faceView.frameWidth * faceView.frameHeight];
						faceView.yuvFrame = new byte[data.length];
					}
					System.arraycopy(data, 0, faceView.yuvFrame, 0, data.length);
					faceView.invalidate();
				}
			});
		} catch (Exception x) {
			new AlertDialog.Builder(context)
					.setMessage("Cannot open camera")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
					.show();
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The callback is cleared before stopPreview and release, so no frame reaches faceView
		// afterwards. Resetting the flags lets the next surfaceCreated reopen the camera.
		destroyed = true;
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		initialized = false;
		previewStarted = false;
	}
}
