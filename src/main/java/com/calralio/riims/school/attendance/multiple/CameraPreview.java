/*
 * Shows a camera preview on a SurfaceView and copies each preview frame into a FaceTrackingView
 * for drawing. surfaceCreated opens the front or back camera according to the CAM_CONFIG
 * preference and installs the frame callback. surfaceChanged then sets orientation, preview size
 * and focus and starts the preview once. surfaceDestroyed stops and releases the camera and clears
 * the initialized and previewStarted flags, so a new surface repeats the whole cycle.
 */
package com.calralio.riims.school.attendance.multiple;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Both ids stay 0 when no camera of that facing exists; with several of one facing, the last
	 * index found wins.
	 */
	int frontCameraId = 0;
	int backCameraId = 0;
	boolean destroyed;
	boolean initialized = false;
	boolean previewStarted = false;
	Context context;
	SurfaceHolder holder;
	Camera camera;
	FaceTrackingView frameView;
	private boolean hasBackCamera;

	CameraPreview(Context context, FaceTrackingView frameView) {
		super(context);
		this.context = context;
		this.frameView = frameView;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// A failed open leaves camera null, and then nothing is configured or started.
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Portrait rotates the display by 90 degrees and sets needsRotation on the frame view; the
		// landscape branch leaves that flag unchanged.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			parameters.set("orientation", "portrait");
			camera.setDisplayOrientation(90);
			frameView.needsRotation = true;
		} else {
			parameters.set("orientation", "landscape");
			camera.setDisplayOrientation(0);
		}
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);
		long totalMemory = memoryInfo.totalMem / 0x100000L;
		// First supported size, passed as (width, height)
		int previewWidth = previewSizes.get(0).width;
		int previewHeight = previewSizes.get(0).height;
		// Example: a first size of 1920x1080 gives previewWidth 1920 and previewHeight 1080. A
		// zero area skips setPreviewSize.
		int area = previewWidth * previewHeight;
		// A rejected parameter set is swallowed, and the preview still starts with whatever
		// settings the camera already had.
		try {
			if (area > 0) {
				parameters.setPreviewSize(previewWidth, previewHeight);
			}
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		} catch (Exception t) {
		}
		// previewStarted stops later size changes from starting the preview again on the same
		// surface.
		if (!previewStarted) {
			camera.startPreview();
			previewStarted = true;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Repeat creation calls are ignored until surfaceDestroyed clears the flag.
		if (initialized) {
			return;
		}
		initialized = true;
		destroyed = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		boolean hasFrontCamera = false;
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
		boolean useFrontCam = false;
		// StaffPotraitAttendance.prefs must already be set. Only "front", ignoring case,
		// picks the front camera.
		String configInSharedPref= StaffPotraitAttendance.prefs.getPref("CAM_CONFIG");
		if(configInSharedPref.equalsIgnoreCase("front")){
			useFrontCam = true;
		}
		try {
		// If the chosen facing is absent, camera stays null, setPreviewDisplay throws, and the
		// catch below shows the error dialog.
		if (useFrontCam) {
			if (hasFrontCamera) {
				camera = Camera.open(frontCameraId);
			}
		} else {
			if (hasBackCamera) {
				camera = Camera.open(backCameraId);
			}
		}
			camera.setPreviewDisplay(arg0);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					if (frameView == null || destroyed) {
						return;
					}
					// Buffers are allocated on the first frame only: rgbBuffer holds 3 bytes per
					// pixel, so 640x480 gives 921,600 bytes, and frameData matches the raw frame
					// length.
					if (frameView.frameData == null) {
						Camera.Parameters params = cam.getParameters();
						frameView.frameWidth = params.getPreviewSize().width;
						frameView.frameHeight = params.getPreviewSize().height;
						frameView.rgbBuffer = new byte[3 * frameView.frameWidth * frameView.frameHeight];
						frameView.frameData = new byte[data.length];
					}
					System.arraycopy(data, 0, frameView.frameData, 0, data.length);
					frameView.invalidate();
				}
			});
		} catch (Exception x) {
			new AlertDialog.Builder(context)
					.setMessage("Cannot open camera")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pressing Ok ends the app process.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
					.show();
			// Releases a camera that opened but failed a later step, so it is not left held.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Set first so a frame callback arriving during teardown returns early.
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
