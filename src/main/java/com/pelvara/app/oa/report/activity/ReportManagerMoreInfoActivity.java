/*
 * Lists the users behind one report statistic for a report type and date passed in through the
 * launching intent: either those who have not committed a report or those who have. onCreate reads
 * the extras, sets a title with the count and calls loadStatistics. On success, loadStatistics
 * hands the parsed ReportManagerModel to showStatistics, which fills the list. Tapping an
 * uncommitted user opens a dialog to send a reminder or view the contact; tapping a committed user
 * opens the contact directly. actionStartActivity builds the intent under the extra keys that
 * onCreate reads.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportUtils;
import com.pelvara.app.oa.report.adapter.ReportManagerMoreInfoAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 点击已汇报或未读报示的界面
 */
public class ReportManagerMoreInfoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Read from the "flag" extra. 1000 selects the uncommitted title and list; any other value
     * selects the committed ones.
     */
    private int flag;
    /**
     * Report date as a long, sent to the server and passed on with reminders; 0 when the extra is
     * missing.
     */
    private long date;
    private int type;

    /**
     * Starts the screen with no remindStr, so the reminder text is only the report type name.
     */
    public static void actionStartActivity(Context context, int flag, long date, int type, int count) {
        actionStartActivity(context, flag, date, type, count, null);
    }

    private void loadStatistics(int flag) {
        showDialog();
        HashMap<String, String> paramMap = new HashMap<>(5);
        paramMap.put("type", String.valueOf(type));
        paramMap.put("reportDate", String.valueOf(date));
        // Only 1001 asks for committed users; any other flag, including 1000, sends commit=0.
        paramMap.put("commit", flag == 1001 ? "1" : "0");
        PelvaraRestClient.getWithCallbacks(this, "reports/statistics/users", paramMap
                , new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String apiName, JSONObject jsonObject) {
                        ReportManagerModel rmModel = Convert.fromJson(jsonObject.toString(), ReportManagerModel.class);
                        showStatistics(rmModel);
                        // The progress dialog is closed on both the success and the failure path.
                        dismissDialog();
                    }
                }, new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int statusCode, String status, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                });
    }

    private void showStatistics(final ReportManagerModel rmModel) {
        ReportManagerMoreInfoAdapter reportManagerMoreInfoAdapter =
                new ReportManagerMoreInfoAdapter(this, rmModel, flag);
        // The list adapter is wrapped so header and footer views can be added. Item clicks are
        // still set on the inner adapter.
        RecyclerView.Adapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(reportManagerMoreInfoAdapter);
        recyclerView.setAdapter(mAdapter);
        reportManagerMoreInfoAdapter.setOnItemClickListener(new ReportManagerMoreInfoAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes uncommittedUsersInfo when flag is 1000 and committedUsers
                // otherwise.
                if (flag == 1000) {
                    UserMeta targetUser = rmModel.uncommittedUsersInfo.get(position);
                    showRemindDialog(targetUser);
                } else {
                    UserMeta userMeta = rmModel.committedUsers.get(position).userIdInfo;
                    UserContactDetailActivity.runActivity(ReportManagerMoreInfoActivity.this, userMeta.id);
                }

            }
        });
    }

    private void showRemindDialog(final UserMeta target) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(getString(R.string.to_remind), getString(R.string.meinfo));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Item 0 sends a reminder; item 1 opens the user's contact details.
                if (which == 0) {
                    String remindStr = getIntent().getStringExtra("remindStr");
                    // With a remindStr of "X", the text is "X的" followed by the type name; with no
                    // remindStr it is only the type name.
                    String reportDate = (remindStr != null ? remindStr + "的" : "") + ReportUtils.getReportTypeName(ReportManagerMoreInfoActivity.this, type);
                    Intent intent = new Intent(ReportManagerMoreInfoActivity.this, SendMesRemindCommitActivity.class);
                    intent.putExtra("reportdate", reportDate);
                    intent.putExtra("date", date);
                    intent.putExtra("type", type);
                    intent.putExtra("target_id", target.id);
                    startActivity(intent);
                } else if (which == 1) {
                    UserContactDetailActivity.runActivity(ReportManagerMoreInfoActivity.this, target.id);
                }

            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("flag", 0);
        date = getIntent().getLongExtra("date", 0);
        // Defaults when extras are absent: flag 0, date 0, type 1.
        type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.report_manager_more_info);
        initToolbar();
        // The list must be set up here, before loadStatistics, because showStatistics sets its
        // adapter from the request callback.
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        int count = getIntent().getIntExtra("count", 0);
        // The count extra only feeds the title; the list itself comes from the server.
        if (flag == 1000) {
            setTitle(String.format(getString(R.string.uncommitedNum), count));
        } else {
            setTitle(String.format(getString(R.string.commitedNum), count));
        }

        loadStatistics(flag);
    }

    public static void actionStartActivity(Context context, int flag, long date, int type, int count, String remindStr) {
        Intent intent = new Intent(context, ReportManagerMoreInfoActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("date", date);
        intent.putExtra("type", type);
        intent.putExtra("count", count);
        // A null remindStr is stored as well, and showRemindDialog checks for null before using
        // it.
        intent.putExtra("remindStr", remindStr);
        context.startActivity(intent);
    }
}
