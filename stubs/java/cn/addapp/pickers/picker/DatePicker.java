// Stand-in for the AndroidPicker library (cn.addapp.pickers, not served): a year-month-day picker shown as the
// platform's DatePickerDialog; the picked date is reported as zero-padded strings. The wheel styling setters
// have no counterpart in that dialog and change nothing.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int[] rangeStart, rangeEnd;
    private int selectedYear, selectedMonth, selectedDay;
    private OnYearMonthDayPickListener listener;
    private DatePickerDialog dialog;

    /** mode: only year-month-day (0) is offered. */
    public DatePicker(Activity activity, int mode) {
        // The mode argument is never read, so every picker here shows year, month and day; the
        // library's modes that leave out a field are not imitated.
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = new int[]{year, month, day};
    }

    /** month is 1-based. */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public String getSelectedYear() {
        return String.format(Locale.US, "%04d", selectedYear);
    }

    public String getSelectedMonth() {
        return String.format(Locale.US, "%02d", selectedMonth);
    }

    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", selectedDay);
    }

    public void setCanLoop(boolean canLoop) {
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
    }

    public void setCanLinkage(boolean canLinkage) {
    }

    public void setWeightEnable(boolean weightEnable) {
    }

    public void setTopPadding(int topPadding) {
    }

    public void setPressedTextColor(int color) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setSelectedTextColor(int color) {
    }

    public void setUnSelectedTextColor(int color) {
    }

    public void setBackgroundColor(int color) {
    }

    public void show() {
        dialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            setSelectedItem(year, month + 1, dayOfMonth);
            if (listener != null) listener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }, selectedYear, selectedMonth - 1, selectedDay);
        if (rangeStart != null) dialog.getDatePicker().setMinDate(millis(rangeStart, 0, 0, 0));
        if (rangeEnd != null) dialog.getDatePicker().setMaxDate(millis(rangeEnd, 23, 59, 59));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private static long millis(int[] ymd, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(ymd[0], ymd[1] - 1, ymd[2], hour, minute, second);
        return c.getTimeInMillis();
    }
}
