/*
 * Runs a file picker: launch starts it for a result, and onCreate reads the preselected files,
 * result key and maximum count from the intent, checks storage access, then shows the category
 * fragment. Fragments call back through the contact interfaces: showCategory and showContent swap
 * the fragment in content_frame, and onSelectedFilesChanged replaces selectedFiles and updates the
 * submit label. Only one fragment is attached at a time; the others stay cached by tag, so their
 * selection state is kept. Submitting returns the CommonFileModel entries with result code 1002,
 * posts a LocalFileEvent when a result key was given, and finishes.
 */
package com.lanritor.fileexplorer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览器页面
 * 主要浏览手机上分类文件信息
 */

public class FileExplorerActivity extends BaseActivity implements FileExplorerContact.FileCategoryContact
        , FileExplorerContact.FileContentContact {

    /**
     * Its label shows the number of selected files; both initView and onSelectedFilesChanged set
     * it.
     */
    private TextView submitButton;
    private EmptyView emptyView;
    /**
     * This is the fragment now attached to content_frame. switchFragment detaches it before
     * showing another, onKeyDown passes back presses to it, and onDestroy removes it.
     */
    private Fragment currentFragment;
    /**
     * Holds Objects, because the list from a fragment replaces it in onSelectedFilesChanged; on
     * submit only the CommonFileModel entries are kept.
     */
    private List<Object> selectedFiles;
    /**
     * When this is non-empty, submitting also posts a LocalFileEvent under this key, besides
     * setting the activity result.
     */
    private String resultKey;

    /**
     * 启动文件浏览器Activity
     *
     * @param context       上下文
     * @param selectedFiles 已选择的文件
     * @param resultKey     传递结果的key
     */
    static void launch(Context context, List<CommonFileModel> selectedFiles, String resultKey, int maxCount, int mode) {
        // The list is cast to Serializable for the extra, so the list passed in must be
        // serializable at runtime, or the cast throws.
        Intent intent = new Intent(context, FileExplorerActivity.class);
        if (selectedFiles != null) {
            intent.putExtra(SELECTED_FILES_NAME, (Serializable) selectedFiles);
        }
        // A null or empty key is not put in the extras, so resultKey stays null and submitting
        // posts no event.
        if (resultKey != null && !TextUtils.isEmpty(resultKey)) {
            intent.putExtra(INTENT_KEY, resultKey);
        }
        intent.putExtra(INTENT_MAX_COUNT, maxCount);
        intent.putExtra(INTENT_MODE, mode);
        // The picker only starts when context is an Activity, which then receives the result under
        // request code 1001.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1001);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        //先判断是否授予权限
        if (!Utils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Request code 105 must match the check in onRequestPermissionsResult, which decides
            // between the category page and the no-permission view.
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要读取权限",
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 105);
        }
    }

    /**
     * 读取传进的选中文件
     */
    private void readIntentExtras(Intent intent) {
        // 初始化文件列表
        selectedFiles = new ArrayList<>();
        // The extra's items are copied into the fresh selectedFiles list; a missing extra leaves
        // an empty list.
        List<Object> list = (List<Object>) intent.getSerializableExtra(SELECTED_FILES_NAME);
        if (list != null) {
            selectedFiles.addAll(list);
        }

        if (getIntent().hasExtra(INTENT_KEY)) {
            resultKey = getIntent().getStringExtra(INTENT_KEY);
        }

        if (getIntent().hasExtra(INTENT_MAX_COUNT)) {
            // maxCount is static, so its value is shared and outlives this instance; if the extra
            // is missing, the last value stays in place.
            maxCount = getIntent().getIntExtra(INTENT_MAX_COUNT, Integer.MAX_VALUE);
        }
    }

    /**
     * 切换fragment
     *
     * @param fragment         目标fragment
     * @param fragmentClassTag 目标fragment class标签
     * @param fragmentTag      目标fragment的缓存标签
     * @param params           目标fragment参数
     */
    private void switchFragment(Fragment fragment, Class fragmentClassTag, String fragmentTag, Object... params) {
        // Only one fragment is shown at a time. The current one is detached, then a cached
        // fragment is attached or a new one is created and tagged with the given tag.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // Detaching keeps the fragment in the manager under its tag, so a later findFragmentByTag
        // returns it, and attach rebuilds its view with its state intact.
        if (currentFragment != null)
            trans.detach(currentFragment);
        if (fragment == null) {
            fragment = FragmentFactory.create(fragmentClassTag, params);
            trans.add(R.id.content_frame, fragment, fragmentTag);
        } else {
            trans.attach(fragment);
        }
        currentFragment = fragment;
        trans.commit();
        // Runs the commit at once, so the new fragment is attached and findable by tag before the
        // next switch.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void initView() {
        submitButton = findViewById(R.id.submit_btn);
        // The submit label is formatted with the current selection count.
        submitButton.setText(getString(R.string.file_choose_submit, CollectionUtils.size(selectedFiles)));
        submitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // build the results from the selected files
                ArrayList<CommonFileModel> resultList = new ArrayList<>();
                // Entries that are not CommonFileModel are dropped from the result.
                for (Object object : selectedFiles) {
                    if (object instanceof CommonFileModel) {
                        resultList.add((CommonFileModel) object);
                    }
                }
                Intent data = new Intent();
                data.putExtra("fileList", resultList);
                // The result goes back under code 1002, with the list in the "fileList" extra.
                setResult(1002, data);
                if (resultKey != null && !TextUtils.isEmpty(resultKey)) {
                    EventBus.getDefault().post(new LocalFileEvent(resultKey, resultList));
                }
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        // The empty view starts hidden; showEmptyView only brings it up when the storage
        // permission is denied.
        hideEmptyView();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void finishCurrentPage() {
        finish();
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer_activity);

        initToolbar();
        readIntentExtras(getIntent());
        initView();
        // On API 30 and above without all-files access, this shows a toast and opens the settings
        // screen for a fixed package; onCreate does not wait for it and goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean storageManager = Environment.isExternalStorageManager();
            if (!storageManager) {//没有授权
                showToast("需要所有文件访问权限，请点击微办公开通");
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + "com.pelvara.oa");
                intent.setData(uri);
                startActivity(intent);
            }
        }
        // With the read permission missing, the category page waits for
        // onRequestPermissionsResult; otherwise it is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && !Utils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        } else {
            showCategory();
        }
    }

    @Override
    protected void onDestroy() {
        if (currentFragment != null) {
            // commitAllowingStateLoss is used because state may already be saved when the activity
            // is destroyed.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. The current fragment decides where to go, and
        // handleBack's return value is not used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof FileExplorerContact.Fragment) {
                FileExplorerContact.Fragment fragment = (FileExplorerContact.Fragment) this.currentFragment;
                fragment.handleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results (a cancelled request) or a denial show the no-permission view; a grant, or
        // any other request code, shows the categories.
        if (requestCode == 105
                && (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            showEmptyView(getString(R.string.no_permission), getString(R.string.no_permission_description));
        } else {
            showCategory();
        }
    }

    @Override
    public void onSelectedFilesChanged(List<Object> selectedFiles) {
        //if the selectedFile has changed, we need to change the value of our selectedFiles
        this.selectedFiles = selectedFiles;
        submitButton.setText(getString(R.string.file_choose_submit, CollectionUtils.size(selectedFiles)));
    }

    @Override
    public void showCategory() {
        setTitle(R.string.file_category_title);
        Class fragmentClass = FileCategoryFragment.class;
        String fragmentTag = FileCategoryFragment.class.getName();
        // The cached category fragment is reused if present, so it is created only once.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        switchFragment(fragment, fragmentClass, fragmentTag);
    }

    @Override
    public void showContent(FileCategory category, String path) {
        setTitle(category.name);

        // "All" opens the directory browser with the given path. Other categories open a
        // FileListFragment tagged with the enum constant's name, for example "<FileListFragment
        // class name>.<constant>", so each category keeps its own cached fragment.
        if (category == FileCategory.All) {
            String fragmentTag = FileExplorerFragment.class.getName() + "." + category.name();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FileSelectionInfo info;
            // When the cached fragment implements FileExplorerFragment and has selection info,
            // that object is reused, so earlier selections survive. Otherwise new info is built
            // from maxCount and selectedFiles.
            if (fragment instanceof FileExplorerContact.FileExplorerFragment
                    && ((FileExplorerContact.FileExplorerFragment) fragment).getSelectionInfo() != null) {
                info = ((FileExplorerContact.FileExplorerFragment) fragment).getSelectionInfo();
            } else {
                FileSelectionInfo.Builder builder = FileSelectionInfo.newBuilder();
                builder.setMaxCount(maxCount);
                builder.setFiles(selectedFiles);
                info = builder.build();
            }
            switchFragment(fragment, FileExplorerFragment.class, fragmentTag, path, info);
        } else {
            String fragmentTag = FileListFragment.class.getName() + "." + category.name();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FileSelectionInfo info;
            if (fragment instanceof FileExplorerContact.FileExplorerFragment
                    && ((FileExplorerContact.FileExplorerFragment) fragment).getSelectionInfo() != null) {
                info = ((FileExplorerContact.FileExplorerFragment) fragment).getSelectionInfo();
            } else {
                FileSelectionInfo.Builder builder = FileSelectionInfo.newBuilder();
                builder.setMaxCount(maxCount);
                builder.setFiles(selectedFiles);
                info = builder.build();
            }
            switchFragment(fragment, FileListFragment.class, fragmentTag, category, info);
        }

    }

    /**
     * Used after a permission denial, to cover the content with a title and a message.
     */
    public void showEmptyView(String title, String message) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setTitle(title);
        emptyView.setMessage(message);
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    public static final String SELECTED_FILES_NAME = "selected_files";
    public static final String INTENT_KEY = "_intent_key";
    public static final String INTENT_MAX_COUNT = "_intent_max_count";
    public static final String INTENT_MODE = "_intent_mode";
    /**
     * Integer.MAX_VALUE is the default when no maximum count was passed.
     */
    static int maxCount = Integer.MAX_VALUE;
}
