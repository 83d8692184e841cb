/*
 * Checks a requested leave duration against the user's available balance, only for leave types 1
 * and 3. A VacationTypeSelectEvent delivered through EventBus sets the type. When checking is
 * enabled, it also fetches the balance from the annualDay or offDay endpoint and passes the hint
 * to the status callback. validateDuration then compares the request in days with the available
 * time. Two other server calls recalibrate the duration and validate items, and report through the
 * calibrate and list callbacks. Instances come from VacationConfigBuilder, and registerEventBus
 * must be called before type selections arrive.
 */
package com.pelvara.app.oa.approval.toolbox;

import android.content.Context;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.model.AnnualDayConfigData;
import com.pelvara.app.oa.approval.model.DayOffConfigData;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.VacationData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 请假时长校验类
 */
public class VacationConfig {
    /**
     * Fixed at construction. Together with alwaysCheck it decides whether a type selection fetches
     * the balance at once.
     */
    private boolean checkEnabled;
    private boolean alwaysCheck = false;
    private int leaveType;
    private boolean typeSelected = false;
    /**
     * The balance from the last successful fetch. It is cleared when a different type is selected,
     * so the previous type's balance is not compared.
     */
    private VacationData vacationData;
    /**
     * Built once and reused by showMessage.
     */
    private MaterialDialog dialog;
    /**
     * True from calibrateDuration until its response or failure arrives; validateDuration refuses
     * while it is set.
     */
    private boolean calibrating;
    private Gson gson = new Gson();
    private IDataFinish<String> statusCallback;
    private IDataFinish<Pair<String, String>> calibrateCallback;
    /**
     * True while a balance request is in flight, so validateDuration does not start a second one.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private IDataFinish<List<Map<String, String>>> listCallback;

    public VacationConfig(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
    }

    /**
     * With accuracy "day" the calculated time counts as days; otherwise it counts as hours and is
     * divided by dayHours. For example, 12 hours with 8-hour days is 1.5 days, which fails when
     * 1.0 is available. Missing feedback or balance gives false without a message.
     */
    private boolean checkDuration(Context context, TimeGroupItemModel feedback) {
        if (feedback != null && vacationData != null) {
            double requestDays = feedback.getAccuracy().equals("day") ?
                    feedback.getAutoCalculateTime() : (feedback.getAutoCalculateTime()
                    / vacationData.getDayHours());
            if (requestDays > vacationData.getAvailableTime()) {
                showMessage(context, String.format("请假时长超出可用%s范围，请修改请假时间",
                        vacationData.getVacationName()));
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog is built with the first caller's context and reused later, with only its text
     * updated; a dialog already on screen gets the new text without another show.
     */
    private void showMessage(Context context, String message) {
        if (dialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content(message);
            builder.positiveText("确定");
            dialog = builder.build();
        }
        dialog.setContent(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Without a status callback nothing is requested. On success the response replaces
     * vacationData and its availability hint goes to the status callback. requesting is cleared in
     * onFinish.
     */
    private void requestAnnualDay() {
        if (statusCallback == null) {
            return;
        }
        Map<String, Float> params = new HashMap<>();
        requesting.set(true);
        BaseRequest request = PelvaraRestClient.get("hrm/holidayStatistics/annualDay");
        request.tag(this);
        ((GetRequest)request).execute(new WbgResponseCallback<WbgResponse<AnnualDayConfigData>>() {
            @Override
            public void onFinish() {
                requesting.set(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<AnnualDayConfigData> response) {
                super.onSuccess(response);
                vacationData = response.data;
                statusCallback.onDataReceived(vacationData.getAvailableTimeHint());
            }
        });
    }

    /**
     * Same flow as requestAnnualDay, but against the offDay endpoint with DayOffConfigData.
     */
    private void requestOffDay() {
        if (statusCallback == null) {
            return;
        }
        requesting.set(true);
        BaseRequest request = PelvaraRestClient.get("hrm/holidayStatistics/offDay");
        request.tag(this);
        ((GetRequest)request).execute(new WbgResponseCallback<WbgResponse<DayOffConfigData>>() {
            @Override
            public void onFinish() {
                requesting.set(false);
                super.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<DayOffConfigData> response) {
                super.onSuccess(response);
                vacationData = response.data;
                statusCallback.onDataReceived(vacationData.getAvailableTimeHint());
            }
        });
    }

    /**
     * Calls the status callback's onFinish before any request starts. Type 1 goes to annualDay and
     * type 3 to offDay; any other type sends nothing.
     */
    private void requestByType(int type) {
        if (statusCallback == null) {
            return;
        }
        statusCallback.onFinish();
        if (1 == type) {
            requestAnnualDay();
        } else if (3 == type) {
            requestOffDay();
        }
    }

    /**
     * Posts the access token and the sub-model's leave list, then passes the response's code and
     * approval_hours to the calibrate callback as a pair. A failure reports code "-1" with empty
     * hours, and either outcome clears calibrating.
     */
    public void calibrateDuration(Context context, TimeGroupItemModel subModel) {
        calibrating = true;
        JSONObject params = new JSONObject();
        JsonHelp.put(params,"wbg_access_token", Account.getInstance().getAccessToken());
        JsonHelp.put(params, "leave_list", subModel.toJsonArray());
        if (calibrateCallback != null) {
            // onFinish fires before the request is sent; the result arrives later through
            // onDataReceived.
            calibrateCallback.onFinish();
        }
        PelvaraRestClient.postWithCallbacks(context, "approval/proxy/kaoqin/calVacateTime", null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String api, JSONObject result) {
                super.onSuccessObject(api, result);
                calibrating = false;
                String code = JsonHelp.getString(result, "code");
                String hours = JsonHelp.getString(result, "approval_hours");
                if (calibrateCallback != null) {
                    calibrateCallback.onDataReceived(new Pair<>(code, hours));
                }
            }

        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String api, String message) {
                calibrating = false;
                if (calibrateCallback != null) {
                    calibrateCallback.onDataReceived(new Pair<>("-1", ""));
                }
            }
        });
    }

    /**
     * Integer division counts the whole half-hours between the two millisecond times, which are
     * compared with twice dayHours, the half-hours in one day. For example, 9 hours is 18
     * half-hours, over the 16 of an 8-hour day. No balance gives false.
     */
    public boolean isDurationOverLimit(long endTime, long startTime) {
        return vacationData != null && ((endTime - startTime) / 30 / 60 / 1000) > (vacationData.getDayHours() * 2.);
    }

    public void onEvent(VacationTypeSelectEvent event) {
        if (event != null && event.item != null) {
            int selectedType = event.item.getHrmLeaveType();
            // A changed type drops the old balance before any new fetch.
            if (selectedType != leaveType) {
                vacationData = null;
            }
            leaveType = selectedType;
            // A positive type marks a selection and may fetch. Zero or below clears the selection
            // and sends empty hint text to the status callback.
            if (leaveType > 0) {
                typeSelected = true;
                if (checkEnabled || alwaysCheck) {
                    requestByType(leaveType);
                }
            } else {
                typeSelected = false;
                if (statusCallback != null) {
                    statusCallback.onDataReceived("");
                }
            }
        }
    }

    public VacationData getVacationData() {
        return vacationData;
    }

    /**
     * Unselected or unchecked types pass. Without a balance, this starts a fetch unless one is
     * running, shows a toast and fails, so the caller must retry after the balance arrives. It
     * also fails while calibrating; otherwise checkDuration decides.
     */
    public boolean validateDuration(Context context, TimeGroupItemModel feedback) {
        if (!isCheckableType()) {
            return true;
        }
        if (vacationData == null) {
            if (!requesting.get()) {
                requestByType(leaveType);
            }
            App.showToast("可用假期获取失败，请稍后重试");
            return false;
        } else if (calibrating) {
            App.showToast("正在校准请假时长，请稍后再试");
            return false;
        } else {
            return checkDuration(context, feedback);
        }
    }

    public boolean isCheckableType() {
        // The non-short-circuit | on two booleans gives the same result as ||.
        return typeSelected && (leaveType == 1 | leaveType == 3);
    }

    public void setAlwaysCheck(boolean alwaysCheck) {
        this.alwaysCheck = alwaysCheck;
    }

    /**
     * The guard makes repeated registration a no-op; onEvent receives selections only while
     * registered.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void validateRequest(Context context,
             TimeGroupItemModel itemModels, String tag, IDataFinish<Object> callback) {
        String api;
        // "vacate" and "hrm_travel" pick their own endpoints, and any other tag, including null,
        // uses hrm_overtime.
        if ("vacate".equals(tag)) {
            api = "vacate/validate";
        } else if ("hrm_travel".equals(tag)) {
            api = "hrm_travel/validate";
        } else {
            api = "hrm_overtime/validate";
        }
        JSONObject params = new JSONObject();
        JsonHelp.put(params, "items", itemModels.toJsonArray());
        JsonHelp.put(params, "sum", itemModels.getOriginalSum());
        JsonHelp.put(params, "accuracy", itemModels.getAccuracy());
        PelvaraRestClient.postWithCallbacks(context, api, null, params.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String api, JSONObject result) {
                super.onSuccessObject(api, result);
                List<Map<String, String>> responseList = new ArrayList<>();
                // Only top-level values that are JSON objects become list entries, each keeping
                // just its string fields. For example, {"a":{"msg":"x","n":1},"code":"0"} yields
                // [{msg:x}]. Gson reads numbers as Double, so numeric fields are dropped.
                Map<Object, Object> resultMap = gson.fromJson(result.toString(), Map.class);
                for (Object entry: resultMap.entrySet()) {
                    Object value = ((Map.Entry<String, Object>)entry).getValue();
                    if (value instanceof Map) {
                        Map<Object, Object> element = (Map<Object, Object>)value;
                        Map<String, String> item = new HashMap<>();
                        for (Map.Entry<Object, Object> one: element.entrySet()) {
                            if (one.getKey() instanceof String && one.getValue() instanceof String) {
                                item.put((String)one.getKey(), (String)one.getValue());
                            }
                        }
                        responseList.add(item);
                    }
                }
                // listCallback gets every parsed list. The per-call callback hears back, with
                // null, only when the list is empty or the request fails.
                if (listCallback != null) {
                    listCallback.onDataReceived(responseList);
                }
                if (responseList.size() == 0 && callback != null) {
                    callback.onDataReceived(null);
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String api, String message) {
                if (callback != null) {
                    callback.onDataReceived(null);
                }
            }
        });
    }

    /**
     * Collects the three callbacks and the check flag, and build copies them into a new
     * VacationConfig. A callback left unset stays null, and the config skips it.
     */
    public static class VacationConfigBuilder {
        private IDataFinish<Pair<String, String>> calibrateCallback;
        private IDataFinish<String> statusCallback;
        private IDataFinish<List<Map<String, String>>> listCallback;
        private boolean check;

        public VacationConfig build() {
            VacationConfig config = new VacationConfig(check);
            config.calibrateCallback = this.calibrateCallback;
            config.statusCallback = this.statusCallback;
            config.listCallback = this.listCallback;
            return config;
        }

        public VacationConfigBuilder setCalibrateCallback(IDataFinish<Pair<String, String>> calibrateCallback) {
            this.calibrateCallback = calibrateCallback;
            return this;
        }

        public VacationConfigBuilder setCheck(boolean check) {
            this.check = check;
            return this;
        }

        public VacationConfigBuilder setListCallback(IDataFinish<List<Map<String, String>>> listCallback) {
            this.listCallback = listCallback;
            return this;
        }

        public VacationConfigBuilder setStatusCallback(IDataFinish<String> statusCallback) {
            this.statusCallback = statusCallback;
            return this;
        }
    }
}
