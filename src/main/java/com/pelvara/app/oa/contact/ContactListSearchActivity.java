/*
 * A search screen built on the contact list. It collects a pool of candidate contacts once, leaves
 * the list empty until a search runs, then shows the matches for each keyword. Each search runs on
 * a background thread and posts its result to the UI thread. There a sequence number drops answers
 * from searches that are no longer the latest. When opened from a host list through startSearch,
 * clicks, long clicks and row views are handed to the host activity, so results behave and look
 * like the host's rows.
 */
package com.pelvara.app.oa.contact;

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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.crm.ClearEditText;
import com.pelvara.lib.sdk.utils.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactListSearchActivity extends ContactListActivity {

    /**
     * The candidate pool that every search filters. The rows on screen live in the inherited
     * contacts field.
     */
    protected ArrayList<Contact> searchResults = new ArrayList<>();
    protected ClearEditText searchView;
    protected View emptyView;
    /**
     * Counts the searches started. It is read and written only on the UI thread.
     */
    private int searchSeq;

    @Override
    int getLayoutId() {
        return R.layout.contact_list_search_activity;
    }

    /**
     * Builds the pool like the base loadContacts, except that a departId of 0 leaves the pool
     * empty. When the host took the department path, its loadContacts has already rewritten a 0
     * into -1 before the clone.
     */
    @Override
    protected void onInitData() {
        searchResults.clear();
        if (params.contactIds != null) {
            searchResults.addAll(ContactManager.getInstance().getContacts((Collection) params.contactIds));
        } else if (params.departId != 0) {
            List<ContactSection> sections = ContactManager.getInstance().getSections(params.departId, false, true);
            for (ContactSection section : sections) {
                searchResults.addAll(section.contacts);
            }
        }

        emptyView = findViewById(R.id.mEmptyView);

        searchView = (ClearEditText) findViewById(R.id.search_view);

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);
                    keyword = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(ContactListSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                    } else {
                        search(keyword);
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit starts a search. Clearing the field leaves the last results
                // on screen.
                String keyword = searchView.getText().toString().trim();
                if (!keyword.isEmpty())
                    search(keyword);
            }
        });
    }


    /**
     * Delegating to the host applies the host's own params listeners and overrides instead of this
     * screen's cloned params.
     */
    @Override
    public void OnClickContact(Contact contact, Context context) {
        if (params.hostActivity != null) {
            params.hostActivity.OnClickContact(contact, context);
        } else {
            super.OnClickContact(contact, context);
        }
    }

    @Override
    public void OnLongClickContact(Contact contact, Context context) {
        if (params.hostActivity != null) {
            params.hostActivity.OnLongClickContact(contact, context);
        } else {
            super.OnLongClickContact(contact, context);
        }
    }

    /**
     * Left empty so that nothing is listed until the first search result arrives.
     */
    @Override
    protected void loadContacts() {
    }

    /**
     * Replaces the shown list and swaps in the empty view when there are no matches.
     */
    void showResults(List<Contact> resultList) {
        contacts.clear();
        contacts.addAll(resultList);
        contactAdapter.notifyDataSetChanged();
        if (resultList.size() == 0) {
            mListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: typing "a" then "ab" starts searches 1 and 2. If search 1 finishes last, its seq of
     * 1 no longer equals searchSeq 2 and its list is dropped, so the screen keeps the newest
     * answer. ContactManager.search runs on the worker thread against searchResults, which only
     * onInitData rebuilds.
     */
    void search(final String keyword) {
        final int seq = ++searchSeq;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Contact> list = ContactManager.getInstance().search(keyword, searchResults);
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq == searchSeq) {
                            showResults(list);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The host builds the row so it matches its own look and overrides; this screen's inflater is
     * passed instead of the one given.
     */
    @Override
    protected View getUserView(Contact contact, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (params.hostActivity != null) {
            return params.hostActivity.getUserView(contact, convertView, parent, getLayoutInflater());
        } else {
            return super.getUserView(contact, convertView, parent, getLayoutInflater());
        }
    }

    @Override
    protected View getDepartView(Contact contact, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (params.hostActivity != null) {
            return params.hostActivity.getDepartView(contact, convertView, parent, getLayoutInflater());
        } else {
            return super.getDepartView(contact, convertView, parent, getLayoutInflater());
        }
    }

    /**
     * Hides the search item inherited from the base menu; returning true lets the menu show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.search).setVisible(false);
        return true;
    }
}
