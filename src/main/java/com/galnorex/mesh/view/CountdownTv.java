package com.galnorex.mesh.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Text of a countdown timer. While the timer runs it shows the time left (h:mm:ss), ticking each
 * second; when the time is up it tells the listener which row stopped and shows the set time
 * again. A timer that is off shows the set time (hours:minutes).
 */
public class CountdownTv extends AppCompatTextView {

    /** Set time shown while the countdown does not run. */
    public String hours;
    public String minutes;

    private Listener listener;
    private long endTime;
    private int position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - System.currentTimeMillis();
            if (left <= 0) {
                endTime = 0;
                showSetTime();
                if (listener != null) listener.onStopTime(position);
                return;
            }
            long s = (left + 999) / 1000;
            setText(String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
            postDelayed(this, 1000 - (left % 1000));
        }
    };

    public CountdownTv(Context context) {
        super(context);
    }

    public CountdownTv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when a timer started at lastStartTime (ms) for periodSecond seconds should be stopped:
     * it is off, or its time is up.
     */
    public static boolean isNeedStopTimer(long lastStartTime, int periodSecond, boolean on) {
        return !on || System.currentTimeMillis() >= lastStartTime + periodSecond * 1000L;
    }

    /** Shows hours:minutes. */
    public void setTime(String hours, String minutes) {
        this.hours = hours;
        this.minutes = minutes;
        showSetTime();
    }

    /**
     * Starts counting down to lastTimestamp + periodSecond when the timer is on and not yet over;
     * otherwise shows hours:minutes. position is reported to the listener when the time is up.
     */
    public void start(long lastTimestamp, int periodSecond, boolean on, int position, String hours, String minutes) {
        removeCallbacks(tick);
        this.position = position;
        this.hours = hours;
        this.minutes = minutes;
        if (isNeedStopTimer(lastTimestamp, periodSecond, on)) {
            endTime = 0;
            showSetTime();
            return;
        }
        endTime = lastTimestamp + periodSecond * 1000L;
        tick.run();
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showSetTime() {
        if (hours != null && !hours.isEmpty() && minutes != null && !minutes.isEmpty()) {
            setText(hours + ":" + minutes);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime != 0) {
            removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    public interface Listener {
        /** The countdown of the timer at position is over. */
        void onStopTime(int position);
    }
}
