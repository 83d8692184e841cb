/*
 * Shows a department's members as avatar cells, each with a name, an optional manager label and a
 * delete icon. When isOwer is set, two action cells come first: one adds members through the
 * contact picker and one toggles edit mode, so contact cells are shifted by two. In edit mode,
 * delete icons appear on every contact except the manager. A delete either changes the list here
 * and reports the new size (create mode) or reports the removed contact to the listener.
 * setmManager sets the manager, decides isOwer from the current account, and redraws the cells.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter extends ArrayAdapter {
    /**
     * Held as the activity type so it can build dialogs, look up strings and be passed to
     * ContactBookActivity.runActivity.
     */
    private DepartmentInfoActivity mContext;
    private ArrayList<Contact> userList;
    /**
     * Compared with equals to show the manager label, to hide the manager's delete icon and to
     * require a confirm dialog before removing the manager.
     */
    private Contact mManager;
    protected LayoutInflater layoutInflater;
    private DeleteUserCallbackListenner listener;
    /** 是否显示添加和删除按钮 */
    public boolean isOwer;
    /** 是否是新建的部门 */
    public boolean isCreate;
    /** 是否是编辑状态 */
    public boolean editStatus;

    /**
     * The -1 layout id is never inflated because getView inflates group_user_item itself; the list
     * is kept as the same reference, so removals below also change the caller's list.
     */
    public DepartmentAdapter(DepartmentInfoActivity context, ArrayList<Contact> userList) {
        super(context, -1);
        this.init(context);
        this.userList = userList;
    }

    public List<Contact> getUserList() {
        return userList;
    }

    public void setListener(DeleteUserCallbackListenner listener) {
        this.listener = listener;
    }

    public DeleteUserCallbackListenner getListener() {
        return listener;
    }

    private void init(DepartmentInfoActivity context) {
        this.mContext = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // With isOwer and three contacts this returns 5: positions 0 and 1 are the action cells
        // and positions 2 to 4 map to contacts 0 to 2. A null list gives 0 even when isOwer is
        // set.
        if (userList != null) {
            if (isOwer)
                return userList.size() + 2;
            else return userList.size();
        } else {
            return 0;
        }
    }


    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not a Contact, so callers must index userList themselves,
        // subtracting 2 when isOwer is set.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView , ViewGroup parent) {
        final ViewHolder viewHolder;
        // Recycled views reuse the child lookups cached in the tag instead of calling findViewById
        // again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.group_user_item, parent , false);
            viewHolder.userAvatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.user_photo);
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            viewHolder.deleteIcon = (ImageView) convertView
                    .findViewById(R.id.image_delete);
            viewHolder.userRole = (TextView) convertView
                    .findViewById(R.id.user_role);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the visibility of the children they use, because a recycled view may
        // come from the other kind of cell.
        if(isOwer && position <= 1 ){
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.userRole.setVisibility(View.GONE);
            viewHolder.userName.setVisibility(View.INVISIBLE);

            // INVISIBLE rather than GONE keeps the cell's space while the action avatars are
            // hidden in edit mode.
            if(editStatus){
                viewHolder.userAvatar.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.userAvatar.setVisibility(View.VISIBLE);
            }

            if(position == 0){
                viewHolder.userAvatar.setImageURI(Uri.parse("res:///"+ R.drawable.report_add_picture));
                viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(editStatus){
                            editStatus = !editStatus;
                            notifyDataSetChanged();
                        }else{
                            // Outside edit mode this opens the multi-select picker; nCallerData
                            // 1000 tags the request, and the current members' ids are passed in
                            // selectedGrayIds.
                            final ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加部门成员",mContext);
                            param.nCallerData = 1000;
                            param.selectedGrayIds = Contact.extractIds(userList);
                            ContactBookActivity.runActivity(mContext, param);
                        }
                    }
                });
            }else if(position == 1){
                viewHolder.userAvatar.setImageURI(Uri.parse("res:///"+R.drawable.report_delete_picture));
                viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping the flag and calling notifyDataSetChanged redraws every cell,
                        // so delete icons appear or disappear together.
                        editStatus = !editStatus;
                        notifyDataSetChanged();
                    }
                });
            }
        }else {
            // With isOwer, position 3 maps to userList index 1; without it, position and index are
            // equal.
            final Contact contact = userList.get(isOwer ? position - 2 : position);
            viewHolder.userAvatar.setVisibility(View.VISIBLE);
            if(editStatus){
                if(mManager != null && mManager.equals(contact)){
                    viewHolder.deleteIcon.setVisibility(View.GONE);
                }else{
                    viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                }
            }else{
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }

            if(mManager != null && mManager.equals(contact)){
                viewHolder.userRole.setText(R.string.department_manager);
                viewHolder.userRole.setVisibility(View.VISIBLE);
            }else{
                viewHolder.userRole.setVisibility(View.GONE);
            }

            // A null contact or an empty avatar both fall back to the default man100 drawable.
            if (contact != null) {
                if (!TextUtils.isEmpty(contact.getAvatar())) {
                    viewHolder.userAvatar.setImageURI(Uri.parse(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL)));
                }else{
                    viewHolder.userAvatar.setImageURI(Uri.parse("res:///"+R.drawable.man100));
                }
            } else {
                viewHolder.userAvatar.setImageURI(Uri.parse("res:///"+R.drawable.man100)); // default for image
            }
            viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact's detail screen by its SId.
                    UserContactDetailActivity.runActivity(getContext(), contact.getSId());
                }
            });
            if (contact != null) {
                viewHolder.userName.setVisibility(View.VISIBLE);
                viewHolder.userName.setText(contact.getFullName());
            }

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create mode removes the contact here and reports only the new list size,
                    // plus whether the manager was removed.
                    if(isCreate){
                        if(mManager != null && mManager.equals(contact)){
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.content("确定并删除部门负责人?");
                            builder.positiveText(mContext.getString(R.string.delete));
                            builder.negativeText(mContext.getString(R.string.cancel));
                            // The manager is removed only when the positive button is pressed;
                            // cancel leaves the list unchanged.
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    userList.remove(contact);
                                    notifyDataSetChanged();
                                    if (listener != null) {
                                        listener.userDeleteInCreateModel(userList.size(),true);
                                    }
                                }
                            });

                            builder.build().show();
                        }else{
                            userList.remove(contact);
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.userDeleteInCreateModel(userList.size(),false);
                            }
                        }
                    }else{
                        // For an existing department, the listener gets the list after removal,
                        // the removed contact and the manager flag.
                        if(mManager != null && mManager.equals(contact)){
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                            builder.content("确认并删除部门负责人?");
                            builder.positiveText(mContext.getString(R.string.delete));
                            builder.negativeText(mContext.getString(R.string.cancel));
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // arrayList is the same object as userList, so the listener
                                    // receives the list that no longer holds the contact.
                                    ArrayList<Contact> arrayList = userList;
                                    userList.remove(contact);
                                    notifyDataSetChanged();
                                    if (listener != null) {
                                        listener.userDeleteCallback(arrayList,contact,true);
                                    }
                                }
                            });
                            builder.build().show();
                        }else{
                            // This branch does nothing when no listener is set, and it does not
                            // call notifyDataSetChanged itself.
                            if (listener != null) {
                                ArrayList<Contact> arrayList = userList;
                                arrayList.remove(contact);
                                listener.userDeleteCallback(arrayList,contact,false);
                            }
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Chooses which delete path the icon's click handler takes; it is read at click time, so no
     * redraw is needed.
     */
    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    class ViewHolder {
        SimpleDraweeView userAvatar;
        TextView userName;
        TextView userRole;
        ImageView deleteIcon;

    }

    /**
     * Swaps the list reference only; getCount and getView use the new list after the next
     * notifyDataSetChanged.
     */
    public void setUserList(ArrayList<Contact> userList) {
        this.userList = userList;
    }

    public void setmManager(Contact contact){
        this.mManager = contact;
        // isOwer is true for an admin account, or when the manager's SId equals the current user
        // id; a null manager with a non-admin account gives false.
        isOwer = Account.getInstance().isAdmin() || (contact != null && TextUtils.equals(contact.getSId(),Account.getInstance().getUserId()));
        // Needed because isOwer changes getCount by two and shifts every contact's position.
        notifyDataSetChanged();
    }

    /**
     * Receives deletions: userDeleteCallback for existing departments and userDeleteInCreateModel
     * for create mode, each with a flag telling whether the manager was removed.
     */
    public interface DeleteUserCallbackListenner{

        void userDeleteCallback(ArrayList<Contact> userList,Contact userDelete,boolean isManagerDelete);

        void userDeleteInCreateModel(int userSize,boolean isManagerDelete);

    }

}
