/*
 * Shows a date dialog, and optionally a following 24-hour time dialog, and reports the choice to a
 * listener as a zero-padded "yyyy-MM-dd" string with hour and minute. In date-only mode the
 * listener may fire several times: on each date change, on the positive button, and on API 24 and
 * above through the date set listener, which also closes the dialog. With time picking, the
 * positive button reads the picker's date and opens the time dialog, and the listener fires when a
 * time is set.
 */
package cn.ke51.ride.helper.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * 日期时间选择器
 */

public class DataAndTimePicker {

    private static final DataAndTimePicker ourInstance = new DataAndTimePicker();

    public static DataAndTimePicker get() {
        return ourInstance;
    }

    private DataAndTimePicker() {
    }

    public void pick(final Context ctx, String defData,
                     final onDataPickedListener listener) {
        pick(ctx, defData, true, listener);
    }

    /**
     * @param defData 默认日期(yyyy-MM-dd形式)
     */
    public void pick(final Context ctx, String defData,
                     final boolean pickTime,
                     final onDataPickedListener listener) {
        if (listener == null) {
            return;
        }

        // defData must hold at least three dash-separated integers, or the split and parsing
        // throw; the month is one-based here and shifted to the dialog's zero-based month.
        String[] split = defData.split("-");
        //选定默认的日期
        int def_y = Integer.parseInt(split[0]);
        int def_m = Integer.parseInt(split[1]);
        int def_d = Integer.parseInt(split[2]);

        final DatePickerDialog dpd = new DatePickerDialog(ctx, null, def_y, def_m - 1, def_d) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);
                if (!pickTime) {
                    listener.ok(formatData(year, month + 1, day), 0, 0);
                }
            }
        };

        dpd.setButton(DialogInterface.BUTTON_POSITIVE, pickTime ? "下一步" : "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickTime(dpd, pickTime, ctx, listener);
            }
        });

        //api24以上 点击一个日期就选定日期
        if (!pickTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dpd.setOnDateSetListener((view, year, month, day) -> {
                listener.ok(formatData(year, month + 1, day), 0, 0);
                dpd.dismiss();
            });
        }


        dpd.show();
    }

    private String formatData(int year, int month, int day) {
        // Month 3 and day 5 become "03" and "05", so the result always has a two-digit month and
        // day.
        String m = String.format("%02d", month);
        String d = String.format("%02d", day);
        return String.format("%s-%s-%s", year, m, d);
    }

    private void pickTime(DatePickerDialog dpd, boolean pickTime, Context ctx, onDataPickedListener listener) {
        DatePicker datePicker = dpd.getDatePicker();
        String s = formatData(datePicker.getYear(),
                datePicker.getMonth() + 1,
                datePicker.getDayOfMonth());

        if (pickTime) {
            pickTime(ctx, s, listener);
        } else {
            listener.ok(s, 0, 0);
        }
    }

    private void pickTime(Context ctx, final String data, final onDataPickedListener listener) {
        // The time dialog always starts at 00:00 in 24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.ok(data, hourOfDay, minute);
            }
        }, 0, 0, true);
        dialog.show();
    }

    /**
     * 日期时间选择完成
     */
    public interface onDataPickedListener {
        /**
         * hour and minute are 0 when only a date was picked.
         */
        void ok(String data, int hour, int minute);
    }
}
