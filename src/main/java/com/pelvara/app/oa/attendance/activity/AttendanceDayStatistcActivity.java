/*
 * Shows an attendance statistics screen with two entries, and each entry opens an
 * AttendanceWebActivity page whose URL carries the attendance login credentials. onCreate first
 * reads the AttendanceLogin from CacheManager under "cachekey_login". It calls fetchLogin only
 * when nothing is cached. The login field is the one piece of state both click handlers depend on,
 * and until it is set, taps on either entry do nothing.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

public class AttendanceDayStatistcActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.exception)
    View mExceptionView;
    @BindView(R.id.day_statistic)
    View mDayStatistic;
    private AttendanceLogin login;
    /**
     * Extra key under which startAction stores the timestamp the caller passes in.
     */
    public static final String TIME_STAMP = "time_stamp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_kaoqin_day_statistic);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("统计");
        mExceptionView.setOnClickListener(this);
        mDayStatistic.setOnClickListener(this);

        // The key matches the cacheKey set on the request in fetchLogin, which ties this lookup to
        // that request.
        login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null) {
            fetchLogin();
        }
    }

    /**
     * Requests the login from the attendance portal endpoint using the account access token. On
     * success only the field is set and nothing on screen changes, so the two entries simply start
     * responding. On error the dialog closes and the server message is toasted. login stays null,
     * so taps keep being ignored.
     */
    private void fetchLogin() {
        showDialog();
        BaseRequest request = PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/portal/wbg_app");
        request.param("access_token", Account.getInstance().getAccessToken());
        request.cacheKey("cachekey_login");
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                dismissDialog();
                App.showToast(errmsg);
            }

            @Override
            public void onSuccess(WbgResponse<AttendanceLogin> response) {
                super.onSuccess(response);
                dismissDialog();
                login = response.data;
            }
        });
    }

    /**
     * Builds the full web URL by appending query parameters to url and putting the H5 base in
     * front. login must be non-null. For url "/summary_day.html?" and a plan other than "35", the
     * tail is
     * "/summary_day.html?&access_token=<token>&company_id=<id>&timestamp=<ts>&is_only_for_kaoqin=false&app_version=5.4.3".
     */
    public static String spliceH5Url(AttendanceLogin login, String url) {
        boolean isOnlyForKaoqin = "35".equals(Account.getInstance().getProfile().plan);
        String suffix = url + "&access_token=" + login.getAccess_token() + "&company_id=" + login.getCompany_id() + "&timestamp=" + login.getTimestamp() + "&is_only_for_kaoqin=" + isOnlyForKaoqin + "&app_version=5.4.3";
        return AttendanceNetUtils.getKaoqinH5Url() + suffix;
    }

    public static void startAction(Context context, Long timeStamp) {
        Intent intent = new Intent(context, AttendanceDayStatistcActivity.class);
        intent.putExtra(TIME_STAMP, timeStamp);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Ignores taps made before the login is available, either while fetchLogin is pending or
        // after it failed.
        if (login == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.exception:
                AttendanceWebActivity.loadUrl(this, spliceH5Url(login, "/summary.html?currentTab=abnormal"));
                break;
            case R.id.day_statistic:
                AttendanceWebActivity.loadUrl(this, spliceH5Url(login, "/summary_day.html?"));
                break;
        }
    }
}
