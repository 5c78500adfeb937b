/*
 * Draws one week row of a range-selection calendar. Selected days form a horizontal band capped
 * with circles, marked days get an outlined circle, and each day number gets a paint picked from
 * its selection, marking, current-day, month, range and intercept state. onPreviewHook sets the
 * radius and the marker paint's outline style, which the draw callbacks then read.
 */
package com.galnorex.mesh.view.calendarhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

public class CustomRangeWeekView extends RangeWeekView {

    private int mRadius;


    public CustomRangeWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer math gives two fifths of the smaller cell side, so a 100x80 cell gives 80 / 5 *
        // 2 = 32.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
            // A day with selected neighbours on both sides gets a full-width band. The last day of
            // a run gets a left half band plus a circle, the first day gets a right half band plus
            // a circle, and a lone day gets only the circle.
            if (isSelectedPre) {
                if (isSelectedNext) {
                    canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
                } else {
                    canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mSelectedPaint);
                    canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
                }
            } else {
                if (isSelectedNext) {
                    canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
                }
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
            }
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelectTwiceCount) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelectTwiceCount) {
        float cy = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        // A day counts as enabled when onCalendarIntercept does not reject it.
        boolean isInRange = isInRange(calendar);
        boolean isEnable = !onCalendarIntercept(calendar);
        // A selected day always uses the selected text paint. Otherwise today wins, then days of
        // the current month that are in range and enabled, and every other day falls back to the
        // other-month paint.
        if (isSelectTwiceCount) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    cy,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange && isEnable ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange && isEnable ? mCurMonthTextPaint : mOtherMonthTextPaint);

        }
    }
}
