/*
 * Shows an opportunity's sales stages as a vertical list and lets a user with edit rights move it
 * to another stage. The Opportunity comes from the launching Intent, and currentStageId keeps the
 * last confirmed stage. A pick in ChangeProgressDialog is written into opportunity.item.stageId at
 * once, then a confirm dialog decides whether to submit it. If the user declines, cancels, or the
 * request fails, the id is copied back from currentStageId. After a successful update,
 * currentStageId moves forward and the list is rebuilt around the new stage.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.dialog.ChangeProgressDialog;
import com.pelvara.app.oa.crm.dialog.GiftDialog;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.Opportunity;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 销售阶段页面
 */

public class OpportunityProgressActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cv_change)
    CardView cvChange;
    private OpportunityProgressAdapter progressAdapter;
    private Opportunity opportunity;
    private ChangeProgressDialog changeProgressDialog;
    /**
     * Id of the stage the server has accepted; opportunity.item.stageId can differ from it only
     * while a change is awaiting confirmation or submission.
     */
    private int currentStageId;
    /**
     * Shown only after a successful stage change that leaves the opportunity won.
     */
    private GiftDialog giftDialog;


    /**
     * Shows the change card only when the opportunity's operation list holds "OPPORTUNITY_EDIT";
     * otherwise it is GONE, so changeProgress can't be clicked.
     */
    private void refreshChangeButton() {
        boolean flag = opportunity.operations.contains("OPPORTUNITY_EDIT");
        cvChange.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after item.stageId already holds the picked stage, so the message names the new stage
     * rather than the current one.
     */
    private void showConfirmDialog(final Opportunity opportunity) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        String message = "把进行中状态变为" + opportunity.getProgressNameById(opportunity.item.stageId);
        // When the opportunity reports win or lose, the prompt uses a confirmation wording instead
        // of the "leave in-progress" wording.
        if (opportunity.isWin() || opportunity.isLose()) {
            message = "确认商机为" + opportunity.getProgressNameById(opportunity.item.stageId) + "吗？";
        }
        builder.content(message);
        builder.positiveText("确认");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                submitProgressChange();
            }
        });
        // Declining must undo the tentative pick, because the model was changed before this dialog
        // opened; refreshAdapter redraws the picker with the old stage.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                opportunity.item.stageId = currentStageId;
                changeProgressDialog.refreshAdapter();
            }
        });
        // Dismissing by back or outside touch takes the same revert path as the negative button.
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                opportunity.item.stageId = currentStageId;
                changeProgressDialog.refreshAdapter();
            }
        });
        builder.show();
    }

    /**
     * Sends the whole opportunity, carrying the tentative stageId, and shows a blocking progress
     * dialog until one of the callbacks dismisses it.
     */
    private void submitProgressChange() {
        showDialog();
        OpportunityApiController.updateProgress(this, opportunity, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String reason) {
                dismissDialog();
                showToast(reason);
                // On failure the model goes back to the confirmed stage so the picker and the list
                // stay in step with the server.
                opportunity.item.stageId = currentStageId;
                changeProgressDialog.refreshAdapter();
            }

            @Override
            public void onSuccess(Object obj) {
                dismissDialog();
                showToast("修改商机成功");
                // currentStageId must be updated before setProgressStage, which uses the id to
                // work out which row is "in progress" and which result stage to keep.
                currentStageId = opportunity.item.stageId;
                progressAdapter.setProgressStage(opportunity.progressStage, currentStageId);
                EventBus.getDefault().post(new OnOpportunityChangedEvent());
                progressAdapter.notifyDataSetChanged();
                // Re-reads opportunity.operations and applies it to the change card again.
                refreshChangeButton();
                changeProgressDialog.dismiss();
                // isWin is checked after the stage is committed, so the gift dialog appears only
                // when the accepted stage is a win.
                if (opportunity.isWin()) {
                    giftDialog.show();
                }

            }
        });
    }


    /**
     * The extra key "opportunity" must match the one onCreate reads back with
     * getSerializableExtra.
     */
    public static void startActivity(Context context, Opportunity opportunity) {
        Intent intent = new Intent(context, OpportunityProgressActivity.class);
        intent.putExtra("opportunity", opportunity);
        context.startActivity(intent);
    }

    /**
     * currentOrder starts at 1 and keeps its last value when setProgressStage finds no item whose
     * id matches the stage id.
     */
    private class OpportunityProgressAdapter extends RecyclerView.Adapter<ViewHolder> {
        private int currentOrder = 1;
        private LayoutInflater inflater;
        private List<ProgressStageItem> items;

        public OpportunityProgressAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ProgressStageItem item = items.get(position);
            // The item count is passed as the last order, so the row whose order equals the number
            // of shown rows counts as the end of the chain.
            holder.bindItem(item, currentOrder, getItemCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_opportunity_progress, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Sorts the stages, records the order of the stage matching stageId, and keeps every type
         * 0 stage plus the matching stage. For example, five type 0 stages plus a win and a lose
         * stage, with stageId on the third stage, give five rows and currentOrder 3. With stageId
         * on the win stage, they give six rows: the five plus the win.
         */
        public void setProgressStage(ProgressStage progressStage, int stageId) {
            if (progressStage == null) {
                return;
            }
            // Sorts in place, so the opportunity's own stage list is reordered too;
            // ProgressStageItem's natural ordering decides the sequence.
            Collections.sort(progressStage.progressStageItem);
            for (ProgressStageItem progressStageItem : progressStage.progressStageItem) {
                if (progressStageItem.id == stageId) {
                    this.currentOrder = progressStageItem.order;
                }
            }
            // Iterates the source list while removing from the copy, which avoids modifying the
            // list being looped over.
            items = new ArrayList<>(progressStage.progressStageItem);
            for (ProgressStageItem progressStageItem : progressStage.progressStageItem) {
                if (progressStageItem.type != 0 && progressStageItem.id != stageId) {
                    items.remove(progressStageItem);
                }
            }

        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.progressNum)
        TextView progressNum;
        @BindView(R.id.tv_stageName)
        TextView tvStageName;
        @BindView(R.id.tv_percentage)
        TextView tvPercentage;
        @BindView(R.id.tv_percentage_info)
        TextView tvPercentageInfo;
        @BindView(R.id.tv_progress)
        TextView tvProgress;
        @BindView(R.id.iv_progress)
        ImageView ivProgress;
        @BindView(R.id.cardview)
        CardView cardview;
        @BindView(R.id.iv_line)
        ImageView ivLine;
        @BindView(R.id.iv_triangle)
        ImageView ivTriangle;

        /**
         * Every branch sets each view it touches, because holders are recycled. A row bound as a
         * win or lose can later be bound as a normal stage, and the reverse.
         */
        public void bindItem(ProgressStageItem progressItem, int currentOrder, int lastOrder) {
            // The first stage gets 10dp of top padding and no connecting triangle above it.
            if (progressItem.order == 1) {
                itemView.setPadding(0, Utils.dp2px(10.0F), 0, 0);
                ivTriangle.setVisibility(View.INVISIBLE);
            } else {
                itemView.setPadding(0, 0, 0, 0);
                ivTriangle.setVisibility(View.VISIBLE);
            }
            // The connecting line below a row is hidden only on the row counted as last.
            if (progressItem.order == lastOrder) {
                ivLine.setVisibility(View.INVISIBLE);
            } else {
                ivLine.setVisibility(View.VISIBLE);
            }
            // Orders are zero-padded to two digits, so order 3 shows "03"; a percentage of 40
            // shows "40%".
            progressNum.setText(String.format(Locale.getDefault(), "%02d", progressItem.order));
            tvStageName.setText(progressItem.stageName);
            tvPercentage.setText(String.format(Locale.getDefault(), "%d%%", progressItem.percentage));
            // Type 2 rows use the win icon and background; type 1 rows use the lose ones. Both
            // hide the percentage and the progress text.
            if (progressItem.type == 2) {
                tvPercentage.setVisibility(View.GONE);
                tvPercentageInfo.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                ivProgress.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.opportunity_icon_win);
                tvStageName.setTextColor(0xffffffff);
                cardview.setBackgroundResource(R.drawable.opportunity_win_bg);
            } else if (progressItem.type == 1) {
                tvPercentage.setVisibility(View.GONE);
                tvPercentageInfo.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                ivProgress.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.opportunity_icon_lose);

                tvStageName.setTextColor(0xffffffff);
                cardview.setBackgroundResource(R.drawable.opportunity_lose_bg);
            } else {
                // Type 0 rows turn the percentage views back on, since a recycled result-stage
                // holder may have hidden them.
                tvPercentage.setVisibility(View.VISIBLE);
                tvPercentageInfo.setVisibility(View.VISIBLE);
                // Compares the row's order with currentOrder, so it depends on orders being
                // unique; equal means in progress, lower means done, higher means not started.
                if (progressItem.order == currentOrder) {//当前销售阶段
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText("进行中...");
                    tvProgress.setTextColor(0xffffffff);
                    ivProgress.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.opportunity_progressing_white);
                    tvStageName.setTextColor(0xffffffff);
                    tvPercentage.setTextColor(0xffffffff);
                    tvPercentageInfo.setTextColor(0xffffffff);
                    ivLine.setBackgroundResource(R.drawable.opportunity_progress_dash);
                    cardview.setBackgroundColor(0xff5ccfe6);

                } else if (progressItem.order < currentOrder) {//完成
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText("已完成");
                    tvProgress.setTextColor(0xff53caaa);
                    ivProgress.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.opportunity_finish);

                    tvStageName.setTextColor(0xff999999);
                    tvPercentage.setTextColor(0xff999999);
                    tvPercentageInfo.setTextColor(0xff999999);
                    ivLine.setBackgroundColor(0x88d8d8d8);
                    cardview.setBackgroundColor(0xfff5f5f5);
                } else {//未开始
                    // Not-started rows hide both progress indicators, since they may still be
                    // visible from a recycled row.
                    tvProgress.setVisibility(View.GONE);
                    ivProgress.setVisibility(View.GONE);

                    tvStageName.setTextColor(0xff333333);
                    tvPercentage.setTextColor(0xff333333);
                    tvPercentageInfo.setTextColor(0xff333333);
                    ivLine.setBackgroundResource(R.drawable.opportunity_progress_dash);
                    cardview.setBackgroundColor(0xfff5f5f5);
                }
            }


        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated views inside this row, not the activity's layout.
            ButterKnife.bind(this, itemView);
        }
    }


    @OnClick(R.id.cv_change)
    public void changeProgress() {
        // changeProgressDialog is null until onCreate creates it. A click then toggles it open or
        // closed.
        if (changeProgressDialog != null) {
            if (changeProgressDialog.isShowing()) {
                changeProgressDialog.dismiss();
            } else {
                changeProgressDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity_progress);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("销售阶段");
        // A missing extra closes the screen at once. Every later step dereferences opportunity, so
        // the check must come first.
        opportunity = (Opportunity) getIntent().getSerializableExtra("opportunity");
        if (opportunity == null) {
            finish();
            return;
        }
        refreshChangeButton();
        // Captured before any user choice, so it is the baseline every revert returns to.
        currentStageId = opportunity.item.stageId;
        if (opportunity.progressStage != null) {
            // handleProgress runs before the adapter reads progressStage, so the list is built
            // from the processed stages.
            opportunity.progressStage.handleProgress();
        }

        progressAdapter = new OpportunityProgressAdapter();
        // The adapter is filled before it is attached, so the first layout already has rows.
        progressAdapter.setProgressStage(opportunity.progressStage, opportunity.item.getStageId());
        recyclerView.setLayoutManager(new LinearLayoutManager(OpportunityProgressActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(progressAdapter);
        changeProgressDialog = new ChangeProgressDialog(this, opportunity);

        changeProgressDialog.setItemClickListener(new ChangeProgressDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int stageId) {
                // Picking the stage that is already confirmed does nothing. Any other pick is
                // written into the model right away and then awaits confirmation.
                if (currentStageId != stageId) {
                    opportunity.item.stageId = stageId;
                    changeProgressDialog.refreshAdapter();
                    showConfirmDialog(opportunity);
                }
            }
        });

        // Created up front so submitProgressChange can show it without a null check.
        giftDialog = new GiftDialog(this);
    }

}
