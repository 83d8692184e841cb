/*
 * List adapter for searched group members. Each row shows an avatar, a name, a blocked marker, an
 * owner marker and an optional checkbox. Rows are UserSelectModel entries in the caller's list.
 * The mode flag decides whether checkboxes appear, and checkbox clicks are reported to the
 * listener by position. onCheckChange writes a selection back into the list and refreshes.
 */
package com.pelvara.app.oa.chat;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.UserSelectModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserObj;

import java.util.List;

public class GroupSearchAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserSelectModel> mData;
    private boolean mMode = false;//false表示成员查看模式，true表示选择模式
    private OnCheckListener mCheckListener;
    /**
     * The row whose user id equals this gets the role icon and a disabled checkbox.
     */
    private Long mOwnerId;

    public GroupSearchAdapter(@NonNull Context context, @NonNull List<UserSelectModel> data,
                              @Nullable OnCheckListener listener, @NonNull Long ownerId) {
        this.mContext = context;
        this.mData = data;
        this.mCheckListener = listener;
        mOwnerId = ownerId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across data changes.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Views are inflated once and cached in a holder stored as the view's tag; recycled rows
        // reuse them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.groupuser_search_item_layout, parent, false);
            ((LinearLayout) convertView).setLayoutTransition(new LayoutTransition());
            viewHolder.avatar = convertView.findViewById(R.id.avatar);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            viewHolder.userRoleIcon = convertView.findViewById(R.id.user_role_icon);
            viewHolder.statusIcon = convertView.findViewById(R.id.mStatusIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String avatarUrl = mData.get(position).user.getAvatar();

        // A null or empty avatar falls back to a fixed local resource URI; otherwise the
        // small-size image URL is used.
        if (TextUtils.isEmpty(avatarUrl)) {
            viewHolder.avatar.setImageURI(Uri.parse("res:///2131232536"));
        } else {
            viewHolder.avatar.setImageURI(ImageUtil.getImageUrl(mData.get(position).user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        }

        viewHolder.name.setText(mData.get(position).user.getFullName());

        // Blocked status is looked up per user id on every bind.
        UserObj userObj = UserObj.fromUserId(mData.get(position).user.getId());
        viewHolder.statusIcon.setVisibility(userObj.isBlocked() ? View.VISIBLE : View.GONE);

        if (mMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        UserSelectModel user = mData.get(position);
        viewHolder.checkBox.setChecked(user.isSelect);
        Contact contact = user.user;
        // On the owner's row the icon is shown and the checkbox is disabled so the owner cannot be
        // selected; a null contact gets no icon and an enabled box.
        viewHolder.userRoleIcon.setVisibility(
                (contact != null && mOwnerId.equals(Long.valueOf(contact.getId()))) ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setEnabled(contact == null || !(mOwnerId.equals(Long.valueOf(contact.getId()))));
        // Set again on every bind so a recycled row reports its current position. It is a click
        // listener rather than a checked-change listener, so the setChecked call above does not
        // fire it; the state passed is the one after the toggle.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mCheckListener && view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) view;
                    boolean isCheck = checkBox.isChecked();
                    mCheckListener.onCheck(position, isCheck);
                }
            }
        });
        return convertView;
    }

    /**
     * Finds the entry by equals; if it is not in the list, nothing changes but the list still
     * refreshes.
     */
    public void onCheckChange(UserSelectModel contact, boolean select) {
        if (mData.contains(contact)) {
            int position = mData.indexOf(contact);
            if (position >= 0) {
                mData.get(position).isSelect = select;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh by itself; the change shows on the next bind, for example after
     * notifyDataSetChanged.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        mMode = isDeleteMode;
    }

    /**
     * Row views cached per recycled item view.
     */
    class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public CheckBox checkBox;
        public ImageView userRoleIcon;
        public ImageView statusIcon;
    }
}
