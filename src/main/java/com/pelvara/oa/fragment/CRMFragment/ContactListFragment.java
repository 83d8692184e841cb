/*
 * Shows CRM contacts as an alphabetical list with pinned letter headers and a search box.
 * onCreateView builds the views, shows the host's loading indicator and starts a
 * ContactLoadThread. sortContacts gives each contact its pinyin and a section letter, then sorts
 * the list. buildSections flattens contacts into listItems, with a letter string before each
 * group, and records sectionPositions for the adapter. Typing goes through ContactSearchWatcher to
 * filterContacts, which rebuilds the sections from the matching subset. An
 * OnContactListChangedEvent starts a fresh load.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.CrmFragmentActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ContactPinnedHeaderAdapter;
import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.crm.CharacterParser;
import com.pelvara.oa.views.crm.ClearEditText;
import com.pelvara.oa.views.crm.PinyinComparator;
import com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactListFragment extends Fragment {
    /**
     * Index in listItems of each section's letter header, in list order, e.g. [0, 3] for two
     * sections.
     */
    private ArrayList<Integer> sectionPositions;
    private List<String> sectionLetters;
    PinnedHeaderListView pinnedListView;
    /**
     * Mixed rows for the adapter: String letter headers interleaved with ContactModel rows.
     */
    ArrayList<Object> listItems;
    View pinnedHeaderView;
    ContactPinnedHeaderAdapter adapter;
    CharacterParser pinyinMatcher;

    /**
     * Full contact list; filterContacts only reads it and builds its subset in a new list.
     */
    List<ContactModel> contacts = new ArrayList<>();

    Handler handler = new ContactListHandler(this);

    // 按关键字过滤：名字包含关键字，或名字的拼音以关键字开头
    static void filterContacts(ContactListFragment fragment, String filter) {
        // An empty filter rebuilds from every contact. A non-empty one keeps contacts whose
        // lowercased name contains the lowercased filter, or whose pinyin starts with it.
        if (TextUtils.isEmpty(filter)) {
            fragment.buildSections(fragment.contacts);
            fragment.adapter.notifyDataSetChanged();
        } else {
            List<ContactModel> filtered = new ArrayList<>();
            // The name and the filter are lowercased for the substring test and the pinyin prefix
            // test.
            String lowerFilter = filter.toLowerCase();
            for (ContactModel model : fragment.contacts) {
                String name = model.getName().toLowerCase();
                if (!name.contains(lowerFilter) && !fragment.pinyinMatcher.toPinyin(name).startsWith(lowerFilter)) {
                    continue;
                }
                filtered.add(model);
            }
            // The filtered path refreshes through updatelistview and then reconfigures the pinned
            // header for the new rows.
            fragment.buildSections(filtered);
            fragment.adapter.updatelistview(fragment.listItems);
            fragment.adapter.configureHeaderView(fragment.pinnedListView);
        }
    }

    static boolean isLoadingShowing(ContactListFragment fragment) {
        // Returns false when the host is not a CrmFragmentActivity, which includes a detached
        // fragment whose getActivity() is null.
        return fragment.getActivity() instanceof CrmFragmentActivity
                ? ((CrmFragmentActivity) fragment.getActivity()).isLoadingShowing() : false;
    }

    static void dismissLoading(ContactListFragment fragment) {
        if (fragment.getActivity() instanceof CrmFragmentActivity) {
            ((CrmFragmentActivity) fragment.getActivity()).dismissLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        pinyinMatcher = CharacterParser.getInstance();

        pinnedListView = view.findViewById(R.id.list_view);

        // 获取排序后的字母
        sectionLetters = Arrays.asList(getActivity().getResources().getStringArray(R.array.contact_letters));

        // Both lists must exist before buildSections, which clears and refills them. contacts is
        // usually still empty here, so the list starts with no rows.
        listItems = new ArrayList<>();
        sectionPositions = new ArrayList<>();
        buildSections(contacts);

        adapter = new ContactPinnedHeaderAdapter(getActivity(), listItems, sectionPositions, sectionLetters);
        adapter.setCallBack(new ContactCallBack(this));
        pinnedListView.setAdapter(adapter);

        // 悬浮头部View
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pinnedHeaderView = inflater2.inflate(R.layout.contact_list_item_head_layer, pinnedListView, false);
        pinnedListView.setPinnedHeaderView(pinnedHeaderView);
        pinnedListView.setOnScrollListener(adapter);

        View emptyView = view.findViewById(R.id.contact_empty_view);
        pinnedListView.setEmptyView(emptyView);

        ClearEditText mClearEditText = view.findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new ContactSearchWatcher(this));

        Activity activity = getActivity();
        // The loading indicator is shown only for a CrmFragmentActivity host, and before the
        // background load starts.
        if (activity instanceof CrmFragmentActivity) {
            CrmFragmentActivity fragment = (CrmFragmentActivity) getActivity();
            fragment.showLoading();
        }
        loadContacts();

        // Registered here and unregistered in onDestroy, so onEvent can reload the list while the
        // fragment lives.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Assumes contacts are already grouped by sort letter, as sortContacts leaves them, and emits
     * a header each time the letter changes. For letters A, A, B the result is listItems ["A", c1,
     * c2, "B", c3] and sectionPositions [0, 3]. indexOf finds the first equal String, so a letter
     * that recurs after a different one maps to its earlier header. Empty input leaves both lists
     * empty.
     */
    final void buildSections(List<ContactModel> contacts) {
        listItems.clear();
        sectionPositions.clear();

        if (contacts.isEmpty()) return;

        String last = "";
        for (int i = 0; i < contacts.size(); i++) {
            String curr = contacts.get(i).getSortLetters();
            if (last.equals(curr)) {
                listItems.add(contacts.get(i));
            } else {
                last = curr;
                listItems.add(curr);
                listItems.add(contacts.get(i));
                sectionPositions.add(listItems.indexOf(last));
            }
        }
    }

    private void loadContacts() {
        new ContactLoadThread(this).start();
    }

    /**
     * Mutates each contact in place and then sorts the list itself. The section letter is the
     * uppercased first pinyin character: pinyin "zhang" gives "Z", a leading digit is kept, and
     * anything else becomes "#". Every name must yield non-empty pinyin, because substring(0, 1)
     * needs one character.
     */
    public static void sortContacts(List<ContactModel> contacts) {
        // 字符转拼音
        for (int i = 0; i < contacts.size(); i++) {
            ContactModel contactModel = contacts.get(i);
            String pinyin = ScreenTextUtils.toPinyin(contactModel.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            contactModel.setPinyin(pinyin);
            // 正则表达式，判断首字母是否是英文字母或数字
            if (sortString.matches("[A-Z]") || TextUtils.isDigitsOnly(sortString)) {
                contacts.get(i).setSortLetters(sortString);
            } else {
                contacts.get(i).setSortLetters("#");
            }
        }
        // 排序
        Collections.sort(contacts, new PinyinComparator());
    }

    // 通知联系人列表更新
    public void onEvent(OnContactListChangedEvent event) {
        loadContacts();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
