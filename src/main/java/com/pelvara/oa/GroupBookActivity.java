/*
 * Shows the members of one group as a sorted, indexed contact list and returns the name of a
 * picked member. onCreate looks up the group by groupId along with its chat data; when both exist
 * it loads each member id from the group's JSON list, converts the users to contacts, sorts them
 * and passes them to ContactsLoadTask. fillData puts the loaded data into the pinned-header list.
 * A ContactsSelectedEvent tagged with this class's name returns the first contact's full name
 * under "atName" with result code 200.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvara.oa.adapter.PinnedHeaderUserAdapter;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class GroupBookActivity extends BaseContactBookActivity {

	static final String TAG = GroupBookActivity.class.getSimpleName();
	private View emptyView;
	private ImageView headerImage;
	private String groupId;
	private String groupName;
	private ChatData chatData;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so onEvent receives selection events only while
		// the screen is alive.
		EventBus.getDefault().register(this);

		try {
			// groupId is assigned only in initViews, so initViews must have run before this query.
			Groups entity = GroupModel.getInstance(
					this).queryById(groupId);
			chatData = ChatDataManager.getInstance().getChatData(groupId);
			// Nothing loads unless both the group record and its chat data exist. Any exception
			// stops loading and is logged.
			if (entity != null && chatData != null) {
				List<User> tmp = new ArrayList<User>();
				JSONArray array = JsonUtils.toJsonArray(entity.getUserIds());
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						User user = UserModel.getInstance(GroupBookActivity.this)
								.queryUserByUserId(array.getString(i));
						tmp.add(user);
					}
				}
				// Existing contacts are replaced, not merged with the new ones.
				contacts.clear();
				contacts.addAll(UserModel.getInstance(
						GroupBookActivity.this).convertUserToConactact(tmp));
				Collections.sort(contacts, new ContactComparator());
				new ContactsLoadTask(this).execute(contacts);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to load group members", e);
		
		}
	}

	@Override
	protected void onDestroy() {
		
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}

	public void onEvent(ContactsSelectedEvent event) {
		// Events from other sources fail this tag check and are ignored. Only the first contact of
		// a non-empty list is used, and the screen closes even when no user matches that contact,
		// in which case no result is set.
		if (TAG.equals(event.getSourceTag())) {
			List<ContactsModel> list = event.getContacts();
			if (list != null && list.size() > 0) {
				User user = UserModel.getInstance(GroupBookActivity.this)
						.convertToUser(list.get(0));
				if (null != user) {
					String name = user.getFullname();
					Intent data = new Intent();
					data.putExtra("atName", name);
					setResult(200, data);
				}
				finish();
				overridePendingTransition(2130968606, 2130968607);
			}
		}
	}

	@Override
	protected final void initLayout() {
		setContentView(R.layout.activity_contact_book);
	}

	@Override
	protected final void initViews() {
		super.initViews();
		emptyView = findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);

		headerImage = findViewById(R.id.header_image);
		headerImage.setVisibility(View.INVISIBLE);

		showBackButton();
		touchBackButton(2131230898);
		setBackClickListener(new ContactSelectListener(this));
		setRightVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		// Both extras are read here, and groupName becomes the title.
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		setTitle(groupName);
		listView.setOnItemClickListener(new GroupMemberAtClickListener(this));
		searchEdit.setOnTouchListener(new GroupBookSearchTouchListener(this));
	}

	@Override
	protected final void fillData(HashMap<String, Object> args) {
		// args must hold the contact list under "datas" and the section positions under
		// "sectionsPos"; they become the base class's items and positions.
		ArrayList contacts = (ArrayList) args
				.get("datas");
		ArrayList positions = (ArrayList) args
				.get("sectionsPos");
		this.items = contacts;
		this.positions = positions;

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// The first call builds the adapter with its filter, pinned header, index bar, preview and
		// scroll listener; later calls reuse the adapter, swap in the new data and refresh it.
		if (adapter == null) {
			adapter = new PinnedHeaderUserAdapter(this, items, positions,
					indexLetters);
			adapter.setFilter(new ContactFilterListener(this));
			listView.setAdapter(adapter);
			// 设置标题栏
			view = mInflater.inflate(R.layout.base_item_section_header,
					listView, false);
			listView.setPinnedHeaderView(view);
			// 设置索引条
			IndexBarView indexBarView = (IndexBarView) mInflater.inflate(
					R.layout.base_leftbar_layout, listView, false);
			indexBarView.setSectionArr(indexLetters);
			indexBarView.setData(listView, items, positions);
			listView.setIndexBarView(indexBarView);
			// 设置预览效果
			view = mInflater.inflate(R.layout.base_preview_layout, listView,
					false);
			listView.setPreviewView(view);
			// 设置滚动监听
			listView.setOnScrollListener(adapter);
		} else {
			// A new index bar is inflated on each call because it is bound to the current items
			// and positions.
			IndexBarView indexBarView = (IndexBarView) mInflater.inflate(
					R.layout.base_leftbar_layout, listView, false);
			indexBarView.setSectionArr(indexLetters);
			indexBarView.setData(listView, items, positions);
			listView.setIndexBarView(indexBarView);

			adapter.setmListItems(items);
			adapter.setmListSectionPos(positions);
			adapter.setSectionArr(indexLetters);
			adapter.notifyDataSetChanged();
		}
	}

}
