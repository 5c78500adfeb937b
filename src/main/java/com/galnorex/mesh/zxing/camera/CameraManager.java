/*
 * Owns one camera: openDriver opens it and configures preview size, focus and display orientation;
 * startPreview and stopPreview run the preview and an auto-focus loop; requestPreviewFrame hands
 * out one preview frame per call. The framing rectangle is derived from the screen size and
 * cached, then mapped into preview coordinates, and both caches are cleared on each configure and
 * on close. buildLuminanceSource turns a frame by 90 degrees in portrait and crops it to that
 * rectangle. Most state is guarded by this object's lock, which the frame and focus callbacks also
 * take.
 */
package com.galnorex.mesh.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on a SurfaceHolder and hands single preview frames to
 * the decoder. The framing rectangle (the square the user aims the code into) is centred on the
 * screen. In portrait the preview is turned by 90 degrees, and so are the frames handed out
 * (see isPortrait and buildLuminanceSource).
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 1200;
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    /**
     * Focus requests are scheduled on the main looper.
     */
    private final Handler focusHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Point screenResolution;
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;
    private boolean autoFocus;
    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on the holder.
     *
     * @throws IOException when there is no camera or it cannot show the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so calling again only redirects the preview to the new
        // holder and reconfigures it.
        Camera theCamera = camera;
        if (theCamera == null) {
            // Camera.open opens the first back-facing camera and returns null when there is none.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        configure(theCamera);
    }

    private void configure(Camera theCamera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen size in pixels as the display metrics report it in the current orientation.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = theCamera.getParameters();
        cameraResolution = bestPreviewSize(parameters, screenResolution);
        if (cameraResolution != null) {
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        } else {
            Camera.Size size = parameters.getPreviewSize();
            // With no supported sizes listed, the camera's current preview size is used, or the
            // screen size if even that is null.
            cameraResolution = size != null ? new Point(size.width, size.height) : new Point(screenResolution);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // autoFocus is true only for FOCUS_MODE_AUTO; continuous picture mode focuses by itself
        // and needs no timer.
        autoFocus = false;
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocus = true;
            }
        }
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera rejected parameters", e);
            // Reads back what the camera actually accepted so resolution and focus match it.
            Camera.Parameters actual = theCamera.getParameters();
            Camera.Size actualSize = actual.getPreviewSize();
            if (actualSize != null) {
                cameraResolution = new Point(actualSize.width, actualSize.height);
            }
            autoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(actual.getFocusMode());
        }
        // Portrait screens get a preview turned by 90 degrees.
        theCamera.setDisplayOrientation(isPortrait() ? 90 : 0);
        // Cached rectangles depend on the resolutions just set, so they are rebuilt on next use.
        framingRect = null;
        framingRectInPreview = null;
    }

    /** The supported preview size whose shape is nearest to the screen's (in landscape terms). */
    private static Point bestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // The screen is compared in landscape terms, so width is matched against the long side.
        int longSide = Math.max(screen.x, screen.y);
        int shortSide = Math.min(screen.x, screen.y);
        // Math.max(1, ...) avoids division by zero.
        double screenRatio = (double) longSide / Math.max(1, shortSide);
        Camera.Size best = null;
        double bestScore = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / Math.max(1, size.height);
            // The ratio difference dominates and width closeness breaks near ties. For a 1080x1920
            // screen (ratio 1.778): 1920x1080 scores 0, 1280x720 scores 6.4, 1440x1080 scores
            // about 444 + 4.8.
            double score = Math.abs(ratio - screenRatio) * 1000 + Math.abs(size.width - longSide) / 100.0;
            // Strict comparison keeps the earlier of equally scored sizes.
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best != null ? new Point(best.width, best.height) : null;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, which also ends the focus loop.
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        // The previewing flag makes repeated starts harmless.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            if (autoFocus) {
                focusHandler.post(focusTask);
            }
        }
    }

    public synchronized void stopPreview() {
        // Pending focus runs are removed even when no preview is running.
        focusHandler.removeCallbacks(focusTask);
        if (camera != null && previewing) {
            // Drops any pending one-shot request; with previewHandler null, a frame arriving late
            // is not sent.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CameraManager.this) {
                // The focus loop ends once the camera is closed or the preview is stopped.
                if (camera == null || !previewing) {
                    return;
                }
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera c) {
                            // The next focus starts two seconds after each one completes, keeping
                            // the loop going.
                            focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.w(TAG, "Unexpected exception while focusing", e);
                    focusHandler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * Sends the next preview frame to the handler as message what, with arg1/arg2 the frame's
     * width/height (as the camera delivers it) and obj its bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            // Only one request is held; a later call replaces the handler and code of an earlier
            // one.
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            Handler handler;
            int what;
            Point resolution;
            // Handler and resolution are copied under the lock and previewHandler is cleared, so
            // each request yields at most one message; sending happens outside the lock.
            synchronized (CameraManager.this) {
                handler = previewHandler;
                what = previewMessage;
                resolution = cameraResolution;
                previewHandler = null;
            }
            if (handler != null && resolution != null) {
                // Width and height are the camera resolution in landscape terms, even in portrait.
                handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
            } else {
                Log.d(TAG, "Got preview callback, but no handler or resolution available");
            }
        }
    };

    /** True when the screen is taller than wide: frames are then turned to match it. */
    public synchronized boolean isPortrait() {
        return screenResolution != null && screenResolution.x < screenResolution.y;
    }

    /** The square to aim the code into, in screen coordinates; null before openDriver. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            // Five eighths of the short side, clamped to 240..1200, then never larger than the
            // short side. For 1080x1920: 675, left 202, top 622, giving 202,622 to 877,1297.
            int size = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            size = Math.min(size, Math.min(screenResolution.x, screenResolution.y));
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /** The framing rectangle in the coordinates of a (turned, in portrait) preview frame. */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            // In portrait the frame is turned, so the camera's width and height are swapped to
            // match the screen.
            int previewWidth = isPortrait() ? cameraResolution.y : cameraResolution.x;
            int previewHeight = isPortrait() ? cameraResolution.x : cameraResolution.y;
            Rect rect = new Rect(frame);
            // Each edge is scaled from screen to preview pixels, e.g. a 720-wide turned preview on
            // a 1080-wide screen maps left 202 to 134 and right 877 to 584.
            rect.left = rect.left * previewWidth / screenResolution.x;
            rect.right = rect.right * previewWidth / screenResolution.x;
            rect.top = rect.top * previewHeight / screenResolution.y;
            rect.bottom = rect.bottom * previewHeight / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * The luminance of the framing rectangle of a preview frame. In portrait the frame is turned
     * by 90 degrees first, so width and height are swapped.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        byte[] frame = data;
        int w = width;
        int h = height;
        if (isPortrait()) {
            // Copies the width*height luminance bytes turned 90 degrees clockwise: pixel (x, y)
            // goes to row x, column height - y - 1.
            frame = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    frame[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // The turned frame is as wide as the original was high.
            w = height;
            h = width;
        }
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // The crop is clamped into the frame, so a rectangle partly outside it is trimmed.
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int cropWidth = Math.min(rect.width(), w - left);
        int cropHeight = Math.min(rect.height(), h - top);
        // A rectangle wholly outside the frame gives null, which the decoder treats as no result.
        if (cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }
        // false: the luminance data is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(frame, w, h, left, top, cropWidth, cropHeight, false);
    }
}
