/*
 * Builds and shows a date picker dialog, preset from a "yyyy-MM-dd" string or from today. On
 * confirm it formats the chosen day back into the same pattern. The result reaches only an
 * AcMyRouteBook host; for any other activity the confirm button just closes the dialog, and cancel
 * does nothing.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.fenlalix.boluoyouji.ui.me.AcMyRouteBook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：确定后把 "yyyy-MM-dd" 交给 AcMyRouteBook.changeDate
 */
public class DateTimePickDialogUtil {

    private Activity activity;
    private String initDateTime;
    private DatePicker datePicker;
    /**
     * One formatter both parses the initial value and formats the result, so input and output
     * always share the same pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * @param initDateTime 初始日期 "yyyy-MM-dd"，为空时取今天
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(initDateTime)) {
            try {
                // A string that does not parse is only logged, and the calendar stays on today.
                // For example, a value written with slashes fails here, and today is preset.
                calendar.setTime(format.parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePicker = new DatePicker(activity);
        // Month is zero-based in both Calendar and DatePicker, so it passes through unchanged. No
        // change listener is needed, because the picker is read on confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        // show() is called here, so the returned dialog is already visible.
        return new AlertDialog.Builder(activity)
                .setTitle("修改出发日期")
                .setView(datePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from now and replaces only the year, month and day. The
                        // time-of-day fields remain, but the formatter drops them.
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        if (activity instanceof AcMyRouteBook) {
                            ((AcMyRouteBook) activity).changeDate(format.format(chosen.getTime()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
