/*
 * Shows a strip of contact avatars capped at six cells. The first five contacts get their photo or
 * an initial, the sixth cell is a fixed "more" icon, and any later positions are bound as hidden
 * views.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.List;

public class CrmPlatformAvatarAdapter extends RecyclerView.Adapter {

    private List<Contact> contacts;
    private Context context;

    public CrmPlatformAvatarAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        // Counts every contact, even though at most six cells are drawn.
        return ArrayUtils.sizeOf(contacts);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with 8 contacts, positions 0-4 show contacts, 5 shows the more icon and 6-7 are
        // GONE. With 3 contacts no more icon appears.
        if(position > 5) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Restores visibility because a recycled holder may have been hidden at a later position.
        holder.itemView.setVisibility(View.VISIBLE);
        if(position == 5) { // last one position,show more
            viewHolder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_crm_platform_avatar_more));
            viewHolder.initialView.setVisibility(View.GONE);
            return;
        }
        Contact contact = contacts.get(position);
        // A photo URL is converted to the small image size, and the initial overlay is hidden.
        if(!TextUtils.isEmpty(contact.getAvatar())) { // 头像
            String avatar = contact.getAvatar();
            avatar = ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL);
            viewHolder.avatarView.setImageURI(avatar);
            viewHolder.initialView.setVisibility(View.GONE);
        } else {
            viewHolder.avatarView.setImageURI("res:///" + R.drawable.icon_contact_avatar_default);
            viewHolder.initialView.setVisibility(View.VISIBLE);
            String fullName = contact.getFullName().trim();

            if(fullName.length() > 0) {
                String initial = String.valueOf(fullName.charAt(0));
                viewHolder.initialView.setText(initial);
            } else {
                viewHolder.initialView.setText("部");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_platform_avatar, parent, false);
        return new MyViewHolder(view);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView initialView;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            initialView = itemView.findViewById(R.id.tv_avatar);
        }
    }
}
