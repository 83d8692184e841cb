/*
 * Drives an adapter-backed list of task users. Position 0 is an add button, and each later
 * position i shows userList[i - 1] with its avatar and full name. Tapping the add button opens the
 * contact book in multi-select mode with mSelect passed into the param. It is limited to the
 * members given at construction when there are any, and the ids in userList are preselected.
 * Tapping an avatar opens that user's contact detail. setUserList replaces the shown users and
 * refreshes, and getUserList hands back the same live list.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;

public class CreateTaskUserAdapter extends ImageListCacheAdapter {

    /**
     * Users currently shown after the add button. setUserList replaces the list as a whole and
     * never leaves it null.
     */
    private ArrayList<UserObj> userList = new ArrayList<>();

    /**
     * Copy of the constructor's persons, used as the selectable pool for the contact book. It
     * stays empty if persons was empty.
     */
    private ArrayList<UserObj> members = new ArrayList<>();

    /**
     * Upper bound on getCount. At Integer.MAX_VALUE it never trims the list in practice.
     */
    private static final int mnMaxDisplayNum = Integer.MAX_VALUE;

    private LayoutInflater layoutInflater;

    private ContactBookParam.ISelect mSelect;

    public CreateTaskUserAdapter(Activity activity, List<UserObj> persons, ContactBookParam.ISelect pick) {
        super(activity);
        layoutInflater = LayoutInflater.from(activity);
        members.addAll(persons);
        mSelect = pick;
    }

    @Override
    public int getCount() {
        // Adds one slot for the add button, so an empty userList still gives a count of 1.
        int size = userList.size() + 1;
        return ((size < mnMaxDisplayNum) ? size : mnMaxDisplayNum);
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a UserObj. Users are read through getUserList.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public ArrayList<UserObj> getUserList() {
        return userList;
    }

    @Override
    public View getView(int i, View reuseView, ViewGroup viewGroup) {
        // reuseView is ignored and a new row is inflated on every call, so no state carries over
        // between positions.
        ViewHolder holder = new ViewHolder();
        View view = layoutInflater.inflate(R.layout.item_project_user, viewGroup, false);
        holder.avatar = view.findViewById(R.id.user_photo);
        holder.name = view.findViewById(R.id.user_name);
        view.setTag(holder);
        // Position 0 is the add button; every other position is shifted down by one into userList.
        if (i > 0) {
            final UserObj user = userList.get(i - 1);
            if (user != null) {
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    String mPicUrl = ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
                    getBitmap(mPicUrl, holder.avatar, "avatar");
                } else {
                    holder.avatar.setImageURI(Uri.parse("res:///" + R.mipmap.default_avatar_common));
                }
                // The click goes on the avatar, not the whole row, and opens the contact detail by
                // the user's sId.
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserContactDetailActivity.runActivity(mContext, user.getSId());
                    }
                });
                holder.name.setText(user.getFullName());
            }
        } else {
            // INVISIBLE rather than GONE keeps the space the name would take in the add-button
            // cell.
            holder.name.setVisibility(View.INVISIBLE);
            holder.avatar.setImageURI(Uri.parse("res:///" + R.mipmap.ic_delete_task_user_add));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = "添加用户";
                    ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(title, mSelect);
                    // The pool is set only when members is non-empty. With no members,
                    // param.sourceItems keeps whatever buildMultiUserSelectParam set.
                    if (!members.isEmpty()) {
                        param.sourceItems = new ArrayList<>(members.size());
                        param.sourceItems.addAll(members);
                    }
                    // Ids of users already in userList, so they appear selected when the contact
                    // book opens.
                    param.selectedIds = Contact.extractIds(userList);
                    ContactBookActivity.runActivity(mContext, param);
                }
            });
        }
        return view;
    }

    public void setUserList(ArrayList<UserObj> userList) {
        // A null argument becomes an empty list, which keeps getCount and getView free of null
        // checks. A non-null list is kept by reference.
        this.userList = (userList != null) ? userList : new ArrayList<UserObj>();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
    }
}
