/*
 * Shows who may edit and who may only view a shared editor document, lets the document's creator
 * change that, and saves the result to the server. The activity reads an EditorModel from its
 * launching intent. The inner adapter builds an ordered map of users from it: a header placeholder
 * when the current user is the creator, then the creator, the collators and the readable users.
 * Role changes, removals and contact-book picks are applied to a copy of the model and set
 * participantsChanged. updateEditor posts the copy's collator and reader id lists, and a
 * successful save also publishes an EventUpdateInfo on the default EventBus.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.model.EditorCreateRequestBody;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventUpdateInfo;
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
 * Start it through start, which stores the model under the "model" extra. onCreate must bind views
 * before initView runs, because initView both uses recyclerView and assigns editorModel, which the
 * adapter's field initializers read.
 */
public class EditorParticipantSettingsActivity extends BaseActivity {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    private EditorModel editorModel;
    /**
     * Set to true by role changes, removals and contact-book deselections, and read only by
     * onBackPressed; nothing here resets it after a save.
     */
    boolean participantsChanged = false;

    /**
     * Builds the request body from the adapter's edited lists, not from editorModel, and keeps the
     * model's name (without its extension), share type and type. The progress dialog is dismissed
     * in onFinish, while callback runs only on success, so an error leaves the activity open with
     * a toast.
     */
    private void updateEditor(final com.pelvara.lib.sdk.utils.Callback<EditorModel> callback) {
        showDialog(300L);
        // Index 0 holds the collator ids and index 1 the readable-user ids, matching
        // getParticipantLists.
        SparseArray<List<String>> participantLists = ((ParticipantAdapter) recyclerView.getAdapter()).getParticipantLists();
        EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(editorModel.name))
                .collators( participantLists.get(0) )
                .readableUsers( participantLists.get(1) )
                .shareType( editorModel.shareType )
                .type( editorModel.type )
                .build();
        // The file id goes into the path; for example, fileId "42" gives "editor/update/42".
        BaseRequest request = PelvaraRestClient.post(String.format("editor/update/%s", editorModel.fileId));
        request.tag(this);
        // The casts rely on post returning a PostRequest.
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(Convert.toJson(body));
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<EditorModel>>() {

                    @Override
                    public void onError(String code, String error) {
                        showToast("修改失败: " + error);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<EditorModel> response) {
                        // The callback runs before the event is posted, so a callback that calls
                        // finish still lets subscribers receive the updated model.
                        callback.call(response.data);
                        EventBus.getDefault().post(new EventUpdateInfo(response.data));
                    }

                });
    }

    private void initView() {
        // This must run before the adapter is constructed, because the adapter's editorCopy
        // initializer and constructor dereference editorModel.
        editorModel = (EditorModel)getIntent().getSerializableExtra("model");
        recyclerView.setAdapter(new ParticipantAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public static void start(Context context, EditorModel editorModel) {
        Intent intent = new Intent(context, EditorParticipantSettingsActivity.class);
        intent.putExtra("model", editorModel);
        context.startActivity(intent);
    }

    /**
     * An empty creatorId makes this false even when the account's user id is also empty; for
     * example, creatorId "" and user id "" gives false because the isEmpty check comes first.
     */
    boolean isCreator(EditorModel editorModel) {
        return !TextUtils.isEmpty(editorModel.creatorId) && TextUtils.equals(editorModel.creatorId, Account.getInstance().getUserId());
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, Save finishes only inside the success callback, so a failed save
        // keeps the screen open. Cancel drops the edits and finishes.
        if (participantsChanged) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content("协作者信息已经变更，是否保存?");
            builder.positiveColor(getResources().getColor(R.color.design_blue));
            builder.positiveText("保存");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    updateEditor(new com.pelvara.lib.sdk.utils.Callback<EditorModel>() {
                        @Override
                        public void call(EditorModel model) {
                            EditorParticipantSettingsActivity.this.finish();
                        }
                    });
                }
            });
            builder.negativeText("取消");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    EditorParticipantSettingsActivity.this.finish();
                }
            });
            builder.build().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_participant_settings_activity);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("协作者");
        initView();
        PelvaraAgent.onEvent("M00124");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);
        // Non-creators lose the done item; for them every row is also of the non-editable type.
        if (!isCreator(editorModel)) {
            setMenuItemVisible(menu.findItem(R.id.done), false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSingleSelected(MenuItem item) {
        // Saves whether or not participantsChanged is set, then shows a toast and finishes on
        // success.
        if(item.getItemId() == R.id.done) {
            updateEditor(new com.pelvara.lib.sdk.utils.Callback<EditorModel>() {
                @Override
                public void call(EditorModel model) {
                    showToast("修改成功");
                    finish();
                }
            });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {
        /**
         * Unparsable ids turn into 0 instead of throwing; for example, "abc" gives 0L.
         */
        CollectionUtils.Converter<String, Long> stringToLong = new CollectionUtils.Converter<String, Long>() {
            @Override
            public Long convert(String o) {
                try {
                    return Long.valueOf(o);
                } catch (Exception ex) {
                    return 0L;
                }
            }
        };

        /**
         * String.valueOf on a Long goes through the Object overload, so a null id gives "null"
         * rather than an exception.
         */
        CollectionUtils.Converter<Long, String> longToString = new CollectionUtils.Converter<Long, String>() {
            @Override
            public String convert(Long o) {
                try {
                    return String.valueOf(o);
                } catch (Exception e) {
                    return "";
                }
            }
        };

        /**
         * 拷贝的数据, 用于编辑
         */
        EditorModel editorCopy = editorModel.shadowCopy();

        /**
         * 获取用户数据, 以下都是用户, 不确定是不是可以编辑, 以editorCopy为准判断是不是可编辑
         * 包括编辑者, 查看者, 所有者(creator)
         *
         * 亦要用linkedHashMap来保存, 保持顺序和唯一性
         */
        Map<String, UserMeta> usersById = new LinkedHashMap<>();
        /**
         * Rows are indexed through this list, which mirrors usersById's values in insertion order.
         * Every change to the map must be followed by refreshUsers, or positions and getItemCount
         * fall out of step.
         */
        List<UserMeta> users;

        /**
         * The "0" key with a null value is inserted first, so position 0 becomes the header row (a
         * null user maps to view type 0). put on an existing key keeps its first position but
         * replaces the value. For example, if the creator is also a collator, there is still one
         * row, in the creator's slot, holding the collator's UserMeta.
         */
        ParticipantAdapter() {
            super();
            if (EditorParticipantSettingsActivity.this.isCreator(editorModel)) {
                usersById.put("0", null);
            }
            usersById.put(editorModel.creatorId, editorModel.creatorInfo);

            if (editorModel.collatorsInfo != null) {
                for (UserMeta userMeta : editorModel.collatorsInfo) {
                    usersById.put(userMeta.id, userMeta);
                }
            }

            if (editorModel.readableUsersInfo != null) {
                for (UserMeta userMeta : editorModel.readableUsersInfo) {
                    usersById.put(userMeta.id, userMeta);
                }
            }

            users = new LinkedList<>(usersById.values());
        }

        /**
         * Rebuilds the list in place, so the list object itself stays the same.
         */
        final void refreshUsers() {
            users.clear();
            users.addAll(usersById.values());
        }

        /**
         * 用于保存, 返回修改后的编辑者(0)和查看者(1)列表
         * @return 存放着用户id的SparseArray
         */
        SparseArray<List<String>> getParticipantLists() {
            // Puts the copy's own lists into the array, so later edits in the adapter show up in
            // what this returns.
            SparseArray<List<String>> sparseArray = new SparseArray<>();
            sparseArray.put(0, editorCopy.collators);
            sparseArray.put(1, editorCopy.readableUsers);
            return sparseArray;
        }

        @Override
        public void onBindViewHolder(final ParticipantViewHolder holder, int position) {
            // At the header position this is null; only the type 2 branch checks for that.
            final UserMeta user = users.get(position);
            int viewType = getItemViewType(position);
            // Read-only rows: the creator's row always takes its avatar and name from creatorInfo
            // and is labelled owner. Any other row is labelled by whether its id is in the copy's
            // collators.
            if (viewType == 1) {    //不可编辑的
                if (TextUtils.equals(user.id, editorModel.creatorId)) {
                    holder.avatar.setImageURI(UserMetaUtils.getAvatarOrDefault(editorModel.creatorInfo));
                    holder.nameText.setText(UserMetaUtils.getDisplayName(editorModel.creatorInfo));
                    holder.roleText.setText("所有者");
                } else {
                    holder.avatar.setImageURI(UserMetaUtils.getAvatarOrDefault(user));
                    holder.nameText.setText(UserMetaUtils.getDisplayName(user));
                    holder.roleText.setText(CollectionUtils.contains(editorCopy.collators, user.id) ? "可以编辑" : "只能查看");
                }
            } else if (getItemViewType(position) == 2) {
                // Guards against a null entry reaching an editable row.
                if (user == null) {
                    return;
                }
                holder.avatar.setImageURI(UserMetaUtils.getAvatarOrDefault(user));
                holder.nameText.setText(UserMetaUtils.getDisplayName(user));
                holder.roleText.setText(CollectionUtils.contains(editorCopy.collators, user.id) ? "可以编辑" : "只能查看");
                View.OnClickListener listener;
                if (holder.itemView.getTag(R.id.item_view) == null) {
                    listener = new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The sheet and its three items are rebuilt on every click, so each
                            // sheet reflects the current lists.
                            List<ActionSheetItem> items = new ArrayList<>(3);
                            ActionSheetItem sheetItem = new ActionSheetItem("可以编辑", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View view, Dialog dialog) {
                                    // The user is looked up through the holder's current adapter
                                    // position rather than the captured user, so the right person
                                    // is changed after earlier removals have shifted the rows.
                                    UserMeta user1 = users.get(holder.getAdapterPosition());
                                    // This moves the user only if they are currently a reader, so
                                    // choosing it for an existing collator changes nothing. The
                                    // info lists and id lists are updated together so they stay
                                    // parallel.
                                    if (CollectionUtils.contains(editorCopy.readableUsers, user1.id)) {
                                        participantsChanged = true;
                                        editorCopy.readableUsersInfo.remove(user1);
                                        editorCopy.collatorsInfo.add(user1);
                                        editorCopy.readableUsers.remove(user1.id);
                                        editorCopy.collators.add(user1.id);
                                        holder.roleText.setText("可以编辑");
                                    }
                                }
                            });
                            ActionSheetItem sheetItem1 = new ActionSheetItem("只能查看", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View view, Dialog dialog) {
                                    UserMeta user1 = users.get(holder.getAdapterPosition());
                                    // This is the mirror of the move above and acts only when the
                                    // user is currently a collator.
                                    if (CollectionUtils.contains(editorCopy.collators, user1.id)) {
                                        participantsChanged = true;
                                        editorCopy.collatorsInfo.remove(user1);
                                        editorCopy.readableUsersInfo.add(user1);
                                        editorCopy.collators.remove(user1.id);
                                        editorCopy.readableUsers.add(user1.id);
                                        holder.roleText.setText("只能查看");
                                    }
                                }
                            });
                            ActionSheetItem sheetItem2 = new ActionSheetItem("移除", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View view, Dialog dialog) {
                                    // Removal drops the user from the adapter's map and from both
                                    // role lists of the copy, whatever role they had.
                                    participantsChanged = true;

                                    //1. 在adapter的map, list移除
                                    UserMeta user1 = users.get(holder.getAdapterPosition());
                                    usersById.remove(user1.id);
                                    // Rebuilding the list before reading the position is safe,
                                    // because the holder keeps reporting its old position until
                                    // notifyItemRemoved is called.
                                    refreshUsers();

                                    //2. 在拷贝中移除
                                    editorCopy.collators.remove(user1.id);
                                    editorCopy.readableUsers.remove(user1.id);
                                    editorCopy.readableUsersInfo.remove(user1);
                                    editorCopy.collatorsInfo.remove(user1);

                                    //3. 更新UI
                                    int removedPosition = holder.getAdapterPosition();
                                    notifyItemRemoved(removedPosition);
                                    // Rebinds the rows after the removed one so that their
                                    // position-based lookups match the shorter list.
                                    notifyItemRangeChanged(removedPosition, getItemCount());
                                }
                            });
                            sheetItem2.setTextColorRes(R.color.text_red);
                            items.add(sheetItem);
                            items.add(sheetItem1);
                            items.add(sheetItem2);
                            // The field keeps only the most recently shown sheet, and
                            // setDismissOnItemClick closes it after any item is chosen.
                            actionSheet = new ActionSheetAlertDialog(EditorParticipantSettingsActivity.this, items, true);
                            actionSheet.setDismissOnItemClick(true);
                            actionSheet.show();
                        }
                    };
                    holder.itemView.setTag(R.id.item_view);
                } else {
                    listener = (View.OnClickListener)holder.itemView.getTag(R.id.item_view);
                }
                holder.itemView.setOnClickListener(listener);
            }
        }

        ActionSheetAlertDialog actionSheet;

        @Override
        public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header row: clicking it opens a multi-select contact book with every current
            // collator and reader id preselected.
            if (viewType == 0) {
                ParticipantViewHolder holder = new ParticipantViewHolder(LayoutInflater.from(EditorParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_header, parent, false));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        List<Long> allUserId = new ArrayList<>();
                        allUserId.addAll(CollectionUtils.map(editorCopy.collators, stringToLong));
                        allUserId.addAll(CollectionUtils.map(editorCopy.readableUsers, stringToLong));
                        ContactBookParam param = ContactBookParam.buildMultiSelectParam("添加协作者", allUserId, new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectedMembers, int index) {
                                //1. 找出被取消选择的id, 从adapter和拷贝中移除
                                List<Long> modifiedIds = CollectionUtils.map(editorCopy.readableUsers, stringToLong);
                                modifiedIds.addAll(CollectionUtils.map(editorCopy.collators, stringToLong));
                                modifiedIds.removeAll(selectedMembers);
                                participantsChanged = participantsChanged || !CollectionUtils.isEmpty(modifiedIds);      //只检测是否有被移除的id

                                for (Long id : modifiedIds) {
                                    String stringId = longToString.convert(id);
                                    // The UserMeta is fetched before the map entry is removed, so
                                    // the same object can be taken out of the info lists.
                                    UserMeta userMeta = usersById.get(stringId);
                                    editorCopy.readableUsersInfo.remove(userMeta);
                                    editorCopy.collatorsInfo.remove(userMeta);
                                    editorCopy.readableUsers.remove(stringId);
                                    editorCopy.collators.remove(stringId);
                                    usersById.remove(stringId);
                                    refreshUsers();
                                }

                                //2. 新选择的用户作为编辑者加入
                                for (Long id : selectedMembers) {
                                    String stringId = longToString.convert(id);
                                    // Ids already in the map are skipped, so existing members keep
                                    // their role and the creator is not added again. Every new id
                                    // joins as a collator.
                                    if (!usersById.containsKey(stringId)) {
                                        UserMeta userMeta = UserMetaUtils.getUserMetaById(id);
                                        editorCopy.collators.add(stringId);
                                        editorCopy.collatorsInfo.add(userMeta);
                                        usersById.put(stringId, userMeta);
                                        refreshUsers();
                                    }
                                }

                                // A full refresh is used because the individual insert and remove
                                // positions are not tracked here.
                                ParticipantAdapter.this.notifyDataSetChanged();
                                return true;
                            }
                        });
                        ContactBookActivity.runActivity(EditorParticipantSettingsActivity.this, param);
                    }
                });
                return holder;
            } else if (viewType == 1) {
                // The empty listener makes read-only rows absorb clicks without doing anything.
                ParticipantViewHolder holder = new ParticipantViewHolder(LayoutInflater.from(EditorParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_item_uneditable, parent, false));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {

                    }
                });
                return holder;
            }
            // Any view type other than 0 or 1, in practice type 2, gets the editable layout; its
            // click listener is attached in onBindViewHolder.
            return new ParticipantViewHolder(LayoutInflater.from(EditorParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_item_editable, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes from the map, which matches users only while refreshUsers follows
            // each map change.
            return usersById.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example with the creator signed in as "7": the null entry is type 0, their own row
            // is type 1, and every other user is type 2. For a non-creator there is no null entry
            // and every row is type 1.
            UserMeta user = users.get(position);
            if (user == null) {
                return 0;
            } else {
                if (isCreator(editorModel) && !TextUtils.equals(Account.getInstance().getUserId(),
                        user.id)) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        /**
         * One holder class serves the header, read-only and editable layouts; the role views are
         * filled only for the two row types.
         */
        class ParticipantViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;
            TextView nameText;
            TextView roleText;

            private ParticipantViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.avatar);
                nameText = itemView.findViewById(R.id.tv_name);
                roleText = itemView.findViewById(R.id.tv_role);
            }
        }
    }
}
