/*
 * Searches the contacts of a list screen by reusing ContactListActivity with its own layout.
 * initExtraViews builds the searchResults pool once from the param and wires the search box.
 * loadContacts is emptied, so the list starts blank. Each submitted or typed keyword filters the
 * pool on a background task and publishes the matches on the UI thread into the inherited contacts
 * list. When param.parentActivity is set, as startSearch does, row rendering and click handling
 * are delegated to the launching activity.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.design.widget.text.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactListSearchActivity extends ContactListActivity {

    /**
     * The pool every keyword is filtered against. It is filled only in initExtraViews and never
     * holds the displayed results.
     */
    protected ArrayList<Contact> searchResults = new ArrayList<>();
    protected View emptyView;
    protected ClearEditText searchView;
    /**
     * Incremented by each search and compared when its results arrive. Both steps run on the UI
     * thread, since search is called from view listeners and the continuation uses the UI
     * executor.
     */
    private int searchSeq;

    @Override
    protected View getDepartView(Contact contact, View view, ViewGroup parent, LayoutInflater inflater) {
        if (param.parentActivity != null) {
            // Delegating to the parent keeps row layouts consistent with the launching list.
            // Recycled views here were produced by the same parent methods, so their tags match.
            return param.parentActivity.getDepartView(contact, view, parent, getLayoutInflater());
        }
        return super.getDepartView(contact, view, parent, getLayoutInflater());
    }

    @Override
    int getLayoutResId() {
        return R.layout.contact_list_search_activity;
    }

    @Override
    public void OnClickContact(Contact contact, Context context) {
        if (param.parentActivity != null) {
            param.parentActivity.OnClickContact(contact, context);

        } else {
            super.OnClickContact(contact, context);
        }
    }

    @Override
    public void OnLongClickContact(Contact contact, Context context) {
        if (param.parentActivity != null) {
            param.parentActivity.OnLongClickContact(contact, context);

        } else {
            super.OnLongClickContact(contact, context);
        }
    }

    @Override
    protected View getUserView(Contact contact, View view, ViewGroup parent, LayoutInflater inflater) {
        if (param.parentActivity != null) {
            return param.parentActivity.getUserView(contact, view, parent, getLayoutInflater());
        }
        return super.getUserView(contact, view, parent, getLayoutInflater());
    }

    @Override
    protected void initExtraViews() {
        searchResults.clear();
        if (param.contactList != null) {
            searchResults.addAll(ContactDoc.getInstance().getContactsFromCollection(param.contactList));

        } else {
            // departId 0 leaves the pool empty. A param cloned by startSearch after loadContacts
            // already has 0 rewritten to -1, so it still queries the sections.
            if (param.departId != 0L) {
                for (ContactSection section : ContactDoc.getInstance().getSections(param.departId, false, true)) {
                    searchResults.addAll(section.contacts);
                }
            }
        }

        // Runs from the base onCreate after setContentView, so these lookups find the search
        // layout's views.
        emptyView = this.findViewById(R.id.mEmptyView);
        searchView = findViewById(R.id.search_view);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);

                    final String key = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        Toast.makeText(ContactListSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                    } else {
                        search(key);
                    }
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String key = searchView.getText().toString().trim();

                // Clearing the box triggers no search, so the last results stay on screen.
                if (key.isEmpty()) {
                    return;
                }

                search(key);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.search).setVisible(false);
        // Returning true lets the menu be shown, without the search item.
        return true;
    }

    /**
     * Left empty so the list stays blank until the first search. This also skips the base class's
     * department check and finish.
     */
    @Override
    protected void loadContacts() {

    }

    /**
     * The list is refilled in place so the shared adapter sees the change. Zero matches hide the
     * list and show the empty view.
     */
    void showResults(List<Contact> data) {
        contacts.clear();
        contacts.addAll(data);
        adapter.notifyDataSetChanged();

        if (data.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    void search(final String keyword) {
        // If the user types "a" then "ab", the searches get seq 1 and 2. If the results for "a"
        // arrive after "ab" was started, 1 no longer equals searchSeq and they are dropped.
        final int seq = ++searchSeq;
        Task.callInBackground(new Callable<ArrayList<Contact>>() {

            @Override
            public ArrayList<Contact> call() {
                // Runs on a background thread. It reads searchResults, which is written only
                // during initExtraViews.
                return ContactDoc.getInstance().filterContacts(keyword, searchResults);
            }
        }).continueWith(new Continuation<ArrayList<Contact>, Void>() {
            @Override
            public Void then(Task<ArrayList<Contact>> task) {
                if (seq != searchSeq) {
                    return null;
                }
                ArrayList<Contact> data = task.getResult();
                showResults(data);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
