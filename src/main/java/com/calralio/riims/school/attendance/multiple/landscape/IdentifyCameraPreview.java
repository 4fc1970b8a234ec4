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
 * landscape identification screen. Extends {@link SurfaceView} so it can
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
 * <p>Raw NV21 frames are forwarded to {@link FaceTrackingView#nv21Frame}
 * via the {@link Camera.PreviewCallback} registered in {@link #surfaceCreated}.
 */
@SuppressWarnings("deprecation")
class IdentifyCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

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
    FaceTrackingView overlay;

    /**
     * Set to {@code true} when {@link #surfaceDestroyed} is called, signalling
     * in-flight {@link Camera.PreviewCallback} invocations to ignore incoming
     * frames.
     */
    boolean destroyed;

    /**
     * Constructs the camera preview surface.
     *
     * @param context activity context (stored for later system service queries)
     * @param overlay the overlay view that will receive raw preview frames
     */
    IdentifyCameraPreview(Context context, FaceTrackingView overlay) {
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
     *   <li>Set the preview size from the first supported preview size, with
     *       width and height as reported.</li>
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

        // Align device orientation with camera orientation so preview is not rotated.
        int rot = getResources().getConfiguration().orientation;
        // Any orientation other than landscape (portrait, square, undefined) takes the 90° path.
        // The landscape branch leaves overlay.rotated unchanged.
        if (rot != Configuration.ORIENTATION_LANDSCAPE) {
            parameters.set("orientation", "portrait");
            camera.setDisplayOrientation(90);   // rotate 90° in portrait
            overlay.rotated = true;             // signal overlay to swap width/height
        } else {
            parameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);    // no rotation needed in landscape
        }

        List<Camera.Size> cs = parameters.getSupportedPreviewSizes();

        // Total device RAM in MB; computed but not used.
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.totalMem / 1048576L;

        // The first supported size is used as reported.
        int bestWidth  = cs.get(0).width;
        int bestHeight = cs.get(0).height;
        int bestArea   = bestWidth * bestHeight;

        // Camera.setParameters throws if any value is rejected, and then none of the changes take
        // effect, not even orientation. The preview still starts below with the camera's current
        // settings.
        try {
            // Example: a first supported size of 640x480 is requested as 640x480.
            if (bestArea > 0) {
                parameters.setPreviewSize(bestWidth, bestHeight);
            }
            // Continuous-picture AF keeps the lens sharp as the user moves.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        } catch (Exception ignored) {
            // Unsupported parameter values are ignored.
        }

        // Only call startPreview() once per surface lifetime.
        if (!previewStarted) {
            // surfaceChanged can run several times per surface; later calls only reapply
            // parameters to the running preview.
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
        // created is set before the camera is touched, so a repeated callback returns early even
        // if setup fails. destroyed is cleared so the new callback forwards frames again.
        created = true;
        destroyed = false;

        // Enumerate all cameras to find which indices correspond to front/back.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        boolean isFrontCamera = false;
        // When several cameras share a facing, the last index wins: cameras back, front, back give
        // backCameraId 2.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                hasBackCamera = true;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
                isFrontCamera = true;
            }
        }

        try {
        // Default behaviour: open back camera unless config pref overrides to 'front'.
        if (!StaffLandscapeIdentify.prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
            // Any CAM_CONFIG value other than "front" (ignoring case) takes this branch. If no
            // camera of the wanted facing exists, none is opened and camera stays null.
            if (hasBackCamera) {
                camera = Camera.open(backCameraId);
            }
        } else {
            if (isFrontCamera) {
                camera = Camera.open(frontCameraId);
            }
        }

            // With no camera opened this call throws NullPointerException, which the catch below
            // treats like any other setup failure.
            camera.setPreviewDisplay(holder);

            // Install a callback that fires on every incoming preview frame and
            // forwards the raw NV21 bytes to the overlay.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                // Camera callbacks run on the looper of the thread that called Camera.open, which
                // is the UI thread here. So this copy and onDraw never overlap, and frames that
                // arrive between two draws overwrite each other, leaving only the newest to be
                // processed.
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Skip frames if there is no overlay or the surface was destroyed.
                    if (!(overlay == null || destroyed)) {

                        // On the first frame, capture actual preview dimensions and
                        // allocate reusable buffers to avoid per-frame allocations.
                        if (overlay.nv21Frame == null) {
                            // Buffers are sized only while nv21Frame is null, so these dimensions
                            // stay in force until it is cleared. For a 640x480 preview, rgbBuffer
                            // is 921600 bytes and the NV21 data is 640*480*3/2 = 460800 bytes.
                            Camera.Parameters parameters = camera.getParameters();
                            overlay.imageWidth  = parameters.getPreviewSize().width;
                            overlay.imageHeight = parameters.getPreviewSize().height;

                            // RGB buffer: 3 bytes per pixel (R, G, B).
                            overlay.rgbBuffer  = new byte[overlay.imageWidth * 3 * overlay.imageHeight];
                            // NV21 frame buffer sized by the actual data length.
                            overlay.nv21Frame  = new byte[data.length];
                        }

                        // Copy the incoming frame into the overlay's buffer.
                        System.arraycopy(data, 0, overlay.nv21Frame, 0, data.length);

                        // Schedule the overlay's onDraw() to run, which will process this frame.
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
                            // This ends the whole app process, not only the activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .show();

            // Release the camera on error.
            if (camera != null) {
                // Reached when open succeeded but a later call failed. Release frees the device,
                // and null keeps surfaceChanged from using it.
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
     *   <li>Remove the preview callback so no further frames are delivered
     *       to the overlay.</li>
     *   <li>Stop the preview stream.</li>
     *   <li>Release the camera hardware.</li>
     * </ol>
     *
     * @param holder the {@link SurfaceHolder} of the surface being destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Signal the preview callback to skip any in-flight frames.
        destroyed = true;

        if (camera != null) {
            // The callback goes first because it calls camera.getParameters(); no frame may reach
            // it after release().
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // Reset flags so the camera is set up again on the next surface.
        created        = false;
        // Clearing previewStarted lets the next surfaceChanged start preview on the newly opened
        // camera.
        previewStarted = false;
    }

}
