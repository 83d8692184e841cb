/*
 * Builds the list of actions for one chat message, shows it in a MaterialDialog and routes the
 * chosen item to a listener. The constructor decides once which items apply, from the message
 * kind, its sendStatus, the current audio mode and the revoke rule. showDialog() then sets the
 * title and items on the builder and maps the selected label back to a callback. Because selection
 * is matched by label text, the string resources for the items must all differ.
 */
package com.pelvara.app.oa.chat.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class MessageActionDialog {
    private Context context;
    private VoiceChangeListenner voiceChangeListener;
    private MessageActionListenner actionListener;
    private MaterialDialog.Builder builder;
    private ChatMessage message;
    private List<String> menuItems = new ArrayList<>();
    private String title;
    /**
     * When true, revoke is left out even where canRevoke allows it.
     */
    private boolean disableRevoke;

    public MessageActionDialog(Context context, String title, VoiceChangeListenner voiceChangeListener,
                               MessageActionListenner actionListener, ChatMessage message, boolean disableRevoke) {
        this.context = context;
        this.builder = new MaterialDialog.Builder(context);
        this.title = title;
        this.voiceChangeListener = voiceChangeListener;
        this.actionListener = actionListener;
        this.message = message;
        this.disableRevoke = disableRevoke;

        buildMenuItems();
    }

    /**
     * Items appear in the order they are added, which is the order of the checks in
     * buildMenuItems.
     */
    private void addMenuItem(String item) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.add(item);
    }

    private void buildMenuItems() {
        // A null or empty title falls back to the default action-choice string.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.action_choice);
        }

        if (message.isText()) {
            addMenuItem(context.getString(R.string.message_action_copy));
        }

        // Delete needs a non-zero sendStatus while forward, collect and revoke all need sendStatus
        // 0, so a message never gets delete together with any of those three.
        if (message.sendStatus != 0) {
            addMenuItem(context.getString(R.string.message_action_delete));
        }

        // Forward is left out for cards, audio and the other listed kinds.
        if (!message.isMsgCard() && !message.isIntelligentReport() && !message.isAudio() && !message.isJoinGroupWeiMi() && !message.isWeiMiVoice() &&
                message.sendStatus == 0) {
            addMenuItem(context.getString(R.string.message_action_forward));
        }

        if (!message.isCardMessage() && !message.isActionEmotion() && !message.isJoinGroupMsg() && !message.isJoinGroupWeiMi() && !message.isUrlCardMessage() &&
                message.sendStatus == 0) {
            addMenuItem(context.getString(R.string.message_action_collection));
        }

        // The label offers the route not in use: in MODE_IN_CALL it offers loudspeaker, otherwise
        // earphone; both labels lead to the same onVoiceModeChange call.
        if (message.isAudio()) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int resText;
            if (AudioManager.MODE_IN_CALL == mAudioManager.getMode()) {
                resText = R.string.use_loudspeaker_mode;
            } else {
                resText = R.string.use_earphone_mode;
            }
            addMenuItem(context.getString(resText));
        }

        if (canRevoke(message) && !disableRevoke) {
            addMenuItem(context.getString(R.string.message_action_revoke));
        }

        if(message.isDocument()){
            addMenuItem(context.getString(R.string.save_to_netdisk));
        }
    }

    /**
     * Null-safe; true only when the current account sent the message and its sendStatus is 0.
     * Being static, it can be checked without building a dialog.
     */
    public static boolean canRevoke(ChatMessage message) {
        return message != null
                && Account.getInstance().isCurrentUserId(message.sourceId)
                && message.sendStatus == 0;
    }

    /**
     * Each call sets title and items again on the same builder and builds a new dialog from it.
     */
    public void showDialog() {
        builder.title(title);
        builder.items(menuItems);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Compares the clicked label with each resource string in turn; the first match
                // wins, and a null listener makes the choice a no-op.
                if (TextUtils.equals(text, context.getString(R.string.message_action_copy))) {
                    if (actionListener != null) {
                        actionListener.onCopy();
                    }
                } else if (TextUtils.equals(text, context.getString(R.string.message_action_delete))) {
                    if (actionListener != null) {
                        actionListener.onDelete();
                    }
                } else if (TextUtils.equals(text, context.getString(R.string.message_action_forward))) {
                    if (actionListener != null) {
                        actionListener.onForward();
                    }
                } else if (TextUtils.equals(text, context.getString(R.string.use_loudspeaker_mode))) {
                    if (voiceChangeListener != null) {
                        voiceChangeListener.onVoiceModeChange();
                    }
                } else if (TextUtils.equals(text, context.getString(R.string.use_earphone_mode))) {
                    if (voiceChangeListener != null) {
                        voiceChangeListener.onVoiceModeChange();
                    }
                } else if (TextUtils.equals(text, context.getString(R.string.message_action_revoke))) {
                    if (actionListener != null) {
                        actionListener.onRevoke();
                    }
                } else if (TextUtils.equals(text, context.getString(R.string.message_action_collection))) {
                    if (actionListener != null) {
                        actionListener.onCollect();
                    }
                }else if(TextUtils.equals(text, context.getString(R.string.save_to_netdisk))){
                    if(actionListener != null){
                        actionListener.onSaveToNetdisk();
                    }
                }
            }
        });
        builder.build().show();
    }

    /**
     * Each method answers one menu label; a method can fire only if its item was added for this
     * message.
     */
    public interface MessageActionListenner {
        void onCopy();

        void onDelete();

        void onForward();

        void onRevoke();

        void onCollect();

        void onSaveToNetdisk();
    }

    /**
     * Shared by the loudspeaker and earphone items.
     */
    public interface VoiceChangeListenner {
        void onVoiceModeChange();
    }
}
