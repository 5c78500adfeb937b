// Stand-in for com.haibin.calendarview.CalendarView (haibin CalendarView, not served).
// Only range-select mode and the members the project calls. The week rows are instances of the
// class named by the layout attribute week_view (a RangeWeekView subclass with a Context
// constructor), or a plain built-in one.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * A month grid (six weeks from the Sunday on or before the 1st) under a row of weekday names.
 * A swipe sideways shows the next or previous month inside the allowed range. In range mode the
 * first tap picks the start day and the second tap (on or after it) the end day.
 */
public class CalendarView extends LinearLayout {
    private static final int WEEKS = 6;

    private final int mCurYear;
    private final int mCurMonth;
    private final int mCurDay;

    private int mMinYear = 1971, mMinMonth = 1, mMinDay = 1;
    private int mMaxYear = 2055, mMaxMonth = 12, mMaxDay = 31;

    private int mShowYear;
    private int mShowMonth;

    private Calendar mSelectedStartRangeCalendar;
    private Calendar mSelectedEndRangeCalendar;

    private OnCalendarRangeSelectListener mCalendarRangeSelectListener;
    private OnCalendarInterceptListener mCalendarInterceptListener;
    private OnMonthChangeListener mMonthChangeListener;

    private final List<RangeWeekView> mWeekViews = new ArrayList<>();
    private final GestureDetector mGestureDetector;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mCurYear = today.get(java.util.Calendar.YEAR);
        mCurMonth = today.get(java.util.Calendar.MONTH) + 1;
        mCurDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        mShowYear = mCurYear;
        mShowMonth = mCurMonth;

        LinearLayout weekBar = new LinearLayout(context);
        weekBar.setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setGravity(Gravity.CENTER);
            weekBar.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only week_view is read from the layout here. Every other CalendarView attribute, such as
        // colours, sizes and select mode, is ignored, unlike the library, which styles the grid
        // from them.
        String weekViewClass = attributeValue(attrs, "week_view");
        for (int i = 0; i < WEEKS; i++) {
            RangeWeekView weekView = newWeekView(context, weekViewClass);
            weekView.mCalendarView = this;
            mWeekViews.add(weekView);
            addView(weekView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Months change here only on a sideways fling, at once and without animation. The library
        // instead pages between months in a swiping pager.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showMonthOffset(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        refresh();
    }

    private static String attributeValue(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static RangeWeekView newWeekView(Context context, String className) {
        if (className != null && !className.isEmpty()) {
            try {
                Constructor<?> constructor = Class.forName(className).getConstructor(Context.class);
                return (RangeWeekView) constructor.newInstance(context);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("week_view must name a RangeWeekView with a Context constructor: " + className, e);
            }
        }
        return new DefaultRangeWeekView(context);
    }

    // ---- listeners ----

    public interface OnCalendarRangeSelectListener {
        /** A tapped day lies outside the allowed range. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** The range would be shorter or longer than the allowed range length. */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /** A day was picked: isEnd false for the start day, true for the end day. */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnCalendarInterceptListener {
        /** True disables the day. */
        boolean onCalendarIntercept(Calendar calendar);

        /** A disabled day was tapped (isClick true) or reached otherwise (false). */
        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mCalendarRangeSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mCalendarInterceptListener = listener;
        refresh();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    // ---- today ----

    public int getCurYear() {
        return mCurYear;
    }

    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    // ---- range and selection ----

    /** Limits the days that can be shown and picked. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMinYear = minYear;
        mMinMonth = minYearMonth;
        mMinDay = minYearDay;
        mMaxYear = maxYear;
        mMaxMonth = maxYearMonth;
        mMaxDay = maxYearDay;
        if (mSelectedStartRangeCalendar != null && !isInRange(mSelectedStartRangeCalendar)) {
            mSelectedStartRangeCalendar = null;
        }
        if (mSelectedEndRangeCalendar != null && !isInRange(mSelectedEndRangeCalendar)) {
            mSelectedEndRangeCalendar = null;
        }
        int shown = mShowYear * 12 + mShowMonth;
        if (shown < mMinYear * 12 + mMinMonth) {
            showMonth(mMinYear, mMinMonth);
        } else if (shown > mMaxYear * 12 + mMaxMonth) {
            showMonth(mMaxYear, mMaxMonth);
        } else {
            refresh();
        }
    }

    /** Selects start..end (ignored when either day is disabled or out of range, or end is before start). */
    public void setSelectCalendarRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        Calendar start = new Calendar(startYear, startMonth, startDay);
        Calendar end = new Calendar(endYear, endMonth, endDay);
        if (onCalendarIntercept(start)) {
            if (mCalendarInterceptListener != null) {
                mCalendarInterceptListener.onCalendarInterceptClick(start, false);
            }
            return;
        }
        if (onCalendarIntercept(end)) {
            if (mCalendarInterceptListener != null) {
                mCalendarInterceptListener.onCalendarInterceptClick(end, false);
            }
            return;
        }
        int differ = end.differ(start);
        if (differ < 0 || !isInRange(start) || !isInRange(end)) {
            return;
        }
        mSelectedStartRangeCalendar = start;
        mSelectedEndRangeCalendar = differ == 0 ? null : end;
        if (mCalendarRangeSelectListener != null) {
            mCalendarRangeSelectListener.onCalendarRangeSelect(start, false);
            if (differ != 0) {
                mCalendarRangeSelectListener.onCalendarRangeSelect(end, true);
            }
        }
        showMonth(startYear, startMonth);
    }

    /** Every day from the start to the end of the selected range; empty while no end is picked. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> days = new ArrayList<>();
        if (mSelectedStartRangeCalendar == null || mSelectedEndRangeCalendar == null) {
            return days;
        }
        for (Calendar day = mSelectedStartRangeCalendar; day.compareTo(mSelectedEndRangeCalendar) <= 0; day = dayOffset(day, 1)) {
            days.add(day);
        }
        return days;
    }

    public void clearSelectRange() {
        mSelectedStartRangeCalendar = null;
        mSelectedEndRangeCalendar = null;
        refresh();
    }

    /** Shows today's month. */
    public void scrollToCurrent(boolean smoothScroll) {
        // The smoothScroll argument is ignored in this stub, so the month switches at once. The
        // library animates the scroll when it is true.
        showMonth(mCurYear, mCurMonth);
    }

    // ---- used by the week rows ----

    boolean isInRange(Calendar calendar) {
        long min = new Calendar(mMinYear, mMinMonth, mMinDay).toMillis();
        long max = new Calendar(mMaxYear, mMaxMonth, mMaxDay).toMillis();
        long day = calendar.toMillis();
        return day >= min && day <= max;
    }

    boolean onCalendarIntercept(Calendar calendar) {
        return mCalendarInterceptListener != null && mCalendarInterceptListener.onCalendarIntercept(calendar);
    }

    boolean isCalendarSelected(Calendar calendar) {
        if (mSelectedStartRangeCalendar == null || onCalendarIntercept(calendar)) {
            return false;
        }
        if (mSelectedEndRangeCalendar == null) {
            return calendar.compareTo(mSelectedStartRangeCalendar) == 0;
        }
        return calendar.compareTo(mSelectedStartRangeCalendar) >= 0 && calendar.compareTo(mSelectedEndRangeCalendar) <= 0;
    }

    Calendar dayOffset(Calendar calendar, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        return newDay(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    void onDayClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mCalendarRangeSelectListener != null) {
                mCalendarRangeSelectListener.onCalendarSelectOutOfRange(calendar);
            }
            return;
        }
        if (onCalendarIntercept(calendar)) {
            if (mCalendarInterceptListener != null) {
                mCalendarInterceptListener.onCalendarInterceptClick(calendar, true);
            }
            return;
        }
        // No limit on the length of the range is checked here, so onSelectOutOfRange is never
        // called. The library reports a range that is shorter or longer than its set limits.
        if (mSelectedStartRangeCalendar == null || mSelectedEndRangeCalendar != null
                || calendar.compareTo(mSelectedStartRangeCalendar) <= 0) {
            mSelectedStartRangeCalendar = calendar;
            mSelectedEndRangeCalendar = null;
        } else {
            mSelectedEndRangeCalendar = calendar;
        }
        refresh();
        if (mCalendarRangeSelectListener != null) {
            mCalendarRangeSelectListener.onCalendarRangeSelect(calendar, mSelectedEndRangeCalendar != null);
        }
    }

    // ---- month paging ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void showMonthOffset(int months) {
        int index = mShowYear * 12 + (mShowMonth - 1) + months;
        int year = index / 12;
        int month = index % 12 + 1;
        int shown = year * 12 + month;
        if (shown < mMinYear * 12 + mMinMonth || shown > mMaxYear * 12 + mMaxMonth) {
            return;
        }
        showMonth(year, month);
    }

    private void showMonth(int year, int month) {
        boolean changed = year != mShowYear || month != mShowMonth;
        mShowYear = year;
        mShowMonth = month;
        refresh();
        if (changed && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    private Calendar newDay(int year, int month, int day) {
        Calendar calendar = new Calendar(year, month, day);
        calendar.setCurrentMonth(year == mShowYear && month == mShowMonth);
        calendar.setCurrentDay(year == mCurYear && month == mCurMonth && day == mCurDay);
        return calendar;
    }

    private void refresh() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mShowYear, mShowMonth - 1, 1);
        // Weeks always start on Sunday in this stub, so the first column never moves to another
        // weekday. The library can start the week on another day.
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (RangeWeekView weekView : mWeekViews) {
            List<Calendar> week = new ArrayList<>(7);
            for (int d = 0; d < 7; d++) {
                week.add(newDay(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)));
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            weekView.setItems(week);
        }
    }

    /** The row used when the layout names no week_view: a filled circle behind each selected day. */
    private static final class DefaultRangeWeekView extends RangeWeekView {
        DefaultRangeWeekView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                         boolean isSelectedPre, boolean isSelectedNext) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 2, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            Paint paint = isSelected ? mSelectTextPaint
                    : calendar.isCurrentDay() ? mCurDayTextPaint
                    : calendar.isCurrentMonth() && isInRange(calendar) && !onCalendarIntercept(calendar) ? mCurMonthTextPaint
                    : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine, paint);
        }
    }
}
