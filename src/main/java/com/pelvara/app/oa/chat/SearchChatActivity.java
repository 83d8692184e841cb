/*
 * Runs a live search over the chat list as the user types. Each text change calls search(), which
 * rebuilds the shared results list: first the stored visible chats whose name contains the
 * keyword, in ChatData.sort order, then contacts from the contact search that are users or groups
 * and have no listed chat yet. ResultAdapter and the click listener both read results by position,
 * so they always reflect the last search. onCreate must assign adapter and emptyView before any
 * text change, because search() uses both.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the chat list: the conversations whose name matches the keyword, then the matching
 * people and groups of the address book that have no conversation yet. A row opens the chat.
 */
public class SearchChatActivity extends BaseActivity {
    /**
     * Rebuilt in place by search(); a list position equals an index here, which the adapter and
     * the click listener both rely on.
     */
    private final List<ChatData> results = new ArrayList<>();
    private ResultAdapter adapter;
    private View emptyView;

    public static Intent buildIntent(Context context) {
        return new Intent(context, SearchChatActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat);
        initToolbar();
        EditText searchEdit = findViewById(R.id.search_edit);
        ListView listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatData chat = results.get(position);
                // finish() closes the search screen after the chat opens, so going back from the
                // chat skips it.
                ChatMessageActivity.openChatPanel(SearchChatActivity.this, chat.getFullname(),
                        chat.targetId, chat.getTargetType(), 2);
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a blank keyword empty, which clears the results.
                search(s.toString().trim());
            }
        });
        // Hidden at start because there is no keyword yet.
        emptyView.setVisibility(View.GONE);
    }

    private void search(String keyword) {
        // Cleared first, so an empty keyword leaves no rows.
        results.clear();
        if (!TextUtils.isEmpty(keyword)) {
            // Matching is a case-insensitive substring test. For example, "AN" becomes "an" and
            // matches "Joanna".
            String lower = keyword.toLowerCase();
            // Holds the targetIds already listed, so a contact that has a chat is not added a
            // second time.
            Set<String> ids = new HashSet<>();
            List<ChatData> chats = ChatListManager.getInstance().getVisibleChats();
            ChatData.sort(chats);
            for (ChatData chat : chats) {
                if (chat.getFullname().toLowerCase().contains(lower)) {
                    results.add(chat);
                    // Records the id for the duplicate check in the contact loop.
                    ids.add(chat.targetId);
                }
            }
            // The trimmed keyword and 20 are passed to the contact search; its matching is its
            // own, not the lowercase test above.
            for (Contact contact : ContactDoc.getInstance().searchContacts(keyword, 20)) {
                String id = contact.getSId();
                // Skips contacts already shown as chats and contacts that are neither a user nor a
                // group.
                if (ids.contains(id) || !(contact.isUser() || contact.isGroup())) {
                    continue;
                }
                // Builds a row that exists only in memory and is not added to the chat store.
                ChatData chat = new ChatData();
                chat.targetId = id;
                chat.fullname = contact.getFullName();
                chat.avatar = contact.getAvatar();
                chat.getTargetType();
                results.add(chat);
            }
        }
        // Shown only when there is a keyword and nothing matched; an empty keyword always hides
        // it.
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && results.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public ChatData getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered; otherwise it reuses the row and
            // overwrites every field.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchChatActivity.this).inflate(R.layout.item_search_chat, parent, false);
            }
            ChatData chat = results.get(position);
            SimpleDraweeView avatar = convertView.findViewById(R.id.avatar);
            String url = chat.getAvatar();
            if (TextUtils.isEmpty(url)) {
                avatar.setImageURI(Uri.parse("res:///" + (chat.isGroup() ? R.drawable.contacts_icon_group : R.drawable.man100)));
            } else {
                avatar.setImageURI(ImageUtil.getImageUrl(url, ImageUtil.ImageType.IAMGAE_SMALL));
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(chat.getFullname());
            ((TextView) convertView.findViewById(R.id.desc)).setText(chat.getLastMsg());
            return convertView;
        }
    }
}
