/*
 * Turns a list of ChatMessage objects into ListView rows for a chat screen, choosing an outgoing,
 * incoming, card, system or trailing empty row by view type. Each build method inflates or
 * recycles a row, resets its ViewHolder, shows only the sub-layout for the message's content kind,
 * and wires click and long-press handlers that open detail screens, preview files, play audio or
 * show the message action dialog. Audio playback is shared through player, playingMessage and the
 * last row built, which getConvertView uses to find a message's on-screen row; when a clip
 * finishes, the next unplayed incoming voice message plays. Text rows get clickable links for
 * common patterns, for @-mentions of group members and, when isWeimi is set, for rewritten HTML
 * anchors. setPlayer must be called before any audio can play, and mListView must be set for the
 * playing row's icon to be found.
 */
package com.pelvara.app.oa.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.app.MQTTAction;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.dialog.MessageActionDialog;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.view.CardMessageView;
import com.pelvara.app.oa.chat.view.UrlCardView;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.link.Link;
import com.pelvara.design.link.LinkBuilder;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.activity.PendingAuditActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;
import com.lanritor.module.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatDetailAdapter extends ImageListCacheAdapter {
	/**
	 * View type ids must stay contiguous from 0 to 4, because getViewTypeCount returns 5 and the
	 * ListView recycles rows per type id.
	 */
	private static final int LEFTTYPE = 0;
    private static final int RIGHTTYPE = 1;
	private static final int MSGCARDTYPE = 2;
	private static final int SYSTEMTYPE = 3;
	private static final int EMPTYTYPE = 4;
	/**
	 * Group id of this conversation; buildAtMembers loads member names from it the first time a
	 * group text contains an @ mention.
	 */
	public String targetId;
	protected LayoutInflater layoutInflater;
	/**
	 * mLastConvertView and mLastPosition always come from the same getView call, so getConvertView
	 * can turn an adapter position into a ListView child index relative to that row.
	 */
	private View mLastConvertView;
	private int mLastPosition;
	/**
	 * May be null; every use below checks it before calling, so the adapter also works without a
	 * listener.
	 */
	private MessageListener sendListener;
	/**
	 * When true, incoming text is also scanned for the fixed onboarding phrases and for HTML
	 * anchors in buildLinks.
	 */
	public boolean isWeimi = false;
	/**
	 * Left public for the owner to assign; while it is null, getConvertView returns null and audio
	 * plays without any row animation or download spinner.
	 */
	public ListView mListView;
	private List<ChatMessage> chatList;
	private boolean isGroupChat;
	BaseActivity mContext;
	private Pattern mHtmlAPattern;
	/**
	 * Full names of the group members, built lazily in buildAtMembers and then reused; nothing in
	 * this class clears it, so later membership changes are not picked up.
	 */
	private ArrayList<String> mMemberNames;
	/**
	 * Copied onto the MessageAction singleton each time forwardMessage runs.
	 */
	public int forwardType = 1;
	/**
	 * Shared player injected through setPlayer; playAudio does nothing while it is null.
	 */
	private AudioPlayer player;
	/**
	 * Message whose audio was last started; isPlayingAudio compares against it, and playNextAudio
	 * uses it to find the following clip.
	 */
	private ChatMessage playingMessage;
	/**
	 * Built once in init; buildMsgCardType calls build() on it for each card image so every image
	 * view gets its own hierarchy.
	 */
	private GenericDraweeHierarchyBuilder mHierarchyBuilder;
    /**
     * Passed unchanged to every MessageActionDialog; stays null until setVoiceChangeListenner is
     * called.
     */
    MessageActionDialog.VoiceChangeListenner voiceChangeListenner;
	/**
	 * Forwarded to MessageActionDialog so the dialog can adapt its actions when the list is shown
	 * on a search page.
	 */
	boolean isForSearchPage;

	/**
	 * Holder for the outgoing row layout; the fields are bound by ButterKnife in the constructor,
	 * and the instance is stored as the row's tag for reuse.
	 */
	public class ToViewHolder {
		@BindView(R.id.textview_chat_content)
		EmoticonsTextView textview_chat_content;

		@BindView(R.id.image_chat_content)
		SimpleDraweeView iamge_chat_content;

		@BindView(R.id.action_emotion_chat_content)
		SimpleDraweeView action_emotion_chat_content;

		@BindView(R.id.imageview_type_icon)
		SimpleDraweeView imageview_type_icon;

		@BindView(R.id.layout_content)
		View layout_content;

		@BindView(R.id.layout_content_img)
		View layout_content_img;

		@BindView(R.id.layout_content_action_emotion)
		View layout_content_action_emotion;

		@BindView(R.id.layout_file_content)
		View layout_file_content;

		@BindView(R.id.textview_file_title)
		TextView textview_file_title;

		@BindView(R.id.textview_file_length)
		TextView textview_file_length;

		@BindView(R.id.textview_file_status)
		TextView textview_file_status;

		@BindView(R.id.imageview_author_icon)
		SimpleDraweeView imageview_author_icon;

		@BindView(R.id.textview_chat_time)
		TextView textview_chat_time;

		@BindView(R.id.image_chat_status)
		ImageView image_chat_status;

		@BindView(R.id.progress_chat_status)
		View progress_chat_status;

		@BindView(R.id.layout_chat_content)
		View layout_chat_content;

		@BindView(R.id.layout_audio_content)
		View layout_audio_content;

		@BindView(R.id.audio_status)
		ImageView imageview_audio_play;

		@BindView(R.id.progress_audio_status)
		View progress_audio_statusView;

		@BindView(R.id.textview_audio_duration)
		TextView textview_audio_duration;

		@BindView(R.id.layout_position_content)
		View layout_position_content;

		@BindView(R.id.position_title)
		TextView position_title;

		@BindView(R.id.position_chat_content)
		SimpleDraweeView position_chat_content;

		@BindView(R.id.tv_group_title)
		TextView tv_group_title;

		@BindView(R.id.tv_group_name)
		TextView tv_group_name;

		@BindView(R.id.iv_group_image)
		SimpleDraweeView iv_group_image;

		@BindView(R.id.layout_join_group)
		View layout_join_group;

		@BindView(R.id.cardMessageView)
		CardMessageView cardMessageView;

		@BindView(R.id.urlCardView)
		UrlCardView urlCardView;

		public ToViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		/**
		 * Restores every optional part to its default state, so a recycled row keeps no image,
		 * file, audio, card or status view from the message it showed before.
		 */
		public void reset() {
			textview_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setImageURI("");
			action_emotion_chat_content.setVisibility(View.GONE);
			action_emotion_chat_content.setImageURI("");
			layout_file_content.setVisibility(View.GONE);
			textview_chat_time.setVisibility(View.GONE);
			image_chat_status.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the spinner's space reserved, so the bubble does
			// not shift when setChatStatus shows the spinner.
			progress_chat_status.setVisibility(View.INVISIBLE);
			layout_audio_content.setVisibility(View.GONE);
			progress_audio_statusView.setVisibility(View.GONE);
			// Static voice icon for the outgoing side; a running playback animation is restored
			// afterwards in buildRightType.
			imageview_audio_play.setImageResource(R.drawable.icon_voice_me_3);
			layout_content.setVisibility(View.VISIBLE);
			layout_content_img.setVisibility(View.GONE);
			layout_content_action_emotion.setVisibility(View.GONE);
			layout_position_content.setVisibility(View.GONE);
            layout_join_group.setVisibility(View.GONE);
			cardMessageView.setVisibility(View.GONE);
			urlCardView.setVisibility(View.GONE);
		}


	}

	/**
	 * Holder for the incoming row layout, which also has a sender name and an unread-history tip
	 * that the outgoing holder lacks.
	 */
	public class FromViewHolder {
		@BindView(R.id.textview_chat_content)
		EmoticonsTextView textview_chat_content;

		@BindView(R.id.image_chat_content)
		SimpleDraweeView iamge_chat_content;

		@BindView(R.id.action_emotion_chat_content)
		SimpleDraweeView action_emotion_chat_content;

		@BindView(R.id.imageview_type_icon)
		SimpleDraweeView imageview_type_icon;

		@BindView(R.id.layout_file_content)
		View layout_file_content;

		@BindView(R.id.textview_file_title)
		TextView textview_file_title;

		@BindView(R.id.textview_file_length)
		TextView textview_file_length;

		@BindView(R.id.textview_file_status)
		TextView textview_file_status;

		@BindView(R.id.imageview_author_icon)
		SimpleDraweeView imageview_author_icon;

		@BindView(R.id.textview_chat_time)
		TextView textview_chat_time;

		@BindView(R.id.textview_unread_tip)
		TextView textview_unread_tip;

		@BindView(R.id.image_chat_status)
		ImageView image_chat_status;

		@BindView(R.id.layout_audio_content)
		View layout_audio_content;

		@BindView(R.id.textview_audio_duration)
		TextView textview_audio_duration;

		@BindView(R.id.audio_status)
		ImageView imageview_audio_play;

		@BindView(R.id.progress_audio_status)
		View progress_audio_statusView;

		@BindView(R.id.layout_chat_content)
		View layout_chat_content;

		@BindView(R.id.layout_content)
		View layout_content;

		@BindView(R.id.layout_content_img)
		View layout_content_img;

		@BindView(R.id.layout_content_action_emotion)
		View layout_content_action_emotion;

		@BindView(R.id.layout_position_content)
		View layout_position_content;

		@BindView(R.id.position_title)
		TextView position_title;

		@BindView(R.id.position_chat_content)
		SimpleDraweeView position_chat_content;

		@BindView(R.id.textview_chat_username)
		TextView textview_chat_username;

		@BindView(R.id.tv_group_title)
		TextView tv_group_title;

		@BindView(R.id.tv_group_name)
		TextView tv_group_name;

		@BindView(R.id.iv_group_image)
		SimpleDraweeView iv_group_image;

		@BindView(R.id.layout_join_group)
		View layout_join_group;

		@BindView(R.id.cardMessageView)
		CardMessageView cardMessageView;

		@BindView(R.id.urlCardView)
		UrlCardView urlCardView;

		public FromViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		public void reset() {
			textview_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setVisibility(View.GONE);
			iamge_chat_content.setImageURI("");
			action_emotion_chat_content.setVisibility(View.GONE);
			action_emotion_chat_content.setImageURI("");
			layout_file_content.setVisibility(View.GONE);
			layout_audio_content.setVisibility(View.GONE);
			textview_chat_time.setVisibility(View.GONE);
			textview_unread_tip.setVisibility(View.GONE);
			// The name is visible by default; buildLeftType hides it for one-to-one chats or when
			// the contact has no name.
			textview_chat_username.setVisibility(View.VISIBLE);
			imageview_audio_play.setImageResource(R.drawable.icon_voice_3);
			image_chat_status.setVisibility(View.GONE);
			progress_audio_statusView.setVisibility(View.GONE);
			layout_content.setVisibility(View.VISIBLE);
			layout_content_img.setVisibility(View.GONE);
			layout_content_action_emotion.setVisibility(View.GONE);
			layout_position_content.setVisibility(View.GONE);
			layout_join_group.setVisibility(View.GONE);
			cardMessageView.setVisibility(View.GONE);
			urlCardView.setVisibility(View.GONE);

		}
	}

	/**
	 * Holder for the card row, with three alternative sections (normal card, unsupported,
	 * group-join request) plus a time line.
	 */
	public static class MsgCardHolder {

		// 普通card
		@BindView(R.id.contentPart)
		View layout_normal_card;

		@BindView(R.id.title)
		TextView title;

		@BindView(R.id.time)
		TextView time;

		@BindView(R.id.content)
		TextView content;

		@BindView(R.id.imageview)
		SimpleDraweeView imageview;

		// 不支持
		@BindView(R.id.layout_not_support)
		View layout_not_support;

		@BindView(R.id.tv_not_support)
		TextView tv_not_support;

		// 群加入通知
		@BindView(R.id.layout_group_join)
		View layout_group_join;

		@BindView(R.id.iv_group_join_icon)
		SimpleDraweeView iv_group_join_icon;

		@BindView(R.id.tv_group_name)
		TextView tv_group_name;

		@BindView(R.id.tv_group_des)
		TextView tv_group_des;

		@BindView(R.id.tv_handle_group)
		TextView tv_handle_group;

		// 附加层
		@BindView(R.id.textview_chat_time)
		TextView textviewChatTime;

		/**
		 * 拿到所有需要改变配置的view的引用
		 *
		 * @param v
		 */
		MsgCardHolder(View v) {
			ButterKnife.bind(this, v);
		}

		/**
		 * Only the three sections are hidden here; the time line needs no reset because
		 * buildMsgCardType sets its visibility on every bind.
		 */
		public void reset() {
			layout_normal_card.setVisibility(View.GONE);
			layout_not_support.setVisibility(View.GONE);
			layout_group_join.setVisibility(View.GONE);
		}
	}

	/**
	 * Holder for centered system notices; it has no reset method because bindMessage sets both of
	 * its views on every bind.
	 */
	public static class SystemHolder{
		@BindView(R.id.textview_chat_time)
		TextView textview_chat_time;

		@BindView(R.id.textview_system_msg)
		TextView textview_system_msg;

		SystemHolder(View v) {
			ButterKnife.bind(this, v);
		}

		/**
		 * Shows the formatted creation time only when showCreateTime is set on the message; the
		 * text always comes from getText().
		 */
		public void bindMessage(ChatMessage chatMessage){
			if (chatMessage.showCreateTime) {
				textview_chat_time.setVisibility(View.VISIBLE);
				textview_chat_time.setText(DateUtils.formatTime(chatMessage.createdAt));
			} else {
				textview_chat_time.setVisibility(View.GONE);
			}
			textview_system_msg.setText(chatMessage.getText());
		}

	}


	/**
	 * chatList is kept by reference, not copied: deleteMessage removes items from it, and callers
	 * that change it must call notifyDataSetChanged themselves.
	 */
	public ChatDetailAdapter(BaseActivity mContext, MessageListener sendListener, List<ChatMessage> chatList, boolean isGroupChat,boolean isForSearchPage) {
		super(mContext);
		this.sendListener = sendListener;
		this.chatList = chatList;
		this.isGroupChat = isGroupChat;
		this.isForSearchPage = isForSearchPage;
		init(mContext);
	}

	/**
	 * Keeps the activity for dialogs, toasts and navigation, and prepares the image hierarchy used
	 * for card pictures: a centered failure and loading image, with the real image fit-centered.
	 */
	private void init(BaseActivity mContext) {
		this.mContext = mContext;
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		GenericDraweeHierarchyBuilder builder =
				new GenericDraweeHierarchyBuilder(mContext.getResources());
		builder.setFailureImage(R.drawable.ic_fail_image, ScalingUtils.ScaleType.CENTER);
		builder.setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.ic_loading_image), ScalingUtils.ScaleType.CENTER);
		builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		mHierarchyBuilder = builder;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the five type constants above; a type id equal to or above this count would
		// break ListView recycling.
		return 5;
	}

	/**
	 * Positions at or beyond the list size return EMPTYTYPE, which covers the extra row that
	 * getCount adds; null entries also render as empty rows.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position >= chatList.size())
			return EMPTYTYPE;
		ChatMessage message = chatList.get(position);
		if (message == null) {
			return EMPTYTYPE;
		}

		// Order matters: card and group-join-request messages become cards before the system-style
		// check, and only the remaining messages are split by sender.
		if (message.isMsgCard() || message.isJoinGroupWeiMi()) {
			return MSGCARDTYPE;
		}else if(message.isSystemStyle()){
			return SYSTEMTYPE;
		}
		// A message sent by the logged-in user goes to the right-hand (outgoing) layout and every
		// other sender to the left.
		return Account.getInstance().isCurrentUserId(message.sourceId) ? RIGHTTYPE : LEFTTYPE;
	}

	@Override
	public int getCount() {
		// One more than the message count: with 3 messages getCount returns 4, and position 3 maps
		// to EMPTYTYPE, a blank trailing row.
		return chatList == null ? 0 : chatList.size()+1;
	}

	@Override
	public ChatMessage getItem(int position) {
		// Returns null for the trailing extra position, so callers must check the type before
		// using the item.
		return chatList != null && position < chatList.size() ? chatList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is resolved first so the empty row never touches getItem, which would return
		// null for it.
		int viewType = getItemViewType(position);
		if (viewType == EMPTYTYPE) {
			return buildEmptyType(convertView, parent);
		}
		ChatMessage chatMessage = getItem(position);
		View view = null;
		if (viewType == LEFTTYPE) {
			view = buildLeftType(chatMessage, convertView, parent);
		} else if (viewType == RIGHTTYPE) {
			view = buildRightType(chatMessage, convertView, parent);
		} else if (viewType == MSGCARDTYPE) {
			view = buildMsgCardType(chatMessage, convertView, parent);
		} else if (viewType == SYSTEMTYPE) {
			view = buildSystemType(chatMessage, convertView, parent);
		}
		// 记录最近生成的view及其位置，用于定位语音消息所在的view
		if (view != null) {
			mLastConvertView = view;
			mLastPosition = position;
		}
		return view;
	}

	/**
	 * 我的朋友的会话内容显示
	 *
	 * @param chatMessage
	 */
	private View buildLeftType(final ChatMessage chatMessage, View convertView, ViewGroup parent) {
		final FromViewHolder viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_left, parent, false);
			viewHolder = new FromViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FromViewHolder) convertView.getTag();
			// A recycled row still shows the previous message's parts, so it is reset before any
			// visibility is set below.
			viewHolder.reset();
		}
		if (chatMessage.showCreateTime) {
			viewHolder.textview_chat_time.setText(DateUtils.formatTime(chatMessage.createdAt));
			viewHolder.textview_chat_time.setVisibility(View.VISIBLE);
		}

		// When this row carries the history marker, the tip is shown and the listener is told, so
		// the owner can stop showing its own tip.
		if (chatMessage.showHistoryTip) {
			viewHolder.textview_unread_tip.setText(R.string.history_unread_tip);
			viewHolder.textview_unread_tip.setVisibility(View.VISIBLE);
			if (sendListener != null) {
				sendListener.hideHistoryMessageTip();
			}
		}
		// 正在播放的消息还显示动画
		if (isPlayingAudio(chatMessage.id)) {
			// Rows are rebuilt while audio plays; the animated drawable is put back and started so
			// scrolling does not freeze the animation of the playing message.
			viewHolder.imageview_audio_play.setImageResource(R.drawable.voice_left_action);
			AnimationDrawable animationDrawable =
					(AnimationDrawable) viewHolder.imageview_audio_play.getDrawable();
			animationDrawable.start();
		}

		//头像
		setAvatar(viewHolder.imageview_author_icon, chatMessage.sourceId);

		// 姓名，单聊时没有姓名
		if (!isGroupChat) {
			viewHolder.textview_chat_username.setVisibility(View.GONE);
		} else {
			// In group chats the sender's name comes from the contact; an empty name hides the
			// label instead of leaving a blank line.
			String name = Contact.fromId(chatMessage.sourceId).getFullName();
			if (!TextUtils.isEmpty(name)) {
				viewHolder.textview_chat_username.setText(name);
			} else {
				viewHolder.textview_chat_username.setVisibility(View.GONE);
			}
		}

		// 点击与长按消息的动作
		itemClickAction(viewHolder.layout_chat_content, chatMessage);

		// Images hide the generic text container and size the image view from the message's stored
		// dimensions before the load starts.
		if (chatMessage.isImage()) {
			viewHolder.layout_content_img.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.iamge_chat_content.setVisibility(View.VISIBLE);
			setImageLayout(chatMessage, viewHolder.iamge_chat_content);

			String resid = NetConstants.getFileUrl(chatMessage.getResId());
			// Incoming images always load from the server URL with the "-mid" suffix; unlike the
			// outgoing side, no local copy is checked.
			getBitmap(resid + "-mid", viewHolder.iamge_chat_content, 0);
		}
		// 表情动作展示
		else if (chatMessage.isActionEmotion()) {
			viewHolder.layout_content_action_emotion.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.action_emotion_chat_content.setVisibility(View.VISIBLE);
			String resId = chatMessage.getResId();
			getActionEmotionBitmap(resId, viewHolder.action_emotion_chat_content);
		} else if (chatMessage.isText()) { // 文本消息
			String content = chatMessage.getText();
			if (!TextUtils.isEmpty(content)) {
				// Turns escaped line breaks into real ones, then removes any backslash left over:
				// the characters a, backslash, n, b become "a", a newline and "b".
				content = content.replaceAll("\\\\n", "\n").replace("\\", "");
			}

			viewHolder.textview_chat_content.setVisibility(View.VISIBLE);
			viewHolder.textview_chat_content.setText(content);

			buildLinks(viewHolder.textview_chat_content, content, false, mContext);

		} else if (chatMessage.isWeiMiVoice()) {
			// This kind shows chatContent.content rather than getText(), with the same unescaping
			// and link building as plain text.
			String content = chatMessage.chatContent.content;
			if (!TextUtils.isEmpty(content)) {
				content = content.replaceAll("\\\\n", "\n").replace("\\", "");
			}

			viewHolder.textview_chat_content.setVisibility(View.VISIBLE);
			viewHolder.textview_chat_content.setText(content);

			buildLinks(viewHolder.textview_chat_content, content, false, mContext);
		} else if (chatMessage.isDocument()) { // 文档消息
			viewHolder.layout_file_content.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);

			// The file parts are filled only when a name exists, since the icon, title and path
			// all depend on it; without a name the file layout stays visible but unfilled.
			if (!TextUtils.isEmpty(chatMessage.getResName())) {
				viewHolder.imageview_type_icon.setImageURI(Uri.parse("res:///"
						+ FileUtils.getFileIconRes(chatMessage.getResName())));

				viewHolder.textview_file_title.setText(filterFileName(chatMessage.getResName()));

				long length = StringUtils.toLong(chatMessage.chatContent.length);
				viewHolder.textview_file_length.setText(FileUtils.formatSizeWithUnit(length));

				// The file counts as downloaded if LocalFileManager finds it under the attachment
				// folder by id and name; the label and its color change to match.
				if (LocalFileManager.getInstance().checkFileExists(chatMessage.getResId(), chatMessage.getResName(), SDCardUtils.getAttachmentPath() + chatMessage.getResName())) {
					viewHolder.textview_file_status.setText("已下载");
					viewHolder.textview_file_status.setTextColor(0xff999999);
				} else {
					viewHolder.textview_file_status.setText("未下载");
					viewHolder.textview_file_status.setTextColor(0xff289bf0);
				}
			}
		} else if (chatMessage.isAudio()) {
			// The bubble grows 5 px per whole second on top of dp2px(50): a duration of "12.7"
			// gives dp2px(50) + 60.
			viewHolder.layout_audio_content.setVisibility(View.VISIBLE);
			// 设置内容宽度
			viewHolder.layout_audio_content.getLayoutParams().width =
					Utils.dp2px(50) + ((int) StringUtils.toFloat(chatMessage.chatContent.duration)) * 5;
			// Incoming clips still at messageStatus 0 show the status marker; playAudio sets the
			// status to 1 on first play, which removes the marker on the next bind.
			if (chatMessage.messageStatus == 0) {
				viewHolder.image_chat_status.setVisibility(View.VISIBLE);
			}

			viewHolder.textview_audio_duration.setText(StringUtils.formatDuration(chatMessage.chatContent.duration));
		} else if (chatMessage.isPosition()) {//位置
			viewHolder.layout_position_content.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);

			// The location preview is the stored map image at mid size, loaded from the server URL
			// built from the resource id.
			String resid = ImageUtil.getImageUrl(NetConstants.getFileUrl(chatMessage.getResId()), ImageUtil.ImageType.IMAGE_MID);
			getBitmap(resid, viewHolder.position_chat_content, 0);

			viewHolder.position_title.setText(chatMessage.getPoiTitle());

		} else if(chatMessage.isJoinGroupMsg()){
            viewHolder.layout_join_group.setVisibility(View.VISIBLE);
            viewHolder.textview_chat_content.setVisibility(View.GONE);

            viewHolder.tv_group_title.setText(chatMessage.chatContent.title);
            viewHolder.tv_group_name.setText(chatMessage.chatContent.groupName);

            // Group avatars are loaded from the small image size, through the avatar overload of
            // getBitmap.
            String resId = ImageUtil.getImageUrl(NetConstants.getFileUrl(chatMessage.chatContent.avatar), ImageUtil.ImageType.IAMGAE_SMALL);
            getBitmap(resId, viewHolder.iv_group_image, "avatar", 0);
        } else if (chatMessage.isWeiMiOnlyWeb()) { // 微秘这类消息只在web上可以看到
			viewHolder.textview_chat_content.setVisibility(View.VISIBLE);
			viewHolder.textview_chat_content.setText(R.string.only_support_in_web);
		} else if (chatMessage.isCardMessage()) {
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.cardMessageView.setVisibility(View.VISIBLE);
			buildCardView(chatMessage, viewHolder.cardMessageView);
		} else if (chatMessage.isUrlCardMessage()) {
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.urlCardView.setVisibility(View.VISIBLE);
			buildUrlCardView(chatMessage, viewHolder.urlCardView);

		} else {
			viewHolder.textview_chat_content.setVisibility(View.VISIBLE);
			viewHolder.textview_chat_content.setText(R.string.not_support_message_type);
		}

		return convertView;
	}

	/**
	 * 展示会话的自己发出的内容
	 */
	private View buildRightType(final ChatMessage chatMessage, View convertView, ViewGroup parent) {
		// Same recycling pattern as buildLeftType, using the outgoing layout and ToViewHolder;
		// sender names and history tips do not apply here.
		final ToViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_right, parent, false);
			viewHolder = new ToViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ToViewHolder) convertView.getTag();
			viewHolder.reset();
		}
		if (chatMessage.showCreateTime) {
			viewHolder.textview_chat_time.setText(DateUtils.formatTime(chatMessage.createdAt));
			viewHolder.textview_chat_time.setVisibility(View.VISIBLE);
		}

		// 正在播放的消息还显示动画
		if (isPlayingAudio(chatMessage.id)) {
			viewHolder.imageview_audio_play.setImageResource(R.drawable.voice_right_action);
			AnimationDrawable animationDrawable =
					(AnimationDrawable) viewHolder.imageview_audio_play.getDrawable();
			animationDrawable.start();
		}
		// Runs after reset, so the failure icon and the spinner start hidden and only the current
		// sendStatus can make one visible.
		setChatStatus(viewHolder, chatMessage);

		itemClickAction(viewHolder.layout_chat_content, chatMessage);

		// 头像
		setAvatar(viewHolder.imageview_author_icon, chatMessage.sourceId);

		// 图片
		if (chatMessage.isImage()) {
			viewHolder.layout_content_img.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.textview_chat_content.setVisibility(View.GONE);
			viewHolder.iamge_chat_content.setVisibility(View.VISIBLE);

			setImageLayout(chatMessage, viewHolder.iamge_chat_content);
			//优先使用本地图片
			if (!TextUtils.isEmpty(chatMessage.chatContent.localPath)
					&& (new File(chatMessage.chatContent.localPath).exists())) {
				// A just-sent image can still be on the device, so the local file wins over the
				// server copy when its path exists.
				getBitmap("file://" + chatMessage.chatContent.localPath, viewHolder.iamge_chat_content, 1);
			} else if (!TextUtils.isEmpty(chatMessage.getResId())) {
				String resid = NetConstants.getFileUrl(chatMessage.getResId());
				getBitmap(resid + "-mid", viewHolder.iamge_chat_content, 1);
			}
		}
		// 表情动作展示
		else if (chatMessage.isActionEmotion()) {
			viewHolder.layout_content_action_emotion.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.action_emotion_chat_content.setVisibility(View.VISIBLE);
			String resId = chatMessage.getResId();
			getActionEmotionBitmap(resId, viewHolder.action_emotion_chat_content);
		} else if (chatMessage.isText()) {

			String content = chatMessage.getText();
			if (!TextUtils.isEmpty(content)) {
				content = content.replaceAll("\\\\n", "\n").replace("\\", "");
			}

			viewHolder.textview_chat_content.setVisibility(View.VISIBLE);
			viewHolder.textview_chat_content.setText(content);

			// true marks the text as the user's own, so buildLinks adds only the common clickable
			// patterns.
			buildLinks(viewHolder.textview_chat_content, content, true, mContext);
		} else if (chatMessage.isDocument()) {
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.layout_file_content.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(chatMessage.getResName())) {
				viewHolder.imageview_type_icon.setImageURI(Uri.parse("res:///"
						+ FileUtils.getFileIconRes(chatMessage.getResName())));

				viewHolder.textview_file_title.setText(filterFileName(chatMessage.getResName()));

				long length = StringUtils.toLong(chatMessage.chatContent.length);
				viewHolder.textview_file_length.setText(FileUtils.formatSizeWithUnit(length));

				if (LocalFileManager.getInstance().checkFileExists(chatMessage.getResId(), chatMessage.getResName(), SDCardUtils.getAttachmentPath() + chatMessage.getResName())) {
					viewHolder.textview_file_status.setText("已下载");
					viewHolder.textview_file_status.setTextColor(0xff999999);
				} else {
					viewHolder.textview_file_status.setText("未下载");
					viewHolder.textview_file_status.setTextColor(0xff289bf0);
				}
			}
		} else if (chatMessage.isAudio()) {
			viewHolder.layout_audio_content.setVisibility(View.VISIBLE);
			viewHolder.layout_audio_content.setVisibility(View.VISIBLE);

			// Same width rule as incoming audio, 5 px per whole second on top of dp2px(50); there
			// is no unplayed marker on this side.
			viewHolder.layout_audio_content.getLayoutParams().width =
					Utils.dp2px(50) + ((int) StringUtils.toFloat(chatMessage.chatContent.duration)) * 5;

			viewHolder.textview_audio_duration.setText(StringUtils.formatDuration(chatMessage.chatContent.duration));
		} else if (chatMessage.isPosition()) { //位置
			viewHolder.layout_position_content.setVisibility(View.VISIBLE);
			viewHolder.layout_content.setVisibility(View.GONE);
			//优先使用本地图片
			if (!TextUtils.isEmpty(chatMessage.chatContent.localPath)
					&& (new File(chatMessage.chatContent.localPath).exists())) {
				// A location sent from this device may still have its map snapshot on disk, which
				// is shown before falling back to the server image.
				getBitmap("file://" + chatMessage.chatContent.localPath, viewHolder.position_chat_content, 1);
			} else if (!TextUtils.isEmpty(chatMessage.getResId())) {
				String resid = ImageUtil.getImageUrl(NetConstants.getFileUrl(chatMessage.getResId()), ImageUtil.ImageType.IMAGE_MID);
				getBitmap(resid, viewHolder.position_chat_content, 1);
			}
			viewHolder.position_title.setText(chatMessage.getPoiTitle());
		} else if(chatMessage.isJoinGroupMsg()){
            viewHolder.layout_join_group.setVisibility(View.VISIBLE);
            viewHolder.layout_content.setVisibility(View.GONE);

            viewHolder.tv_group_title.setText(chatMessage.chatContent.title);
            viewHolder.tv_group_name.setText(chatMessage.chatContent.groupName);

            String resId = ImageUtil.getImageUrl(NetConstants.getFileUrl(chatMessage.chatContent.avatar), ImageUtil.ImageType.IAMGAE_SMALL);
            getBitmap(resId, viewHolder.iv_group_image, "avatar", 1);
        } else if (chatMessage.isCardMessage()) {
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.cardMessageView.setVisibility(View.VISIBLE);
			buildCardView(chatMessage, viewHolder.cardMessageView);
		} else if (chatMessage.isUrlCardMessage()) {
			viewHolder.layout_content.setVisibility(View.GONE);
			viewHolder.urlCardView.setVisibility(View.VISIBLE);
			buildUrlCardView(chatMessage, viewHolder.urlCardView);
		} else {
            viewHolder.textview_chat_content.setVisibility(View.VISIBLE);
            viewHolder.textview_chat_content.setText(R.string.not_support_message_type);
        }


		return convertView;
	}

	/**
	 * 系统消息展示样式
	 * @param chatMessage
	 * @return
	 */
	private View buildSystemType(final ChatMessage chatMessage, View convertView, ViewGroup parent){

		// System rows need no reset, since SystemHolder.bindMessage rewrites both of its views.
		final SystemHolder viewHolder;
		if(convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_system, parent, false);
			viewHolder = new SystemHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SystemHolder) convertView.getTag();
		}
		viewHolder.bindMessage(chatMessage);

		return convertView;
	}

	/**
	 * 新闻这种卡片式的消息
	 */
	private View buildMsgCardType(final ChatMessage chatMessage, View convertView, ViewGroup parent) {
		// Renders notice-style cards and group-join requests; the whole row is the click and
		// long-press target, unlike bubbles, which use layout_chat_content.
		final MsgCardHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_msgcard, parent, false);
			viewHolder = new MsgCardHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MsgCardHolder) convertView.getTag();
			viewHolder.reset();
		}

		if (chatMessage.showCreateTime) {
			viewHolder.textviewChatTime.setVisibility(View.VISIBLE);
			viewHolder.textviewChatTime.setText(DateUtils.formatTime(chatMessage.createdAt));
		} else {
			viewHolder.textviewChatTime.setVisibility(View.GONE);
		}

		final ChatContent chatContent = chatMessage.chatContent;

		if (chatMessage.isMsgCard()) {
			viewHolder.layout_normal_card.setVisibility(View.VISIBLE);

			viewHolder.title.setText(chatContent.title);

			// Intelligent-report cards show datetime exactly as stored; every other card passes it
			// through DateUtils.formatTime.
			if (chatMessage.isIntelligentReport()) {
                viewHolder.time.setText(chatContent.datetime);
            } else {
                String date = DateUtils.formatTime(chatContent.datetime);
                viewHolder.time.setText(date);
            }

			viewHolder.content.setText(chatContent.content);
			if (!TextUtils.isEmpty(chatContent.image)) {
				viewHolder.imageview.setVisibility(View.VISIBLE);
				// A fresh hierarchy per bind gives each image view its own drawable hierarchy
				// built from the shared settings.
				viewHolder.imageview.setHierarchy(mHierarchyBuilder.build());
				viewHolder.imageview.setImageURI(ImageUtil.getImageUrl(chatContent.image, ImageUtil.ImageType.IAMGAE_NOMARL));

				// The card image is sized from its dp dimensions and capped at the screen width
				// minus dp2px(48), keeping the aspect ratio: with 1200 × 600 px against a 936 px
				// cap, the height becomes 936 × 600 / 1200 = 468 and the width 936.
				WindowManager wm = (WindowManager) viewHolder.imageview.getContext().getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				int maxWidth = screenWidth - Utils.dp2px(48);
				int width = StringUtils.toInt(chatContent.width);
				int height = StringUtils.toInt(chatContent.height);
				width = Utils.dp2px(width);
				height = Utils.dp2px(height);
				int maxHeigth;

				if (width > maxWidth) {
					maxHeigth = maxWidth * height / width;
					width = maxWidth;
					height = maxHeigth;
				}

				ViewGroup.LayoutParams the_Layout = viewHolder.imageview.getLayoutParams();
				the_Layout.width = width;
				the_Layout.height = height;

			} else {
				viewHolder.imageview.setVisibility(View.GONE);
			}
		} else if (chatMessage.isJoinGroupWeiMi()) {
			viewHolder.layout_group_join.setVisibility(View.VISIBLE);
			String resId = ImageUtil.getImageUrl(chatContent.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
			getBitmap(resId, viewHolder.iv_group_join_icon, "avatar");
			viewHolder.tv_group_name.setText(chatContent.applicantName);
			viewHolder.tv_group_des.setText(chatContent.content);

			// Status "0" leaves the accept button enabled; "2" and "1" show the accepted or
			// refused text and disable it; any other value keeps whatever text and state the row
			// already had.
			if ("0".equals(chatContent.status)) {
				viewHolder.tv_handle_group.setText(mContext.getString(R.string.chat_accept));
				viewHolder.tv_handle_group.setEnabled(true);
			} else if ("2".equals(chatContent.status)) {
				viewHolder.tv_handle_group.setText(mContext.getString(R.string.chat_accepted));
				viewHolder.tv_handle_group.setEnabled(false);
			} else if ("1".equals(chatContent.status)) {
				viewHolder.tv_handle_group.setText(mContext.getString(R.string.chat_refused));
				viewHolder.tv_handle_group.setEnabled(false);
			}

			// Re-set on every bind so a recycled row always acts on the message it currently
			// shows.
			viewHolder.tv_handle_group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleJoinGroup(chatMessage);
				}
			});
		} else {
			viewHolder.layout_not_support.setVisibility(View.VISIBLE);
			viewHolder.tv_not_support.setText(R.string.not_support_message_type);
		}

		// Approval cards need both a non-empty subtype and id; reimbursements open their own
		// detail screen, and join requests open the applicant's contact page.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type = chatMessage.chatContent.type;
				String subType = chatMessage.chatContent.approvalType;
				String approvalId = chatMessage.chatContent.approvalId;
				// 审批类消息跳转特殊化
				if ("approval".equals(type) && subType != null && !TextUtils.isEmpty(subType) && approvalId != null && !TextUtils.isEmpty(approvalId)) {
					if ("reimburse".equals(chatMessage.chatContent.approvalType)) {
						ReimburseDetailActivity.navReimburseDetailActivity(mContext, chatMessage.chatContent.approvalId, chatMessage.chatContent.approvalType);
					} else {
						ApprovalDetailActivity.navApprovalDetailActivity(mContext, chatMessage.chatContent.approvalId, chatMessage.chatContent.approvalType);
					}
				} else if (chatMessage.isJoinGroupWeiMi()) {
					UserContactDetailActivity.runActivity(mContext, chatMessage.chatContent.applicantId,
							chatMessage.chatContent.groupId, chatMessage.id, chatMessage.chatContent.status);
				} else if (!TextUtils.isEmpty(chatContent.url)) {
					// Any other card with a URL is routed through RoutePath, with the link type
					// derived from the URL itself.
					String url = chatContent.url;

					RoutePath.open(url, "", RoutePath.parseType(url));
				}

                //给智能报表埋点
                if (chatMessage.isIntelligentReport())
                    PelvaraAgent.trackEvent("M10553");
            }
		});

		// Card long-press opens the same action dialog as chat bubbles, except that revoke does
		// nothing here.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so these messages get no
				// action dialog.
				if (chatMessage.isWeiMiVoice())
					return false;
				Contact member = Contact.fromId(chatMessage.sourceId);
				String userName = member.getFullName();
				MessageActionDialog.MessageActionListenner messageActionListenner = new MessageActionDialog.MessageActionListenner() {
					@Override
					public void onDelete() {
						deleteMessage(chatMessage);
					}

					@Override
					public void onRevoke() {

					}

					@Override
					public void onCopy() {
						copyMessage(chatMessage);
					}

					@Override
					public void onCollect() {
						collectionMessage(chatMessage);
					}

					@Override
					public void onSaveToNetdisk() {
						// 保存到网盘
						if (chatMessage.chatContent != null) {
							CommonFileModel fileModel = new CommonFileModel();
							String id = chatMessage.chatContent.id;
							// With no content id, the current time in milliseconds becomes the
							// file model id so the model still has one.
							fileModel.id = id != null ? id : System.currentTimeMillis() + "";
							fileModel.length = chatMessage.chatContent.length;
							fileModel.name = chatMessage.getResName();
							fileModel.url = NetConstants.getFileUrl(chatMessage.getResId());
							NetDiskModule.getInstance().saveToNetDisk(mContext, new ArrayList<>(), Collections.singletonList(fileModel));
						}
					}

					@Override
					public void onForward() {
						forwardMessage(chatMessage);
					}
				};

				// The dialog receives the message and the search-page flag along with the
				// listeners.
				new MessageActionDialog(mContext, userName, voiceChangeListenner, messageActionListenner, chatMessage,isForSearchPage).showDialog();
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Sends the group request; the path holds group id, applicant id, message id and a literal
	 * "1". A progress dialog covers the call, errors show the second error string as a toast, and
	 * onFinish always closes the dialog.
	 */
	private void handleJoinGroup(final ChatMessage chatMessage) {
		mContext.showDialog();
		ChatContent chatContent = chatMessage.chatContent;
		BaseRequest baseRequest = PelvaraRestClient.post(String.format("group/handle/%s/%s/%s/%s", chatContent.groupId, chatContent.applicantId, chatMessage.id, "1"));
		// The request is tagged with the application context.
		baseRequest.tag(App.context);
		((PostRequest) baseRequest).execute(new WbgResponseCallback<WbgResponse<Void>>() {

			@Override
			public void onError(String s, String s1) {
				mContext.showToast(s1);
			}

			@Override
			public void onFinish() {
				mContext.dismissDialog();
			}
		});
	}


	/**
	 * 判断消息是否为正在播放的音频
	 *
	 * @param msgId
	 * @return
	 */
	private boolean isPlayingAudio(String msgId) {
		// True only while the player is running and the message last started has this id; each
		// build method uses it to restore the playing animation.
		return player != null && player.isPlaying() && playingMessage != null && playingMessage.id.equals(msgId);
	}

	/**
	 * 消息点击与长按的动作
	 */
	private void itemClickAction(View view, final ChatMessage chatMessage) {
		// Attached to the bubble container on every bind, so a recycled row always acts on its
		// current message.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatMessage.isImage()) {
					// Image preview needs both a listener and a resource id; it receives the
					// full-size URL without the "-mid" suffix used for the thumbnail.
					if (sendListener != null && !TextUtils.isEmpty(chatMessage.getResId())) {
						sendListener.scanImage(NetConstants.getFileUrl(chatMessage.getResId()));
					}
				} else if (chatMessage.isDocument()) {
					if (chatMessage.chatContent != null) {
						CommonFileModel fileModel = new CommonFileModel();
						String id = chatMessage.chatContent.id;
						fileModel.id = id != null ? id : System.currentTimeMillis() + "";
						fileModel.length = chatMessage.chatContent.length;
						fileModel.name = chatMessage.getResName();
						fileModel.url = NetConstants.getFileUrl(chatMessage.getResId());
						// The same on-disk check used for the status label decides whether the
						// preview opens the downloaded copy.
						boolean downloaded = LocalFileManager.getInstance().checkFileExists(chatMessage.getResId(), chatMessage.getResName(), SDCardUtils.getAttachmentPath() + chatMessage.getResName());
						PreviewParam param = PreviewParam.create();
						param.addFile(fileModel);
						// 已下载的文件使用另一种预览方式 (2 = preview the downloaded copy)
						if (downloaded) {
							param.setPreviewMode(2);
						}
						OpenFiles.previewFile(mContext, param);
					}
				} else if (chatMessage.isAudio()) {
					playAudio(chatMessage);
				} else if (chatMessage.isPosition()) {
					// Coordinates are parsed from the stored strings; messages whose createdAt
					// falls before the fixed cutoff in milliseconds are converted with
					// MapUtils.gcj02ToBd09 before the map opens.
					double latitude = StringUtils.toDouble(chatMessage.chatContent.lati);
					double longitude = StringUtils.toDouble(chatMessage.chatContent.longi);
					// 较早的位置消息需要转换坐标
					if (Long.parseLong(chatMessage.createdAt) < 1665645408000L) {
						double[] converted = MapUtils.gcj02ToBd09(latitude, longitude);
						latitude = converted[0];
						longitude = converted[1];
					}
					ShowLocationActivity.runActivity(mContext, latitude, longitude, chatMessage.getPoiTitle());
				} else if (chatMessage.isJoinGroupMsg()) {
					String groupId = chatMessage.chatContent.groupId;
					// Members go to that group's chat unless it is the chat already open, which
					// only shows a toast; non-members get the application screen with the sender
					// and invitation token.
					if (GroupObj.isInGroup(groupId, Account.getInstance().getUserId())) {
						if (!groupId.equals(chatMessage.targetId)) {
							ChatMessageActivity.openChatPanel(mContext, chatMessage.chatContent.groupName, groupId, "1", 2);
						} else {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.already_in_group), Toast.LENGTH_SHORT).show();
						}
					} else {
						ChatApplyGroupActivity.runActivity(mContext, groupId, chatMessage.sourceId, chatMessage.chatContent.token);
					}
				} else if (chatMessage.isCardMessage()) {
					// objectType picks the detail screen: 101 report, 103 task route, 107
					// schedule, 110 to 112 vote detail, 105 share, 104 announcement, 106 outdoor
					// route; other values do nothing.
					String objectType = chatMessage.chatContent.objectType;
					if ("101".equals(objectType)) {
						ReportDetailActivity.runActivity(mContext, chatMessage.chatContent.id);
					} else if ("103".equals(objectType)) {
						Router.Builder builder = new Router.Builder();
						builder.setContext(getContext());
						builder.setUrl("wbg://task/detail");
						builder.setId(chatMessage.chatContent.id);
						builder.open();
					} else if ("107".equals(objectType)) {
						ScheduleDetailActivity.navScheduleDetailActivity(getContext(), chatMessage.chatContent.id);
					} else if ("110".equals(objectType)) {
						HybridUriDispatch.openVoteDetail(mContext, chatMessage.chatContent.id);
					} else if ("111".equals(objectType)) {
						HybridUriDispatch.openVoteDetail(mContext, chatMessage.chatContent.id);
					} else if ("112".equals(objectType)) {
						HybridUriDispatch.openVoteDetail(mContext, chatMessage.chatContent.id);
					} else if ("105".equals(objectType)) {
						ShareDetailActivity.ActionIntent(mContext, chatMessage.chatContent.id);
					} else if ("104".equals(objectType)) {
						AnnouncementDetailActivity.ActionIntent(mContext, chatMessage.chatContent.id);
					} else if ("106".equals(objectType)) {
						Router.Builder builder = new Router.Builder();
						builder.setContext(mContext);
						builder.setUrl("wbg://outdoor/detail");
						builder.setId(chatMessage.chatContent.id);
						builder.open();
					}
				} else if (chatMessage.isUrlCardMessage()) {
					String url = chatMessage.chatContent.url;
					RoutePath.open(url, chatMessage.chatContent.title, RoutePath.parseType(url));
				}
			}
		});

		// 文本消息长按作用在文本上
		if (chatMessage.isText()) {
			// For text, the long press is moved from the container to the text view, so it fires
			// on the text itself.
			view = view.findViewById(R.id.textview_chat_content);
		}
		// findViewById can return null if the layout lacks the text view; no long-press handler is
		// set in that case.
		if (view != null) {
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The sender's name is given to the dialog; unlike the card version, revoke
					// here calls revokeMsg.
					String userName = Contact.fromId(chatMessage.sourceId).getFullName();
					MessageActionDialog.MessageActionListenner messageActionListenner = new MessageActionDialog.MessageActionListenner() {
						@Override
						public void onDelete() {
							deleteMessage(chatMessage);
						}

						@Override
						public void onRevoke() {
							revokeMsg(chatMessage);
						}

						@Override
						public void onCopy() {
							copyMessage(chatMessage);
						}

						@Override
						public void onCollect() {
							collectionMessage(chatMessage);
						}

						@Override
						public void onSaveToNetdisk() {
							// 保存到网盘
							if (chatMessage.chatContent != null) {
								CommonFileModel fileModel = new CommonFileModel();
								String id = chatMessage.chatContent.id;
								fileModel.id = id != null ? id : System.currentTimeMillis() + "";
								fileModel.length = chatMessage.chatContent.length;
								fileModel.name = chatMessage.getResName();
								fileModel.url = NetConstants.getFileUrl(chatMessage.getResId());
								NetDiskModule.getInstance().saveToNetDisk(mContext, new ArrayList<>(), Collections.singletonList(fileModel));
							}
						}

						@Override
						public void onForward() {
							forwardMessage(chatMessage);
						}
					};

					new MessageActionDialog(mContext, userName, voiceChangeListenner, messageActionListenner, chatMessage, isForSearchPage).showDialog();
					return true;
				}
			});
		}
	}

	/**
	 * Half-open span [start, end) of an @ mention; end is the index of the space after the name,
	 * or the text length.
	 */
	static class Range {
		public int start;
		public int end;

		public Range(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Own messages get only the common patterns. Incoming text can add the onboarding phrases and
	 * HTML anchors when isWeimi is set, and @ mentions in group chats. LinkBuilder runs only if at
	 * least one link was collected.
	 */
	private void buildLinks(TextView view, String content, boolean isMyMessage, Context context) {
		List<Link> links = new ArrayList<>();
		if (isMyMessage) {
			links.addAll(CommonFunc.createClickableLinks(context));
		} else {
			links.addAll(CommonFunc.createClickableLinks(context));
			if (isWeimi && !TextUtils.isEmpty(content)) {
				buildWeimiLink(content, links);
				// The anchors are rewritten before LinkBuilder runs, so the offset-based links
				// from buildHtmlLink refer to the rewritten text.
				view.setText(buildHtmlLink(content, links));
			}
			if (isGroupChat) {
				buildAtMembers(view, content, false, links);
			}
		}
		if (links.size() > 0) {
			LinkBuilder linkBuilder = LinkBuilder.on(view);
			linkBuilder.addLinks(links);
			linkBuilder.build();
		}
	}

	/**
	 * At most one link is added: the first of the three fixed phrases found, checked in the order
	 * written, opening the pending-audit screen, the invite screen or the getting-started web
	 * page.
	 */
	private void buildWeimiLink(String content, List<Link> links) {
		if (content.contains("点击此处进行审核")
				|| content.contains("邀请你的同事")
				|| content.contains("《开始使用微办公》")) {
			Link link = null;

			if (content.contains("点击此处进行审核")) {
				link = new Link("点击此处进行审核");
				link.setOnClickListener(new Link.OnClickListener() {
					@Override
					public void onLinkClick(String text) {
						Intent intent = new Intent(mContext, PendingAuditActivity.class);
						mContext.startActivity(intent);
					}
				});
			} else if (content.contains("邀请你的同事")) {
				link = new Link("邀请你的同事");
				link.setOnClickListener(new Link.OnClickListener() {
					@Override
					public void onLinkClick(String text) {
						mContext.startActivity(new Intent(mContext, InviteMembersActivity.class));
					}
				});
			} else if (content.contains("《开始使用微办公》")) {
				link = new Link("《开始使用微办公》");
				link.setOnClickListener(new Link.OnClickListener() {
					@Override
					public void onLinkClick(String text) {
						WebActivity.navWebActivity(mContext, Account.getInstance().getDefaultSslHttpUri() + "/h5/wbginfo/index.html", "开始使用微办公");
					}
				});
			}

			if (link != null) {
				links.add(link);
			}
		}
	}

	// 构建@成员链接
	private void buildAtMembers(TextView target, final String content, boolean isMyMessage, List<Link> links) {
		// Content without '@' returns before any member data is loaded.
		if (content.indexOf('@') < 0)
			return;
		ArrayList<Range> ranges = new ArrayList<Range>();
		int index = 0;
		// Each mention runs from '@' to the next space. "@Alice hi @Bob" gives ranges (0,6) and
		// (10,14), with names "Alice" and "Bob".
		while (index < content.length()) {
			int begin = content.indexOf('@', index);
			if (begin < 0)
				break;
			int end = content.indexOf(' ', begin + 1);
			if (end < 0)
				end = content.length();
			// An '@' directly followed by a space, or at the very end, stops the scan, so mentions
			// after it get no ranges.
			if (end - begin <= 1)
				break;
			ranges.add(new Range(begin, end));
			index = end + 1;
		}

		if (ranges.size() == 0)
			return;

		// The first lookup loads every member of the group in targetId and stores their full
		// names.
		if (mMemberNames == null) {
			GroupObj group = GroupObj.fromGroupId(targetId);
			mMemberNames = new ArrayList<String>();
			for (Long userId : group.getMembers()) {
				Contact member = Contact.fromId(userId.longValue());
				mMemberNames.add(member.getFullName());
			}
		}

		// isMyMessage picks white for the user's own bubbles and the official blue otherwise;
		// own-message links are also underlined.
		int builder_color = isMyMessage ?
				target.getContext().getResources().getColor(R.color.color_white)
				: target.getContext().getResources().getColor(R.color.official_blue);

		for (Range range : ranges) {
			String name = content.substring(range.start + 1, range.end);
			boolean found = false;
			if (mMemberNames.indexOf(name) >= 0) {
				found = true;
			} else if ("所有人".equals(name)) {
				found = true;
			}
			if (found) {
				// The link text includes the trailing space when one exists: "@Alice " for the
				// first range above, but "@Bob" when the mention ends the text.
				String text = range.end < content.length() ? content.substring(range.start, range.end + 1) : content.substring(range.start, content.length());
				Link link = new Link(text);
				link.setColor(builder_color);
				link.setUnderlined(isMyMessage);
				links.add(link);
			}
		}
	}

	/**
	 * 把文本中的<a href="...">...</a>替换为标题文字，并为其生成可点击的链接
	 * <br>
	 * 正则中使用懒惰模式匹配
	 */
	private String buildHtmlLink(String content, List<Link> links) {
		// Text without '<' cannot hold an anchor and is returned unchanged; the pattern is
		// compiled once and reused.
		if (content.indexOf('<') < 0)
			return content;
		if (mHtmlAPattern == null)
			mHtmlAPattern = Pattern.compile("<a href=\"(.+?)\">(.+?)</a>", Pattern.CASE_INSENSITIVE);

		Matcher matcher = mHtmlAPattern.matcher(content);
		StringBuilder builder = new StringBuilder(content);
		int color = mContext.getResources().getColor(R.color.official_blue);
		int offset = 0;
		while (matcher.find()) {
			try {
			String allStr = matcher.group(0);
			final String href = matcher.group(1);
			String title = matcher.group(2);

			int start = matcher.start();
			int end  = matcher.end();
			if (allStr != null && title != null && href != null) {
				// Match positions refer to the original text, so offset subtracts the length
				// already removed. In "see <a href=\"x\">doc</a> now" the 19-character tag at 4
				// becomes "doc", the link spans 4 to 7, and offset grows by 16.
				int pos = start - offset;
				builder.replace(pos, end - offset, title);
				offset += (end - start - title.length());
				Link link = new Link(pos, pos + title.length());
				link.setColor(color);
				link.setUnderlined(false);
				link.setOnClickListener(new Link.OnClickListener() {
					@Override
					public void onLinkClick(String text) {
						RoutePath.dispatch(href);
					}
				});
				links.add(link);
			}
			} catch (Exception e) {
				// A failure on one match is printed and skipped, and the loop goes on with the
				// next anchor.
				e.printStackTrace();
			}
		}
		
		return builder.toString();
	}

	/**
	 * Each objectType selects an icon from mIcons and a fixed label. 106 passes subType instead of
	 * the attach flag, 110 and 112 add a type line and deadline, and 111 adds begin and end dates;
	 * for other types setData is not called.
	 */
	private void buildCardView(ChatMessage chatMessage, CardMessageView cardMessageView) {

		int[] mIcons = {R.drawable.im_report_card_icon,
				R.drawable.im_task_card_icon,
				R.drawable.im_date_card_icon,
				R.drawable.im_vote_card_icon,
				R.drawable.im_share_card_icon,
				R.drawable.im_notice_card_icon,
				R.drawable.im_outdoor_card_icon};

		if("101".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[0],
					"汇报",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach)
			);
		}else if("103".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[1],
					"任务",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach)
			);
		}else if("104".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[5],
					"公告",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach)
			);
		}else if("105".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[4],
					"分享",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach)
			);
		}else if("106".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[6],
					"外勤",
					chatMessage.chatContent.title,
					chatMessage.chatContent.subType
			);
		}else if("107".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[2],
					"日程",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach)
			);
		}
		else if("110".equals(chatMessage.chatContent.objectType)){ // 调研与投票同用一个ICON
			// subType indexes the two type labels; typeLabel turns any index outside 0 or 1 into
			// an empty string.
			String[] types = new String[]{"实名制", "匿名制"};
			int typeIndex = StringUtils.toInt(chatMessage.chatContent.subType);
			cardMessageView.setData(
					mIcons[3],
					"投票问卷",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach),
					"问卷类型",
					typeLabel(types, typeIndex),
					"截止时间",
					DateUtils.formatDate(chatMessage.chatContent.datetime)
			);
		}
		else if("111".equals(chatMessage.chatContent.objectType)){
			cardMessageView.setData(
					mIcons[3],
					"考核测试",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach),
					"开始时间",
					DateUtils.formatDate(chatMessage.chatContent.reportBeginDate),
					"结束时间",
					DateUtils.formatDate(chatMessage.chatContent.reportEndDate)
			);
		}
		else if("112".equals(chatMessage.chatContent.objectType)){
			String[] types = new String[]{"实名制", "匿名制"};
			int typeIndex = StringUtils.toInt(chatMessage.chatContent.subType);
			cardMessageView.setData(
					mIcons[3],
					"外发问卷",
					chatMessage.chatContent.title,
					"1".equals(chatMessage.chatContent.attach),
					"问卷类型",
					typeLabel(types, typeIndex),
					"截止时间",
					DateUtils.formatDate(chatMessage.chatContent.datetime)
			);
		}

	}

	/**
	 * Bounds-checked lookup: index 0 or 1 returns that label, and any other value, negative or too
	 * large, returns "".
	 */
	private static String typeLabel(String[] types, int index) {
		return index >= 0 && index < types.length ? types[index] : "";
	}

	/**
	 * Passes the URL card fields straight to the view; avatar serves as the small icon and name as
	 * its caption.
	 */
	private void buildUrlCardView(ChatMessage chatMessage, UrlCardView view) {
		ChatContent chatContent = chatMessage.chatContent;
		String title = chatContent.title;
		String url = chatContent.url;
		String image = chatContent.image;
		String icon = chatContent.avatar;
		String iconTitle = chatContent.name;
		String content = chatContent.content;
		view.setData(title, url, image, icon, iconTitle, content);
	}

	/**
	 * Must be called before playAudio can do anything; updatePlayerState also uses this player to
	 * install its listener.
	 */
	public void setPlayer(AudioPlayer player) {
		this.player = player;
	}

	/**
	 * audio_state_img is the icon of the row now playing; current_audio_state_img remembers it so
	 * the next call can reset it, and tagMap records for each icon whether it was an outgoing
	 * clip, to pick the right static image.
	 */
	ImageView audio_state_img;
	private ImageView current_audio_state_img;
	private HashMap<View, Boolean> tagMap = new HashMap<>();

	/**
	 * Returns the previous icon to its static image, then binds the new row's icon and installs a
	 * listener that animates it. It is called just before player.play so the listener matches the
	 * clip being started.
	 */
	public void updatePlayerState(View convertView, final boolean isMyVoice) {
		if (current_audio_state_img != null && tagMap.containsKey(current_audio_state_img)) {
			if (tagMap.get(current_audio_state_img)) {
				current_audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
			} else {
				current_audio_state_img.setImageResource(R.drawable.icon_voice_3);
			}
		}

		// With no row found, the icon is null and each callback skips its view work but still
		// updates the global audio-playing flag.
		audio_state_img = convertView != null ? (ImageView) convertView.findViewById(R.id.audio_status) : null;

		tagMap.put(audio_state_img, isMyVoice);
		current_audio_state_img = audio_state_img;

		// The listener reads the audio_state_img field, not a local copy, so callbacks always
		// affect the icon of the most recent call.
		player.setListener(new AudioPlayer.AudioPlayerListener() {
			@Override
			public void onPrepare() {

			}

			@Override
			public void onStop() {
				// Stopping clears the global playing flag, restores the static icon for this
				// clip's side, and hides the activity's voice panel when the host is a
				// ChatMessageActivity.
				Utils.setAudioPlaying(mContext, false);
				if (audio_state_img == null) return;
				if (isMyVoice) {
					audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
				} else {
					audio_state_img.setImageResource(R.drawable.icon_voice_3);
				}
				if(mContext instanceof ChatMessageActivity){
					((ChatMessageActivity)mContext).setLayoutVoiceGone();
				}
			}

			@Override
			public void onStart() {
				Utils.setAudioPlaying(mContext, true);
				if (audio_state_img == null) return;
				audio_state_img.setVisibility(View.VISIBLE);
				if (isMyVoice) {
					audio_state_img.setImageResource(R.drawable.voice_right_action);
				} else {
					audio_state_img.setImageResource(R.drawable.voice_left_action);
				}

				AnimationDrawable animationDrawable =
						(AnimationDrawable) audio_state_img.getDrawable();
				animationDrawable.start();
			}

			@Override
			public void onPause() {
				if (audio_state_img == null) return;
				audio_state_img.setVisibility(View.VISIBLE);
				if (isMyVoice) {
					audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
				} else {
					audio_state_img.setImageResource(R.drawable.icon_voice_3);
				}
			}

			@Override
			public void onProgress(int pos) {

			}

			@Override
			public void onComplete() {
				if (audio_state_img != null && isMyVoice) {
					audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
				} else if (audio_state_img != null) {
					audio_state_img.setImageResource(R.drawable.icon_voice_3);
				}
				// The playing flag is cleared only if no next clip starts, so it stays set through
				// automatic chaining to the next message.
				if (!playNextAudio()) {
					Utils.setAudioPlaying(mContext, false);
				}
				// 播放完成后关闭面板
				if(mContext instanceof ChatMessageActivity){
					((ChatMessageActivity)mContext).setLayoutVoiceGone();
				}
			}

			@Override
			public void onError() {
				Utils.setAudioPlaying(mContext, false);
				if (audio_state_img == null) return;
				audio_state_img.setVisibility(View.VISIBLE);
				if (isMyVoice) {
					audio_state_img.setImageResource(R.drawable.icon_voice_me_3);
				} else {
					audio_state_img.setImageResource(R.drawable.icon_voice_3);
				}
			}
		});
	}

	/**
	 * Turns a message id into a visible row by offset from the last built row. If the last row was
	 * adapter position 20 at child index 5, a message at position 17 maps to child 2. It returns
	 * null without a list or a match, and getChildAt gives null when the row is off screen.
	 */
	private View getConvertView(String msgId) {
		ListView listView = mListView;
		View convertView = mLastConvertView;
		if (listView != null && convertView != null) {
			int offsetIndex = listView.indexOfChild(convertView);

			// 获取msgId在当前ChatList中的位置
			int start = -1;
			// The search runs from the end, so the newest message with a matching id is used.
			for (int index = chatList.size() - 1; index >= 0; index--) {
				if (chatList.get(index).id.equals(msgId)) {
					start = index;
					break;
				}
			}
			if (start != -1) {
				return listView.getChildAt(offsetIndex + start - mLastPosition);
			}
		}

		return null;
	}

	/**
	 * 播放音频，再次点击正在播放的音频则停止播放
	 */
	private void playAudio(final ChatMessage chatMessage) {
		// Marks an unplayed clip as played in memory, on screen and in the database, then either
		// stops a repeat tap or plays the clip from the cache, downloading it first when needed.
		if (player == null) return;
		View convertView = getConvertView(chatMessage.id);
		try {
			// The in-memory change plus notifyDataSetChanged removes the unplayed marker at once;
			// updateMessageStatus stores the same value.
			if (chatMessage.messageStatus == 0) {
				chatMessage.messageStatus = 1;
				notifyDataSetChanged();
				ChatMessageManager.getInstance().updateMessageStatus(chatMessage.id, 1);
			}

			// 停止播放若要播放的和当前正在播放的相同
			if (player.isPlaying() && chatMessage == playingMessage) {
				// Tapping the clip that is playing only stops it; a tap on another clip falls
				// through and starts that one instead.
				player.stop();//停止播放
				return;
			}

			// Set before the download finishes, so isPlayingAudio and playNextAudio already refer
			// to this message.
			playingMessage = chatMessage;
			// The cache is keyed by the full file URL; the same URL is used for the check, the
			// local path and the download.
			if (DownAudioUtil.isDownloaded(NetConstants.getFileUrl(chatMessage.getResId()))) {
				updatePlayerState(convertView, chatMessage.isFromMe());
				player.play(DownAudioUtil.getLocalPath(NetConstants.getFileUrl(chatMessage.getResId())));
			} else {
				// The row's spinner is shown during the download and hidden again in both
				// callbacks; without a visible row there is nothing to show.
				final View audioStatus;
				final View statusView;
				if (convertView != null) {
					audioStatus = convertView.findViewById(R.id.progress_audio_status);
					audioStatus.setVisibility(View.VISIBLE);
					statusView = audioStatus;
				} else {
					statusView = null;
					audioStatus = null;
				}
				// Playback starts only in onSuccess; a failed download hides the spinner and shows
				// a toast, and nothing plays.
				new DownAudioUtil(new DownAudioUtil.DownResultListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess() {
						if (convertView != null) {
							statusView.setVisibility(View.GONE);
						}
						updatePlayerState(convertView, chatMessage.isFromMe());

						player.play(DownAudioUtil.getLocalPath(NetConstants.getFileUrl(chatMessage.getResId())));
					}

					@Override
					public void onFailure() {
						if (convertView != null) {
							statusView.setVisibility(View.GONE);
						}
						Toast.makeText(mContext, R.string.load_audio_fail, Toast.LENGTH_SHORT).show();
					}
				}).download(NetConstants.getFileUrl(chatMessage.getResId()));
			}

		} catch (Exception e) {
			// Any exception during setup shows the same toast as a failed download.
			e.printStackTrace();
			Toast.makeText(mContext, R.string.load_audio_fail, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 若当前消息之后的第一条对方语音未播放，则播放它
	 * @return 是否开始播放下一条
	 */
	private boolean playNextAudio() {
		// Needs the message that just finished; nothing plays if it is null or no longer in the
		// list.
		if (playingMessage == null) return false;

		ChatMessage playMessage = null;
		int current = chatList.indexOf(playingMessage);
		if (current < 0)
			return false;

		// Only the first incoming audio after the current one counts; the loop breaks at it even
		// if it was already played, so a played clip ends the chain.
		for (int index = current + 1; index < chatList.size(); index++) {
			ChatMessage chatMessage = chatList.get(index);
			if (!chatMessage.isFromMe() && chatMessage.isAudio()) {
				// 只有紧接着的这条是未播放的才播放
				if (chatMessage.messageStatus == 0) {
					playMessage = chatMessage;
				}
				break;
			}
		}
		// Cleared before playAudio so the finished message cannot match the stop-on-repeat check;
		// playAudio then sets it to the new clip.
		playingMessage = null;

		if (playMessage != null) {
			playAudio(playMessage);
		}

		return (playMessage != null);
	}

	/**
	 * Loads the contact's avatar at mid size, or a fixed bundled resource when the contact has
	 * none; tapping opens the contact's details.
	 */
	private void setAvatar(SimpleDraweeView view, final String userId){
		String resId;
		Contact member = Contact.fromId(userId);
		if (!TextUtils.isEmpty(member.getAvatar())) {
			resId = ImageUtil.getImageUrl(member.getAvatar(), ImageUtil.ImageType.IMAGE_MID);
			getBitmap(resId, view, "avatar");
		} else {
			// 默认头像
			view.setImageURI(Uri.parse("res:///2131232536"));
		}

		//点击头像查看人员详情
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserContactDetailActivity.runActivity(mContext, userId);
			}
		});
		//长按头像进行@操作
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press on someone else's avatar asks the listener to insert "@Name " with
				// position -1; on the user's own avatar it only consumes the press.
				if (sendListener != null && !Account.getInstance().isCurrentUserId(userId)) {
					Contact member = Contact.fromId(userId);
					sendListener.atUser("@" + member.getFullName() + " ", -1);
				}
				return true;
			}
		});
	}

	/**
	 * sendStatus 2 shows the failure icon, whose tap asks whether to resend through the listener;
	 * 1 shows the spinner; any other value leaves both hidden after reset.
	 */
	private void setChatStatus(ToViewHolder viewHolder, final ChatMessage chatMessage) {
		if (chatMessage.sendStatus == 2) {
			viewHolder.image_chat_status.setVisibility(View.VISIBLE);
			viewHolder.image_chat_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext)
							.setMessage("重发该消息？")
							.setIcon(R.drawable.icon)
							.setPositiveButton("重发", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (sendListener != null) {
										sendListener.sendMessage(chatMessage);
									}
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) { //do nothing
								}
							})
							.create()
							.show();
				}
			});
		} else if (chatMessage.sendStatus == 1) {
			viewHolder.progress_chat_status.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sizes an image bubble from the message's stored dimensions: the longer side gets dp2px(130),
	 * the other side follows the ratio, and neither drops below dp2px(60).
	 */
	private void setImageLayout(ChatMessage chatMessage, ImageView view) {
		int width, height;
		try {
			float widthFl = StringUtils.toFloat(chatMessage.chatContent.width);
			float heightFl = StringUtils.toFloat(chatMessage.chatContent.height);

			int widthDefine = Utils.dp2px(130);
			int heightDefine = Utils.dp2px(60);

			// If either dimension is near zero, both limits become dp2px(59). A 0 × 0 image then
			// gives width dp2px(59), height (int) of NaN, which is 0, raised to dp2px(59), so a
			// square results.
			if (Math.abs(heightFl) < 0.001 || Math.abs(widthFl) < 0.001) {
				widthDefine = Utils.dp2px(59);
				heightDefine = Utils.dp2px(59);
			}

			// Landscape or square: 400 × 200 gives width dp2px(130) and half that as height,
			// raised to dp2px(60) when smaller.
			if (widthFl >= heightFl) {
				width = widthDefine;
				height = (int) (width * heightFl / widthFl);
				if (height < heightDefine) {
					height = heightDefine;
				}
			} else {
				// Portrait: 100 × 400 gives height dp2px(130) and a quarter of it as width, raised
				// to dp2px(60) when smaller.
				height = widthDefine;
				width = (int) (height * widthFl / heightFl);
				if (width < heightDefine) {
					width = heightDefine;
				}
			}

			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			params.height = height;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks the owner implements: resend a failed message, open an image URL, insert an @
	 * mention text at a position, and hide the history tip.
	 */
	public static interface MessageListener {
		void sendMessage(ChatMessage text);

		void scanImage(String url);

		void atUser(String text, int position);

        void hideHistoryMessageTip();
	}

    /**
     * Names of 30 or more characters are shortened. With an extension, the first 26 characters
     * plus ".." plus everything from the last dot are kept, so a 35-character ".pdf" name becomes
     * 32 characters; without a dot it is the first 28 plus "...". Shorter names and null pass
     * through.
     */
    public String filterFileName(String fileName) {
        if (fileName != null) {
            if (fileName.length() >= 30) {
                int suffixPos = fileName.lastIndexOf(".");
                if (suffixPos == -1) {
                    fileName = fileName.substring(0, 28) + "...";
                } else {
                    fileName = fileName.substring(0, 26) + ".." + fileName.substring(suffixPos);
                }
            }
        }
        return fileName;
    }

    /**
     * The trailing row is just an inflated blank layout with nothing bound, so any recycled view
     * of this type is returned as is.
     */
    private View buildEmptyType(View convertView, ViewGroup viewGroup){
		if(convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chat_item_empty, viewGroup, false);
		}
		return convertView;
	}

	/**
	 * Needs a load_progress_bar view in the hosting activity and returns silently without it.
	 * contentType picks the collection call: "0" text, "1" picture, "4" attachment, "2" audio,
	 * "7", "11" and "8" the generic one; any other type shows a toast.
	 */
	public void collectionMessage(final ChatMessage chatMessage) {
		if (mContext == null || chatMessage == null) return;
		View progressBar = mContext.findViewById(R.id.load_progress_bar);
		if (progressBar == null) return;
		switch (chatMessage.contentType) {

			case "0":
				CollectionUtil.collectTextMessage(mContext, progressBar, chatMessage.id, chatMessage.sourceId, chatMessage.getText());
				break;

			case "1":
				CollectionUtil.collectPicMessage(mContext, progressBar, chatMessage.id, chatMessage.sourceId, NetConstants.getFileUrl(chatMessage.getResId()), chatMessage.chatContent.width, chatMessage.chatContent.height, chatMessage.chatContent.length, chatMessage.chatContent.id);
				break;

			case "4":
				CollectionUtil.collectAttachMessage(mContext, progressBar, chatMessage.id, chatMessage.sourceId, chatMessage.getResId(), chatMessage.chatContent.length, chatMessage.getResName());
				break;

			case "2":
				CollectionUtil.collectAudioMessage(mContext, progressBar, chatMessage.id, chatMessage.sourceId, chatMessage.getResId(), chatMessage.chatContent.length, chatMessage.chatContent.duration, chatMessage.chatContent.audioType);
				break;

			case "7":
			case "11":
				CollectionUtil.collectMessage(mContext, progressBar, chatMessage);
				break;
			case "8":
				CollectionUtil.collectMessage(mContext, progressBar, chatMessage);
				break;
			default:
				Toast.makeText(mContext, "不支持收藏的消息类型", Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copyMessage(final ChatMessage chatMessage) {
		// Always copies getText(), whatever the message kind.
		Utils.copyToClipboard(chatMessage.getText());

	}

	/**
	 * The message and forwardType are stored on the MessageAction singleton instead of being
	 * passed in the param, so they are set before the single-select contact picker opens over the
	 * visible chat ids.
	 */
	public void forwardMessage(ChatMessage forwardMessage) {
		MessageAction.getInstance().forwardType = forwardType;
		MessageAction.getInstance().forwardMessage = forwardMessage;
		ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
		ContactBookActivity.runActivity(getContext(), param, false);
	}

	/**
	 * Removes the message from the shared list and refreshes before deleting it from the database
	 * by id; remove uses equals, so only the first equal entry goes.
	 */
	public void deleteMessage(final ChatMessage chatMessage) {
		chatList.remove(chatMessage);
		notifyDataSetChanged();
		ChatMessageManager.getInstance().deleteByMessageId(chatMessage.id);
	}

	/**
	 * Revokes only when MessageActionDialog allows it for this message; with MQTT disconnected, a
	 * dialog reports the failure and nothing is sent.
	 */
	public void revokeMsg(ChatMessage chatMessage) {
		if (MessageActionDialog.canRevoke(chatMessage)) {
			if (MQTTAction.getMQTTActionInstance().isMqttConnect()) {
				// 通过MQTT撤回消息
				MQTTAction.getMQTTActionInstance().cancelMessage(chatMessage.id);
			} else {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
				builder.content("撤回失败,请检查网络");
				builder.positiveText(mContext.getString(R.string.confirm));
				builder.build().show();
			}
		}
	}

	/**
	 * Stored for later dialogs; rows already showing a dialog keep the listener they were given.
	 */
	public void setVoiceChangeListenner(MessageActionDialog.VoiceChangeListenner voiceChangeListenner) {
		this.voiceChangeListenner = voiceChangeListenner;
	}
}
