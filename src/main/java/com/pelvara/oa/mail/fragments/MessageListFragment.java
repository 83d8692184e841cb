/*
 * Shows one mail folder as a pull-to-refresh list, in either a normal layout or a card ("expand")
 * layout chosen from the stored view mode. Setup reads the account ids and folder name from the
 * activity intent and builds the adapter. It then registers the adapter's listener with the
 * messaging controller, which fills the list through local listing, mailbox sync and load-more
 * calls. Selection lives on each MessageInfoHolder and is counted in mSelectedCount. Delete and
 * move collect the selected holders into a pending batch, take them out of the list through
 * mHandler and pass the messages to the controller.
 */
package com.pelvara.oa.mail.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.Account.SortType;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.BubbleMessageView;
import com.pelvara.oa.mail.activity.MessageComposeWeiboStyle;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.activity.MessageReference;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.helper.MessageHelper;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder.OpenMode;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.view.IFInboxScrollListener;
import com.pelvara.oa.mail.view.MessagesListView;
import com.pelvara.oa.mail.view.QiduoListView;
import com.pelvara.oa.mail.view.QiduoListView.QiduoListItem;
import com.pelvara.oa.sdk.log.AppLogger;
import com.handmark.pulltorefresh.library.utils.Mode;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListFragment extends ContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
														IFInboxScrollListener {
	
	private static final String TAG = "MessageListFragment"; 
	
	private static final String EXTRA_ACCOUNT_UUIDS = "accountUuids";
	
	private static final String EXTRA_FOLDER = "folder";
	
	private static final int FOLDER_NAME_MAX_LENGTH = 10;
	
    private static final Message[] EMPTY_MESSAGE_ARRAY = new Message[0];
    
    /**
     * Maps each sort type to the comparator used to order list entries; only SORT_DATE has an
     * entry, so a lookup for any other type returns null, and the map cannot be changed after the
     * static block.
     */
    static final Map<SortType, Comparator<MessageInfoHolder>> SORT_COMPARATORS;
    static {
        // fill the mapping at class time loading
        final Map<SortType, Comparator<MessageInfoHolder>> map = new EnumMap<SortType, Comparator<MessageInfoHolder>>(SortType.class);
        map.put(SortType.SORT_DATE, new DateComparator());
        SORT_COMPARATORS = Collections.unmodifiableMap(map);
    }
    
	private View mainView;
	
	LayoutInflater layoutInflater;
	  
    MessagesListView mPullToRefreshView;
    MessagesListView mPullToRefreshEmptyView;
    QiduoListView<MessageInfoHolder> mListView;
    
    private TextView emptyTextView;
    
    private View waitProgressView;
    MessagingController mController;
    MessageListAdapter mAdapter;
    /**
     * Handler through which list contents are changed: holders are removed, re-added and re-sorted
     * via its removeMessages, addMessages and sortMessages.
     */
    MessageListFragment$MessageListHandler mHandler = new MessageListFragment$MessageListHandler(this);
    List<Message> addOrUpdateMessages = new ArrayList<Message>();
    List<Message> cacheSyncMessages = new ArrayList<Message>();
    Handler handler = new Handler();
    SortType mSortType = SortType.SORT_DATE;
    boolean mStars = true;
    /**
     * Count of holders whose selected flag is true; setAllSelected and setSelected keep it in step
     * with the flags.
     */
    int mSelectedCount = 0;
    boolean blSelectMode = false;
    boolean blSelectModeWrap = true;
    boolean blChangeModeFromNormalToEdit = false;
    private boolean hasChoosed = false;
    
    MessageHelper mMessageHelper = MessageHelper.getInstance(PelvaraOAApplication.getInstance());
    
    /**
     * Pending move or delete batch, kept as messages and as their holders; while
     * messageHolderToMove is non-empty, neither moveMessages(String, String) nor onPreDelete
     * starts a new batch, and moveMessages() or cancelMove() empties both lists.
     */
    private List<Message> messageToMove = new ArrayList<Message>();
    private List<MessageInfoHolder> messageHolderToMove = new ArrayList<MessageInfoHolder>();

    boolean blLoadMore = false;
    
    private String[] mAccountUuids = null;

    @SuppressLint("SimpleDateFormat")
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd E");

    boolean blExpandMode = false;
    
    private String destFolderName;
    private String destFolderDisplayName;
    /**
     * Read from the application resources when the fragment object is constructed, so the
     * application instance must exist by then.
     */
    private final String FOLDER_MOVE = PelvaraOAApplication.getInstance().getResources().getString(R.string.messagelist_folder_move);
    
	/**
	 * Pixel sizes for card layout, filled once in onCreate from dimension resources and the star
	 * icon's width.
	 */
	int iconWidth = 0;
	int cardPadding = 0;
	int folderListWidth = 0;
	int folderListHorMargin = 0;
	int wrapperNormalPadding = 0;
	int wrapperExpandPadding = 0;
	int textHorMargin = 0;

	private View emptyView;
	    
    private LayoutInflater mInflater;

    private View mFooterView;
    
    private final int MAX_RETRY_TIMES = 3;
    int retryTimes = MAX_RETRY_TIMES;
    int lastVisiblePosition = -1;
    
    Matcher matcher;
    /**
     * A whole-string match succeeds only for text made of ASCII letters, digits and spaces.
     */
    Pattern pattern = Pattern.compile("[a-zA-Z0-9 ]*");
    
    /**
     * Cached pool that creates threads on demand; the attachment task map beside it is keyed by
     * string and emptied whenever openFolder switches folders.
     */
    final ExecutorService threadPool = Executors.newCachedThreadPool();
	Map<String, Runnable> getMessageAttachmentsTasks = new HashMap<String, Runnable>();
    
    @Override
    public void resetTheme() {
    	mPullToRefreshEmptyView.resetTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.pullrefresh_tip_color)));
    	mPullToRefreshView.resetTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.pullrefresh_tip_color)));		
		emptyTextView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.messagelist_empty_color)));
    	waitProgressView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.list_bkgd_normal)));
    	
		// Card mode drops the list divider; the list background then depends on select mode, with
		// the divider color while selecting and the edit background otherwise.
		if (blExpandMode) {
			mainView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.list_edit_bkgd)));
			mListView.setDivider(null);
			mPullToRefreshView
					.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(
									blSelectMode?R.color.messagelist_divider_color:R.color.list_edit_bkgd)));
		} else {
			mainView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.list_bkgd_normal)));			
			mListView.setDivider(getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.messagelist_divide_icon)));
			mPullToRefreshView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.list_bkgd_normal)));
		}
		mPullToRefreshEmptyView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.list_bkgd_normal)));
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account ids and folder name come from the hosting activity's intent; the folder name is
        // stored on the activity, where the rest of this fragment reads it.
        mAccountUuids = mActivity.getIntent().getStringArrayExtra(EXTRA_ACCOUNT_UUIDS);
        mActivity.mFolderName = mActivity.getIntent().getStringExtra(EXTRA_FOLDER);
        mController = MessagingController.getInstance(PelvaraOAApplication.getInstance());
        mInflater = getLayoutInflater(savedInstanceState);
        // Stored view mode 2 selects the card layout; any other value selects the normal list.
        blExpandMode = MailPreferenceManager.getInstance().getViewMode() == 2;
        
        // pageSize is a global on the application class, so this sets the batch size for every
        // later load: 5 messages per page in card mode, 20 otherwise.
        PelvaraOAApplication.pageSize = blExpandMode?5:20;
        
		// The star icon is decoded only to measure its width; the raw stream is closed once the
		// bitmap has been built.
		InputStream bitmapStream = getResources().openRawResource(R.drawable.messagelist_star_light);
		Drawable drawable = new BitmapDrawable(bitmapStream);
		Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
		iconWidth = originalBitmap.getWidth();
		Utility.closeQuietly(bitmapStream);
		
		cardPadding = getResources().getDimensionPixelSize(R.dimen.messagelist_card_padding);
		folderListWidth = getResources().getDimensionPixelSize(R.dimen.messagelist_folder_text_width);
		// Sum of two margins, for example 8 px text margin plus 4 px icon margin gives 12 px.
		folderListHorMargin = getResources().getDimensionPixelSize(
						R.dimen.messagelist_folder_text_hor_margin)
						+ getResources().getDimensionPixelSize(
								R.dimen.messagelist_expand_new_icon_hor_margin);		
		wrapperNormalPadding = getResources().getDimensionPixelSize(
				R.dimen.messageview_wrapper_normal_padding);
		wrapperExpandPadding = getResources().getDimensionPixelSize(
				R.dimen.messageview_wrapper_expand_padding);
		
		textHorMargin = getResources().getDimensionPixelSize(2131099894);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	layoutInflater = inflater;
    	// A view from the parent class is used when there is one; otherwise this fragment's own
    	// layout is inflated.
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	if (view == null) {
    		view = inflater.inflate(2130903242, container, false);
    	}
    	mainView = view.findViewById(R.id.main);
    	
    	mPullToRefreshView = ((MessagesListView) view.findViewById(R.id.messages_list));
    	mListView = (QiduoListView<MessageInfoHolder>) mPullToRefreshView.getRefreshableView();
    	mListView.setCacheColorHint(0);
    	mListView.setSelector(GlobalField.themeMode.getId(R.drawable.messagelist_listview_selector));
    	mPullToRefreshView.setBackgroundColor(Color.WHITE);
		// Both ends of the list can be pulled; PullRefreshListener receives the refresh events.
		mPullToRefreshView.setMode(Mode.BOTH);
		mPullToRefreshView.setOnRefreshListener(new PullRefreshListener(this));
    	
		// The footer is added before setAdapter, because older Android list views do not accept
		// footers after an adapter has been set; onItemClick compares taps against this same view.
		mListView.addFooterView(getFooterView(mListView));
		mListView.setInboxScrollListener(this);
    	
    	waitProgressView = view.findViewById(R.id.refresh_wait_progress);
		mListView.setScrollingCacheEnabled(false);

		mListView.setOnItemClickListener(this);

        mAdapter = new MessageListAdapter(this, PelvaraOAApplication.getInstance());
        mListView.setAdapter(mAdapter);
        
        mListView.setRecyclerListener(new RecycleListener(this));

        // The current folder must be resolved here, before checkMail below reads its lastChecked
        // value.
        mActivity.mCurrentFolder = mAdapter.getFolder(mActivity.mFolderName, mActivity.mAccount);
        refreshTopTitle();
        
        emptyView = View.inflate(PelvaraOAApplication.getInstance(), R.layout.pull_to_refresh_empty_view, null);
        emptyTextView = emptyView.findViewById(R.id.content);
        
        
        // Separate pull view shown when the folder has no messages; it only pulls from the top and
        // has its own refresh listener.
        mPullToRefreshEmptyView = ((MessagesListView) view.findViewById(R.id.messages_list_empty));
		mPullToRefreshEmptyView.setEmptyView(emptyView);
        mPullToRefreshEmptyView.setMode(Mode.PULL_FROM_START);
        mPullToRefreshEmptyView.setOnRefreshListener(new RefreshListener(this));
        mPullToRefreshEmptyView.getRefreshableView().setTopBar(null);

        // The listener is registered before checkMail starts the sync, so sync results reach the
        // adapter.
        mController.addListener(mAdapter.mListener);
        
        checkMail(mActivity.mAccount, mActivity.mFolderName);
         
        return view;
    }

    /**
     * Records the destination and stages a batch only when the destination differs from the
     * current folder (ignoring case) and no batch is pending. This method does not call the
     * controller; the no-argument moveMessages performs the transfer.
     */
    private void moveMessages(String folderName, String folderDisplay) {
    	destFolderName = folderName;
    	destFolderDisplayName = folderDisplay;
    	if (!mActivity.mFolderName.equalsIgnoreCase(destFolderName) && messageHolderToMove.size() <= 0) {
    		
    		blMoveEnable = false;
    		
    		// With no checked rows, holders are rebuilt from messages already in messageToMove;
    		// otherwise messageToMove is rebuilt from the checked rows, which are unchecked,
    		// tagged with the destination name, removed from the list and re-sorted.
    		messageHolderToMove = getSelectionFromCheckboxes();
    		if (messageHolderToMove.size() == 0) {
    			for (Message message : messageToMove) {
    				messageHolderToMove.add(mAdapter.getMessage(message));
    			}
    		} else {
    			messageToMove.clear();
    			for (MessageInfoHolder holder : messageHolderToMove) {
    				messageToMove.add(holder.message);
    				mAdapter.getMessage(holder.message).selected = false;
    				mAdapter.getMessage(holder.message).destMovedFolder = destFolderDisplayName;
    			}
    			mHandler.removeMessages(messageHolderToMove);
    			mHandler.sortMessages();
    		}
    	}
    }
    
    /**
     * Load more messages
     */
    final void loadMoreMessage() {
    	// The flag is set before the request is made, so it is already true when results reach the
    	// adapter listener.
    	blLoadMore = true;
    	mController.loadMoreMessages(mActivity.mAccount, mActivity.mFolderName, mAdapter.mListener);
    }
    
	/**
	 * Starts a sync of the folder, then shows the wait spinner if the local store has no messages
	 * and the folder has never been checked (lastChecked 0). If the local count cannot be read,
	 * the MessagingException is ignored and the spinner stays hidden.
	 */
	final void checkMail(Account mAccount, String mFolder) {
		mController.synchronizeMailbox(mAccount, mFolder, mAdapter.mListener, null);
		try {
			if (mActivity.mAccount.getLocalStore().getFolder(mFolder).getMessageCount() == 0 && mActivity.mCurrentFolder.lastChecked == 0)
				showWaitProgress(true);
		} catch (MessagingException e1) {
			// do nothing
		}					
	}
	
	final void showWaitProgress(boolean show) {
		// The spinner and the message list are never shown together, and the empty-folder view is
		// hidden in both cases.
		waitProgressView.setVisibility(show?View.VISIBLE:View.GONE);
		mPullToRefreshView.setVisibility(show?View.GONE:View.VISIBLE);
		mPullToRefreshEmptyView.setVisibility(View.GONE);
	}

	final void showEmptyView() {
		waitProgressView.setVisibility(View.GONE);
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshEmptyView.setVisibility(View.VISIBLE);
	}

    private View getFooterView(ViewGroup parent) {
        // Inflated only on first use and reused after that.
        if (mFooterView == null) {
            mFooterView = mInflater.inflate(R.layout.message_list_item_footer, parent, false);
        }
        return mFooterView;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
    	// Balances the registration made in onResume.
    	LocalBroadcastManager.getInstance(mActivity)
    			.unregisterReceiver(mOfflineDownloadReceive);
		super.onStop();
	}

	@Override
    public void onDestroy() {
		// Detaches the adapter's listener so the controller stops calling into this fragment.
		mController.removeListener(mAdapter.mListener);
		super.onDestroy();
    }
    
	@Override
    public void onResume() {
        super.onResume();
        // A screen width of 0 means the screen parameters have not been measured yet, so the
        // activity measures them now.
        if (GlobalField.screenWidth == 0) {
        	mActivity.resetScreenParams();
        }
        mController.addListener(mAdapter.mListener);
        
        PreferencesManager preferences = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance());
        Account mAccount = getCurrentAccount(preferences);
        Account[] accounts;
        
        // With an empty adapter, the spinner is shown if the folder has nothing stored and has
        // never been checked. Otherwise local messages are listed again, except when this resume
        // follows a delete requested by the message view; with messages already present, only a
        // redraw is needed.
        if (mAdapter.messages.isEmpty()) {
        	try {
        		if (mActivity.mAccount.getLocalStore().getFolder(mActivity.mFolderName).getMessageCount() == 0 && mActivity.mCurrentFolder.lastChecked == 0)
        			showWaitProgress(true);
        		else if (!blDeleteForResult){
        			mController.listLocalMessages(mActivity.mAccount, mActivity.mFolderName, mAdapter.mListener);
        		}		
			} catch (MessagingException e) {
				e.printStackTrace();
			}
        } else {
        	mAdapter.notifyDataSetChanged();
        }
        // The delete flag affects this one resume only.
        blDeleteForResult = false;
        
        // With a single resolved account, its sort type is used and only it is notified; with
        // none, every configured account is notified and sorting falls back to date.
        if (mAccount != null) {
            accounts = new Account[] {mAccount};
            mSortType = mAccount.getSortType();
        } else {
            accounts = preferences.getAccounts();
            mSortType = SortType.SORT_DATE;
        }
        
        for (Account account : accounts) {
        	mController.notifyAccountCancel(mActivity, account);
        }
        
        if (mActivity.mAccount != null && mActivity.mFolderName != null) {
        	mController.getFolderUnreadMessageCount(mActivity.mAccount, mActivity.mFolderName, mAdapter.mListener);
        }
        
    	// Unregistering first keeps repeated resumes from registering the receiver twice;
    	// LocalBroadcastManager ignores a receiver that is not registered.
    	LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mOfflineDownloadReceive);
    	IntentFilter filter = new IntentFilter("com.qiduo.mail.offlinedownload.receiver");
    	LocalBroadcastManager.getInstance(mActivity)
    			.registerReceiver(mOfflineDownloadReceive, filter);
    }
	
	/**
	 * Uses the intent's account only when it carries exactly one id; otherwise falls back to the
	 * activity's account, and returns null when neither is available.
	 */
	private Account getCurrentAccount(PreferencesManager preferences) {
    	Account mAccount = null;
        if (mAccountUuids != null && mAccountUuids.length == 1) {
            mAccount = preferences.getAccount(mAccountUuids[0]);
        } else if (mActivity.mAccount != null) {
        	mAccount = mActivity.mAccount;
        }
        
        return mAccount;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The right toolbar button deletes the checked messages, moving them to the trash folder.
		case R.id.right_button:
			onPreDelete();
			break;
			
		case R.id.refresh_button:
			// The refresh button scrolls back to the first row.
			mListView.setSelection(0);
			break;
			
		case R.id.compose_button:
			MessageComposeWeiboStyle.actionComposeAsWeiboStyle(mActivity, mActivity.mAccount);
			mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_remain);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 36:
				
				// Result from the message view: when its "Delete" extra is true, the shown message
				// is checked and sent down the same delete path as the toolbar button, and the
				// flag stops onResume from listing local messages again.
				MessageReference messagReference = data.getParcelableExtra("MessageReference");
				boolean delete = data.getBooleanExtra("Delete", false);
				if (delete) {
					blDeleteForResult = true;
					setSelected(Collections.singletonList(mAdapter.getMessage(messagReference)), true);
					onPreDelete();
				}
			break;
			}			
		}
		
	}

	/**
	 * Recounts from zero while holding the list's lock; for example, selecting all of 7 holders
	 * gives a count of 7, and clearing all gives 0.
	 */
	public void setAllSelected(boolean isSelected) {
		mSelectedCount = 0;
		synchronized (mAdapter.messages) {
			for (MessageInfoHolder holder : mAdapter.messages) {
				holder.selected = isSelected;
				if (isSelected) {
					mSelectedCount++;
				}
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only holders whose flag actually changes move the count; for example, with a count of 2,
	 * setting A (already checked) and B (unchecked) to true flips only B, giving 3.
	 */
	private void setSelected(List<MessageInfoHolder> holders, boolean newState) {
		for (MessageInfoHolder holder : holders) {
			if (holder.selected != newState) {
				holder.selected = newState;
				mSelectedCount += (newState) ? 1 : -1;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onOpenMessage(MessageInfoHolder holder, MessageListFragment$MessageViewHolder messageViewHolder) {
		
		// Drafts open in the draft editor, the notes folder (compared ignoring case) opens in the
		// note editor, and every other folder opens in the message view, which is told to collapse
		// quotes only for a quoted preview in card mode.
		if (holder.folder.name.equals(holder.message.getFolder().getAccount().getDraftsFolderName())) {
        	MessageComposeWeiboStyle.actionEditDraft(mActivity, holder.message.getFolder().getAccount(), holder.message);
        } else if (holder.folder.name.equalsIgnoreCase(mActivity.mAccount.getNotesFolderName())) {
        	MessageComposeWeiboStyle.actionEditNote(mActivity, holder.message.getFolder().getAccount(), holder.message);
        } else {
        	ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
    		MessageReference ref = holder.message.makeMessageReference();
    		AppLogger.log("Sample-MicroMail", "MessageList sending message " + ref);
    		BubbleMessageView.actionViewForResult(mActivity, ref, messageRefs, mActivity.getIntent().getExtras(),
    								(messageViewHolder.previewTextView.isSetQuote() && blExpandMode));
    		mActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_remain);
        }
        
    	// An unread message is marked read on the holder, on the Message object, through the
    	// controller, and on the adapter's holder for the same message, and the list is then
    	// redrawn.
    	if (!holder.read) {
    		holder.read = true;
    		try {
    			holder.message.setFlag(Flag.SEEN, true);
	    		mController.setFlag(new Message[]{holder.message}, Flag.SEEN, true);
    		} catch (MessagingException e) {
				e.printStackTrace();
			}
    		mAdapter.getMessageInfoHolder(holder.message).read = true;  
    		mAdapter.notifyDataSetChanged();    	
    	}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the footer are ignored; a tapped row's view holder has its expanded state reset.
		if (view != mFooterView) {
			if (view!= null && view.getTag() != null && view.getTag() instanceof MessageListFragment$MessageViewHolder) {
				((MessageListFragment$MessageViewHolder)view.getTag()).hasExpanded = false;
			}
			// The list position is shifted by one to get the adapter index, so the list is taken
			// to have one row ahead of the messages.
			position = position - 1;
			MessageInfoHolder message = (MessageInfoHolder) ((QiduoListItem) mAdapter.getItem(position)).item;
			// In select mode a tap toggles the row's check and records that the user has chosen
			// something; otherwise it opens the message.
			if (blSelectMode) {
				hasChoosed = true;
				setSelected(Collections.singletonList(message), !message.selected);
			} else {
	    		onOpenMessage(message, (MessageListFragment$MessageViewHolder)view.getTag());
			}
		}
	}

	private boolean blDeleteForResult = false;
	private boolean blMoveEnable = true;
	
	/**
	 * Carries out the pending batch: a trash destination deletes the messages, and any other
	 * destination moves them through the controller. Both lists are emptied either way.
	 */
	private void moveMessages() {
		if (messageToMove.size() > 0) {
			mHandler.removeMessages(messageHolderToMove);
			
			if (destFolderName.equals(mActivity.mAccount.getTrashFolderName())) {
				onDelete(messageHolderToMove);
				messageToMove.clear();
				messageHolderToMove.clear();
			} else {
				Message[] messages = messageToMove.toArray(EMPTY_MESSAGE_ARRAY);
				mController.moveMessages(mActivity.mAccount, mActivity.mFolderName, messages, destFolderName, mAdapter.mListener);
				messageToMove.clear();
				messageHolderToMove.clear();
			}
			
			// If checked rows remain and the first one is now above the first visible row, the
			// list scrolls to it and resets the header offset and top bar margin.
			if (getSelectionFromCheckboxes().size() > 0) {
				// Position of selected messages
				MessageInfoHolder string = getSelectionFromCheckboxes().get(0);
				
				int position = mAdapter.messages.indexOf(string);
				
				boolean bl = position < mListView.getFirstVisiblePosition();
				
				if (bl) {
					mListView.setSelection(position);
					mListView.setHeaderOffset((int)getActivity().getResources().getDimension(R.dimen.topbar_height));
					mListView.setTopBarMargin(0);
				}
			}
		}
	}
	
	/**
	 * Puts the staged holders back into the list, re-sorts and redraws, then drops the batch and
	 * allows moves again.
	 */
	private void cancelMove() {
		blMoveEnable = true;
		mHandler.addMessages(messageHolderToMove);
		mHandler.sortMessages();
		mAdapter.notifyDataSetChanged();
		messageToMove.clear();
		messageHolderToMove.clear();
	}
	
	private void refreshTopTitle() {
	}
	
	/**
	 * Empties the list and the attachment task map before loading the folder now set on the
	 * activity.
	 */
	public void openFolder() {
		mListView.setTopBarMargin(0);
		refreshTopTitle();
		synchronized (mAdapter.messages) {
			mAdapter.messages.clear();
		}
		mAdapter.notifyDataSetChanged();
		
		getMessageAttachmentsTasks.clear();
		try {
			mActivity.mCurrentFolder.folder.open(OpenMode.READ_WRITE);
			
			// The star folder is only listed from local storage. Other folders are synced, and are
			// also listed locally first when they have messages stored or have been checked
			// before.
			if (!currentStarFolder()) {
				if (mActivity.mCurrentFolder.lastChecked == 0 && mActivity.mAccount.getLocalStore().getFolder(mActivity.mFolderName).getMessageCount() == 0)
					checkMail(mActivity.mAccount, mActivity.mFolderName);
				else {
					mPullToRefreshEmptyView.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					mController.listLocalMessages(mActivity.mAccount, mActivity.mFolderName, mAdapter.mListener);
					checkMail(mActivity.mAccount, mActivity.mFolderName);
				}
			} else {
				mPullToRefreshEmptyView.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mController.listLocalMessages(mActivity.mAccount, mActivity.mFolderName, mAdapter.mListener);
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		} finally {
			mActivity.mCurrentFolder.folder.close();
			mListView.setSelection(0);
		}
	}
	
	private void onDelete(List<MessageInfoHolder> holders) {
		List<Message> messageList = new ArrayList<Message>();
		
		for (MessageInfoHolder holder : holders) {
			messageList.add(holder.message);
		}
		mHandler.removeMessages(holders);
		Message[] messagesList = messageList.toArray(EMPTY_MESSAGE_ARRAY);
		
		// Deletes through the controller with no listener; the holders were already taken out of
		// the list just above.
		mController.deleteMessages(messagesList, null);
	}

	/**
	 * Stages the checked messages for the trash folder and moves them at once. Nothing happens
	 * while another batch is pending or when nothing is checked.
	 */
	private void onPreDelete() {
		if (messageHolderToMove.size() <= 0) {
			destFolderName = mActivity.mAccount.getTrashFolderName();
			destFolderDisplayName = getResources().getString(R.string.folder_trash);
			messageHolderToMove = getSelectionFromCheckboxes();
			if (messageHolderToMove.size() == 0) {
				return;
			} else {
				messageToMove.clear();
    			for (MessageInfoHolder holder : messageHolderToMove) {
    				messageToMove.add(holder.message);
    				mAdapter.getMessage(holder.message).selected = false;
    				mAdapter.getMessage(holder.message).destMovedFolder = destFolderDisplayName;
    			}
    			mHandler.removeMessages(messageHolderToMove);
    			moveMessages();
			}
		}
	}
	
	final boolean currentStarFolder() {
		// Compares folder names ignoring case.
		return mActivity.mCurrentFolder.folder.getName().equalsIgnoreCase(mActivity.mAccount.getStarFolderName());
	}

    /**
     * Builds a new list under the list's lock, so callers may go on working with the result while
     * the adapter's list changes.
     */
    private List<MessageInfoHolder> getSelectionFromCheckboxes() {
    	List<MessageInfoHolder> selection = new ArrayList<MessageInfoHolder>();
    	synchronized (mAdapter.messages) {
	        for (MessageInfoHolder holder : mAdapter.messages) {
	            if (holder.selected) {
	            	selection.add(holder);
	            }
	        }
	        return selection;
    	}
    }
    
    public boolean isEditMode() {
    	return blSelectMode;
    }
    
    /**
     * True only when something is checked and the user has toggled a row in select mode.
     */
    public boolean isSelectedChanged() {
    	return getSelectionFromCheckboxes().size() > 0 && hasChoosed;
    }
    
    public boolean isSelected() {
    	return getSelectionFromCheckboxes().size() > 0;
    }
    
    public boolean isCardMode() {
    	return blExpandMode;
    }
    
    // Interface implementation
    @Override
    public void setTopMargin(int marginTop) {
    }

	public void onSwipeRightToLeft(MotionEvent e1, MotionEvent e2) {
		
	}

	@Override
	public void scrollMove() {}

	@Override
	public void scrollIdle() {}

	@Override
	public void scrollFling() {}

	public void onDown(MotionEvent e1) {
		messageHolderToMove.size();
	}

	/**
	 * Created with the fragment; registered in onResume and unregistered in onStop.
	 */
	private MessageListFragment$OfflineDownloadReceive mOfflineDownloadReceive = new MessageListFragment$OfflineDownloadReceive(this);

}
