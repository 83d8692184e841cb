/*
 * Provides a search screen over the contact book. It reuses the parent activity's list, adapter
 * and launch parameters, but skips the parent's initial load and fills the list only from search
 * results. Each edit, and each IME search action, with a non-blank trimmed key starts a background
 * thread that runs searchContacts. That method picks a search source from the parameters, drops
 * excluded ids, splits the hits by type and posts them to the UI thread. There, showSearchResult
 * rebuilds displayItems and sectionPositions as up to three headed sections and switches between
 * the list and the empty view.
 */
package com.pelvara.app.oa.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.views.crm.ClearEditText;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends ContactBookActivity {
    protected View emptyView;
    protected ClearEditText searchView;

    /**
     * param is not put in the Intent; it is stored through WbgApplicationLike under the
     * ContactBookActivity class key, and the Intent carries nothing else.
     */
    public static void runSearchActivity(Context context, ContactBookParam param) {
        WbgApplicationLike.storeObjectForActivity(ContactBookActivity.class, param);
        context.startActivity(new Intent(context, ContactSearchActivity.class));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The inherited menu's search item is hidden, since this screen is itself the search.
        menu.findItem(R.id.search).setVisible(false);
        return true;
    }

    @Override
    boolean isTitleVisible() {
        return false;
    }

    @Override
    int getLayoutId() {
        return R.layout.contact_book_search_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyView = findViewById(R.id.mEmptyView);
        searchView = (ClearEditText) findViewById(R.id.search_view);
        View backView = findViewById(R.id.left_btn);
        // The back button is optional in the layout, so it is wired only when found.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactSearchActivity.this.onBackPressed();
                }
            });
        }
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // A blank key only shows a hint toast and starts no search; otherwise the
                        // search runs off the UI thread because searchContacts does the lookup
                        // synchronously.
                        ContactSearchActivity.this.hideKeyboard(v);
                        final String keystr = searchView.getText().toString().trim();
                        if (TextUtils.isEmpty(keystr)) {
                            Toast.makeText(ContactSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContactSearchActivity.this.searchContacts(keystr);
                                }
                            }).start();
                        }
                        break;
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
                // Every edit with a non-empty trimmed key starts a new search thread. Clearing the
                // field starts none, so the list keeps the last shown results, and any pending
                // results for older keys are dropped by the key check in searchContacts.
                final String keystr = searchView.getText().toString().trim();
                if (!keystr.isEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContactSearchActivity.this.searchContacts(keystr);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Left empty so the list stays empty until the first search result arrives.
     */
    @Override
    void loadData() {
    }

    /**
     * Must run on the UI thread because it changes the adapter's data and the views. Each
     * non-empty group is sorted by pinyin name and preceded by a String header, whose index goes
     * into sectionPositions. Example: 2 users, 0 departments and 1 group give displayItems =
     * [header, u1, u2, header, g1] and sectionPositions = [0, 3].
     */
    void showSearchResult(List<Contact> userList, List<Contact> departList, List<Contact> groupList) {
        displayItems.clear();
        sectionPositions.clear();
        if (userList.size() > 0) {
            Contact.sortByPinyinName(userList);
            sectionPositions.add(displayItems.size());
            displayItems.add("联系人");
            displayItems.addAll(userList);
        }
        if (departList.size() > 0) {
            Contact.sortByPinyinName(departList);
            sectionPositions.add(displayItems.size());
            displayItems.add("部门");
            displayItems.addAll(departList);
        }
        if (groupList.size() > 0) {
            Contact.sortByPinyinName(groupList);
            sectionPositions.add(displayItems.size());
            displayItems.add("群组");
            displayItems.addAll(groupList);
        }
        adapter.notifyDataSetChanged();
        // With no hits in any group, the empty view replaces the list.
        if (displayItems.size() == 0) {
            mListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread. The source is chosen by priority: a custom param.search, then
     * global search, then sourceSections, then sourceItems, and otherwise no results.
     */
    void searchContacts(final String keystr) {
        List<Contact> result;
        if (param.search != null) {
            result = new ArrayList<>();
            // The custom search's results are copied into a new list rather than used directly.
            result.addAll(param.search.search(keystr));
        } else if (param.bGlobalSearch) {
            result = ContactManager.getInstance().searchAll(keystr);
        } else if (param.sourceSections != null) {
            result = ContactManager.getInstance().searchInSections(keystr, param.sourceSections);
        } else if (param.sourceItems != null) {
            result = ContactManager.getInstance().searchInItems(keystr, param.sourceItems);
        } else {
            result = new ArrayList<>();
        }
        final List<Contact> userList = new ArrayList<>();
        final List<Contact> departList = new ArrayList<>();
        final List<Contact> groupList = new ArrayList<>();
        for (Contact contact : result) {
            // Contacts whose id is in excludeIds never reach any section.
            if (param.excludeIds != null && param.excludeIds.contains(contact.getId())) {
                continue;
            }
            // Hits that are not users, departments or groups are silently dropped.
            if (contact instanceof UserObj) {
                userList.add(contact);
            } else if (contact instanceof DepartObj) {
                departList.add(contact);
            } else if (contact instanceof GroupObj) {
                groupList.add(contact);
            }
        }
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result for a key that no longer matches the search field is dropped.
                if (!keystr.equals(searchView.getText().toString().trim())) {
                    return;
                }
                ContactSearchActivity.this.showSearchResult(userList, departList, groupList);
            }
        });
    }

    @Override
    public void onBackPressed() {
        ScreenUtils.hideSoftInput(this);
        super.onBackPressed();
    }
}
