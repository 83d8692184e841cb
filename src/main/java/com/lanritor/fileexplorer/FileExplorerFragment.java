/*
 * Browses the device's directories, starting from the path in the arguments (the storage root by
 * default). FileLoaderTask lists currentPath in the background and fills files, and
 * FileDeviceAdapter shows files in a ListView. A horizontal breadcrumb, made of a "back" item at
 * position 0 and then the parent chain of currentPath, sits above it. Tapping a folder or
 * breadcrumb item, or handleBack, changes currentPath, reloads, and updates the breadcrumb.
 * Tapping a file toggles it in selectionInfo and reports the list to the host activity, which must
 * implement FileContentContact.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.R;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全部文件分类列表页面，实质是文件浏览器
 */

public class FileExplorerFragment extends BaseFragment implements FileExplorerContact.FileExplorerFragment {

    /**
     * Changed by folder taps, breadcrumb taps and handleBack; each change is followed by a new
     * load.
     */
    private String currentPath;
    /**
     * The most recently started load; onDestroyView cancels it.
     */
    private FileLoaderTask loaderTask;
    /**
     * FileLoaderTask fills this list in place, and the adapter reads it directly.
     */
    private List<File> files = new ArrayList<>();
    private FileDeviceAdapter deviceAdapter;
    /**
     * This same object is returned by getSelectionInfo, so the activity can carry selections into
     * a new fragment instance.
     */
    private FileSelectionInfo selectionInfo;
    /**
     * The host activity, set in onAttach; it receives selection changes and navigation requests.
     */
    private FileExplorerContact.FileContentContact listener;
    private RecyclerView recyclerView;
    private View emptyView;
    private ListView listView;


    private void initViews(View rootView) {
        //初始化recyclerView，返回入口
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Breadcrumb items are offset by one, because adapter position 0 is the "back" item.
        FileExplorerNavigationAdapter adapter = new FileExplorerNavigationAdapter(Utility.getParentChain(new File(currentPath)));
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.empty_view);

        listView = rootView.findViewById(R.id.list_view);
        deviceAdapter = new FileDeviceAdapter();
        listView.setAdapter(deviceAdapter);
    }

    /**
     * A null path falls back to the storage root: SDCardUtils.getRootPath on API 30 and above,
     * otherwise the external storage directory.
     */
    public static FileExplorerFragment newInstance(String path, FileSelectionInfo selectionInfo) {
        FileExplorerFragment instance = new FileExplorerFragment();
        Bundle arguments = new Bundle();
        String defaultPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            defaultPath = SDCardUtils.getRootPath();
        } else {
            defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        arguments.putString("file_path", path != null ? path : defaultPath);
        arguments.putSerializable("selection_info", selectionInfo);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Starts a new load of currentPath. It does not cancel an earlier task; the folder-tap handler
     * cancels before calling this.
     */
    private void loadFiles() {
        loaderTask = new FileLoaderTask(this);
        loaderTask.execute(currentPath);
    }

    @Override
    public boolean handleBack() {
        String defaultPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            defaultPath = SDCardUtils.getRootPath();
        } else {
            defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        //当前目录是根目录时返回到分类页面
        if (TextUtils.equals(defaultPath, currentPath)) {
            if (listener != null) {
                listener.showCategory();
            }
        } else {
            currentPath = new File(currentPath).getParentFile().getAbsolutePath();
            loadFiles();
            try {
                FileExplorerNavigationAdapter adapter = (FileExplorerNavigationAdapter) recyclerView.getAdapter();
                int count = adapter.getItemCount();
                adapter.files = Utility.getParentChain(new File(currentPath));
                // The breadcrumb drops its last item. With 4 items (back plus a chain of 3),
                // position 3 is removed.
                adapter.notifyItemRemoved(count - 1);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        // Always returns false; the activity does not read it.
        return false;
    }

    @Override
    public FileSelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-null host that lacks FileContentContact throws. A null context falls through, so
        // listener becomes null.
        if (!(context instanceof FileExplorerContact.FileContentContact) && context != null) {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + "must implement interface FileContentContact." + "FileContentContact");
        } else {
            listener = (FileExplorerContact.FileContentContact) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPath = getArguments().getString("file_path");
        selectionInfo = (FileSelectionInfo) getArguments().getSerializable("selection_info");
        // An empty path argument also falls back to the storage root.
        if (TextUtils.isEmpty(currentPath)) {
            String defaultPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                defaultPath = SDCardUtils.getRootPath();
            } else {
                defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            currentPath = defaultPath;
        }
        // With no info passed in, the fragment starts with a max count of 0 and an empty
        // selection.
        if (selectionInfo == null) {
            FileSelectionInfo.Builder fileSelectionInfo = FileSelectionInfo.newBuilder();
            fileSelectionInfo.setMaxCount(0);
            fileSelectionInfo.setFiles(new ArrayList<>());
            selectionInfo = fileSelectionInfo.build();
        } else {
            // The adapter and listener read filesSelected, so it is given a list when the passed
            // info has none.
            if (selectionInfo.filesSelected == null) {
                selectionInfo.filesSelected = new ArrayList<>();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.file_explorer_fragment, container, false);
        // Each time the view is rebuilt, for example on reattach, files is cleared and currentPath
        // reloaded, so browsing resumes in the last folder.
        files = new ArrayList<>();
        initViews(rootView);
        loaderTask = new FileLoaderTask(this);
        loaderTask.execute(currentPath);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // onCreateView always creates loaderTask, so it is non-null here.
        if (!loaderTask.isCancelled()) {
            loaderTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class FileDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_item, parent, false);
                convertView.setTag(new FileItemViewHolder(convertView));
            }
            final FileItemViewHolder holder = (FileItemViewHolder) convertView.getTag();

            final File file = (File) getItem(position);
            // Checked state is found by absolute path, so a selection is matched by path, not by
            // File identity.
            holder.bind(file, selectionInfo.contains(file.getAbsolutePath()), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (file.isDirectory()) {
                        currentPath = file.getAbsolutePath();
                        if (loaderTask != null) {
                            // The running load is cancelled so its result cannot replace the new
                            // folder's list; onPostExecute checks isCancelled.
                            loaderTask.cancel(true);
                        }
                        loadFiles();
                        try {
                            FileExplorerNavigationAdapter adapter = (FileExplorerNavigationAdapter) recyclerView.getAdapter();
                            int count = adapter.files.size();
                            adapter.files = Utility.getParentChain(new File(currentPath));
                            // count is the old chain size. Because the back item sits at position
                            // 0, the new folder lands at position count + 1. For example, a chain
                            // of 2 gives positions 0 to 2, and the new item goes in at 3.
                            recyclerView.scrollToPosition(count + 1);
                            adapter.notifyItemInserted(count + 1);
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                        }
                    } else if (!selectionInfo.contains(file.getAbsolutePath())) {
                        //add the file to our files selected list
                        //判断文件是否损坏
                        if (file.exists() && file.length() > 0) {
                            // check() decides whether one more file may be added; when it refuses,
                            // the box stays unchecked and a toast shows maxCount.
                            if (selectionInfo.check()) {
                                selectionInfo.add(file.getAbsolutePath());
                                holder.checkBox.setChecked(true);
                                // The filesSelected list itself is passed, and the activity stores
                                // this reference, so both hold the same list.
                                listener.onSelectedFilesChanged(selectionInfo.filesSelected);
                            } else {
                                holder.checkBox.setChecked(false);
                                App.showToast(String.format(Locale.getDefault(), "附件不能超过%d个", selectionInfo.maxCount));
                            }
                        } else {
                            App.showToast(getString(R.string.file_length_error_empty));
                        }

                    } else {
                        // Tapping a file that is already selected deselects it and reports the
                        // shorter list.
                        selectionInfo.remove(file.getAbsolutePath());
                        holder.checkBox.setChecked(false);
                        listener.onSelectedFilesChanged(selectionInfo.filesSelected);
                    }
                }
            });
            return convertView;
        }
    }

    private class FileExplorerNavigationAdapter extends RecyclerView.Adapter<NavigationViewHolder> {
        /**
         * The parent chain of currentPath; adapter position i, with i of 1 or more, shows
         * files.get(i - 1).
         */
        private List<File> files;

        FileExplorerNavigationAdapter(List<File> files) {
            this.files = files;
        }

        @Override
        public void onBindViewHolder(NavigationViewHolder holder, final int position) {
            if (position < 0)
                return;

            // Position 0 leads back to the category page.
            if (position == 0) {
                holder.titleView.setText("返回目录");
            } else {
                String sdRoot;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sdRoot = SDCardUtils.getRootPath();
                } else {
                    sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                String title;
                // The storage root gets a fixed label; every other folder shows its own name.
                if (TextUtils.equals(files.get(position - 1).getAbsolutePath(), sdRoot)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        title = "WBG目录";
                    } else {
                        title = "sdcard";
                    }
                } else {
                    title = files.get(position - 1).getName();
                }
                holder.titleView.setText(title);

            }

            // position is captured when the item is bound, and the click handler uses it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (listener != null) {
                            listener.showCategory();
                        } else {
                            App.showToast("未知错误");
                        }
                    } else if (position < files.size()) {
                        currentPath = files.get(position - 1).getAbsolutePath();
                        loadFiles();
                        try {
                            int count = files.size();
                            files = Utility.getParentChain(new File(currentPath));
                            notifyItemRangeRemoved(position + 1, count - position);
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                        }
                    }
                }
            });
        }

        @Override
        public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.file_explorer_navigation_item, parent, false);
            return new NavigationViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // One more than the chain size, for the back item.
            return files.size() + 1;
        }
    }

    private class NavigationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        NavigationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Static, holding the fragment only through a WeakReference, so a pending load does not keep a
     * destroyed fragment in memory.
     */
    private static class FileLoaderTask extends AsyncTask<Object, Void, List<File>> {

        private WeakReference<FileExplorerFragment> fragmentRef;

        FileLoaderTask(FileExplorerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<File> doInBackground(Object... params) {
            // Returns an empty list once the fragment has been collected.
            if (fragmentRef.get() == null) {
                return new ArrayList<>();
            } else {
                FileCategoryHelper categoryHelper;
                try {
                    categoryHelper = new FileCategoryHelper(fragmentRef.get().getContext());
                } catch (IllegalArgumentException e) {
                    PelvaraLog.logException(e);
                    return new ArrayList<>();
                }
                // params[0] must be the directory path; with no params, an error is logged and an
                // empty list returned.
                if (params.length >= 1) {
                    return categoryHelper.listDirectory((String) params[0]);
                } else {
                    PelvaraLog.error(getClass(), "IllegalStateException", new IllegalArgumentException("path is required to list all files in a folder"));
                }
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<File> fileList) {
            super.onPostExecute(fileList);
            // Results of a cancelled load are thrown away.
            if (isCancelled()) {
                return;
            }
            if (fragmentRef.get() == null) {
                return;
            }

            if (fragmentRef.get().files == null) {
                fragmentRef.get().files = new ArrayList<>();
            }
            // The contents are swapped in place, so the adapter, which reads the fragment's files
            // field, sees the new entries.
            fragmentRef.get().files.clear();
            fragmentRef.get().files.addAll(fileList);
            // The UI is only refreshed while the fragment is added. The empty view is set here, so
            // it can appear only after a load has finished.
            if (fragmentRef.get().deviceAdapter != null && fragmentRef.get().isAdded()) {
                try {
                    fragmentRef.get().listView.setEmptyView(fragmentRef.get().emptyView);
                } catch (Exception e) {
                    PelvaraLog.logException(e);
                }
                fragmentRef.get().deviceAdapter.notifyDataSetChanged();
            }
        }
    }
}
