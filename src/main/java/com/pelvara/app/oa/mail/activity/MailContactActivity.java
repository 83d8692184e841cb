/*
 * Shows a pick list of mail contacts and lets the user tick several of them, then returns the
 * ticked ones through the caller's select callback. The list has two sources, picked by
 * isUserContactInfo: cached personal mail contacts from MailContactDoc (fetched from the server
 * when the cache is empty), or organisation users from ContactDoc. Each load runs on a background
 * task and flattens its sections into one items list of title strings and contact objects, plus
 * sectionPositions holding the index of each title. Both lists are swapped only on the UI thread,
 * and ContactBookAdapter reads them from there to draw rows and the pinned header. Selection lives
 * in selectedContacts and is matched by email address.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailContactActivity extends EmailBaseActivity {
	protected LayoutInflater inflater;
	protected MailContactBookParam param;
	protected ContactBookAdapter contactAdapter;
	/**
	 * Indexes in items where a section title sits. Rows at these indexes are disabled and drive
	 * the pinned header.
	 */
	protected ArrayList<Integer> sectionPositions = new ArrayList<>();
	/**
	 * Flat list of rows: a String for each section title, followed by that section's contact
	 * objects.
	 */
	protected ArrayList<Object> items = new ArrayList<>();
	/**
	 * Set only by loadUserContacts. startSearch passes it on when search is not global.
	 */
	protected ArrayList<ContactSection> sourceSections;// 搜索功能
	/**
	 * Current selection. Entries count as the same contact when their email addresses are equal.
	 */
	protected ArrayList<PersonalContact> selectedContacts = new ArrayList<>();

	protected TextView selectedCountText;
	protected RelativeLayout selectParentLayout;
	protected PinnedHeaderListView listView;
	/**
	 * Once this is non-empty, resortItemsCache reuses it without reading MailContactDoc again.
	 */
	protected ArrayList<MailContactBeanSetion> cachedSections;
	private TextView companyTab;
	private TextView userTab;
	private View companyLine, userLine;

	/**
	 * True means the organisation user tab is shown; false means the personal mail contact tab.
	 */
	public boolean isUserContactInfo = false;

	/**
	 * Null name or email become empty strings, so the email comparisons in isContactSelected and
	 * removeSelectedEmailContact don't fail on the argument side. Mail contacts pass id 0, which
	 * bindCheckBox treats as never grayed out.
	 */
	private PersonalContact dataConversion(Long id, String name, String email) {
		PersonalContact personalContact = new PersonalContact();
		if (name == null) {
			name = "";
		}
		if (email == null) {
			email = "";
		}
		personalContact.setContactName(name);
		personalContact.setEmailAddr(email);
		personalContact.setId(id);
		return personalContact;
	}

	private void initNavigation() {
		setNaviLeftListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Finishes only when a callback exists and returns true; otherwise the activity
				// stays open.
				if (param.mailSelectBack != null
						&& param.mailSelectBack.onSelect(selectedContacts, param.nCallerData)) {
					finish();
				}
			}
		});
		setNaviTitle(getString(R.string.mail_contact_select));
		setNaviRightListener(R.drawable.ic_search_black, new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				MailContactActivity.this.startSearch();
			}
		});
	}

	/**
	 * Runs on the background task from reloadContacts, so it builds local lists and swaps them
	 * into the shared fields on the UI thread. Example: sections A with 2 items and B with 3 give
	 * items ["A", a1, a2, "B", b1, b2, b3] and positions [0, 3].
	 */
	private void resortItemList(final ArrayList<MailContactBeanSetion> sections) {
		final ArrayList<Object> items = new ArrayList<>();
		final ArrayList<Integer> positions = new ArrayList<>();
		List<MailContactBeanSetion> ret = CollectionUtils.copyList(sections);
		if (ret == null) {
			ret = Collections.emptyList();
		}
		for (MailContactBeanSetion section : ret) {
			// Empty sections are dropped entirely, title included, so no header ever appears
			// without contacts under it.
			if (section.items.size() == 0) {
				continue;
			}
			positions.add(items.size());
			items.add(section.showTitle);
			items.addAll(section.items);
		}
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MailContactActivity.this.items.clear();
				MailContactActivity.this.items.addAll(items);
				MailContactActivity.this.sectionPositions.clear();
				MailContactActivity.this.sectionPositions.addAll(positions);
				refreshAdapter();
			}
		});
	}

	public static class SectionHolder {
		@BindView(R.id.row_title) TextView rowTitle;

		SectionHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	static class ContactUserHolder {
		@BindView(R.id.mNameView) TextView mNameView;
		@BindView(R.id.mJobTitleView) TextView mJobTitleView;
		@BindView(R.id.mUnderlineView) View mUnderlineView;
		@BindView(R.id.mCheckBox) CheckBox mCheckBox;

		ContactUserHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * When bShowUserLikeGroup is set, the email line is hidden; otherwise it shows only for a
		 * non-empty email.
		 */
		void bindUser(UserObj userObj, boolean bShowUserLikeGroup) {
			if (TextUtils.isEmpty(userObj.getFullName())) {
				mNameView.setText("未设置名称");
			} else {
				mNameView.setText(userObj.getFullName());
			}
			if (bShowUserLikeGroup) {
				//部门类型与群组样式一样
				mJobTitleView.setVisibility(View.GONE);

			} else {
				mJobTitleView.setText(userObj.getEmail());
				mJobTitleView.setVisibility(userObj.getEmail().length() > 0
						? View.VISIBLE : View.GONE);
			}
			//避免item点击有黄色选中背景
			mCheckBox.setFocusable(false);
			mCheckBox.setFocusableInTouchMode(false);
		}

		void bindMailUser(MailUserContactBean mailUserObj) {
			if (TextUtils.isEmpty(mailUserObj.getContact_name())) {
				mNameView.setText("未设置名称");
			} else {
				mNameView.setText(mailUserObj.getContact_name());
			}
			mJobTitleView.setText(mailUserObj.getContact_email());
			mCheckBox.setFocusable(false);
			mCheckBox.setFocusableInTouchMode(false);
		}
	}

	class ContactBookAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
			IPinnedHeader {
		protected int headerPosition = 0;
		protected int nextHeaderPosition = 0;

		/**
		 * Walks back from index to the nearest section start. With positions [0, 3], index 5 gives
		 * 3. It returns -1 when no start lies at or before index.
		 */
		public int findSectionHeaderPosition(int index) {
			while (index >= 0) {
				if (MailContactActivity.this.sectionPositions.contains(index)) {
					return index;
				}
				--index;
			}
			return -1;
		}

		/**
		 * Gives the section start after index, or index itself when there is none. With [0, 3], 0
		 * gives 3, and 3 gives 3 because it is the last one.
		 */
		public int findNextSectionPosition(int index) {
			int nIndex = MailContactActivity.this.sectionPositions.indexOf(index) + 1;
			if (nIndex < MailContactActivity.this.sectionPositions.size()) {
				return MailContactActivity.this.sectionPositions.get(nIndex);
			}
			return index;
		}

		@Override
		public void configurePinnedHeader(View header, int position) {
			TextView lSectionHeader = header.findViewById(R.id.row_title);
			headerPosition = findSectionHeaderPosition(position);
			if (headerPosition >= 0 && headerPosition < MailContactActivity.this.items.size()) {
				String title = (String) MailContactActivity.this.items.get(headerPosition);
				lSectionHeader.setText(title);
			} else {
				lSectionHeader.setText("");
			}
		}

		@Override
		public int getCount() {
			return MailContactActivity.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return MailContactActivity.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			Object object = MailContactActivity.this.items.get(position);
			// The id comes from the row object's hashCode, so equal objects share an id.
			return object.hashCode();
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is a user or mail contact row, type 1 is any other Contact, and type 2 is
			// everything else, which here means the title strings.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object object = MailContactActivity.this.items.get(position);
			if (object instanceof MailUserContactBean) {
				return 0;
			}
			if (object instanceof Contact) {
				Contact contact = (Contact) object;
				if (contact instanceof UserObj) {
					return 0;
				}
				return 1;
			} else {
				return 2;
			}
		}

		@Override
		public int getPinnedHeaderState(int position) {
			// State 1 keeps the pinned header drawn normally. State 2 is returned only for the
			// last row before the next section title, letting the next header push the pinned one
			// away.
			if (this.getCount() == 0) {
				return 1;
			}
			if (position < 0) {
				return 1;
			}
			// A row that is itself a section title always gets state 1.
			int realIndex = MailContactActivity.this.sectionPositions.indexOf(position);
			if (realIndex != -1) {
				return 1;
			}
			headerPosition = this.findSectionHeaderPosition(position);
			nextHeaderPosition = this.findNextSectionPosition(headerPosition);
			// For the last section, findNextSectionPosition returns the header itself, and
			// position is always past it, so state 2 never occurs there. With [0, 3], position 2
			// gives state 2.
			if (nextHeaderPosition != -1 && position == nextHeaderPosition - 1) {
				return 2;
			}
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int viewType = this.getItemViewType(position);
			switch (viewType) {
				case 0:
					return getContactView(position, convertView, parent);
				case 2:
					return getSectionView(position, convertView, parent);
				// Type 1 rows get no view built here, so convertView is returned unchanged.
				default:
					break;
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Title rows can't be clicked. areAllItemsEnabled returns false so the list checks
			// this method for each row.
			return !MailContactActivity.this.sectionPositions.contains(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			if (absListView instanceof PinnedHeaderListView) {
				PinnedHeaderListView listView = (PinnedHeaderListView) absListView;
				// Each scroll re-positions the pinned header from the first visible row, which
				// calls back into getPinnedHeaderState and configurePinnedHeader.
				listView.configureHeaderView(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {

		}
	}

	private void resortItemsCache() {
		boolean hasCache = true;
		// Falls back to MailContactDoc's sections, and fetches from the server only when both the
		// field and the doc are empty.
		if (cachedSections == null || cachedSections.size() <= 0) {
			if (MailContactDoc.getInstance().getContactSections().size() > 0) {
				cachedSections = MailContactDoc.getInstance().getContactSections();
			} else {
				hasCache = false;
			}
		}
		if (hasCache) {
			resortItemList(cachedSections);
			return;
		}
		// Nothing is shown after the fetch here. The list refreshes when a MailContactBookChanged
		// event reaches onEventMainThread.
		fetchPersonalContacts();
	}

	private void fetchPersonalContacts() {
		PelvaraRestClient.getResult(this, MailNet.buildUrl("action/personalcontact/getAllPersonalContacts.do"),
				MailNet.getAuthParams(), new MailHttpCallBack() {
					@Override
					public void onMailResult(String s, JSONObject entity, JSONArray entityArray, String errMsg) {
						// A null entity leaves the doc unchanged, and errMsg is ignored.
						if (entity != null) {
							MailContactDoc.getInstance().updateContacts(entity);
						}
					}
				});
	}

	/**
	 * Hands the param to onCreate through App.putData rather than through intent extras, so the
	 * callback object needs no serialising.
	 */
	public static void invoke(Context context, List<PersonalContact> selectList, MailContactBookParam.IMailSelect select) {
		MailContactBookParam p = MailContactBookParam.mailBuildMultiSelectParam("", selectList, select);
		App.putData(MailContactActivity.class, p);
		Intent intent = new Intent(context, MailContactActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Adding a contact or removing one with the same email also refreshes the counter and every
	 * row's checkbox.
	 */
	void toggleEmailContactChecked(PersonalContact emailContact) {
		if (isContactSelected(emailContact)) {
			removeSelectedEmailContact(emailContact);
		} else {
			selectedContacts.add(emailContact);
		}

		updateSelectedCount();
		contactAdapter.notifyDataSetChanged();
	}

	private void removeSelectedEmailContact(PersonalContact emailContact) {
		int index = -1;
		for (int i = 0; i < selectedContacts.size(); i++) {
			// Only the first entry with a matching email is removed, so a duplicate would remain
			// selected.
			if (selectedContacts.get(i).getEmailAddr().equals(emailContact.getEmailAddr())) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			selectedContacts.remove(index);
		}
	}

	View getSectionView(final int position, View convertView, ViewGroup parent) {
		SectionHolder view;
		if (convertView != null) {
			view = (SectionHolder) convertView.getTag();

		} else {
			convertView = inflater.inflate(R.layout.section_row_view, parent, false);
			convertView.setBackgroundColor(getResources().getColor(R.color.color_white));
			view = new SectionHolder(convertView);
			convertView.setTag(view);
		}

		view.rowTitle.setText((String) items.get(position));
		view.rowTitle.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
		view.rowTitle.setPadding(Utils.dp2px(16.0F), 0, 0, 0);
		// The same title styling is applied to the pinned header view in setupAdapter, so both
		// look alike.
		view.rowTitle.setBackgroundDrawable(getResources().getDrawable(R.color.mail_bottom_back));

		return convertView;
	}

	View getContactView(final int position, View convertView, ViewGroup parent) {
		ContactUserHolder view;
		if (convertView != null) {
			view = (ContactUserHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.mail_contacts_item_new, parent, false);
			view = new ContactUserHolder(convertView);
			convertView.setTag(view);
		}

		Object object = items.get(position);
		if (object instanceof UserObj) {
			UserObj contact = (UserObj) object;
			view.bindUser(contact, param.bShowUserLikeGroup);
			bindCheckBox(view.mCheckBox, dataConversion(contact.getId(), contact.getFullName(), contact.getEmail()));
		} else if (object instanceof MailUserContactBean) {
			MailUserContactBean mailUserObject = (MailUserContactBean) object;
			view.bindMailUser(mailUserObject);
			bindCheckBox(view.mCheckBox, dataConversion(0L, mailUserObject.getContact_name(), mailUserObject.getContact_email()));
		}

		// The divider is hidden on the last row of a section, where the next row is a section
		// title.
		view.mUnderlineView.setVisibility(MailContactActivity.this.sectionPositions.indexOf(position + 1) != -1
				? View.GONE : View.VISIBLE);

		return convertView;
	}

	void setupAdapter() {
		contactAdapter = new ContactBookAdapter();
		listView.setAdapter(contactAdapter);
		// The pinned header is a separate section_row_view that configurePinnedHeader fills with
		// the current section title.
		View pinnedView = inflater.inflate(R.layout.section_row_view, this.listView, false);
		TextView lSectionHeader = pinnedView.findViewById(R.id.row_title);
		if (lSectionHeader != null) {
			lSectionHeader.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
			lSectionHeader.setPadding(Utils.dp2px(16.0F), 0, 0, 0);
			lSectionHeader.setBackgroundDrawable(getResources().getDrawable(R.color.mail_bottom_back));
		}
		listView.setPinnedHeaderView(pinnedView);
		listView.setOnScrollListener(contactAdapter);
	}

	public static void runActivity(Context context, ContactBookParam p) {
		// Stores a ContactBookParam. onCreate keeps only a MailContactBookParam and otherwise
		// falls back to its default param.
		App.putData(MailContactActivity.class, p);
		Intent intent = new Intent(context, MailContactActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Used for the search screen: whatever list it returns replaces this activity's selection, and
	 * the returned true tells the caller the selection was taken.
	 */
	void bindSelectCallback(MailContactBookParam param) {
		param.mailSelectBack = new MailContactBookParam.IMailSelect() {
			@Override
			public boolean onSelect(List<PersonalContact> contacts, int nCallbackData) {
				selectedContacts.clear();
				selectedContacts.addAll(contacts);
				contactAdapter.notifyDataSetChanged();
				updateSelectedCount();

				return true;
			}
		};
	}

	boolean isUserContact(Contact contact) {
		if (contact instanceof UserObj) {
			return true;
		}

		return false;
	}

	boolean isContactSelected(PersonalContact contact) {
		if (contact == null) {
			return false;
		}

		boolean hasContact = false;

		for (PersonalContact userObj : selectedContacts) {
			if (userObj.getEmailAddr().equals(contact.getEmailAddr())) {
				hasContact = true;
				break;
			}
		}
		return hasContact;
	}

	void reloadContacts() {
		// Loading runs off the UI thread. Both load paths hand their results to the UI thread
		// before touching items or sectionPositions.
		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() {
				if (isUserContactInfo) {
					loadUserContacts();
				} else {
					resortItemsCache();
				}

				return null;
			}
		});
	}

	void loadUserContacts() {
		// A parentId of 0 is turned into -1 before querying, and the change stays in param.
		if (param.parentId == 0) {
			param.parentId = -1;
		}

		ContactDoc localDoc = ContactDoc.getInstance();
		final ArrayList<ContactSection> sections = localDoc.getUserSections(param.parentId, param.bSelectMode,
				!param.bSelectMode || param.bUserSelectable);
		final ArrayList<Object> items = new ArrayList<>();
		final ArrayList<Integer> positions = new ArrayList<>();
		for (ContactSection section : sections) {
			if (section.contacts.size() == 0) {
				continue;
			}
			// Titles are added to items even for sections without a header. Only header sections
			// enter sectionPositions, so other titles stay enabled and don't move the pinned
			// header.
			if (section.hasHeader) {
				positions.add(items.size());
			}
			items.add(section.title);
			items.addAll(section.contacts);
		}

		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sourceSections = sections;
				MailContactActivity.this.items.clear();
				MailContactActivity.this.items.addAll(items);
				MailContactActivity.this.sectionPositions.clear();
				MailContactActivity.this.sectionPositions.addAll(positions);
				refreshAdapter();
			}
		});
	}

	void onContactItemClick(Contact contact) {
		// Only UserObj contacts can be toggled; clicks on other Contact types do nothing.
		if (isUserContact(contact)) {
			UserObj userObj = (UserObj) contact;
			toggleEmailContactChecked(dataConversion(userObj.getId(), userObj.getFullName(), userObj.getEmail()));
		}
	}

	void initView() {
		listView = findViewById(R.id.mListView);
		selectedCountText = findViewById(R.id.selectOk_txt);
		selectParentLayout = findViewById(R.id.selectParent);
		// This visibility is overridden straight away by updateSelectedCount further down, which
		// shows the bar only while something is selected.
		selectParentLayout.setVisibility(param.isMultiSelect() ? View.VISIBLE : View.GONE);
		setupAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long id) {
				// Guards against a click arriving after the list was swapped for a shorter one.
				if (position >= MailContactActivity.this.items.size()) {
					return;
				}
				Object object = MailContactActivity.this.items.get(position);
				if (object instanceof Contact) {
					Contact contact = (Contact) object;
					onContactItemClick(contact);
				} else if (object instanceof MailUserContactBean) {
					MailUserContactBean mailUserContactBean = (MailUserContactBean) object;
					//进入添加(此刻是(自定义了)邮箱联系人)
					toggleEmailContactChecked(dataConversion(0L, mailUserContactBean.getContact_name(), mailUserContactBean.getContact_email()));
				}
			}
		});

		findViewById(R.id.mSelectOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (param.mailSelectBack != null
						&& param.mailSelectBack.onSelect(selectedContacts, param.nCallerData)) {
					finish();
				}
			}
		});

		updateSelectedCount();

		companyTab = findViewById(R.id.contactCompany);
		userTab = findViewById(R.id.contactUser);
		companyLine = findViewById(R.id.company_line);
		userLine = findViewById(R.id.user_line);
		// Only companyTab is null-checked. The layout is expected to hold either both tabs with
		// their lines or neither.
		if (null != companyTab) {
			companyTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isUserContactInfo = true;
					userLine.setVisibility(View.INVISIBLE);
					companyLine.setVisibility(View.VISIBLE);
					userTab.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
					companyTab.setTextColor(getResources().getColor(R.color.mail_blue));
					// The flag must be set before reloadContacts, because the background task
					// reads it to choose the source.
					reloadContacts();

				}
			});

			userTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					userLine.setVisibility(View.VISIBLE);
					companyLine.setVisibility(View.INVISIBLE);
					userTab.setTextColor(getResources().getColor(R.color.mail_blue));
					companyTab.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
					isUserContactInfo = false;
					reloadContacts();
				}
			});
		}

	}

	void refreshAdapter() {
		if (contactAdapter != null) {
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Views are recycled, so the old listener is cleared before setChecked. Otherwise setting the
	 * state of a reused row would fire a toggle for a different contact.
	 */
	void bindCheckBox(CheckBox view, final PersonalContact contact) {
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.setVisibility(View.VISIBLE);

		view.setOnCheckedChangeListener(null);

		// 如果是用户且被禁选，不能点击
		if (contact != null && contact.getId() != 0 && param.isGraySelected(contact.getId())) {
			view.setEnabled(false);
			view.setChecked(false);

		} else {
			view.setEnabled(true);
			view.setChecked(isContactSelected(contact));
			view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					toggleEmailContactChecked(contact);
				}
			});
		}
	}

	protected void updateSelectedCount() {
		if (selectedContacts.size() > 0) {
			selectParentLayout.setVisibility(View.VISIBLE);
			selectedCountText.setText("已选择" + selectedContacts.size() + "人");
		} else {
			selectParentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId lets a subclass supply another layout that keeps the same view ids.
		setContentView(getLayoutId());
		inflater = getLayoutInflater();
		// Registers for MailContactBookChanged events, and onDestroy unregisters.
		EventBus.getDefault().register(this);
		Object data = App.getData(MailContactActivity.class);
		param = data instanceof MailContactBookParam ? (MailContactBookParam) data : null;
		// With no stored mail param, a default multi-select param with no selection and no callback is
		// used, so later calls can read param without a null check.
		if (param == null) {
			param = MailContactBookParam.mailBuildMultiSelectParam("", null, null);
		}
		if (param.selectedObj != null) {
			// Starts from the caller's preselection, so the counter and checkboxes show it on the
			// first draw.
			selectedContacts.addAll(param.selectedObj);
		}
		// initView must run before reloadContacts, because the load ends in refreshAdapter, which
		// needs the adapter built in setupAdapter.
		initView();
		initNavigation();
		reloadContacts();
	}

	int getLayoutId() {
		return R.layout.mail_contact_activity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(MailContactBookChanged event) {
		// Book changes only affect the personal mail tab, so an open user tab is left alone.
		if (!isUserContactInfo) {
			reloadContacts();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& param.mailSelectBack != null) {
			// On back, the selection is reported without checking the callback's result, and the
			// key is always handled as usual afterwards.
			param.mailSelectBack.onSelect(selectedContacts, param.nCallerData);
		}

		return super.onKeyDown(keyCode, event);
	}

	public void startSearch() {
		// Works on a clone so the search screen's changes to title and sections don't alter this
		// activity's param.
		MailContactBookParam p = (MailContactBookParam) param.clone();
		p.title = "";
		if (!param.bGlobalSearch) {
			p.sourceSections = sourceSections;
		}
		// The search screen is given this activity's own selection list object, not a copy.
		p.selectedObj = selectedContacts;
		p.selectedGrayIds = param.selectedGrayIds;
		bindSelectCallback(p);
		MailContactSearchActivity.runSearchActivity(this, p);
	}
}
