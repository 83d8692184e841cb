/*
 * Adapter behind the chat list. For each ChatData it fills a recycled row with a pin marker, an
 * avatar or initial, the name, a status tag, the draft or last message, the time and unread
 * markers. Tapping a row opens ChatMessageActivity for that chat. A long press offers a delete
 * item, which asks the server to set the chat's status to 1 and, on success, removes it from the
 * list and the local store. The draft stored under the chat's targetId drives both the preview
 * text and the status tag.
 */
package com.pelvara.app.oa.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListAdapter extends ImageListCacheAdapter {
    protected LayoutInflater layoutInflater;
    private Activity mContext;
    /**
     * This is the caller's list itself, and deleteChat removes entries from it in place, so its
     * owner sees each removal.
     */
    private List<ChatData> chatList;


    /**
     * init must run before any getView call, because it caches the activity and the LayoutInflater
     * that rows are inflated with.
     */
    public ChatListAdapter(Activity c, List<ChatData> data) {
        super(c);
        chatList = data;
        init(c);
    }

    private void init(Activity cx) {
        mContext = cx;
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A null list counts as empty, giving zero rows.
     */
    @Override
    public int getCount() {

        if (chatList != null) {
            return chatList.size();
        } else
            return 0;
    }

    /**
     * Returns the position itself, not the ChatData, so code that needs the chat has to index
     * chatList.
     */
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

        ViewHolder mViewHolder = null;

        final ChatData chat = chatList.get(position);

        // A new row caches its child views in a ViewHolder stored as the view's tag, so later
        // binds of the recycled row skip findViewById.
        if (convertView == null) {
            mViewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.chat_item, parent,
                    false);

            mViewHolder.avatarView = (SimpleDraweeView) convertView
                    .findViewById(R.id.imageview_chat_icon);
            mViewHolder.noImageText = (TextView) convertView
                    .findViewById(R.id.no_image_show);
            mViewHolder.noRemindView = (ImageView) convertView
                    .findViewById(R.id.imageview_noremind);

            mViewHolder.unreadCountText = (TextView) convertView
                    .findViewById(R.id.textview_unread);
            mViewHolder.unreadTipView = (ImageView) convertView
                    .findViewById(R.id.chat_unread_tip);

            mViewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.textiview_chat_name);
            mViewHolder.descText = (TextView) convertView
                    .findViewById(R.id.textview_chat_desc);
            mViewHolder.statusText = (TextView) convertView
                    .findViewById(R.id.textview_chat_status);
            mViewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.textivew_chat_time);
            mViewHolder.pinnedView = (ImageView) convertView
                    .findViewById(R.id.pinnedView);

            convertView.setTag(mViewHolder);
        } else {
            // A recycled row may still show the last chat's initial, hidden avatar or old text, so
            // these three views are reset before binding.
            mViewHolder = (ViewHolder) convertView.getTag();
            mViewHolder.noImageText.setVisibility(View.INVISIBLE);
            mViewHolder.avatarView.setVisibility(View.VISIBLE);
            mViewHolder.descText.setText("");
        }

        // 是否置顶
        if (chat.pinned) {
            mViewHolder.pinnedView.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.pinnedView.setVisibility(View.INVISIBLE);
        }

        // 头像
        String fileid = chat.getAvatar();
        // A non-empty avatar file id loads a small image through getBitmap, passing avatar_group
        // for groups and avatar for the rest.
        if (null != fileid && fileid.length() > 0) {
            if (chat.isGroup()) {
                getBitmap(ImageUtil.getImageUrl(fileid, ImageUtil.ImageType.IAMGAE_SMALL), mViewHolder.avatarView, "avatar_group");
            } else {
                getBitmap(ImageUtil.getImageUrl(fileid, ImageUtil.ImageType.IAMGAE_SMALL), mViewHolder.avatarView, "avatar");
            }

        } else {

            // Without an avatar file id, the fallback is checked in order: Weimi chat, group,
            // user, then department. A department shows the first character of its trimmed name
            // instead of the image, for example " Sales" shows "S". A chat that matches none of
            // these keeps whatever image the view already had.
            if (chat.isWeimi()) {
                mViewHolder.avatarView.setImageURI(Uri.parse("res:///2130839451"));

            } else if (chat.isGroup()) {
                mViewHolder.avatarView.setImageURI(Uri.parse("res:///2130837940"));
            } else if (chat.isUserType()) {
                mViewHolder.avatarView.setImageURI(Uri.parse("res:///2130839282"));
            } else if (chat.isDepartment()) {
                String name = chat.getFullname().trim();
                if (name.length() > 0) {
                    mViewHolder.noImageText.setText(String.valueOf(name.charAt(0)));
                }
                mViewHolder.noImageText.setVisibility(View.VISIBLE);
                mViewHolder.avatarView.setVisibility(View.GONE);
            }

        }

        // 昵称
        mViewHolder.nameText.setText(chat.getFullname());

        mViewHolder.statusText.setText(getChatStatus(chat));

        // 正文
        String draftText = ChatPreferences.getChatEdit(chat.targetId);
        if (!TextUtils.isEmpty(draftText)) {
            mViewHolder.descText.setText(draftText.trim());
        } else {
            mViewHolder.descText.setText(chat.getLastMsg().trim());
        }

        mViewHolder.timeText.setText(DateUtils.formatTime(chat.createdAt));

        // 未读数
        if (!"0".equals(chat.unread)) {
            if (chat.notify) {// 免打扰与否
                if (StringUtils.toInt(chat.unread) > 99) {
                    mViewHolder.unreadCountText.setText("99+");
                } else {
                    mViewHolder.unreadCountText.setText(chat.unread);
                }
                mViewHolder.unreadCountText.setVisibility(View.VISIBLE);
                mViewHolder.unreadTipView.setVisibility(View.GONE);
            } else {
                mViewHolder.unreadCountText.setVisibility(View.GONE);
                mViewHolder.unreadTipView.setVisibility(View.VISIBLE);

            }
        } else {
            mViewHolder.unreadCountText.setVisibility(View.GONE);
            mViewHolder.unreadTipView.setVisibility(View.GONE);
        }
        // The do-not-disturb icon follows notify, whatever the unread count is.
        if (!chat.notify) {
            mViewHolder.noRemindView.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.noRemindView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, replacing those left from the row's earlier chat,
        // and each captures this position's chat.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                new MaterialDialog.Builder(mContext)
                        .title(chat.getFullname())
                        .items(new CharSequence[]{mContext.getString(R.string.delete_chat)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // The dialog lists a single item, so index 0 is delete.
                                if (which == 0) {
                                    deleteChat(chat);
                                }
                            }
                        })
                        .build()
                        .show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChatMessageActivity.class);
                intent.putExtra("to_id", chat.targetId);
                intent.putExtra("type", chat.getTargetType());
                // The unread extra is added as an int only when unread is not "0".
                if (!"0".equals(chat.unread)) {
                    intent.putExtra("unread", StringUtils.toInt(chat.unread));
                }
                intent.putExtra("chat_title", chat.getFullname());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * An @-mention tag comes before a draft tag, which comes before a failed-send tag when
     * lastMsgStatus is 2; otherwise the status is empty.
     */
    private String getChatStatus(ChatData chat) {
        if (chat.atMe) {
            return "[有人@我]";
        }

        String draft = ChatPreferences.getChatEdit(chat.targetId);
        if (!TextUtils.isEmpty(draft)) {
            return "[草稿]";
        }

        if (2 == chat.lastMsgStatus)
            return "[失败]";

        return "";
    }

    /**
     * Sends PUT chats/{targetId} with the body {"status":"1"}; the list and the local store change
     * only after the server reports no error, otherwise the message is shown as a toast.
     */
    private void deleteChat(final ChatData chatData) {
        JSONObject param = new JSONObject();
        JsonHelp.put(param, "status", "1");
        PelvaraRestClient.IHttpResult iHttpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject jObj, JSONArray arr, String responseStr) {
                // A null errMsg marks success.
                if (errMsg == null) {
                    chatList.remove(chatData);
                    notifyDataSetChanged();

                    // 删除本地数据
                    chatData.status = "1";
                    ChatListManager.getInstance().update(chatData);
                    ChatListManager.getInstance().remove(chatData.targetId);
                } else {
                    App.showToast(errMsg);
                }
            }
        };
        PelvaraRestClient.put(mContext, "chats/" + chatData.targetId, null,
                param.toString(), iHttpResult);
    }

    /**
     * Caches the child views of one row; each inflated row keeps its own instance as its tag.
     */
    class ViewHolder {
        SimpleDraweeView avatarView;
        TextView noImageText;
        TextView timeText;
        TextView nameText;
        TextView descText;
        TextView statusText;
        TextView unreadCountText;
        ImageView unreadTipView;
        ImageView noRemindView;
        ImageView pinnedView;
    }

}
