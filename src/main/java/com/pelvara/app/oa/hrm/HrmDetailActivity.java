/*
 * Shows one HR notice fetched from the server by the id carried in the launching intent.
 * navHrmDetailActivity stores the id under "_intent_id", and onCreate binds the views and starts
 * the request. The success callback stores the parsed model in noticeDetail and calls fillViews to
 * fill the text views. A progress dialog stays up for the whole request, and two click handlers
 * swap a collapsed receiver row for an expanded one.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.HrmNoticeDetailModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

public class HrmDetailActivity extends BaseActivity{
    @BindView(R.id.title)
    TextView titleTv;
    @BindView(R.id.time)
    TextView timeTv;
    @BindView(R.id.to)
    TextView toTv;
    @BindView(R.id.textview_more_btn)
    TextView tvMore;
    @BindView(R.id.textview_hide_btn)
    TextView tvHint;
    @BindView(R.id.layout_hide_info)
    RelativeLayout layoutHideInfo;
    @BindView(R.id.layout_more_info)
    LinearLayout layoutMoreInfo;
    @BindView(R.id.to_who)
    TextView toWhoTv;
    @BindView(R.id.content)
    TextView contentTv;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.department)
    TextView department;
    @BindView(R.id.jobtitle)
    TextView jobTitle;
    @BindView(R.id.entry_date)
    TextView entryDate;
    @BindView(R.id.textview_more_creater)
    TextView tvMoreCreater;
    @BindView(R.id.textview_more_accepter)
    TextView tvMoreAccepter;
    @BindView(R.id.regularization_date)
    TextView regularizationDate;
    @BindView(R.id.regularization_layout)
    LinearLayout regularizationLayout;

    HrmNoticeDetailModel noticeDetail;

    /**
     * Starts this screen for one notice; the extra key must match the one initData reads back.
     */
    public static void navHrmDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, HrmDetailActivity.class);
        intent.putExtra("_intent_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_detail_activity_layout);

        // Binding must come before initData, because the response callback writes into the bound
        // fields through fillViews.
        ButterKnife.bind(this);
        initToolbar();

        initData();
    }

    private void fillViews() {
        setTitle(R.string.hrm_title);

        // Only the toolbar title is set when the response carried no data; every other view keeps
        // its layout text.
        if(noticeDetail != null) {
            titleTv.setText(noticeDetail.title);
            timeTv.setText(DateUtils.formatDateTime(String.valueOf(noticeDetail.createTime)));
            toTv.setText("微秘");
            tvMoreCreater.setText("微秘");
            tvMoreAccepter.setText(buildReceiverNames(noticeDetail));
            toWhoTv.setText(buildReceiverNames(noticeDetail));
            contentTv.setText(noticeDetail.content);

            // The regularization block shows only when the title equals this exact text; any other
            // title hides it with GONE, so it takes no space.
            regularizationLayout.setVisibility(TextUtils.equals("转正通知", noticeDetail.title) ? View.VISIBLE : View.GONE);

            name.setText(noticeDetail.regularName);
            department.setText(noticeDetail.department);
            jobTitle.setText(noticeDetail.jobTitle);
            entryDate.setText(String.format("入职日期：%s", DateUtils.formatDate(noticeDetail.joinAtTime)));
            regularizationDate.setText(String.format("转正日期：%s", DateUtils.formatDate(noticeDetail.regularTime)));
        }
    }

    /**
     * Joins receiver names with "、" between items and none after the last, e.g. ["A", "B", "C"]
     * gives "A、B、C" and ["A"] gives "A"; a null model, null list or empty list gives "".
     */
    private String buildReceiverNames(HrmNoticeDetailModel noticeDetail) {
        StringBuilder builder = new StringBuilder();
        if(noticeDetail != null && noticeDetail.receiverNames != null) {
            for (int i = 0; i < noticeDetail.receiverNames.size(); i++) {
                if (i != noticeDetail.receiverNames.size() - 1) {
                    builder.append(noticeDetail.receiverNames.get(i));
                    builder.append("、");
                } else {
                    builder.append(noticeDetail.receiverNames.get(i));
                }
            }
        }
        return builder.toString();
    }

    private void initData() {
        // The dialog is closed in onFinish, so it goes away whether the request succeeds or fails.
        showDialog();
        String id = getIntent().getStringExtra("_intent_id");
        PelvaraRestClient.getWithAbsCallback(this, String.format("hrm/notice/%s", id), null, new WbgResponseCallback<WbgResponse<HrmNoticeDetailModel>>() {

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<HrmNoticeDetailModel> resp) {
                super.onSuccess(resp);
                // fillViews runs only on success; after a failure the screen keeps its layout
                // defaults.
                noticeDetail = resp.data;
                fillViews();
            }
        });
    }
    /**
     * Expanding hides the collapsed row and shows the creator and receiver block; the hide handler
     * below does the reverse, so exactly one of the two is visible after either click.
     */
    @OnClick(R.id.textview_more_btn)
    public void onClickTextViewOpen(){
        layoutHideInfo.setVisibility(View.GONE);
        layoutMoreInfo.setVisibility(View.VISIBLE);
    }
    @OnClick(R.id.textview_hide_btn)
    public void onClickTextViewHint(){
        layoutHideInfo.setVisibility(View.VISIBLE);
        layoutMoreInfo.setVisibility(View.GONE);
    }
}
