/*
 * Runs the scan loop of SyncScanActivity across two threads. This handler lives on the main
 * looper; a DecodeThread runs its own looper with a DecodeHandler. The camera delivers one preview
 * frame per request to the decode thread as DECODE. The decoder answers DECODE_FAILED, which
 * requests the next frame, or DECODE_SUCCEEDED, which stops requesting and passes the result, a
 * greyscale thumbnail and its scale factor to the activity. The State field decides whether
 * restartPreviewAndDecode may ask for a frame. quitSynchronously ends the loop and stops the
 * decode thread.
 */
package com.galnorex.mesh.zxing.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galnorex.mesh.ui.activitys.SyncScanActivity;
import com.galnorex.mesh.zxing.camera.CameraManager;
import com.galnorex.mesh.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan of SyncScanActivity: starts the camera preview and hands preview frames, one at a
 * time, to a decode thread until one holds a code; that one goes to the activity's handleDecode
 * with a greyscale thumbnail of the frame. With no formats given, QR codes are looked for.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    /**
     * Message codes shared by this handler and the decode handler.
     */
    static final int DECODE = 1;
    static final int QUIT = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int RESTART_PREVIEW = 5;

    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final SyncScanActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public CaptureActivityHandler(SyncScanActivity activity, Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        // Bound to the main looper, so handleDecode and the view calls run on the UI thread
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(this, cameraManager, decodeFormats, baseHints, characterSet,
                new ResultPointCallback() {
                    @Override
                    public void foundPossibleResultPoint(ResultPoint point) {
                        // Invoked while a frame is being decoded, so it runs on the decode thread.
                        ViewfinderView viewfinderView = CaptureActivityHandler.this.activity.getViewfinderView();
                        if (viewfinderView != null) {
                            viewfinderView.addPossibleResultPoint(point);
                        }
                    }
                });
        decodeThread.start();
        // Set to SUCCESS so that the restartPreviewAndDecode call below passes its state check and
        // requests the first frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                // Acts only when the state is SUCCESS, i.e. after a decode succeeded.
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // With the state at SUCCESS no further frame is requested; a RESTART_PREVIEW
                // message starts scanning again.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                float scaleFactor = 1.0f;
                if (bundle != null) {
                    barcode = bundle.getParcelable(BARCODE_BITMAP);
                    // Without a bundle the bitmap stays null and the factor stays 1.0.
                    scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR, 1.0f);
                }
                activity.handleDecode((Result) message.obj, barcode, scaleFactor);
                break;
            case DECODE_FAILED:
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW;
                // Frame requests are one-shot, so each failed frame asks for exactly one more.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; no message reaches the activity after it. */
    public void quitSynchronously() {
        // With DONE, restartPreviewAndDecode no longer requests frames.
        state = State.DONE;
        cameraManager.stopPreview();
        // getHandler blocks until the decode thread has created its handler.
        Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
        quit.sendToTarget();
        try {
            // Wait at most half a second; should be enough time, and onPause() will timeout quickly
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        // Be absolutely sure we don't send any queued up messages
        removeMessages(DECODE_SUCCEEDED);
        // Results already queued before the decode thread stopped are dropped, so handleDecode is
        // not called afterwards.
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Requests only from SUCCESS, so a second restart while a frame is already pending does
        // not request another.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
            activity.drawViewfinder();
        }
    }

    /** The thread frames are decoded on. */
    private static final class DecodeThread extends Thread {
        private final CaptureActivityHandler captureHandler;
        private final CameraManager cameraManager;
        private final Map<DecodeHintType, Object> hints;
        /**
         * The decode handler is created on the new thread inside run, so callers of getHandler
         * wait on this latch until it exists.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureActivityHandler captureHandler, CameraManager cameraManager,
                Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet,
                ResultPointCallback resultPointCallback) {
            this.captureHandler = captureHandler;
            this.cameraManager = cameraManager;
            // Hints are copied into a new EnumMap, leaving the caller's map unchanged.
            hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            if (baseHints != null) {
                hints.putAll(baseHints);
            }
            // Null or empty formats mean QR codes only.
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            // Makes the reader report candidate points, which the callback forwards to the
            // viewfinder.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }

        /**
         * Blocks until run has set the handler; if interrupted first, it may return null.
         */
        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            // The looper must exist before the DecodeHandler is created, since the handler binds
            // to the current thread's looper.
            Looper.prepare();
            handler = new DecodeHandler(captureHandler, cameraManager, hints);
            handlerInitLatch.countDown();
            // Processes messages until QUIT stops the looper.
            Looper.loop();
        }
    }

    /** Decodes the frames sent to it and answers the capture handler. */
    private static final class DecodeHandler extends Handler {
        private final CaptureActivityHandler captureHandler;
        private final CameraManager cameraManager;
        private final MultiFormatReader multiFormatReader = new MultiFormatReader();
        /**
         * Cleared by QUIT so that frames still queued behind it are ignored.
         */
        private boolean running = true;

        DecodeHandler(CaptureActivityHandler captureHandler, CameraManager cameraManager,
                Map<DecodeHintType, Object> hints) {
            this.captureHandler = captureHandler;
            this.cameraManager = cameraManager;
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            if (message.what == DECODE) {
                // arg1 and arg2 carry the frame's width and height as the camera delivers them.
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == QUIT) {
                running = false;
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }

        private void decode(byte[] data, int width, int height) {
            long start = System.currentTimeMillis();
            Result rawResult = null;
            // Null data, or a null source (no framing rectangle or an empty crop), counts as a
            // failed decode.
            PlanarYUVLuminanceSource source = data != null
                    ? cameraManager.buildLuminanceSource(data, width, height) : null;
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // Uses the hints set once in the constructor.
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } finally {
                    // The reader is reset after every attempt, found or not.
                    multiFormatReader.reset();
                }
            }
            if (rawResult != null) {
                Log.d(TAG, "Found barcode in " + (System.currentTimeMillis() - start) + " ms");
                Message message = Message.obtain(captureHandler, DECODE_SUCCEEDED, rawResult);
                Bundle bundle = new Bundle();
                int[] pixels = source.renderThumbnail();
                int thumbnailWidth = source.getThumbnailWidth();
                int thumbnailHeight = source.getThumbnailHeight();
                Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth, thumbnailHeight,
                        Bitmap.Config.ARGB_8888);
                bundle.putParcelable(BARCODE_BITMAP, thumbnail);
                // Crop width to thumbnail width, e.g. a 300-pixel-wide thumbnail of a
                // 600-pixel-wide crop gives 0.5.
                bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbnailWidth / source.getWidth());
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // The capture handler answers this by requesting the next frame.
                Message.obtain(captureHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
