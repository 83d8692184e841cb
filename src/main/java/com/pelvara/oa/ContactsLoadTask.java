/*
 * Builds section rows for a contact book screen on a background thread: onPreExecute shows the
 * progress bar, doInBackground groups the contacts using the screen's index letters, and
 * onPostExecute hides the bar and passes the rows map to fillData.
 */
package com.pelvara.oa;

import android.os.AsyncTask;
import android.view.View;

import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups a contact book screen's sorted contacts into sections off the UI thread, then hides the
 * progress bar and hands the rows to the screen's fillData.
 */
public class ContactsLoadTask extends AsyncTask<List<ContactsModel>, Void, HashMap<String, Object>> {
    private final BaseContactBookActivity activity;

    public ContactsLoadTask(BaseContactBookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SafeVarargs
    protected final HashMap<String, Object> doInBackground(List<ContactsModel>... params) {
        // The passed list is copied so that grouping reads a snapshot; a missing or null argument
        // yields empty rows and sections.
        List<ContactsModel> contacts = params.length > 0 && params[0] != null
                ? new ArrayList<>(params[0]) : new ArrayList<ContactsModel>();
        return ContactSections.build(contacts, activity.indexLetters);
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> map) {
        // A finishing screen gets none of its views updated.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        activity.fillData(map);
    }
}
