/*
 * A file-choosing variant of the type search screen. launch starts it for a result with search
 * type 5 and passes the current selection map and the earlier choices as serializable extras.
 * initViews runs the base setup, then replaces the confirm handler and the adapter, and copies
 * both extras into new collections that the adapter reads while binding rows.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.dao.MyFile;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchByFileChooseActivity extends SearchByTypeActivity {

    HashMap<String, MyFile> selectedFiles;
    ArrayList<MyFile> lastChosenFiles;

    /**
     * context is cast to Activity, so it must be one; the result comes back with request code 1.
     */
    public static void launch(Context context, HashMap selectedFiles, ArrayList<MyFile> lastChoose) {
        Intent intent = new Intent(context, SearchByFileChooseActivity.class);
        intent.putExtra("searchType", 5);
        intent.putExtra("selectedMaps", selectedFiles);
        intent.putExtra("lastChooseFiles", lastChoose);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // Overrides the listener that super.initViews set on the same button.
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        lastChosenFiles = new ArrayList<MyFile>();
        if (getIntent().hasExtra("lastChooseFiles")) {
            ArrayList<MyFile> lastChoose = (ArrayList<MyFile>) getIntent().getSerializableExtra("lastChooseFiles");
            lastChosenFiles.addAll(lastChoose);
        }
        selectedFiles = new HashMap<String, MyFile>();
        // Replaces the base adapter built in super.initViews and reuses the same listData. The
        // adapter reads selectedFiles only while binding rows, so filling the map after
        // construction still takes effect.
        adapter = new SearchByFileChooseActivity$SearchByFileChooseAdapter(this, this, listData);
        if (getIntent().hasExtra("selectedMaps")) {
            HashMap<String, MyFile> hash = (HashMap<String, MyFile>) getIntent().getSerializableExtra("selectedMaps");
            selectedFiles.putAll(hash);
        }
        // Rebinding the list here makes it use the file adapter instead of the one the base class
        // attached.
        listView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied after finish only when skipExitAnim is set.
        if (skipExitAnim) {
            super.overridePendingTransition(0, 2130968642);
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Unlike finish, this applies the exit animation unconditionally.
        super.overridePendingTransition(0, 2130968642);
    }

}
