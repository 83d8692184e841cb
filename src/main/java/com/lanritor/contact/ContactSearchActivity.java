/*
 * Searches the contact book and shows matches grouped into titled sections for contacts,
 * departments and groups, each sorted by pinyin name. The param is pushed under the
 * ContactBookActivity.class key and read by the inherited screen. searchContacts picks its source
 * from the param, splits the matches by type and posts them to the UI thread. There, showSections
 * rebuilds the inherited items and sectionPositions lists that the adapter renders. Results whose
 * key no longer matches the search box text are discarded, so only the latest query is shown.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactSearchActivity extends ContactBookActivity {
    protected View searchEmptyView;
    protected ClearEditText searchView;

    /**
     * Always starts this class, but under the ContactBookActivity.class key so the inherited
     * screen can find the param.
     */
    public static void runSearchActivity(Context context, ContactBookParam param) {
        App.pushParam(ContactBookActivity.class, param);
        Intent intent = new Intent(context, ContactSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * items mixes String headers and Contact rows, and sectionPositions records each header's
     * index. With 2 users, no departments and 1 group, items becomes [联系人, u1, u2, 群组, g1] and
     * sectionPositions becomes [0, 3]. The passed lists are sorted in place. This must run on the
     * UI thread because it notifies the adapter.
     */
    void showSections(List<Contact> users, List<Contact> departs, List<Contact> groups) {
        items.clear();
        sectionPositions.clear();

        if (users.size() > 0) {
            Contact.sortByPinyinName(users);
            sectionPositions.add(items.size());
            items.add("联系人");
            items.addAll(users);
        }

        if (departs.size() > 0) {
            Contact.sortByPinyinName(departs);
            sectionPositions.add(items.size());
            items.add("部门");
            items.addAll(departs);
        }

        if (groups.size() > 0) {
            Contact.sortByPinyinName(groups);
            sectionPositions.add(items.size());
            items.add("群组");
            items.addAll(groups);
        }

        contactAdapter.notifyDataSetChanged();

        if (items.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            searchEmptyView.setVisibility(View.VISIBLE);

        } else {
            listView.setVisibility(View.VISIBLE);
            searchEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from a background task. The source is chosen in order: a custom search callback, then
     * global search (passing 300 and param.nSearchOption), then sourceSections, then sourceItems.
     * With none of these, the result is empty.
     */
    void searchContacts(final String key) {
        ArrayList<Contact> contacts;
        if (param.search != null) {
            List<Contact> items = param.search.search(key);
            contacts = new ArrayList<>(items);

        } else if (param.bGlobalSearch) {
            contacts = ContactDoc.getInstance().searchAll(key, 300, param.nSearchOption);

        } else if (param.sourceSections != null) {
            contacts = ContactDoc.getInstance().filterSections(key, param.sourceSections);

        } else if (param.sourceItems != null) {
            contacts = ContactDoc.getInstance().filterContacts(key, param.sourceItems);

        } else {
            contacts = new ArrayList<>();
        }

        ArrayList<Contact> userSection = new ArrayList<>();
        ArrayList<Contact> departSection = new ArrayList<>();
        ArrayList<Contact> groupsSection = new ArrayList<>();
        for (Contact contact : contacts) {
            // Excluded ids are skipped. So is any contact that is not a UserObj, DepartObj or
            // GroupObj.
            if (param.excludeIds != null && param.excludeIds.contains(contact.getId())) {
                continue;
            }
            if (contact instanceof UserObj) {
                userSection.add(contact);

            } else if (contact instanceof DepartObj) {
                departSection.add(contact);

            } else if (contact instanceof GroupObj) {
                groupsSection.add(contact);
            }
        }

        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stale result is dropped. For example, a search for "li" that finishes while
                // the box already reads "lin" is not shown.
                if (!key.equals(searchView.getText().toString().trim())) {
                    return;
                }
                showSections(userSection, departSection, groupsSection);
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.contact_book_search_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchEmptyView = this.findViewById(R.id.mEmptyView);
        searchView = findViewById(R.id.search_view);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);

                    final String keyword = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(ContactSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();

                    } else {
                        // Each submit starts its own background search with no cancellation. Only
                        // the text check in searchContacts decides which result is shown.
                        Task.callInBackground(new Callable<Void>() {

                            @Override
                            public Void call() {
                                searchContacts(keyword);
                                return null;
                            }
                        });
                    }
                }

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

                // Clearing the box starts no search, so the previous sections stay visible.
                if (key.isEmpty()) {
                    return;
                }

                Task.callInBackground(new Callable<Void>() {

                    @Override
                    public Void call() {
                        searchContacts(key);
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.search).setVisible(false);
        return true;
    }

    /**
     * Renders department and group rows with an extra path line. spareText is looked up only when
     * the row is inflated and is reused through the tag afterwards.
     */
    @Override
    protected View getDepartView(int position, View convertView, ViewGroup parent) {
        DepartHolder holder;
        if (convertView != null) {
            holder = (DepartHolder) convertView.getTag();

        } else {
            convertView = inflater.inflate(R.layout.contacts_depart_search_item, parent, false);
            holder = new DepartHolder(convertView);
            holder.spareText = (TextView) convertView.findViewById(R.id.tvPath);
            convertView.setTag(holder);
        }

        Object obj = items.get(position);
        if (obj instanceof Contact) {
            final Contact contact = (Contact) obj;
            // The member count is delivered through the callback and moved onto the UI thread
            // before updateDepartCount touches the views.
            holder.bind(contact, new ContactDoc.IDepartMemberCount() {
                @Override
                public void onMemberCount(final long departId, final int count) {
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDepartCount(departId, count);
                        }
                    });
                }
            });

            bindAvatar(holder.avatarView, holder.departText, contact);
            bindCheckBox(holder.checkBox, contact);

            // && binds tighter than ||. The path is shown for a DepartObj, or for a GroupObj that
            // is a department group. For such a group, the department is looked up by the group's
            // own id.
            if (contact instanceof DepartObj || contact instanceof GroupObj && ((GroupObj) contact).isDepartGroup()) {
                String fullDepartPath;
                if (contact.isDepart()) {
                    DepartObj depart = (DepartObj) contact;
                    fullDepartPath = depart.getFullDepartPath();

                } else {
                    long departId = contact.getId();
                    DepartObj depart = DepartObj.fromDepartId(departId);
                    if (DepartObj.isValidDepart(depart)) {
                        fullDepartPath = depart.getFullDepartPath();

                    } else {
                        fullDepartPath = "";
                    }
                }

                if (TextUtils.isEmpty(fullDepartPath)) {
                    holder.spareText.setVisibility(View.GONE);
                } else {
                    holder.spareText.setText(fullDepartPath);
                    holder.spareText.setVisibility(View.VISIBLE);
                }

            } else {
                holder.spareText.setVisibility(View.GONE);
            }

            //控制右侧字母索引的宽度
            ViewGroup.LayoutParams lp = holder.indexView.getLayoutParams();
            // Uses the inherited showIndex flag to choose 20 dp or 1 dp.
            lp.width = Utils.dp2px(showIndex ? 20f : 1f);
            holder.indexView.setLayoutParams(lp);

            // 分割线
            int sectionIndex = sectionPositions.indexOf(position + 1);
            // The divider is hidden when the next row is a section header. With sectionPositions
            // [0, 3], position 2 gives indexOf(3) = 1, so its underline is hidden.
            holder.underline.setVisibility(sectionIndex != -1 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    @Override
    void reloadData() {

    }

    @Override
    boolean isContactData() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen closes.
        Utils.hideSoftInput(this);
        super.onBackPressed();
    }
}
