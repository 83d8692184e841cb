/*
 * Lets the user pick files and returns them to the activity that started it. The menu page
 * (category 99), the SD card browser (0) and the category pages (1 to 7) are swapped as fragments
 * in one container by showPage, driven by EventBus events and by the breadcrumb list. Selections
 * live in three lists: local File objects, local paths and already uploaded models. On submit the
 * files are wrapped and sent back as a result and, when a key was given, also posted on EventBus.
 * The fields index, activity, pm and mMaxFileCount are static, so they outlive a single instance.
 */
package com.pelvara.app.oa.fileexplore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.lanritor.fileexplorer.LocalFileEvent;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.pelvara.app.oa.fileexplore.event.DismissLoadingEvent;
import com.pelvara.app.oa.fileexplore.event.FileCategoryEvent;
import com.pelvara.app.oa.fileexplore.event.FileScanStartEvent;
import com.pelvara.app.oa.fileexplore.fragments.FileBrowsable;
import com.pelvara.app.oa.fileexplore.fragments.FileClassifyManagerFragment;
import com.pelvara.app.oa.fileexplore.fragments.FileMainMenu;
import com.pelvara.app.oa.fileexplore.fragments.SDCardFragment;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileExploreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older instance does not clear a newer one.
     */
    public static Activity activity;
    /**
     * Indexed by category: categories 1 to 7 use their own entry, and 0 and 99 both use the first.
     */
    private final static String[] titles = {"本地文件", "图片", "文档", "音乐", "视频", "压缩包", "安装包", "其他"};

    private TextView submitButton;

    public static final String SELECTED_FILES_NAME = "selectedfiles";
    public static final String INTNET_KEY = "_intent_key";
    public static final String INTNET_MAX_COUNT = "_intent_max_count";
    public static final String RESULT_FILES = "fileList";
    /**
     * The current category, written by showPage. The value 99 marks the menu page, where the back
     * key finishes the activity.
     */
    public static int index;//类型定义
    private Fragment currentFragment;
    //已选择的文件
    public List<String> mSelectLocalFilesList = new ArrayList<>();
    //选择的网盘文件
    public List<CommonFileModel> mSelectedNetDiskFiles = new ArrayList<>();

    private List<File> selectedFiles = new ArrayList<>();// 记录已选择的本地文件，真正回传的是mSelectedNetDiskFiles

    /**
     * Directory names below the SD card root, shallowest first. navigationPaths holds the matching
     * absolute paths, built by buildNavigationPaths.
     */
    private ArrayList<String> navigationNames = new ArrayList<>();
    private ArrayList<String> navigationPaths = new ArrayList<>();

    public static final int PERMISSION_READ_STORAGE = 1005;

    private int selectedNavPosition;
    private FileExplorerNavigationAdapter.OnItemClickListener navigationListener;
    private FileExplorerNavigationAdapter navigationAdapter;

    private RecyclerView recyclerView;
    public static final int REQUEST_CODE_FILES = 1001;
    public static final int RESULT_CODE_FILES = 1002;

    private String intentKey;

    /**
     * Static, so the value from the latest launch persists. The launch helpers always put the
     * extra, with Integer.MAX_VALUE as the default.
     */
    public static int mMaxFileCount = Integer.MAX_VALUE;

    private File currentDir;
    private String currentFragmentTag = null;

    public static void ActionStartFileExploreActivity(Context context) {
        actionStartFileExploreActivity(context, null, null, Integer.MAX_VALUE);
    }

    public static void ActionStartFileExploreActivity(Context context, int maxCount) {
        actionStartFileExploreActivity(context, null, null, maxCount);
    }

    public static void ActionStartFileExploreActivity(Context context, List<CommonFileModel> list) {
        actionStartFileExploreActivity(context, list, null, Integer.MAX_VALUE);
    }

    public static void ActionStartFileExploreActivity(Context context, List<CommonFileModel> list, int maxCount) {
        actionStartFileExploreActivity(context, list, null, maxCount);
    }

    public static void actionStartFileExploreActivity(Context context, List<CommonFileModel> list, String key) {
        actionStartFileExploreActivity(context, list, key, Integer.MAX_VALUE);
    }

    /**
     * The preselected list travels as one Serializable extra, and the key is added only when it is
     * non-empty. The activity is started for a result only from an Activity context; any other
     * context starts nothing.
     */
    public static void actionStartFileExploreActivity(Context context, List<CommonFileModel> list, String key, int maxCount) {
        Intent intent = new Intent(context, FileExploreActivity.class);
        if (list != null) {
            intent.putExtra(SELECTED_FILES_NAME, (Serializable) list);
        }
        if (key != null && !TextUtils.isEmpty(key)) {
            intent.putExtra(FileExploreActivity.INTNET_KEY, key);
        }

        intent.putExtra(FileExploreActivity.INTNET_MAX_COUNT, maxCount);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, FileExploreActivity.REQUEST_CODE_FILES);
        }
    }

    /**
     * Keeps only CommonFileModel elements. Anything other than a List yields an empty list, never
     * null.
     */
    public static List<CommonFileModel> getResultData(Serializable s) {
        List<CommonFileModel> list = new ArrayList<CommonFileModel>();
        if (s instanceof List) {
            for (Object file : (List) s) {
                if (file instanceof CommonFileModel) {
                    list.add((CommonFileModel) file);
                }
            }
        }
        return list;
    }

    public static List<CommonFileModel> getResultData(Intent intent) {
        Serializable s = intent.getSerializableExtra(RESULT_FILES);
        return getResultData(s);
    }

    public List<File> getFileListSelected() {
        return selectedFiles;
    }

    public List<String> getSelectedPathList() {
        return mSelectLocalFilesList;
    }

    /**
     * Adds the size of the local path list to the size of the uploaded file list.
     */
    public int getSelectedSize() {
        return mSelectLocalFilesList.size() + mSelectedNetDiskFiles.size();
    }

    public static PackageManager pm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explore_layout);
        initToolbar();
        activity = this;
        selectedFiles = new ArrayList<>();
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // A preselected list is split in two: uploaded models join mSelectedNetDiskFiles, and
        // their paths replace mSelectLocalFilesList.
        ArrayList s = (ArrayList) getIntent().getSerializableExtra(SELECTED_FILES_NAME);
        if (s != null) {
            mSelectedNetDiskFiles.addAll(CommonFileModel.filterUploadedFileModel(s));
            mSelectLocalFilesList = CommonFileModel.convert2PathList(s);
        }
        setTitle(titles[0]);
        // showPage sets the visibility of recyclerView, so this call must come after recyclerView
        // is found above. The menu page is shown first.
        showPage(99);
        if (getIntent().hasExtra(INTNET_KEY)) {
            intentKey = getIntent().getStringExtra(INTNET_KEY);

        }
        if (getIntent().hasExtra(INTNET_MAX_COUNT)) {
            mMaxFileCount = getIntent().getIntExtra(INTNET_MAX_COUNT, Integer.MAX_VALUE);
        }
        // Runs after the views and the preselected lists are set up, so the button shows the
        // preselected count from the start.
        updateSubmitButton();
        //动态请求SD卡权限
        requestStoragePermission();
        pm = getPackageManager();
        // Events are delivered to the onEvent methods below until onDestroy unregisters this
        // activity.
        EventBus.getDefault().register(this);

        // Position 0 is the root label and opens the menu page. A position equal to names.size() -
        // 1 acts as back and drops the last name. The last item, at position names.size(), does
        // nothing. Any other position pops the child back stack inclusively (flag 1) down to the
        // entry tagged with that position's path.
        navigationListener = new FileExplorerNavigationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    showPage(99);
                } else if (position == navigationNames.size() - 1) {
                    if (index == 99) {
                        FileExploreActivity.this.finish();
                    } else if (!((FileBrowsable) currentFragment).onBackPressed()) {
                        // Calls the superclass back handling directly, bypassing this class's
                        // onBackPressed, which would also call finish.
                        FileExploreActivity.super.onBackPressed();
                    }
                    if (navigationNames.size() > 0) {
                        String removeStr = navigationNames.get(navigationNames.size() - 1);
                        navigationNames.remove(navigationNames.size() - 1);
                    }
                    if (navigationAdapter == null) {
                        navigationAdapter = new FileExplorerNavigationAdapter(FileExploreActivity.this, navigationNames);
                    } else {
                        // The adapter keeps the list it was built with, and every replacement of
                        // navigationNames comes with a new adapter, so notifying it shows the
                        // removed name.
                        navigationAdapter.notifyDataSetChanged();
                    }
                } else if (position != navigationNames.size()) {
                    // Example: currentDir R/a/b/c with names [a, b, c] gives the paths [R/a,
                    // R/a/b, R/a/b/c]. Clicking position 1, which shows a, uses the tag R/a/b, and
                    // the inclusive pop removes that entry and every entry above it.
                    buildNavigationPaths(currentDir);
                    selectedNavPosition = position;
                    currentFragmentTag = navigationPaths.get(selectedNavPosition);
                    boolean isFragmentExist = currentFragment.getChildFragmentManager().findFragmentByTag(currentFragmentTag) != null;
                    if (isFragmentExist) {
                        currentFragment.getChildFragmentManager().popBackStackImmediate(currentFragmentTag, 1);
                    }
                }
            }
        };
    }

    public void onEvent(FileScanStartEvent event) {
        showDialog();
    }

    public void onEvent(DismissLoadingEvent event) {
        dismissDialog();
    }

    /**
     * Switches the page first so that currentFragment matches the category, then shows the loading
     * dialog, which a later DismissLoadingEvent closes.
     */
    public void onEvent(FileCategoryEvent event) {
        showPage(event.getCategory());
        showDialog();
        if (event.getCategory() != 99) {
            if (event.getCategory() != 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // For pages other than the menu, the breadcrumb starts again from an empty list of
            // names, which leaves only currentDir in navigationPaths.
            navigationNames = new ArrayList<>();
            buildNavigationPaths(currentDir);
            navigationAdapter = new FileExplorerNavigationAdapter(FileExploreActivity.this, navigationNames);
            recyclerView.setAdapter(navigationAdapter);
            recyclerView.scrollToPosition(navigationNames.size() - 1);
            navigationAdapter.setListener(navigationListener);
        } else if (event.getCategory() == 99) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void requestStoragePermission() {
        if (!Utils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_STORAGE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(FileExploreActivity.this, "SD卡读取权限被禁止,您将不能上传或读取存储卡中的文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Categories 1 to 7 share one FileClassifyManagerFragment, 0 maps to SDCardFragment and 99 to
     * FileMainMenu; any other value throws IllegalArgumentException. The class name doubles as the
     * tag, so each class has at most one instance in the manager, and that instance is reused
     * through attach.
     */
    private void showPage(int fileCategory) {
        FileExploreActivity.index = fileCategory;
        String fragmentClassName;
        String fragmentTagId;
        switch (fileCategory) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                recyclerView.setVisibility(View.GONE);
                fragmentClassName = FileClassifyManagerFragment.class.getName();
                fragmentTagId = fragmentClassName;
                break;
            case 0:
                fragmentClassName = SDCardFragment.class.getName();
                fragmentTagId = fragmentClassName;
                break;
            case 99:
                fragmentClassName = FileMainMenu.class.getName();
                fragmentTagId = fragmentClassName;
                break;
            default:
                throw new IllegalArgumentException();
        }
        if (fileCategory != 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (fileCategory == 99 || fileCategory == 0) {
            setTitle(titles[0]);
        } else {
            setTitle(titles[fileCategory]);
        }

        Fragment fragment;
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTagId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // Detaching keeps the fragment in the manager, so it can be found by its tag and
            // attached again later.
            transaction.detach(currentFragment);
        }

        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClassName);
            transaction.add(R.id.content_frame, fragment, fragmentTagId);
        } else {
            transaction.attach(fragment);
        }

        currentFragment = fragment;
        transaction.commit();
        // commit only schedules the transaction. Running it now makes currentFragment attached
        // before any caller uses it.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Uses commitAllowingStateLoss because onDestroy may run after the state was saved, when a
        // plain commit would throw IllegalStateException.
        ft.remove(currentFragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().unregister(this);
        if (activity == this) activity = null;
        super.onDestroy();
    }

    /**
     * Requires that the current page implements FileBrowsable; otherwise the cast throws
     * ClassCastException.
     */
    private void navigateTo(File directory) {
        ((FileBrowsable) currentFragment).openDirectory(directory);
    }

    public void onFileSelected(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                // Once there are more than two names, the existing breadcrumb adapter is set again
                // before the directory opens.
                if (navigationNames != null && navigationNames.size() > 2 && navigationAdapter != null) {
                    recyclerView.setAdapter(navigationAdapter);
                }
                navigateTo(file);
            } else {
                // Selecting a plain file only shows its path.
                Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
    }

    public void onFileCheckedChange() {
        updateSubmitButton();
    }

    /**
     * The tag is a directory path. The fragment restores its state first, then currentDir follows
     * the tag and the breadcrumb is rebuilt from it.
     */
    public void onFragmentChanged(Fragment fragment, String tag) {
        ((FileBrowsable) currentFragment).restoreState(fragment, tag);
        currentDir = new File(tag);
        refreshNavigation();

    }

    private void refreshNavigation() {
        // Skipped at the root itself, where the relative path is empty and substring(1) would
        // throw. Example: root R and directory R/Download/docs give /Download/docs, then
        // Download/docs, then the names [Download, docs].
        if (!currentDir.getAbsolutePath().equals(SDCardFragment.SD_CARD_ROOT)) {
            recyclerView.setVisibility(View.VISIBLE);

            String colStr = currentDir.getAbsolutePath();
            String names = colStr.substring(SDCardFragment.SD_CARD_ROOT.length(), colStr.length());
            names = names.substring(1);
            List<String> nameList = Arrays.asList(names.split("/"));
            navigationNames = new ArrayList<String>(nameList);
            buildNavigationPaths(currentDir);
            navigationAdapter = new FileExplorerNavigationAdapter(FileExploreActivity.this, navigationNames);
            recyclerView.setAdapter(navigationAdapter);
            navigationAdapter.setListener(navigationListener);
        }
        // Also makes the breadcrumb visible at this fixed path, even when it equals the root and
        // the block above was skipped.
        if ((currentDir.getAbsolutePath()).equals("/storage/emulated/0")) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks up from file once for each name after the first, then reverses, so the paths run
     * shallowest first and line up with navigationNames. Example: R/a/b/c with three names adds
     * R/a/b/c, R/a/b and R/a, then returns [R/a, R/a/b, R/a/b/c]. With no names only the file
     * itself remains. The method returns the shared field, not a copy.
     */
    private List<String> buildNavigationPaths(File file) {
        navigationPaths.clear();
        navigationPaths.add(file.getAbsolutePath());
        for (int i = 0; i < navigationNames.size() - 1; i++) {
            file = file.getParentFile();
            String lastPath = file.getAbsolutePath();
            navigationPaths.add(lastPath);
        }
        Collections.reverse(navigationPaths);
        return navigationPaths;
    }

    /**
     * Counts selectedFiles plus the uploaded files. At zero the button is hidden and given the
     * empty label.
     */
    private void updateSubmitButton() {
        if (selectedFiles.size() + mSelectedNetDiskFiles.size() > 0) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(String.format(getString(R.string.filechoose_submit), (selectedFiles.size() + mSelectedNetDiskFiles.size())));
        } else {
            submitButton.setVisibility(View.GONE);
            submitButton.setText(getString(R.string.submit_empty));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Consumes the back key. On the menu page it finishes the activity; otherwise the fragment
     * handles the key first, and only when it returns false does the superclass back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (index == 99) {
                this.finish();
            } else if (!((FileBrowsable) currentFragment).onBackPressed()) {
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On submit, each selected File is wrapped as a LocalFileWrapper and appended to the uploaded
     * list. That list is returned as the RESULT_FILES extra with RESULT_CODE_FILES, and if a key
     * was given it is also posted in a LocalFileEvent before the activity finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                for (File f : selectedFiles) {
                    mSelectedNetDiskFiles.add(new LocalFileWrapper(f));
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT_FILES, (Serializable) mSelectedNetDiskFiles);
                setResult(RESULT_CODE_FILES, intent);
                if (intentKey != null && !TextUtils.isEmpty(intentKey)) {
                    EventBus.getDefault().post(new LocalFileEvent(intentKey, mSelectedNetDiskFiles));
                }
                finish();
                break;
        }
    }
}
