/*
 * Shows the mail attachments stored locally for one account, grouped by message, and lets the user
 * search them, filter them by category, open them, and start or cancel an offline download of the
 * folder. Each reload goes through refreshData. It submits work to a one-thread executor, where
 * initAttachmentsData turns the local store's attachment cursor into MailAttachmentInfoSet groups.
 * Back on the UI thread, those groups replace attachmentsListOfMessage and feed a new
 * AttachmentsAdapter. The messaging listener, the local offline-download receiver and the
 * download-task callbacks reload or redraw the list when stored data changes. A reload reads two
 * inputs: the search text passed to refreshData and the categoryType field set from the filter
 * popup.
 */
package com.pelvara.oa.mail.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MessageHelper;
import com.pelvara.oa.mail.helper.NotificationBuilder;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.mail.store.UnavailableStorageException;
import com.pelvara.oa.mail.utils.AsyncTaskFactory;
import com.pelvara.oa.mail.utils.AsyncTaskFactory.IFDownloadMailCallBack;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.AttachmentViewUtils.Category;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.mail.view.AttachmentsListView;
import com.pelvara.oa.mail.view.AttachmentsView;
import com.pelvara.oa.mail.view.QiduoListAdapter;
import com.pelvara.oa.mail.view.QiduoListView.QiduoListItem;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Activity behind the attachment list. It also handles its own button clicks and is the gesture
 * listener for mGestureDetector, where a rightward swipe or drag closes the screen. It is also the
 * callback the global offline-download task reports to while it runs.
 */
public class AttachmentManagement extends BaseActivity implements OnGestureListener,OnClickListener,OnTouchListener, IFDownloadMailCallBack {
    private static final String TAG = "AttachmentManagement";
    /**
     * Request code passed to startActivityForResult when an attachment is handed to an external
     * viewer through ACTION_VIEW.
     */
    public static final int REQUEST_DELETE_MESSAGE = 36;
    /**
     * Extra keys written by actionHandleAttachmentManagement and read back in onCreate; both sides
     * use these constants, so renaming one side alone would leave the fields null.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_FOLDER_NAME = "folder_name";
    private static final String EXTRA_FOLDER_DISPLAYNAME = "folder_display_name";
    String mFolderName;
    String displayFolderName;
    /**
     * Scratch list that initAttachmentsData fills with groups left without attachments, so they
     * can be removed after iteration instead of while iterating; cleared at the start of each
     * successful pass and only touched on the worker thread.
     */
    private List<MailAttachmentInfoSet> toBeRemoveList = new ArrayList<MailAttachmentInfoSet>();
    Account mAccount;

    /**
     * Bottom padding in pixels given to the last list row so it can scroll clear of the bottom
     * bar; stays 0 until resetTheme sets it, e.g. a 48 px bar and 2 px divider give 48 * 2 + 2 =
     * 98 px.
     */
    int listViewBottomMargin = 0;

    /**
     * Message most recently opened from the list by actionLaunchMessageView; kept as a field after
     * the viewer is started.
     */
    Message previewMessage = null;


    /**
     * A single worker thread, so reloads run one at a time in submission order; refreshData
     * cancels the previous future before submitting, and onDestroy shuts the pool down and nulls
     * the field.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(1);
    /**
     * Future of the reload most recently submitted by refreshData; cancel(true) on it interrupts
     * the worker, which initAttachmentsData polls between rows.
     */
    private Future<?> runnableFuture = null;
    /**
     * Receiver for the offline-download broadcast, registered with LocalBroadcastManager in
     * onResume and unregistered in onStop.
     */
    private OfflineDownloadReceive mOfflineDownloadReceive = new OfflineDownloadReceive();

    /**
     * Groups currently displayed, one per message. refreshData replaces the whole list and
     * attachmentOfMessageUpdated patches single entries. Both run on the UI thread and lock on the
     * list. The adapter wraps these same set objects, so a patched attachmentInfos list appears
     * after notifyDataSetChanged.
     */
    List<MailAttachmentInfoSet> attachmentsListOfMessage = new LinkedList<MailAttachmentInfoSet>();

    /**
     * Starts the screen for an account and folder; only the account UUID is passed, and onCreate
     * resolves it back through PreferencesManager. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance in the task instead of stacking another.
     */
    public static void actionHandleAttachmentManagement(Context context, Account account, String folderName, String displayFolderName) {
        Intent intent = new Intent(context, AttachmentManagement.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        intent.putExtra(EXTRA_FOLDER_DISPLAYNAME, displayFolderName);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_management);
        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = PreferencesManager.getPreferences(this).getAccount(accountUuid);
        mFolderName = getIntent().getStringExtra(EXTRA_FOLDER_NAME);
        displayFolderName = getIntent().getStringExtra(EXTRA_FOLDER_DISPLAYNAME);
        // The detector calls this class's onDown, onFling and onScroll; onTouch is what feeds it
        // events.
        mGestureDetector = new GestureDetector(this, this);
        // initView triggers the first reload, so mAccount and mFolderName must be set before this
        // call.
        initView();
        // Registered here and removed in onDestroy; the listener reloads or patches the list when
        // messages are deleted or their attachments change.
        MessagingController.getInstance(PelvaraOAApplication.getInstance()).addListener(mListener);
        // A download started from an earlier screen may still be running; this activity is
        // attached as its callback so the finish and per-message events reach the current
        // instance.
        if(GlobalField.downloadMailTask != null && GlobalField.downloadMailTask.isTaskRunning()){
            GlobalField.downloadMailTask.setIFDownloadMailCallBack(this);
        }
    }
    private View bottomBar;
    private View mainView;
    EditText mSearchBar;
    ImageView searchDelete;
    private ImageView searchIcon;
    private ImageButton mBtnFilter;
    private ImageButton mBtnSearch;
    ImageButton mBtnDownload;
    PopupWindow mPopupWindow;
    private ListView lvPopupList;

    /**
     * Reapplies theme drawables and colours to every themed view and recomputes the bottom padding
     * of the last row. The download icon shows the running state only while the global download
     * task reports it is running.
     */
    @Override
    public void resetTheme() {
        mSearchBar.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.search_filter_input));
        // Padding is set again after setBackgroundResource because assigning a background drawable
        // can replace the view's padding with the drawable's own.
        mSearchBar.setPadding((int)getResources().getDimension(R.dimen.padding20),0,(int)getResources().getDimension(R.dimen.padding20),0);
        searchIcon.setImageResource(GlobalField.themeMode.getId(R.drawable.search_icon));
        searchDelete.setImageResource(GlobalField.themeMode.getId(R.drawable.search_delete));
        mainView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.background_color)));
        listView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.background_color)));
        mBtnFilter.setImageResource(GlobalField.themeMode.getId(R.drawable.attachment_filter_icon));
        mBtnSearch.setImageResource(GlobalField.themeMode.getId(R.drawable.attachment_search_icon));

        // The adapter is null until the first reload has finished and posted its results.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        if(GlobalField.downloadMailTask != null && GlobalField.downloadMailTask.isTaskRunning()){
            mBtnDownload.setImageResource(GlobalField.themeMode.getId(R.drawable.download_icon_start));
        }else{
            mBtnDownload.setImageResource(GlobalField.themeMode.getId(R.drawable.download_icon_pass));
        }
        bottomBar.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.attachment_list_bottom_bg));
        // Two bar heights plus one divider, in pixels; AttachmentsAdapter.getView applies it to
        // the last row only.
        listViewBottomMargin = getResources().getDimensionPixelSize(R.dimen.attachmentbottombarheight) * 2 + getResources().getDimensionPixelSize(R.dimen.attachment_list_divider_thickness);
    }

    /**
     * Binds views and listeners and starts the first load. refreshData only queues work, so the
     * buttons found after it are bound before its results arrive on the UI thread.
     */
    private void initView() {
        bottomBar = findViewById(R.id.bottom_bar);
        searchDelete = findViewById(R.id.search_delete);// 清空搜索框
        mainView = findViewById(R.id.main_view);
        listView = findViewById(R.id.list);
        mSearchBar = findViewById(R.id.mSearchBar);
        searchIcon = findViewById(R.id.search_icon);
        mSearchBar.setOnFocusChangeListener(onSearchBarFocus);
        mSearchBar.addTextChangedListener(searchWatcher);
        // First load with no search text and the default category TYPE_ALL.
        refreshData(null);

        // Labels for the filter popup; CategoryAdapter's row count equals this array's length, and
        // the position-to-category switch in iniPopupWindow expects rows in that order.
        categoryStrings = getResources().getStringArray(R.array.attachment_filter_menu);
        mBtnFilter = findViewById(R.id.btn_filter);
        mBtnSearch = findViewById(R.id.btn_search);
        mBtnDownload = findViewById(R.id.btn_download);

        mBtnFilter.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        // Clearing the text fires searchWatcher, which hides this icon and reloads with no search
        // filter.
        searchDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBar.setText("");
            }
        });
    }


    /**
     * List showing one row per message group with a header for each; rebound to a fresh adapter on
     * each reload.
     */
    AttachmentsListView listView;

    /**
     * Row view cache stored in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class AttachmentViewHolder{
        public TextView subjectView;
        public TextView previewView;
        public AttachmentsView attachments;
        public View divideLine;
    }

    /**
     * Adapter over MailAttachmentInfoSet items wrapped in QiduoListItem; each row shows a
     * message's subject, preview and attachments, and getHeaderView/getHeaderId give it a date and
     * sender header.
     */
    class AttachmentsAdapter extends QiduoListAdapter<MailAttachmentInfoSet> {

        public AttachmentsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout rootView = null;
            if (convertView != null) {
                rootView = (LinearLayout) convertView;
            } else {
                rootView = (LinearLayout) View.inflate(AttachmentManagement.this, R.layout.display_message_list_item, null);
            }
            rootView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionLaunchMessageView(position);
                }
            });
            // The background is reset on each bind so recycled rows follow the current theme.
            rootView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.choose_item_pitch_on));
            // A null tag means the row was just inflated and its child views are not cached yet.
            AttachmentViewHolder holder = (AttachmentViewHolder) rootView.getTag();
            if (holder == null) {
                holder = new AttachmentViewHolder();
                holder.subjectView = (TextView) rootView.findViewById(R.id.mail_subject);
                holder.previewView = (TextView) rootView.findViewById(R.id.mail_preview);
                holder.divideLine = rootView.findViewById(R.id.mail_divide_line);
                holder.attachments = (AttachmentsView) rootView.findViewById(R.id.attachments);
                rootView.setTag(holder);
            }
            holder.subjectView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.contact_list_title_color)));
            holder.previewView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.contact_list_right_letter_color)));
            holder.divideLine.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.setting_list_divider));

            holder.previewView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionLaunchMessageView(position);
                }
            });
            holder.subjectView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionLaunchMessageView(position);
                }
            });
            // Each QiduoListItem wraps a MailAttachmentInfoSet; a null item leaves the row's text
            // and attachments from its previous binding.
            MailAttachmentInfoSet set = getItem(position).item;
            if (set != null) {
                holder.subjectView.setText(set.mailSubject);
                holder.previewView.setText(set.mailContent);
                // Visibility is first set from emptiness alone; the branch below can hide the
                // subject further.
                holder.subjectView.setVisibility(StringUtils.isNullOrEmpty(set.mailSubject) ? View.GONE : View.VISIBLE);
                holder.previewView.setVisibility(StringUtils.isNullOrEmpty(set.mailContent) ? View.GONE : View.VISIBLE);
                // hide the subject when the preview already starts with it
                if(StringUtils.isNullOrEmpty(set.mailSubject)){
                    holder.subjectView.setVisibility(View.GONE);
                }else if(!StringUtils.isNullOrEmpty(set.mailContent) && set.mailContent.startsWith(set.mailSubject)){
                    holder.subjectView.setVisibility(View.GONE);
                }

                // The attachments view gets the account UUID and the activity's click listener, so
                // taps on an attachment reach onAttachmentChoose or showPhotoAttachment.
                holder.attachments.setData(set,mAccount.getUuid(), listener);
            }

            // Only the last row gets the extra bottom padding; other rows are reset to zero
            // because recycled rows may still carry it.
            if(position == getCount() -1){
                rootView.setPadding(0, 0, 0, listViewBottomMargin);
            }else{
                rootView.setPadding(0, 0, 0, 0);
            }
            return rootView;
        }

        /**
         * Reloads the message from the local store by id. When it exists, it opens
         * BubbleMessageView for that single message with an empty reference list and this
         * activity's intent extras. When the message is gone, it reloads the list through the
         * messageDeleted path. Storage and messaging errors are only printed.
         */
        protected void actionLaunchMessageView(int position) {
            ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
            try {
                Message message = mAccount.getLocalStore().getMessageById(getItem(position).item.messageid);
                if(message != null){
                    previewMessage = message;
                    MessageReference ref = message.makeMessageReference();
                    // messageRefs is passed empty, so the viewer receives only this one reference.
                    BubbleMessageView.actionViewForResult(AttachmentManagement.this, ref, messageRefs, getIntent().getExtras(), false);
                }else{
                    // messageDeleted ignores its arguments, so passing nulls still reloads the
                    // list with the current search text.
                    mListener.messageDeleted(null, null, null);
                }
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(convertView == null){
                convertView = inflater.inflate(R.layout.display_message_list_item_header, parent, false);
            }
            convertView.findViewById(R.id.header_body).setBackgroundDrawable(
                    PelvaraOAApplication.getInstance().getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.setting_item_header)));
            TextView dateView = convertView.findViewById(R.id.date);
            TextView nameView = convertView.findViewById(R.id.sender);
            convertView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.background_color)));
            dateView.setText(getItem(position).item.stringDate);
            nameView.setText(getItem(position).item.from);
            dateView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.contact_list_head_text_color)));
            nameView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.contact_list_head_text_color)));

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return getItem(position).item.messageid;
        }

    }

    /**
     * Reacts to controller events. A deletion in any account or folder triggers a full reload that
     * keeps the current search text. An attachment update for this account patches the matching
     * group in place.
     */
    MessagingListener mListener = new MessagingListener() {

        @Override
        public void messageDeleted(Account account, String folder, Message message) {
            if(StringUtils.isNullOrEmpty(mSearchBar.getText().toString())){
                refreshData(null);
            }else{
                refreshData(mSearchBar.getText().toString());
            }
        }

        @Override
        public void attachmentOfMessageUpdated(Account account, String folderName, String messageUid, final Message message, final List<MailAttachmentInfo> attachments) {
            if (mAccount.equals(account)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LocalStore.LocalMessage localMessage = (LocalStore.LocalMessage) message;
                        synchronized (attachmentsListOfMessage) {
                            for (MailAttachmentInfoSet set : attachmentsListOfMessage) {
                                if (set.messageid == localMessage.getId()) {
                                    set.attachmentInfos.clear();
                                    set.attachmentInfos.addAll(attachments);
                                    break;
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    };

    /**
     * Handles taps on single attachments. Each attachment's file path comes from
     * Util.uniqueAttachmentName, built from the account UUID, file name, message id and attachment
     * id. Opening an attachment also marks its message as seen.
     */
    IFAttachmentItemClickListener listener = new IFAttachmentItemClickListener() {

        @Override
        public void onAttachmentChoose(MailAttachmentInfo attachmentInfo) {
            // The file URI is built from the same path scheme showPhotoAttachment uses, so both
            // handlers look for the same downloaded files.
            Uri subfile = Uri.fromFile(new File(Util.uniqueAttachmentName(mAccount.getUuid(), attachmentInfo.name, attachmentInfo.messageID, attachmentInfo.attachmentID)));
            AppLogger.info("Example-MicroMail", subfile.getPath());
            Intent i = new Intent(Intent.ACTION_VIEW);
            // MIME type comes only from the file extension; it is also what the error toast shows
            // when no viewer accepts the intent.
            String fileMimeType = MimeUtility.getMimeTypeByExtension(attachmentInfo.name);
            i.setDataAndType(subfile, fileMimeType);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Archives go to the in-app FileBrowser rather than an external app, e.g.
            // "report.final.ZIP" gives postfix "ZIP", which matches case-insensitively; a name
            // with no dot skips this check.
            int lastDotIndex = attachmentInfo.name.lastIndexOf(".");
            if (lastDotIndex != -1) {
                String postfix = attachmentInfo.name.substring(lastDotIndex + 1);
                if ("zip".equalsIgnoreCase(postfix) || "rar".equalsIgnoreCase(postfix)) {
                    FileBrowser.resetReadListener();
                    FileBrowser.setZipFilePath(subfile.getPath());
                    FileBrowser.actionFileBrower(AttachmentManagement.this, subfile.getPath(), mAccount.getUuid());
                    broadcastFlagSeen(attachmentInfo.messageID);
                    return;
                }
            }
            // startActivityForResult throws when no installed app handles the intent; the catch
            // logs it and shows a toast with the MIME type, and the message is then not marked
            // seen.
            try {
                AttachmentManagement.this.startActivityForResult(i, REQUEST_DELETE_MESSAGE);
                broadcastFlagSeen(attachmentInfo.messageID);
            } catch (Exception e) {
                AppLogger.error("Example-MicroMail", "Could not display attachment of type " + fileMimeType, e);
                Toast.makeText(PelvaraOAApplication.getInstance(), PelvaraOAApplication.getInstance().getString(R.string.message_view_display_attachment_toast, fileMimeType),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Marks the message SEEN through MessagingController and sends a broadcast announcing the
        // click. Any exception is swallowed, including the one thrown when the message is no
        // longer in the local store, so the attachment still opens either way.
        private void broadcastFlagSeen(long messageId) {
            try {
                LocalStore.LocalMessage message = mAccount.getLocalStore().getMessageById(messageId);
                MessagingController.getInstance(PelvaraOAApplication.getInstance()).setFlag(mAccount, message.getFolder().getName(), message.getUid(), Flag.SEEN, true);
                // Sent with the context's sendBroadcast, not LocalBroadcastManager, unlike the
                // offline-download action this screen listens for.
                Intent intent = new Intent("com.qiduo.mail.ACTION_BUBBLE_CLICK");
                sendBroadcast(intent);
            } catch (Exception e) {
            }
        }

        @Override
        public void showPhotoAttachment(MailAttachmentInfoSet attachmentInfoSet, MailAttachmentInfo attachmentInfo) {
            File mailfile = new File(Util.uniqueAttachmentName(mAccount.getUuid(), attachmentInfo.name, attachmentInfo.messageID, attachmentInfo.attachmentID));
            ArrayList<Uri> pathList = new ArrayList<Uri>();
            ArrayList<String> mailNames = new ArrayList<String>();
            for(MailAttachmentInfo info : attachmentInfoSet.attachmentInfos){
                File file = new File(Util.uniqueAttachmentName(mAccount.getUuid(), info.name, info.messageID, info.attachmentID));
                // The extension is taken from the generated file name; with no dot, lastIndexOf is
                // -1 and substring(0) returns the whole name, e.g. "photo" is tested as "photo".
                String fileType = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                if(Util.isAttachmentPic(fileType)){
                    if(file.exists()){
                        pathList.add(Uri.fromFile(file));
                        mailNames.add(info.name);
                    }
                }
            }
            ViewPagerActivity.actionLaunchViewPager(AttachmentManagement.this, pathList, mailNames, pathList.indexOf(Uri.fromFile(mailfile)));
            broadcastFlagSeen(attachmentInfo.messageID);
        }
    };
    AttachmentsAdapter mAdapter;
    String[] categoryStrings;
    /**
     * Category filter read by canBeAdded during each reload; TYPE_ALL keeps every attachment.
     */
    AttachmentViewUtils.Category categoryType = Category.TYPE_ALL;
    /**
     * Popup row index last chosen; CategoryAdapter highlights this row.
     */
    int currentPosition = 0;

    /**
     * Hides the keyboard whenever the search bar loses focus.
     */
    private View.OnFocusChangeListener onSearchBarFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                ViewUtils.hideIME(AttachmentManagement.this, mSearchBar);
            }
        }
    };
    /**
     * Reloads after every edit. Empty text reloads with no filter and hides the clear icon; any
     * other text is used as the query. Since refreshData cancels the reload still running, each
     * keystroke supersedes the query before it.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable ed) {
            if(StringUtils.isNullOrEmpty(ed.toString())){
                searchDelete.setVisibility(View.GONE);
                refreshData(null);
            }else{
                searchDelete.setVisibility(View.VISIBLE);
                refreshData(ed.toString());
            }
        }


    };
    /**
     * Only used to dismiss the filter popup after a delay; handleMessage adds nothing to the
     * default.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        iniPopupWindow();
        IntentFilter intentFilter = new IntentFilter("com.qiduo.mail.offlinedownload.receiver");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfflineDownloadReceive);
        LocalBroadcastManager.getInstance(this).registerReceiver(mOfflineDownloadReceive, intentFilter);
    }

    /**
     * Redraws the list when the offline download finishes a message of this account and folder
     * that is on screen. Rows off screen are redrawn when they are next bound, so nothing else is
     * needed for them.
     */
    class OfflineDownloadReceive extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction().equals("com.qiduo.mail.offlinedownload.receiver")){
                String email = intent.getExtras().getString("EmailKey");
                String folderName = intent.getExtras().getString("FolderName");
                // The broadcast must carry the same email as this account and the same folder
                // name; events for other folders are ignored.
                if(mAccount.getEmail().equals(email) && mFolderName.equals(folderName)){
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    long messageid  = intent.getExtras().getLong("MessageID");
                    int currentPosition = firstVisiblePosition;
                    // Both positions must be valid; the loop then walks only the visible range and
                    // stops at the first match, since one redraw covers every row.
                    if(firstVisiblePosition != -1 && lastVisiblePosition != -1){
                        // refresh only if the downloaded message is currently visible
                        while(currentPosition <= lastVisiblePosition){
                            try{
                                // A null adapter or a position past its items throws here; the
                                // exception is logged and the walk continues with the next
                                // position.
                                MailAttachmentInfoSet info = mAdapter.getItem(currentPosition).item;
                                if(info != null && info.messageid == messageid){
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }catch(Exception e){
                                QdLogger.v(TAG, "offline download onreceive exception : " + e);
                            }
                            currentPosition ++;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfflineDownloadReceive);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessagingController.getInstance(PelvaraOAApplication.getInstance()).removeListener(mListener);
        if(GlobalField.downloadMailTask != null){
            GlobalField.downloadMailTask.removeIFDownloadMailCallBack();
        }
        if (runnableFuture != null) {
            runnableFuture.cancel(true);
            runnableFuture = null;
        }
        if (threadPool != null) {
            threadPool.shutdown();
            threadPool = null;
        }
    }

    /**
     * Reloads the list with an optional search string; null or empty means no search filter. The
     * query runs on the worker thread. Results are applied on the UI thread only if
     * initAttachmentsData succeeded and the worker was not interrupted, and a new adapter replaces
     * the old one each time.
     */
    public void refreshData(final String value) {
        // Cancelling with interrupt makes the earlier query stop at its next interrupt check and
        // return false, so its results are discarded.
        if (runnableFuture != null) {
            runnableFuture.cancel(true);
            runnableFuture = null;
        }
        runnableFuture = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                final LinkedList<MailAttachmentInfoSet> list = new LinkedList<MailAttachmentInfoSet>();
                try {
                    // Storage errors are printed and the list is left as it was.
                    if (initAttachmentsData(value, list) && !Thread.currentThread().isInterrupted()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Same lock as attachmentOfMessageUpdated, so a patch never sees
                                // the list half replaced.
                                synchronized (attachmentsListOfMessage) {
                                    attachmentsListOfMessage.clear();
                                    attachmentsListOfMessage.addAll(list);
                                }
                                // The adapter is built from the local list, not from
                                // attachmentsListOfMessage, and gets the application context.
                                mAdapter = new AttachmentsAdapter(PelvaraOAApplication.getInstance());
                                for (MailAttachmentInfoSet set : list) {
                                    mAdapter.add(new QiduoListItem<MailAttachmentInfoSet>(set));
                                }
                                listView.setAdapter(mAdapter);
                            }
                        });

                    }
                } catch (UnavailableStorageException e) {
                    e.printStackTrace();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fills the given list with one group per message. Columns 0, 1, 2, 4 and 5 supply the
     * attachment id, name, size, message id and date. Column 6 holds packed addresses, and columns
     * 7 and 8 the mail content and subject. It returns false when interrupted, and the caller then
     * discards the list. A null cursor returns true with the list left empty.
     */
    final boolean initAttachmentsData(String value, List<MailAttachmentInfoSet> attachmentInfoSetList) throws UnavailableStorageException {
        if(Thread.currentThread().isInterrupted()){
            return false;
        }
        boolean success = true ;
        LocalStore ls = LocalStore.getLocalInstance(mAccount, PelvaraOAApplication.getInstance());
        Cursor cursor = ls.getAttachmentCursor();
        // No cursor gives an empty result, which the caller still shows as an empty list.
        if (cursor == null) {
            return true;
        } else if (Thread.currentThread().isInterrupted()) {
            // Interrupted between the query and the first row: no rows are read, but the finally
            // block still closes the cursor.
            success = false;

        }
        // keeps the last sender when a row has no address
        Address address = null;
        try {
        if (success && cursor.moveToFirst()) {
            do {
                // only rows with an empty column 9 are listed
                if(!StringUtils.isNullOrEmpty(cursor.getString(9))){
                    continue;
                }

                MailAttachmentInfo attachmentInfo = new MailAttachmentInfo();
                attachmentInfo.attachmentID = cursor.getLong(0);
                // The stored name is unfolded and decoded first, so the type and category below
                // are derived from the readable name.
                attachmentInfo.name = MimeUtility.decode(MimeUtility.unfold(cursor.getString(1)));
                attachmentInfo.type = AttachmentViewUtils.getFileType(attachmentInfo.name);
                attachmentInfo.category = AttachmentViewUtils.getCategory(attachmentInfo.type);
                attachmentInfo.size = cursor.getInt(2);
                attachmentInfo.messageID = cursor.getLong(4);
                // Only the first unpacked address is used as the sender.
                Address[] addresses = Address.unpack(cursor.getString(6));
                if (addresses.length > 0) {
                    address = addresses[0];
                }
                String mailContent = cursor.getString(7);
                String mailSubject = cursor.getString(8);
                long date = cursor.getLong(5);
                // A row stays when the query is empty, when the name contains it, or when the
                // sender's personal name or address contains it. Every comparison is
                // case-insensitive through Locale.US lowercasing. For example "inv" keeps
                // "Invoice.pdf", and it keeps any attachment from "Invoice Team". A row with a
                // null name passes this test.
                if (!StringUtils.isNullOrEmpty(value) && attachmentInfo.name != null && !attachmentInfo.name.toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US))
                        && !(address != null && address.getPersonal() != null && address.getPersonal().toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US))) && !(address != null && address.getAddress().toLowerCase(Locale.US).contains(value.toLowerCase(Locale.US)))) {
                    continue;
                }
                String datePattern = "yyyy-MM-dd";
                // Header date as yyyy-MM-dd; java.sql.Date is used here only as a Date holding the
                // millisecond value.
                String stringDate = MessageHelper.getInstance(PelvaraOAApplication.getInstance()).formatDate(new Date(date), datePattern);

                // Finds or creates the group for this message by a linear scan, so all attachments
                // of one message end up in one group.
                MailAttachmentInfoSet attachmentInfoSet = getAttachmentInfoSet(attachmentInfo.messageID,attachmentInfoSetList);
                // Message fields are rewritten for every row of the same message, so the last row
                // read for that message wins.
                attachmentInfoSet.stringDate = stringDate;
                attachmentInfoSet.date = new java.util.Date(date);
                attachmentInfoSet.from = address != null ? address.getPersonal() : null;
                attachmentInfoSet.mailContent = mailContent;
                attachmentInfoSet.mailSubject = mailSubject;

                // The category filter drops only the attachment; the group already exists and is
                // removed after the loop if it ends up empty.
                if (canBeAdded(attachmentInfo)) {
                    attachmentInfoSet.attachmentInfos.add(attachmentInfo);
                }

                // Checked after each row so a superseded reload stops early; the break skips
                // sorting and returns false.
                if(Thread.currentThread().isInterrupted()){
                    success =  false;
                    break;
                }
            } while (cursor.moveToNext());
        }
        } finally {
            // Reached after the last row, after an interrupt break and after an exception alike,
            // so the cursor is closed on every path.
            Utility.closeQuietly(cursor);
        }
        // Sorting uses the natural order of MailAttachmentInfoSet. Groups with no attachments are
        // removed, e.g. a message whose only attachment is a PDF while the filter is pictures.
        if (success) {
            Collections.sort(attachmentInfoSetList);
            toBeRemoveList.clear();
            for (MailAttachmentInfoSet removeSet : attachmentInfoSetList) {
                if (removeSet.attachmentInfos.size() == 0) {
                    toBeRemoveList.add(removeSet);
                }
            }
            for (MailAttachmentInfoSet removeSet : toBeRemoveList) {
                attachmentInfoSetList.remove(removeSet);
            }
        }
        return success;
    }

    /**
     * True when the filter is TYPE_ALL or the attachment's category, recomputed from its type,
     * equals the chosen one.
     */
    private boolean canBeAdded(MailAttachmentInfo attachmentInfo) {
        Category category = AttachmentViewUtils.getCategory(attachmentInfo.type);
        return categoryType == Category.TYPE_ALL || category == categoryType;
    }

    /**
     * Returns the group for messageId, creating it and adding it to the end of the list when
     * absent; new groups carry this screen's account.
     */
    private MailAttachmentInfoSet getAttachmentInfoSet(long messageId,List<MailAttachmentInfoSet> list) {
        for (MailAttachmentInfoSet set : list) {
            if (set.messageid == messageId) {
                return set;
            }
        }
        MailAttachmentInfoSet set = new MailAttachmentInfoSet(messageId);
        set.mAccount = mAccount;
        list.add(set);
        return set;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Focuses the search bar, opens the keyboard and scrolls the list back to the top.
                mSearchBar.requestFocus();
                mSearchBar.performClick();
                ViewUtils.showIME(PelvaraOAApplication.getInstance(), mSearchBar);
                listView.setSelection(0);
                break;
            case R.id.btn_download:
                mBtnDownload.setImageResource(GlobalField.themeMode.getId(R.drawable.download_icon_start));
                // No task or a finished task starts a new download: directly on Wi-Fi, otherwise
                // after the user confirms in a dialog. A running task is cancelled instead, and
                // cancelDownload then resets the icon set above.
                if(GlobalField.downloadMailTask == null || (!GlobalField.downloadMailTask.isTaskRunning())){
                    mBtnDownload.setImageResource(GlobalField.themeMode.getId(R.drawable.download_icon_start));
                    if(Util.isCurrentWifiActive()){
                        // This activity is passed as the download callback, so
                        // downloadMailFinished and oneMessageDownloadFinished come back here.
                        AsyncTaskFactory.getInstance().addDownloadMailsTask(this, mAccount.getUuid(), mFolderName, displayFolderName,this);
                    }else{
                        new AlertDialog.Builder(this)
                        .setTitle(R.string.mail_offline_download_dialog_title)
                        .setMessage(R.string.mail_offline_download_dialog_content)
                        .setPositiveButton(R.string.mail_offline_download_dialog_item1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AsyncTaskFactory.getInstance().addDownloadMailsTask(AttachmentManagement.this, mAccount.getUuid(), mFolderName, displayFolderName,AttachmentManagement.this);
                            }
                        })
                        .setNegativeButton(R.string.mail_offline_download_dialog_item2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();

                    }
                }else{
                    cancelDownload();
                }
                break;
            case R.id.btn_filter:
                // Toggles the filter popup, placing it at the bottom right just above the bottom
                // bar. The y offset is the mainView height minus the bar's top plus 5, e.g. height
                // 1000 and bar top 900 put it 105 px above the bottom edge.
                if(!mPopupWindow.isShowing()){
                    iniPopupWindow();
                    mPopupWindow.showAtLocation(mainView, Gravity.BOTTOM | Gravity.RIGHT, (int)getResources().getDimension(R.dimen.rightsize), mainView.getHeight() - bottomBar.getTop() + 5);
                }else{
                    mPopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     *  取消正在进行的下载任务
     */
    private void cancelDownload(){
        if(GlobalField.downloadMailTask != null){
            GlobalField.downloadMailTask.cancelTask();
            GlobalField.downloadMailTask.removeIFDownloadMailCallBack();
        }
        mBtnDownload.setImageResource(GlobalField.themeMode.getId(R.drawable.download_icon_pass));
        notifiCancel();
    }

    /**
     *  取消下载任务时显示的通知
     */
    private void notifiCancel(){
        NotificationManager mNotificationMgr = (NotificationManager) PelvaraOAApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
        NotificationBuilder builder = NotificationBuilder.createInstance(PelvaraOAApplication.getInstance());
        builder.setSmallIcon(R.drawable.download_cancel_small_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setTicker(PelvaraOAApplication.getInstance().getResources().getString(R.string.mail_offline_download_cancel_state));
        builder.setAutoCancel(true);
        Intent intent = MessageListActivity.actionHandleFolderIntent(PelvaraOAApplication.getInstance(),mAccount,mFolderName);
        // Request code 0 and flags 0 on the PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(PelvaraOAApplication.getInstance(), 0, intent, 0));
        mNotificationMgr.notify(1, builder.getNotification());
        mNotificationMgr.cancel(1);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        mLastOnDownEvent = e;
        return false;
    }
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (event1 == null) {
            event1 = mLastOnDownEvent;
        }
        if (event1 == null || event2 == null)
            return false;
        int SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY_DIP
                * getResources().getDisplayMetrics().density + 0.5f);
        int SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH_DIP
                * getResources().getDisplayMetrics().density + 0.5f);
        final float deltaX = (event2.getX() - event1.getX());
        final float deltaY = (event2.getY() - event1.getY());
        final int distance = (int) Math.abs(deltaY * 4);
        try {
            // Debug-only logging of the old and new swipe tests; float division by a zero deltaY
            // yields infinity rather than throwing.
            if (PelvaraOAApplication.DEBUG) {
                boolean movedAcross = Math.abs(deltaX) > Math .abs(deltaY * 4);
                boolean steadyHand = Math.abs(deltaX / deltaY) > 2;
                AppLogger.debug("Example-MicroMail", String.format( "Old swipe algorithm: movedAcross=%s steadyHand=%s result=%s",
                        movedAcross, steadyHand, movedAcross && steadyHand));
                AppLogger.debug("Example-MicroMail", String.format(
                        "New swipe algorithm: deltaX=%.2f deltaY=%.2f minDistance=%d velocity=%.2f (min=%d)",
                        deltaX, deltaY, distance, velocityX, SWIPE_THRESHOLD_VELOCITY));
            }

            if (Math.abs(deltaY) > SWIPE_MAX_OFF_PATH) {
                AppLogger.debug("Example-MicroMail", "New swipe algorithm: Swipe too far off horizontal path." );
                return false;
            }
            if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                AppLogger.debug("Example-MicroMail", "New swipe algorithm: Swipe too slow." );
                return false;
            }

            // A leftward swipe only marks the second event cancelled; every branch returns false,
            // so the event is never reported as consumed.
            if(deltaX < distance * -1){
                event2.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
            else if (deltaX > distance) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                event2.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }else{
                AppLogger.debug("Example-MicroMail", "New swipe algorithm: Swipe did not meet minimum distance requirements." );
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null) {
            e1 = mLastOnDownEvent;
        }
        if (e1 == null)
            return false;
        int SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH_DIP
                * getResources().getDisplayMetrics().density + 0.5f);
        final int distance = (int) Math.abs((e2.getY() - e1.getY()) * 4);
        boolean result = false;
        if((e2.getX() - e1.getX()) > SWIPE_MAX_OFF_PATH){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            result =  true;
        }
        return result;
    }
    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected MotionEvent mLastOnDownEvent = null;
    /**
     * Swipe limits in dp, converted to pixels with the display density each time a gesture is
     * measured.
     */
    private static final float SWIPE_MAX_OFF_PATH_DIP = 150;
    /**
     * Minimum Velocity Allowed For A Swipe
     */
    private static final float SWIPE_THRESHOLD_VELOCITY_DIP = 265;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void downloadMailFinished() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mBtnDownload.setImageResource(GlobalField.themeMode.getId(R.drawable.download_icon_pass));

            }
        });

    }

    @Override
    public void oneMessageDownloadFinished() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Builds a new filter popup each time it is called (on resume and when opened). Row positions
     * 0 to 6 map to categories in the order of categoryStrings, and any other position maps to
     * TYPE_OTHER.
     */
    private void iniPopupWindow() {
        View popupWindowView = View.inflate(PelvaraOAApplication.getInstance(), R.layout.mailbox_choice_popupwindow_layout, null);

        popupWindowView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.choice_pitch_on_item_out));

        lvPopupList = popupWindowView.findViewById(R.id.lv_popup_list);

        lvPopupList.setDivider(getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.listview_divider)));

        lvPopupList.setAdapter(new CategoryAdapter());

        lvPopupList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the reload so CategoryAdapter highlights the chosen row the next
                // time the popup is built.
                currentPosition = position;
                switch (position) {
                    case 0:
                        categoryType = Category.TYPE_ALL;
                        break;
                    case 1:
                        categoryType = Category.TYPE_DOCUMENT;
                        break;
                    case 2:
                        categoryType = Category.TYPE_PIC;
                        break;
                    case 3:
                        categoryType = Category.TYPE_COMPRESSED_PACKAGE;
                        break;
                    case 4:
                        categoryType = Category.TYPE_AUDIO;
                        break;
                    case 5:
                        categoryType = Category.TYPE_VEDIO;
                        break;
                    case 6:
                        categoryType = Category.TYPE_OTHER;
                        break;

                    default:
                        categoryType = Category.TYPE_OTHER;
                        break;
                }


                // Reloads with no search text, even if the search bar still shows a query, then
                // dismisses the popup 300 ms later through mHandler.
                refreshData(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                }, 300);
            }
        });

        // Width comes from a dimension resource and height wraps the list.
        mPopupWindow = new PopupWindow(popupWindowView, (int)getResources().getDimension(R.dimen.popup_width), LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.attachment_popupwindow_background)));
        // 设置点击窗口外边窗口消失
        mPopupWindow.setFocusable(true);

        // Together with the background drawable and focusable flag, this lets a touch outside the
        // popup dismiss it.
        mPopupWindow.setOutsideTouchable(true);

    }

    /**
     * Lists the category labels from categoryStrings; item and id are both the position, which the
     * item click handler maps to a category.
     */
    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categoryStrings.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = View.inflate(PelvaraOAApplication.getInstance(), R.layout.mail_choise_popupwindow_listitem, null);
            } else {
                view = convertView;
            }
            TextView tv = view.findViewById(R.id.tv_attachment_item);

            tv.setText(categoryStrings[position]);

            ((TextView)view.findViewById(R.id.tv_attachment_item)).setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_choice_popup_items)));

            // Only the row matching currentPosition, the last chosen filter, is drawn orange.
            if(currentPosition ==position){
                ((TextView)view.findViewById(R.id.tv_attachment_item)).setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.orange_color)));
            }

            return view;
        }

    }
}
