package com.calralio.riims.school.attendance.multiple.landscape;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Custom SurfaceView that manages the device camera lifecycle for the
 * landscape verification screen. Extends {@link SurfaceView} so it can
 * receive raw camera preview frames via a {@link Camera.PreviewCallback}.
 *
 * <p>Implements {@link SurfaceHolder.Callback} to respond to surface lifecycle
 * events:
 * <ul>
 *   <li>{@link #surfaceCreated} – opens the camera and installs the preview callback.</li>
 *   <li>{@link #surfaceChanged}  – applies display orientation, sets the preview
 *       size from the first supported size and starts preview.</li>
 *   <li>{@link #surfaceDestroyed} – stops preview and releases the camera.</li>
 * </ul>
 *
 * <p>Raw NV21 frames are forwarded to {@link VerifyFaceOverlay#yuvBuffer}
 * via the {@link Camera.PreviewCallback} registered in {@link #surfaceCreated}.
 */
@SuppressWarnings("deprecation")
class VerifyCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /** Holder used to attach this surface to the camera preview pipeline. */
    SurfaceHolder holder;

    /** The active {@link Camera} instance; {@code null} when camera is not opened. */
    Camera camera;

    /** Context retained for system service lookups (e.g. memory info). */
    Context context;

    /** Guard flag to prevent duplicate camera initialisation on spurious callbacks. */
    boolean created = false;

    /** Camera index reported as the front-facing camera during {@link #surfaceCreated}. */
    int frontCameraId = 0;

    /** Camera index reported as the back-facing camera during {@link #surfaceCreated}. */
    int backCameraId = 0;

    /** Whether a back-facing camera was found on this device. */
    private boolean hasBackCamera;

    /** Guard flag to call {@link Camera#startPreview()} exactly once per surface lifetime. */
    boolean previewStarted = false;

    /**
     * Reference to the overlay that should receive raw camera frames.
     * Set in the constructor.
     */
    VerifyFaceOverlay overlay;

    /**
     * Set to {@code true} when {@link #surfaceDestroyed} is called, signalling
     * in-flight {@link Camera.PreviewCallback} invocations to ignore incoming
     * frames.
     */
    boolean destroyed;

    /**
     * Constructs the camera preview surface for the landscape verification screen.
     *
     * @param context activity context (stored for later system service queries)
     * @param overlay the overlay view that will receive raw preview frames
     */
    VerifyCameraPreview(Context context, VerifyFaceOverlay overlay) {
        super(context);
        this.context = context;
        this.overlay = overlay;

        // Register this view as the surface callback so surfaceCreated/Changed/Destroyed
        // are forwarded back to this class.
        holder = getHolder();
        holder.addCallback(this);

        // Legacy push-buffer mode used with the old Camera API.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Called by the system when the surface's dimensions or pixel format change
     * (or on the initial layout pass after creation).
     *
     * <p>Responsibilities:
     * <ol>
     *   <li>Retrieve and reconfigure {@link Camera.Parameters}.</li>
     *   <li>Apply the correct display orientation ({@code 90°} for portrait,
     *       {@code 0°} for landscape).</li>
     *   <li>Set the preview size from the first supported preview size.</li>
     *   <li>Set auto-focus to continuous picture mode.</li>
     *   <li>Start the preview stream (only once per surface lifetime via
     *       {@link #previewStarted}).</li>
     * </ol>
     *
     * @param holder the {@link SurfaceHolder} of the changed surface
     * @param format the new pixel format
     * @param width  new surface width in pixels
     * @param height new surface height in pixels
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Bail out if the camera was not opened.
        if (camera == null) return;

        Camera.Parameters parameters = camera.getParameters();

        // The orientation also decides how camera frames map onto the overlay.
        int rot = getResources().getConfiguration().orientation;
        // Every non-landscape value, including square or undefined, is treated as portrait. The
        // landscape branch does not clear overlay.portrait.
        if (rot != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            camera.setDisplayOrientation(90);   // rotate 90° to display portrait
            // VerifyFaceOverlay.onDraw uses this flag to rotate each frame 90° and to take
            // previewHeight as the frame width for scaling.
            overlay.portrait = true;            // tell overlay to swap width/height
        } else {
            parameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);    // no rotation in landscape
        }

        List<Camera.Size> cs = parameters.getSupportedPreviewSizes();

        // Total device RAM in MB; computed but not used.
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.totalMem / 1048576L;

        // The first supported size is used as reported by the camera.
        int bestWidth  = cs.get(0).width;
        int bestHeight = cs.get(0).height;
        int bestArea   = bestWidth * bestHeight;

        // If setParameters rejects any value, it throws and applies nothing, orientation included.
        // Preview then starts with whatever settings the camera already had.
        try {
            // Example: a first supported size of 640x480 is requested as 640x480.
            if (bestArea > 0) {
                parameters.setPreviewSize(bestWidth, bestHeight);
            }
            // Continuous-picture AF keeps the lens sharp as the face moves.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        } catch (Exception ignored) {
            // Unsupported parameter values are ignored.
        }

        // Only call startPreview() once per surface lifetime.
        if (!previewStarted) {
            // surfaceChanged may fire repeatedly; later calls only push parameters to the running
            // preview.
            camera.startPreview();
            previewStarted = true;
        }
    }

    /**
     * Called by the system when the drawing surface is created.
     * Opens the appropriate camera (front or back, based on {@code CAM_CONFIG}
     * pref), attaches the preview to this holder, and installs a
     * {@link Camera.PreviewCallback} that pipes NV21 frames to the overlay.
     *
     * <p>The {@link #created} guard prevents re-initialisation if the system
     * fires {@code surfaceCreated} more than once without an intervening
     * {@code surfaceDestroyed}.
     *
     * @param holder the newly created {@link SurfaceHolder}
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignore spurious double-create callbacks.
        if (created) return;
        // created is set first, so a second callback is ignored even when setup below fails.
        // destroyed is cleared so frames flow again.
        created = true;
        destroyed = false;

        // Enumerate all cameras to find which indices correspond to front/back.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        boolean isFrontCamera = false;
        // The loop keeps the last index of each facing, e.g. cameras back, front, back give
        // backCameraId 2.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId  = i;
                hasBackCamera = true;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId    = i;
                isFrontCamera    = true;
            }
        }

        try {
            // Default behaviour: open back camera unless config pref overrides to 'front'.
            if (!StaffLandscapeVerify.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
                // Every CAM_CONFIG value except "front" (any case) opens the back camera. If the
                // chosen facing is missing, camera stays null.
                if (hasBackCamera) {
                    camera = Camera.open(backCameraId);
                }
            } else {
                if (isFrontCamera) {
                    camera = Camera.open(frontCameraId);
                }
            }
            // A null camera throws NullPointerException here, so a missing camera ends in the same
            // dialog as a failed setup.
            camera.setPreviewDisplay(holder);

            // Install a callback that fires on every incoming preview frame and
            // forwards the raw NV21 bytes to the overlay.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                // Callbacks are delivered on the looper of the thread that opened the camera, here
                // the UI thread. So this copy never runs during onDraw, and only the newest frame
                // since the last draw is converted.
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Skip frames if there is no overlay or the surface was destroyed.
                    if (!(overlay == null || destroyed)) {

                        // On the first frame, capture actual preview dimensions and
                        // allocate reusable buffers to avoid per-frame allocations.
                        if (overlay.yuvBuffer == null) {
                            // Buffers are allocated only while yuvBuffer is null, so these
                            // dimensions stay fixed until it is cleared. For 640x480: rgbBuffer is
                            // 921600 bytes, and the NV21 data is 460800 bytes (width*height*3/2).
                            Camera.Parameters parameters = camera.getParameters();
                            Camera.Size size = parameters.getPreviewSize();
                            overlay.previewWidth  = size.width;
                            overlay.previewHeight = size.height;

                            // RGB buffer: 3 bytes per pixel (R, G, B channels).
                            overlay.rgbBuffer  = new byte[overlay.previewWidth * 3 * overlay.previewHeight];

                            // NV21 frame buffer sized by actual data length.
                            overlay.yuvBuffer = new byte[data.length];
                        }
                        // Copy the incoming frame into the overlay's buffer.
                        System.arraycopy(data, 0, overlay.yuvBuffer, 0, data.length);
                        // Schedule overlay.onDraw() to execute, which will process this frame.
                        overlay.invalidate();
                    }
                }
            });

        } catch (Exception ignored) {
            // Camera could not be set up: show an error dialog whose button kills the process.
            new AlertDialog.Builder(context)
                    .setMessage("Cannot open camera")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This kills the whole app process, not only the activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .show();

            // Release the camera on error.
            if (camera != null) {
                // Only reached when open succeeded and a later step threw. Nulling the field makes
                // surfaceChanged return early.
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Called by the system when the surface is about to be destroyed.
     *
     * <p>Releases all camera resources in this order:
     * <ol>
     *   <li>Remove the preview callback so no further frames are forwarded after
     *       {@link #destroyed} is set.</li>
     *   <li>Stop the preview stream.</li>
     *   <li>Release the camera hardware.</li>
     * </ol>
     *
     * @param holder the {@link SurfaceHolder} of the surface being destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Set before touching the camera so the PreviewCallback skips in-flight frames.
        destroyed = true;

        if (camera != null) {
            // Remove callback → stop preview → release hardware.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // Reset guard flags so the camera is set up again on the next surface.
        created        = false;
        // Reset so the next surfaceChanged calls startPreview on the newly opened camera.
        previewStarted = false;
    }

}
