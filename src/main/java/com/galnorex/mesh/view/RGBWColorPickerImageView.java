/*
 * Shows a colour wheel bitmap scaled to the view width and reports, through a ColorListener, the
 * angle of each touch around its centre. onSizeChanged must run first, as it creates the square
 * bitmap and the rect that onDraw and onTouchEvent use. Touches are clamped to the wheel, and a
 * non-white pixel under the point lets getRotation's angle go into a PublishSubject. A throttled
 * subscription sends the most recent angle per 500 ms to the listener on the main thread. That
 * subscription starts in the constructor, ends on detach and is renewed on attach.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.galnorex.ble.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class RGBWColorPickerImageView extends AppCompatImageView {
    /**
     * Radius is this fraction of the width, giving a wheel as wide as the view whatever its
     * height.
     */
    private static final float RADIUS_WIDTH_RATIO = 0.5f;
    private static final int WHAT_SEND_TO_DEVICE = 1;

    private Paint mPaint;


    private int centerX;
    private int centerY;

    private final Point iconLastPoint;

    /* colorwheel */
    private Bitmap colorWheelBitmap;
    private Paint colorWheelPaint;
    private int colorWheelRadius;
    private Rect mColorWheelRect;
    /**
     * Source of angles for the throttled subscription; a PublishSubject replays nothing to a
     * subscriber that joins later.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();
    /**
     * Subscription handle, renewed in onAttachedToWindow once disposed and disposed in
     * onDetachedFromWindow.
     */
    Disposable subscribe;

    /**
     * References the view weakly so queued messages do not keep it alive; WHAT_SEND_TO_DEVICE
     * hands arg1 to sendToDevice.
     */
    private static class MyHandler extends Handler {
        WeakReference<RGBWColorPickerImageView> viewWeakReference;

        MyHandler(RGBWColorPickerImageView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewWeakReference.get() == null) {
                return;
            }
            RGBWColorPickerImageView view = viewWeakReference.get();
            if (msg.what == WHAT_SEND_TO_DEVICE) {
                view.sendToDevice(msg.arg1);
            }
        }
    }

    /**
     * Chains through the two- and three-argument constructors, so init() runs three times here and
     * the paints are recreated each time.
     */
    public RGBWColorPickerImageView(final Context context) {
        this(context, null);
        init();
    }

    public RGBWColorPickerImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public RGBWColorPickerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
        iconLastPoint = new Point();
        // throttleLast emits the final angle of every 500 ms window: angles 10, 12, 18 inside one
        // window reach notifyListenerDelay only as 18, on the main thread.
        subscribe = debounceSubject.throttleLast(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAlpha(100);
        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        // Smooths the circle's edge and colour steps when the wheel is painted.
        colorWheelPaint.setDither(true);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Needs colorWheelBitmap and mColorWheelRect from onSizeChanged, so a size pass has to
        // precede drawing.
        canvas.drawBitmap(colorWheelBitmap, mColorWheelRect.left, mColorWheelRect.top, null);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Square bitmap, so half its width is the centre on both axes.
        int colorCenterWDivide2 = colorWheelBitmap.getWidth() / 2;
        int radius = colorCenterWDivide2 - 1;
        int pixel;

        // Squared distance, checked against radius squared without a square root.
        int distance2 = (x - colorCenterWDivide2) * (x - colorCenterWDivide2) + (y - colorCenterWDivide2) * (y - colorCenterWDivide2);

        if (distance2 > radius * radius) {
            // Pulls an outside point onto the circle of radius half-width minus one. Example:
            // width 300 gives centre 150, radius 149; a touch at (150, 400) has distance2 62500 >
            // 22201 and moves to (150, 150 + 149*250/250) = (150, 299).
            x = (int) (colorCenterWDivide2 + radius * (x - colorCenterWDivide2) / Math.sqrt(distance2));
            y = (int) (colorCenterWDivide2 + radius * (y - colorCenterWDivide2) / Math.sqrt(distance2));
        }

        // Read for every action; only down and move use the result.
        pixel = colorWheelBitmap.getPixel(x, y);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // update the border position
            iconLastPoint.set(x, y);
            invalidate();

            double rotation = getRotation(x, y, colorCenterWDivide2, colorCenterWDivide2);

            // send update to the device
            if (pixel != Color.WHITE) {
                // White pixels send nothing; the value sent is the angle, not the colour.
                debounceSubject.onNext((int) rotation);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // update the border position
            iconLastPoint.set(x, y);
            invalidate();
            double rotation = getRotation(x, y, colorCenterWDivide2, colorCenterWDivide2);

            // send update to the device
            if (pixel != Color.WHITE)
                debounceSubject.onNext((int) rotation);
        }

        // Claims the gesture so move events after a down keep arriving.
        return true;
    }

    /**
     * Gives degrees clockwise from the top, 1 to 360, with right 90, below 180, left 270 and up
     * 360. A touch exactly at the centre gives 0/0 = NaN, which Math.round turns into 0, so it
     * yields 90.
     */
    private double getRotation(int x, int y, int colorCenterX, int colorCenterY) {
        float xDiff = x - colorCenterX;
        float yDiff = y - colorCenterY;

        // length of control point move 坐标移动？的长度
        float length = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        // angle in degrees from the x axis, negative when the point is above the center
        double lat = Math.round(Math.acos(xDiff / length) * (y < colorCenterY ? -1 : 1) / Math.PI * 180);

        // Maps the raw angle into 0..359, subtracts 270 and adds 360 to anything 0 or less.
        // Example: below-right at raw 45 becomes 45, then -225, then 135.
        lat = (lat >= 0 ? lat : 360 + lat) - 270;
        lat = lat <= 0 ? lat + 360 : lat;

        return lat;
    }


    /**
     * Called on the main thread via the subscription; a null listener makes it a no-op.
     */
    private void sendToDevice(int color) {
        if (listener != null)
            listener.onColor(color);
    }


    //////////////////////////////////////////////////////////
    // Listener
    /////////////////////////////////////////////////////////
    public interface ColorListener {
        /**
         * Receives the wheel angle from getRotation.
         */
        void onColor(int color);

    }

    private ColorListener listener;

    /**
     * Overwrites the earlier listener; passing null stops delivery.
     */
    public void setListener(ColorListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Calcular X,Y
        centerX = w / 2;
        centerY = h / 2;

        iconLastPoint.set(centerX, centerY);

        colorWheelRadius = (int) (w * RADIUS_WIDTH_RATIO);
        mColorWheelRect = new Rect(
                centerX - colorWheelRadius, centerY - colorWheelRadius,
                centerX + colorWheelRadius, centerY + colorWheelRadius
        );
        // Recreated on every size change to match the width.
        colorWheelBitmap = createColorWheelBitmap(colorWheelRadius * 2, colorWheelRadius * 2);
    }

    /**
     * Returns the drawable resource scaled to width x height.
     */
    private Bitmap createColorWheelBitmap(final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final int colorCount = 12;
        final int colorAngleStep = 360 / 12;
        final int[] colors = new int[colorCount + 1];
        final float[] hsv = new float[]{0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            // Because % precedes -, hue is 360 for i 0, then 330, 300 … down to 30 at i 11, and
            // 360 again at i 12.
            hsv[0] = 360 - i * colorAngleStep % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        // Makes the final stop match the first so the sweep joins seamlessly.
        colors[colorCount] = colors[0];


        SweepGradient sweepGradient = new SweepGradient(width / 2.0f, height / 2.0f, colors, null);
        // White at the centre fading to transparent at the edge; laid SRC_OVER on the sweep it
        // lightens hues toward the middle.
        RadialGradient radialGradient = new RadialGradient(width / 2.0f, height / 2.0f, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        colorWheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2.0f, height / 2.0f, colorWheelRadius, colorWheelPaint);

        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.device_triollo_button_colourwheel_active);
        // Filtered scaling to exactly width x height keeps the result square like its rect.
        bitmap1 = Bitmap.createScaledBitmap(bitmap1, width, height, true);

        return bitmap1;
    }


    /**
     * Receives each throttled angle and passes it on.
     */
    private void notifyListenerDelay(Integer x) {
        sendToDevice(x);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes only if no live subscription exists, keeping the constructor's on first
        // attach and renewing after a detach.
        if (subscribe == null || subscribe.isDisposed()) {
            subscribe = debounceSubject.throttleLast(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends delivery while detached; angles pushed then are dropped since nothing buffers them.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }
}
