/*
 * Renders a list of Activities as rows of the activity_message_item layout and reuses recycled
 * rows through the holder stored as each row's tag. For every row it looks up the author by
 * creator id through UserModel to get the name and avatar. It then parses the activity's JSON
 * object string to set the time colour, the attachment count, a text summary, a single image or an
 * image grid, and the like and comment counts. Each bind creates new click listeners that receive
 * this adapter plus the row's user, URL, holder or data. Two display option sets are built once:
 * rectangular images with an avatar_default placeholder, and circular avatars with an
 * xicon_user_female placeholder, both cached in memory and on disc as RGB_565.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListFragment$ActivityAdapter extends BaseAdapter {

    /**
     * Used for author avatars: a circle displayer, with xicon_user_female shown while loading and
     * when the URI is null.
     */
    private final DisplayImageOptions mAvartarDisplayOptions;
    Context mContext;
    /**
     * Owning fragment, used here for colour resources and for the liked-by-current-user check.
     */
    final ShareListFragment fragment;
	private final DisplayImageOptions mImageDisplayOptions;
    private final LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getCount and getItem always read the caller's current
     * list.
     */
    private List<Activities> mActivitiesList;

    public ShareListFragment$ActivityAdapter(ShareListFragment shareListFragment, Context context, List<Activities> list) {
    	fragment = shareListFragment;
        mContext = context;
        mActivitiesList = list;
        mInflater = LayoutInflater.from(mContext);
        BitmapDisplayerImpl imageDisplayer = new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.NONE, 400);
        BitmapDisplayerImpl avatarDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        avatarDisplayer.setRoundPixels(10);
        // Used only for the single shared image, with avatar_default as the stub and the empty-URI
        // image.
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(imageDisplayer)
                .showStubImage(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mAvartarDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(avatarDisplayer)
                .showStubImage(R.drawable.xicon_user_female)
                .showImageForEmptyUri(R.drawable.xicon_user_female)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mActivitiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivitiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder;
        // A new row gets a new holder, while a recycled row reads its holder back from the view
        // tag, so every field set below may still hold an earlier row's value.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.activity_message_item, null);
            holder = ActivityViewHolder.create(convertView);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }
        // Written on every bind because a recycled holder still carries the previous row's
        // position and type.
        holder.position = position;
        Activities activity = mActivitiesList.get(position);
        holder.objectType = activity.getObjectType();
        try {
            // With an empty createdAt the time text is left alone, so a recycled row keeps the
            // previous row's time.
            if (!TextUtils.isEmpty(activity.getCreatedAt())) {
                holder.timeView.setText(ScreenTextUtils.formatTime(activity.getCreatedAt()));
            }
            UserModel userModel = UserModel.getInstance(mContext);
            // The user can be null; both branches below handle that by clearing the name and
            // loading a null URI.
            User user = userModel.queryUserByUserId(activity.getCreatedById());

            holder.avatarView.setOnClickListener(new AvatarClickListener(this, user));
            
            if (null != user) {
                holder.nameView.setText(user.getFullname());
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    // The "/small" suffix is appended to the stored avatar URL; a null URI makes
                    // the loader show the empty-URI placeholder.
                    ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", holder.avatarView, mAvartarDisplayOptions);
                } else {
                    ImageLoader.getInstance().displayImage(null, holder.avatarView, mAvartarDisplayOptions);
                }
            } else {
                holder.nameView.setText("");
                ImageLoader.getInstance().displayImage(null, holder.avatarView, mAvartarDisplayOptions);
            }

            // When the object string is empty nothing below runs, so the content, counts and
            // listeners of a recycled row stay as they were.
            if (!TextUtils.isEmpty(activity.getObject())) {
            	 Gson gson = new Gson();
                 // A malformed object throws JSONException to the outer catch, leaving the row
                 // only partly bound.
                 JSONObject object = new JSONObject(activity.getObject());
                 String attachmentsString = JsonUtils.getString(object, "attachments");
                 JsonUtils.getString(object, "newAttachemnts");
                 holder.activityId = JsonUtils.getString(object, "id");
                 
                 // Both branches set a colour because rows are recycled; unread "1" uses
                 // comment_color, anything else uses font_thinnest.
                 if ("1".equals(JsonUtils.getString(object, "unread"))) {	//有评论
                	 holder.timeView.setTextColor(fragment.getResources().getColor(R.color.comment_color));
                 }else {
                	 holder.timeView.setTextColor(fragment.getResources().getColor(R.color.font_thinnest));
                 }
                
                 // newAttachments only drives the count, while attachments is a JSON string that
                 // Gson parses into a list of image URLs; on a syntax error images stays null.
                 JSONArray newAttachments = JsonUtils.getJsonArray(object, "newAttachments");
                 List<String> images = null;
                 try {
                	 images = gson.fromJson(attachmentsString, new AttachmentListTypeToken(this).getType());
                 } catch (JsonSyntaxException e) {
                     e.printStackTrace();
                 }
                 // 显示附件个数
                 if (newAttachments.length() > 0) {
                     holder.attachmentIcon.setVisibility(View.GONE);
                     holder.attachmentCountView.setVisibility(View.VISIBLE);
                     holder.attachmentCountText.setText(newAttachments.length() + "个附件");
                 } else {
                     holder.attachmentIcon.setVisibility(View.GONE);
                     holder.attachmentCountView.setVisibility(View.GONE);
                 }

                 // 显示通用文字or附件or图片
                 if (TextUtils.isEmpty(JsonUtils.getString(object, "content"))) {
                     // With no text, the summary is chosen by what exists: new attachments plus a
                     // non-empty image list give "分享了图片和附件", new attachments alone "分享了附件", images
                     // alone "分享了图片", and neither gives empty text.
                     holder.contentView.setVisibility(View.VISIBLE);
                     if (newAttachments.length() > 0 && null != images && images.size() > 0) {
                         // 图片+附件
                         holder.contentView.setText("分享了图片和附件");
                     } else if (newAttachments.length() > 0) {
                         // 只是附件
                         holder.contentView.setText("分享了附件");
                     } else if (null != images && images.size() > 0) {
                         // 只是图片
                         holder.contentView.setText("分享了图片");
                     } else {
                         holder.contentView.setText("");
                     }
                 } else {	//用户输入的文字内容
                     // Trimming happens only here, after the emptiness test above, so
                     // whitespace-only content shows as a blank line instead of a summary.
                     String content = JsonUtils.getString(object, "content").trim();
                     holder.contentView.setText(content);    
                 }

                 // 显示图片or附件
                 if (!TextUtils.isEmpty(JsonUtils.getString(object, "attachments"))) {
                     // The single large image is used only when there is exactly one image and no
                     // text; for example, one image plus text, or two images, goes to the grid.
                     if (null != images && images.size() == 1 
                             && TextUtils.isEmpty(JsonUtils.getString(object, "content"))) {
                         holder.singleImageView.setVisibility(View.VISIBLE);
                         holder.attachmentView.setVisibility(View.GONE);

                         ImageLoader.getInstance().displayImage(images.get(0), holder.singleImageView, mImageDisplayOptions);
                         // Captured so the click listener opens the same URL that was loaded into
                         // the view.
                         final String url = images.get(0);
                         holder.singleImageView.setOnClickListener(new ImageClickListener(this, url));
                     } else {
                         holder.singleImageView.setVisibility(View.GONE);
                         holder.contentView.setVisibility(View.VISIBLE);
                    	 holder.attachmentView.setVisibility(View.VISIBLE);
                    	 // Files are cleared and only the image list is set, so the grid shows
                    	 // images alone.
                    	 holder.attachmentView.setFiles(null);
                    	 holder.attachmentView.setImages(images);
                    	 // The row's own grid view is captured so image clicks resolve against
                    	 // this row's images.
                    	 final AttachmentView tempView = holder.attachmentView;
                    	 tempView.setOnImageItemClickListener(new AttachmentImageClickListener(this, tempView));
                     }
                 } else {
                     holder.singleImageView.setVisibility(View.GONE);
                     holder.attachmentView.setVisibility(View.GONE);
                 }
                 // 赞的显示
                 if (!JsonUtils.getString(object, "likeCount").equals("0")) {
                     holder.likeCountView.setText(JsonUtils.getString(object, "likeCount"));
                 } else {
                     holder.likeCountView.setText("赞");
                 }
                 // Reset to the plain icon first, because a recycled row may still show the
                 // highlighted icon.
                 holder.likeIconView.setImageResource(R.drawable.ic_like);
                 JSONArray likeList = JsonUtils.getJsonArray(object, "likeList");
                 if (ShareListFragment.likedByCurrentUser(fragment, likeList)) {
                     holder.likeIconView.setImageResource(R.drawable.ic_like_light);
                 }
                 // The listener receives the holder, like list, parsed object and activity, so it
                 // can act on this row's data.
                 holder.likeContainer.setOnClickListener(new LikeClickListener(this, holder, likeList, object, activity));
                 // 评论的显示
                 final String commentCountStr = JsonUtils.getString(object, "commentCount");
                 // Same rule as likes: "0" shows the label "回复", any other value shows the count.
                 if (!commentCountStr.equals("0")) {
                     holder.commentCountView.setText(JsonUtils.getString(object, "commentCount"));
                 } else {
                     holder.commentCountView.setText("回复");
                 }
                 holder.commentContainer.setOnClickListener(new CommentClickListener(this, holder, commentCountStr, activity));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
}
