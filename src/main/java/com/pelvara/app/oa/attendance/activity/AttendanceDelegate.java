/*
 * Runs the attendance punch screen. It fetches the attendance login and syncs against server time,
 * then loads the day's schedule from the network or from cache. Before sending a punch it checks
 * the schedule's location and network rules. If the punch request fails, it stores the punch
 * locally for a later upload. The login info, the schedule, the cache flags and the time-sync
 * values are shared state. loadLocalState must run first, because it reads the persisted clock
 * values that isBootTimeConsistent needs; requestLoginInfo then leads into requestArrangement.
 * punch needs both loginInfo and arrangement to be set, and a self-repeating handler message
 * refreshes the displayed time until onPageLeave stops it.
 */
package com.pelvara.app.oa.attendance.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.event.UploadResultEvent;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendancePunchDo;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.SimpleResult;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.attendance.utils.AttendanceAlertUtil;
import com.pelvara.app.oa.attendance.utils.AttendanceSignInUtils;
import com.pelvara.app.oa.attendance.utils.SimpleKVCacheUtil;
import com.pelvara.app.oa.attendance.utils.SingInLogUtil;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Response;

public class AttendanceDelegate {

    private boolean cachedLogin = false;//使用的是缓存的登录信息
    private boolean offlineMode = false;//离线模式，展示的是缓存的排班数据

    private long serverTimeOffset = 0;//本地时间跟服务端时间需要同步的偏移量，x = 服务端时间 - 本地时间

    /**
     * These three values are read from preferences by loadLocalState. They are written by a
     * successful login, and the run time is also written by each consistent boot check.
     */
    private long lastCpuRunTime = 0;//最后一次记录的开机后运行时长，本地
    private long localBootTime = 0; //最后一次开机的时间，本地
    private long serverBootTime = 0; //最后一次开机的时间，服务端
    /**
     * Set by either login path. punch and requestArrangement read the token and company id from
     * it.
     */
    private AttendanceLogin loginInfo;
    private AttendanceActivity activity;
    /**
     * The schedule currently applied to the screen. It is null until the first schedule response
     * or cache hit, and checkPunchPrerequisites refuses to punch while it is null.
     */
    private AttendanceSpan arrangement;
    private SingInLogUtil logUtil;
    /**
     * The single stored offline punch. It is either parsed from the key-value cache at startup or
     * set after cacheOfflinePunch writes it. A non-empty map blocks further offline punches.
     */
    private Map<String, String> offlinePunchData;
    /**
     * Drives the periodic time refresh, starting from the first successful login.
     */
    private Handler handler;

    public AttendanceDelegate(AttendanceActivity activity, SingInLogUtil logUtil) {
        this.activity = activity;
        this.logUtil = logUtil;
        handler = new AttendanceHandler(activity);
    }

    /**
     * Holds the activity weakly, so queued delayed messages do not keep a closed screen alive.
     * Once the activity is gone or finishing, the loop stops by not rescheduling.
     */
    private static class AttendanceHandler extends Handler {

        WeakReference<AttendanceActivity> activityRef;

        AttendanceHandler(AttendanceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.onTimeRefresh();
                    // Message 1 reposts itself every 3000 ms, so a single send keeps the refresh
                    // going until removeMessages(1) is called.
                    sendEmptyMessageDelayed(1, 3000L);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Decides whether cached server time can still be trusted. It needs two things:
     * elapsedRealtime must have grown past the last recorded value (it restarts from zero after a
     * reboot), and the boot instant derived now must be within 2 minutes of the stored one. For
     * example, with stored localBootTime 1,000,000, currentTimeMillis 5,000,000 and
     * elapsedRealtime 3,950,000, the derived value is 1,050,000. The 50,000 ms difference is
     * within 120,000, so the check passes. A wall-clock change of more than 2 minutes fails it.
     */
    private boolean isBootTimeConsistent() {
        boolean result = false;

        if (SystemClock.elapsedRealtime() > lastCpuRunTime) {
            // The new run time is persisted for the next visit, but the lastCpuRunTime field keeps
            // its loaded value.
            SimplePrefences.putString("_latest_cpu_run_time", String.valueOf(SystemClock.elapsedRealtime()));
            long localBootTimeEx = System.currentTimeMillis() - SystemClock.elapsedRealtime();

            if (Math.abs(localBootTime - localBootTimeEx) <= 2 * 60 * 1000) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Looks at the OkHttp dispatcher's queued calls, then its running calls, for requests tagged
     * with this activity. It returns isExecuted of the first match and false when nothing matches.
     * punch tags its request with the activity, and so do cacheArrangement and uploadOfflinePunch
     * when they are given it.
     */
    private boolean isPunchRequestPending() {
        for (Call call : PelvaraRestClient.getOkHttpClient().dispatcher().queuedCalls()) {
            if (activity.equals(call.request().tag())) {
                return call.isExecuted();
            }
        }

        for (Call call : PelvaraRestClient.getOkHttpClient().dispatcher().runningCalls()) {
            if (activity.equals(call.request().tag())) {
                return call.isExecuted();
            }
        }
        return false;
    }


    /**
     * Only one offline punch can be stored at a time, so a second offline punch is refused until
     * the first is uploaded or cleared.
     */
    private void cacheOfflinePunch(final Map<String, String> punchData) {
        if (hasOfflinePunch()) {
            activity.dismissLoading();
            showPunchMessage(R.string.kaoqin_upload_first);
            logUtil.appendLog("上次考勤结果未上传，不允许再次打卡");
            logUtil.flushLog();
        } else {
            activity.showLoading();
            Task.callInBackground(new Callable<Map<String, String>>() {
                @Override
                public Map<String, String> call() throws Exception {
                    // The map is written as JSON on a background thread. uploadOfflinePunch and
                    // loadLocalState read the same key back.
                    SimpleKVCacheUtil.putString("_offline_punch_do", Convert.toJson(punchData));
                    return punchData;
                }
            }).continueWith(new Continuation<Map<String, String>, Void>() {
                @Override
                public Void then(Task<Map<String, String>> task) throws Exception {
                    activity.dismissLoading();
                    // A faulted Bolts task returns a null result, so a failed write falls through
                    // to the failure message below.
                    offlinePunchData = task.getResult();

                    if (offlinePunchData != null && !offlinePunchData.isEmpty()) {
                        // The time shown is the server time when the punch is cached, and result
                        // code 0 is passed for the stored punch.
                        activity.onPunchDoFinish(DateUtils.formatTime(getServerTimeMillis()), "已打卡，考勤结果稍后会在网络较好时上传", 0, loginInfo.ifShowInfo());
                        logUtil.appendLog("离线打开，缓存成功").flushLog();
                    } else {
                        activity.onPunchDoFinish("--:--", "离线打卡失败，请稍后重试", 1, loginInfo.ifShowInfo());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Shows a string resource through the same result callback with code 2 and an empty time.
     */
    private void showPunchMessage(@StringRes int stringRes) {
        activity.onPunchDoFinish("", activity.getString(stringRes), 2, loginInfo.ifShowInfo());
    }

    /**
     * Fire-and-forget download of the week cache. The raw body is saved under "_arrangement_cache"
     * only on a successful response, and loadCachedArrangement later parses it. The task's Boolean
     * result is never read.
     */
    private static void cacheArrangement(final Context context, final String accessToken, final String companyId) {
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("company_id", companyId);

                try {
                    Response response = PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/user/week_cache"))
                            .tag(context)
                            .params(params)
                            .execute();
                    if (response.isSuccessful()) {
                        CacheEntity entity = new CacheEntity();
                        entity.setData(response.body().string());
                        return CacheManager.getInstance().saveEntity("_arrangement_cache", entity);
                    }
                    // The body of an unsuccessful response is closed here, since it is not
                    // consumed.
                    response.body().close();
                } catch (IOException e) {
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Uploads the stored offline punch. With a null callback it runs silently and reports through
     * an EventBus UploadResultEvent; otherwise the callback gets the result. When nothing is
     * stored, only a non-null callback hears about it, with ERROR_RESULT.
     */
    public static void uploadOfflinePunch(Activity activity, final com.pelvara.lib.sdk.utils.Callback<SimpleResult> callback) {
        final boolean silent = callback == null;
        String punchData = SimpleKVCacheUtil.getString("_offline_punch_do");

        if (TextUtils.isEmpty(punchData)) {
            if (callback != null) {
                callback.call(SimpleResult.ERROR_RESULT);
            }
            return;
        }

        Map<String, String> data = Convert.fromJson(punchData, new TypeToken<Map<String, String>>() {
        }.getType());

        PelvaraRestClient.post(AttendanceNetUtils.buildKaoqinUrl("api/punch/history"))
                .tag(activity)
                .body(AttendanceNetUtils.buildPunchParams(data))
                .execute(new WbgResponseCallback<WbgResponse<SimpleResult>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // The branches work like this. For a non-empty code other than "-5", code
                        // "1089" wipes the stored punch and always toasts, while other codes toast
                        // only when the upload is not silent. An empty code or "-5" gets the
                        // generic "will upload later" toast and keeps the stored punch.
                        if (!TextUtils.isEmpty(errorCode) && !TextUtils.equals(errorCode, "-5")) {
                            if (TextUtils.equals(errorCode, "1089")) { //清空缓存的离线打卡数据
                                SimpleKVCacheUtil.putString("_offline_punch_do", "");
                                App.showToast(errorMessage);
                            } else if (!silent) {
                                App.showToast(errorMessage);
                            }
                        } else {
                            App.showToast("考勤结果稍后会在网络较好时上传");
                        }

                        if (silent) {
                            EventBus.getDefault().post(new UploadResultEvent(false));
                        } else {
                            callback.call(new SimpleResult(errorCode));
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<SimpleResult> response) {
                        // The stored punch is cleared only when the server reports success. In the
                        // other case a silent caller gets no event, just the toast.
                        if (response != null && response.data != null && response.data.isSuccess()) {
                            SimpleKVCacheUtil.putString("_offline_punch_do", "");
                            App.showToast("离线打卡记录已上传");
                            if (silent) {
                                EventBus.getDefault().post(new UploadResultEvent(true));
                            } else {
                                callback.call(response.data);
                            }
                        } else {
                            App.showToast("离线打卡记录上传失败，请手动上传");
                            if (callback != null) {
                                callback.call(SimpleResult.ERROR_RESULT);
                            }
                        }
                    }
                });
    }

    /**
     * Rejects a missing fix and treats coordinates where both latitude and longitude are within
     * 1e-10 of zero as a failed fix. Each rejection is shown to the user and logged.
     */
    private boolean checkLocationValid(PoiData data) {

        if (data == null) {
            activity.showFailedString("还没有定位，请稍后重试");
            logUtil.appendLog("还没有定位，请稍后重试").flushLog();
            return false;
        }

        if (Math.abs(data.latitude) < 1e-10 && Math.abs(data.longitude) < 1e-10) {
            activity.showLocationFailedTipsDialog();
            logUtil.appendLog("定位失败").flushLog();
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the schedule allows a punch from here; each refusal shows its own
     * message and log line. The checks run in a fixed order: schedule present, activity alive, a
     * schedule exists today, phone punching allowed, and then the rules for the location mode. A
     * mode matching none of the branches passes.
     */
    private boolean checkPunchPrerequisites(double latitude, double longitude, PoiData data) {

        if (arrangement == null) {
            App.showToast("未获取排班信息，请稍后重试");
            logUtil.appendLog("未获取排班信息，终止打卡流程").flushLog();
            return false;
        }

        if (activity == null || activity.isFinishing()) {
            App.showToast("请稍后重试");
            logUtil.appendLog("Activity异常关闭，终止打卡流程");
            return false;
        }

        //无排班
        if (arrangement.isNoArrangement()) {
            activity.onPunchDoFinish("", activity.getString(R.string.kaoqin_no_arrengment), 2, true, loginInfo.ifShowInfo());
            logUtil.appendLog(activity.getString(R.string.kaoqin_no_arrengment)).flushLog();
            return false;
        }

        if (arrangement.isNO_PHONE()) {
            showPunchMessage(R.string.kaoqin_no_phone);
            logUtil.appendLog(activity.getString(R.string.kaoqin_no_phone)).flushLog();
            return false;
        }

        if (arrangement.isWIFI_GPS_BOTH()) {
            // For the combined mode, network types 0 and -1 need a valid fix plus a nearby site.
            // Type 1 needs a matched network, or failing that a valid fix plus a nearby site. Any
            // other type passes without either check.
            if (!(NetworkUtils.getNetworkType(activity) == 0 || NetworkUtils.getNetworkType(activity) == -1)) {
                if (NetworkUtils.getNetworkType(activity) == 1) {
                    if (AttendanceSignInUtils.findMatchedWifi(arrangement) == null) {

                        if (!checkLocationValid(data)) {
                            return false;
                        }

                        // wifi or gps
                        if (AttendanceSignInUtils.findNearbySite(arrangement, latitude, longitude) == null) {
                            showPunchMessage(R.string.kaoqin_no_position);
                            logUtil.appendLog(activity.getString(R.string.kaoqin_no_position)).flushLog();
                            return false;
                        }
                    }
                }
            } else {
                if (!checkLocationValid(data)) {
                    return false;
                }

                if (AttendanceSignInUtils.findNearbySite(arrangement, latitude, longitude) == null) {
                    showPunchMessage(R.string.kaoqin_no_position);
                    logUtil.appendLog(activity.getString(R.string.kaoqin_no_position)).flushLog();
                    return false;
                }
            }
        } else if (arrangement.isONLY_GPS()) {
            // This mode only checks for a nearby site from the given coordinates and does not call
            // checkLocationValid first.
            if (AttendanceSignInUtils.findNearbySite(arrangement, latitude, longitude) == null) {
                showPunchMessage(R.string.kaoqin_no_position);
                logUtil.appendLog(activity.getString(R.string.kaoqin_no_position)).flushLog();
                return false;
            }
        } else if (arrangement.isONLY_WIFI()) {

            // Network types 0 and -1 are refused outright. Otherwise a matched network from the
            // schedule is required.
            if (NetworkUtils.getNetworkType(activity) == 0
                    || NetworkUtils.getNetworkType(activity) == -1) {
                showPunchMessage(R.string.kaoqin_no_wifi);
                logUtil.appendLog(activity.getString(R.string.kaoqin_no_wifi)).flushLog();
                return false;
            }

            if (AttendanceSignInUtils.findMatchedWifi(arrangement) == null) {
                showPunchMessage(R.string.kaoqin_no_wifi);
                logUtil.appendLog(activity.getString(R.string.kaoqin_no_wifi)).flushLog();
                return false;
            }

        } else if (arrangement.isNO_GPS_NO_WIFI()) {
            // Here any valid fix is enough. punch relies on this check to read data.addressDetail
            // later without a null check.
            if (!checkLocationValid(data)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the week cache saved by cacheArrangement and delivers it on the UI thread. The
     * callback receives null when the cache holds no response, no data or an empty timeInfo list,
     * and also when the background task faults.
     */
    private void loadCachedArrangement(final Callback<AttendanceSpan> resultCallback) {
        Task.callInBackground(new Callable<AttendanceSpan>() {
            @Override
            public AttendanceSpan call() throws Exception {
                String data = (String) CacheManager.getInstance().getCacheEntity("_arrangement_cache").getData();
                WbgResponse<AttendanceSpan> resp = Convert.fromJson(data, new TypeToken<WbgResponse<AttendanceSpan>>() {
                }.getType());
                if (resp == null || resp.data == null || CollectionUtils.isEmpty(resp.data.getTimeInfo())) {
                    return null;
                } else {
                    return resp.data;
                }
            }
        }).continueWith(new Continuation<AttendanceSpan, Void>() {
            @Override
            public Void then(Task<AttendanceSpan> task) throws Exception {
                if (resultCallback != null) {
                    resultCallback.call(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * A cached login is usable only if clock time can still be derived without the server, which
     * isBootTimeConsistent guards.
     */
    private boolean isLoginValid(AttendanceLogin loginInfo) {
        return loginInfo != null && isBootTimeConsistent();
    }

    /**
     * True whenever either the login or the schedule came from cache rather than a live response.
     */
    boolean isOfflineMode() {
        return cachedLogin || offlineMode;
    }

    /**
     * Fetches the attendance login. On a live response it resyncs server time; otherwise it falls
     * back to the cached response through the cache callbacks. Either successful path starts the
     * refresh loop, downloads the week cache and requests a refreshing schedule. requestTimestamp
     * is captured before sending so the round trip can be measured.
     */
    void requestLoginInfo() {
        activity.showLoading();
        final long requestTimestamp = System.currentTimeMillis();
        PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/portal/wbg_app"))
                .param("access_token", Account.getInstance().getAccessToken())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {

                    @Override
                    public void onCacheSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onCacheSuccess(response);
                        // A cached login is rejected unless the device clock still matches the
                        // stored boot time. Without that match getServerTimeMillis would return 0.
                        if (response == null || !isLoginValid(response.data)) {
                            cachedLogin = false;
                            activity.dismissLoading();
                            activity.onNetError();
                            return;
                        }

                        // In cached mode, getServerTimeMillis derives time from serverBootTime
                        // plus elapsedRealtime, because serverTimeOffset was not refreshed.
                        cachedLogin = true;
                        loginInfo = response.data;
                        handler.sendEmptyMessage(1);
                        cacheArrangement(activity, loginInfo.getAccess_token(), loginInfo.getCompany_id());
                        requestArrangement(true);
                    }

                    @Override
                    public void onCacheError() {
                        super.onCacheError();
                        logUtil.appendLog("login 缓存失效").flushLog();
                        cachedLogin = false;
                        activity.dismissLoading();
                        activity.onNetError();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        logUtil.appendLog(errorMessage).flushLog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> response) {
                        super.onSuccess(response);
                        if (response != null) {
                            AttendanceLogin loginInfo = response.data;

                            long serverTimestamp = loginInfo.getTimestamp();
                            // Half the round trip is added to the server timestamp. For example,
                            // with the request sent at local 1,000, the reply arriving at 1,200
                            // and a server timestamp of 5,000, the round-trip half is 100. The
                            // adjusted server time is then 5,100 and the offset is 5,100 − 1,200 =
                            // 3,900.
                            long rtt = (System.currentTimeMillis() - requestTimestamp) / 2;
                            serverTimestamp += rtt;
                            serverTimeOffset = serverTimestamp - System.currentTimeMillis();

                            // These locals are only written to preferences. A later call to
                            // loadLocalState reads them into the fields used for cached-login
                            // time.
                            long serverBootTime = serverTimestamp - SystemClock.elapsedRealtime();
                            long localBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                            SimplePrefences.putString("_server_time_boot_time", String.valueOf(serverBootTime));
                            SimplePrefences.putString("_local_time_boot_time", String.valueOf(localBootTime));
                            SimplePrefences.putString("_latest_cpu_run_time", String.valueOf(SystemClock.elapsedRealtime()));
                            AttendanceAlertUtil.getInstance().fetchAlertSetting(false);

                            // A live login clears the cached flag, so getServerTimeMillis switches
                            // back to local time plus the fresh offset.
                            cachedLogin = false;
                            AttendanceDelegate.this.loginInfo = loginInfo;
                            handler.sendEmptyMessage(1);
                            cacheArrangement(activity, loginInfo.getAccess_token(), loginInfo.getCompany_id());
                            requestArrangement(true);
                        } else {
                            activity.onNetError();
                        }
                    }
                });
    }

    /**
     * Entry point for the screen. It restores the persisted clock values and any stored offline
     * punch before starting the login request, which depends on them for the cached-login check.
     */
    public void loadLocalState() {
        lastCpuRunTime = StringUtils.toLong(SimplePrefences.getString("_latest_cpu_run_time"));
        localBootTime = StringUtils.toLong(SimplePrefences.getString("_local_time_boot_time"));
        serverBootTime = StringUtils.toLong(SimplePrefences.getString("_server_time_boot_time"));

        String cacheData = SimpleKVCacheUtil.getString("_offline_punch_do");
        try {
            // If parsing fails, the failure is logged and offlinePunchData keeps its previous
            // value.
            offlinePunchData = Convert.fromJson(cacheData, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            logUtil.appendLog("缓存离线打卡数据异常，序列化失败").flushLog();
        }
        requestLoginInfo();
    }

    /**
     * Stops the time refresh loop and records in the log whether a punch request was still
     * outstanding when the user left.
     */
    public void onPageLeave() {
        handler.removeMessages(1);
        if (isPunchRequestPending()) {
            logUtil.appendLog("打卡结果未反馈，提前离开了考勤").flushLog();
        }
    }

    /**
     * Validates the schedule rules and takes a server timestamp, then sends the punch. Any failure
     * other than code "1036" stores the same parameters as an offline punch.
     */
    void punch(double latitude, double longitude, PoiData data) {
        if (!checkPunchPrerequisites(latitude, longitude, data)) {
            activity.onPunchDoFinish("-1", "");
            return;
        }

        final long punchTime = getServerTimeMillis();

        // Zero from getServerTimeMillis means no trustworthy time, for example a cached login
        // after a reboot, so the punch is refused.
        if (punchTime == 0) {
            logUtil.appendLog("未获取当前时间").flushLog();
            activity.onPunchDoFinish("-1", "未获取当前时间，请稍后重试");
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("access_token", loginInfo.getAccess_token());
        params.put("company_id", loginInfo.getCompany_id());
        params.put("type", "android");
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("device_id", WbgApplicationLike.getUDID());
        params.put("device_name", AttendanceSignInUtils.getDeviceBluetoothName());
        params.put("version", "5.4.3");
        // The signature combines the access token with the same punchTime that is sent as
        // "timestramp", which getOfflineTimestamp also reads.
        params.put("magic", AttendanceSignInUtils.buildSignKey(loginInfo.getAccess_token(), punchTime));
        params.put("timestramp", String.valueOf(punchTime));

        // The nearby site is looked up for every mode but is sent only by the branches below.
        String site = AttendanceSignInUtils.findNearbySite(arrangement, latitude, longitude);

        if (arrangement.isONLY_WIFI() || arrangement.isWIFI_GPS_BOTH()) {

            String[] wifiInfo = AttendanceSignInUtils.findMatchedWifi(arrangement);

            // Network details are sent only on network type 1 with a matched entry, where index 0
            // is the MAC and index 1 is the name. Otherwise the site name is sent.
            if (NetworkUtils.getNetworkType(activity) == 1 && wifiInfo != null) {
                params.put("mac_address", wifiInfo[0]);
                params.put("wifi_name", wifiInfo[1]);
            } else {
                params.put("site_name", site);
            }

        }


        if (arrangement.isONLY_GPS()) {
            params.put("site_name", site);
        }


        if (arrangement.isNO_GPS_NO_WIFI()) {
            params.put("current_site_name", data.addressDetail);
        }

        activity.showLoading();
        PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/punch/do"))
                .tag(activity)
                .params(params)
                .execute(new WbgResponseCallback<WbgResponse<AttendancePunchDo>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        logUtil.appendLog(errorMessage).flushLog();

                        // Code "1036" is shown to the user as is. Every other error, including
                        // network failures, falls back to cacheOfflinePunch, which manages the
                        // loading indicator itself.
                        if (TextUtils.equals(errorCode, "1036")) {
                            activity.dismissLoading();
                            activity.onPunchDoFinish(errorCode, errorMessage);
                        } else {
                            cacheOfflinePunch(params);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendancePunchDo> response) {
                        super.onSuccess(response);
                        activity.dismissLoading();
                        if (response != null && response.data != null) {
                            String resultTime = DateUtils.formatTime(response.data.punch_time);

                            long serverNow = getServerTimeMillis();
                            long localNow = System.currentTimeMillis();

                            if (serverNow == 0) {
                                // When server time is unavailable, local time is used for the
                                // classification below.
                                serverNow = localNow;
                            }

                            int resultCode = 0;
                            String message = "打卡成功";

                            // Refreshes the schedule without rescheduling reminders. Because the
                            // request completes later, the checks below still read the schedule
                            // already held.
                            requestArrangement(false);

                            // A day off and a time outside both the start and stop windows are
                            // each reported with result code 1. A time inside either window keeps
                            // the default success message with code 0.
                            if (arrangement.isDayOff()) {
                                logUtil.appendLog(activity.getString(R.string.kaoqin_notworkday)).flushLog();
                                message = activity.getString(R.string.kaoqin_notworkday);
                                resultCode = 1;
                            } else if (AttendanceSignInUtils.isInStartTime(arrangement, serverNow)
                                    || AttendanceSignInUtils.isInStopTime(arrangement, serverNow)) {
                                logUtil.appendLog("打卡成功").flushLog();
                            } else {
                                logUtil.appendLog(activity.getString(R.string.kaoqin_no_punch)).flushLog();
                                message = activity.getString(R.string.kaoqin_no_punch);
                                resultCode = 1;
                            }
                            activity.onPunchDoFinish(resultTime, message, resultCode, loginInfo.ifShowInfo());
                        }
                    }
                });
    }

    /**
     * Wipes both the persisted punch and the in-memory copy, so hasOfflinePunch returns false and
     * a new offline punch can be stored.
     */
    void clearOfflinePunch() {
        SimpleKVCacheUtil.putString("_offline_punch_do", "");
        if (offlinePunchData != null) {
            offlinePunchData.clear();
        }
    }

    /**
     * Loads the schedule. It needs a login with both a company id and a token; otherwise the
     * screen shows the network error. isRefresh true also hands the span to the alert utility and
     * reschedules reminders. The request is tagged with this delegate rather than the activity, so
     * isPunchRequestPending never counts it.
     */
    void requestArrangement(final boolean isRefresh) {
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getCompany_id()) || TextUtils.isEmpty(loginInfo.getAccess_token())) {
            activity.dismissLoading();
            activity.onNetError();
            logUtil.appendLog("attendance token error").flushLog();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", loginInfo.getAccess_token());
        params.put("company_id", loginInfo.getCompany_id());
        params.put("version", "5.4.3");
        params.put("timezone", DateUtils.getTimeZone());

        PelvaraRestClient.get(AttendanceNetUtils.buildKaoqinUrl("api/interval/info_ex"))
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceSpan>>() {

                    // Compares the formatted date of the current server time with the span's
                    // timestamp. A null span never counts as the same day.
                    private boolean isSameDay(AttendanceSpan span) {
                        if (span != null) {
                            String todayStr = DateUtils.formatDate(String.valueOf(getServerTimeMillis()));
                            String spanStr = DateUtils.formatDate(String.valueOf(span.timestamp));
                            return TextUtils.equals(todayStr, spanStr);
                        }
                        return false;
                    }

                    private void applyArrangement(AttendanceSpan span) {
                        AttendanceDelegate.this.arrangement = span;
                        activity.onArrangement(loginInfo, arrangement);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<AttendanceSpan> response) {
                        super.onCacheSuccess(response);
                        if (response == null) {
                            return;
                        }

                        // A cached schedule from today is used directly. An older one, or one
                        // without data, falls back to the week cache saved by cacheArrangement.
                        if (isSameDay(response.data)) {
                            offlineMode = true;
                            activity.onOfflineModeChange();
                            applyArrangement(response.data);
                            return;
                        }

                        loadCachedArrangement(new Callback<AttendanceSpan>() {
                            @Override
                            public void call(AttendanceSpan resultData) {
                                if (resultData == null) {
                                    logUtil.appendLog("缓存排班失效，终止打卡流程").flushLog();
                                    activity.onNetError();
                                } else {
                                    logUtil.appendLog("缓存排班有效，使用缓存排班").flushLog();
                                    offlineMode = true;
                                    activity.onOfflineModeChange();
                                    applyArrangement(resultData);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        logUtil.appendLog(errorMessage).flushLog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Loading is dismissed here whichever callback ran before.
                        activity.dismissLoading();
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendanceSpan> response) {
                        super.onSuccess(response);
                        if (response != null) {
                            offlineMode = false;
                            if (isRefresh) {
                                AttendanceAlertUtil.getInstance().cacheSpan(response.data);
                                AttendanceAlertUtil.getInstance().scheduleRemind();
                            }
                            applyArrangement(response.data);
                        }
                    }
                });
    }

    AttendanceLogin getLoginInfo() {
        return loginInfo;
    }

    public long getServerTimeMillis() {
        long time = 0;
        if (cachedLogin) {
            if (isBootTimeConsistent()) {
                time = serverBootTime + SystemClock.elapsedRealtime();
            }
        } else {
            time = System.currentTimeMillis() + serverTimeOffset;
        }
        return time;
    }

    String getOfflineTimestamp() {
        if (offlinePunchData != null && offlinePunchData.containsKey("timestramp")) {
            return offlinePunchData.get("timestramp");
        }
        return "0";
    }

    boolean hasOfflinePunch() {
        return offlinePunchData != null && !offlinePunchData.isEmpty();
    }
}
