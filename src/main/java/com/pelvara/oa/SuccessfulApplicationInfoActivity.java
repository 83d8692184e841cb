/*
 * Fills a details screen from the launching intent's extras and can send a notify-admin request
 * for the same record. onCreate stores organizationId and fullName in fields that noticeAdmin
 * reads later, so noticeAdmin has data only after onCreate has run. Name, job title and
 * organization show a fixed placeholder when their extra is null or empty, while the login account
 * is shown as given.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelvara.oa.net.NoticeAdminApi;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

public class SuccessfulApplicationInfoActivity extends BaseActivity {
    // 通知管理员，需要公司id和用户名
    final void noticeAdmin() {
        // Both values come from the extras. If either is null or empty, nothing is sent and only
        // an error is logged, so the user sees no feedback.
        if (!TextUtils.isEmpty(organizationId) && !TextUtils.isEmpty(fullName)) {
            showLoading(getResources().getString(2131231605));
            NoticeAdminApi api = new NoticeAdminApi(organizationId, fullName);
            new PelvaraHttpResponseHandler(this, api, new NoticeAdminResponseHandler(this));
            PelvaraRestClient.execute(api);
        } else {
            AppLogger.e("SuccessfulApplicationInfoActivity", "公司id和用户名不能为空");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_application_info);
         extras=getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, and the lines below use
        // extras without a check, so this screen must be started with a Bundle.
        organizationId=extras.getString("organizationId");
        fullName=extras.getString("fullName");
        headerView=findViewById(R.id.topbar_title);
        organizationView=findViewById(R.id.other_info);
        contentView=findViewById(R.id.reason);
        loginAccountView=findViewById(R.id.firm_website);
        nameView=findViewById(R.id.name);
        jobTitleView=findViewById(R.id.job_title);
        findViewById(R.id.back).setOnClickListener(new SuccessfulApplicationInfoBackListener(this));
        findViewById(R.id.right).setOnClickListener(new SecondClickListener(this));
        if (!TextUtils.isEmpty(extras.getString("fullName"))){
            nameView.setText(extras.getString("fullName"));
        }else {
            nameView.setText("未填写");
        }
        if (!TextUtils.isEmpty(extras.getString("jobTitle"))){
            jobTitleView.setText(extras.getString("jobTitle"));
        }else {
            jobTitleView.setText("未填写");
        }
        if (!TextUtils.isEmpty(extras.getString("organizationName"))){
            organizationView.setText(extras.getString("organizationName"));
        }else {
            organizationView.setText("未填写");
        }
        // This field has no placeholder, unlike the three above, so a missing loginAccount leaves
        // the view empty.
        loginAccountView.setText(extras.getString("loginAccount"));
    }

    private TextView headerView = null;
    private TextView organizationView = null;
    private TextView contentView = null;
    private TextView loginAccountView = null;
    private TextView nameView = null;
    private TextView jobTitleView = null;
    private Bundle extras = null;
    String organizationId;
    String fullName;
}
