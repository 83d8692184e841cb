/*
 * Shows a document's participants and lets its creator change them before saving to the server.
 * The activity receives a GraphiteEditorModel through start; initView reads it back and builds
 * ParticipantAdapter. The adapter fills a map of users from that model, and all edits go into
 * editorCopy, the adapter's copy of the model. Adapter callbacks set participantsChanged whenever
 * an edit happens. updateEditor then sends the edited collator and reader id lists, and a back
 * press with pending edits asks first whether to save.
 */
package com.pelvara.app.oa.graphite.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.graphite.model.EventGraphiteUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorCreateRequestBody;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 成员设置
 *
 */
public class GraphiteParticipantSettingsActivity extends BaseActivity {

    /**
     * Bound by ButterKnife in onCreate, so it is only usable after ButterKnife.bind has run.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Read from the launching intent in initView; it keeps the values loaded from the server,
     * while edits go to the adapter's editorCopy.
     */
    private GraphiteEditorModel editorModel;
    /**
     * Set by adapter callbacks when a role changes or a user is added or removed; onBackPressed
     * checks it to decide whether to ask about saving.
     */
    boolean participantsChanged = false;

    /**
     * Puts the model into the intent under the "model" key, which initView reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, GraphiteEditorModel model) {
        Intent intent = new Intent(context, GraphiteParticipantSettingsActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    /**
     * An empty or missing creator id always gives false, so an empty account id can never match it
     * and count as the creator.
     */
    boolean isCreator(GraphiteEditorModel model) {
        return !TextUtils.isEmpty(model.creatorId)
                && TextUtils.equals(model.creatorId, Account.getInstance().getUserId());
    }

    @Override
    public void onBackPressed() {
        // With no pending edits the normal back behaviour runs and nothing is sent.
        if (participantsChanged) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .content("协作者信息已经变更，是否保存?")
                    .positiveColor(getResources().getColor(R.color.design_blue))
                    .positiveText("保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // finish runs only from updateEditor's success callback, so after a
                            // failed save the user stays on this screen with the error toast and
                            // can retry.
                            updateEditor(new Callback<GraphiteEditorModel>() {
                                @Override
                                public void call(GraphiteEditorModel model) {
                                    finish();
                                }
                            });
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The cancel button drops all edits, because they exist only in the
                            // adapter's copy and were never sent.
                            dialog.dismiss();
                            finish();
                        }
                    }).build();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must run after setContentView so the recycler view can be found, and
        // initView must run after bind because it uses recyclerView.
        setContentView(R.layout.editor_participant_settings_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("协作者");
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);
        // Uses editorModel set in initView; non-creators have the done button hidden, so saving
        // from the menu is only offered to the creator.
        if (!isCreator(editorModel)) {
            setMenuItemVisible(menu.findItem(R.id.done), false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSingleSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Saves and then shows a success toast and closes; on failure updateEditor shows an
            // error toast and the screen stays open.
            updateEditor(new Callback<GraphiteEditorModel>() {
                @Override
                public void call(GraphiteEditorModel model) {
                    GraphiteParticipantSettingsActivity.this.showToast("修改成功");
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateEditor(final Callback<GraphiteEditorModel> callback) {
        // Shows a progress dialog that onFinish dismisses once the request ends, whether it
        // succeeded or failed.
        showDialog(300L);
        // Index 0 holds the edited collator ids and index 1 the edited reader ids, as filled in by
        // collectParticipantIds.
        SparseArray<List<String>> longStringArray = ((ParticipantAdapter) recyclerView.getAdapter()).collectParticipantIds();
        // Everything but the two id lists comes from the unedited editorModel; the name has its
        // extension stripped before it is sent.
        GraphiteEditorCreateRequestBody requestBody = GraphiteEditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(editorModel.name))
                .collators(longStringArray.get(0))
                .readableUsers(longStringArray.get(1))
                .shareType(editorModel.shareType)
                .type(editorModel.type)
                .build();
        // The file id goes into the URL path, and the request is tagged with this activity.
        BaseRequest request = PelvaraRestClient.post(String.format("api/v2/editor/update/%s", editorModel.fileId));
        request.tag(GraphiteParticipantSettingsActivity.this);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(Convert.toJson(requestBody));
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
            @Override
            public void onSuccess(WbgResponse<GraphiteEditorModel> wbgResponse) {
                // The caller's callback runs first; afterwards the update is tracked and the
                // returned model is posted on the EventBus for any subscribers.
                callback.call(wbgResponse.data);
                PelvaraAgent.trackEvent("M10610");
                EventBus.getDefault().post(new EventGraphiteUpdateInfo(wbgResponse.data));
            }

            @Override
            public void onError(String code, String msg) {
                showToast("修改失败: " + msg);
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onError, so the progress dialog is dismissed in both
                // cases.
                dismissDialog();
            }
        });

    }

    private void initView() {
        // editorModel must be set before the adapter is built, because the adapter's instance
        // initializer reads it at once.
        editorModel = (GraphiteEditorModel) getIntent().getSerializableExtra("model");
        recyclerView.setAdapter(new ParticipantAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Shows one row per entry of userMetas. A null value marks the header row, which opens the
     * contact picker; the other rows are participants.
     */
    class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {
        ActionSheetAlertDialog actionSheetDialog;
        /**
         * A snapshot of userMetas.values() that gives each position its user; refreshUserList must
         * run after every change to userMetas so positions and getItemCount stay in step.
         */
        List<UserMeta> displayedUsers;
        /**
         * Keyed by user id and kept in insertion order. A repeated id replaces the value but keeps
         * its first position, so a creator who is also listed as a collator shows as one row, in
         * the creator's place.
         */
        Map<String, UserMeta> userMetas;
        /**
         * Taken from editorModel when the adapter is built; role changes, removals and additions
         * all edit this copy's id and info lists.
         */
        GraphiteEditorModel editorCopy;

        {
            editorCopy = editorModel.shadowCopy();
            userMetas = new LinkedHashMap<>();
            // a null entry stands for the "add participants" header row
            if (isCreator(editorModel)) {
                // The header row is added only for the creator, which makes it position 0, so only
                // the creator can open the picker.
                userMetas.put("0", null);
            }
            // The creator comes next, followed by collators and then readers, so that is the row
            // order shown.
            userMetas.put(editorModel.creatorId, editorModel.creatorInfo);
            if (editorModel.collatorsInfo != null) {
                for (UserMeta userMeta : editorModel.collatorsInfo) {
                    userMetas.put(userMeta.id, userMeta);
                }
            }
            if (editorModel.readableUsersInfo != null) {
                for (UserMeta userMeta : editorModel.readableUsersInfo) {
                    userMetas.put(userMeta.id, userMeta);
                }
            }
            displayedUsers = new LinkedList<>(userMetas.values());
        }

        /**
         * Rebuilds the list in place, so references to displayedUsers held elsewhere still see the
         * same list object.
         */
        final void refreshUserList() {
            displayedUsers.clear();
            displayedUsers.addAll(userMetas.values());
        }

        /**
         * Returns the copy's own lists, not copies of them, so anything done to the returned lists
         * also changes editorCopy.
         */
        SparseArray<List<String>> collectParticipantIds() {
            SparseArray<List<String>> longStringArray = new SparseArray<>();
            longStringArray.put(0, editorCopy.collators);
            longStringArray.put(1, editorCopy.readableUsers);
            return longStringArray;
        }

        /**
         * Turns an id string into a Long for the contact picker; a string that is not a number
         * becomes 0, for example "abc" gives 0.
         */
        CollectionUtils.Converter<String, Long> stringToLongConverter = new CollectionUtils.Converter<String, Long>() {
            @Override
            public Long convert(String value) {
                try {
                    return Long.valueOf(value);
                } catch (Exception e) {
                    return 0L;
                }
            }
        };
        /**
         * Turns picker ids back into the string keys used in userMetas and editorCopy, for example
         * 42 gives "42".
         */
        CollectionUtils.Converter<Long, String> longToStringConverter = new CollectionUtils.Converter<Long, String>() {
            @Override
            public String convert(Long value) {
                try {
                    return String.valueOf(value);
                } catch (Exception e) {
                    return "";
                }
            }
        };

        @Override
        public void onBindViewHolder(final ParticipantViewHolder holder, int position) {
            // Header rows have a null value and get view type 0, which no case below handles, so
            // they are not bound here.
            final UserMeta current = displayedUsers.get(position); // DO NOT ignore the null; It is null when the type is 0
            String editableLabel = "可以编辑";
            switch (getItemViewType(position)) {
                case 1:
                    // The creator's row always uses creatorInfo and the owner label; any other row
                    // here is shown read-only with its current role.
                    if (TextUtils.equals(current.id, editorModel.creatorId)) {
                        holder.avatarView.setImageURI(UserMetaUtils.getAvatarOrDefault(editorModel.creatorInfo));
                        holder.nameView.setText(UserMetaUtils.getDisplayName(editorModel.creatorInfo));
                        holder.roleView.setText("所有者");
                    } else {
                        holder.avatarView.setImageURI(UserMetaUtils.getAvatarOrDefault(current));
                        holder.nameView.setText(UserMetaUtils.getDisplayName(current));
                        // The role label depends only on whether the id is in the copy's collator
                        // list; any user not in it is shown as view-only.
                        holder.roleView.setText(CollectionUtils.contains(editorCopy.collators, current.id) ? editableLabel : "只能查看");
                    }
                    break;
                case 2:
                    // Guard for a null entry; for a non-null current, getItemViewType returns 0,
                    // never 2, so this case always has a user.
                    if (current == null) {
                        break;
                    }
                    holder.avatarView.setImageURI(UserMetaUtils.getAvatarOrDefault(current));
                    holder.nameView.setText(UserMetaUtils.getDisplayName(current));
                    holder.roleView.setText(CollectionUtils.contains(editorCopy.collators, current.id) ? editableLabel : "只能查看");
                    final View.OnClickListener onClickListener;
                    if (holder.itemView.getTag(R.id.item_view) == null) {
                        // Builds a three-item action sheet: make editor, make viewer, remove. Each
                        // item looks its user up again by holder.getAdapterPosition() when
                        // clicked, because earlier removals may have shifted the row.
                        onClickListener = new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                ActionSheetItem item1 = new ActionSheetItem("可以编辑", new ActionSheetItem.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, Dialog dialog) {
                                        UserMeta current = displayedUsers.get(holder.getAdapterPosition());
                                        // Only a current reader is moved to the collators, in both
                                        // the id and info lists; picking this for someone who is
                                        // already an editor changes nothing and leaves
                                        // participantsChanged as it was.
                                        if (CollectionUtils.contains(editorCopy.readableUsers, current.id)) {
                                            participantsChanged = true;
                                            editorCopy.readableUsersInfo.remove(current);
                                            editorCopy.collatorsInfo.add(current);
                                            editorCopy.readableUsers.remove(current.id);
                                            editorCopy.collators.add(current.id);
                                            holder.roleView.setText("可以编辑");
                                        }
                                    }
                                });
                                ActionSheetItem item2 = new ActionSheetItem("只能查看", new ActionSheetItem.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, Dialog dialog) {
                                        UserMeta current = displayedUsers.get(holder.getAdapterPosition());
                                        // The reverse move, applied only if the user is currently
                                        // a collator.
                                        if (CollectionUtils.contains(editorCopy.collators, current.id)) {
                                            participantsChanged = true;
                                            editorCopy.collatorsInfo.remove(current);
                                            editorCopy.readableUsersInfo.add(current);
                                            editorCopy.collators.remove(current.id);
                                            editorCopy.readableUsers.add(current.id);
                                            holder.roleView.setText("只能查看");
                                        }
                                    }
                                });
                                ActionSheetItem item3 = new ActionSheetItem("移除", new ActionSheetItem.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, Dialog dialog) {
                                        participantsChanged = true;
                                        UserMeta current = displayedUsers.get(holder.getAdapterPosition());
                                        // The user is taken out of userMetas and the snapshot is
                                        // rebuilt before notifying, so getItemCount and the
                                        // positions already reflect the removal.
                                        userMetas.remove(current.id);
                                        refreshUserList();
                                        editorCopy.collators.remove(current.id);
                                        editorCopy.readableUsers.remove(current.id);
                                        editorCopy.readableUsersInfo.remove(current);
                                        editorCopy.collatorsInfo.remove(current);
                                        // The holder still reports its old position here because
                                        // the adapter has not been notified yet, so this is the
                                        // index of the removed row.
                                        int removedPosition = holder.getAdapterPosition();
                                        ParticipantAdapter.this.notifyItemRemoved(removedPosition);
                                        // Rebinds the rows from the removed position onward so
                                        // each holder is bound to the user now at its position.
                                        ParticipantAdapter.this.notifyItemRangeChanged(removedPosition, getItemCount());
                                    }
                                });
                                item3.setTextColorRes(R.color.text_red);
                                List<ActionSheetItem> actionSheetItems = new ArrayList<>(3);
                                actionSheetItems.add(item1);
                                actionSheetItems.add(item2);
                                actionSheetItems.add(item3);
                                actionSheetDialog = new ActionSheetAlertDialog(GraphiteParticipantSettingsActivity.this, actionSheetItems, true);
                                // The sheet closes after any item is picked.
                                actionSheetDialog.setDismissOnItemClick(true);
                                actionSheetDialog.show();
                            }
                        };
                        holder.itemView.setTag(R.id.item_view);
                    } else {
                        onClickListener = (View.OnClickListener) holder.itemView.getTag(R.id.item_view);
                    }
                    holder.itemView.setOnClickListener(onClickListener);
                    break;
            }
        }

        @Override
        public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is the header row: clicking it opens the contact picker with every current
            // collator and reader already selected.
            if (viewType == 0) {
                ParticipantViewHolder viewHolder = new ParticipantViewHolder(
                        LayoutInflater.from(GraphiteParticipantSettingsActivity.this)
                                .inflate(R.layout.editor_participant_settings_header, parent, false));
                viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        List<Long> selected = new ArrayList<>();
                        selected.addAll(CollectionUtils.map(editorCopy.collators, stringToLongConverter));
                        selected.addAll(CollectionUtils.map(editorCopy.readableUsers, stringToLongConverter));
                        // The picker's onSelect receives the full final selection, so it is
                        // treated as the new participant set and not as a list of additions.
                        ContactBookParam param = ContactBookParam.buildMultiSelectParam("添加协作者", selected, new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> ids, final int showType) {
                                // Works out current participants that were deselected. For
                                // example, with collators ["5"], readers ["7"] and the selection
                                // [7, 9], beRemoved becomes [5].
                                List<Long> beRemoved = CollectionUtils.map(editorCopy.readableUsers, stringToLongConverter);
                                beRemoved.addAll(CollectionUtils.map(editorCopy.collators, stringToLongConverter));
                                beRemoved.removeAll(ids);
                                // Flags a change only when someone was dropped; additions set the
                                // flag in the loop below.
                                participantsChanged |= !CollectionUtils.isEmpty(beRemoved);
                                // Each dropped id is removed from the copy's id and info lists and
                                // from userMetas. The creator is never in beRemoved, because only
                                // collators and readers are put into it.
                                for (Long id : beRemoved) {
                                    final String idStr = longToStringConverter.convert(id);
                                    UserMeta userMeta = userMetas.get(idStr);
                                    editorCopy.readableUsersInfo.remove(userMeta);
                                    editorCopy.collatorsInfo.remove(userMeta);
                                    editorCopy.readableUsers.remove(idStr);
                                    editorCopy.collators.remove(idStr);
                                    userMetas.remove(idStr);
                                    refreshUserList();
                                }
                                for (Long id : ids) {
                                    String idStr = longToStringConverter.convert(id);
                                    // Ids already present, including the creator's, are skipped;
                                    // each new id is added as a collator. In the example above, 9
                                    // becomes an editor.
                                    if (!userMetas.containsKey(idStr)) {
                                        UserMeta userMeta = UserMetaUtils.getUserMetaById(id);
                                        participantsChanged = true;
                                        editorCopy.collators.add(idStr);
                                        editorCopy.collatorsInfo.add(userMeta);
                                        userMetas.put(idStr, userMeta);
                                        refreshUserList();
                                    }
                                }

                                // Several rows may have been added or removed, so the whole list
                                // is refreshed at once.
                                notifyDataSetChanged();
                                return true;
                            }
                        });
                        ContactBookActivity.runActivity(GraphiteParticipantSettingsActivity.this, param);
                    }
                });
                return viewHolder;
            } else if (viewType == 1) {
                ParticipantViewHolder viewHolder = new ParticipantViewHolder(
                        LayoutInflater.from(GraphiteParticipantSettingsActivity.this)
                                .inflate(R.layout.editor_participant_settings_item_uneditable, parent, false));
                viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // do nothing
                    }
                });
                return viewHolder;
            }
            // Any other type, which getItemViewType returns as 2, is an editable row whose click
            // listener is set in onBindViewHolder.
            return new ParticipantViewHolder(LayoutInflater.from(GraphiteParticipantSettingsActivity.this)
                    .inflate(R.layout.editor_participant_settings_item_editable, parent, false));
        }

        @Override
        public int getItemCount() {
            // Counts userMetas, so it matches displayedUsers only while refreshUserList has run
            // after the latest change.
            return userMetas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The null header entry gives type 0. For the creator, rows of other users are
            // editable (2) and the creator's own row is read-only (1); for anyone else every row
            // is read-only.
            final UserMeta current = displayedUsers.get(position);
            if (current == null) {
                return 0;
            }
            if (isCreator(editorModel)) {
                if (!TextUtils.equals(Account.getInstance().getUserId(), current.id)) {
                    return 2;
                } else {
                    return 1;
                }
            }
            return 1;
        }

        /**
         * Holds the avatar, name and role views that onBindViewHolder fills in.
         */
        class ParticipantViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView avatarView;
            TextView nameView;
            TextView roleView;

            private ParticipantViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                nameView = itemView.findViewById(R.id.tv_name);
                roleView = itemView.findViewById(R.id.tv_role);
            }
        }
    }
}
