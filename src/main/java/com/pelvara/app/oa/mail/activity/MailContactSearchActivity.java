/*
 * Lets the user search either the enterprise contact book or the personal mail contacts, as chosen
 * by the inherited isUserContactInfo flag, and shows the matches as one titled section in the
 * inherited list. Each search starts from the keyboard search action or from any non-empty text
 * change. The lookup runs on a background task, and the result lists are handed back to the UI
 * thread. Results are shown only if the search box still holds the same keyword. Selections are
 * kept in the inherited selectedContacts and passed back through the parameter's mailSelectBack
 * callback when the back area is tapped.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.app.oa.mail.util.MailContactUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MailContactSearchActivity extends MailContactActivity {

    protected LinearLayout goBackLayout;
    protected LinearLayout noDataLayout;
    protected ClearEditText searchEditView;

    /**
     * The parameter is stored with App.putData keyed by MailContactActivity.class rather than by
     * this subclass, and it is stored before startActivity so the data is already in place when
     * the new activity is created.
     */
    public static void runSearchActivity(Context context, ContactBookParam search) {
        App.putData(MailContactActivity.class, search);
        context.startActivity(new Intent(context, MailContactSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goBackLayout = findViewById(R.id.goback_layout);
        // Tapping back works as the confirm step: with a callback, the screen closes only if
        // onSelect returns true, so a false return keeps the user here; without a callback it
        // simply finishes.
        goBackLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                hideKeyboard(view);
                if (param.mailSelectBack != null) {
                    if (param.mailSelectBack.onSelect(selectedContacts, param.nCallerData)) {
                        finish();// 确定完成时，将界面关闭
                    }
                } else {
                    MailContactSearchActivity.this.finish();
                }
            }
        });
        noDataLayout = findViewById(R.id.nodata_layout);
        searchEditView = findViewById(R.id.mSearchEditView);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the editor action with id 3 starts a search; every path returns false, so
                // the event is not consumed and default handling still runs.
                if (actionId == 3) {
                    hideKeyboard(v);
                    final String keyword = searchEditView.getText().toString().trim();
                    // A blank or whitespace-only keyword shows a toast instead of searching.
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(MailContactSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // The lookup runs off the UI thread; searchContacts posts its own results
                    // back, so nothing is returned here.
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() {
                            searchContacts(keyword);
                            return null;
                        }
                    });
                }
                return false;
            }
        });
        searchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves non-empty trimmed text starts a new background search.
                // Clearing the box returns early, so the results of the last search stay on
                // screen.
                final String keyword = searchEditView.getText().toString().trim();
                if (keyword.isEmpty()) {
                    return;
                } else {
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() {
                            searchContacts(keyword);
                            return null;
                        }
                    });
                }
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.mail_contact_search_activity;
    }

    /**
     * Must run on the UI thread because it rebuilds the adapter's backing lists and changes view
     * visibility. sectionPositions holds the index of the header row, so three enterprise matches
     * give items = [header, c1, c2, c3] and sectionPositions = [0]. Only the list for the current
     * contact type is read; the other one is ignored.
     */
    void showSearchResults(List<Contact> uClist, List<MailUserContactBean> puClist) {
        items.clear();
        sectionPositions.clear();

        if (isUserContactInfo) {
            if (uClist.size() > 0) {
                Contact.sortByPinyinName(uClist);
                sectionPositions.add(items.size());
                items.add("企业联系人");
                items.addAll(uClist);
            }
        } else {
            if (puClist.size() > 0) {
                MailContactUtils.sortContacts(puClist);
                sectionPositions.add(items.size());
                items.add("个人联系人");
                items.addAll(puClist);
            }
        }
        contactAdapter.notifyDataSetChanged();

        // With no matches the list is made invisible and the no-data layout is shown instead.
        if (items.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    // 当前类型联系人的检索
    void searchContacts(final String keyword) {
        // Both lists are local to this call, so concurrent searches never share them. One list
        // stays empty depending on isUserContactInfo.
        final List<MailUserContactBean> puClist = new ArrayList<MailUserContactBean>();
        final ArrayList<Contact> uClist = new ArrayList<Contact>();
        //搜索企业通讯录
        if (isUserContactInfo) {
            List<Contact> searchList = ContactDoc.getInstance().searchUsers(keyword);
            for (Contact contact : searchList) {
                // Enterprise results are kept only if they are UserObj entries with a non-null,
                // non-empty email, because only those can be mail recipients.
                if (contact instanceof UserObj) {
                    UserObj userObj = (UserObj) contact;
                    if (userObj.getEmail() != null && !"".equals(userObj.getEmail())) {
                        uClist.add(contact);
                    }
                }
            }
        } else {
            puClist.addAll(MailContactDoc.getInstance().search(keyword));
        }
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 刷新列表
                if (!keyword.equals(searchEditView.getText().toString().trim())) {
                    return;
                }
                showSearchResults(uClist, puClist);
            }
        });
    }
}
