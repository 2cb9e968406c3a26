/*
 * Builds three NumberPicker wheels side by side for year (1900 to 2100), month (1 to 12) and day,
 * all set to the current date. The view itself listens to the year and month wheels. On each
 * change it recomputes the length of the chosen month and keeps the day wheel within it. The
 * getters read the wheels directly.
 */
package com.pelnolio.views.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels side by side, starting on today's date. The month is 1-based, as
 * shown on its wheel.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Calendar.MONTH is 0-based, so 1 is added for the wheel. The day wheel starts with the
        // length of the current month.
        Calendar today = Calendar.getInstance();
        yearPicker = addPicker(context, 1900, 2100, today.get(Calendar.YEAR));
        monthPicker = addPicker(context, 1, 12, today.get(Calendar.MONTH) + 1);
        dayPicker = addPicker(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        // The day wheel gets no listener, because changing the day never changes the length of the
        // month.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // 只能滚动选择，不弹出键盘
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp margin goes on each side, truncated to px.
        int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(picker, lp);
        return picker;
    }

    /**
     * Year or month changed: the day wheel gets the number of days of that month, and a day past
     * the end moves to the last day.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields. Day 1 is set so that a current day such as 31
        // cannot roll the month over before the maximum is read; in a leap year, month 2 then
        // gives 29.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day is lowered before the maximum is set, so the wheel's value stays in range when
        // the month gets shorter. For example, day 31 becomes 30 when the month changes to 4.
        if (dayPicker.getValue() > days) {
            dayPicker.setValue(days);
        }
        dayPicker.setMaxValue(days);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * @return 1 to 12
     */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }
}
