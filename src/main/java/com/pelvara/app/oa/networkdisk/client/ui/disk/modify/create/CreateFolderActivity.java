/*
 * Screen for naming a new folder and, for shared root folders, editing a list of up to 10
 * permission groups before the presenter creates it. Intent extras set the mode: a project root
 * edits roles per group, a parent of level 0 edits member scopes, and other folders hide the group
 * list. Each group edit opens another screen, whose answer comes back through onActivityResult or
 * onSelect and is written into the group at selectedIndex. So every click sets selectedIndex
 * before launching. On OK the input is validated, a request is built and sent to the presenter,
 * and on success the folder is returned in the result intent.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDCreatePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.ICreateFolderView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.NDAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.ProjectRoleListActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新建文件夹
 */


public class CreateFolderActivity extends MVPBaseActivity<ICreateFolderView, NDCreatePresenter> implements ICreateFolderView, ContactBookParam.ISelect {

    @BindView(R.id.parent_dep_btn)
    public View mNameLayout;

    @BindView(R.id.folder_name_et)
    public EditText mNameEdit;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;

    @BindView(R.id.add_item_btn)
    public Button mAddItemBtn;

    /**
     * The list handed to the adapter. This activity adds, removes and edits groups in it directly,
     * then notifies the adapter.
     */
    protected List<AuthorityGroup> authorityGroups;
    protected AuthorityGroupAdapter adapter;

    protected FolderModel parentFolder;
    /**
     * Read from the "isprojectroot" extra. It switches groups from member scopes to roles.
     */
    protected boolean projectRoot;
    protected String projectId;

    /**
     * True for a project root or a parent of level 0. It shows the group list and turns on the
     * per-group member check.
     */
    private boolean rootFolder;

    /**
     * Role options, taken from the first role-list result only and passed to the adapter.
     */
    protected List<MutiSelectModel> roleList;

    /**
     * Position of the group being edited in another screen. Results are written back into the
     * group at this index.
     */
    private int selectedIndex;

    /**
     * Returns true when the input must be rejected. Callers stop on true. The name is checked
     * after trimming: empty, or more than 50 characters, shakes the name row and shows a toast.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getFolderName())) {
            Utils.shakeView(mNameLayout);
            showToast(R.string.input_folder_name);
            return true;
        }
        if (getFolderName().length() > 50) {
            Utils.shakeView(mNameLayout);
            showToast(getString(R.string.folder_name_too_long, 50));
            return true;
        }
        // The group checks show their own toast, so only the result is passed on here.
        if (checkAuthorityGroups()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the groups are not acceptable. A count above 10 is rejected. Root
     * folders also need every group to have members, or roles for a project root.
     */
    private boolean checkAuthorityGroups() {
        if (CollectionUtils.size(authorityGroups) > 10) {
            showToast(getString(R.string.too_much_authority_groups, 10));
            return true;
        }
        if (rootFolder) {
            int index;
            // The index is that of the first group with no roles (project root) or no groups
            // (other roots), and -1 when every group has some.
            if ((index = findFirstGroupWithMembers()) != -1) {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                // The layout manager may not have a view at that position. Then only the toast is
                // shown.
                final View itemView = layoutManager.findViewByPosition(index);
                if (itemView != null) {
                    // The scroll and the shake are posted to the item view, so they run after the
                    // current call returns.
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, itemView.getBottom());
                            Utils.shakeView(itemView.findViewById(R.id.scope_layout));
                        }
                    });
                }
                if (projectRoot) {
                    Toast.makeText(this, "还未选择角色", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "至少选择一个成员", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Builds the request for a normal folder. folder.authorityGroups is the same list object as
     * authorityGroups, so removing empty groups here also removes them from the screen's list.
     */
    private FolderModel buildFolderModel() {
        FolderModel folder = new FolderModel();
        folder.name = getFolderName();
        folder.authorityGroups = authorityGroups;
        if (parentFolder != null) {
            folder.parentId = parentFolder.id;
        }
        //删除空组
        List<AuthorityGroup> copyList = new ArrayList<>(authorityGroups);
        for (int i = copyList.size(); i > 0; i--) {
            if (CollectionUtils.size(copyList.get(i - 1).getGroups()) == 0) {
                folder.authorityGroups.remove(copyList.get(i - 1));
            }
        }
        // If every group was empty, null is sent instead of an empty list.
        if (CollectionUtils.size(folder.authorityGroups) == 0) {
            folder.authorityGroups = null;
        }
        return folder;
    }

    /**
     * Builds a new group preset with eight access indices: upload/create, preview, download, copy,
     * move, delete, rename and setting. Arrays.asList gives a fixed-size list backed by the array.
     */
    private AuthorityGroup createDefaultAuthorityGroup() {
        Integer[] templates;
        if (projectRoot) {
            templates = new Integer[]{
                    Access.UPLOAD_Create.getIndex(),
                    Access.PREVIEW.getIndex(),
                    Access.DOWNLOAD.getIndex(),
                    Access.COPY.getIndex(),
                    Access.MOVE.getIndex(),
                    Access.DELETE.getIndex(),
                    Access.RENAME.getIndex(),
                    Access.SETTING.getIndex()
            };
        } else {
            templates = new Integer[]{
                    Access.UPLOAD_Create.getIndex(),
                    Access.PREVIEW.getIndex(),
                    Access.DOWNLOAD.getIndex(),
                    Access.COPY.getIndex(),
                    Access.MOVE.getIndex(),
                    Access.DELETE.getIndex(),
                    Access.RENAME.getIndex(),
                    Access.SETTING.getIndex()
            };
        }
        return new AuthorityGroup(Arrays.asList(templates));
    }

    /**
     * Scans the adapter's items in order and stops at the first match.
     */
    private int findFirstGroupWithMembers() {
        int result = -1;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            AuthorityGroup group = adapter.getItems().get(i);
            if (projectRoot) {
                if (CollectionUtils.isEmpty(group.getRoles())) {
                    result = i;
                    break;
                }
            } else {
                if (CollectionUtils.isEmpty(group.getGroups())) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Starts the screen with no parent folder. initView then returns before binding any views.
     */
    public static void runActivity(Context context) {
        runActivity(context, null);
    }

    @Override
    protected NDCreatePresenter createPresenter() {
        return new NDCreatePresenter(this, this);
    }

    /**
     * The extra keys must match the ones the runActivity methods put. rootFolder is only ever set
     * to true, and only here.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        parentFolder = (FolderModel) intent.getSerializableExtra("bundle");
        projectRoot = intent.getBooleanExtra("isprojectroot", false);
        projectId = intent.getStringExtra("projectId");
        if (projectRoot || (parentFolder != null && parentFolder.level == 0)) {
            rootFolder = true;
        }
    }

    /**
     * defAddOne only matters when the list does not exist yet. An existing list is kept as it is.
     */
    protected void setupRecyclerView(boolean defAddOne) {
        if (authorityGroups == null) {
            authorityGroups = new ArrayList<>();
            if (defAddOne) {
                authorityGroups.add(createDefaultAuthorityGroup());
            }
        }

        adapter = new AuthorityGroupAdapter(this, authorityGroups);
        // The roles flag is set before setAdapter, so every holder is created with the roles
        // prefix.
        if (projectRoot) {
            adapter.setShowRoles(projectRoot);
            mAddItemBtn.setText(R.string.add_role_permission);
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        // Vertical scrolling is turned off so that the outer NestedScrollView scrolls the whole
        // form and the list sits inside it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);

        adapter.setAuthorityItemClickListener(new AuthorityGroupAdapter.OnAuthorityItemClickListener() {
            @Override
            public void onAuthorityItemClick(View view, int position) {
                selectedIndex = position;
                // The picker gets a copy of the authorities. Its answer is applied in
                // onActivityResult.
                ArrayList<Integer> authorityArr = new ArrayList<Integer>(authorityGroups.get(position).getAuthorities());
                NDAuthorityActivity.runActivityForResult(CreateFolderActivity.this, authorityArr, projectRoot);
            }
        });

        adapter.setScopeItemClickListener(new AuthorityGroupAdapter.OnScopeItemClickListener() {
            @Override
            public void onScopeItemClick(View view, int position) {
                if (projectRoot) {
                    selectedIndex = position;
                    ProjectRoleListActivity.startAction(CreateFolderActivity.this, authorityGroups.get(position).getRoles());
                } else {
                    selectedIndex = position;
                    ContactBookParam param;
                    // Groups holding EDIT open the contact book through buildMultiSelectUserParam,
                    // and other groups through buildMultiSelectParam. The current groups are
                    // passed as the preselection.
                    if (authorityGroups.get(selectedIndex).getAuthorities().contains(Access.EDIT.getIndex())) {
                        param = ContactBookParam.buildMultiSelectUserParam("可见范围", authorityGroups.get(selectedIndex).getGroups(), CreateFolderActivity.this);
                        ContactBookActivity.runActivity(CreateFolderActivity.this, param);
                    } else {
                        param = ContactBookParam.buildMultiSelectParam("可见范围", authorityGroups.get(selectedIndex).getGroups(), CreateFolderActivity.this);
                        ContactBookActivity.runActivity(CreateFolderActivity.this, param);
                    }
                }
            }
        });

        adapter.setItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int pos) {
                // Delete is offered only while more than one group exists, so the list never drops
                // below one group through this path.
                if (authorityGroups.size() > 1) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(CreateFolderActivity.this);
                    builder.content(R.string.delete_authority_group);
                    builder.positiveText(R.string.okay_action);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // pos was fixed at long-press time. The dialog removes by that index
                            // and notifies the adapter of the same position.
                            authorityGroups.remove(pos);
                            adapter.notifyItemRemoved(pos);
                        }
                    });
                    builder.negativeText(R.string.cancel);
                    builder.show();
                }
            }
        });

        // Only root folders show and edit permission groups. Other folders keep just the default
        // group, hidden.
        if (rootFolder) {
            showView(mRecyclerView);
            showView(mAddItemBtn);
        } else {
            hideView(mRecyclerView);
            hideView(mAddItemBtn);
        }
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // 名称超长时截断，并保持光标位置
                Editable ed = mNameEdit.getText();
                // Text longer than 50 characters is cut to 50. Calling setText from inside the
                // watcher calls it again, but the new length of 50 stops any further cut. Example:
                // typing the 51st character with the cursor at 51 gives 50 characters and a cursor
                // clamped to 50.
                if (ed.length() > 50) {
                    int slectEdnd = Selection.getSelectionEnd(ed);
                    String tmp = ed.toString();
                    String newstring = tmp.substring(0, 50);
                    mNameEdit.setText(newstring);
                    Editable newed = mNameEdit.getText();
                    int newlen = newed.length();
                    if (slectEdnd > newlen) {
                        slectEdnd = newed.length();
                    }
                    // setText resets the cursor, so the saved end is restored, limited to the new
                    // length.
                    Selection.setSelection(newed, slectEdnd);
                    showToast(CreateFolderActivity.this.getString(R.string.folder_name_too_long, 50));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * parentFolder is non-null here, because the menu listener is registered only after initView's
     * null check. Groups are sent unfiltered, since validation has already required roles in each
     * group.
     */
    protected ProjectCreateRootFolder buildProjectRootFolder() {
        ProjectCreateRootFolder folder = new ProjectCreateRootFolder();
        folder.folderName = getFolderName();
        folder.projectId = projectId;
        folder.parentId = parentFolder.id;
        folder.rolesRelations = authorityGroups;
        return folder;
    }

    protected void setupTitle() {
        // A level-0 parent or a project root gets the shared-folder title.
        if (parentFolder.level == 0 || projectRoot) {
            initTitle("新建共享文件夹", 16);
        } else {
            initTitle("新建文件夹", 16);
        }
        // Registers this activity as the menu handler. Without it, the OK action would do nothing.
        setOnMenuItemSelectedListener(this);
    }

    @OnClick(R.id.add_item_btn)
    public void addItem() {
        // At 10 or more groups no group is added. checkAuthorityGroups, which fails only above 10,
        // is also run so that an incomplete root group blocks adding a new one.
        if (CollectionUtils.size(authorityGroups) >= 10) {
            showToast(getString(R.string.too_much_authority_groups, 10));
        } else if (!checkAuthorityGroups()) {
            authorityGroups.add(createDefaultAuthorityGroup());
            // The scroll is delayed 100 ms so that it runs after the inserted row has been added
            // to the layout.
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollTo(0, mScrollView.getHeight());
                }
            }, 100);
            // After the add, the last index is the new row: with 3 groups, count 3 notifies
            // position 2.
            adapter.notifyItemInserted(mRecyclerView.getAdapter().getItemCount() - 1);
        }
    }

    public List<AuthorityGroup> getAuthorities() {
        return authorityGroups;
    }

    public String getFolderName() {
        // Trimmed, so a name of only spaces counts as empty in validateInput.
        return mNameEdit.getText().toString().trim();
    }

    /**
     * Returns true as soon as any id resolves to a contact that is a department or a group. A null
     * list, or ids with no contact, give false.
     */
    public boolean haveGroupOrDepart(List<Long> groups) {
        if (groups == null) {
            return false;
        } else {
            for (Long group : groups) {
                Contact contact = Contact.fromId(group);
                if (contact != null && (contact.isDepart() || contact.isGroup())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Extras must be read before the null check and the view setup. Binding must happen before
     * setupTitle and setupRecyclerView use the bound views.
     */
    public void initView() {
        readIntentExtras();
        if (parentFolder == null) {
            return;
        }
        ButterKnife.bind(this);
        setupTitle();
        setupRecyclerView(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 401 with result 402 is treated as the authority picker's answer. If the new
        // authorities include EDIT while the group holds a department or group, the change is
        // refused with a toast and the old authorities stay.
        if (requestCode == 401 && resultCode == 402) {
            ArrayList<Integer> selectedAuthories = data.getIntegerArrayListExtra("nd_authority_activity_data_authority");
            AuthorityGroup group = authorityGroups.get(selectedIndex);
            PelvaraLog.debug(TAG, String.valueOf(selectedAuthories));
            if (selectedAuthories.contains(Access.EDIT.getIndex()) && haveGroupOrDepart(group.getGroups())) {
                showToast("有编辑权限的权限组成员不能选择部门或群组，请重新选择");
            } else {
                authorityGroups.get(selectedIndex).setAuthorities(selectedAuthories);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // Role options are stored only from the first role result. Options in later results
            // are ignored.
            if (roleList == null) {
                roleList = (List<MutiSelectModel>) data.getSerializableExtra("mutirolelist");
                adapter.setRoleOptions(roleList);
            }
            List<String> selectedRoleList = (List<String>) data.getSerializableExtra("selectrolelist");
            // The group is given the selected role list as the answer carries it.
            authorityGroups.get(selectedIndex).setRoles(selectedRoleList);
            adapter.notifyDataSetChanged();
        }

        // The superclass is called for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_create_folder_activity);
        initView();
    }

    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        if (R.id.ok == menuItemId) {

            // A true result means the input was refused and a message is already shown. The event
            // is still consumed.
            if (validateInput()) {
                return true;
            }
            if (projectRoot) {
                ProjectCreateRootFolder projectCreateRootFolder = buildProjectRootFolder();
                presenter.createProjectRootFolder(projectCreateRootFolder);
            } else if (parentFolder.level == 0) {
                boolean hasVisible = false;
                for (int i = 0; i < CollectionUtils.size(authorityGroups); i++) {
                    if (CollectionUtils.size(authorityGroups.get(i).getGroups()) != 0) {
                        hasVisible = true;
                        break;
                    }
                }
                if (hasVisible) {
                    presenter.createFolder(parentFolder, buildFolderModel());
                } else {
                    // getChildAt(0) is the first row on screen, which the vertical layout shows at
                    // the top.
                    View itemView = mRecyclerView.getLayoutManager().getChildAt(0);
                    Utils.shakeView(itemView.findViewById(R.id.scope_layout));
                    showToast(R.string.choose_folder_scope);
                    return true;
                }
            } else {
                // Non-root folder: buildFolderModel drops any group without members before the
                // request goes out.
                FolderModel folder = buildFolderModel();
                presenter.createFolder(parentFolder, folder);
            }
        }
        return true;
    }

    @Override
    public boolean onSelect(List<Long> list, int flag) {
        setScopes(list, selectedIndex);
        return true;
    }

    @Override
    public void onSuccessCreateFolder(FolderModel folder) {
        // The created folder goes back under the same "bundle" key that the launcher methods use
        // for the parent.
        Intent intent = new Intent();
        intent.putExtra("bundle", folder);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onSuccessUpdateFolder(FolderModel folder) {
        Intent intent = new Intent();
        intent.putExtra("bundle", folder);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces the group's ids and rebinds every row, so both texts refresh.
     */
    public void setScopes(List<Long> scopes, int index) {
        authorityGroups.get(index).setGroups(scopes);
        adapter.notifyDataSetChanged();
    }

    public static void runActivity(Context context, FolderModel parent) {
        Intent intent = new Intent(context, CreateFolderActivity.class);
        intent.putExtra("bundle", parent);
        context.startActivity(intent);
    }

    public static void runActivityForResult(Context context, FolderModel parent, int requestCode) {
        // Only an Activity can receive a result, so any other context starts nothing.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, CreateFolderActivity.class);
            intent.putExtra("bundle", parent);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Also passes the project-root flag and project id, which readIntentExtras reads to switch to
     * roles mode.
     */
    public static void runActivityForResult(Context context, FolderModel parent, int requestCode, boolean projectRoot, String projectId) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, CreateFolderActivity.class);
            intent.putExtra("bundle", parent);
            intent.putExtra("isprojectroot", projectRoot);
            intent.putExtra("projectId", projectId);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }
}
