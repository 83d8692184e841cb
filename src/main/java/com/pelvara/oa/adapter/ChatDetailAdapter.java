/*
 * Binds a list of ChatMessage objects to chat rows and picks one of two layouts per row: a message
 * whose sourceId matches the current user id from DraftStore uses the outgoing layout, and any
 * other message uses the incoming layout. getView inflates or recycles a row, resets its optional
 * parts, then shows the one part that matches the message's contentType (image, text, file or
 * voice), followed by time, history tip, sender name and send state. Taps and long presses go to
 * listener objects built with this adapter and the message. The list passed in is kept by
 * reference, so the caller and deleteMessage work on the same list.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.ContactBookTransmitActivity;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.dialog.VoiceChangeListener;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.util.AudioPlayer;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.LocalFileUtil;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.oa.views.EmoticonsTextView;

import java.util.HashMap;
import java.util.List;

/**
 * @description 聊天详情消息列表adapter，区分收到和发出的消息
 */
public class ChatDetailAdapter extends ImageListCacheAdapter {

	/** 群聊状态*/
	private boolean isGroupChat;
	/**
	 * When true, incoming rows replace the sender name and avatar with fixed resources, and
	 * incoming text rows that contain either of two fixed phrases are underlined, recoloured and
	 * made clickable.
	 */
	public boolean isWeimi = false;
	Activity mContext;
	protected LayoutInflater layoutInflater;
	
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * minus 1.
	 */
	private static final int FROMTYPE = 0;
	private static final int TOTYPE = 1;
	/** 播放声音*/
	AudioPlayer player;
	
	/** 声音播放状态*/
	private HashMap<View, Boolean> tagMap = new HashMap<View, Boolean>();
	/**
	 * Voice icon most recently passed to updatePlayerState; it goes back to its still icon when
	 * another row starts.
	 */
	private ImageView currentAudioStateImg;
	/**
	 * Receives clearUnreadBanner when a row with the history tip is bound.
	 */
	ChatItemListener sendListener;
	ChatMessage playingMessage;
	
	VoiceChangeListener voiceChangeListenner;
	/** 聊天消息集合*/
	private List<ChatMessage> chatList;

	/**
	 * The list is stored as given, not copied. isGroupChat decides whether incoming rows may show
	 * the sender name at all.
	 */
	public ChatDetailAdapter(Activity context, ChatItemListener listener, List<ChatMessage> chatAdapterList, boolean isGroupChat){
		super(context);
		sendListener = listener;
		chatList = chatAdapterList;
		this.isGroupChat = isGroupChat;
		init(context);
	}

	private void init(Activity context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Avatar options: corners rounded by 40 pixels, no animation, and the default portrait for
		// an empty or failing URI. They are stored in the inherited mImageDisplayOptions field.
		BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.ROUND, DisplayAnim.NONE, 0);
		displayer.setRoundPixels(40);
		mImageDisplayOptions = new DisplayImageOptions.Builder()
		.displayer(displayer)
		.showImageForEmptyUri(R.drawable.default_portrait)
		.showImageOnFail(R.drawable.default_portrait)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public AudioPlayer getPlayer() {
		return player;
	}

	public void setPlayer(AudioPlayer player) {
		this.player = player;
	}
	
	public void setVoiceChangeListenner(VoiceChangeListener listenner) {
		voiceChangeListenner = listenner;
	}
	
	public List<ChatMessage> getChatList() {
		return chatList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return chatList != null ? chatList.size() : 0;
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
		OtherMessageHolder holder1;
		SelfMessageHolder holder2;
		// The type decides which layout is inflated, and therefore which holder class the recycled
		// view's tag holds.
		int type = getItemViewType(position);
		final ChatMessage message = chatList.get(position);
		switch (type) {
		case FROMTYPE:
	        holder1 = new OtherMessageHolder(this);
			if(convertView==null)
			{
				// Inflated with attachToRoot false because the ListView adds the row itself.
				convertView = layoutInflater.inflate(R.layout.chat_item_from, parent, false);
				holder1.timeView = (TextView)convertView.findViewById(R.id.chat_item_time);
	        	holder1.contentView = convertView.findViewById(R.id.chat_item_content);
	        	holder1.historyTipView = (TextView)convertView.findViewById(R.id.chat_item_history_tip);
	        	holder1.avatarView = (ImageView)convertView.findViewById(R.id.chat_item_avater);
	        	holder1.imageView = (ImageView)convertView.findViewById(R.id.chat_item_img);
	        	holder1.textView = (EmoticonsTextView)convertView.findViewById(R.id.chat_item_text);
	        	holder1.sourceNameView = (TextView)convertView.findViewById(R.id.chat_item_name);
	        	holder1.fileLayout = convertView.findViewById(R.id.chat_item_file_layout);

	        	holder1.durationView = (TextView)convertView.findViewById(R.id.chat_item_voice_duration);
	        	holder1.voiceIconView = (ImageView)convertView.findViewById(R.id.chat_item_voice_anim);
	        	holder1.voiceLayout = convertView.findViewById(R.id.chat_item_voice_layout);
	        	holder1.fileIconView = (ImageView)convertView.findViewById(R.id.chat_item_file_icon);
	        	holder1.fileNameView = (TextView)convertView.findViewById(R.id.chat_item_file_name);
	        	holder1.fileSizeView = (TextView)convertView.findViewById(R.id.chat_item_file_size);
	        	holder1.fileStateView = (ImageView)convertView.findViewById(R.id.chat_item_file_state);
	        	holder1.resendView = (ImageView)convertView.findViewById(R.id.chat_item_resend);
	        	holder1.extraView = convertView.findViewById(R.id.chat_item_extra);

	            convertView.setTag(holder1);
			}else {
	            // A recycled row still shows the previous message, so every optional part is
	            // hidden and default icons are restored here. Each content branch below then turns
	            // on only its own part; without this reset, an image or voice bubble from an
	            // earlier message would stay visible.
	            holder1 = (OtherMessageHolder) convertView.getTag();
	            holder1.textView.setVisibility(View.GONE);
	            holder1.imageView.setVisibility(View.GONE);
	            holder1.imageView.setImageDrawable(null);
	            holder1.fileLayout.setVisibility(View.GONE);
	            holder1.voiceLayout.setVisibility(View.GONE);
	            holder1.timeView.setVisibility(View.GONE);
	            holder1.historyTipView.setVisibility(View.GONE);
	            holder1.sourceNameView.setVisibility(View.VISIBLE);
	            holder1.voiceIconView.setImageResource(R.drawable.icon_voice);
	            holder1.resendView.setVisibility(View.GONE);
	            holder1.extraView.setVisibility(View.GONE);
			}
			
			// One-to-one chats never show the sender name; the sourceName check further down may
			// also hide it in group chats.
			if (!isGroupChat) {
				holder1.sourceNameView.setVisibility(View.GONE);
			}
			// The avatar is requested at authorUrl with a "/small" suffix, and an empty authorUrl
			// falls back to the default portrait.
			if(!TextUtils.isEmpty(message.authorUrl)) {
	    		getBitmap(message.authorUrl+"/small", holder1.avatarView, "avatar");
	    	} else {
	    		holder1.avatarView.setImageResource(R.drawable.default_portrait);
	    	}
			// Listeners are rebuilt on every bind so they refer to this message and not to the one
			// the recycled row held before.
			holder1.avatarView.setOnClickListener(new ChatSenderAvatarClickListener(this, message));
			holder1.avatarView.setOnLongClickListener(new AvatarLongClickListener(this, message));

			itemClickAction(null, holder1, holder1.contentView, message);
			// The view is sized from the stored image dimensions before the small version is
			// loaded by chatContent.id, so the bubble keeps its size while the image loads.
			if(message!=null&&"1".equals(message.contentType)){
				holder1.imageView.setVisibility(View.VISIBLE);
				setImageLayout(message, holder1.imageView);
				getBitmap(ScreenTextUtils.getFileUrl(message.chatContent.id)+"/small", holder1.imageView);
			}else if("0".equals(message.contentType)){
				holder1.textView.setVisibility(View.VISIBLE);
				holder1.textView.setText(message.chatContent.text);
				// Special styling applies only when isWeimi is set and the text is not empty.
				if (isWeimi && message.chatContent != null && !TextUtils.isEmpty(message.chatContent.text)){
					if (message.chatContent.text.contains("点击此处进行审核") || message.chatContent.text.contains("邀请你的同事")) {
						holder1.textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						holder1.textView.getPaint().setAntiAlias(true);
						holder1.textView.setTextColor(mContext.getResources().getColor(R.color.weimi_text_color));
						holder1.textView.setLinkTextColor(mContext.getResources().getColor(R.color.weimi_text_color));
						holder1.textView.setOnClickListener(new LinkClickListener(this, message));
					} else {
						// Removes the underline, the click listener and the link colour again,
						// because a recycled row may still carry the styling of a matched message.
						holder1.textView.setOnClickListener(null);
						holder1.textView.getPaint().setFlags(0);
						holder1.textView.getPaint().setAntiAlias(true);
						holder1.textView.setTextColor(0xff1d1d1d);
					}
				}
				
			}else if("4".equals(message.contentType)){
				holder1.fileLayout.setVisibility(View.VISIBLE);
				if (message.chatContent != null && !TextUtils.isEmpty(message.chatContent.name)) {
					holder1.fileIconView.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(message.chatContent.name));
					holder1.fileNameView.setText(message.chatContent.name);
					
					// The stored length is parsed to a long and formatted for display. The state
					// icon shows whether a local copy exists for this id and name.
					long size = ScreenTextUtils.toLong(message.chatContent.length);
					holder1.fileSizeView.setText(CustomeDetailAttachmentView.getSizeString(size));
					if (LocalFileUtil.isFileExists(message.chatContent.id, message.chatContent.name)) {
						holder1.fileStateView.setImageResource(R.drawable.attachment_store);
					} else {
						holder1.fileStateView.setImageResource(R.drawable.attachment_download);
					}
				}
			}else if("2".equals(message.contentType)){
				holder1.voiceLayout.setVisibility(View.VISIBLE);
				// Width grows with duration. For example, with density 3 and a parsed duration of
				// 10 the width is 3*50 + 10*5 = 200 pixels.
				holder1.voiceLayout.getLayoutParams().width = PelvaraOAApplication.density * 50 + (int)ScreenTextUtils.parseDuration(message.chatContent.duration) * 5;

				if(message.messageStatus == 0)
					holder1.resendView.setVisibility(View.VISIBLE);
				holder1.durationView.setText(ScreenTextUtils.formatDuration(message.chatContent.duration));
			}else{
				// Any other contentType shows a fixed "not supported" text in the text view.
				holder1.textView.setVisibility(View.VISIBLE);
				holder1.textView.setText(R.string.chat_not_support_msg);
				if (isWeimi) {
					holder1.textView.setOnClickListener(null);
					holder1.textView.getPaint().setFlags(0);
					holder1.textView.getPaint().setAntiAlias(true);
					holder1.textView.setTextColor(0xff1d1d1d);
				}
			}

			// The time header shows only on messages flagged with showCreateTime; the recycle
			// reset hides it otherwise.
			if (message.showCreateTime) {
				holder1.timeView.setText(ScreenTextUtils.formatTime(message.createdAt));
				holder1.timeView.setVisibility(View.VISIBLE);
			}
			
			if (message.showHistoryTip) {
				holder1.historyTipView.setText(R.string.chat_history_tip);
				holder1.historyTipView.setVisibility(View.VISIBLE);
				// Runs on each bind of the tip row, so it can run more than once while the row
				// scrolls in and out.
				sendListener.clearUnreadBanner();
			}
			
			if (!TextUtils.isEmpty(message.sourceName)) {
				holder1.sourceNameView.setText(message.sourceName);
			}else{
				holder1.sourceNameView.setVisibility(View.GONE);
			}

			// Runs after all other binding, so it overrides the sender name and avatar that were
			// set above.
			if (isWeimi) {
				holder1.sourceNameView.setText(R.string.weimi_required);
				holder1.avatarView.setImageResource(R.drawable.icon_weimi_required);
			}
			break;
		case TOTYPE:
			holder2 = new SelfMessageHolder(this);
			if(convertView==null)
			{
				convertView = layoutInflater.inflate(R.layout.chat_item_to, parent, false);
				holder2.timeView = (TextView)convertView.findViewById(R.id.chat_item_time);
	        	holder2.contentView = convertView.findViewById(R.id.chat_item_content);
	        	holder2.avatarView = (ImageView)convertView.findViewById(R.id.chat_item_avater);
	        	holder2.imageView = (ImageView)convertView.findViewById(R.id.chat_item_img);
	        	holder2.textView = (EmoticonsTextView)convertView.findViewById(R.id.chat_item_text);
	        	holder2.resendView = (ImageView)convertView.findViewById(R.id.chat_item_resend);
	        	holder2.sendingView = convertView.findViewById(R.id.chat_item_sending);
	        	
	        	holder2.fileLayout = convertView.findViewById(R.id.chat_item_file_layout);

	        	holder2.voiceLayout = convertView.findViewById(R.id.chat_item_voice_layout);
	        	holder2.durationView = (TextView)convertView.findViewById(R.id.chat_item_voice_duration);
	        	holder2.voiceIconView = (ImageView)convertView.findViewById(R.id.chat_item_voice_anim);
	        	holder2.fileIconView = (ImageView)convertView.findViewById(R.id.chat_item_file_icon);
	        	holder2.fileNameView = (TextView)convertView.findViewById(R.id.chat_item_file_name);
	        	holder2.fileSizeView = (TextView)convertView.findViewById(R.id.chat_item_file_size);
	        	holder2.fileStateView = (ImageView)convertView.findViewById(R.id.chat_item_file_state);
	        	holder2.extraView = convertView.findViewById(R.id.chat_item_extra);
	        	
	        	convertView.setTag(holder2);
			}else{
				holder2 = (SelfMessageHolder) convertView.getTag();
				holder2.textView.setVisibility(View.GONE);
				holder2.imageView.setVisibility(View.GONE);
				holder2.imageView.setImageDrawable(null);
				holder2.fileLayout.setVisibility(View.GONE);
				holder2.timeView.setVisibility(View.GONE);
				holder2.resendView.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the space of the sending indicator, so the
				// bubble does not move when the indicator appears.
				holder2.sendingView.setVisibility(View.INVISIBLE);
				holder2.voiceLayout.setVisibility(View.GONE);
				holder2.extraView.setVisibility(View.GONE);

				// Outgoing rows use the green voice icon, while incoming rows use the plain one.
				holder2.voiceIconView.setImageResource(R.drawable.icon_voice_green);
			}
			// Only a failed send gets a resend listener; a message in progress shows only the
			// indicator.
			if (message.sendStatus == 2) { // 发送失败
				holder2.resendView.setVisibility(View.VISIBLE);
				holder2.resendView.setOnClickListener(new ResendClickListener(this, message));
			}else if(message.sendStatus == 1) { // 发送中
				holder2.sendingView.setVisibility(View.VISIBLE);
			}
			itemClickAction(holder2, null, holder2.contentView, message);
			
			if(!TextUtils.isEmpty(message.authorUrl)) {
				getBitmap(message.authorUrl+"/small", holder2.avatarView, "avatar");
			} else {
				holder2.avatarView.setImageResource(R.drawable.default_portrait);
			}
			holder2.avatarView.setOnClickListener(new SelfAvatarClickListener(this, message));
	    	
			if(message!=null&&"1".equals(message.contentType)){
				holder2.textView.setVisibility(View.GONE);
				holder2.imageView.setVisibility(View.VISIBLE);
				setImageLayout(message, holder2.imageView);
				if(!TextUtils.isEmpty(message.chatContent.id)) {
					getBitmap(ScreenTextUtils.getFileUrl(message.chatContent.id)+"/small", holder2.imageView);
				} else if(!TextUtils.isEmpty(message.chatContent.localPath)){
					getBitmap("file://" + message.chatContent.localPath, holder2.imageView);
				}
			}else if("0".equals(message.contentType)){
				holder2.textView.setVisibility(View.VISIBLE);
				holder2.textView.setText(message.chatContent.text);
			}else if("4".equals(message.contentType)){
				holder2.fileLayout.setVisibility(View.VISIBLE);
				if (message.chatContent != null && !TextUtils.isEmpty(message.chatContent.name)) {
					holder2.fileIconView.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(message.chatContent.name));
					holder2.fileNameView.setText(message.chatContent.name);
					
					long size = ScreenTextUtils.toLong(message.chatContent.length);
					holder2.fileSizeView.setText(CustomeDetailAttachmentView.getSizeString(size));
					if (LocalFileUtil.isFileExists(message.chatContent.id, message.chatContent.name)) {
						holder2.fileStateView.setImageResource(R.drawable.attachment_store);
					} else {
						holder2.fileStateView.setImageResource(R.drawable.attachment_download);
					}
				}
			}else if("2".equals(message.contentType)){
				holder2.voiceLayout.setVisibility(View.VISIBLE);
				holder2.voiceLayout.setVisibility(View.VISIBLE);
				// Same width formula as for incoming voice rows.
				holder2.voiceLayout.getLayoutParams().width = PelvaraOAApplication.density * 50 + (int)ScreenTextUtils.parseDuration(message.chatContent.duration) * 5;
				holder2.durationView.setText(ScreenTextUtils.formatDuration(message.chatContent.duration));
			}else{
				holder2.textView.setVisibility(View.VISIBLE);
				holder2.textView.setText(R.string.chat_not_support_msg);
			}
			
			if (message.showCreateTime) {
				holder2.timeView.setText(ScreenTextUtils.formatTime(message.createdAt));
				holder2.timeView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * The shown callers pass exactly one holder and null for the other, matching the row's
	 * direction.
	 */
	private void itemClickAction(SelfMessageHolder holder_me, OtherMessageHolder holder_notme, View contentView, ChatMessage message) {
		contentView.setOnClickListener(new ItemClickListener(this, message, holder_notme, holder_me));

    	View longClickView = null;
    	// For text messages the long press is set on the text view, so it works on the text
    	// itself; other types use the whole content view.
    	if ("0".equals(message.contentType)) {
    		longClickView = (EmoticonsTextView)contentView.findViewById(R.id.chat_item_text);
    	} else {
    		longClickView = contentView;
    	}
    	if (longClickView != null) {
    		longClickView.setOnLongClickListener(new ItemLongClickListener(this, message));
    	}
	}

	/**
	 * Fits the image inside a box density*60 wide and twice as tall while keeping its aspect
	 * ratio, and never scales it above its own width. With density 3 the box is 180x360: an image
	 * of 400x300 becomes 180x135, and one of 100x500 keeps width 100 and is capped at height 360.
	 */
	private void setImageLayout(final ChatMessage message, final ImageView imageView) {
		try{
			float maxWidth = PelvaraOAApplication.density * 60;
			final float maxHeight = 2.0F * maxWidth;
			float width = Float.parseFloat(message.chatContent.width);
			float height = Float.parseFloat(message.chatContent.height);
			if (maxWidth > width) {
				maxWidth = width;
			}
			height = maxWidth / width * height;
			if (height > maxHeight) {
				height = maxHeight;
			}

			// Any failure, such as missing or non-numeric dimensions or other layout params, is
			// swallowed and leaves the current size unchanged.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
			params.width= (int)maxWidth;
			params.height=(int)height;
		}catch (Exception e) {
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		ChatMessage entity = chatList.get(position);
		// Messages from the current user use the outgoing layout; all others use the incoming one.
		return entity.sourceId.equals(DraftStore.getUserId(mContext)) ? TOTYPE : FROMTYPE;
	}	
	
	/**
	 * Puts the previously active voice icon back to the green or plain still icon chosen by the
	 * flag stored for it in tagMap. It then records the new icon with its flag and gives both to a
	 * PlayerStateCallback on the player. setPlayer must have been called first.
	 */
	public void updatePlayerState(View view, boolean shouldAnim) {
		if (currentAudioStateImg !=null&&tagMap.containsKey(currentAudioStateImg)) {
			if (tagMap.get(currentAudioStateImg)) {
				currentAudioStateImg.setImageResource(R.drawable.icon_voice_green);
			}	
			else
			{
				currentAudioStateImg.setImageResource(R.drawable.icon_voice);
			}
		}
		
		ImageView imageView = ((ImageView)view.findViewById(R.id.chat_item_voice_anim));
		tagMap.put(imageView, shouldAnim);
		currentAudioStateImg = imageView;
		player.setCallback(new PlayerStateCallback(this, imageView, shouldAnim));
		
	}
	
	//删除聊天记录
	public void deleteMessage(ChatMessage message) {
		// The shared list is updated and the view refreshed before the stored record is deleted by
		// message id.
		chatList.remove(message);
		
		notifyDataSetChanged();
		MessageDao.getInstance().deleteMessage(message.id);
	}
	
	//复制聊天记录到剪切板
	public void copyMessage(ChatMessage message) {
		// ClipboardManager from android.content with ClipData needs API 11; on older versions
		// nothing is copied and no toast is shown.
		if (PelvaraOAApplication.sdkVersion >= 11) {
			ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);  //获取系统剪贴板  
			ClipData clip = ClipData.newPlainText(mContext.getResources().getString(R.string.bottom_dialog_copy), message.chatContent.text);//创建普通字符型ClipData  
			clipboard.setPrimaryClip(clip);// 将ClipData内容放到系统剪贴板里。
			Toast.makeText(mContext, mContext.getResources().getString(R.string.bottom_dialog_copy), Toast.LENGTH_SHORT).show();
		}
	}
	
	//转发聊天 
	public void forwardMessage(ChatMessage message) {
		// The message is passed through the shared transmitMessage field of AppContext, not as an
		// Intent extra.
		AppContext.getInstance().transmitMessage = message;
		Intent intent = new Intent(getContext(), ContactBookTransmitActivity.class);
		mContext.startActivity(intent);
	}
}
