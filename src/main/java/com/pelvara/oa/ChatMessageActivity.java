/*
 * Runs a single chat conversation: it loads earlier messages into a list, composes and sends text,
 * image, voice and file messages, and switches audio output when the phone is held to the ear.
 * Every outgoing message takes the same path. A ChatMessage is built with its uuid doubling as its
 * id, appended to messages, shown through chatAdapter, saved with MessageDao, and then either
 * published at once by sendMessage or first uploaded by a callback helper. applyIntent sets the
 * per-conversation state (targetId, targetType, tenantId, a new adapter and player) and must run
 * before any send or load. onLoadMore pages older history, and onHistoryLoaded merges each batch
 * at the front of messages.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.ChatDetailAdapter;
import com.pelvara.oa.adapter.ChatItemListener;
import com.pelvara.oa.adapter.ViewPaperAdapter;
import com.pelvara.oa.app.AppController;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.chat.MessageDao;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dialog.ActionDialog;
import com.pelvara.oa.dialog.VoiceChangeListener;
import com.pelvara.oa.model.ChatContent;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.model.Emotions;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.MqttMessageModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ChatMessageHistoryApi;
import com.pelvara.oa.net.ChatUnreadApi;
import com.pelvara.oa.net.FileUploadApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.AudioPlayer;
import com.pelvara.oa.util.CameraPhotoUtils;
import com.pelvara.oa.util.MediaUtils;
import com.pelvara.oa.util.UrlUtils;
import com.pelvara.oa.views.CirclePagerIndicator;
import com.pelvara.oa.views.EmoteInputView;
import com.pelvara.oa.views.EmoticonsEditText;
import com.pelvara.oa.views.LoadMoreListener;
import com.pelvara.oa.views.MyViewPager;
import com.pelvara.oa.views.RefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own sensor listener, click handler, adapter item callback and RefreshView load-more
 * listener, so every one of these events lands on this single instance.
 */
public class ChatMessageActivity extends PhotoChooseActicity implements
		SensorEventListener, View.OnClickListener, ChatItemListener, LoadMoreListener {

	/**
	 * Request code for FileChooseActivity; onActivityResult skips the superclass for this code
	 * only.
	 */
	private final int RESULT_CHOOSE_FILE = 1002;

	AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;

	/**
	 * Conversation partner from the "to_id" extra; it is stamped on every outgoing message and
	 * keys the saved draft and the unread calls.
	 */
	String targetId;
	/**
	 * Current user's id from AppSettings, set in applyIntent and copied into each outgoing
	 * message.
	 */
	String sourceId;
	ListView messageList;
	EmoticonsEditText inputEdit;

	/* Input panel views begin*/
	private View inputPanel;

	/* toolbottom view begin*/
	View toolbarButton;
	View emotionPanel;
	private MyViewPager emotionPager;
	private CirclePagerIndicator pagerIndicator;
	View morePanel;
	/** 发送消息*/
	View sendButton;
	View voiceSwitchButton;
	Button voiceButton;
	View inputBar;
	private View cameraButton;
	private View locationButton;
	private View fileButton;

	/** 听筒与扬声器切换时的提示浮层*/
	private View recordingOverlay;
	private ImageView recordIcon;
	private TextView recordHint;
	private View overlayCloseButton;
	/** input panel views end*/

	TextView scrollDownButton;
	TextView unreadBanner;
	RefreshView refreshView;
	private View backButton;

	private ImageView infoButton;
	private ImageView muteIcon;
	private TextView titleView;

    /**
     * Unread count from the "unread" extra; it drives the banner text, the initial page size
     * max(20, unreadTotal) and the jump position when the banner is tapped.
     */
    int unreadTotal;

	private VoiceChangeListener voiceChangeListener = new VoiceChangeCallback(this);

	private AudioPlayer audioPlayer;
	Handler messageHandler = new MessageHandler(this);
	ChatDetailAdapter chatAdapter;
	/**
	 * Backing list of chatAdapter, oldest first; index 0 supplies lastMessageId for server paging.
	 */
	List<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Image URLs gathered by addImageUrl; openImage passes the whole list plus the tapped URL's
	 * index.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Batch of older messages that onHistoryLoaded prepends to messages.
	 */
	List<ChatMessage> historyMessages = new ArrayList<ChatMessage>();
	/**
	 * Paging cursor for ChatMessageHistoryApi; it starts as "0" and becomes the id of the oldest
	 * loaded message after each load.
	 */
	String lastMessageId = "0";
	private String pageSize = "20";
	/**
	 * True until the first onHistoryLoaded, which scrolls to the newest message instead of keeping
	 * the reading position.
	 */
	private boolean firstLoad = true;
	/**
	 * Once true, onLoadMore goes to the server API even while fewer than 100 messages are shown.
	 */
	boolean historyLoaded = false;
	String defaultText = "";
	ActionDialog actionDialog;



	private String tenantId = "";
    String targetType = "2";
    boolean isGroupChat;
	String chatTitle;
	private String pendingText;
	/**
	 * The unread banner appears only when unreadTotal exceeds this, e.g. 11 or more with the value
	 * 10.
	 */
	int unreadThreshold = 10;
	int newMessageCount;
	/**
	 * When set, the next onHistoryLoaded discards the current list before prepending, so the batch
	 * replaces the list instead of extending it.
	 */
	boolean clearOnLoad = false;
	/** Pictures sent since the chat opened. */
	int photoCount;
	/** Set while older messages are being fetched from the server. */
	boolean isRequesting;
	ProgressBar loadingBar;

	/**
	 * Only contentType "1" messages that already have a server id add a URL; an image still
	 * uploading has an empty chatContent.id and is skipped.
	 */
	void addImageUrl(ChatMessage message) {
		if ("1".equals(message.contentType) && message.chatContent != null && !TextUtils.isEmpty(message.chatContent.id)) {
			imageUrls.add(UrlUtils.getImageUrl(message.chatContent.id));
		}
	}

	/**
	 * The caller supplies the uuid, which is also the message id; resendMessage later finds the
	 * recording with MediaUtils.getAudioPath(msg.uuid), so this uuid links the message to its
	 * file.
	 */
	void sendVoice(String audioPath, String uuid, float duration) {
		try {
			ChatContent chatContent = new ChatContent();
			chatContent.type = "2";
			chatContent.audioType = "mp3";
			// Duration is stored as text, e.g. 3.5f becomes "3.5".
			chatContent.duration = String.valueOf(duration);
			ChatMessage message = new ChatMessage();
			message.createdAt = System.currentTimeMillis() + "";
			message.uuid = uuid;
			message.id = message.uuid;
			message.sourceId = this.sourceId;
			message.targetId = this.targetId;
			message.targetType = this.targetType;
			message.authorUrl = YXUser.currentUser(this).getAvatar();
			message.contentType = "2";
			// Both forms are kept: chatContent for the adapter, and the JSON in content for
			// storage and for the published payload.
			message.content = gson.toJson(chatContent);
			// Same status that resendMessage sets before a retry.
			message.sendStatus = 1;
			message.chatContent = chatContent;
			messages.add(message);
			chatAdapter.notifyDataSetChanged();
			messageList.setSelection(messages.size() - 1);
			MessageDao.getInstance().saveMessage(message, true);
			uploadFile(audioPath, message);
		} catch (Exception e) {

		}
	}

	/**
	 * Each image is shown and saved as soon as it is built; a single ImageSendTask then takes the
	 * whole batch, with sentMessages and imagePaths in matching order.
	 */
	void sendImages(List<String> imagePaths) {
		List<ChatMessage> sentMessages = new ArrayList<ChatMessage>();
		for (String imagePath : imagePaths) {
			ChatMessage message = this.buildImageMessage(imagePath);
			messages.add(message);
			sentMessages.add(message);
			chatAdapter.notifyDataSetChanged();
			messageList.setSelection(messages.size() - 1);
			MessageDao.getInstance().saveMessage(message, true);
		}
		new ImageSendTask(this, sentMessages, imagePaths).start();
	}

	/**
	 * Merges historyMessages at the front of messages and closes the refresh header. After the
	 * first load it selects historyMessages.size() - 1: with 15 older messages prepended it
	 * selects index 14, the last new row, which keeps the previously top message just below it.
	 */
	public final void onHistoryLoaded() {
		if (refreshView != null) {
			refreshView.close();
		}
		loadingBar.setVisibility(View.GONE);
		// The flag is reset before clearing, so a single request replaces the list only once.
		if (clearOnLoad) {
			clearOnLoad = false;
			messages.clear();
		}
		if (historyMessages.size() > 0) {
			messages.addAll(0, historyMessages);
		}
		if (messages.size() > 0) {
			// The oldest shown message becomes the cursor for the next server page.
			lastMessageId = messages.get(0).id;
			chatAdapter.notifyDataSetChanged();
			if (firstLoad) {
				firstLoad = false;
				messageList.setSelection(messages.size() - 1);
			} else {
				messageList.setSelection(historyMessages.size() - 1);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chatdetail);
		enableHideKeyboardOnTouch();

		backButton = findViewById(R.id.title_back);
		backButton.setOnClickListener(this);
		infoButton = findViewById(R.id.chat_detail_info);
		muteIcon = findViewById(R.id.chat_detail_mute);
		infoButton.setVisibility(View.VISIBLE);
		infoButton.setOnClickListener(this);

		messageList = findViewById(R.id.chat_detail_listview);
		refreshView = findViewById(R.id.chat_detail_list_header_refreshview);
		refreshView.setListener(this);
		refreshView.setShowText("查看聊天记录");
		scrollDownButton = findViewById(R.id.chat_detail_scroll_down);
		scrollDownButton.setOnClickListener(this);
		unreadBanner = findViewById(R.id.chat_detail_new_message);
		unreadBanner.setOnClickListener(this);

		inputBar = findViewById(R.id.chat_input_editbox);
		voiceSwitchButton = findViewById(R.id.chat_input_switch_voice);
		voiceSwitchButton.setOnClickListener(this);

		inputPanel = findViewById(R.id.chat_input_panel);
		morePanel = findViewById(R.id.chat_more_panel);
		cameraButton = findViewById(R.id.chat_more_camera);
		cameraButton.setOnClickListener(this);
		locationButton = findViewById(R.id.chat_more_location);
		locationButton.setOnClickListener(this);
		fileButton = findViewById(R.id.chat_more_file);
		fileButton.setOnClickListener(this);

		toolbarButton = findViewById(R.id.chat_input_add_more);
		toolbarButton.setOnClickListener(this);
		emotionPanel = findViewById(R.id.chat_emotion_panel);
		inputEdit = findViewById(R.id.chat_input_editview);
		loadingBar = findViewById(R.id.loading_bar);
        //表情
		emotionPager = (MyViewPager) findViewById(R.id.emotionpager);
		pagerIndicator = findViewById(R.id.emotion_indicator);

		titleView = findViewById(R.id.title);
		sendButton = findViewById(R.id.chat_input_button);
		sendButton.setOnClickListener(this);
		recordingOverlay = findViewById(R.id.chat_recording_overlay);
		recordIcon = findViewById(R.id.chat_voice_icon);
		recordHint = findViewById(R.id.chat_voice_hint);
		overlayCloseButton = findViewById(R.id.chat_voice_close);
		overlayCloseButton.setOnClickListener(this);

		actionDialog = new ActionDialog(this, new ActionDialogListener(this));
		inputBar.setOnClickListener(this);
		voiceButton = findViewById(R.id.chat_input_voice_view);
		voiceButton.setOnTouchListener(new VoiceTouchListener(this));
		inputEdit.setOnClickListener(new InputClickListener(this));

		setIgnoreTouchView(inputPanel);
		messageList.setOnScrollListener(new HistoryScrollListener(this));
		inputEdit.addTextChangedListener(new InputTextWatcher(this));
		inputEdit.setOnKeyListener(new InputKeyListener(this));

		// Must come after all findViewById calls, because applyIntent writes to unreadBanner,
		// titleView, inputEdit, infoButton and messageList.
		applyIntent(getIntent());
        //表情
		List<View> emotionPages = new ArrayList<View>();
		// Builds three emotion pages from indices 0–45, at most 20 per page: 0–19, 20–39 and
		// 40–45. A delete key is appended to each page, so the pages hold 21, 21 and 7 items.
		for(int i=0;i<3;i++){
			List<Emotions> emotions=new ArrayList<Emotions>();
			for(int j =0,index = i * 20;j<20&&index < 46;j++,index++){
				emotions.add(PelvaraOAApplication.emotionList.get(index));
			}
			emotions.add(new Emotions(R.drawable.chatting_emotion_delete, "[删除]"));
			EmoteInputView view = new EmoteInputView(this, emotions);
			view.setEditText(inputEdit);
			emotionPages.add(view);
		}
		pagerIndicator.setCircleCount(emotionPages.size());
		emotionPager.setIndicator(pagerIndicator);
		pagerIndicator.setViewPager(emotionPager);
		ViewPaperAdapter emotionAdapter = new ViewPaperAdapter(emotionPages);
		emotionPager.setAdapter(emotionAdapter);

		AppController.getInstance();
		AppController.start(getApplicationContext(), true);
		// One receiver is registered for five actions; the single unregisterReceiver in onDestroy
		// removes all five registrations.
		registerReceiver(chatReceiver, new IntentFilter("com.pelvara.oa.action.refreshchat"));
		registerReceiver(chatReceiver, new IntentFilter("com.pelvara.oa.action.refreshchatmessage"));
		registerReceiver(chatReceiver, new IntentFilter("com.pelvara.oa.action.refreshmessagelist"));
		registerReceiver(chatReceiver, new IntentFilter("com.pelvara.oa.action.sendmessageack"));
		registerReceiver(chatReceiver, new IntentFilter("com.pelvara.oa.action.finishchatpage"));

		touchCallback = new ChatPresenter(this);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is fetched here, but the listener is attached only between onResume and
		// onPause.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * Extras are applied only when "new_chat" is true; any other intent leaves the open
	 * conversation unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			boolean newChat = intent.getBooleanExtra("new_chat", false);
			Log.v("zhangsan", "newchat=====" + newChat);
			if (newChat) {
				applyIntent(intent);
			}
		}
	}

	/**
	 * Resets everything tied to one conversation and then loads messages. For example, unread 35
	 * loads 35 messages and shows the banner with 35, while unread 150 loads 150 and shows "99+".
	 */
	private void applyIntent(Intent intent) {
		this.photoCount = 0;
		tenantId = YXUser.currentUser(this).getOrganizationId();
		targetId = intent.getStringExtra("to_id");
		targetType = intent.getStringExtra("type");
		chatTitle = intent.getStringExtra("chat_title");
		unreadTotal = intent.getIntExtra("unread", 0);
		if (unreadTotal > unreadThreshold) {
			unreadBanner.setVisibility(View.VISIBLE);
			if (unreadTotal > 99) {
				unreadBanner.setText(String.format(getResources().getString(R.string.chat_new_message), "99+"));
			} else {
				unreadBanner.setText(String.format(getResources().getString(R.string.chat_new_message), unreadTotal + ""));
			}
		}
		if (!TextUtils.isEmpty(chatTitle)) {
			titleView.setText(chatTitle);
		} else {
			titleView.setText("交流详情");
		}
		// The unread count is requested when a conversation opens and again in onDestroy.
		this.fetchUnreadCount(targetId);
		// A saved draft is restored with the cursor placed at its end.
		String draftText = AppSettings.getDraft(this, targetId);
		if (!TextUtils.isEmpty(draftText)) {
			inputEdit.setText(draftText);
			inputEdit.setSelection(draftText.length());
		}
		// Types "1" and "11" count as group chats and "2" as a one-to-one chat; any other type
		// hides the info button, so its click case does nothing for them.
		isGroupChat = false;
		if ("1".equals(targetType) || "11".equals(targetType)) {
			isGroupChat = true;
		}
		if (isGroupChat) {
			infoButton.setImageResource(R.drawable.group);
		} else if ("2".equals(targetType)) {
			infoButton.setImageResource(R.drawable.single);
		} else {
			infoButton.setVisibility(View.GONE);
		}
		// The list is cleared just before a new adapter wraps it, so the size check below always
		// passes and every call to applyIntent loads a fresh page.
		messages.clear();
		chatAdapter = new ChatDetailAdapter(this, this, messages, isGroupChat);
		this.sourceId = AppSettings.getUserId(this);

		if ("7".equals(targetType)) {
			// Target type "7" sets the adapter's isWeimi flag.
			chatAdapter.isWeimi=true;
		}



		messageList.setAdapter(chatAdapter);

		// A new player is created for each conversation and handed to the adapter, which plays the
		// voice items.
		audioPlayer = new AudioPlayer(this);
		chatAdapter.setPlayer(audioPlayer);

		chatAdapter.setVoiceChangeListenner(voiceChangeListener);

		if (messages != null && messages.size() == 0) {
			this.loadMessages(0, Math.max(20, unreadTotal));
		}
	}

	/**
	 * Starts a HistoryLoader with an offset and a count; onLoadMore passes the current list size
	 * as the offset.
	 */
	void loadMessages(int startIndex, int pageSize) {

		new HistoryLoader(this, startIndex, pageSize).start();
	}

	private BroadcastReceiver chatReceiver = new ChatBroadcastReceiver(this);

	/**
	 * The caller chooses contentType, but the content's own type is always "0". Text goes straight
	 * to sendMessage with no upload step, and the input box is cleared after the message is added.
	 */
	public final void sendText(String text, String contentType) {
		ChatContent chatContent = new ChatContent();
		chatContent.text = text;
		chatContent.type = "0";
		ChatMessage message = new ChatMessage();
		message.uuid = UUID.randomUUID().toString();
		message.id = message.uuid;
		message.createdAt = System.currentTimeMillis() + "";
		message.sourceId = this.sourceId;
		message.targetId = this.targetId;
		message.targetType = this.targetType;

		message.contentType = contentType;
		message.chatContent = chatContent;
		message.content = gson.toJson(chatContent);
		message.authorUrl = YXUser.currentUser(this).getAvatar();
		message.sendStatus = 1;
		messages.add(message);
		chatAdapter.notifyDataSetChanged();
		messageList.setSelection(messages.size() - 1);
		inputEdit.setText("");
		MessageDao.getInstance().saveMessage(message, true);
		this.sendMessage(message);

	}

	final void sendImage(String imagePath) {
		try {
			ChatMessage message = this.buildImageMessage(imagePath);
			messages.add(message);
			chatAdapter.notifyDataSetChanged();
			messageList.setSelection(messages.size() - 1);
			MessageDao.getInstance().saveMessage(message, true);
			uploadImage(imagePath, message);
		} catch (Exception e) {

		}
	}

	/**
	 * inJustDecodeBounds reads only the image header, giving the size without allocating pixels.
	 * An unreadable file reports 0, which falls back to "400". chatContent.id stays empty, and
	 * resendMessage uses that to decide whether the image must be uploaded again.
	 */
	final ChatMessage buildImageMessage(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		ChatContent chatContent = new ChatContent();
		chatContent.localPath = imagePath;
		chatContent.type = "1";
		chatContent.height = opts.outHeight != 0 ? opts.outHeight + "" : "400";
		chatContent.width = opts.outWidth != 0 ? opts.outWidth + "" : "400";
		ChatMessage message = new ChatMessage();
		message.createdAt = System.currentTimeMillis() + "";
		message.uuid = UUID.randomUUID().toString();
		message.id = message.uuid;
		message.sourceId = this.sourceId;
		message.targetId = this.targetId;
		message.targetType = this.targetType;
		message.authorUrl = YXUser.currentUser(this).getAvatar();
		message.contentType = "1";
		message.content = gson.toJson(chatContent);
		message.sendStatus = 1;
		message.chatContent = chatContent;
		return message;
	}

	/**
	 * The response handler is built for api before execute runs it; ImageUploadCallback receives
	 * the message and the local path to finish the send.
	 */
	void uploadImage(String imagePath, final ChatMessage message) {
		UploadFileApi api = new UploadFileApi(imagePath);
		new PelvaraHttpResponseHandler(
				this, api, new ImageUploadCallback(this, message, imagePath));
		PelvaraRestClient.execute(api);
	}

	/**
	 * Chosen files already carry a remote id and URL, so no upload happens here. Each file becomes
	 * a contentType "4" message, and a single FileSendTask takes the batch.
	 */
	private void sendFiles(List<MyFile> files) {
		List<ChatMessage> sentMessages = new ArrayList<ChatMessage>();
		for (MyFile file : files) {
			ChatContent chatContent = new ChatContent();
			chatContent.name = file.getFname();
			chatContent.length = file.getFsize();
			chatContent.id = file.getFileid();
			chatContent.url = file.getRemotesrc();
			ChatMessage message = new ChatMessage();
			message.createdAt = System.currentTimeMillis() + "";
			message.uuid = UUID.randomUUID().toString();
			message.id = message.uuid;
			message.sourceId = sourceId;
			message.targetId = targetId;
			message.targetType = targetType;
			message.authorUrl = YXUser.currentUser(this).getAvatar();
			message.contentType = "4";
			message.content = gson.toJson(chatContent);
			message.sendStatus = 1;
			message.chatContent = chatContent;
			messages.add(message);
			sentMessages.add(message);
			chatAdapter.notifyDataSetChanged();
			messageList.setSelection(messages.size() - 1);
			MessageDao.getInstance().saveMessage(message, true);
		}
		new FileSendTask(this, sentMessages).start();
	}

	/**
	 * Used for voice clips; AudioUploadCallback receives the message to finish the send after the
	 * upload.
	 */
	final void uploadFile(String audioPath, final ChatMessage message) {
		FileUploadApi api = new FileUploadApi(audioPath);
		new PelvaraHttpResponseHandler(this, api, new AudioUploadCallback(this,
				message));
		PelvaraRestClient.execute(api);
	}

	/**
	 * Wraps the message in an MqttMessageModel with action "messages/add" and the tenantId set in
	 * applyIntent, then publishes the JSON through AppController.
	 */
	void sendMessage(ChatMessage message) {
		MqttMessageModel model = new MqttMessageModel();
		model.action = "messages/add";
		MqttMessageModel.SendMessageModel content = new MqttMessageModel.SendMessageModel();
		content.uuid = message.uuid;
		content.tenantId = tenantId;
		content.createdAt = message.createdAt;
		content.sourceId = message.sourceId;
		content.sourceType = message.sourceType;
		content.targetId = message.targetId;
		content.targetType = message.targetType;
		content.contentType = message.contentType;
		content.content = message.content;
		model.content = content;
		String json = gson.toJson(model);
		AppController.getInstance().publish(this, json);
	}

	/**
	 * The superclass is skipped only for the file chooser code, so its own picture results still
	 * reach it. A mention result (code 100 with 200) counts only in group chats and gets a
	 * trailing space before insertion.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RESULT_CHOOSE_FILE) {
			super.onActivityResult(requestCode,resultCode,data);
		}
		if (this.isGroupChat && requestCode == 100 && resultCode == 200) {
			if (data != null) {
				String atName = data.getStringExtra("atName");
				atName = atName + " ";
				this.insertText(atName);
			}
		}else if (requestCode == RESULT_CHOOSE_FILE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<MyFile> files =  (ArrayList<MyFile>) data.getSerializableExtra("mfilechoose");
			if (files != null && files.size() > 0) {
				sendFiles(files);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.chat_detail_info:
				if (this.isGroupChat) {
					intent = new Intent(this, ChatGroupInfoActivity.class);
					intent.putExtra("group_id", targetId);
					intent.putExtra("target_type", targetType);
					startActivity(intent);
				} else if ("2".equals(targetType)) {
					intent = new Intent(this, ChatInfoActivity.class);
					intent.putExtra("chat_user_id", targetId);
					startActivity(intent);
				}
				break;
			// Jumps to the first unread message: with 30 messages and unreadTotal 12 it selects
			// index 18, or the top if the list is shorter than the unread count.
			case R.id.chat_detail_new_message:
				if (messages.size() > unreadTotal) {
					messageList.setSelection(messages.size() - unreadTotal);
				} else {
					messageList.setSelection(0);
				}
				unreadBanner.setVisibility(View.GONE);
				break;
			// Scrolling to the bottom also resets the new-message counter and hides this button.
			case R.id.chat_detail_scroll_down:
				messageList.setSelection(messages.size() - 1);
				newMessageCount = 0;
				scrollDownButton.setVisibility(View.GONE);
				break;
			// Mode 0 if the emotion panel is open, otherwise mode 1.
			case R.id.chat_input_add_more:
				if (emotionPanel.getVisibility() == View.VISIBLE) {
					switchInputMode(0, true);
				} else {
					switchInputMode(1, true);
				}
				break;
			case R.id.chat_more_camera:
				CameraPhotoUtils.openCamera(this);
				break;
			case R.id.chat_more_location:
                try {
                    CameraPhotoUtils.openLocation(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
			case R.id.chat_more_file:
				//选择文件
				intent = new Intent(this, FileChooseActivity.class);
				startActivityForResult(intent, RESULT_CHOOSE_FILE);
				break;
			// Mode 0 (text) if the voice button is showing, otherwise mode 2 (voice).
			case R.id.chat_input_editbox:
				if (voiceButton.getVisibility() == View.VISIBLE) {
					switchInputMode(0, true);
				} else {
					switchInputMode(2, true);
				}
				break;
			// Mode 0 if the more panel is open, otherwise mode 3.
			case R.id.chat_input_switch_voice:
				if (morePanel.getVisibility() == View.VISIBLE) {
					switchInputMode(0, true);
				} else {
					switchInputMode(3, true);
				}
				break;
			case R.id.chat_input_button:
                //发送消息
				String text = inputEdit.getText().toString();
                //发送的内容不为空则添加，清空编辑框内容
				if(text != null && TextUtils.isEmpty(text.trim())){
					Toast.makeText(ChatMessageActivity.this,R.string.message_not_null,Toast.LENGTH_SHORT).show();
				}else {
					if (!TextUtils.isEmpty(text)){
						sendText(text, "0");
					}
				}
				break;
			case R.id.chat_voice_close:
				recordingOverlay.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emotion or more panel without showing the keyboard; only a
		// second press reaches the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emotionPanel.getVisibility() == View.VISIBLE || morePanel.getVisibility() == View.VISIBLE) {
				switchInputMode(0, false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops broadcasts from arriving while the screen is being torn down.
		this.unregisterReceiver(this.chatReceiver);
		String cachedInput = inputEdit.getText().toString();
		// An empty input saves "" as the draft, which removes any earlier draft for targetId.
		if (!TextUtils.isEmpty(cachedInput)) {
			AppSettings.saveDraft(this, targetId, cachedInput);
		} else {
			AppSettings.saveDraft(this, targetId, "");
		}
		if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
			this.audioPlayer.stop();
		}
		this.fetchUnreadCount(targetId);
        // Local unread state is reset, and refreshchatlist lets the conversation list redraw.
        ChatDataManager.getInstance().resetUnread(targetId);
		sendBroadcast(new Intent("com.pelvara.oa.action.refreshchatlist"));
		super.onDestroy();
	}

	/**
	 * Below 100 shown messages, and until historyLoaded is set, it loads the next 20 from the
	 * current size, e.g. 60 shown calls loadMessages(60, 20). Beyond that it pages the server from
	 * lastMessageId, and isRequesting blocks a second request while one is outstanding.
	 */
	@Override
	public final void onLoadMore() {
		if (messages.size() < 100 && !historyLoaded) {
			this.loadMessages(messages.size(), 20);
		} else if (!isRequesting) {
			isRequesting = true;
			ChatMessageHistoryApi api = new ChatMessageHistoryApi(this.targetId, this.lastMessageId, pageSize);
			new PelvaraHttpResponseHandler(
					this, api, new HistoryCallback(this));
			PelvaraRestClient.execute(api);
		}
	}

	@Override
	final void onImagePicked(String text) {
		if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(this.pendingText)) {
			text = this.pendingText;
		}
		if (!TextUtils.isEmpty(text)) {
			if (!TextUtils.isEmpty(text)) {
				this.sendImage(text);
			}
		}
	}

	@Override
	final void onImagesPicked(List<String> images) {
		// Hands the picked images to DelayedImageTask 100 ms later through a Handler.
		new Handler().postDelayed(new DelayedImageTask(this, images), 100L);
	}

	/**
	 * Group mute state and full name are reread from ChatDataManager and GroupModel on every
	 * resume rather than only in applyIntent. A ChatData whose notify is false shows the mute
	 * icon.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isGroupChat) {
			GroupModel model = GroupModel.getInstance(this);
			Groups dbgroup = model.queryById(targetId);
			ChatData chatData =  ChatDataManager.getInstance().getChatData(targetId);
			if (chatData != null && chatData.notify == false) {
				muteIcon.setVisibility(View.VISIBLE);
			} else {
				muteIcon.setVisibility(View.GONE);
			}
			if (dbgroup != null && !TextUtils.isEmpty(dbgroup.getFullname())) {
				titleView.setText(dbgroup.getFullname());
			}
		}
		// Paired with unregisterListener in onPause, so the sensor is watched only while the
		// screen is in the foreground.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onStop() {
		// Playback is paused rather than stopped here; onDestroy is the place that stops it.
		super.onStop();
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.pause();
		}
		if (this.exitTimer != null) {
			this.exitTimer.cancel();
			exitTimer = null;
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	/**
	 * Routes audio to the earpiece with MODE_IN_CALL and shows the overlay explaining the switch.
	 */
	public final void setEarpieceMode() {
		recordIcon.setImageResource(R.drawable.chat_voice_ear);
		recordHint.setText(R.string.chat_voice_use_ear);
		recordingOverlay.setVisibility(View.VISIBLE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	/**
	 * Returns audio to the speaker with MODE_NORMAL and shows the matching overlay.
	 */
	public final void setSpeakerMode() {
		recordIcon.setImageResource(R.drawable.chat_voice_speaker);
		recordHint.setText(R.string.chat_voice_use_speaker);
		recordingOverlay.setVisibility(View.VISIBLE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range means nothing is near the phone. The mode
		// is switched only while a clip is playing and only if it differs, so repeated events do
		// not show the overlay again.
		float distance = event.values[0];
		if (distance == this.proximitySensor.getMaximumRange()) {
			//此时正不拿着听筒
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				if (audioPlayer.isPlaying()) {
					setSpeakerMode();
				}
			}
		} else {
			//此时正拿着听筒
			if (AudioManager.MODE_IN_CALL != audioManager.getMode()) {
				if (audioPlayer.isPlaying()) {
					setEarpieceMode();
				}
			}
		}

	}

	/**
	 * ChatUnreadApi for targetId is handled by UnreadCallback.
	 */
	private void fetchUnreadCount(String targetId) {
		ChatUnreadApi api = new ChatUnreadApi(targetId);
		new PelvaraHttpResponseHandler(this, api, new UnreadCallback(this));
		PelvaraRestClient.execute(api);
	}

	@Override
	public final void openImage(String url) {
		Intent intent = new Intent(this, ScanImagesActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("image_url_list", imageUrls);
		// indexOf returns -1 when the URL is not in imageUrls.
		b.putInt("initPosition", imageUrls.indexOf(url));
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Text is republished as it is. An image with no server id is uploaded again from its
	 * localPath; an image that has an id is only republished. A voice clip is uploaded again from
	 * its uuid-derived path. Any other contentType, such as "4", is left unchanged.
	 */
	@Override
	public final void resendMessage(ChatMessage msg) {
		if ("0".equals(msg.contentType)) {
			msg.sendStatus = 1;
			chatAdapter.notifyDataSetChanged();
			this.sendMessage(msg);
		} else if ("1".equals(msg.contentType)) {
			if (msg.chatContent != null && TextUtils.isEmpty(msg.chatContent.id)) {
				msg.sendStatus = 1;
				chatAdapter.notifyDataSetChanged();
				uploadImage(msg.chatContent.localPath, msg);
			} else {
				this.sendMessage(msg);
			}
		} else if ("2".equals(msg.contentType)) {
			msg.sendStatus = 1;
			chatAdapter.notifyDataSetChanged();
			uploadFile(MediaUtils.getAudioPath(msg.uuid), msg);
		}
	}


	@Override
	public final void insertAtMention(String name) {
		// Mentions are inserted only in group chats.
		if (this.isGroupChat) {
			this.insertText(name);
		}
	}

	@Override
	public final void clearUnreadBanner() {
		unreadBanner.setVisibility(View.GONE);
	}

	void insertText(String str) {
		if (!TextUtils.isEmpty(str)) {
			inputEdit.requestFocus();
			toggleKeyboard();
			String previous = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(previous)) {
				char c = previous.charAt(previous.length()-1);
				if (c == '@' || c == '@') {
					previous += str;
				  str = previous;
				}else{
					previous += " ";
					previous += str;
					str = previous;
				}
			}
			inputEdit.setText(str);
			inputEdit.setSelection(str.length());
		}
	}

	/**
	 * Mode 0 shows the text box, with the send button if there is input or the voice switch if
	 * not, and opens the keyboard only when show is true. Mode 2 shows the hold-to-talk button.
	 * Modes 1 and 3 hide the keyboard first and run DelayedInputTask (with the current input) or
	 * DelayedPanelTask 300 ms later.
	 */
	void switchInputMode(int inputmode,boolean show) {
		String input = inputEdit.getText().toString();
		switch (inputmode) {
			case 0:
				inputBar.setVisibility(View.VISIBLE);
				inputBar.setBackgroundResource(R.drawable.ic_chat_input_bg);
				toolbarButton.setVisibility(View.VISIBLE);
				toolbarButton.setBackgroundResource(R.drawable.chat_input_add_more);
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				inputEdit.setCursorVisible(true);
				morePanel.setVisibility(View.GONE);
				emotionPanel.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(input)) {
					voiceSwitchButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
				else
				{
					voiceSwitchButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
				inputEdit.requestFocus();
				if (show) toggleKeyboard();
				break;
			case 2:
				inputBar.setVisibility(View.VISIBLE);
				inputBar.setBackgroundResource(R.drawable.ic_chat_voice_bg);
				voiceSwitchButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				toolbarButton.setVisibility(View.VISIBLE);
				toolbarButton.setBackgroundResource(R.drawable.chat_input_add_more);
				voiceButton.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
				morePanel.setVisibility(View.GONE);
				emotionPanel.setVisibility(View.GONE);
				hideKeyboard(inputEdit);
				break;
			case 1:
				hideKeyboard(inputEdit);
				new Handler().postDelayed(new DelayedInputTask(this, input), 300L);
				break;
			case 3:
				hideKeyboard(inputEdit);
				new Handler().postDelayed(new DelayedPanelTask(this), 300L);
				break;
			default:
				break;
		}
	}

}
