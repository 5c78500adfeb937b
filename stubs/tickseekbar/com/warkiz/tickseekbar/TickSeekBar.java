// Stand-in for com.warkiz.tickseekbar.TickSeekBar (TickSeekBar library, not served).
// Only the members the project calls: progress, min and the change listener (max stays 100).
package com.warkiz.tickseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/** A horizontal seek bar: a track, the filled part up to the progress, and a round thumb. */
public class TickSeekBar extends View {
    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    private OnSeekChangeListener mListener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        // Layout attributes reach only View here. Min, progress, colours, sizes and tick settings
        // given in XML are ignored, unlike the library, which reads them from its attributes.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 8 * density;
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStrokeWidth(2 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.rgb(0x09, 0x4c, 0x85));
        mProgressPaint.setStrokeWidth(2 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(Color.rgb(0x09, 0x4c, 0x85));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    /** The progress rounded to an int. */
    public int getProgress() {
        return Math.round(mProgress);
    }

    /** Sets the progress, clamped to min..max; a change is reported with fromUser false. */
    public synchronized void setProgress(float progress) {
        updateProgress(progress, false);
    }

    /** Sets the lower bound; a progress below it moves up to it. */
    public synchronized void setMin(float min) {
        mMin = Math.min(min, mMax);
        updateProgress(mProgress, false);
    }

    private void updateProgress(float progress, boolean fromUser) {
        float clamped = Math.max(mMin, Math.min(mMax, progress));
        int before = Math.round(mProgress);
        mProgress = clamped;
        postInvalidate();
        if (mListener != null && Math.round(clamped) != before) {
            mListener.onSeeking(new SeekParams(Math.round(clamped), fromUser));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        int wantedHeight = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float end = trackEnd();
        float fraction = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        float x = start + (end - start) * fraction;
        canvas.drawLine(start, cy, end, cy, mTrackPaint);
        canvas.drawLine(start, cy, x, cy, mProgressPaint);
        canvas.drawCircle(x, cy, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float start = trackStart();
        float end = trackEnd();
        float fraction = end > start ? (x - start) / (end - start) : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        // The progress follows the finger continuously and never snaps to tick marks, since this
        // stub draws and keeps no ticks. The library can snap to ticks when they are configured.
        updateProgress(mMin + (mMax - mMin) * fraction, true);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
