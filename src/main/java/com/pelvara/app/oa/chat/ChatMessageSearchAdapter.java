/*
 * Shows chat-message search results as a list whose position 0 is a header row and whose later
 * positions map to data entries at index position − 1. getView inflates one of two layouts by
 * position, caches child views in a ViewHolder tag, and highlights matches by turning em tags into
 * colored font tags before Html.fromHtml. The header reads mKeyword, set through setKeyword, and
 * mnTotalCount, which callers may set directly. Tapping a row logs the pick with SearchActivity
 * and opens ChatMessageSearchResultActivity on that message.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserObj;

import java.util.List;

public class ChatMessageSearchAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessageSearchModel.Elements> data;
    private boolean isGroup;
    private String mKeyword = "";
    private String mName, mTargetId;
    /**
     * Total shown in the header. Zero means unknown, and the header then falls back to
     * data.size(), so with 7 loaded rows and no total set it shows 7.
     */
    public int mnTotalCount = 0;

    public ChatMessageSearchAdapter(Context context, List<ChatMessageSearchModel.Elements> data, String targetId, String name, boolean isGroup) {
        this.context = context;
        this.data = data;
        this.isGroup = isGroup;
        this.mName = name;
        this.mTargetId = targetId;
    }

    /**
     * Returns "" for null or empty input. Otherwise it swaps every em open and close tag for a
     * blue font tag, so "a <em>b</em>" becomes "a <font color=\"#289bf0\">b</font>", which
     * Html.fromHtml renders with b colored.
     */
    private String getHtmlString(final String identityId) {
        if (TextUtils.isEmpty(identityId)) return "";
        String spannablestring = identityId;
        spannablestring = spannablestring.replace("<em>", "<font color=\"#289bf0\">");
        spannablestring = spannablestring.replace("</em>", "</font>");
        return spannablestring;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty data list still yields a count of 1 and only
        // the header is shown.
        return data.size() + 1; // for
        // title
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing model, so it returns null; any other position reads data at
        // position − 1.
        if (position == 0) {
            return null;
        }
        return data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeping the header apart from message rows makes the ListView hand back a recycled view
        // of the same kind, so the holder taken from its tag has the fields that branch expects.
        if (position == 0)
            return 1;
        else if (position < data.size() + 1)
            return 2;
        return 3;
    }

    class ViewHolder {
        public TextView titleView;
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView time;
        public TextView content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (position == 0) {
            final ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gray_title, parent, false);
                holder.titleView = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The count fills the first placeholder and the keyword the second.
            String title = String.format("共%d条与\"%s\"相关的聊天记录", ( 0 == mnTotalCount ? data.size() : mnTotalCount), mKeyword);
            holder.titleView.setText(title);
            return convertView;
        } else {
            final ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.chatmessagesearch_result_item_layout, parent, false);
                holder.avatar = convertView.findViewById(R.id.avatar);
                holder.name = convertView.findViewById(R.id.name);
                holder.time = convertView.findViewById(R.id.time);
                holder.content = convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 1 is the first data entry because position 0 is the header.
            ChatMessageSearchModel.Elements element = data.get(position - 1);
            Contact contact = UserObj.fromUserId(element.sourceId);
            boolean isValidUser = UserObj.isValidUser(contact);
            // Only a contact that passes isValidUser gets its own small avatar; otherwise a fixed
            // bundled resource is loaded.
            if (isValidUser) {
                final String avatarString = contact.getAvatar();

                final String str = ImageUtil.getImageUrl(avatarString, ImageUtil.ImageType.IAMGAE_SMALL);
                holder.avatar.setImageURI(Uri.parse(str));
            } else {
                holder.avatar.setImageURI(Uri.parse("res:///2131232536"));
            }

            holder.name.setText(element.sourceFullname);
            holder.time.setText(DateUtils.formatDateTime(element.createAt));
            holder.content.setText(Html.fromHtml(getHtmlString(element.content)));
            // A fresh listener is set on each bind, so a recycled view always carries the element
            // and position of the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index logged is the data index, position − 1, not the list position.
                    SearchActivity.searchCollection(context, mKeyword, "101", element.id + "", (position - 1) + "");
                    ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(context, mTargetId, String.valueOf(element.id), mName,
                            isGroup);
                }

            });

            return convertView;
        }

    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

}
