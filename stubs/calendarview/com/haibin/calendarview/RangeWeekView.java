// Stand-in for com.haibin.calendarview.RangeWeekView (haibin CalendarView, not served).
// One row of seven days in range-select mode; subclasses draw the selection and the text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws seven days: for each, the selection (onDrawSelected) when it lies in the selected range,
 * then its text (onDrawText). A tap selects the day through the owning CalendarView.
 */
public abstract class RangeWeekView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    /** Text of days in the shown month. */
    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text of days outside the shown month, outside the allowed range, or intercepted. */
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text of days that carry a scheme mark. */
    protected Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text of selected days. */
    protected Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text of today. */
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Fill of the selection. */
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Fill of scheme marks. */
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CalendarView mCalendarView;
    List<Calendar> mItems = new ArrayList<>();
    private float mDownX;
    private float mDownY;

    public RangeWeekView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        setUpText(mCurMonthTextPaint, 0xFF111111, textSize);
        setUpText(mOtherMonthTextPaint, 0xFFE1E1E1, textSize);
        setUpText(mSchemeTextPaint, 0xFF111111, textSize);
        setUpText(mSelectTextPaint, Color.WHITE, textSize);
        setUpText(mCurDayTextPaint, Color.RED, textSize);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF094C85);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xFFFF8800);
    }

    private static void setUpText(Paint paint, int color, float size) {
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    /** Called before each draw, once the item sizes are known. */
    protected void onPreviewHook() {
    }

    /**
     * Draws the selection behind a selected day; isSelectedPre / isSelectedNext tell whether the
     * day before / after is selected too. Return true to have the scheme drawn as well.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    /** Draws a day's scheme mark. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected);

    /** Draws a day's number. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    /** True when the day lies inside the CalendarView's allowed range (setRange). */
    protected boolean isInRange(Calendar calendar) {
        return mCalendarView != null && mCalendarView.isInRange(calendar);
    }

    /** True when the intercept listener disables this day. */
    protected final boolean onCalendarIntercept(Calendar calendar) {
        return mCalendarView != null && mCalendarView.onCalendarIntercept(calendar);
    }

    void setItems(List<Calendar> items) {
        mItems = items;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty() || mCalendarView == null) {
            return;
        }
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        mItemHeight = getHeight();
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
        for (int i = 0; i < mItems.size() && i < 7; i++) {
            int x = i * mItemWidth + getPaddingLeft();
            Calendar calendar = mItems.get(i);
            boolean isSelected = mCalendarView.isCalendarSelected(calendar);
            if (isSelected) {
                onDrawSelected(canvas, calendar, x, false,
                        mCalendarView.isCalendarSelected(mCalendarView.dayOffset(calendar, -1)),
                        mCalendarView.isCalendarSelected(mCalendarView.dayOffset(calendar, 1)));
            }
            onDrawText(canvas, calendar, x, false, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop && mItemWidth > 0) {
                    int index = (int) ((event.getX() - getPaddingLeft()) / mItemWidth);
                    if (index >= 0 && index < mItems.size() && mCalendarView != null) {
                        mCalendarView.onDayClick(mItems.get(index));
                        performClick();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
