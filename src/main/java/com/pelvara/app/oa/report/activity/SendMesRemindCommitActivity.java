/*
 * Lets the user send one reminder message to people who have not submitted a report, then closes
 * with RESULT_OK once the server accepts it. onCreate pre-fills the editable text and fills
 * targetIds either with the single "target_id" extra or, when that extra is empty, by fetching the
 * uncommitted users for the "type" and "date" extras. The toolbar commit item calls sendRemind,
 * which posts the trimmed text and whatever ids targetIds holds at that moment, so the recipient
 * list depends on the fetch having finished.
 */
package com.pelvara.app.oa.report.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMesRemindCommitActivity extends RootActivity {
    private EditText remindText;
    /**
     * Recipient ids, filled by one of the two paths in onCreate and read by sendRemind; entries
     * are only ever appended.
     */
    private ArrayList<String> targetIds = new ArrayList<>();

    private void loadUncommittedUsers() {
        showLoading();
        Map<String, String> params = new HashMap<>(5);
        // A missing "type" extra defaults to 1 and a missing "date" to 0; both go out as decimal
        // strings, e.g. type 2 becomes "2".
        params.put("type", String.valueOf(getIntent().getIntExtra("type", 1)));
        params.put("reportDate", String.valueOf(getIntent().getLongExtra("date", 0)));
        // The commit flag is fixed at "0", and only the uncommittedUsersInfo list of the response
        // is read.
        params.put("commit", "0");
        PelvaraRestClient.get("reports/statistics/users").tag(this).params(params).execute(new WbgResponseCallback<WbgResponse<ReportManagerModel>>() {

            @Override
            public void onError(String code, String info) {
                App.showToast(info);
                dismissLoading();
            }

            @Override
            public void onSuccess(WbgResponse<ReportManagerModel> response) {
                ArrayList<UserMeta> uncommittedUsersInfo = response.data.uncommittedUsersInfo;
                // A null list leaves targetIds unchanged; ids are appended after any already
                // present.
                if (uncommittedUsersInfo != null) {
                    for (UserMeta userMeta : uncommittedUsersInfo) {
                        targetIds.add(userMeta.id);
                    }
                }
                // The loading indicator is dismissed on both paths; onError shows the server info
                // first.
                dismissLoading();
            }
        });
    }

    private void sendRemind() {
        JSONObject jsonObject = new JSONObject();
        try {
            // On a JSONException the stack trace is printed and the request still goes out with
            // whatever fields were put before it.
            jsonObject.put("messageContent", remindText.getText().toString().trim());
            JSONArray jsonArray = new JSONArray();
            // An empty targetIds still sends "targetIds": [].
            for (String id : targetIds) {
                jsonArray.put(id);
            }
            jsonObject.put("targetIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post("assistant/remind/batch").tag(this).body(jsonObject.toString()).execute(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String info) {
                Toast.makeText(SendMesRemindCommitActivity.this, info, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(SendMesRemindCommitActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                // The result is set before finish so the caller receives it; on error the screen
                // stays open and the user can tap commit again.
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmes_to_remind_commit);
        // This string extra fills the message text, separate from the long "date" extra used by
        // the query.
        String reportdate = getIntent().getStringExtra("reportdate");
        remindText = findViewById(R.id.tv_remind_text);
        if (remindText != null) {
            remindText.setText(String.format(Locale.CHINA, getString(R.string.remind_text), reportdate));
        }
        initToolbar();
        String targetId = getIntent().getStringExtra("target_id");
        ActionBar actionBar = getSupportActionBar();
        // A missing or empty "target_id" selects the mode that reminds every uncommitted user.
        if (TextUtils.isEmpty(targetId)) {
            if (actionBar != null) {
                actionBar.setTitle("发企信给所有未提交的人");
            }
            loadUncommittedUsers();
        } else {
            if (actionBar != null) {
                actionBar.setTitle("发企信给未提交的人");
            }
            targetIds.add(targetId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // SetWhoNeedReportActivity inflates the same menu and shows its add item; here only the
        // commit item is made visible.
        menu.findItem(R.id.menu_item_report_text_commit).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_text_commit) {
            sendRemind();
        }
        // Every item, including commit, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
