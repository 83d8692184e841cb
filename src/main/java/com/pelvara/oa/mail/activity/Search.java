/*
 * Searches stored messages across all accounts in the default account's group. onCreate collects
 * the account uuids and the non-spam folder names once. Each tab change, through
 * SearchTabChangeListener, calls onSearch. onSearch swaps in a fresh SearchResultListener, clears
 * the results and asks MessagingController for a LIKE search over the columns the checked tab
 * selects. Result batches go into searchResultMessages under that list's lock, and the adapter is
 * rebuilt when the search finishes. Tapping a result opens it and marks it read locally.
 */
package com.pelvara.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.adapter.MessageListAdapter;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MessageHelper;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.mail.view.LightmailListView;
import com.pelvara.oa.mail.view.QiduoListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Search extends BaseFlingActivity implements AdapterView.OnItemClickListener, BaseFlingActivity.QiduoFlingListener {

	/**
	 * The searchable columns in tab order: index 0 for From, 1 for To and 2 for Subject. The All
	 * tab uses the whole array, which adds text_content.
	 */
	private static final String[] QUERY_FIELDS_STRINGS = {"sender_list", "to_list", "subject", "text_content"};
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	LightmailListView listView;
	MessageListAdapter adapter;
	EditText mQueryView;
	private ImageView searchIcon;
	private ImageView searchDelete;
	private RadioGroup radioGroup;
	RadioButton tabFrom;
	RadioButton tabTo;
	RadioButton tabAll;
	RadioButton tabSubject;
	/**
	 * The controller's callbacks also touch this list. initParams, onOpenMessage,
	 * getMessageInfoHolder and the result callbacks all synchronize on the list itself.
	 */
	ArrayList<MessageInfoHolder> searchResultMessages = new ArrayList<MessageInfoHolder>();
	/**
	 * Filled once in onCreate, so an account added to the group later is not searched until the
	 * activity is created again.
	 */
	private String[] uuids;
	/**
	 * Folder names from all group accounts are pooled without their account, so a name present in
	 * two accounts appears twice.
	 */
	private List<String> folderNames = new ArrayList<String>();
	private String[] queryFields;
	private String mQueryString;

	private TextWatcher searchWatcher = new SearchQueryWatcher(this);

	public static void ActionIntentSearch(Context context) {
		Intent intent = new Intent(context, Search.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		setFlingListener(this);
		initLayout();

		PreferencesManager manager = PreferencesManager.getPreferences(PelvaraOAApplication.getContext());
		Account account = manager.getDefaultAccount();
		String groupid = account.getGroupid();
		// Precondition: a default account exists, and its group id selects the accounts to search.
		Account[] groupAccounts =  manager.getAccounts(groupid);
		uuids = new String[groupAccounts.length];
		for(int i=0; i< uuids.length; i++) {
			uuids[i] = groupAccounts[i].getUuid();
		}
		// Search every local folder of the group's accounts except spam
		for(int i=0; i<uuids.length; i++) {
			// A store failure for one account is printed and skipped, so the folders of the other
			// accounts are still collected.
			try {
				for(Folder folder : groupAccounts[i].getLocalStore().getPersonalNamespaces(true)) {
					// Spam is excluded per account, using that account's own spam folder name.
					if( !folder.getName().equals(groupAccounts[i].getSpamFolderName()) ){
						folderNames.add(folder.getName());
					}
				}
			} catch (MessagingException me) {
				me.printStackTrace();
			}
		}
	}

	@Override
	protected void resetTheme() {
		//search query bar
		mQueryView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_search_bar));
		// Padding is set after the background, because setting a background drawable can replace
		// the view's padding with the drawable's own.
		mQueryView.setPadding( (int) getResources().getDimension(R.dimen.small_margin), 0, (int)getResources().getDimension(R.dimen.small_margin), 0);
		mQueryView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_keyword_text_color)));
		mQueryView.setHintTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_person_text_color)));

		//搜索图片图标
		searchIcon.setImageResource(GlobalField.themeMode.getId(R.drawable.micromail_message_search_box_icon));
		searchDelete.setImageResource(GlobalField.themeMode.getId(R.drawable.micromail_message_search_delete_icon));

		//tab bar
		findViewById(R.id.search_tab_bar).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.recipientlistbg)));
		tabFrom.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_search_tab_bar_bg));
		tabTo.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_search_tab_bar_bg));
		tabSubject.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_search_tab_bar_bg));
		tabAll.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micromail_search_tab_bar_bg));
	}

	private void initLayout() {
		searchDelete = findViewById(R.id.micromail_message_page_search_box_image);
		searchIcon = findViewById(R.id.micromail_header_search_btn);
		mQueryView = findViewById(R.id.micromail_search_query);
		mQueryView.addTextChangedListener(searchWatcher);

		tabFrom = findViewById(R.id.from_tab);
		tabTo = findViewById(R.id.to_tab);
		tabSubject = findViewById(R.id.subject_tab);
		tabAll = findViewById(R.id.all_tab);

		listView = findViewById(R.id.listview);
		listView.setDivider(getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.micromail_dash_line_white_vertical)));
		listView.setSelector(GlobalField.themeMode.getId(R.drawable.micromail_listview_item_selector_drawable_zwq));

		adapter = new MessageListAdapter(PelvaraOAApplication.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		radioGroup = findViewById(R.id.folder_tab);
		// Starts with every tab in the normal color and All in blue. This matches
		// getCurrentTabIndex, which falls back to the All fields when From, To and Subject are
		// unchecked.
		resetRadioButtonColorToNormal();
		tabAll.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_blue_text_color)));

		// The group listener reruns the search on any tab change, while each button's listener
		// only recolors. Both fire on a single tap.
		radioGroup.setOnCheckedChangeListener(new SearchTabChangeListener(this));

		tabAll.setOnCheckedChangeListener(new AllTabCheckedListener(this));
		tabFrom.setOnCheckedChangeListener(new FromTabCheckedListener(this));
		tabTo.setOnCheckedChangeListener(new ToTabCheckedListener(this));
		tabSubject.setOnCheckedChangeListener(new SubjectTabCheckedListener(this));

		searchDelete.setOnClickListener(new SearchClearClickListener(this));

		listView.setOnScrollListener(new SearchListScrollListener(this));
	}//end initLayout()

	final void resetRadioButtonColorToNormal() {
		tabAll.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_keyword_text_color)));
		tabFrom.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_keyword_text_color)));
		tabTo.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_keyword_text_color)));
		tabSubject.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micromail_listview_item_keyword_text_color)));
	}

	/**
	 * Replaced on every search, so callbacks still arriving for an earlier query are dropped.
	 */
	ActivityListener mListener = new SearchResultListener(this);

	/**
	 * Called under the results lock held by SearchResultListener, on whatever thread delivers the
	 * batch. It only fills the list and never touches the adapter.
	 */
	protected void addMessages(List<Message> messages) {
		for (Message message : messages) {
			Folder messageFolder = message.getFolder();
			Account account = messageFolder.getAccount();
			FolderInfoHolder folderInfoHolder = new FolderInfoHolder(PelvaraOAApplication.getContext(), messageFolder, account);
			MessageInfoHolder messageInfoHolder = new MessageInfoHolder();
			MessageHelper.getInstance(PelvaraOAApplication.getContext()).populate(messageInfoHolder, message, folderInfoHolder, account);
			// Duplicates are judged by MessageInfoHolder's equals, and a message already present
			// keeps its first holder.
			int indx = searchResultMessages.indexOf(messageInfoHolder);
			if (indx == -1) {
				searchResultMessages.add(messageInfoHolder);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so that it replaces the transition of the finishing activity.
		overridePendingTransition(R.anim.activity_slide_left_enter, R.anim.actiivty_zoom_out);
	}

	final void onSearch() {
		// The listener is swapped before the empty-text check, so even clearing the query drops
		// batches still arriving from the previous search.
		mListener = new SearchResultListener(this);
		if (StringUtils.isNullOrEmpty(mQueryView.getText().toString())) {
			searchDelete.setVisibility(View.GONE);
			// An empty query shows no results instead of matching everything.
			adapter.clear();
			adapter.notifyDataSetChanged();
			return;
		} else {
			searchDelete.setVisibility(View.VISIBLE);
			initParams();
			// Wrapping the escaped text in % makes the match a substring match anywhere in the
			// chosen columns.
			String like = "%" + Util.escapeLikeString(mQueryString) + "%";
			MessagingController mc = MessagingController.getInstance(PelvaraOAApplication.getContext());
			mc.searchLocalMessages(uuids, folderNames.toArray(EMPTY_STRING_ARRAY), null, like, queryFields, false, null, null, mListener);
		}
	}

	private void initParams() {
		// Cleared under the lock, because an earlier search may still be adding batches to the
		// list.
		synchronized (searchResultMessages) {
			searchResultMessages.clear();
		}
		mQueryString = mQueryView.getText().toString();

		// Example: with the To tab checked, index 1 gives queryFields of just to_list. With All
		// checked, index 3 gives all four columns.
		switch (getCurrentTabIndex()) {
			case 0: {
				queryFields = new String[] { QUERY_FIELDS_STRINGS[0] };
				break;
			}
			case 1: {
				queryFields = new String[] { QUERY_FIELDS_STRINGS[1] };
				break;
			}
			case 2: {
				queryFields = new String[] { QUERY_FIELDS_STRINGS[2] };
				break;
			}
			case 3: {
				queryFields = QUERY_FIELDS_STRINGS;
				break;
			}
			default: {
				queryFields = QUERY_FIELDS_STRINGS;
			}
		}
	}

	private int getCurrentTabIndex() {
		// Checks From, To and Subject in that order and returns 3 when none of them is checked,
		// which covers the All tab.
		return tabFrom.isChecked() ? 0 : (tabTo.isChecked() ? 1 : (tabSubject.isChecked() ? 2 : 3));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
		Object item = adapter.getItem(i);
		// Adapter entries are QiduoListItem wrappers around a MessageInfoHolder, because that is
		// how SearchResultRefreshRunnable adds them.
		onOpenMessage(((MessageInfoHolder) ((QiduoListView.QiduoListItem) item).item));
	}

	private void onOpenMessage(MessageInfoHolder holder) {
		// A message whose folder is its account's drafts folder opens in the composer for editing
		// instead of the viewer.
		if (holder.folder.name.equals(holder.message.getFolder().getAccount().getDraftsFolderName())) {
			MessageComposeWeiboStyle.actionEditDraft(this, holder.message.getFolder().getAccount(), holder.message);
		} else {
			ArrayList<MessageReference> refs = new ArrayList<MessageReference>();
			// The viewer receives an empty reference list and this activity's own intent extras.
			BubbleMessageView.actionView(this, holder.message.makeMessageReference(), refs, getIntent().getExtras());
		}
		// Read state is updated only locally. Both the tapped holder and the stored result with
		// the same UID are marked read, and then the list redraws.
		if (!holder.read) {
			holder.read = true;
			synchronized (searchResultMessages) {
				MessageInfoHolder searchHolder = getMessageInfoHolder(holder.message);
				if (searchHolder != null) {
					searchHolder.read = true;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private MessageInfoHolder getMessageInfoHolder(Message message) {
		synchronized (searchResultMessages) {
			Iterator<MessageInfoHolder> iterator = searchResultMessages.iterator();
			MessageInfoHolder holder = null;
			while (iterator.hasNext()) {
				holder = iterator.next();
				// Matches on UID alone and skips null entries. It returns null when no stored
				// result has that UID.
				if (holder != null && holder.message.getUid().equals(message.getUid())) {
					return holder;
				}
			}
			return null;
		}
	}

	@Override
	public void rightFling() {
		// Hides the keyboard for the focused view before going back.
		ViewUtils.hideIME(PelvaraOAApplication.getContext(), getCurrentFocus());
		onBackPressed();
	}

	@Override
	public void leftFling() {
	}
}
