/*
 * Builds and drives a header view for a report management screen that lists either users who have
 * submitted or users who have not. The list is chosen once by the type passed in: 1 for submitted,
 * 2 for not submitted, and any other value throws. The constructor inflates the header, wires one
 * grid adapter with its click handling, and starts with empty data. Callers then feed rows through
 * whichever of setCommittedData or setUncommittedData matches that type. Grid taps open a user's
 * details, a remind-or-profile action sheet, or the full list screen when the last "more" cell is
 * tapped.
 */
package com.pelvara.app.oa.report.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportUtils;
import com.pelvara.app.oa.report.activity.ReportManagerMoreInfoActivity;
import com.pelvara.app.oa.report.activity.SendMesRemindCommitActivity;
import com.pelvara.app.oa.report.adapter.CommittedAdapter;
import com.pelvara.app.oa.report.adapter.UncommittedAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.MyGridView;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * General report 已提交 View 和 未提交 View
 */

public class CommitInfoHolder {

    /**
     * The owning activity, used for inflation, resource strings, toasts and starting other
     * screens.
     */
    private Activity activity;
    private View header;
    /**
     * Shows the submitted total in type 1 and the not-submitted total in type 2.
     */
    private TextView uncommitCountView;
    /**
     * Only the adapter matching commitType is created; the other stays null.
     */
    private UncommittedAdapter uncommittedAdapter;
    private CommittedAdapter committedAdapter;
    private TemplateSimpleInfo templateInfo;
    /**
     * Report date forwarded to the full-list and reminder screens; every data update replaces it.
     */
    private long date;
    private String reportName;
    /**
     * Totals given by the caller, which may exceed the grid's capped item count; they are
     * forwarded to the full-list screen.
     */
    private int committedCount;
    private int uncommittedCount;
    /**
     * Fixed at construction to 1 or 2; isListEmpty branches on it.
     */
    private int commitType;

    /**
     * 汇报提交情况view
     */
    public CommitInfoHolder(Activity activity, @NonNull TemplateSimpleInfo content, long date, int type) {

        this.templateInfo = content;
        this.date = date;
        this.activity = activity;
        this.commitType = type;

        // Inflated without a parent, so the caller must attach the view returned by getHeaderView.
        header = activity.getLayoutInflater().inflate(R.layout.reportmanger_header, null);
        uncommitCountView = header.findViewById(R.id.tv_uncommitcout);
        TextView remindTv = header.findViewById(R.id.textview_remindcommit);
        MyGridView myGridView = header.findViewById(R.id.gridview_uncommit);

        switch (type) {
            case 1:
                committedAdapter = new CommittedAdapter(activity, null);
                myGridView.setAdapter(committedAdapter);

                // 已提交
                myGridView.setOnItemClickListener(new OnSingleItemClickListener() {
                    @Override
                    public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping the cell at index getMaxToShow() - 1 opens the full list,
                        // passing 1001, the date, the template type and the submitted total.
                        if (position == committedAdapter.getMaxToShow() - 1) {
                            ReportManagerMoreInfoActivity.actionStartActivity(CommitInfoHolder.this.activity,
                                    1001,
                                    CommitInfoHolder.this.date,
                                    CommitInfoHolder.this.templateInfo.getType(),
                                    CommitInfoHolder.this.committedCount);
                        } else {
                            // Other cells map to the same position in the adapter data. A null
                            // userIdInfo marks a deleted user, so a toast appears instead of the
                            // contact page.
                            UserMeta userMeta = committedAdapter.getDatas().get(position).userIdInfo;
                            if (userMeta != null) {
                                UserContactDetailActivity.runActivity(CommitInfoHolder.this.activity, userMeta.id);
                            } else {
                                Toast.makeText(CommitInfoHolder.this.activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // In type 1 the remind-all button is hidden; it is shown only in type 2.
                remindTv.setVisibility(View.GONE);
                break;
            case 2:
                remindTv.setVisibility(View.VISIBLE);
                remindTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reminder label is the report name, then 的, then the report type
                        // name. It is built at click time, so it uses the latest setReportName
                        // value. Unlike the per-user reminder, no target_id is added.
                        String date = reportName + "的" + ReportUtils.getReportTypeName(CommitInfoHolder.this.activity, CommitInfoHolder.this.templateInfo.getType());
                        Intent intent = new Intent(CommitInfoHolder.this.activity, SendMesRemindCommitActivity.class);
                        intent.putExtra("reportdate", date);
                        intent.putExtra("date", CommitInfoHolder.this.date);
                        intent.putExtra("type", CommitInfoHolder.this.templateInfo.getType());
                        CommitInfoHolder.this.activity.startActivity(intent);
                    }
                });

                uncommittedAdapter = new UncommittedAdapter(activity, null);
                myGridView.setAdapter(uncommittedAdapter);

                // 未提交
                myGridView.setOnItemClickListener(new OnSingleItemClickListener() {
                    @Override
                    public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Same "more" index check as type 1, but it passes 1000, the not-submitted
                        // total and the report name as well.
                        if (position == uncommittedAdapter.getMaxToShow() - 1) {
                            ReportManagerMoreInfoActivity.actionStartActivity(CommitInfoHolder.this.activity,
                                    1000,
                                    CommitInfoHolder.this.date,
                                    CommitInfoHolder.this.templateInfo.getType(),
                                    CommitInfoHolder.this.uncommittedCount,
                                    CommitInfoHolder.this.reportName);
                        } else {
                            // Null entries mark deleted users, matching the placeholder cell the
                            // adapter draws for them.
                            UserMeta user = uncommittedAdapter.getDatas().get(position);
                            if (user != null) {
                                showRemindActionSheet(user);
                            } else {
                                Toast.makeText(CommitInfoHolder.this.activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                break;
            default:
                // Any type other than 1 or 2 fails here, so every constructed holder has exactly
                // one adapter.
                throw new IllegalArgumentException();

        }
    }

    /**
     * Offers two actions for one user who has not submitted. 提醒 opens the reminder screen with the
     * same extras as the remind-all button, plus target_id set to this user's id. 个人信息 opens the
     * contact detail. The dialog is dismissed after either tap.
     */
    private void showRemindActionSheet(final UserMeta user) {
        ArrayList<ActionSheetItem> actionSheetItems = new ArrayList<>();

        actionSheetItems.add(new ActionSheetItem("提醒", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog sheetDialog) {
                String date = reportName + "的" + ReportUtils.getReportTypeName(CommitInfoHolder.this.activity, CommitInfoHolder.this.templateInfo.getType());
                Intent intent = new Intent(CommitInfoHolder.this.activity, SendMesRemindCommitActivity.class);
                intent.putExtra("reportdate", date);
                intent.putExtra("date", CommitInfoHolder.this.date);
                intent.putExtra("type", CommitInfoHolder.this.templateInfo.getType());
                intent.putExtra("target_id", user.id);
                CommitInfoHolder.this.activity.startActivity(intent);
            }
        }));

        actionSheetItems.add(new ActionSheetItem("个人信息", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog sheetDialog) {
                UserContactDetailActivity.runActivity(CommitInfoHolder.this.activity, user.id);
            }
        }));

        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(activity, actionSheetItems, true);
        dialog.setDismissOnItemClick(true);
        dialog.show();
    }

    public View getHeaderView() {
        return header;
    }

    /**
     * Emptiness is judged by the active adapter's count, which is capped but reaches zero only
     * when there is no data.
     */
    public boolean isListEmpty() {
        if (commitType == 1) {
            return committedAdapter.getCount() <= 0;
        } else if (commitType == 2) {
            return uncommittedAdapter.getCount() <= 0;
        }
        return false;
    }

    /**
     * Call this only on a type-1 holder, because committedAdapter is null otherwise. The label
     * shows the given total, not the number of rows passed, so 25 is shown for a total of 25 even
     * if fewer rows arrive.
     */
    public void setCommittedData(List<ReportManagerModel.CommittedUsersEntity> data, int committedCount, long date) {
        this.committedCount = committedCount;
        uncommitCountView.setText(String.format(activity.getString(R.string.commitedNum), committedCount));
        committedAdapter.setDatas(data);
        committedAdapter.notifyDataSetChanged();
        this.date = date;
    }

    /**
     * The reminder text is built from this name when the remind button or action sheet is tapped,
     * so it should be set before those taps.
     */
    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * The type-2 counterpart, to be called only on a type-2 holder. UncommittedAdapter copies the
     * list and ignores a null one, and the label uses the given total.
     */
    public void setUncommittedData(List<UserMeta> data, int uncommittedCount, long date) {
        this.uncommittedCount = uncommittedCount;
        uncommitCountView.setText(String.format(activity.getString(R.string.uncommitedNum), uncommittedCount));
        uncommittedAdapter.setDatas(data);
        uncommittedAdapter.notifyDataSetChanged();
        this.date = date;
    }
}
