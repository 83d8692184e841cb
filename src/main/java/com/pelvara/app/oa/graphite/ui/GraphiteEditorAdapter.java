/*
 * Shows editor files as RecyclerView rows with an icon picked from the file name, the name, the
 * creator and the last update time. Each row's right button opens an action sheet. The
 * collaborator entry is always there. The public link, rename and delete entries appear only when
 * the current user is the file's creator. Delete asks for confirmation, sends a DELETE request for
 * the file id and, on success, removes that model from the shared items list. Tapping the row
 * opens NDFileEditActivity with an edit-permission flag. Every listener looks up its model through
 * the holder's current adapter position at click time, not the position it was bound with.
 */
package com.pelvara.app.oa.graphite.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.DeleteRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

class GraphiteEditorAdapter extends BaseRecyclerAdapter<GraphiteEditorModel, GraphiteEditorAdapter.ViewHolder> {

    GraphiteEditorAdapter(Context context, List<GraphiteEditorModel> datas) {
        super(context, datas);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the row gets its layout params, but with attachToRoot false
        // because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.editor_list_item,
                parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GraphiteEditorModel model = items.get(position);
        String title = model.name;

        holder.icon.setImageURI("res:///" + FileTools.getOfficeIcon(title));
        holder.tvName.setText(title);

        // The creator name is wrapped in a blue font tag and rendered through Html.fromHtml. When
        // creatorInfo is null, a fixed system label takes its place and UserMetaUtils is not
        // called.
        holder.tvFrom.setText(Html.fromHtml(String.format("由 <font color=\"#289bf0\">%s</font> 创建",
                model.creatorInfo == null ? "系统" : UserMetaUtils.getDisplayName(model.creatorInfo))));
        holder.tvTime.setText(DateUtils.formatDateTime(model.updatedAt));

        // Listeners are cached on the item view so they are created only once per holder
        View.OnClickListener btnLongListener;
        // A cached listener outlives many rebinds of the same holder, so it must never capture the
        // bound position or model. Each action reads items through holder.getAdapterPosition()
        // when it runs.
        if (holder.itemView.getTag(R.id.btn_right) == null) {
            btnLongListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The sheet entries are rebuilt on every click, so the owner check below
                    // always uses the current account and the model now at this position.
                    List<ActionSheetItem> ps = new ArrayList<>();
                    ps.add(new ActionSheetItem("协作者", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View v, Dialog dialog) {
                            GraphiteParticipantSettingsActivity.start(context, items.get(holder.getAdapterPosition()));
                        }
                    }));

                    // Both sides must match, and creatorId must be non-empty. A model with an
                    // empty creatorId therefore gets only the collaborator entry, even if the
                    // account's user id is also empty.
                    if (!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).creatorId) &&
                            TextUtils.equals(items.get(holder.getAdapterPosition()).creatorId, Account.getInstance().getUserId())) {
                        ps.add(new ActionSheetItem("公开链接设置", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View v, Dialog dialog) {
                                GraphiteEditorLinkPublicSettingsActivity.start(context, items.get(holder.getAdapterPosition()));
                            }
                        }));

                        ps.add(new ActionSheetItem("重命名", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View v, Dialog dialog) {
                                // Opens the create screen in rename mode with this model, which
                                // that screen reads back as a serializable extra.
                                GraphiteEditorCreateActivity.rename(context, getItem(holder.getAdapterPosition()));
                            }
                        }));

                        // Tapping delete only opens a confirmation dialog. The network request is
                        // sent from its positive button.
                        ActionSheetItem itemRed = new ActionSheetItem("删除", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(final View v, Dialog dialog) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                                builder.content("确定删除 " + items.get(holder.getAdapterPosition()).name + " 吗?");
                                builder.positiveColor(context.getResources().getColor(R.color.design_text_red));
                                builder.positiveText("删除");
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The progress dialog appears only when the context is a
                                        // BaseActivity, and onFinish uses the same check, so
                                        // showing and dismissing stay paired.
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).showDialog();
                                        }
                                        // The model is captured when the user confirms. onSuccess
                                        // then finds it again with indexOf (which uses equals),
                                        // because the position may have shifted while the request
                                        // was in flight.
                                        final GraphiteEditorModel target = items.get(holder.getAdapterPosition());
                                        DeleteRequest request = PelvaraRestClient.delete(String
                                                .format("api/v2/editor/delete/%s", target.fileId));
                                        request.tag(context);
                                        request.body("");
                                        request.execute(new WbgResponseCallback<WbgResponse<Void>>() {

                                            @Override
                                            public void onSuccess(WbgResponse<Void> response) {
                                                // The entry's current position is looked up when the
                                                // response arrives, since the list may have changed. Any
                                                // exception from removal or notification shows a
                                                // toast asking for a manual refresh instead of
                                                // propagating.
                                                try {
                                                    // The entry is removed from items before
                                                    // notifying, so the adapter's count already matches
                                                    // when RecyclerView applies the removal.
                                                    int pos = items.indexOf(target);
                                                    // A result of -1 means the model is no longer in the
                                                    // list. Nothing is removed or notified then, but the
                                                    // event below is still tracked.
                                                    if (pos >= 0) {
                                                        items.remove(pos);
                                                        notifyItemRemoved(pos);
                                                        notifyItemRangeChanged(pos, getItemCount());
                                                    }
                                                    PelvaraAgent.trackEvent("M10612");
                                                } catch (Exception e) {
                                                    Toast.makeText(GraphiteEditorAdapter.this.context, "刷新失败，请手动刷新", Toast.LENGTH_SHORT).show();
                                                }

                                            }

                                            @Override
                                            public void onError(String code, String msg) {
                                                // The error code and message are dropped, and only a
                                                // generic failure toast is shown.
                                                Toast.makeText(GraphiteEditorAdapter.this.context, "删除失败", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onFinish() {
                                                // The progress dialog is dismissed here and not in
                                                // onSuccess or onError.
                                                if (context instanceof BaseActivity) {
                                                    ((BaseActivity) context).dismissDialog();
                                                }
                                            }
                                        });
                                    }
                                });
                                builder.negativeText("取消");
                                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                                MaterialDialog dialog1 = builder.build();
                                dialog1.show();
                            }
                        });
                        itemRed.setTextColorRes(R.color.red_text);
                        ps.add(itemRed);
                    }

                    ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(context, ps, true);
                    // Tapping an entry closes the sheet before that entry's own screen or dialog
                    // comes up.
                    dialog.setDismissOnItemClick(true);
                    dialog.show();
                }
            };
            holder.itemView.setTag(R.id.btn_right, btnLongListener);
        } else {
            btnLongListener = (View.OnClickListener) holder.itemView.getTag(R.id.btn_right);
        }
        holder.btnRight.setOnClickListener(btnLongListener);

        View.OnClickListener itemListener;
        if (holder.itemView.getTag(R.id.rl_item) == null) {
            itemListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The model is read at click time through the holder's current adapter
                    // position, for the same reason as the action sheet listener.
                    GraphiteEditorModel graphiteEditorModel = items.get(holder.getAdapterPosition());

                    // Editing is allowed when the current user is a collator or the creator. If
                    // the check throws, for example because collators is null, only the creator
                    // check decides.
                    boolean isCurrentUserAdmin = true;

                    // Throws if collators is null. In that case the catch below recomputes the
                    // flag from the creator check alone.
                    try {
                        if (!graphiteEditorModel.collators.contains(Account.getInstance().getUserId()) &&
                                !TextUtils.equals(graphiteEditorModel.creatorId, Account.getInstance().getUserId())) {
                            isCurrentUserAdmin = false;
                        }
                    } catch (Exception e) {
                        isCurrentUserAdmin = TextUtils.equals(graphiteEditorModel.creatorId, Account.getInstance().getUserId());
                    }

                    // The file id and name are read again from items at the same adapter position,
                    // together with the computed flag and a fixed true.
                    NDFileEditActivity.start(context, items.get(holder.getAdapterPosition()).fileId,
                            items.get(holder.getAdapterPosition()).name, isCurrentUserAdmin, true);
                }
            };
            holder.itemView.setTag(R.id.rl_item, itemListener);
        } else {
            itemListener = (View.OnClickListener) holder.itemView.getTag(R.id.rl_item);
        }
        holder.itemView.setOnClickListener(itemListener);
    }

    /**
     * Holds the row views. ButterKnife fills the annotated fields from the ids on each one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        SimpleDraweeView icon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_from)
        TextView tvFrom;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_yiqixie)
        TextView tvLable;
        @BindView(R.id.btn_right)
        ImageView btnRight;

        public ViewHolder(View itemView) {
            super(itemView);
            // The bind must run in the constructor. Until it does, every annotated field is null,
            // and onBindViewHolder would fail on the first access.
            ButterKnife.bind(this, itemView);
        }
    }
}
