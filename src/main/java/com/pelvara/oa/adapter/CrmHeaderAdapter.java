/*
 * Binds ReplyModel entries into chat_item rows: the sender's name and avatar from the local user
 * store, a formatted time, the reply text with the replied-to name colored, and an AttachmentView
 * filled with file items and images. The image options are built once, when the adapter is made.
 * setChatList swaps in the list without copying it, and until it is called the count is 0. Each
 * bind attaches new listeners that receive this adapter, and setReplyClickListener stores
 * mReplyClickListener.
 */
package com.pelvara.oa.adapter;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.CrmModel.ReplyModel;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrmHeaderAdapter extends BaseAdapter {

    Activity mContext;
    private List<ReplyModel> chatList;
    protected LayoutInflater layoutInflater;
    protected DisplayImageOptions mImageDisplayOptions;

    public CrmHeaderAdapter(Activity activity) {
        init(activity);
    }

    /**
     * Keeps the activity as the context, takes the inflater from it and builds the circular avatar
     * options shared by every row.
     */
    private void init(Activity activity) {
        this.mContext = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BitmapDisplayerImpl bitmapDisplayerImpl = new BitmapDisplayerImpl(
                DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        bitmapDisplayerImpl.setRoundPixels(10);
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(bitmapDisplayerImpl)
                .showStubImage(R.drawable.contact_user_default)
                .showImageForEmptyUri(R.drawable.contact_user_default)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setChatList(List<ReplyModel> replyModels) {
        this.chatList = replyModels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView read it directly and need a list
        // set.
        return chatList != null ? chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        ReplyModel replyModel = chatList.get(position);
        if (convertView == null) {
            holder = new ReplyViewHolder();
            convertView = layoutInflater.inflate(R.layout.chat_item, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.signet);
            holder.senderName = (TextView) convertView.findViewById(R.id.srcName);
            holder.time = (TextView) convertView.findViewById(R.id.chat_time);
            holder.content = (TextView) convertView.findViewById(R.id.chat_content);
            holder.attachmentView = (AttachmentView) convertView.findViewById(R.id.content_file_area);
            holder.replyButton = (ImageView) convertView.findViewById(R.id.replay_msg);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // The creator id is turned into a String for the lookup; when no user matches, the name
        // falls back to 佚名 and the avatar to the default drawable.
        User user = UserModel.getInstance(this.mContext).queryUserByUserId(replyModel.getCreatedById() + "");
        if (user != null) {
            holder.senderName.setText(user.getFullname());
        } else {
            holder.senderName.setText("佚名");
        }
        holder.time.setText(ScreenTextUtils.formatTime(replyModel.getCreatedAt() + ""));

        // A nonzero replyToId whose user is known prefixes 回复 and the name and colors only the
        // name. For name "Lin" and content "ok" the text is "回复Lin:ok" and the span runs from 2 to
        // 5. An unknown reply-to user shows just the content.
        if (replyModel.getReplyToId() != 0) {
            User replyUser = UserModel.getInstance(this.mContext).queryUserByUserId(replyModel.getReplyToId() + "");
            if (replyUser != null) {
                String sb = "回复" + replyUser.getFullname() + ":" + replyModel.getContent();
                SpannableStringBuilder spannablestringbuilder = ScreenTextUtils.buildColorSpan(mContext.getResources().getColor(R.color.red_ffd200),
                        sb, 2, 2 + replyUser.getFullname().length());
                holder.content.setText(spannablestringbuilder);
            } else {
                holder.content.setText(replyModel.getContent());
            }
        } else {

            String disPlayContent =  replyModel.getContent();
            holder.content.setText(disPlayContent);
        }

        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", holder.avatar, mImageDisplayOptions);
        } else {
            holder.avatar.setImageResource(R.drawable.contact_user_default);
        }


        holder.avatar.setOnClickListener(new HeaderAvatarClickListener(this,user));

        // The file list is rebuilt on every bind from newAttachments; canOpen is true only when
        // the download manager returns a local File that is a regular file.
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        if (replyModel.getNewAttachments() != null) {
            for (MyFile file : replyModel.getNewAttachments()) {
                BasicDetailModel$AttachmentNew attachmentfile = new BasicDetailModel$AttachmentNew(file);
                File fileItem = GlobalModel.getInst().attachmentDownloadManager.getLocalFile(attachmentfile);
                boolean canOpen = fileItem != null ? fileItem.isFile() : false;
                files.add(new FileItem(file.getFname(), file.getFsize(), CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()),
                        file.getFileid(), file.getRemotesrc(), canOpen));
            }
        }
        // setFiles receives an empty list rather than being skipped when there are no new
        // attachments.
        holder.attachmentView.setFiles(files);
        holder.attachmentView.setImages(replyModel.getAttachments());

        holder.attachmentView.setOnFileItemClickListener(new HeaderFileItemClickListener(this));
        holder.attachmentView.setOnImageItemClickListener(new HeaderImageItemClickListener(this,holder));

        holder.replyButton.setOnClickListener(new HeaderReplyClickListener(this,replyModel));

        return convertView;
    }

    /**
     * Set by setReplyClickListener and null until then.
     */
    ReplyClickListener mReplyClickListener;

    public void setReplyClickListener(ReplyClickListener listener) {
        this.mReplyClickListener = listener;
    }

}
