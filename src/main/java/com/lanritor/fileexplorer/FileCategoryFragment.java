/*
 * Shows a grid of file categories with a count for each, and hands the tapped category to the
 * hosting activity. onAttach requires the host to implement
 * FileExplorerContact.FileCategoryContact and loads the counts saved in the "file_category"
 * preferences, so initViews can show the last known numbers straight away. onCreate then starts
 * QueryTask, which counts six categories off the main thread through FileCategoryHelper, saves the
 * new map under the same key and writes it into the number views. The loading indicator appears
 * only when no saved map could be read, and it is dismissed when the task finishes or on back.
 */
package com.lanritor.fileexplorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;

public class FileCategoryFragment extends BaseFragment implements FileExplorerContact.Fragment
{
    /**
     * Slot i holds the count view for FileCategory.type(i), both here and in QueryTask, so the
     * order image, doc, music, video, archive, apk must stay in step with that mapping.
     */
    public TextView[] numberViews = new TextView[6];
    private FileExplorerContact.FileCategoryContact contact;
    /**
     * Counts keyed 0 to 5, restored in onAttach. The map is null when nothing was saved or parsing
     * failed, and a null map also makes onPreExecute show the loading indicator.
     */
    private HashMap<Integer, Integer> categoryTable;

    private void initViews(View view)
    {
        // The "All" entry opens its list but has no number view, so only the six entries below are
        // counted.
        view.findViewById(R.id.file_all_layout).setOnClickListener(new OnClickListener(FileCategory.All));
        view.findViewById(R.id.file_image_layout).setOnClickListener(new OnClickListener(FileCategory.Image));
        view.findViewById(R.id.file_word_layout).setOnClickListener(new OnClickListener(FileCategory.Doc));
        view.findViewById(R.id.file_music_layout).setOnClickListener(new OnClickListener(FileCategory.Audio));
        view.findViewById(R.id.file_video_layout).setOnClickListener(new OnClickListener(FileCategory.Video));
        view.findViewById(R.id.file_rar_layout).setOnClickListener(new OnClickListener(FileCategory.Rar));
        view.findViewById(R.id.file_install_layout).setOnClickListener(new OnClickListener(FileCategory.Apk));

        numberViews[0] = view.findViewById(R.id.file_image_number);
        numberViews[1] = view.findViewById(R.id.file_world_number);
        numberViews[2] = view.findViewById(R.id.file_music_number);
        numberViews[3] = view.findViewById(R.id.file_video_number);
        numberViews[4] = view.findViewById(R.id.file_rar_number);
        numberViews[5] = view.findViewById(R.id.file_install_number);

        // The cached numbers show before the query returns, and a missing key leaves the layout's
        // default text. If QueryTask already finished before the view existed, onPostExecute
        // skipped the null views, so this cached fill is what appears.
        if (categoryTable != null)
        {
            for (int i = 0; i < 6; i++)
            {
                if (categoryTable.get(i) != null)
                {
                    numberViews[i].setText(String.valueOf(categoryTable.get(i)));
                }
            }
        }
    }

    public static FileCategoryFragment newInstance()
    {
        return new FileCategoryFragment();
    }

    /**
     * Started in onCreate and cancelled in onDestroy.
     */
    private QueryTask queryTask;

    @Override
    public boolean handleBack()
    {
        // Back is always reported as handled. Loading is dismissed before the host closes the
        // page, so no indicator outlives it.
        if (contact != null)
        {
            contact.dismissLoading();
            contact.finishCurrentPage();
        }
        return true;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Any other host throws, so this fragment can only be attached to an activity that
        // implements the contact.
        if (context instanceof FileExplorerContact.FileCategoryContact)
        {
            contact = (FileExplorerContact.FileCategoryContact) context;

            // The anonymous subclass keeps the full HashMap<Integer, Integer> type, so the
            // converter builds Integer keys rather than a raw map.
            Type type = new TypeToken<HashMap<Integer, Integer>>()
            {}.getType();
            try
            {
                // Any exception from reading or parsing is logged and leaves categoryTable null.
                categoryTable = Convert.fromJson(context.getSharedPreferences("file_category", Context.MODE_PRIVATE).getString("category_table", ""), type);
            }
            catch (Exception e)
            {
                PelvaraLog.error(e);
            }
        }
        else
        {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must implement interface " + "FileExplorerContact.FileCategoryContact");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so categoryTable is already set when onPreExecute decides
        // whether to show loading. The views may not exist yet, which onPostExecute checks.
        queryTask = new QueryTask(this);
        queryTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.file_category_fragment, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (queryTask != null)
        {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a destroyed
            // fragment's views are not updated.
            queryTask.cancel(true);
        }
    }

    private class OnClickListener implements View.OnClickListener
    {

        private FileCategory category;

        OnClickListener(FileCategory category)
        {
            this.category = category;
        }

        @Override
        public void onClick(View view)
        {
            if (contact != null)
            {
                contact.showContent(category, "");
            }
        }
    }

    /**
     * The task is static and holds only a weak reference, so a long count does not keep a
     * destroyed fragment reachable. Every step reads the reference again because it can be cleared
     * between calls.
     */
    private static class QueryTask extends AsyncTask<Object, Void, ArrayMap<Integer, Integer>>
    {
        private WeakReference<FileCategoryFragment> fragmentRef;

        QueryTask(FileCategoryFragment fragment)
        {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        @SuppressLint("ApplySharedPref")
        protected ArrayMap<Integer, Integer> doInBackground(Object... voids)
        {
            ArrayMap<Integer, Integer> tmp = new ArrayMap<>();
            // If the fragment is already gone, an empty map is returned, and onPostExecute ignores
            // it because its own check fails.
            if (fragmentRef.get() == null)
            {
                return tmp;
            }
            FileCategoryHelper categoryHelper;
            try
            {
                // getContext() is null once the fragment is detached, and the helper's constructor
                // then throws, so the task returns the empty map.
                categoryHelper = new FileCategoryHelper(fragmentRef.get().getContext());
            }
            catch (IllegalArgumentException e)
            {
                PelvaraLog.error(e);
                return tmp;
            }
            TimingLogger logger = new TimingLogger("file_category", "query files");
            // Runs one blocking MediaStore query per key 0 to 5, with a timing split after each
            // one.
            for (int i = 0; i < 6; i++)
            {
                int categoryCount = categoryHelper.countFiles(FileCategory.type(i));
                tmp.put(i, categoryCount);
                logger.addSplit("query " + i);
            }
            logger.dumpToLog();
            FileCategoryFragment fragment = fragmentRef.get();
            Context context = fragment != null ? fragment.getContext() : null;
            if (context != null)
            {
                // commit() writes synchronously, which is allowed here because this runs on a
                // background thread (hence the lint suppression). The map is saved only while the
                // fragment still has a context.
                context.getSharedPreferences("file_category", Context.MODE_PRIVATE).edit().putString("category_table", Convert.toJson(tmp)).commit();
            }
            return tmp;
        }

        @Override
        protected void onPostExecute(ArrayMap<Integer, Integer> result)
        {
            super.onPostExecute(result);
            // isAdded stops updates to a fragment that has been removed but not yet collected.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded())
            {
                for (int i = 0; i < fragmentRef.get().numberViews.length; i++)
                {
                    if (fragmentRef.get().numberViews[i] != null && result.get(i) != null)
                    {
                        fragmentRef.get().numberViews[i].setText(String.valueOf(result.get(i)));
                    }
                }
                if (fragmentRef.get().contact != null)
                {
                    fragmentRef.get().contact.dismissLoading();
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (fragmentRef.get() == null)
            {
                return;
            }
            // Loading is shown only when there is no cached table. With a cache, the old numbers
            // stay visible while counting runs.
            if (fragmentRef.get().contact != null && fragmentRef.get().categoryTable == null)
            {
                fragmentRef.get().contact.showLoading();
            }
        }
    }
}
