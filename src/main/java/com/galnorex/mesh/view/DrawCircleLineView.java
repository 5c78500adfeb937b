/*
 * Draws one short, thick arc as a marker on a dial and lets the user drag it around the view
 * centre by touch. A touch point becomes an angle, is kept out of the 60–120 degree gap under the
 * dial, and is mapped to a 0–1 fraction of a 300-degree sweep. That fraction goes through a
 * subject throttled to one value per 500 ms on the main thread before it reaches the listener.
 * setPorgress maps a fraction back to an angle without notifying anyone. The subscription is made
 * in init, remade on attach if it was disposed, and disposed on detach.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.galnorex.ble.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class DrawCircleLineView extends AppCompatImageView {

    RectF rectF = new RectF();
    Paint paint;
    int totalW, totalH;
    final int lintWidth = 30;
    /**
     * Marker start angle in canvas degrees, where 0 points right and 90 straight down; 120 is
     * where the sweep begins and matches progress 0.
     */
    float angle = 120;

    final int totalAngle = 300; //角度总宽度

    public DrawCircleLineView(Context context) {
        super(context);
        init();
    }

    public DrawCircleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawCircleLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(R.color.color_black_28292A));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lintWidth);
        subscribe = debounceSubject.throttleLast(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        totalW = getMeasuredWidth();
        totalH = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each edge is inset by 13 px (30 / 2 - 2 in integer maths), two less than half the 30 px
        // stroke.
        rectF.set(lintWidth / 2 - 2, lintWidth / 2 - 2, totalW - lintWidth / 2 + 2, totalH - lintWidth / 2 + 2);
        // Sweeps only 3 degrees clockwise with no centre wedge, so just a small tick of the ring
        // is drawn.
        canvas.drawArc(rectF, angle, 3, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x1 = event.getX();
        float y1 = event.getY();
        float centerW = totalW / 2;
        float centerH = totalH / 2;
        // atan2 with y growing downward gives -180..180 in the same convention as drawArc; for
        // example, a touch straight above the centre gives -90.
        float ag = (float) Math.toDegrees(Math.atan2(y1 - centerH, x1 - centerW));

        angle = ag;

        // Angles in the gap snap to the nearer end, and 90 itself goes to 60.
        if (angle > 60 && angle <= 90) {
            angle = 60;
        } else if (angle > 90 && angle < 120) {
            angle = 120;
        }
        if (listener != null) {
            float tmpAngle;
            // Converts the screen angle to degrees travelled from 120: 120..180 gives 0..60,
            // -180..0 gives 60..240, and 0..60 gives 240..300. Example: the touch above the centre
            // at -90 becomes 150, and 150 / 300 = 0.5.
            if (angle >= 120 && angle <= 180) {
                tmpAngle = angle - 120;
            } else if (angle < 0 && angle >= -180) {
                tmpAngle = angle + 180 + 60;
            } else {
                //angle<=60
                tmpAngle = angle + 60 + 180;
            }
            float tmp = tmpAngle / totalAngle;
            System.out.println("ag:" + angle);
            // Rapid moves reach the listener only as the latest value in each 500 ms window.
            debounceSubject.onNext(tmp);
        }
        postInvalidate();
        // Consuming every event keeps move events arriving after the down event.
        return true;
    }

    PublishSubject<Float> debounceSubject = PublishSubject.create();
    Disposable subscribe;

    private void notifyListenerDelay(Float value) {
        System.out.println("angle:" + value);
        listener.onProgress(value);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription from init is still live on the first attach, so a new one is made only
        // after a detach has disposed it.
        if (subscribe == null || subscribe.isDisposed()) {
            subscribe = debounceSubject.throttleLast(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifyListenerDelay, Throwable::printStackTrace);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After disposal no more progress reaches the listener until the view is attached again.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    public interface Listener {
        void onProgress(float per);
    }

    /**
     * Clamps per to 0..1 and inverts the touch mapping; it only moves the marker and redraws.
     */
    public void setPorgress(float per) {
        if (per < 0) {
            per = 0;
        }
        if (per > 1) {
            per = 1;
        }
        float currAngle = per * totalAngle;

        // At the end of the sweep the angle wraps back by 240, so per 1 gives 300 - 240 = 60, the
        // right end of the gap.
        if (currAngle >= 299.8) {
            angle = currAngle - 180 - 60;
        } else if (currAngle >= 299.2) {
            angle = currAngle - 60 - 180;
        } else {
            // Example: per 0.5 gives 150 + 120 = 270, straight up, the same point as the touch
            // example.
            angle = currAngle + 120;
        }
        postInvalidate();
    }
}
