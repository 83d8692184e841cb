/*
 * Opens a native date/time picker dialog for a web page and sends the chosen moment back to
 * JavaScript. handle turns the requested mode into a set of picker flags. It then applies the
 * initial time, minute step and optional bounds from Params to the dialog builder and shows the
 * dialog. The page gets its answer only through the positive-button callback, as epoch
 * milliseconds plus the half-day value.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.view.View;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import org.json.JSONObject;

@JsHandler
public class TimePickerHandler extends BaseHandler<TimePickerHandler.Params> {

    public TimePickerHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, Params params, final JSCallback callback, String action) {
        PelvaraLog.debug(TAG, "interval = " + params.interval);
        PelvaraLog.debug(TAG, "initDate = " + DateUtils.formatTime(params.initialDate + ""));
        PelvaraLog.debug(TAG, "minDate = " + DateUtils.formatTime(params.minDate + ""));
        PelvaraLog.debug(TAG, "maxDate = " + DateUtils.formatTime(params.maxDate + ""));

        // picker mode flags
        int flag;
        // A null mode is treated as "DATE_TIME";
        // any other unrecognised mode gets the same flags as "DATE_TIME".
        switch (params.mode == null ? "DATE_TIME" : params.mode) {
            case "DATE":
                flag = 7;
                break;
            case "TIME":
                flag = 24;
                break;
            case "HALF_DAY":
                flag = 71;
                break;
            case "DATE_TIME":
            default:
                flag = 31;
                break;
        }

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mActivity);
        builder.addFlags(flag);
        // initialDate is applied in every case, even when it is 0, unlike the bounds below.
        builder.setTime(params.initialDate);
        if (params.interval > 0) {
            // Only the remainder below 60 is used as the step, so an interval of 90 yields a step
            // of 30 and an interval of 15 stays 15.
            builder.setMinuteStep(params.interval % 60);
        }

        // A bound of 0 or less leaves that side of the range open; only positive values reach the
        // builder.
        if (params.minDate > 0) {
            builder.setMinTime(params.minDate);
        }

        if (params.maxDate > 0) {
            builder.setMaxTime(params.maxDate);
        }
        builder.setDismissOnClick(true);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int min, int sec, int halfDay) {
                // The picked seconds are ignored and 0 is passed instead, so the returned date
                // always falls on a whole minute.
                long date = TimePickerDialog.toTimeInMillis(year, month, day, hour, min, 0);
                JSONObject jsonObject = new JSONObject();
                JsonHelp.put(jsonObject, "date", date);
                JsonHelp.put(jsonObject, "halfDay", halfDay);
                callback.respond(NativeResponse.withData(jsonObject));
            }
        });
        builder.create().show();
    }

    /**
     * handle reads a null mode as DATE_TIME, an interval of 0 as no minute step, and min or max
     * dates of 0 as no bounds.
     */
    public static class Params {
        public String mode;
        public int interval;
        public long initialDate;
        public long minDate, maxDate;
    }
}
