/*
 * Draws the scanner overlay from the two framing rectangles the CameraManager supplies: a dimmed
 * mask, white corner marks, a green line that steps down the frame, and the decoder's candidate
 * points. Points arrive through addPossibleResultPoint, which locks the list it adds to. onDraw
 * swaps in a fresh list and draws the old one under the same lock, so each batch is drawn full
 * size once and then at half size on the next draw. Every completed onDraw schedules a redraw of
 * the frame area 20 ms later, which keeps the line moving.
 */
package com.galnorex.mesh.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galnorex.mesh.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Laid over the camera preview: darkens all but the framing rectangle, draws its corners, a
 * moving scan line and the candidate points the decoder found.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY_MS = 20L;
    private static final int MAX_RESULT_POINTS = 20;
    private static final int POINT_SIZE = 6;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = Color.WHITE;
    private static final int LASER_COLOR = 0xFF00C853;
    private static final int RESULT_POINT_COLOR = 0xC0FFBD21;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CameraManager cameraManager;
    /**
     * Replaced with a new list by onDraw whenever it holds points; adders lock whichever list is
     * current when they read the field.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
    /**
     * The batch drawn full size on the previous draw, repainted once more at half radius; null
     * when that draw had no points.
     */
    private List<ResultPoint> lastPossibleResultPoints;
    /**
     * Starts above any frame, so the first draw puts the line at frame.top.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        // If either rectangle is null, onDraw returns before scheduling the delayed redraw, so the
        // animation stops until something else invalidates the view, such as drawViewfinder.
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // darken the outside of the framing rect
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The strips stop one pixel past frame.right and frame.bottom, so the frame's last column
        // and row stay undimmed, and the four strips never overlap.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // corners
        int cornerLength = (int) (20 * density);
        // Sizes follow screen density: at density 2.0 each corner mark is 40 px long and 8 px
        // thick.
        int cornerWidth = (int) (4 * density);
        paint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // the scan line moves down the frame and starts over
        if (laserTop < frame.top || laserTop > frame.bottom - cornerWidth) {
            laserTop = frame.top;
        } else {
            laserTop += Math.max(1, (int) (3 * density));
        }
        paint.setColor(LASER_COLOR);
        // Inset by cornerWidth on both sides so the line stays clear of the vertical corner bars.
        canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth,
                laserTop + Math.max(1, (int) (2 * density)), paint);

        // candidate points, from preview to screen coordinates
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        // Local copies keep this draw painting the lists it started with, even though the fields
        // are reassigned below.
        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            // Swapped before drawing, so points added from now on land in the new list and appear
            // on the next draw.
            possibleResultPoints = new ArrayList<ResultPoint>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setAlpha(0xA0);
            paint.setColor(RESULT_POINT_COLOR);
            synchronized (currentPossible) {
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                            frameTop + (int) (point.getY() * scaleY), POINT_SIZE, paint);
                }
            }
        }
        if (currentLast != null) {
            paint.setAlpha(0x50);
            paint.setColor(RESULT_POINT_COLOR);
            synchronized (currentLast) {
                // The previous batch is drawn at half the radius so it reads as older.
                float radius = POINT_SIZE / 2.0f;
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                            frameTop + (int) (point.getY() * scaleY), radius, paint);
                }
            }
        }

        // redraw only the frame area to move the line
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left - POINT_SIZE, frame.top - POINT_SIZE,
                frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);
    }

    /**
     * Invalidates the whole view, which restarts the delayed redraw cycle after an onDraw that
     * returned early.
     */
    public void drawViewfinder() {
        invalidate();
    }

    /** A point the decoder saw in the current frame (in preview coordinates). */
    public void addPossibleResultPoint(ResultPoint point) {
        // Reads the field once and locks that list, the same lock onDraw holds while iterating it.
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > MAX_RESULT_POINTS) {
                // trim it
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }
}
