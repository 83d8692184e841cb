/*
 * Shows a conversation around one message picked from search results and lets the user page
 * outward in both directions. onCreate reads the target chat id and message id from the intent.
 * When both are present, queryMessages loads the page starting at that message. Pulling up asks
 * for newer messages after bottomMessageId, and pulling down asks the history endpoint for older
 * ones before topMessageId. Both requests share requestParams, which is cleared each time, and
 * feed one messages list owned by this activity and displayed through ChatDetailAdapter. The
 * activity also tracks earphone or loudspeaker playback, reapplying or resetting the audio mode as
 * it resumes and pauses, and gathers image URLs for the preview screen.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.dialog.MessageActionDialog;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageItemModel;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageSearchResultActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ChatDetailAdapter.MessageListener, View.OnClickListener {

    public static final String INTENT_TARGET_ID = "_intent_target_id";
    public static final String INTENT_MESSAGE_ID = "_intent_message_id";
    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_IS_GROUP = "_intent_isgroup";

    private RefreshableListView refreshableListView;
    private ChatDetailAdapter adapter;

    private String targetId;
    private String messageId;
    /**
     * Oldest message id in the list, sent as endMessageId for history; it starts as the searched
     * message id.
     */
    private String topMessageId;
    /**
     * Newest message id in the list, used as the start for loading newer messages; it is null
     * until the first page arrives.
     */
    private String bottomMessageId;
    private String title;
    private boolean isGroup = false;
    private AudioManager audioManager;
    private boolean earphoneMode = false;
    private HashMap<String, String> requestParams = new HashMap<String, String>();
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * File URLs of image messages in the order they were loaded, handed to the image preview.
     */
    private List<String> imageMessageIds = new ArrayList<String>();

    private View voiceModeLayout;
    private ImageView voiceModeIcon;
    private TextView voiceModeText;

    /**
     * Flips the voice mode from the current audio state. In-call mode means earphone, so it
     * switches to loudspeaker; any other mode switches to earphone.
     */
    private MessageActionDialog.VoiceChangeListenner voiceChangeListener = new MessageActionDialog.VoiceChangeListenner() {
        @Override
        public void onVoiceModeChange() {
            if (AudioManager.MODE_IN_CALL == audioManager.getMode()) {
                changeVoiceLoudspeaker();
            } else {
                changeVoiceEarphone();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatmessage_search_result_layout);
        initToolbar();

        if (getIntent().hasExtra(INTENT_TARGET_ID)) {
            targetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        }

        if (getIntent().hasExtra(INTENT_MESSAGE_ID)) {
            messageId = topMessageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
        }

        if (getIntent().hasExtra(INTENT_IS_GROUP)) {
            isGroup = getIntent().getBooleanExtra(INTENT_IS_GROUP, false);
        }

        if (getIntent().hasExtra(INTENT_TITLE)) {
            title = getIntent().getStringExtra(INTENT_TITLE);

        }

        // Without both ids no query can be built, so only the empty view is shown. initView is
        // skipped, which leaves the list and adapter unset.
        if (messageId == null || TextUtils.isEmpty(messageId) || targetId == null || TextUtils.isEmpty(targetId)) {
            showEmptyView();
        } else {
            initView();
            initData();
        }

        // audioManager is assigned last, after initData has only started its asynchronous request.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Earphone routing is put back on return and dropped to normal on pause, so in-call mode
        // holds only while this screen is in front.
        if (earphoneMode) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (earphoneMode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void collectImageId(final ChatMessage chatMessage) {
        // Only content type "1" with content and a non-empty resource id counts as an image here.
        if ("1".equals(chatMessage.contentType) && chatMessage.chatContent != null && !TextUtils.isEmpty(chatMessage.getResId())) {
            imageMessageIds.add(NetConstants.getFileUrl(chatMessage.chatContent.id));
        }
    }

    /**
     * isPullDown here is true only when loading newer messages, because queryMessages passes its
     * own flag negated. In that case the message equal to maxMessageId is skipped, since that
     * request starts at the one already last in the list.
     */
    private void appendMessages(List<ChatMessage> newMessages, String maxMessageId, boolean isPullDown) {
        ChatMessage chatMessage;

        long previousTime = 0;

        for (int i = 0; i < newMessages.size(); i++) {
            chatMessage = newMessages.get(i);

            long ts = StringUtils.toLong(chatMessage.createdAt);
            // Timestamps are in milliseconds, and a time label appears when a message comes more
            // than 3 minutes (180000 ms) after the one before it. Because previousTime starts at
            // 0, the first message of each batch gets a label.
            chatMessage.showCreateTime = (ts - previousTime) > 3 * 60 * 1000;
            previousTime = ts;
            collectImageId(chatMessage);
            // skip the message that is already the last one in the list
            if (isPullDown && !TextUtils.equals(maxMessageId, chatMessage.id)) {
                this.messages.add(chatMessage);
            } else if (!isPullDown) {
                this.messages.add(chatMessage);
            }
        }
    }

    /**
     * Each message is inserted at index 0, so the batch ends up above the existing list in the
     * reverse of its received order.
     */
    private void prependMessages(List<ChatMessage> newMessages) {
        ChatMessage chatMessage;
        long lastTs = 0;
        int count = 0;

        for (int i = 0; i < newMessages.size(); i++) {
            chatMessage = newMessages.get(i);
            count++;

            long ts = StringUtils.toLong(chatMessage.createdAt);

            // A label shows on a gap over 3 minutes, or else once 20 messages have been counted
            // since the last reset. This way a long run of close messages still gets a periodic
            // time.
            if (ts - lastTs > 3 * 60 * 1000) {
                chatMessage.showCreateTime = true;
            } else if (count >= 20) {
                chatMessage.showCreateTime = true;
                count = 0;
            } else {
                chatMessage.showCreateTime = false;
            }
            lastTs = ts;

            collectImageId(chatMessage);

            this.messages.add(0, chatMessage);
        }

    }

    /**
     * isPullDown is true only for the first page from initData and false when pulling up. The
     * first page sets topMessageId, and both paths append to the end of the list.
     */
    private void queryMessages(String idLast, int limit, boolean isPullDown) {
        requestParams.clear();
        requestParams.put("messageId", idLast);
        requestParams.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithCallbacks(this, String.format("chats/%s/messages/query", targetId), requestParams, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String resp, JSONObject responseObject) {
                // The refresh indicator is stopped on success and failure alike, so the list does
                // not stay in its loading state.
                ChatMessageSearchResultActivity.this.refreshableListView.onRefreshComplete();
                ChatMessageItemModel model = new ChatMessageItemModel();
                model.initWithData(responseObject);

                if (model.items.size() > 0) {

                    // the first page's oldest message is where loading history starts
                    if (isPullDown) {
                        topMessageId = model.items.get(0).id;
                    }

                    appendMessages(model.items, bottomMessageId, !isPullDown);

                    // If the newest id did not change, nothing new was added. The id is then
                    // bumped by one, so with bottomMessageId "500" the next pull asks from "501",
                    // and the user is told there is no more.
                    if (null != bottomMessageId && messages.size() > 0 && bottomMessageId.equals(messages.get(messages.size() - 1).id)) {
                        bottomMessageId = String.valueOf(StringUtils.toLong(bottomMessageId) + 1);
                        showToast(R.string.no_more_toast);
                    } else {
                        // Otherwise the new last message becomes the point to load from next time.
                        bottomMessageId = messages.get(messages.size() - 1).id;
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.no_more_toast);
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String responseString, String resp) {
                ChatMessageSearchResultActivity.this.refreshableListView.onRefreshComplete();
            }
        });
    }

    private void loadHistoryMessages(String idBegin, int limit) {
        requestParams.clear();
        requestParams.put("endMessageId", idBegin);
        requestParams.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithCallbacks(this, String.format("chats/%s/messages/history", targetId), requestParams, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String resp, JSONObject responseObject) {
                ChatMessageSearchResultActivity.this.refreshableListView.onRefreshComplete();
                ChatMessageItemModel model = new ChatMessageItemModel();
                model.initWithData(responseObject);

                if (model.items.size() > 0) {
                    // After prepending, the oldest message in the list becomes the next history
                    // start point.
                    prependMessages(model.items);
                    if (messages.size() > 0) {
                        topMessageId = messages.get(0).id;
                    }
                    // After notifying, the selection moves to the count of new items. This keeps
                    // the message that was on top before the load in view instead of jumping to
                    // the start.
                    adapter.notifyDataSetChanged();
                    ((ListView) refreshableListView.getRefreshableView()).setSelection(model.items.size());
                } else {
                    showToast(R.string.no_history_toast);
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String responseString, String resp) {
                ChatMessageSearchResultActivity.this.refreshableListView.onRefreshComplete();
            }
        });
    }

    private void initData() {
        // The first page asks for up to 10 messages starting at the searched message.
        queryMessages(messageId, 10, true);
    }

    private void initView() {
        setTitle(title);
        refreshableListView = findViewById(R.id.listview);
        findViewById(R.id.mIntoChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessageActivity.runActivity(ChatMessageSearchResultActivity.this, StringUtils.toLong(targetId), false);
                finish();
            }
        });
        voiceModeLayout = findViewById(R.id.layout_voice_mode);
        voiceModeIcon = findViewById(R.id.voice_mode_icon);
        voiceModeText = findViewById(R.id.voice_mode_text);
        findViewById(R.id.voice_mode_close).setOnClickListener(this);
        // BOTH lets the list be pulled down for older messages and up for newer ones.
        refreshableListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableListView.setOnRefreshListener(this);

        // ChatDetailAdapter reads the same messages list, so each load only changes that list and
        // calls notifyDataSetChanged.
        adapter = new ChatDetailAdapter(this, this, messages, isGroup, true);
        adapter.targetId = this.targetId;
        adapter.forwardType = 3;
        AudioPlayer audioPlayer = new AudioPlayer(this, null);
        adapter.setPlayer(audioPlayer);
        adapter.setVoiceChangeListenner(voiceChangeListener);
        adapter.mListView = refreshableListView.getRefreshableView();
        refreshableListView.setAdapter(adapter);
    }

    /**
     * Starts this screen with the chat id, the message to center on, the title and the group flag.
     * onCreate needs both ids non-empty to load anything.
     */
    public static void navChatMessageSearchResultActivity(Context context, String targetId, String messageId, String title, boolean isGroup) {
        Intent intent = new Intent(context, ChatMessageSearchResultActivity.class);
        intent.putExtra(INTENT_TARGET_ID, targetId);
        intent.putExtra(INTENT_MESSAGE_ID, messageId);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_IS_GROUP, isGroup);
        context.startActivity(intent);
    }

    private void showEmptyView() {
        setTitle(title);
        findViewById(R.id.listview).setVisibility(View.GONE);
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        queryMessages(bottomMessageId, 10, false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadHistoryMessages(topMessageId, 10);
    }

    public void changeVoiceEarphone() {
        voiceModeIcon.setImageResource(R.drawable.voice_normal);
        voiceModeText.setText(R.string.current_earphone_mode);
        voiceModeLayout.setVisibility(View.VISIBLE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        earphoneMode = true;
    }

    public void changeVoiceLoudspeaker() {
        voiceModeIcon.setImageResource(R.drawable.voice_speaker);
        voiceModeText.setText(R.string.current_loudspeaker_mode);
        voiceModeLayout.setVisibility(View.VISIBLE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        earphoneMode = false;
    }

    @Override
    public void hideHistoryMessageTip() {
        // no-op
    }

    @Override
    public void scanImage(String resid) {
        // The preview opens at the index of resid in imageMessageIds. If resid is absent, indexOf
        // gives -1 and that is passed on as is.
        ScanImagesActivity.ActionForPreview(this, imageMessageIds, imageMessageIds.indexOf(resid));
    }

    @Override
    public void atUser(String user, int position) {

    }

    @Override
    public void sendMessage(ChatMessage message) {

    }

    @Override
    public void onClick(View v) {
        // Closing the hint only hides it; the current audio mode stays as it is.
        if (R.id.voice_mode_close == v.getId()) {
            voiceModeLayout.setVisibility(View.GONE);
        }
    }
}
