/*
 * Shows a colour wheel with a draggable marker and reports the colour under the finger.
 * onSizeChanged builds a square wheel bitmap as wide as the view and centred in it, and onDraw
 * paints that bitmap with the marker centred on iconLastPoint. onTouchEvent reads the pixel under
 * the touch, pulled onto the rim when it lies outside the circle, and pushes it into
 * debounceSubject. A throttled subscription then hands at most the latest colour every 500 ms, on
 * the main thread, to the ColorListener. That subscription is disposed on detach and rebuilt on
 * attach, and drawing and touch handling both rely on onSizeChanged having created the wheel
 * bitmap and rectangle.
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

public class ColorPickerImageView extends AppCompatImageView{
    /**
     * Receives the ARGB colour picked on the wheel, delivered on the main thread.
     */
    public interface ColorListener { void onColor(int color); }
    /**
     * Wheel radius as a fraction of view width; 0.5 makes the wheel exactly as wide as the view,
     * which onTouchEvent relies on when it takes width/2 as the centre x.
     */
    private static final float RADIUS_WIDTH_RATIO = 0.5f;
    private static final int WHAT_SEND_TO_DEVICE = 1;
    private Paint mPaint;
    private int centerX;
    private int centerY;
    private Rect mColorWheelRect;
    private ColorListener listener;
    private int colorWheelRadius;
    private Paint colorWheelPaint;
    private Bitmap colorWheelBitmap;

    // 跟随移动的bitmap
    private Bitmap followBitmap;
    /**
     * Centre of the marker in view coordinates; reset to the view centre on each size change and
     * moved on each down or move touch.
     */
    private final Point iconLastPoint;

    /**
     * Carries every touched colour to the throttled subscription; a PublishSubject keeps nothing,
     * so colours emitted while the subscription is disposed are lost.
     */
    PublishSubject<Integer> debounceSubject = PublishSubject.create();

    private MyHandler mHandle = new MyHandler(this);

    Disposable subscribe;

    public ColorPickerImageView(Context context) {
        this(context, null);
        init();
    }
    public ColorPickerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }
    public ColorPickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        iconLastPoint = new Point();
        followBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_settings_select_colour);

        // throttleLast keeps only the last colour in each 500 ms window, so moves at 100, 200 and
        // 300 ms give the listener just the third colour, once; observeOn puts that delivery on
        // the main thread.
        subscribe =
                debounceSubject
                        .throttleLast(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAlpha(100);
        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The wheel is drawn at its rectangle's corner, then the marker on top, centred by
        // subtracting half its width and height.
        canvas.drawBitmap(colorWheelBitmap, mColorWheelRect.left, mColorWheelRect.top, null);
        int follow_view_width = followBitmap.getWidth();
        int follow_view_height = followBitmap.getHeight();
        canvas.drawBitmap(followBitmap, iconLastPoint.x - follow_view_width/2, iconLastPoint.y - follow_view_height/2, null);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The wheel's left edge is 0 (centerX minus half the width), so the centre x is just
        // width/2 and only y needs the rectangle's top offset.
        int width = colorWheelBitmap.getWidth();
        int radius = width/2;
        int x_center = width/2;
        int y_center = width/2 + mColorWheelRect.top;
        // One pixel inside the rim keeps a clamped point within the bitmap's pixel range.
        int bg_radius = radius - 1;
        int distanceSquare = (x-x_center) * (x-x_center) + (y-y_center) * (y-y_center);
        boolean inBg = distanceSquare <= bg_radius*bg_radius;
        if (!inBg){
            // 按在圆圈外，把触点拉回到圆周上
            double distance = Math.sqrt(distanceSquare);
            // Projects the touch onto the circle of radius bg_radius along the line from the
            // centre; with width 200 the centre x is 100 and bg_radius 99, so a touch at x 300 on
            // the centre row lands at 100 + 99*200/200 = 199, the last valid column.
            x = (int)(x_center + bg_radius * (x-x_center)/distance);
            y = (int)(y_center + bg_radius * (y-y_center)/distance);

            // getPixel takes bitmap coordinates, so y is shifted by the wheel's top while x
            // already matches.
            int rgb = colorWheelBitmap.getPixel(x,y - mColorWheelRect.top);
            debounceSubject.onNext(rgb);

            // Every action emits a colour, but only down and move shift the marker; an up leaves
            // it where the last move put it.
            if (event.getAction() == MotionEvent.ACTION_MOVE){
                iconLastPoint.set(x,y);
                invalidate();
            }else if (event.getAction() == MotionEvent.ACTION_DOWN){
                iconLastPoint.set(x,y);
                invalidate();
            }
            // Returning true claims the gesture, so the following move events keep arriving.
            return true;
        }
        else {
            // 按在圆圈内
            int rgb = colorWheelBitmap.getPixel(x,y - mColorWheelRect.top);
            debounceSubject.onNext(rgb);
            if (event.getAction() == MotionEvent.ACTION_MOVE){
                iconLastPoint.set(x,y);
                invalidate();
            }else if (event.getAction() == MotionEvent.ACTION_DOWN){
                iconLastPoint.set(x,y);
                invalidate();
            }

            return true;
        }
    }

    /**
     * Colours are dropped while no listener is set.
     */
    private void sendToDevice(int rgb) {
        if(listener != null) {
            listener.onColor(rgb);
        }
    }

    public void setListener(ColorListener listener) { this.listener = listener; }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2;
        centerY = h / 2;
        iconLastPoint.set(centerX, centerY);

        // Radius is half the width, so the wheel fills the width; in a view shorter than it is
        // wide, the rectangle's top is negative and the wheel extends past the top and bottom.
        colorWheelRadius = (int) (RADIUS_WIDTH_RATIO * w);
        mColorWheelRect = new Rect(centerX - colorWheelRadius, centerY - colorWheelRadius, centerX + colorWheelRadius, centerY + colorWheelRadius);

        // Rebuilt on every size change from the new radius.
        colorWheelBitmap = createColorWheelBitmap(colorWheelRadius * 2, colorWheelRadius * 2);
    }

    /**
     * 绘制渐变色的背景，最终返回缩放到指定尺寸的色轮图片
     */
    private Bitmap createColorWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int colorCount = 12;
        int colorAngleStep = 360 / 12;
        int colors[] = new int[colorCount + 1];
        float hsv[] = new float[]{0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            // Hues step down by 30 degrees: i = 0 gives 360, i = 1 gives 330, and i = 12 gives 360
            // again because 360 % 360 is 0; the last slot is then set to the first colour so the
            // sweep closes on the colour it started with.
            hsv[0] = 360 - i * colorAngleStep % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colorCount] = colors[0];

        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        colorWheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, colorWheelRadius, colorWheelPaint);

        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_colour_wheel);
        // The returned bitmap is the wheel drawable scaled to width by height, so picked colours
        // come from that image.
        return Bitmap.createScaledBitmap(bitmap1, width, height, true);
    }

    /**
     * Runs on the main thread once per throttled emission.
     */
    private void notifyListenerDelay(Integer value) {
        sendToDevice(value.intValue());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resubscribes only when a detach has disposed the stream, so the constructor's
        // subscription is not doubled on the first attach.
        if (subscribe == null || subscribe.isDisposed()) {
            subscribe =
                    debounceSubject
                            .throttleLast(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
        }
    }

    /**
     * After detach the throttled stream stops, so no further colours reach the listener until
     * the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    /**
     * Forwards msg.arg1 to the listener when what is WHAT_SEND_TO_DEVICE; the weak reference lets
     * the view be collected while messages wait in the queue, and messages handled after that are
     * ignored.
     */
    private static class MyHandler extends Handler {
        WeakReference<ColorPickerImageView> viewWeakReference;

        MyHandler(ColorPickerImageView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            if (viewWeakReference.get() == null) {
                return;
            }
            ColorPickerImageView view = viewWeakReference.get();

            if (msg.what == WHAT_SEND_TO_DEVICE) {
                view.sendToDevice(msg.arg1);
            }
        }
    }
}
