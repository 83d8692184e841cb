/*
 * Shows two entries, abnormal records and daily statistics, and each click opens an attendance web
 * page. The page URL is built by SpliceH5Url from the cached login, the account's plan and a fixed
 * app version. onCreate only binds the views and registers this activity as the click listener for
 * both.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.cache.CacheManager;

public class KaoqinDayStatistcActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.exception)
    View mExceptionView;
    @BindView(R.id.day_statistic)
    View mDayStatistic;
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
    }

    @Override
    public void onClick(View v) {
        // Read again on every click, so a login cached after the screen opened is still picked up.
        AttendanceLogin login = CacheManager.getInstance().getData("cachekey_login");
        switch (v.getId()) {
            case R.id.exception:
                AttendanceWebActivity.loadUrl(this, SpliceH5Url(login, "/summary.html?currentTab=abnormal"));
                break;
            case R.id.day_statistic:
                // This path ends in "?", so the parameters appended by SpliceH5Url follow it
                // directly, giving "/summary_day.html?&access_token=…". The abnormal path already
                // has a query and simply continues with "&".
                AttendanceWebActivity.loadUrl(this, SpliceH5Url(login, "/summary_day.html?"));
                break;
        }
    }

    public static void startAction(Context context, Long timeStamp) {
        Intent intent = new Intent(context, KaoqinDayStatistcActivity.class);
        intent.putExtra(TIME_STAMP, timeStamp);
        context.startActivity(intent);
    }

    public static String SpliceH5Url(AttendanceLogin login, String url) {
        // The plan is compared as the string "35", and the result is sent as "true" or "false".
        boolean is_only_for_kaoqin = "35".equals(Account.getInstance().getProfile().plan);
        // For example, "/summary.html?currentTab=abnormal" with token T, company C and timestamp S
        // becomes
        // "/summary.html?currentTab=abnormal&access_token=T&company_id=C&timestamp=S&is_only_for_kaoqin=false&app_version=3.0.1".
        // That string is then placed after the base URL from getKaoqinH5Url.
        String specificUrl = url +
                "&access_token=" + login.getAccess_token() +
                "&company_id=" + login.getCompany_id() + "&timestamp=" +
                login.getTimestamp() + "&is_only_for_kaoqin=" + String.valueOf(is_only_for_kaoqin) + "&app_version=3.0.1";
        return AttendanceNetUtils.getKaoqinH5Url() + specificUrl;
    }
}
