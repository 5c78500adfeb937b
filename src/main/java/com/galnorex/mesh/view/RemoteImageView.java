package com.galnorex.mesh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Random;

/**
 * Device icon placed on a room picture. A tap is reported as onClick, a press held still as
 * onLongClick, and a press that moves beyond the touch slop as onDragStart (the caller then
 * starts a drag). With randomCustomLayout set, an icon that has not been placed yet is put at a
 * random spot inside its parent on its first layout.
 */
public class RemoteImageView extends AppCompatImageView {

    private Listener listener;
    private boolean randomCustomLayout = false;
    private boolean placed = false;

    private final int touchSlop;
    private float downX, downY;
    private boolean longPressed, dragStarted;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null) listener.onLongClick(RemoteImageView.this);
        }
    };

    public RemoteImageView(Context context) {
        this(context, null);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean getRandomCustomLayout() {
        return randomCustomLayout;
    }

    public void setRandomCustomLayout(boolean randomCustomLayout) {
        this.randomCustomLayout = randomCustomLayout;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (randomCustomLayout && !placed && getParent() instanceof View) {
            placed = true;
            // An icon already moved by its owner keeps its place.
            if (getTranslationX() == 0 && getTranslationY() == 0) {
                View parent = (View) getParent();
                int freeW = parent.getWidth() - getWidth();
                int freeH = parent.getHeight() - getHeight();
                Random random = new Random();
                if (freeW > 0) setX(random.nextInt(freeW));
                if (freeH > 0) setY(random.nextInt(freeH));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                longPressed = false;
                dragStarted = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragStarted && !longPressed
                        && (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop)) {
                    removeCallbacks(longPress);
                    dragStarted = true;
                    listener.onDragStart(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!longPressed && !dragStarted) {
                    performClick();
                    listener.onClick(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface Listener {
        void onDragStart(ImageView imageView);

        void onClick(ImageView imageView);

        void onLongClick(ImageView imageView);
    }
}
