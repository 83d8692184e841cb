/*
 * Shows and edits the visibility scope of one task. onCreate reads the task id and a permission
 * value from the intent, then loads the task detail asynchronously; the list stays empty until
 * that load stores the task and calls refreshScopeList, which rebuilds scopeContacts from
 * TaskUtils.getContacts. When editable, people can be added through the contact picker, whose
 * picks arrive in onSelect, or removed through a per-row confirm dialog. Both paths change the
 * task field in place and then call saveScopeChanges, which sends the whole task, replaces it with
 * the server's copy, redraws the list and posts an OnTaskChangedEvent.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements ContactBookParam.ISelect so the contact picker opened from the menu hands its
 * selection back to onSelect.
 */
public class TaskScopeActivity extends BaseActivity implements ContactBookParam.ISelect {

    @BindView(R.id.listview)
    ListView listview;

    /**
     * Extra key for the task id; getIntent writes the same literal "request_id", so the two must
     * stay equal.
     */
    public static final String REQUEST_TASK = "request_id";

    private String taskId;
    private TaskDetail task;

    /**
     * Set from TaskUtils.isFlag8 on the passed permission; it gates the per-row delete buttons,
     * the add menu item and the blacklist check.
     */
    private boolean editable;
    /**
     * Filled by the checkBlacklist callback and false until it answers; when true the picker
     * excludes ContactDoc.getOrgIdLong().
     */
    private boolean excludeSelf;

    private LayoutInflater inflater;
    /**
     * Backs the adapter and is rebuilt wholesale by refreshScopeList; its ids are also passed to
     * the picker as the preselection.
     */
    private ArrayList<Contact> scopeContacts = new ArrayList<>();

    private TaskScopeAdapter adapter = new TaskScopeAdapter();


    private void showDeleteMemberDialog(final Contact contact) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(getString(R.string.task_reconfirm_delete_scope_member, contact.getFullName()));
        builder.positiveText(getString(R.string.dialog_del_button));
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Each of the three id arrays is filtered into a new copy, and Arrays.equals keeps
                // the original unless the id was really present; a null array comes back null and
                // compares equal, so it stays null.
                Long[] ids = removeIdFromScope(task.userScope, contact.getId());
                boolean changed = false;
                if (!Arrays.equals(ids, task.userScope)) {
                    task.userScope = ids;
                    changed = true;
                }
                ids = removeIdFromScope(task.scope, contact.getId());
                if (!Arrays.equals(ids, task.scope)) {
                    task.scope = ids;
                    changed = true;
                }

                ids = removeIdFromScope(task.atScope, contact.getId());
                if (!Arrays.equals(ids, task.atScope)) {
                    task.atScope = ids;
                    changed = true;
                }

                if (task.atUser != null) {
                    // remove is evaluated before the ||, so atUser is always cleaned even when an
                    // array already changed.
                    changed = task.atUser.remove(contact.getId()) || changed;
                }
                // No request is sent when the contact appeared in none of the four collections.
                if (changed) {
                    saveScopeChanges();
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }


    private class TaskScopeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scopeContacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return scopeContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_task_principal, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Contact contact = getItem(position);
            // Rows are recycled, so the text badge is hidden here and only the branch for contacts
            // that are neither groups nor users shows it again.
            viewHolder.imageTx.setVisibility(View.GONE);
            // A fresh hierarchy is built on every bind because the placeholder depends on the
            // contact kind and a recycled view may carry another kind's.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            RoundingParams rp = new RoundingParams();
            rp.setRoundAsCircle(true);
            builder.setRoundingParams(rp);
            if (contact.isGroup()) {
                builder.setPlaceholderImage(getResources().getDrawable(R.drawable.contacts_icon_group), ScalingUtils.ScaleType.FIT_CENTER);
                viewHolder.avatar.setHierarchy(builder.build());
                viewHolder.avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else if (contact.isUser()) {
                builder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
                viewHolder.avatar.setHierarchy(builder.build());
                viewHolder.avatar.setImageURI(Uri.parse(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
            } else {
                viewHolder.imageTx.setVisibility(View.VISIBLE);
                builder.setPlaceholderImage(getResources().getDrawable(R.drawable.department_icon_default), ScalingUtils.ScaleType.FIT_CENTER);
                viewHolder.avatar.setHierarchy(builder.build());
                // The empty URI clears any image a recycled row still shows, leaving only the
                // placeholder and the text badge.
                viewHolder.avatar.setImageURI("");
                String name = contact.getFullName();
                // The badge shows the first character of the name, e.g. "Sales" gives "S"; an
                // empty name gets a fixed one-character label.
                if (name.length() > 0) {
                    String txt = String.valueOf(name.charAt(0));
                    viewHolder.imageTx.setText(txt);
                } else {
                    viewHolder.imageTx.setText("部");
                }
            }
            viewHolder.tvName.setText(contact.getFullName());
            // The listener is reset on every bind so it captures this row's contact rather than
            // the one a recycled view last showed.
            if (editable) {
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
                viewHolder.btnDelete.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        showDeleteMemberDialog(contact);
                    }
                });
            } else {
                viewHolder.btnDelete.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Does nothing until the task has loaded, which makes the call in onCreate a no-op; afterwards
     * it replaces the list contents and toggles the empty view.
     */
    private void refreshScopeList() {
        if (task == null) {
            return;
        }
        scopeContacts.clear();
        List<Contact> data = TaskUtils.getContacts(task);

        scopeContacts.addAll(data);
        adapter.notifyDataSetChanged();
        if (data.isEmpty()) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new array even when nothing was removed, so callers compare contents. Because id
     * is a Long, list.remove takes the object overload and drops only the first match: [3, 5, 3]
     * with id 3 gives [5, 3].
     */
    private Long[] removeIdFromScope(Long[] ids, Long id) {
        if (ids == null) {
            return null;
        }
        ArrayList<Long> list = new ArrayList<>(Arrays.asList(ids));
        list.remove(id);
        Long[] result = new Long[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * The progress dialog is dismissed in both callbacks; on success the loaded task becomes the
     * source for the list.
     */
    private void loadTaskDetail() {
        try {
            showDialog();
            TaskDetailDaataSource daataSource = new TaskDetailDaataSource(taskId);
            daataSource.loadTaskByKey(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onError(String errorCode, String msg) {
                    showToast(msg);
                    dismissDialog();
                }

                @Override
                public void onSuccess(TaskDetail datas) {
                    dismissDialog();
                    task = datas;
                    refreshScopeList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the already mutated task as a whole; callers must change task before calling.
     */
    private void saveScopeChanges() {
        showDialog();
        try {
            ProjectNetHelper.editTask(task, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onError(String errorCode, String msg) {
                    dismissDialog();
                    Toast.makeText(TaskScopeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(TaskDetail taskDetail) {
                    dismissDialog();
                    // The server's copy replaces the local task so later edits start from saved
                    // data.
                    task = taskDetail;
                    refreshScopeList();
                    // 通知外部此任务修改了
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(task.projectId),
                            task.parent != null ? task.parent.id : "", task.id));
                }

            });
        } catch (Exception e) {
            // A synchronous failure from editTask ends the progress dialog here and shows a
            // network-error toast.
            dismissDialog();
            e.printStackTrace();
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The permission value is passed through to onCreate, where TaskUtils.isFlag8 decides whether
     * the screen can edit.
     */
    public static Intent getIntent(Context context, String taskId, int userPermission) {
        Intent intent = new Intent(context, TaskScopeActivity.class);
        intent.putExtra("request_id", taskId);
        intent.putExtra("userPermission", userPermission);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_scope);
        // Views must be bound before listview is used below.
        ButterKnife.bind(this);
        initToolbar();
        setTitle("可见范围");
        taskId = getIntent().getStringExtra(REQUEST_TASK);
        int permission = getIntent().getIntExtra("userPermission", 0);
        editable = TaskUtils.isFlag8(permission);
        // The inflater is set before the adapter is attached, since getView depends on it.
        inflater = LayoutInflater.from(this);
        listview.setAdapter(adapter);
        refreshScopeList();
        if (editable) {
            // Only editable screens can open the picker, so only they ask for the blacklist; an
            // error is ignored and leaves excludeSelf false.
            ProjectNetHelper.checkBlacklist(this, new TaskDataSource.LoadTasksCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean datas) {
                    excludeSelf = datas;
                }

                @Override
                public void onError(String errorCode, String msg) {

                }
            });
        }
        loadTaskDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_create);
        // The add item stays in the menu for read-only users but is hidden.
        if (item.getItemId() == R.id.action_create && !editable) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // Current scope ids are handed to the multi-select picker as preselected entries.
            ContactBookParam param = ContactBookParam.buildMultiSelectParam("可见范围",
                    Contact.extractIds(scopeContacts), this);
            if (excludeSelf) {
                param.excludeIds = new ArrayList<>();
                param.excludeIds.add(ContactDoc.getOrgIdLong());
            }
            ContactBookActivity.runActivity(this, param);

        }

        // Handled clicks still fall through to the superclass, so toolbar actions such as home
        // keep working.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSelect(List<Long> list, int channel) {
        ArrayList<Long> longs = new ArrayList<>();
        if(task.userScope!=null && task.userScope.length>0){
            Collections.addAll(longs,task.userScope);
        }

        boolean flag = false;
        for (Long uid : list) {
            if(!longs.contains(uid)){
                longs.add(uid);
                flag = true;
            }


        }

        if(flag){
            task.userScope = new Long[longs.size()];
            longs.toArray(task.userScope);
            saveScopeChanges();
        }
        return true;
    }

    /**
     * Holds a row's bound views so getView skips lookups on recycled rows.
     */
    static class ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;

        @BindView(R.id.image_tx)
        TextView imageTx;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.btn_delete)
        View btnDelete;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
