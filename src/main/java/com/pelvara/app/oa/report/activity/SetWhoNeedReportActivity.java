/*
 * Keeps the list of subordinate and subordinate-group ids for report type "1". initData fetches
 * both lists, merges them into subordinateIds and posts a Handler message so refreshView sets the
 * list, the empty view and the menu title. The menu item opens a multi-select contact picker
 * seeded with subordinateIds; the selection replaces both selectedIds and subordinateIds, is
 * posted to the server, and the list is redrawn. On a successful post a RefreshEvent of type 111
 * goes out on the default EventBus. refreshView and initData's error callback dereference the menu
 * field, so they rely on onCreateOptionsMenu having already run.
 */
package com.pelvara.app.oa.report.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.SubCommitAdapter;
import com.pelvara.app.oa.report.data.RefreshEvent;
import com.pelvara.app.oa.report.model.ReportSubModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWhoNeedReportActivity extends BaseActivity {
    private LinearLayout emptyView;
    /**
     * Stored in onCreateOptionsMenu and null until then.
     */
    private Menu menu;
    private SubCommitAdapter adapter;
    private ReportSubModel subModel;
    /**
     * Holds only the ids of the last picker result; this, not subordinateIds, is what
     * postReportSubmitRequest sends.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private ListView listView;
    /**
     * initData may replace this with the server model's own list, after which clear and addAll
     * change that list; adapters are built over this same list reference.
     */
    private List<String> subordinateIds = new ArrayList<>();
    private List<String> subordinateGroupIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportsubdiaplay);
        initToolbar();
        initView();
        initData();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        setTitle(R.string.report_sub);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        this.menu = menu;
        menu.findItem(R.id.menu_item_report_text_add).setVisible(true);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_report_text_add) {
            openContactPicker();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread creating the
     * activity. The message content is ignored: any message closes the dialog and redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            refreshView();
        }
    };

    private void refreshView() {
        // A non-empty list switches the menu title to "change" and builds a fresh adapter on each
        // call; an empty one shows "add" and the empty view.
        if (subordinateIds != null && subordinateIds.size() > 0) {
            menu.findItem(R.id.menu_item_report_text_add).setTitle(R.string.change);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new SubCommitAdapter(this, subordinateIds);
            listView.setAdapter(adapter);
        } else {
            menu.findItem(R.id.menu_item_report_text_add).setTitle(R.string.add);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    private void openContactPicker() {
        // The picker is preselected with every id in subordinateIds, including any group ids
        // merged in by initData.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.report_sub), Contact.toLongIds(subordinateIds), new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> longIds, int source) {
                selectedIds.clear();
                selectedIds.addAll(Contact.toStringIds(longIds));

                subordinateIds.clear();
                subordinateIds.addAll(Contact.toStringIds(longIds));
                // The request is sent before the view updates and the update does not wait for its
                // result; on a server error only a toast appears and the list keeps the new
                // selection.
                postReportSubmitRequest();
                if (selectedIds.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // An existing adapter is only notified; a new one is created only when
                    // refreshView has not built one yet.
                    if (adapter == null) {
                        adapter = new SubCommitAdapter(SetWhoNeedReportActivity.this, subordinateIds);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                return true;
            }
        });
        ContactBookActivity.runActivity(this, param);
    }

    private void initData() {
        showDialog();
        // The query uses type "1", the same type the update request sends.
        final Map<String, String> map = Collections.singletonMap("type", "1");
        PelvaraRestClient.getWithAbsCallback(this, "reports/subordinates/get", map, new WbgResponseCallback<WbgResponse<ReportSubModel>>() {
            @Override
            public void onError(String code, String info) {
                // Dereferences menu, so it needs onCreateOptionsMenu to have run before this error
                // arrives.
                menu.findItem(R.id.menu_item_report_text_add).setTitle(R.string.add);
                dismissDialog();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(WbgResponse<ReportSubModel> response) {
                subModel = response.data;
                // Each empty check shows the empty view, but the refresh posted below decides the
                // final state from the merged list. Example: 0 subordinates and 2 groups leave
                // subordinateIds empty, addAll adds the 2 group ids, and refreshView shows the
                // list.
                if (subModel == null || subModel.subordinates == null || subModel.subordinates.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    subordinateIds = subModel.subordinates;
                }
                if (subModel == null || subModel.subordinateGroups == null || subModel.subordinateGroups.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    subordinateGroupIds = subModel.subordinateGroups;

                }
                // When subordinates came from the server, this appends the group ids to the
                // model's own list object.
                subordinateIds.addAll(subordinateGroupIds);
                // The redraw is posted through the handler rather than done by calling refreshView
                // directly.
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void initView() {
        emptyView = findViewById(R.id.ll_nosub_view);
        listView = findViewById(R.id.subreport_listview);
    }


    public void postReportSubmitRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries exactly the ids last returned by the picker; an empty selection
            // posts an empty "subordinates" array.
            jsonObject.put("type", "1");
            JSONArray jsonArray = new JSONArray();
            for (String id : selectedIds) {
                jsonArray.put(id);
            }

            jsonObject.put("subordinates", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithAbsCallback(this, "reports/subordinates/addOrUpdate", null, jsonObject.toString(),
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String info) {
                        Toast.makeText(SetWhoNeedReportActivity.this, info, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(SetWhoNeedReportActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                        // The result is set without finishing, so the caller gets RESULT_OK only
                        // when the user leaves; the event type 111 is for EventBus subscribers.
                        setResult(RESULT_OK);
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.type = 111;
                        EventBus.getDefault().post(refreshEvent);
                    }
                });
    }
}
