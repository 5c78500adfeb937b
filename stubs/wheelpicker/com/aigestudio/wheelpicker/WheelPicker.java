// Stand-in for com.aigestudio.wheelpicker.WheelPicker (WheelPicker library, not served).
// Only the members the project calls: data, selected/current position and the selection listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. The selected item is drawn in the middle with its neighbours above
 * and below; dragging moves the selection one item per item height, and lifting the finger on a
 * new item tells the listener.
 */
public class WheelPicker extends View {
    private static final int VISIBLE_ITEMS = 5;

    private List mData = new ArrayList();
    private int mCurrentItemPosition;
    private OnItemSelectedListener mOnItemSelectedListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private float mDownY;
    private int mDownPosition;
    private float mDragOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is fixed at 18sp and no styled attributes are read from attrs, whereas the
        // library's view takes its item text size, visible count and look from XML attributes.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.GRAY);
        mSelectedPaint.setTextSize(mTextSize);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(Color.BLACK);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public List getData() {
        return mData;
    }

    /** Replaces the items; the selection is kept if still in range, else moved to the last item. */
    public void setData(List data) {
        if (data == null) {
            throw new NullPointerException("WheelPicker's data can not be null!");
        }
        mData = data;
        if (mCurrentItemPosition > data.size() - 1) {
            mCurrentItemPosition = Math.max(0, data.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    /** Moves the selection without telling the listener, clamped to the items. */
    public void setSelectedItemPosition(int position) {
        position = Math.min(position, mData.size() - 1);
        position = Math.max(position, 0);
        mCurrentItemPosition = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    private float itemHeight() {
        return mTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : mData) {
            widest = Math.max(widest, mPaint.measureText(String.valueOf(item)));
        }
        int wantedWidth = (int) widest + getPaddingLeft() + getPaddingRight() + (int) mTextSize;
        int wantedHeight = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = mCurrentItemPosition + i;
            if (position < 0 || position >= mData.size()) {
                continue;
            }
            float y = centerY + i * h + mDragOffset;
            float baseline = y - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(mData.get(position)), centerX, baseline, i == 0 ? mSelectedPaint : mPaint);
        }
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mPaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDownY = event.getY();
                mDownPosition = mCurrentItemPosition;
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Here the selection follows the finger only and stops where it is lifted; the
                // library's wheel also keeps scrolling after a fling and reports the item once
                // that scroll settles.
                dragTo(event.getY());
                mDragOffset = 0;
                invalidate();
                if (mCurrentItemPosition != mDownPosition && mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(this, mData.get(mCurrentItemPosition), mCurrentItemPosition);
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void dragTo(float y) {
        float dy = y - mDownY;
        float h = itemHeight();
        int moved = Math.round(-dy / h);
        int position = Math.max(0, Math.min(mData.size() - 1, mDownPosition + moved));
        mCurrentItemPosition = position;
        mDragOffset = dy + (position - mDownPosition) * h;
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
