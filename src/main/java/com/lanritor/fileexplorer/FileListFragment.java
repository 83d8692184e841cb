/*
 * Shows a paged list of files from one category and lets the user toggle files into a shared
 * selection. onCreate reads the selection info and category from the fragment arguments and starts
 * a FileQueryTask. Each later page is fetched when scrolling stops on the last row and no task is
 * running. The task holds the fragment weakly, appends each page to files and refreshes the
 * adapter. contact, the host activity, shows and dismisses the loading indicator and receives
 * every selection change. onDestroyView cancels a running task, and onCreateView starts a new one
 * if that happened before any data arrived.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.file.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files of one category, loading more when scrolled to the end.
 */
public class FileListFragment extends BaseFragment implements FileExplorerContact.FileExplorerFragment {

    /**
     * Most recent page query. A scroll only starts a new one when this is null or FINISHED, so two
     * scroll-triggered loads never fetch the same offset at once.
     */
    private FileQueryTask queryTask;
    /**
     * Host activity, set in onAttach. It receives loading and selection callbacks.
     */
    private FileExplorerContact.FileContentContact contact;
    /**
     * FileCategory type code from the arguments, passed to every query.
     */
    private int category;
    private ListView listView;
    private View emptyView;
    /**
     * All pages loaded so far, null until the first query returns. The adapter and the loading
     * indicator both treat null as "not loaded yet", and its size is the offset of the next page.
     */
    private List<File> files;
    private FileSelectionInfo selectionInfo;

    private void initListView(View root) {
        listView = root.findViewById(R.id.list_view);
        listView.setAdapter(new FileListAdapter());
        emptyView = root.findViewById(R.id.empty_view);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling has stopped with the last row visible.
                // For example, with 100 rows the last visible position must be 99.
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        (queryTask == null || queryTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    // An AsyncTask instance can run only once, so every page needs a new task.
                    queryTask = new FileQueryTask(FileListFragment.this);
                    queryTask.execute(category);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void refreshList() {
        if (listView != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            if (emptyView != null) {
                // The empty view is attached only here, after the first result has arrived, so the
                // empty state does not show while the first page is still loading.
                listView.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Fetches one page of up to 100 files for a category code, offset by the number of files
     * already loaded. A weak reference lets the fragment be collected while a query runs, and each
     * callback returns early once it is gone.
     */
    private static class FileQueryTask extends AsyncTask<Integer, Void, List<File>> {

        WeakReference<FileListFragment> fragmentRef;
        public FileQueryTask(FileListFragment fragment) {
            fragmentRef = new WeakReference<FileListFragment>(fragment);
        }

        @Override
        protected List<File> doInBackground(Integer... types) {
            if(fragmentRef.get() == null) return new ArrayList<>();
            List<File> data;
            if (types.length < 1) {
                throw new IllegalArgumentException("a int parameter is required");
            }
            // The All category is rejected; the task only serves one concrete category.
            FileCategory category = FileCategory.type(types[0]);
            if (category == FileCategory.All) {
                throw new IllegalArgumentException("incompatible type");
            }
            FileCategoryHelper helper;
            try {
                helper = new FileCategoryHelper(fragmentRef.get().getContext());
            } catch (IllegalArgumentException e) {
                PelvaraLog.logException(e);
                return new ArrayList<>();
            }
            // Page size 100. The offset is the count of files already held, so the second call
            // asks for items 100 to 199.
            data = helper.queryFilesPage(category, 100, CollectionUtils.size(fragmentRef.get().files));
            Log.d("IMAGE_CHECK", "IMAGE_CHECK1: " + data.size());

            FileListFragment fragment = fragmentRef.get();
            // When the first query gives no rows, the page is retried through queryFiles with the
            // same size and offset.
            if((data == null || data.size() == 0) && fragment != null){
                data = helper.queryFiles(fragment.getContext(), category, 100, CollectionUtils.size(fragment.files));
                Log.d("IMAGE_CHECK", "IMAGE_CHECK2: " + data.size());
            }

            return data;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            if (fragmentRef.get() == null) {
                return;
            }
            if (files != null) {
                // The first page's list becomes files itself, and later pages are appended to it.
                if (fragmentRef.get().files == null) {
                    fragmentRef.get().files = files;
                } else {
                    fragmentRef.get().files.addAll(files);
                }
                // The list is refreshed only while the fragment is attached, because the view may
                // no longer exist.
                if (fragmentRef.get().isAdded()) {
                    fragmentRef.get().refreshList();
                    if (fragmentRef.get().contact != null) {
                        fragmentRef.get().contact.dismissLoading();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() == null) {
                return;
            }
            if (fragmentRef.get().contact != null) {
                // The loading indicator is shown only for the first page, not for pages loaded by
                // scrolling.
                if(fragmentRef.get().files == null) {
                    fragmentRef.get().contact.showLoading();
                }
            }
        }
    }

    /**
     * Adapter over the fragment's files. Row checked states come from selectionInfo.
     */
    private class FileListAdapter extends BaseAdapter {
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
            // The position doubles as the id, since files are only ever appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and the view holder is cached in the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_item, parent, false);
                convertView.setTag(new FileItemViewHolder(convertView));
            }
            final FileItemViewHolder holder = (FileItemViewHolder) convertView.getTag();
            final File file = (File) getItem(position);
            holder.bind(file, selectionInfo.contains(file.getAbsolutePath()), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Selecting needs an existing, non-empty file and room under the limit. For
                    // example, with maxCount 9 and 9 files already selected, the box is unchecked
                    // again and a toast shows the limit.
                    if (!selectionInfo.contains(file.getAbsolutePath())) {
                        if (file.exists() && file.length() > 0) {
                            if (selectionInfo.check()) {
                                selectionInfo.add(file.getAbsolutePath());
                                holder.checkBox.setChecked(true);
                                contact.onSelectedFilesChanged(selectionInfo.filesSelected);
                            } else {
                                holder.checkBox.setChecked(false);
                                App.showToast(String.format(Locale.getDefault(),"附件不能超过%d个", selectionInfo.maxCount));
                            }
                        } else {
                            App.showToast(getString(R.string.file_length_error_empty));
                        }
                    } else {
                        // Tapping a file that is already selected removes it and reports the new
                        // selection.
                        selectionInfo.remove(file.getAbsolutePath());
                        holder.checkBox.setChecked(false);
                        contact.onSelectedFilesChanged(selectionInfo.filesSelected);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * These argument keys are read back in onCreate.
     */
    public static FileListFragment newInstance(FileSelectionInfo info, int category) {
        FileListFragment fragment = new FileListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selection_info", info);
        bundle.putInt("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean handleBack() {
        if (contact != null) {
            contact.showCategory();
        }
        return true;
    }

    @Override
    public FileSelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            if (!(context instanceof FileExplorerContact.FileContentContact)) {
                throw new IllegalArgumentException(context.getClass().getSimpleName() + "must implement interface FileContentContact.FileContentContact");
            }
        }
        this.contact = (FileExplorerContact.FileContentContact) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionInfo = (FileSelectionInfo) getArguments().getSerializable("selection_info");
        category = getArguments().getInt("category", FileCategory.All.type);
        // The first query starts before any view exists. Its result is stored in files and shown
        // once the list is bound.
        queryTask = new FileQueryTask(FileListFragment.this);
        queryTask.execute(category);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.file_list_fragment, container, false);
        initListView(root);
        // Restarts the query only if onDestroyView cancelled it before the first page arrived.
        if (files == null && queryTask != null && queryTask.isCancelled()) {
            queryTask = new FileQueryTask(FileListFragment.this);
            queryTask.execute(category);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queryTask != null && !queryTask.isCancelled()) {
            // A cancelled AsyncTask skips onPostExecute, so the loading indicator is dismissed
            // here if the first page never came.
            queryTask.cancel(true);
            if (files == null && contact != null) {
                contact.dismissLoading();
            }
        }
    }
}
