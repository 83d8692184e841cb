package com.pelvara.oa.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.DraftStore;
import com.pelvara.oa.R;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.net.DeleteChatApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

/**
 * One row per conversation: the icon is picked by targetType, and the row carries draft, failure,
 * mention, unread and notify markers.
 */
public class ChatListAdapter extends ImageListCacheAdapter {

    Activity mContext;
    List<ChatData> chatList;//要加载的数据
    protected LayoutInflater layoutInflater;

    public ChatListAdapter(Activity context, List<ChatData> data) {
        super(context);
        chatList = data;
        init(context);
    }

    private void init(Activity context) {
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chatList != null ? chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not the ChatData, so callers needing the data read
        // chatList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatData mData = chatList.get(position);
        ChatListViewHolder holder;
        if (convertView == null) {
            holder = new ChatListViewHolder(this);
            convertView = layoutInflater.inflate(R.layout.chatlist_item, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_avatar);
            holder.initialView = (TextView) convertView.findViewById(R.id.chat_initial);
            holder.notifyIcon = (ImageView) convertView.findViewById(R.id.chat_notify_icon);
            holder.unreadView = (TextView) convertView.findViewById(R.id.chat_unread_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.chat_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.chat_content);
            holder.statusView = (TextView) convertView.findViewById(R.id.chat_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.chat_time);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous chat, and the code below sets several fields
            // only conditionally. Each reset here keeps a stale marker, initial or pinned
            // background from reaching another conversation.
            holder = (ChatListViewHolder) convertView.getTag();
            holder.initialView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setImageResource(R.drawable.photo_default);
            holder.statusView.setText("");
            holder.nameView.setText("");
            holder.contentView.setText("");
            holder.unreadView.setVisibility(View.GONE);
            holder.notifyIcon.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.bg_with_border); // 重置布局
        }

        if (mData.pinned) {
            convertView.setBackgroundColor(0x44e2e4e8); // 若为已置顶对话 则设置底色
        }

        if ("7".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.msg_system_copy);
        } else if ("3".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.nm_email);
        } else if ("4".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.chat_calendar);
        } else if ("5".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.chat_approval);
        } else if ("6".equals(mData.targetType)) {
            holder.avatarView.setImageResource(R.drawable.msg_approval_record);
        } else if ("1".equals(mData.targetType)) {
            // Person and group avatars are fetched by appending "/small" to the avatar URL.
            if (!TextUtils.isEmpty(mData.avatar)) {
                getBitmap(mData.avatar + "/small", holder.avatarView, "avatar");
            } else { // 若头像为空 则使用默认头像
                holder.avatarView.setImageResource(2130837709);
            }
        } else if ("2".equals(mData.targetType)) {
            if (!TextUtils.isEmpty(mData.avatar)) {
                getBitmap(mData.avatar + "/small", holder.avatarView, "avatar");
            } else {
                holder.avatarView.setImageResource(R.drawable.photo_default);
            }
        } else if ("11".equals(mData.targetType)) { // 没有头像 显示名字的首个字
            if (!TextUtils.isEmpty(mData.fullname)) {
                String name = mData.fullname.trim();
                if (name != null && name.length() > 0) {
                    holder.initialView.setText(String.valueOf(name.charAt(0)));
                }
                holder.initialView.setBackgroundResource(R.drawable.group_init);
                holder.initialView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(mData.fullname)) {
            holder.nameView.setText(mData.fullname);
        }

        // The status text is written in order and the last write wins: a draft replaces "[失败]",
        // and "[有人@我]" replaces both.
        if (2 == mData.lastMsgStatus) {
            holder.statusView.setText("[失败]");
        }

        // 获取草稿
        String draft = DraftStore.getDraft(mContext, mData.targetId);
        // The draft is looked up by targetId, and a non-empty draft takes the place of the last
        // message content.
        if (!TextUtils.isEmpty(draft)) {
            holder.statusView.setText("[草稿]");
            holder.contentView.setText(draft);
        } else {
            holder.contentView.setText(mData.lastMsgContent);
        }

        if (mData.atMe) {
            holder.statusView.setText("[有人@我]");
        }

        holder.timeView.setText(ScreenTextUtils.formatTime(mData.createdAt));

        // unread is a string, and any value other than "0" shows the badge. Counts above 99
        // collapse, e.g. "150" shows "99+" while "42" shows "42".
        if (!"0".equals(mData.unread)) {
            if (ScreenTextUtils.toInt(mData.unread) > 99) holder.unreadView.setText("99+");
            else holder.unreadView.setText(mData.unread);
            holder.unreadView.setVisibility(View.VISIBLE);
        } else holder.unreadView.setVisibility(View.GONE);

        // The icon appears only when notify is false. Recycling hid it, so a chat with notify true
        // keeps it hidden.
        if (!mData.notify)
            holder.notifyIcon.setVisibility(View.VISIBLE);

        // Listeners are rebuilt on every bind so they capture this row's ChatData, not the chat
        // the recycled view showed before.
        convertView.setOnLongClickListener(new ChatItemLongClickListener(this, mData));
        convertView.setOnClickListener(new ChatItemClickListener(this, mData, holder));

        return convertView;
    }

    /**
     * This requests deletion by targetId with DeleteChatCallback bound to the chat. Any exception
     * raised while building or sending the request is discarded.
     */
    final void deleteChat(ChatData chat) {
        try {
            DeleteChatApi api = new DeleteChatApi(chat.targetId);
            PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(api, new DeleteChatCallback(this, chat));
            PelvaraRestClient.execute(api);
        } catch (Exception e) {
        }
    }

}
