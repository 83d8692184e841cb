/*
 * Binds editor documents to list rows, each showing an office icon picked from the file name, the
 * creator (or a system label when creator info is missing) and the update time. Tapping a row
 * opens the file editor with an edit flag based on collaborator or creator membership. The
 * overflow button opens an action sheet whose entries depend on whether the current user created
 * the document. Delete asks for confirmation, sends a DELETE request and, on success, removes the
 * model from the adapter's list and notifies the RecyclerView. Every handler looks up its item
 * through holder.getAdapterPosition() when clicked, so it follows the holder rather than the
 * position it was bound at.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.model.EditorModel;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the models list handed to the base adapter; this class supplies only row layout,
 * binding and click handling.
 */
class EditorAdapter extends BaseRecyclerAdapter<EditorModel, EditorAdapter.ViewHolder> {

    EditorAdapter(Context context, List<EditorModel> models) {
        super(context, models);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EditorModel model = items.get(position);
        final String name = model.name;
        holder.icon.setImageURI("res:///" + FileTools.getOfficeIcon(name));
        holder.tvName.setText(name);
        // The creator name sits inside a font tag so Html.fromHtml colours it; a null creatorInfo
        // shows the system label instead of looking up a user.
        holder.tvFrom.setText(Html.fromHtml(String.format("由 <font color=\"#289bf0\">%s</font> 创建", model.creatorInfo == null ? "系统" : UserMetaUtils.getDisplayName(model.creatorInfo))));
        holder.tvTime.setText(DateUtils.formatTime(model.updatedAt));
        // Listeners are cached on the item view so a recycled holder reuses them
        View.OnClickListener menuClickListener;
        // Reusing a listener is valid because it holds the holder, not the bound position, and
        // reads the current item only when tapped.
        if (holder.itemView.getTag(R.id.btn_right) == null) {
            menuClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    List<ActionSheetItem> items = new ArrayList<>();
                    items.add(new ActionSheetItem("协作者", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, Dialog dialog) {
                            // The collaborator screen always appears, for creators and
                            // non-creators alike.
                            EditorParticipantSettingsActivity.start(context, getItem(holder.getAdapterPosition()));
                        }
                    }));
                    // Only the creator gets link settings, rename and delete; an empty creatorId
                    // never matches, so those entries stay hidden.
                    if (!TextUtils.isEmpty(getItem(holder.getAdapterPosition()).creatorId) && TextUtils.equals(getItem(holder.getAdapterPosition()).creatorId
                            , Account.getInstance().getUserId())) {

                        items.add(new ActionSheetItem("公开链接设置", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Dialog dialog) {

                                EditorDocumentLinkPublicSettingsActivity.start(context, getItem(holder.getAdapterPosition()));
                            }
                        }));
                        items.add(new ActionSheetItem("重命名", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Dialog dialog) {
                                EditorDocumentCreateActivity.rename(context, getItem(holder.getAdapterPosition()));
                            }
                        }));
                        ActionSheetItem deleteItem = new ActionSheetItem("删除", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Dialog dialog) {

                                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

                                // The confirmation text names the item at the holder's current
                                // position, so it matches the row that was tapped.
                                builder.content("确定删除 " + getItem(holder.getAdapterPosition()).name + " 吗?");
                                builder.positiveColor(context.getResources().getColor(R.color.design_text_red));
                                builder.positiveText("删除");
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog
                                            , @NonNull DialogAction which) {
                                        // The progress dialog is shown only when hosted by a
                                        // BaseActivity, and onFinish repeats the same check before
                                        // dismissing it.
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).showDialog();
                                        }
                                        // The model is captured now, so the success callback
                                        // removes this exact object even if positions shift while
                                        // the request runs.
                                        final EditorModel deleted = getItem(holder.getAdapterPosition());
                                        DeleteRequest deleteRequest = PelvaraRestClient.delete(String.format("editor/delete/%s",
                                                deleted.fileId));
                                        deleteRequest.tag(context);
                                        deleteRequest.body("");
                                        deleteRequest.execute(new WbgResponseCallback<WbgResponse<Void>>() {
                                            @Override
                                            public void onSuccess(WbgResponse<Void> response) {
                                                try {
                                                    // Removal finds the model by equality. If it has
                                                    // already left the list, indexOf returns -1, remove
                                                    // throws, and the catch shows a toast asking for a
                                                    // manual refresh.
                                                    int index = getItems().indexOf(deleted);
                                                    getItems().remove(index);
                                                    notifyItemRemoved(index);
                                                    // Rows after the removed one are rebound so their
                                                    // positions are current; for example, deleting index
                                                    // 2 of 5 leaves 4 items and refreshes from index 2
                                                    // on.
                                                    notifyItemRangeChanged(index, getItemCount());
                                                } catch (Exception e) {
                                                    Toast.makeText(EditorAdapter.this.context, "刷新失败，请手动刷新", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onError(String e, String message) {
                                                Toast.makeText(EditorAdapter.this.context, "删除失败", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Runs after success or error, so the progress
                                                // dialog closes in both cases.
                                                if (EditorAdapter.this.context instanceof BaseActivity) {
                                                    ((BaseActivity) EditorAdapter.this.context).dismissDialog();
                                                }
                                            }
                                        });
                                    }
                                });
                                builder.negativeText("取消");
                                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.build().show();
                            }
                        });
                        deleteItem.setTextColorRes(R.color.red_text);
                        items.add(deleteItem);
                    }
                    ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(context, items, true);
                    // Tapping any entry closes the sheet before its action runs, so the rename or
                    // settings screen opens without the sheet left behind.
                    dialog.setDismissOnItemClick(true);
                    dialog.show();
                }
            };
            holder.itemView.setTag(R.id.btn_right, menuClickListener);
        } else
            menuClickListener = (View.OnClickListener) holder.itemView.getTag(R.id.btn_right);
        holder.btnRight.setOnClickListener(menuClickListener);

        View.OnClickListener itemClickListener;
        if (holder.itemView.getTag(R.id.rl_item) == null) {
            itemClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    EditorModel editorModel = items.get(holder.getAdapterPosition());
                    // Collaborators and the creator may edit; editing stays allowed if the check fails
                    boolean isCollate = true;
                    try {
                        // For example, a user listed in collators, or equal to creatorId, gets
                        // true; a user who is neither gets false. A null collators list throws
                        // here, and that falls to the catch.
                        isCollate = editorModel.collators.contains(Account.getInstance().getUserId())
                                || TextUtils.equals(editorModel.creatorId, Account.getInstance().getUserId());
                    } catch (Exception e) {
                    }
                    // File id and name are read again at the current position and passed with the
                    // edit flag to the network-disk editor.
                    NDFileEditActivity.start(context, items.get(holder.getAdapterPosition()).fileId, items.get(holder.getAdapterPosition()).name, isCollate);
                }
            };
            holder.itemView.setTag(R.id.rl_item, itemClickListener);
        } else
            itemClickListener = (View.OnClickListener) holder.itemView.getTag(R.id.rl_item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.editor_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's views; ButterKnife fills the fields from the item view by id.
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
        @BindView(R.id.btn_right)
        ImageView btnRight;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must happen here so the fields are set before onBindViewHolder reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
