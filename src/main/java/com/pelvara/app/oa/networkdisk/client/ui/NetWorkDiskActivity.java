/*
 * Hosts the network-disk screen, which switches between a disk page and a recent page under a
 * title category selector. Launch extras are read first, and the same extras are forwarded to each
 * fragment when it is created. When the screen is opened from search on a level-2 folder, the
 * folder path is fetched first so the project-root flag can be set. After that, setupPage runs
 * updateMenuFlags, then initView, then presenter.loadDisk, in that order, because the
 * view-interface methods handed to the presenter use the views that initView creates. In choose
 * modes, one checked-file list is shared by the bottom bar, the checked-file dialog and the
 * current fragment, and it is returned to the caller as the activity result.
 */
package com.pelvara.app.oa.networkdisk.client.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDDiskPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskFragmentView;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INetWorkDiskView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskOnActivityResult;
import com.pelvara.app.oa.networkdisk.client.ui.recent.RecentFragment;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedAdapter;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedDialog;
import com.pelvara.app.oa.networkdisk.view.widget.OnMenuItemSelectedListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetWorkDiskActivity extends MVPBaseActivity<INetWorkDiskView, NDDiskPresenter> implements INetWorkDiskView, DiskOnActivityResult.OnActivityResultListener {
    private TextView titleView;
    private View titleSelectorView;
    /**
     * Launch mode read from the "action" extra, 800 when absent; it gates the disk menu, the back
     * behaviour and the fragment arguments.
     */
    private int action;
    private boolean typeFolder;
    private View bottomChooseView;
    private TextView choosedBtn;
    private TextView submitBtn;
    /**
     * Folder being shown, or null at the disk top; canUpload, the titles and the fragment
     * arguments all branch on null.
     */
    private FolderModel folder;
    /**
     * Checked files in choose mode; setChooseFiles can replace this list and the dialog callback
     * mutates it in place, so the fragments see the same object.
     */
    private List<CommonFileModel> checkedFiles;
    //群文档标题
    private String chatTitle;

    /**
     * Fragment that showFragment last added or reattached; menu, sort, result and back handling
     * are routed to it by instanceof checks.
     */
    private Fragment currentFragment;
    private DiskOnActivityResult activityResultHandler;
    //排序菜单
    private ListPopupWindow sortMenu;
    //排序
    private int sortType = 0;
    //菜单
    private int menuFlags = 10;
    //从搜索请求进入
    private boolean fromSearch;

    @Override
    protected NDDiskPresenter createPresenter() {
        return new NDDiskPresenter(this, this);
    }


    /**
     * 获取当前路径的上传权限
     */
    private boolean canUpload() {
        // Null folder means the disk top and allows upload; otherwise it needs a non-project-root
        // folder below level 0 with the upload access, so a level-0 folder or a project root
        // returns false.
        return folder == null || !folder.isProjectFolderRoot && folder.level > 0 && folder.hasAccess(Access.UPLOAD_Create);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_activity);
        activityResultHandler = new DiskOnActivityResult(this, this);
        readIntentArgs(getIntent());

        // A search hit on a level-2 folder defers setupPage until the path request returns, on
        // either success or error, so the page is still built if the request fails.
        if (fromSearch && folder != null && folder.level == 2) {
            //加载路径
            loadFolderPath(folder.id);
            return;
        }
        setupPage();
    }

    private void readIntentArgs(Intent data) {
        folder = (FolderModel) data.getSerializableExtra("bundle");
        // A type "3" folder at level 1 is marked as a project root here; deeper folders from
        // search are marked in loadFolderPath instead.
        if (folder != null && "3".equals(folder.type) && folder.level == 1) {
            //项目根目录
            folder.isProjectFolderRoot = true;
        }
        action = data.getIntExtra("action", 800);
        typeFolder = data.getBooleanExtra("type_folder", false);

        // Unchecked cast of the serialized extra; it stays null when the caller passed no list.
        checkedFiles = (List<CommonFileModel>) data.getSerializableExtra("checked_file_list");
        //群文档
        chatTitle = data.getStringExtra("chat_title_key");
        //排序
        sortType = SecurePref.getInstance().getUserIntOr("key_disk_sort_type", 0);
        fromSearch = data.getBooleanExtra("from_search", false);
    }

    private Bundle buildDiskArguments() {
        Bundle arg = new Bundle();
        arg.putInt("action", action);
        arg.putBoolean("type_folder", typeFolder);
        arg.putSerializable("bundle", folder);
        // These values come straight from the launching intent rather than from fields, so the
        // fragment gets the launch-time checked list even if checkedFiles has since changed.
        arg.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        arg.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        arg.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        arg.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        arg.putSerializable("folder_path_list", getIntent().getSerializableExtra("folder_path_list"));
        arg.putInt("disk_sort_type", sortType);

        // The project-root flag is only forwarded when there is a folder; the fragment sees it
        // absent for the disk top.
        if (folder != null) {
            arg.putBoolean("isProjectRoot", folder.isProjectFolderRoot);
        }
        return arg;
    }

    private Bundle buildRecentArguments() {
        Bundle arg = new Bundle();
        arg.putInt("action", action);
        arg.putString("chat_group_single", getIntent().getStringExtra("chat_group_single"));
        arg.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        arg.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        arg.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        arg.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        return arg;
    }

    private void loadFolderPath(String folderId) {
        GetRequest request = PelvaraRestClient.get("onlinedisk/getFolderPath");
        request.tag(this);
        request.param("sourceFolder", folderId);
        request.execute(new WbgResponseCallback<WbgResponse<List<FolderModel>>>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(WbgResponse<List<FolderModel>> response) {
                // When any folder in the returned path carries the project literal name, the
                // current folder (non-null, checked in onCreate) is flagged as a project root
                // before the page is built.
                for (FolderModel folderModel : response.data) {
                    if ("项目".equals(folderModel.name)) {
                        //路径中含项目目录，说明是项目根目录
                        folder.isProjectFolderRoot = true;
                    }
                }
                setupPage();
            }

            @Override
            public void onError(String code, String message) {
                setupPage();
            }
        });
    }

    private void setupPage() {
        updateMenuFlags();
        initView();
        presenter.loadDisk(action, typeFolder);
        reportProjectSource();
    }


    //type 1 为网盘，3 为最近
    private void showFragment(int type, String tag) {
        // The fragment class name doubles as the tag and as the class given to
        // Fragment.instantiate, so each page type exists at most once in the manager.
        if (TextUtils.isEmpty(tag)) return;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.detach(currentFragment);
        }
        // Arguments are set only when the fragment is first created; switching back later
        // reattaches the detached instance with its original arguments and state.
        if (fragment == null) {
            fragment = Fragment.instantiate(this, tag);
            if (type == 3) {
                fragment.setArguments(buildRecentArguments());
            } else if (type == 1) {
                fragment.setArguments(buildDiskArguments());
            }
            transaction.add(R.id.content_frame, fragment, tag);
        } else {
            transaction.attach(fragment);
        }
        currentFragment = fragment;
        transaction.commit();
        // Runs the transaction immediately so the fragment is attached before callers such as
        // setChooseFiles or the presenter callbacks call into currentFragment.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        bottomChooseView = findViewById(R.id.bottom_choose_view);
        bottomChooseView.setVisibility(View.GONE);
        choosedBtn = findViewById(R.id.choosed_btn);
        submitBtn = findViewById(R.id.submit_btn);

        // The selector title view is inflated without a parent here; it is placed in the toolbar
        // later by the initTitle calls in the view callbacks.
        titleSelectorView = LayoutInflater.from(this).inflate(R.layout.net_disk_title_selector_view, null);
        titleView = titleSelectorView.findViewById(R.id.title);
        CategorySelector selector = new CategorySelector(this, titleView, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int type, String name) {
                // Category ids 1 and 3 match getCategoryList and the type argument passed to
                // showFragment.
                if (1 == type) {
                    showDiskFragment();
                } else if (3 == type) {
                    showRecentFragment();
                }
            }
        });
        selector.setEnabled(true);
        // Disk is the default page; it must run after titleView is assigned above, because
        // showDiskFragment writes to it.
        showDiskFragment();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null selection only shows a toast and keeps the screen open.
                if (checkedFiles == null || checkedFiles.size() == 0) {
                    showToastMessage("请选择文件");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
                setResult(RESULT_OK, intent);
                //如果是选中文件或者文件夹，finish当前页面
                finish();
            }
        });
        choosedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the live checkedFiles list, so removals and additions in the
                // callback below change the same list the labels count.
                FileCheckedDialog dialog = new FileCheckedDialog(NetWorkDiskActivity.this, R.style.Theme_at_her, checkedFiles, new FileCheckedAdapter.OnFileCheckedChangeListener() {
                    @Override
                    public void onFileChecked(CommonFileModel model, boolean isFolder) {
                        if (isFolder) {
                            checkedFiles.remove(model);
                        } else {
                            checkedFiles.add(model);
                        }
                        // Both labels are formatted with the new size, for example three checked
                        // files gives count 3 in each string.
                        choosedBtn.setText(String.format(getString(R.string.disk_choosed), checkedFiles.size()));
                        submitBtn.setText(String.format(getString(R.string.choose_file_submit), checkedFiles.size()));
                        if (currentFragment instanceof IDiskFragmentView) {
                            ((IDiskFragmentView) currentFragment).showFileList(checkedFiles);
                        } else if (currentFragment instanceof RecentFragment) {
                            ((RecentFragment) currentFragment).setCheckedFiles(checkedFiles);
                        }
                    }
                });
                dialog.show();
            }
        });

        //设置菜单Listener
        setupMenu();
    }

    /**
     * 更新菜单flag
     */
    private void updateMenuFlags() {
        // With upload allowed, the initial value 10 becomes 10 | 4 | 0x80 = 142; the bits are only
        // added, never cleared.
        if (canUpload()) {
            menuFlags |= 4 | 0x80;
        }
    }


    @Override
    public void normalDiskView(boolean isChatGroup) {
        // In every view mode other than the choose modes, the bottom choose bar is hidden.
        bottomChooseView.setVisibility(View.GONE);
        if (isChatGroup) {
            initTitle(titleSelectorView, menuFlags);
        } else {
            initTitle(titleSelectorView, menuFlags);
        }
    }

    @Override
    public void chatGroupView() {
        bottomChooseView.setVisibility(View.GONE);
        // Falls back to a fixed group-documents title when no chat title extra was passed, and
        // shows the recent page.
        initTitle(TextUtils.isEmpty(chatTitle) ? "群文档" : chatTitle, 8);
        showRecentFragment();
    }

    @Override
    public void normalDiskContentView(boolean isTop) {
        bottomChooseView.setVisibility(View.GONE);
        // The upload button is revealed only on the disk page and only when canUpload allows it
        // for the current folder.
        if (currentFragment instanceof DiskFragment && canUpload()) {
            ((DiskFragment) currentFragment).setButtonVisibility(View.VISIBLE);
        }
        initTitle(folder == null ? "" : folder.name, menuFlags);
    }

    @Override
    public void actionView() {
        bottomChooseView.setVisibility(View.GONE);
        // Action mode uses its own title layout whose subtitle shows the folder name, or the disk
        // label at the top.
        View view = LayoutInflater.from(this).inflate(R.layout.net_disk_action_title_view, null);
        initTitle(view, 32);
        TextView subTitle = view.findViewById(R.id.subtitle);
        subTitle.setText(folder == null ? "网盘" : folder.name);
        showDiskFragment();
    }

    @Override
    public void onActionSuccess(Intent data, int result) {
        // After a successful upload/create action, the disk page hides its upload button again.
        if (result == Access.UPLOAD_Create.getIndex()
                && currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).setButtonVisibility(View.GONE);
        }
    }

    @Override
    public void chooseDiskView() {
        bottomChooseView.setVisibility(View.VISIBLE);
        initTitle(titleSelectorView, 10);
        setChooseFiles(checkedFiles);
    }

    @Override
    public void chooseDiskContentView() {
        bottomChooseView.setVisibility(View.VISIBLE);
        initTitle(folder == null ? "" : folder.name, 10);
        setChooseFiles(checkedFiles);
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> checkedModels) {
        setChooseFiles(checkedModels);
    }


    public void setChooseFiles(List<CommonFileModel> files) {
        // A null list leaves checkedFiles as it was but shows zero counts; the fragment is then
        // given whatever checkedFiles holds.
        if (files != null) {
            checkedFiles = files;
            choosedBtn.setText(String.format(getString(R.string.disk_choosed), files.size()));
            submitBtn.setText(String.format(getString(R.string.choose_file_submit), files.size()));
        } else {
            choosedBtn.setText(String.format(getString(R.string.disk_choosed), 0));
            submitBtn.setText(String.format(getString(R.string.choose_file_submit), 0));
        }
        if (currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).showFileList(checkedFiles);
        } else if (currentFragment instanceof RecentFragment) {
            ((RecentFragment) currentFragment).setCheckedFiles(checkedFiles);
        }
    }


    private List<CategorySelector.CategoryItem> getCategoryList() {
        ArrayList<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(1, "网盘"));
        list.add(new CategorySelector.CategoryItem(3, "最近"));
        return list;
    }

    public void showDiskFragment() {
        titleView.setText("网盘");
        // For actions 806, 807 and 804 the menu is left as it is; every other action sets the 142
        // menu before the disk page is shown.
        if (action != 806 && action != 807 && action != 804) {
            initMenu(142);
        }
        showFragment(1, DiskFragment.class.getName());
    }

    public void showRecentFragment() {
        titleView.setText("最近");
        initMenu(8);
        showFragment(3, RecentFragment.class.getName());
    }

    //设置菜单点击Listener
    private void setupMenu() {
        setOnMenuItemSelectedListener(new OnMenuItemSelectedListener() {
            @Override
            public boolean onMenuItemSelected(int itemId) {
                // Returning true marks the item as handled; items not listed here, and the rank
                // item after its break, fall through to return false.
                switch (itemId) {
                    case R.id.netdisk_search:
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).startSearch();
                        } else if (currentFragment instanceof RecentFragment) {
                            ((RecentFragment) currentFragment).openSearch();
                        }
                        return true;
                    case R.id.rank:
                        //排序
                        showSortMenu();
                        break;
                    case R.id.create_folder:
                        //新建文件夹
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).cancelFileTransfer();
                        }
                        return true;
                    case R.id.netdisk_transmission_list:
                        //传输列表
                        if (currentFragment instanceof DiskFragment) {
                            // The transfer list is opened only while the disk page is current.
                            NetDiskModule.getInstance().openTransferList(NetWorkDiskActivity.this, "key_netdisk", 0);
                        }
                        return true;
                    case R.id.cancel:
                        //取消
                        Intent data = new Intent();
                        // Cancel ends the screen with result code 207 and an empty intent, not
                        // with a file list.
                        setResult(207, data);
                        finish();
                        return true;
                }
                return false;
            }
        });
    }

    private void showSortMenu() {
        // The popup is built once and reused; later calls only show it again. It hangs below the
        // toolbar's rank item.
        View rankAnchor = findViewById(R.id.rank);
        // The anchor is looked up on every call, but the popup and its offsets are built only on
        // the first call.
        if (sortMenu == null) {
            sortMenu = new ListPopupWindow(this);
            sortMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            sortMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.net_disk_options_menu_sort_layout,
                    new String[]{"按名称排序", "按时间排序"}) {
                @Override
                @NonNull
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tvRank = view.findViewById(R.id.rank_by);
                    // The check mark is shown when sortType equals the code that getItemViewType
                    // maps for the row: row 0 to 0, row 1 to 2. With a stored sortType of 2, only
                    // the second row is checked.
                    setCheckIcon(tvRank, sortType == getItemViewType(position));
                    return view;
                }

                @Override
                public int getItemViewType(int position) {
                    if (position == 1) {
                        return 2;
                    }
                    return 0;
                }
            };
            sortMenu.setAdapter(adapter);
            sortMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 sorts by name (code 0) and row 1 sorts by time (code 2); the code is
                    // pushed to the disk page, stored per user and kept in sortType so the next
                    // popup shows the right check.
                    if (position == 0) {
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).setPageIndex(0);
                        }
                        SecurePref.getInstance().putUserInt("key_disk_sort_type", 0);
                        sortType = 0;
                    } else if (position == 1) {
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).setPageIndex(2);//时间排序
                        }
                        SecurePref.getInstance().putUserInt("key_disk_sort_type", 2);
                        sortType = 2;
                    }
                    if (sortMenu != null) {
                        sortMenu.dismiss();
                    }
                }
            });
            sortMenu.setAnchorView(rankAnchor);
            sortMenu.setModal(true);
            // This fixed width replaces the WRAP_CONTENT set above, and the horizontal offset
            // below reads it back.
            sortMenu.setWidth((int) getResources().getDimension(R.dimen.action_button_min_width_overlay));
            // Right-aligns the popup with the anchor. For example, an anchor 48 wide, a popup 160
            // wide and a right offset of 8 give 48 - 160 - 8 = -120.
            sortMenu.setHorizontalOffset((int) (rankAnchor.getWidth() - sortMenu.getWidth() - getResources().getDimension(R.dimen.options_menu_right_offset)));
            // The negative anchor height lifts the popup over the toolbar item, and the top-offset
            // dimension then shifts it back down.
            sortMenu.setVerticalOffset((int) (-rankAnchor.getHeight() + getResources().getDimension(R.dimen.options_menu_top_offset)));
        }
        sortMenu.show();
    }


    private void setCheckIcon(TextView tv, boolean selected) {
        if (tv == null) return;
        Drawable drawable;
        if (selected) {
            // An unselected row gets a transparent drawable rather than none.
            drawable = getResources().getDrawable(R.drawable.ic_check_blue);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_transparent);
        }
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first
            // or the icon is not drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(drawable, null, null, null);
        }
    }


    /**
     * 将页面返回结果转给处理器和当前Fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler runs first, then the result is also passed to the current fragment directly,
        // so both can react to the same request code.
        activityResultHandler.handleActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // For action 801, back does not pop the screen; it returns the current checked list with
        // result code 212.
        if (action == 801) {
            Intent data = new Intent();
            data.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
            setResult(212, data);
            finish();
        } else {
            // On the other paths, the disk page's floating button is collapsed before the default
            // back handling.
            if (currentFragment instanceof DiskFragment) {
                ((DiskFragment) currentFragment).collapseFab();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (currentFragment != null) {
            // The state may already be saved at this point, so commitAllowingStateLoss is used to
            // avoid the exception a plain commit would raise after onSaveInstanceState.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        super.onDestroy();
    }


    private void reportProjectSource() {
        // A statistics event is sent only when the "_from" extra exists and equals the
        // project-source marker.
        if (getIntent().hasExtra("_from") && getIntent().getStringExtra("_from").equals("_from_project")) {
            PelvaraAgent.onEvent("M00068");
        }
    }

}
