package com.pelvara.app.oa.chat.adapter;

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
import com.pelvara.app.oa.chat.ChatMessageActivity;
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

/**
 * Rows of the chat list. A tap opens the chat, and a long press offers deletion.
 */
public class ChatListAdapter extends ImageListCacheAdapter {

    protected LayoutInflater layoutInflater;
    Activity mContext;
    private List<ChatData> chatList;

    public ChatListAdapter(Activity mContext, List<ChatData> chatList) {
        super(mContext);
        this.chatList = chatList;
        init(mContext);
    }

    /**
     * Sends status "1" to chats/<targetId>. Only on success is the chat removed from the shown
     * list, stored locally with status "1" and passed to replaceChatAsync. On error the list stays
     * as it was and the error text is toasted.
     */
    final void deleteChat(final ChatData chatData) {
        JSONObject p = new JSONObject();
        JsonHelp.put(p, "status", "1");

        PelvaraRestClient.IHttpResult listener = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject json, JSONArray array, String tag) {
                if (err == null) {
                    chatList.remove(chatData);
                    notifyDataSetChanged();
                    chatData.status = "1";
                    ChatListManager.getInstance().addChat(chatData);
                    ChatListManager.getInstance().replaceChatAsync(chatData.targetId);
                } else {
                    App.showToast(err);
                }
            }
        };
        PelvaraRestClient.putResult(mContext, "chats/" + chatData.targetId, null, p.toString(),
                listener);
    }

    /**
     * The first match wins: being @-mentioned beats a draft, and a draft beats a failed last
     * message. Otherwise the status is empty.
     */
    private String getChatStatus(ChatData chatData) {
        if (chatData.atMe) {
            return "[有人@我]";
        }
        String chatEdit = ChatPreferences.getChatEdit(chatData.targetId);
        if (!TextUtils.isEmpty(chatEdit)) {
            return "[草稿]";
        }
        // 最后一条消息发送失败
        if (2 == chatData.lastMsgStatus) {
            return "[失败]";
        }
        return "";
    }

    private void init(Activity context) {
        this.mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = layoutInflater.inflate(R.layout.chat_item, parent, false);
            holder.avatarView = v.findViewById(R.id.imageview_chat_icon);
            holder.placeholderText = v.findViewById(R.id.no_image_show);
            holder.noRemindIcon = v.findViewById(R.id.imageview_noremind);
            holder.unreadCount = v.findViewById(R.id.textview_unread);
            holder.unreadTip = v.findViewById(R.id.chat_unread_tip);
            holder.nameView = v.findViewById(R.id.textiview_chat_name);
            holder.descView = v.findViewById(R.id.textview_chat_desc);
            holder.statusView = v.findViewById(R.id.textview_chat_status);
            holder.timeView = v.findViewById(R.id.textivew_chat_time);
            holder.pinnedIcon = v.findViewById(R.id.pinnedView);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            // Recycled rows reset the placeholder, avatar visibility and description, because the
            // department branch below hides the avatar and shows the placeholder. Without this, a
            // reused row could keep that state.
            holder.placeholderText.setVisibility(View.INVISIBLE);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.descView.setText("");
        }
        final ChatData chatData = chatList.get(position);
        if (chatData.pinned) {
            holder.pinnedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pinnedIcon.setVisibility(View.INVISIBLE);
        }
        String avatar = chatData.getAvatar();
        // A non-empty avatar loads the small image size. Groups use the "avatar_group" tag and
        // everything else uses "avatar".
        if (avatar != null && avatar.length() > 0) {
            if (chatData.isGroup()) {
                getBitmap(ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL),
                        holder.avatarView, "avatar_group");
            } else {
                getBitmap(ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL),
                        holder.avatarView, "avatar");
            }
        } else {
            // With no avatar, a bundled image is chosen by chat type in this order. A department
            // shows the first character of its trimmed full name in place of an image.
            if (chatData.isWeimi()) {
                holder.avatarView.setImageURI(Uri.parse("res:///2131232709"));
            } else if (chatData.isGroup()) {
                holder.avatarView.setImageURI(Uri.parse("res:///2131231171"));
            } else if (chatData.isUserType()) {
                holder.avatarView.setImageURI(Uri.parse("res:///2131232536"));
            } else if (chatData.isDepartment()) {
                String fullname = chatData.getFullname().trim();
                if (fullname.length() > 0) {
                    holder.placeholderText.setText(String.valueOf(fullname.charAt(0)));
                }

                holder.placeholderText.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.GONE);
            }
        }

        holder.nameView.setText(chatData.getFullname());
        holder.statusView.setText(getChatStatus(chatData));
        // A saved draft replaces the last message as the description. This is the same draft check
        // that sets the status.
        String chatEdit = ChatPreferences.getChatEdit(chatData.targetId);
        if (!TextUtils.isEmpty(chatEdit)) {
            holder.descView.setText(chatEdit.trim());
        } else {
            holder.descView.setText(chatData.getLastMsg().trim());
        }
        holder.timeView.setText(DateUtils.formatTime(chatData.createdAt));
        // unread is a string, and only "0" means none. With notifications on, the count shows and
        // is capped, so "150" shows as "99+". A muted chat shows only the tip icon.
        if (!"0".equals(chatData.unread)) {
            if (chatData.notify) {
                if (StringUtils.toInt(chatData.unread) > 99) {
                    holder.unreadCount.setText("99+");
                } else {
                    holder.unreadCount.setText(chatData.unread);
                }
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadTip.setVisibility(View.GONE);
            } else {
                holder.unreadCount.setVisibility(View.GONE);
                holder.unreadTip.setVisibility(View.VISIBLE);
            }
        } else {
            holder.unreadCount.setVisibility(View.GONE);
            holder.unreadTip.setVisibility(View.GONE);
        }
        // The no-remind icon marks a muted chat whether or not it has unread messages.
        if (!chatData.notify) {
            holder.noRemindIcon.setVisibility(View.VISIBLE);
        } else {
            holder.noRemindIcon.setVisibility(View.GONE);
        }

        // Listeners are set on every bind so a recycled view acts on this row's chatData.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(chatData.getFullname());
                builder.items(mContext.getString(R.string.delete_chat));
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Index 0 is the delete entry, the only item offered.
                        if (which == 0) {
                            deleteChat(chatData);
                        }
                    }
                });
                builder.build().show();
                return true;
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatMessageActivity.class);
                intent.putExtra("to_id", chatData.targetId);
                intent.putExtra("type", chatData.getTargetType());
                // The unread count is sent as an int, and only when it is not "0".
                if (!"0".equals(chatData.unread)) {
                    intent.putExtra("unread", StringUtils.toInt(chatData.unread));
                }
                intent.putExtra("chat_title", chatData.getFullname());
                mContext.startActivity(intent);
            }
        });
        return v;
    }

    class ViewHolder {
        SimpleDraweeView avatarView;
        TextView placeholderText;
        TextView unreadCount;
        ImageView noRemindIcon;
        ImageView unreadTip;
        TextView nameView;
        TextView descView;
        TextView statusView;
        TextView timeView;
        ImageView pinnedIcon;
    }

}
