/*
 * Vertical number picker that shows the values 0 to 10 in a centred column, with the selected
 * value drawn larger and circled at a fixed row. Dragging shifts all text by mMoveLength. When the
 * offset passes half a row spacing, the selection steps by one and the offset is rewound by a full
 * row. On release, a Timer posts a message every 10 ms. The Handler that receives it moves the
 * offset toward zero by mSpead each tick and redraws, so the nearest value settles into the
 * circle.
 */
package com.galnorex.mesh.view.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnorex.ble.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TestScroller extends View {

    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    /**
     * Text size of the unselected values. mCircleTextSize is for the selected value, and mDistance
     * is the row spacing in pixels.
     */
    private float mTextSize = 60;
    private float mCircleTextSize = 80;
    private int mDistance = 200;
    private int mSelected;
    private List<Integer> mData;

    public TestScroller(Context context) {
        super(context);
        init();
    }

    public TestScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TestScroller(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so that onDraw can centre the text horizontally.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private final int DRAW_UP = 1;
    private final int DRAW_DOWN = -1;


    @Override
    protected void onDraw(Canvas canvas) {
        drawData(canvas);
        drawOtherData(canvas, mSelected, DRAW_UP);
        drawOtherData(canvas, mSelected, DRAW_DOWN);
        mPaint.setStyle(Paint.Style.STROKE);
        // The radius is half the row spacing, and the circle is centred on the selected row's
        // baseline, 60 + 3 * 200 = 660 with the defaults.
        canvas.drawCircle(mWidth / 2, mTextSize + 3 * mDistance, mDistance / 2, mPaint);
    }

    private float mMoveLength;

    private void drawData(Canvas canvas) {
        mPaint.setTextSize(mCircleTextSize);
        // With no drag, the selected value's baseline is at 60 + 600 = 660, and the drag offset
        // moves it up or down.
        canvas.drawText(String.valueOf(mData.get(mSelected)), mWidth / 2, mTextSize + 3 * mDistance + mMoveLength, mPaint);
    }

    private void drawOtherData(Canvas canvas, int mSelectedPosition, int type) {
        mPaint.setTextSize(mTextSize);
        if (type == DRAW_UP) {
            for (int i = mSelectedPosition + 1; i < mData.size(); i++) {
                // Index i sits (i - selected) rows below the selected one. With selection 3, index
                // 5 lands at 60 + 5 * 200 = 1060 plus the offset.
                canvas.drawText(String.valueOf(mData.get(i)), mWidth / 2, mTextSize + (3 + (i - mSelectedPosition)) * mDistance + mMoveLength, mPaint);
            }
        } else {
            for (int i = mSelectedPosition - 1; i >= 0; i--) {
                // Lower indices land above the selected row. With selection 3, index 0 lands at 60
                // + 0 * 200 = 60.
                canvas.drawText(String.valueOf(mData.get(i)), mWidth / 2, mTextSize + (3 + (i - mSelectedPosition)) * mDistance + mMoveLength, mPaint);
            }
        }
    }

    private float mLastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep each movement delta independent of where the view
                // sits.
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLength += event.getRawY() - mLastY;
                // Pulling down past 100 px selects the previous value and subtracts a full row.
                // For example, an offset of 120 becomes -80, which keeps the text in place on
                // screen.
                if (mMoveLength >= mDistance / 2) {
                    if (mSelected > 0) {
                        mSelected--;
                        mMoveLength -= mDistance;
                    }
                } else if (mMoveLength <= -mDistance / 2) {
                    if (mSelected < mData.size() - 1) {
                        mSelected++;
                        mMoveLength += mDistance;
                    }
                }
                // Clamps at the ends: the first value can be pulled at most 100 px down, and the
                // last can be pushed up no further than -100 + 60 = -40.
                if (mSelected == 0 && mMoveLength >= mDistance / 2) {
                    mMoveLength = mDistance / 2;
                } else if (mSelected == mData.size() - 1 && mMoveLength <= -mDistance / 2 + mTextSize) {
                    mMoveLength = -mDistance / 2 + mTextSize;
                }
                mLastY = event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Cancels any earlier settle task, so only one task drives the offset.
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                mTimerTask = new MyTimerTask(mHandler);
                if (mTimer == null) {
                    mTimer = new Timer();
                }
                // The task runs at once and then every 10 ms on the timer thread. It only posts a
                // message, and the Handler changes the offset.
                mTimer.schedule(mTimerTask, 0, 10);
                break;
        }
        return true;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
        // Below API 23 the colour is not set here, so the paint keeps its default colour.
        if (Build.VERSION.SDK_INT >= 23) {
            mPaint.setColor(getContext().getColor(R.color.black));
        }
        mData = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            mData.add(i);
        }
        // The picker starts on value 3.
        mSelected = 3;

    }

    /**
     * Pixels the offset moves toward zero on each settle tick.
     */
    private float mSpead = 10;
    //计时器
    private MyTimerTask mTimerTask;
    private Timer mTimer;
    private class MyTimerTask extends TimerTask {
        Handler handler;
        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Holds the view only through a WeakReference.
     */
    private MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        WeakReference<TestScroller> view;
        public MyHandler(TestScroller view) {
            this.view = new WeakReference<>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            if (view == null) {
                return;
            }
            // Within one step of zero, the offset snaps to 0 and the task is cancelled, while the
            // Timer is kept for the next release. Otherwise abs(x)/x gives the sign, so one step
            // is removed: -35 becomes -25.
            if (Math.abs(view.get().mMoveLength) < view.get().mSpead) {
                view.get().mMoveLength = 0;
                if (view.get().mTimerTask != null) {
                    view.get().mTimerTask.cancel();
                    view.get().mTimerTask = null;
                }
            } else
                view.get().mMoveLength = view.get().mMoveLength -
                        Math.abs(view.get().mMoveLength) / view.get().mMoveLength * view.get().mSpead;
            // Redraws after every tick so the settling is animated.
            view.get().invalidate();

        }
    }

}
