/*
 * Backs the mail message list by keeping MessageInfoHolder rows in a synchronized list and
 * building a row view for each of them. Messaging callbacks come in through mListener and are
 * moved to the UI thread when they change rows. They then pass through addOrUpdateMessages, which
 * creates or refreshes holders and hands adding, removing and sorting to fragment.mHandler.
 * getView recycles and themes each row, and bindView then lays it out for expand or normal mode,
 * hiding status icons until the sender name fits. In expand mode attachment thumbnails are loaded
 * by a background task per message, tracked in fragment.getMessageAttachmentsTasks, and
 * renderAttachments walks a message's part tree to collect them.
 */
package com.pelvara.oa.mail.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.ActivityListener;
import com.pelvara.oa.mail.activity.FolderInfoHolder;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.activity.MessageReference;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MessageHelper;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalFolder;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.view.CustomAttachmentImageViews;
import com.pelvara.oa.mail.view.EllipsizingTextView;
import com.pelvara.oa.mail.view.ImageCheckbox;
import com.pelvara.oa.mail.view.QiduoListAdapter;
import com.pelvara.oa.mail.view.QiduoListView;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Reads its mode flags, sizes, handler and thread pool from the owning MessageListFragment, so
 * that fragment must be fully set up before any row is bound or any callback arrives.
 */
class MessageListAdapter extends QiduoListAdapter<MessageInfoHolder> {

    /**
     * Wrapped with Collections.synchronizedList, so single calls are locked, but any iteration
     * must hold the list's own lock, as getMessage and getMessageInfoHolder do.
     */
    final List<MessageInfoHolder> messages = Collections.synchronizedList(new ArrayList<MessageInfoHolder>());

    /**
     * Scratch values that bindView overwrites on every call; nothing is carried between binds.
     */
    private int padding_t, padding_v, padding_h, padding_b;

    /**
     * Set to true by notifyDataSetChanged and set back to false in getView once an expand-mode
     * pass reaches the row before the last visible one. While it is false, getView resets
     * holder.hasExpanded, so a recycled row starts collapsed.
     */
    private boolean isNotifyDataSetChange = false;

    MessageListAdapter(MessageListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the last visible row before the refresh, so that getView can tell when this
        // refresh pass has reached the end of the visible rows.
        if (fragment.blExpandMode) {
            fragment.lastVisiblePosition = fragment.mListView.getLastVisiblePosition();
        }
        isNotifyDataSetChange = true;
        super.notifyDataSetChanged();
    }

    @Override
    public void setListView(QiduoListView<MessageInfoHolder> listview) {
        // Only delegates to the base adapter.
        super.setListView(listview);
    }

    /**
     * Owning fragment; it supplies the select, expand and star flags, the layout inflater, the
     * resources and fragment.mHandler.
     */
    final MessageListFragment fragment;

    /**
     * Messaging callbacks may arrive off the UI thread. Callbacks that add or remove rows post
     * their work through runOnUiThread, while progress updates go straight to fragment.mHandler.
     */
    final ActivityListener mListener = new ActivityListener() {

        @Override
        public void remoteSearchAddMessage(Account account, String folderName,
                                           final Message message, final int numDone, final int numTotal) {
            // Search results pass a null account and folder, so updateForMe(null, null) returns
            // true and every result is added no matter which folder is open.
            fragment.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    addOrUpdateMessages(null, null,
                            Collections.singletonList(message), false);
                }
            });
        }

        @Override
        public void synchronizeMailboxStarted(final Account account,
                                              final String folder) {
            // Only the folder the activity currently shows turns the spinner on; a null folder
            // counts as a match.
            if (updateForMe(account, folder)) {
                fragment.mHandler.progress(true);
            }
        }

        @Override
        public void synchronizeMailboxFinished(final Account account,
                                               final String folder, final int totalMessagesInMailbox,
                                               final int numNewMessages) {
            if (updateForMe(account, folder)) {
                // Success and failure both end the progress indicator for the matching folder.
                fragment.mHandler.progress(false);
            }
        }

        @Override
        public void synchronizeMailboxFailed(final Account account,
                                             final String folder, final String message) {
            if (updateForMe(account, folder)) {
                fragment.mHandler.progress(false);
            }
        }

        @Override
        public void synchronizeMailboxAddOrUpdateMessage(Account account,
                                                         String folder, final Message message) {
            // The folder is filtered here; the inner call then passes nulls, so its own
            // updateForMe check always succeeds.
            if (!updateForMe(account, folder)) {
                return;
            }
            fragment.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    addOrUpdateMessage(null, null, message, true);
                }
            });
        }

        @Override
        public void synchronizeMailboxRemovedMessage(Account account,
                                                     String folder, final Message message) {
            if (!updateForMe(account, folder)) {
                return;
            }
            fragment.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The message is found by its reference; if no row holds it, nothing happens
                    // and no sort is run.
                    MessageInfoHolder holder = getMessage(message);
                    if (holder != null) {
                        removeMessages(Collections.singletonList(holder));
                        fragment.mHandler.sortMessages();
                    }
                }
            });
        }

        @Override
        public void remoteSearchFailed(final String folder, final String err) {
            // Search failures stop the spinner with no folder check.
            fragment.mHandler.progress(false);
        }
    };

    /**
     * Returns true when folder is null, or when the account equals the activity's account and
     * folder equals the activity's folder name. With a null folder the account is never read, so a
     * null account is allowed then. Example: account A and "INBOX", while the activity shows A and
     * "Sent", gives false.
     */
    final boolean updateForMe(Account account, String folder) {
        return (folder == null
                || (account.equals(fragment.mActivity.mAccount) && folder
                .equals(fragment.mActivity.mFolderName)));
    }

    /**
     * Variant that compares against the holder's own folder name and uid; uid must be non-null
     * whenever folder is non-null.
     */
    final boolean updateForMe(MessageInfoHolder holder, Account account,
                              String folder, String uid) {
        return (folder == null || (account.equals(fragment.mActivity.mAccount)
                && folder.equals(holder.folder.name) && uid.equals(holder.uid)));
    }

    final void removeMessages(List<MessageInfoHolder> messages) {
        // Row removal is owned by fragment.mHandler, which also keeps the view in step.
        fragment.mHandler.removeMessages(messages);
    }

    /**
     * Entry point for messages already cached locally; it passes verifyAgainstSearch as true.
     */
    final void addOrUpdateCacheMessages(Account account, String folderName,
                                        List<Message> messages) {// 载入后台缓存邮件信息
        addOrUpdateMessages(account, folderName, messages, true);
    }

    final void addOrUpdateMessage(Account account, String folderName,
                                  Message message, boolean verifyAgainstSearch) {
        // Wraps the single message in a list so the batch path handles it.
        List<Message> messages = new ArrayList<Message>();
        messages.add(message);
        addOrUpdateMessages(account, folderName, messages, verifyAgainstSearch);
    }

    /**
     * Works through one batch and splits it into rows to remove and rows to add, refreshing
     * existing rows in place. It removes, then adds, then stops progress and re-sorts, and does
     * all of this even for a batch that changed nothing.
     */
    final void addOrUpdateMessages(Account account, String folderName,
                                   List<Message> messages, boolean verifyAgainstSearch) {
        // Iterates over a copy, so the caller's list is not read while the loop runs.
        final List<Message> inMessages = new ArrayList<Message>(messages);
        final List<MessageInfoHolder> messagesToAdd = new ArrayList<MessageInfoHolder>();
        final List<MessageInfoHolder> messagesToRemove = new ArrayList<MessageInfoHolder>();
        final MessageHelper messageHelper = fragment.mMessageHelper;
        for (final Message message : inMessages) {
            // Messages with no sender are skipped before any lookup, so they are never added,
            // updated or removed, even when they are flagged deleted.
            if (message.getFrom() == null || message.getFrom().length == 0)// 发件人为空
                continue;

            MessageInfoHolder m;
            // Linear search over the current rows by message reference.
            m = getMessage(message);
            // A deleted message only leads to removal when it already has a row; otherwise it is
            // ignored.
            if (message.isSet(Flag.DELETED)) {// 如果为已删除邮件状态，添加到待删除列表
                if (m != null) {
                    messagesToRemove.add(m);
                }
                continue;
            }

            Folder messageFolder = message.getFolder();
            Account messageAccount = messageFolder.getAccount();

            // New rows are created only for the open account and folder; rows that already exist
            // are refreshed whatever folder the update names.
            if (m == null) {// 消息列表不存在
                if (updateForMe(account, folderName)) {
                    m = new MessageInfoHolder();
                    // The FolderInfoHolder is built from the message's own folder and account, not
                    // from the arguments, which may be null.
                    messageHelper.populateForMessageList(m, message,
                            new FolderInfoHolder(PelvaraOAApplication.getInstance(),
                                    messageFolder, messageAccount), messageAccount);
                    messagesToAdd.add(m);
                }
            } else {// 消息列表已存在
                // 数据更新
                messageHelper
                        .populateForMessageList(
                                m,
                                message,
                                new FolderInfoHolder(PelvaraOAApplication
                                        .getInstance(), messageFolder, messageAccount),
                                messageAccount);
            }
        }

        // Removal runs before adding, and each handler call receives the whole batch rather than
        // one message at a time.
        if (!messagesToRemove.isEmpty()) {
            removeMessages(messagesToRemove);
        }

        if (!messagesToAdd.isEmpty()) {
            fragment.mHandler.addMessages(messagesToAdd);
        }
        // The spinner is cleared and the rows re-sorted after every batch, including
        // single-message updates from sync.
        fragment.mHandler.progress(false);
        fragment.mHandler.sortMessages();
    }

    MessageInfoHolder getMessage(Message message) {
        // Builds a MessageReference so the row can be matched by reference rather than by uid
        // alone.
        final MessageReference messageReference = message.makeMessageReference();
        return getMessage(messageReference);
    }

    MessageInfoHolder getMessage(MessageReference messageReference) {
        MessageInfoHolder m;
        // Holds the synchronized list's lock for the whole iteration; without it a concurrent add
        // or remove could break the iterator. Returns the first row whose message equals the
        // reference, or null.
        synchronized (fragment.mAdapter.messages) {
            for (Iterator<MessageInfoHolder> iterator = fragment.mAdapter.messages.iterator(); iterator
                    .hasNext(); ) {
                m = iterator.next();
                if (m != null
                        && m.message.equalsReference(messageReference)) {
                    return m;
                }
            }
        }
        return null;
    }

    final MessageInfoHolder getMessageInfoHolder(Message message) {
        MessageInfoHolder m;
        // Matches on uid alone, so when two folders hold the same uid the first row in list order
        // is returned.
        synchronized (fragment.mAdapter.messages) {
            for (Iterator<MessageInfoHolder> iterator = fragment.mAdapter.messages.iterator(); iterator
                    .hasNext(); ) {
                m = iterator.next();
                if (m != null
                        && m.uid.equals(message.getUid())) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Opens the local folder read-only and closes it again, so that a folder which cannot be
     * opened yields null. Any exception yields null, and the finally block closes the folder on
     * every path.
     */
    final FolderInfoHolder getFolder(String folder, Account account) {
        LocalFolder tmpFolder = null;

        try {
            LocalStore localStore = account.getLocalStore();
            tmpFolder = localStore.getFolder(folder);
            tmpFolder.open(Folder.OpenMode.READ_ONLY);
            tmpFolder.close();
            return new FolderInfoHolder(PelvaraOAApplication.getInstance(), tmpFolder, account);
        } catch (Exception e) {
            return null;
        } finally {
            if (tmpFolder != null) {
                tmpFolder.close();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A list item whose item is null becomes a "loading more" placeholder row further down.
        QiduoListView.QiduoListItem<MessageInfoHolder> item = (QiduoListView.QiduoListItem<MessageInfoHolder>) getItem(position);
        MessageInfoHolder message = item.item;
        View view;
        MessageListFragment$MessageViewHolder holder;
        // Only RelativeLayout views are reused; any other convertView is discarded and a fresh row
        // is inflated.
        if (convertView == null || !(convertView instanceof RelativeLayout)) {
            view = fragment.layoutInflater.inflate(
                    R.layout.mail_message_list_item_update, parent, false);
        } else {
            view = convertView;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The height is set on every bind because a recycled view may come from the other mode:
        // wrap content in expand mode, the fixed listitem_height otherwise.
        params.height = fragment.blExpandMode ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) fragment.getResources().getDimension(R.dimen.listitem_height);
        view.setLayoutParams(params);

        // The view holder is kept in the view's tag, so the findViewById lookups below run only
        // once per inflated view.
        holder = (MessageListFragment$MessageViewHolder) view.getTag();

        if (holder == null) {
            holder = new MessageListFragment$MessageViewHolder(fragment);
            holder.bgWrapper = (RelativeLayout) view.findViewById(R.id.mBgWrapper);
            holder.from = (TextView) view.findViewById(R.id.from);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.chip = (ImageView) view.findViewById(R.id.chip);
            holder.subjectTextView = (TextView) view.findViewById(R.id.subject);
            holder.sendInProgressView = (TextView) view.findViewById(R.id.send_in_progress);

            holder.previewTextView = (EllipsizingTextView) view.findViewById(R.id.preview);
            holder.selected = (ImageCheckbox) view.findViewById(R.id.selected_checkbox);
            holder.attachmentView = (ImageView) view.findViewById(R.id.attachment);
            holder.flagged = (ImageView) view.findViewById(R.id.flagged);
            holder.replyFlag = (ImageView) view.findViewById(R.id.mReplyFlag);
            holder.forwardFlag = (ImageView) view.findViewById(R.id.mForwardFlag);

            holder.imageContainer = (CustomAttachmentImageViews) view.findViewById(R.id.mImageContainer);
            holder.divideLine = view.findViewById(R.id.mDivideLine);// 底部等高(底部分割线之上)的分割线
            holder.layoutContent = view.findViewById(R.id.mListItemLinearLayout);
            holder.expandButton = (Button) view.findViewById(R.id.expand);
            // Stars are hidden here when the fragment has them turned off, and bindView sets their
            // visibility again on each bind.
            if (!fragment.mStars) {
                holder.flagged.setVisibility(View.GONE);
            }

            // The holder listens to its own checkbox, so check changes go through the holder.
            if (holder.selected != null) {
                holder.selected
                        .setOnCheckedChangeListener(holder);
            }

            view.setTag(holder);
        }

        // A bind outside a notify pass, for example while scrolling, clears the expanded state
        // left over from the row's previous message.
        if (!isNotifyDataSetChange) {
            holder.hasExpanded = false;
        }

        // Line width for the attachment strip: screen width minus four horizontal paddings, minus
        // the folder list width and margin in select mode. Example: 1080 minus 4 times 30 gives
        // 960, and with a 200 plus 20 folder list it gives 740.
        int textWidth = (GlobalField.screenWidth
                - (int) fragment.getResources().getDimension(R.dimen.list_item_padding_horizontal) * 4);
        if (fragment.blSelectMode) {
            textWidth -= (fragment.folderListWidth + fragment.folderListHorMargin);
        }
        holder.imageContainer.setLineWidth(textWidth);
        holder.imageContainer.accountuuid = fragment.mActivity.mAccount.getUuid();
        holder.imageContainer.setListener(attachmentItemClickListener);
        holder.imageContainer.mContext = fragment.mActivity;

        // Colours are resolved through GlobalField.themeMode on every bind, so recycled rows
        // follow the current theme.
        holder.from.setTextColor(fragment.getResources().getColor(
                GlobalField.themeMode.getId(R.color.msg_item_name)));
        holder.subjectTextView.setTextColor(fragment.getResources().getColor(
                GlobalField.themeMode.getId(R.color.msg_item_subject)));
        holder.previewTextView.setTextColor(PelvaraOAApplication.getInstance().getResources()
                .getColor(GlobalField.themeMode.getId(R.color.msg_item_content)));
        holder.sendInProgressView.setTextColor(PelvaraOAApplication.getInstance().getResources()
                .getColor(GlobalField.themeMode.getId(R.color.msg_item_content)));
        holder.date.setTextColor(fragment.getResources().getColor(
                GlobalField.themeMode.getId(R.color.texta6)));

        holder.selected.setCheckedSource(GlobalField.themeMode.getId(R.drawable.mail_sdv_item_multic_unselected_night));
        holder.selected.setUnCheckedSource(GlobalField.themeMode.getId(R.drawable.mail_sdv_item_multic_unselected));
        // Applies the two drawables just set, chosen according to the checkbox state.
        holder.selected.checkSource();

        // Night mode dims the five status icons to alpha 90 out of 255; any other mode restores
        // them to fully opaque.
        if (GlobalField.themeMode == ThemeMode.NIGHT) {
            holder.attachmentView.getDrawable().setAlpha(90);
            holder.replyFlag.getDrawable().setAlpha(90);
            holder.forwardFlag.getDrawable().setAlpha(90);
            holder.chip.getDrawable().setAlpha(90);
            holder.flagged.getDrawable().setAlpha(90);
        } else {
            holder.attachmentView.getDrawable().setAlpha(255);
            holder.replyFlag.getDrawable().setAlpha(255);
            holder.forwardFlag.getDrawable().setAlpha(255);
            holder.chip.getDrawable().setAlpha(255);
            holder.flagged.getDrawable().setAlpha(255);
        }

        // A null item is shown as a placeholder, and position -1 marks the holder as not tied to a
        // message.
        if (message != null) {
            bindView(position, view, holder, message);
        } else {
            holder.from.setText(R.string.status_loading_more);
            holder.position = -1;
        }
        // Ends the refresh pass once the row before the last visible one is bound. Example: with
        // lastVisiblePosition 12 the flag is cleared at position 11, and later binds reset
        // hasExpanded.
        if (fragment.blExpandMode && (fragment.lastVisiblePosition - 1) == position) {
            isNotifyDataSetChange = false;
        }
        return view;
    }

    /**
     * Adds up the width taken by everything in the sender line except the sender: the padding of
     * each visible icon plus fragment.iconWidth for each, the date width, the date padding, the
     * select-mode padding, and 10 more. Example: with attachment and unread chip visible,
     * flagCount is 2, which adds 2 times iconWidth plus the two paddings. The total shrinks as
     * bindView hides icons.
     */
    private int getTextWidth(MessageListFragment$MessageViewHolder holder) {

        int totalWidth = 0;
        int flagCount = 0;

        if ((holder.attachmentView.getVisibility() != View.GONE)) {
            totalWidth += fragment.getResources().getDimensionPixelSize(
                    R.dimen.mail_view_list_item_attachment_padding);
            flagCount++;
        }
        if ((holder.flagged.getVisibility() != View.GONE)) {
            totalWidth += fragment.getResources().getDimensionPixelSize(
                    R.dimen.mail_view_list_item_star_padding);
            flagCount++;
        }
        // 回复标识
        if (holder.replyFlag.getVisibility() != View.GONE) {
            totalWidth += fragment.getResources().getDimensionPixelSize(
                    R.dimen.mail_view_list_item_replay_icon_padding);
            flagCount++;
        }
        // 转发标识
        if (holder.forwardFlag.getVisibility() != View.GONE) {
            totalWidth += fragment.getResources().getDimensionPixelSize(
                    R.dimen.mail_view_list_item_replay_icon_padding);
            flagCount++;
        }

        // 未读标识
        if (holder.chip.getVisibility() != View.GONE) {
            totalWidth += fragment.getResources().getDimensionPixelSize(
                    R.dimen.mail_view_list_item_replay_icon_padding);
            flagCount++;
        }

        // Measures a fixed sample time string, so the reserved date width is the same whatever
        // date is shown.
        totalWidth += holder.date.getPaint().measureText("06:18");
        totalWidth += fragment.getResources().getDimensionPixelSize(
                R.dimen.mail_view_list_item_date_padding);
        if (fragment.blSelectMode) {
            totalWidth += fragment.getResources().getDimensionPixelSize(
                    R.dimen.mail_view_list_item_date_multic_padding);
        }
        totalWidth += fragment.iconWidth * flagCount;

        return totalWidth + 10;
    }

    /**
     * Sender width = screen width minus 4 times cardPadding, minus getTextWidth, minus twice the
     * wrapper padding for select or normal mode. It reads the icons' current visibility, so
     * calling it again after hiding an icon gives a larger value.
     */
    public int getFromMaxWidth(MessageListFragment$MessageViewHolder holder) {
        int width = GlobalField.screenWidth
                - fragment.cardPadding * 4 - getTextWidth(holder);
        if (fragment.blSelectMode) {
            width -= fragment.wrapperExpandPadding * 2;
        } else {
            width -= fragment.wrapperNormalPadding * 2;
        }
        return width;

    }

    @TargetApi(11)
    private void bindView(int position, View view,
                          final MessageListFragment$MessageViewHolder holder, final MessageInfoHolder message) {
        // Also stores the holder under the mBgWrapper id, separate from the view's plain tag.
        view.setTag(R.id.mBgWrapper, holder);
        holder.position = position;
        // Tags the star with the row position so a handler can find the row from the star.
        holder.flagged.setTag(position);
        holder.selected.setVisibility(fragment.blSelectMode ? View.VISIBLE : View.GONE);
        holder.selected.setChecked(message.selected);
        // The star shows only when stars are enabled and the message is flagged; the attachment
        // icon follows hasAttachments and the unread chip follows read.
        holder.flagged.setVisibility(fragment.mStars && message.flagged ? View.VISIBLE : View.GONE);
        holder.attachmentView.setVisibility(message.message.hasAttachments() ? View.VISIBLE : View.GONE);
        holder.chip.setVisibility(message.read ? View.GONE : View.VISIBLE);

        // Subjects may wrap to 3 lines in expand mode and stay on 1 line otherwise, ending with an
        // ellipsis.
        holder.subjectTextView.setMaxLines(fragment.blExpandMode ? 3 : 1);
        holder.subjectTextView.setEllipsize(TextUtils.TruncateAt.END);

        if (message.sendingInProgress) {
            holder.sendInProgressView.setVisibility(View.VISIBLE);
        } else {
            holder.sendInProgressView.setVisibility(View.GONE);
        }

        if (StringUtils.isNullOrEmpty(message.itemSubject)) {
            holder.subjectTextView.setVisibility(View.GONE);
        } else {
            holder.subjectTextView.setVisibility(View.VISIBLE);
            holder.subjectTextView.setText(message.itemSubject);
        }
        final String content;
        if (fragment.blExpandMode) {
            content = message.itemContentExpand;
        } else {
            content = message.itemContent;
        }
        // The quote must be non-null, because contains is called on it directly. The preview is
        // hidden only when the content is empty and the quote also lacks the quotation marker.
        final String quote = message.message.getQuote();
        boolean hasQuote = quote.contains("-qiduo-quotation-content");
        boolean isContentEmpty = StringUtils.isNullOrEmpty(content);
        if (isContentEmpty && !hasQuote) {
            holder.previewTextView.setVisibility(View.GONE);
            holder.expandButton.setVisibility(View.GONE);
        } else {
            holder.previewTextView.setVisibility(View.VISIBLE);
            // Expand mode allows 8 preview lines, or 50 if the user expanded this row during the
            // current refresh pass. Normal mode gives 3 lines when there is no subject and 2 when
            // there is one.
            if (fragment.blExpandMode) {
                holder.previewTextView.setMaxLines(8);
                if (isNotifyDataSetChange && holder.hasExpanded) {
                    holder.previewTextView.setMaxLines(50);
                }
            } else {
                if (holder.subjectTextView.getVisibility() == View.GONE) {
                    holder.previewTextView.setMaxLines(3);
                } else {
                    holder.previewTextView.setMaxLines(2);
                }
            }
            // Passes select mode and the folder list width to the text view so it can work out its
            // own usable width.
            holder.previewTextView.setSelctedMode(fragment.blSelectMode);
            holder.previewTextView.setChangeWidth(fragment.folderListWidth + fragment.folderListHorMargin);
            holder.previewTextView.setEllipsize(TextUtils.TruncateAt.END);
            holder.previewTextView.setExpand(fragment.blExpandMode);
            if (hasQuote) {
                holder.previewTextView.setQuoted(true);
            } else {
                holder.previewTextView.setQuoted(false);
            }
            // A click marks both the data row and the view holder as expanded, hides the button,
            // and lifts the preview to 50 lines. message.hasExpanded stays with the data, while
            // holder.hasExpanded is cleared on the next non-notify bind.
            holder.expandButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.hasExpanded = true;
                            message.flingToLeftUnexpand = false;
                            holder.hasExpanded = true;
                            v.setVisibility(View.GONE);
                            holder.previewTextView.setEnableSet();
                            holder.previewTextView.setMaxLines(50);
                            holder.previewTextView.requestLayout();
                        }
                    });
            // The text is set only once the view has a width. The listener removes itself first so
            // it runs once, and it returns true so the frame still draws. Each bind registers a
            // new listener.
            holder.previewTextView
                    .getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    final ViewTreeObserver obs = holder.previewTextView
                                            .getViewTreeObserver();
                                    obs.removeOnPreDrawListener(this);
                                    if (holder.previewTextView.getViewWidth() == 0) {
                                        return true;
                                    }
                                    holder.previewTextView.setText(content);
                                    return true;
                                }
                            });

            // When the view is already measured, the text is set now rather than waiting for the
            // next draw.
            if (holder.previewTextView.getViewWidth() != 0) {
                holder.previewTextView.setText(content);
            }

        }

        // Reply and forward flags are set before the width fitting below, because getTextWidth
        // reads their visibility.
        holder.replyFlag.setVisibility(message.answered ? View.VISIBLE : View.GONE);
        holder.forwardFlag.setVisibility(message.forwarded ? View.VISIBLE : View.GONE);

        // Unread senders use fake bold on the paint; read ones are reset to a normal typeface. The
        // date colour is the same either way.
        if (!message.read) {
            holder.from.getPaint().setFakeBoldText(true);
            holder.date.setTextColor(fragment.getResources().getColor(
                    GlobalField.themeMode.getId(R.color.texta6)));
        } else {
            holder.from.setTypeface(null, Typeface.NORMAL);
            holder.date.setTextColor(fragment.getResources().getColor(
                    GlobalField.themeMode.getId(R.color.texta6)));
        }

        // str is used only to measure a shortened sender; the full sender is set as the text
        // later, limited by setMaxWidth.
        int maxWidth = getFromMaxWidth(holder);
        String str = message.sender.toString();
        fragment.matcher = fragment.pattern.matcher(str);
        // A name that matches fragment.pattern is cut to 8 characters, and any other name to 5,
        // before trimming. Example: a 12-character matching name is measured as its first 8
        // characters.
        if (fragment.matcher.matches() && str.length() > 8) {
            str = str.substring(0, 8).trim();
        } else if (!fragment.matcher.matches() && str.length() > 5) {
            str = str.substring(0, 5).trim();
        }

        int paintWidth = (int) holder.from.getPaint().measureText(str);
        // Icons are hidden one at a time until the measured sender fits: attachment, then forward,
        // then reply in expand mode, and forward, then reply, then attachment otherwise. Each step
        // recomputes the width. Example: in normal mode with maxWidth 300 and paintWidth 320,
        // forward is hidden; if the width then becomes 340, reply and attachment stay.
        if (fragment.blExpandMode) {//去除不必要的控件
            if (maxWidth < paintWidth) {
                holder.attachmentView.setVisibility(View.GONE);
            }
            maxWidth = getFromMaxWidth(holder);
            if (maxWidth < paintWidth) {
                holder.forwardFlag.setVisibility(View.GONE);
                maxWidth = getFromMaxWidth(holder);
                if (maxWidth < paintWidth) {
                    holder.replyFlag.setVisibility(View.GONE);
                    maxWidth = getFromMaxWidth(holder);
                }
            }
        } else {
            if (maxWidth < paintWidth) {
                holder.forwardFlag.setVisibility(View.GONE);
            }
            maxWidth = getFromMaxWidth(holder);
            if (maxWidth < paintWidth) {
                holder.replyFlag.setVisibility(View.GONE);
                maxWidth = getFromMaxWidth(holder);
                if (maxWidth < paintWidth) {
                    holder.attachmentView.setVisibility(View.GONE);
                    maxWidth = getFromMaxWidth(holder);
                }
            }
        }

        // Saves the final width on the holder as well as applying it to the sender view.
        holder.fromMaxWidth = maxWidth;
        holder.from.setMaxWidth(holder.fromMaxWidth);
        holder.from.setText(message.sender);
        // The date is formatted from the sent time in milliseconds, passed as a string.
        holder.date.setText(ScreenTextUtils.formatDate(String.valueOf(message.message
                .getSentDate().getTime())));
        // Expand mode: white row with a bottom divider, and a card background that depends on
        // whether the row is selected.
        if (fragment.blExpandMode) {
            view.setBackgroundColor(fragment.getResources().getColor(R.color.white));
            view.setMinimumHeight(0);
            holder.divideLine.setVisibility(View.VISIBLE);
            holder.divideLine.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shadow10));// 底部分割线
            Drawable backgroudDrawable = message.selected ? PelvaraOAApplication
                    .getInstance()
                    .getResources()
                    .getDrawable(GlobalField.themeMode.getId(R.drawable.list_item_selector_def))
                    : PelvaraOAApplication
                    .getInstance()
                    .getResources()
                    .getDrawable(GlobalField.themeMode.getId(R.drawable.mail_listitem_e01_rectangle_2_def));
            holder.bgWrapper.setBackgroundDrawable(backgroudDrawable);// listviewitem背景图片（非留空区域）
            // Card paddings for expand mode, applied to the wrapper on both sides and at top and
            // bottom.
            padding_t = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_expand_top_padding);
            padding_b = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_expand_bottom_padding);
            padding_h = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_normal_padding);
            holder.bgWrapper.setPadding(padding_h, padding_t, padding_h,
                    padding_b);// listviewitem两端留空
            // With no attachments the strip is hidden. If the attachments are not loaded yet, a
            // background load starts and the strip is shown while still empty; otherwise each
            // attachment is added to the strip.
            if (message.message.getAttachmentCount() == 0) {
                holder.imageContainer.setVisibility(View.GONE);
            } else {
                if (message.attachments.size() == 0) {
                    QdLogger.e("ylm[trace]",
                            "get attachment from message");
                    getAttachmentsFromMessage(message);
                } else {
                    for (MailAttachmentInfo ma : message.attachments) {
                        pastImages(holder.imageContainer, ma, message.attachments);
                    }
                }
                holder.imageContainer.setVisibility(View.VISIBLE);
            }
            // para and the second cast refer to the same params object, so the top margin is
            // simply set to the expand value.
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.layoutContent
                    .getLayoutParams();
            para.topMargin = ((LinearLayout.LayoutParams) holder.layoutContent
                    .getLayoutParams()).topMargin = (int) fragment.getResources()
                    .getDimension(R.dimen.listitem_expend_vertical_margin);
            holder.layoutContent.setLayoutParams(para);

            padding_b = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_expand_bt_container_pading_bottom);
            padding_h = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.list_item_padding_horizontal);
            padding_t = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_expand_bt_container_pading_top);
            // Outer row padding for this mode; the top is fixed at 5 pixels.
            view.setPadding(padding_h, 5, padding_h, padding_b);// linearlayout两端留空
        } else {
            // Normal mode: selected rows use the activated colour, the strip and divider are
            // hidden, the row keeps a minimum height, and the wrapper is transparent with even
            // padding.
            view.setBackgroundColor(message.selected ? fragment.getResources().getColor(
                    GlobalField.themeMode.getId(R.color.activated_background)) : fragment
                    .getResources().getColor(R.color.white));
            holder.imageContainer.setVisibility(View.GONE);
            view.setMinimumHeight((int) fragment.getResources().getDimension(
                    R.dimen.listitem_height));
            holder.divideLine.setVisibility(View.GONE);
            holder.bgWrapper.setBackgroundColor(PelvaraOAApplication.getInstance().getResources()
                    .getColor(android.R.color.transparent));// 背景样式
            padding_v = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_nomal_v_padding);
            padding_h = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_nomal_h_padding);
            holder.bgWrapper.setPadding(padding_h, padding_v, padding_h,
                    padding_v);// 留空

            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.layoutContent
                    .getLayoutParams();
            // Clears the top margin set by expand mode on a recycled view.
            para.topMargin = ((LinearLayout.LayoutParams) holder.layoutContent
                    .getLayoutParams()).topMargin = 0;
            holder.layoutContent.setLayoutParams(para);

            padding_b = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_expand_bt_container_pading_bottom);
            padding_h = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.list_item_padding_horizontal);
            padding_t = (int) PelvaraOAApplication.getInstance().getResources().getDimension(
                    R.dimen.listitem_expand_bt_container_pading_top);
            view.setPadding(padding_h, padding_t, padding_h, padding_b);//linearlayout两端留空
        }

    }

    /**
     * One click listener is shared by the attachment strips of all rows.
     */
    private IFAttachmentItemClickListener attachmentItemClickListener = new MessageAttachmentClickListener(this);

    /**
     * Wraps the whole attachment list in a set keyed by this attachment's message id, so every
     * added item carries the full list of its message.
     */
    private void pastImages(CustomAttachmentImageViews imageContainer,
                            MailAttachmentInfo ma, List<MailAttachmentInfo> list) {
        MailAttachmentInfoSet messageInfo = new MailAttachmentInfoSet(ma.messageID);
        messageInfo.attachmentInfos = list;
        imageContainer.addItem(messageInfo, ma);
    }

    /**
     * Starts at most one task per tag: while an entry exists in
     * fragment.getMessageAttachmentsTasks, repeated binds do not queue another task.
     */
    private void getAttachmentsFromMessage(MessageInfoHolder item) {
        final MessageListFragment$MessageListAdapter$GetMessageAttachmentsTask gmat = new MessageListFragment$MessageListAdapter$GetMessageAttachmentsTask(this,
                item);

        if (fragment.getMessageAttachmentsTasks.get(gmat.getTag()) == null) {
            fragment.getMessageAttachmentsTasks.put(gmat.getTag(), gmat);
            fragment.threadPool.execute(gmat);
        }
    }

    /**
     * Removes the entry stored under "<accountUuid>_<messageUid>", e.g. "a1_42", so a later bind
     * can start a new load.
     */
    final void removeAttachmentTask(String accountUuid, String messageUid) {
        fragment.getMessageAttachmentsTasks.remove(accountUuid + "_"
                + messageUid);
    }

    /**
     * Looks up the account by the row's uuid, opens its local folder read-write, and loads
     * envelope and body for the row's uid. The listener is called only on success. A missing
     * message or id 0 throws, and that is caught below.
     */
    final void fetchMessageBody(final MessageInfoHolder message,
                                final MessagingListener listener) {
        try {
            Account account = PreferencesManager.getPreferences(PelvaraOAApplication
                    .getInstance()).getAccount(message.accountUuid);
            LocalStore localStore = account.getLocalStore();
            LocalFolder localFolder = localStore
                    .getFolder(message.folder.name);
            localFolder.open(Folder.OpenMode.READ_WRITE);
            LocalMessage localMessage = (LocalMessage) localFolder
                    .getMessage(message.uid);
            if (localMessage == null || localMessage.getId() == 0) {
                throw new IllegalArgumentException("Message not found: folder="
                        + message.folder.name + ", uid=" + message.uid);
            }

            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.BODY);
            localFolder.fetch(new Message[]{localMessage}, fp, null);
            localFolder.close();
            listener.loadMessageForViewFinished(account, message.folder.name,
                    message.uid, localMessage);
        } catch (Exception se) {
            // 加载失败时忽略
        }
    }

    /**
     * Walks the part tree depth first: multipart bodies recurse into each child, leaves that are
     * local attachment parts are collected into infoList, and any other leaf is skipped.
     */
    final void renderAttachments(MessageInfoHolder ref, Part part, int depth,
                                 Message message, MessagingController controller,
                                 MessagingListener listener, List<MailAttachmentInfo> infoList) {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0; i < mp.getCount(); i++) {
                renderAttachments(ref, mp.getBodyPart(i),
                        depth + 1, message, controller, listener,
                        infoList);
            }
        } else if (part instanceof LocalAttachmentBodyPart) {
            populateFromPart(ref, part, message, controller, listener,
                    infoList);
        }
    }

    /**
     * Only parts without a Content-ID are listed. The message must be a LocalMessage, because its
     * database id becomes the attachment's messageID.
     */
    private void populateFromPart(MessageInfoHolder ref, Part part,
                                  Message message, MessagingController controller,
                                  MessagingListener listener, List<MailAttachmentInfo> infoList) {
        LocalAttachmentBodyPart body = (LocalAttachmentBodyPart) part;
        if (body.getContentId() == null) {
            String name = Util.getAttachmentName(body);

            MailAttachmentInfo ma = new MailAttachmentInfo();
            ma.name = name;
            ma.messageID = ((LocalMessage) message).getId();
            ma.type = AttachmentViewUtils.getFileType(name);
            ma.size = body.getSize();
            ma.attachmentID = body.getAttachmentId();
            infoList.add(ma);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view that item ids stay the same across data changes.
        return true;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final TextView textView;

        // Header views are reused only when they are RelativeLayouts, whose tag holds the title
        // view.
        if (convertView != null && convertView instanceof RelativeLayout) {
            textView = (TextView) convertView.getTag();
        } else {
            convertView = fragment.layoutInflater.inflate(
                    R.layout.mail_message_list_header, parent, false);
            textView = convertView.findViewById(R.id.mTitle);
            convertView.setTag(textView);
        }

        // The highlight colour is used only in normal mode when the row at this position is
        // selected; otherwise the header is white.
        convertView
                .setBackgroundColor(!fragment.blExpandMode
                        && ((MessageInfoHolder) ((QiduoListView.QiduoListItem<MessageInfoHolder>) fragment.mAdapter
                        .getItem(position)).item).selected ? fragment
                        .getResources().getColor(
                                GlobalField.themeMode
                                        .getId(R.color.activated_background))
                        : fragment.getResources().getColor(R.color.white));
        View divider = convertView.findViewById(R.id.mDivider);
        divider.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shadow10));// 分割线
        final Date sentDate = ((MessageInfoHolder) ((QiduoListView.QiduoListItem<MessageInfoHolder>) getItem(position)).item).message
                .getSentDate();
        // The header title is the row's sent date, formatted with the fragment's date format.
        textView.setText(fragment.format.format(sentDate));

        if (!fragment.blExpandMode) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        textView.setTextColor(fragment.getResources().getColor(
                GlobalField.themeMode.getId(R.color.message_list_header_text)));
        textView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shadow12));// 标题
        // The header is filled in and then hidden along with its title, so it takes no space in
        // the list.
        textView.setVisibility(View.GONE);
        convertView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A position equal to the count is moved back to the last row, so asking one past the end
        // returns the last header id.
        if (position == fragment.mAdapter.getCount()) {
            position--;
        }

        return ((MessageInfoHolder) ((QiduoListView.QiduoListItem<MessageInfoHolder>) fragment.mAdapter
                .getItem(position)).item).headid;
    }
}
