/*
 * Screen that lists the user's drafts from the server, opens a tapped draft in the editor that
 * matches its work type, and deletes one on long press. onCreate clears the draft tip preference,
 * asks the server to clear unread marks, loads the list and registers on EventBus. A successful
 * delete, or any RefreshDraftList event, reloads through initData, which replaces the drafts field
 * and pushes it into the same adapter. Row positions in the click handlers index into whichever
 * list was loaded last. onRecyclerViewDataChanged switches between the list and the empty view.
 */
package com.pelvara.app.oa.draft.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.draft.OnRecyclerViewDataChangedListener;
import com.pelvara.app.oa.draft.adapter.DraftBoxAdapter;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.draft.model.RefreshDraftList;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DraftBoxActivity extends BaseActivity implements OnRecyclerViewDataChangedListener {
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by each successful load and also handed to the adapter. The click
     * handlers read rows from it by position, so it has to match what the adapter shows.
     */
    private List<DraftModel> drafts;
    /**
     * Holds the work type of the last clicked row. The fetch callback reads it to choose which
     * editor to open.
     */
    private String workType;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        // Turns off the draft tip flag as soon as the box is opened.
        WorkPreferences.setDraftTip(false);
        initToolbar();
        initView();
        // Asks the server to clear unread marks. The empty callback ignores the reply.
        clearUnreadMarks();
        initData();
        // Registered here and unregistered in onDestroy. Refresh events that arrive while
        // registered reload the list.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        setTitle("草稿箱");
        recyclerView = findViewById(R.id.recycler_view);
        //隐藏边缘效果
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Starts empty so the adapter has a list before the first load arrives.
        drafts = new ArrayList<>();
        DraftBoxAdapter adapter = new DraftBoxAdapter(this, drafts);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                PelvaraAgent.trackEvent("");
                // The row's model is not passed to an editor directly. The draft is fetched again
                // by its id, and the fetched copy is what the editor receives.
                DraftModel model = drafts.get(position);
                workType = model.workType;
                showDialog();
                PelvaraRestClient.get(DraftBoxActivity.this, "draftBox/get/" + model.id, null, new WbgResponseCallback<WbgResponse<DraftModel>>() {
                    @Override
                    public void onError(String errorCode, String description) {
                        Toast.makeText(DraftBoxActivity.this, description, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog shown before the request is closed here, not in
                        // onError or onSuccess.
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<DraftModel> response) {
                        DraftModel model = response.data;
                        // A reply with no data leaves the user on the list without any message.
                        if (model == null)
                            return;
                        // The checks run in order using contains, so a work type containing more
                        // than one of these substrings goes to the first match. A type that
                        // matches none of them opens the schedule editor.
                        if (workType.contains("101")) {
                            ReportCreateActivity.runActivity(DraftBoxActivity.this, model);
                        } else if (workType.contains("103")) {
                            TaskActivity.runActivity(DraftBoxActivity.this, model);
                        } else if (workType.contains("104")) {
                            AnnouncementCreateActivity.runActivity(DraftBoxActivity.this, model);
                        } else if (workType.contains("105")) {
                            ShareActivity.runActivity(DraftBoxActivity.this, model);
                        } else {
                            ScheduleCreateActivity.runActivity(DraftBoxActivity.this, model);
                        }
                    }
                });
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                PelvaraAgent.trackEvent("");
                // Final so the dialog callback can still reach this row's draft after the
                // long-press handler has returned.
                final DraftModel draft = drafts.get(position);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(DraftBoxActivity.this);
                builder.items("删除");
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        PelvaraAgent.trackEvent("");
                        // The dialog is closed before the delete request is sent, so the dismiss
                        // listener below fires right away, not after the reply.
                        dialog.dismiss();
                        PelvaraRestClient.delete(DraftBoxActivity.this, "draftBox/delete/" + draft.id, null, null, new WbgResponseCallback<WbgResponse<Void>>() {
                            @Override
                            public void onError(String errorCode, String description) {
                                Toast.makeText(DraftBoxActivity.this, description, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<Void> response) {
                                Toast.makeText(DraftBoxActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // Reloads from the server rather than removing the row locally, so
                                // the list reflects the server's state after the delete.
                                initData();
                            }
                        });
                    }
                });
                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PelvaraAgent.trackEvent("");
                    }
                });
                builder.show();
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setTitle("暂无草稿~");
    }

    private void initData() {
        // The progress dialog is dismissed on both paths. On error the list shown before the
        // request stays as it was.
        showDialog();
        PelvaraRestClient.get(this, "draftBox/get/list", null, new WbgResponseCallback<WbgResponse<List<DraftModel>>>() {
            @Override
            public void onError(String errorCode, String description) {
                Toast.makeText(DraftBoxActivity.this, description, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<List<DraftModel>> response) {
                // A null data list becomes an empty list, so the adapter is never given null from
                // this path.
                drafts = response.data;
                if (drafts == null) {
                    drafts = new ArrayList<>();
                }
                dismissDialog();
                // Reuses the adapter created in initView; setData swaps in the newly loaded list.
                DraftBoxAdapter adapter = (DraftBoxAdapter) recyclerView.getAdapter();
                adapter.setData(drafts);
            }
        });
    }

    private void clearUnreadMarks() {
        PelvaraRestClient.put(this, "draftBox/clear/unread", null, null, new WbgResponseCallback<>());
    }

    @Override
    public void onBackPressed() {
        PelvaraAgent.trackEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity stops receiving
        // refresh events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each RefreshDraftList, such as the one
     * DraftUtil.postRefreshEvent sends after a delete.
     */
    public void onEventMainThread(RefreshDraftList event) {
        initData();
    }

    @Override
    public void onRecyclerViewDataChanged(Collection data) {
        // A size of zero or less shows the empty view and hides the list, for example after a load
        // that returns no drafts. Any positive size does the reverse.
        if (ArrayUtils.sizeOf(data) <= 0) {
            showView(emptyView);
            hideView(recyclerView);
        } else {
            hideView(emptyView);
            showView(recyclerView);
        }
    }
}
