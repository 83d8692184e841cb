/*
 * Binds a list of CrmCommentModel entries into rows of crm_comment_layout, reusing each row's
 * CommentViewHolder stored as the view's tag. getView first hides all eight picture slots. It then
 * fills avatar, name, time and text, lays attachment URLs into the picture slots through
 * setPictures, and sets the reply and like areas through showIsLike. For comment types 10, 11 and
 * 12 it parses the content as JSON into a linked-content block instead of showing the raw text.
 * Click listeners are built anew on every bind with this adapter and the row's model, and
 * getStringBuilder turns '#'-separated ids into names by trying users, organizations, chat data
 * and empty contacts in turn.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.chat.ChatDataManager;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.model.EmptyContactModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.CrmNet.CrmCommentDetailApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmCommentAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; getCount, getItem and getView read it on every call,
     * so it must not be null.
     */
    List<CrmCommentModel> list = null;
    Context context = null;


    public CrmCommentAdapter(List<CrmCommentModel> list,Context context){
        this.list = list;
        this.context = context;
    }

    /**
     * Set only through setClickToReply and null until that is called.
     */
    CommentClickListener clickToReply;


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so that the Runnable posted to the content view below can reach this row's holder.
        final CommentViewHolder viewHolder;

        // A new row inflates the layout and looks up every child once; a recycled row takes the
        // holder back from its tag instead.
        if (convertView == null) {

            viewHolder = new CommentViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.crm_comment_layout, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.signet);
            viewHolder.senderName = (TextView) convertView.findViewById(R.id.srcName);
            viewHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
            viewHolder.fileArea = (LinearLayout) convertView.findViewById(R.id.comment_file_area);
            viewHolder.fileLine1 = (LinearLayout) convertView.findViewById(R.id.comment_file_line1);
            viewHolder.fileLine2 = (LinearLayout) convertView.findViewById(R.id.comment_file_line2);
            viewHolder.picture1 = (ImageView) convertView.findViewById(R.id.header1);
            viewHolder.picture2 = (ImageView) convertView.findViewById(R.id.header2);
            viewHolder.picture3 = (ImageView) convertView.findViewById(R.id.header3);
            viewHolder.picture4 = (ImageView) convertView.findViewById(R.id.header4);
            viewHolder.picture5=(ImageView)convertView.findViewById(R.id.header5);
            viewHolder.picture6=(ImageView)convertView.findViewById(R.id.header6);
            viewHolder.picture7=(ImageView)convertView.findViewById(R.id.header7);
            viewHolder.picture8=(ImageView)convertView.findViewById(R.id.header8);
            viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.comment_icon);

            viewHolder.unfold = (LinearLayout) convertView.findViewById(R.id.unfold);
            viewHolder.unfold.setTag(0);//0表示收起 1张开
            viewHolder.lineTop = convertView.findViewById(R.id.line_top);
            viewHolder.replyArea = (LinearLayout) convertView.findViewById(R.id.reply_area);
            viewHolder.likeArea = (LinearLayout) convertView.findViewById(R.id.like_area);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.thumbUp);
            viewHolder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
            viewHolder.likeNum = (TextView) convertView.findViewById(R.id.thumb_num);

            //最新的显示
            viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.icon_new);

            //日程、签到、任务
            viewHolder.contentTitle=(TextView)convertView.findViewById(R.id.comment_content_title);
            viewHolder.contentLine1=(TextView)convertView.findViewById(R.id.comment_content_uselsess);
            viewHolder.contentLine2=(TextView)convertView.findViewById(R.id.comment_content_uselsess_first);
            viewHolder.linkedContent=convertView.findViewById(R.id.activity_task_comment_content);
            viewHolder.linkedContentIcon=(ImageView)convertView.findViewById(R.id.comment_content_icon);
            viewHolder.linkedContentText=(TextView)convertView.findViewById(R.id.comment_content_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }


        // Every bind hides all eight picture slots first, because a recycled row may still show
        // pictures of the comment it held before; setPictures then turns on only the slots this
        // comment uses.
        initHideImageView(viewHolder);

        // Only the first row shows the top line and the happy icon. Every other row hides the line
        // with INVISIBLE, which keeps its space, and shows the crying icon.
        if (position == 0) {
            viewHolder.lineTop.setVisibility(View.VISIBLE);
            viewHolder.commentIcon.setImageResource(R.drawable.market_customer_catecory_happy);

        } else {
            viewHolder.lineTop.setVisibility(View.INVISIBLE);
            viewHolder.commentIcon.setImageResource(R.drawable.market_customer_catecory_crying);
        }

        final CrmCommentModel crmCommentModel = list.get(position);

        // The long-click listener receives this adapter and the model, while the click listener
        // set below receives the position instead.
        viewHolder.content.setOnLongClickListener(new CommentLongClickListener(this,crmCommentModel));

        // createBy is turned into a String for the lookup; a null user gets the default avatar
        // below but is still handed to the avatar listener.
        User user = UserModel.getInstance(this.context).queryUserByUserId(crmCommentModel.getCreateBy() + "");

        viewHolder.avatar.setOnClickListener(new CommentAvatarClickListener(this,user));

        viewHolder.content.setOnClickListener(new CommentContentClickListener(this,position));


        // Circular avatar with no animation; these options are built again on every bind.
        BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        displayer.setRoundPixels(10);
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(displayer)
                .showImageForEmptyUri(R.drawable.contact_user_default).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        if (user != null) {
            // The avatar URL is the user's avatar value with "/small" appended.
            ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", viewHolder.avatar, options);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.contact_user_default);
        }

        viewHolder.senderName.setText(crmCommentModel.getSenderName());

        // createDate is turned into a String because ScreenTextUtils.formatTime takes one.
        viewHolder.commentTime.setText(ScreenTextUtils.formatTime(crmCommentModel.getCreateDate()+""));
        // Empty text and the three linked types (10, 11, 12) both hide the plain text and the
        // unfold control; for the linked types the content is JSON that is rendered further down.
        if (TextUtils.isEmpty(crmCommentModel.getContent())){
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.unfold.setVisibility(View.GONE);
        }else if (crmCommentModel.getType()==10||crmCommentModel.getType()==11||crmCommentModel.getType()==12){
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.unfold.setVisibility(View.GONE);
        }else {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(crmCommentModel.getContent());
            // The unfold control shows when isEnough says the text does not fit, or when there are
            // more than three pictures. A freshly inflated TextView has no layout yet, so the check
            // runs once the row is laid out; a row rebound meanwhile to a comment without shown
            // text keeps its hidden control.
            viewHolder.content.post(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.content.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (isEnough(viewHolder.content)&&crmCommentModel.getPicUris().size()<=3){
                        viewHolder.unfold.setVisibility(View.GONE);
                    }else{
                        viewHolder.unfold.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        // The tag is set to 0 when the row is inflated. With 0 both file lines stay hidden even
        // when the comment has attachments, and with 1 they are shown.
        int flag=(int)viewHolder.unfold.getTag();//0表示收起 1张开

        // 根据评论的attach的多少来确定是否显示文件附件区域
        if (!TextUtils.isEmpty(crmCommentModel.getAttachment())) {
            viewHolder.fileArea.setVisibility(View.VISIBLE);// 按顺序摆图片
            if (flag==0){
                viewHolder.fileLine1.setVisibility(View.GONE);
                viewHolder.fileLine2.setVisibility(View.GONE);
            }else{
                viewHolder.fileLine1.setVisibility(View.VISIBLE);
                viewHolder.fileLine2.setVisibility(View.VISIBLE);
            }
            // Runs after the lines' visibility is set, so the picture slots are filled whether
            // their lines are shown or hidden.
            setPictures(viewHolder, crmCommentModel);
        } else {

            viewHolder.fileArea.setVisibility(View.GONE);
            viewHolder.fileLine1.setVisibility(View.GONE);
            viewHolder.fileLine2.setVisibility(View.GONE);
        }



        // A count of zero or less shows the word 回复 instead of a number.
        if (crmCommentModel.getReplyCount() > 0) {
            viewHolder.replyNum.setText(crmCommentModel.getReplyCount() + "");
        } else {
            viewHolder.replyNum.setText("回复");
        }
        // Runs on every bind so a recycled row never keeps the like count of its earlier comment.
        showIsLike(viewHolder, crmCommentModel);

        viewHolder.replyArea.setOnClickListener(new CommentReplyClickListener(this, crmCommentModel));

        // The like listener also receives the holder, unlike the reply listener, which gets only
        // the model.
        viewHolder.likeArea.setOnClickListener(new CommentLikeClickListener(this,crmCommentModel,viewHolder));

        // The new badge shows only when newAttachments is non-null and has at least one entry.
        if (crmCommentModel.getNewAttachments() != null && crmCommentModel.getNewAttachments().size() != 0) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newIcon.setVisibility(View.GONE);
        }
        if (crmCommentModel.getType()==10){

            viewHolder.linkedContentIcon.setBackgroundResource(R.drawable.news_conn_schedule);
            viewHolder.linkedContent.setVisibility(View.VISIBLE);
            viewHolder.contentLine1.setVisibility(View.VISIBLE);
            viewHolder.contentLine2.setVisibility(View.VISIBLE);
            viewHolder.linkedContentText.setVisibility(View.GONE);
            viewHolder.contentTitle.setVisibility(View.VISIBLE);
            // optString gives an empty string for a missing key, so a missing title shows just
            // "标题："; a JSONException only prints its stack trace, and the three text views keep
            // the text they held.
            try {
                JSONObject jsonObject=new JSONObject(crmCommentModel.getContent());

                String type="标题："+jsonObject.optString("title");
                String place=jsonObject.optString("place");
                String POI=jsonObject.optString("poi");
                viewHolder.contentTitle.setText(type);
                viewHolder.contentLine1.setText(POI);
                viewHolder.contentLine2.setText(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (crmCommentModel.getType()==11){
            // Type 11 uses the title plus a free-text note, so the two detail lines are hidden and
            // linkedContentText is shown instead.
            viewHolder.linkedContentIcon.setBackgroundResource(R.drawable.news_conn_sign_in);
            viewHolder.linkedContent.setVisibility(View.VISIBLE);
            viewHolder.contentTitle.setVisibility(View.VISIBLE);
            viewHolder.contentLine1.setVisibility(View.GONE);
            viewHolder.contentLine2.setVisibility(View.GONE);
            viewHolder.linkedContentText.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject=new JSONObject(crmCommentModel.getContent());

                String type=jsonObject.optString("title");
                String note=jsonObject.optString("content");
                viewHolder.contentTitle.setText(type);
                viewHolder.linkedContentText.setText(note);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (crmCommentModel.getType()==12){
            viewHolder.linkedContentIcon.setBackgroundResource(R.drawable.news_conn_task);
            viewHolder.linkedContent.setVisibility(View.VISIBLE);
            viewHolder.contentTitle.setVisibility(View.VISIBLE);
            viewHolder.contentLine1.setVisibility(View.VISIBLE);
            viewHolder.contentLine2.setVisibility(View.VISIBLE);
            viewHolder.linkedContentText.setVisibility(View.GONE);


            try {
                JSONObject jsonObject=new JSONObject(crmCommentModel.getContent());


                // assignTo holds '#'-separated ids, each resolved by getStringBuilder; for "u1#u2"
                // with two known users the title becomes "负责人：NameA、NameB".
                String assignTo=getStringBuilder(jsonObject.optString("assignTo").split("#")).toString();
                assignTo="负责人："+assignTo;
                viewHolder.contentTitle.setText(assignTo);


                String title=jsonObject.optString("title");
                viewHolder.contentLine1.setText(title);


               String endTime=jsonObject.optString("dueDate");
                // An empty or missing dueDate shows "截止时间：未限制"; otherwise the value is formatted
                // through ScreenTextUtils.formatDate.
                if (!TextUtils.isEmpty(endTime)){
                    endTime="截止时间："+ScreenTextUtils.formatDate(endTime);
                    viewHolder.contentLine2.setText(endTime);
                }else{
                    viewHolder.contentLine2.setText("截止时间：未限制");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else{
            // Any other type hides the linked block and its title, so plain comments show only
            // their text.
            viewHolder.linkedContent.setVisibility(View.GONE);
            viewHolder.contentTitle.setVisibility(View.GONE);

        }




        return convertView;
    }

    /**
     * Requests the detail by comment id, with the row's model and holder passed to
     * CrmCommentDetailResponseHandler. The PelvaraHttpResponseHandler is created only for its
     * constructor's effect; no reference to it is kept.
     */
    final void getCrmCommentDetail(CrmCommentModel crmCommentModel,final CommentViewHolder viewHolder){

        final CrmCommentDetailApi crmCommentDetailApi =new CrmCommentDetailApi(String.valueOf(crmCommentModel.getId()));
        new PelvaraHttpResponseHandler(crmCommentDetailApi,
                new CrmCommentDetailResponseHandler(this, crmCommentModel, viewHolder));
        PelvaraRestClient.execute(crmCommentDetailApi);
    }




    /**
     * isLike 1 toasts "已赞" and 0 toasts "已取消赞"; any other value shows nothing.
     */
    final void judgeIsLiked(CrmCommentModel crmCommentModel){
             if (crmCommentModel.getIsLike()==1){
                Toast.makeText(this.context, "已赞", Toast.LENGTH_SHORT).show();
            }else if (crmCommentModel.getIsLike()==0){
                 Toast.makeText(this.context, "已取消赞", Toast.LENGTH_SHORT).show();
             }
    }


    /**
     * A positive likeCount shows the number, with the yellow icon only when isLike is 1. A count
     * of 0 or less shows the text 赞 and the plain icon whatever isLike holds.
     */
    final void showIsLike(CommentViewHolder viewHolder, CrmCommentModel crmCommentModel) {


        if (crmCommentModel.getLikeCount()>0){
            viewHolder.likeNum.setText(crmCommentModel.getLikeCount()+"");

            if (crmCommentModel.getIsLike()==1){
                viewHolder.likeIcon.setImageResource(R.drawable.timeline_like_yellow);
            }else{
                viewHolder.likeIcon.setImageResource(R.drawable.timeline_like_select);
            }

        }else{
            viewHolder.likeNum.setText("赞");
            viewHolder.likeIcon.setImageResource(R.drawable.timeline_like_select);
        }

    }


    /**
     * Splits the attachment string on commas and fills slots in order, index 0 into picture1 up to
     * index 7 into picture8; entries past the eighth fall to the default branch and are dropped.
     * For "a,b,c" picture1 to picture3 become visible and the other five stay hidden from
     * initHideImageView. Each slot gets its own listener class, built with this adapter and the
     * model.
     */
    private void setPictures(CommentViewHolder holder, CrmCommentModel commentModel) {

        BitmapDisplayerImpl picDisplayer = new BitmapDisplayerImpl(
                DisplayShape.DEFAULT, DisplayAnim.NONE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(picDisplayer)
                .showStubImage(R.drawable.ab_comment_detail_loading_mage)
                .showImageForEmptyUri(R.drawable.ab_comment_detail_loading_mage)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        String[] pictureUrls = commentModel.getAttachment().split(",");
        for (int i = 0; i < pictureUrls.length; i++) {
            switch (i) {
                case 0:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture1, options);
                    holder.picture1.setVisibility(View.VISIBLE);
                    holder.picture1
                            .setOnClickListener(new CommentPictureClickListener0(this,commentModel));
                    break;
                case 1:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture2, options);
                    holder.picture2.setVisibility(View.VISIBLE);
                    holder.picture2
                            .setOnClickListener(new CommentPictureClickListener1(this,commentModel));
                    break;
                case 2:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture3, options);
                    holder.picture3.setVisibility(View.VISIBLE);
                    holder.picture3
                            .setOnClickListener(new CommentPictureClickListener2(this,commentModel));
                    break;
                case 3:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture4, options);
                    holder.picture4.setVisibility(View.VISIBLE);
                    holder.picture4
                            .setOnClickListener(new CommentPictureClickListener3(this,commentModel));
                    break;
                case 4:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture5, options);
                    holder.picture5.setVisibility(View.VISIBLE);
                    holder.picture5
                            .setOnClickListener(new CommentPictureClickListener4(this,commentModel));
                    break;
                case 5:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture6, options);
                    holder.picture6.setVisibility(View.VISIBLE);
                    holder.picture6
                            .setOnClickListener(new CommentPictureClickListener5(this,commentModel));
                    break;
                case 6:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture7, options);
                    holder.picture7.setVisibility(View.VISIBLE);
                    holder.picture7
                            .setOnClickListener(new CommentPictureClickListener6(this,commentModel));
                    break;
                case 7:
                    ImageLoader.getInstance().displayImage(pictureUrls[i],
                            holder.picture8, options);
                    holder.picture8.setVisibility(View.VISIBLE);
                    holder.picture8
                            .setOnClickListener(new CommentPictureClickListener7(this,commentModel));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * GONE removes the slots from layout as well as hiding them, so a comment with few pictures
     * leaves no empty gaps.
     */
    private void initHideImageView(CommentViewHolder viewHolder) {
        viewHolder.picture1.setVisibility(View.GONE);
        viewHolder.picture2.setVisibility(View.GONE);
        viewHolder.picture3.setVisibility(View.GONE);
        viewHolder.picture4.setVisibility(View.GONE);
        viewHolder.picture5.setVisibility(View.GONE);
        viewHolder.picture6.setVisibility(View.GONE);
        viewHolder.picture7.setVisibility(View.GONE);
        viewHolder.picture8.setVisibility(View.GONE);
    }


    /**
     * Returns true when the text fits: 1 to 3 lines, or exactly 4 lines whose last line (index 3)
     * has no ellipsized characters. Four lines with an ellipsis count of 12 on index 3 give false,
     * and so do 5 or more lines. A TextView not yet laid out has a null layout, which counts as
     * fitting.
     */
    private boolean isEnough(TextView tv){
        Layout layout=tv.getLayout();
        int line=0;
        if (layout!=null){
            line=layout.getLineCount();
            if (line>0){
                if (line<=3){
                    return true;
                }else if(line==4){
                    line=line-1;
                    int count=layout.getEllipsisCount(line);
                    if (count>0){
                        return false;
                    }else{
                        return true;
                    }

                }else{
                    return false;
                }
            }
        }
        //layout为空或没有行时默认为true，不显示点点点
        return true;
    }




    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setClickToReply(CommentClickListener clickToReply){
        this.clickToReply = clickToReply;
    }

    /**
     * Each id is tried in order against users, organizations, chat data and empty contacts, and
     * the first match gives the name. An organization with an empty parentId is written as 全公司. A
     * '、' follows a name only when more ids come after it, and an id that matches nothing removes
     * a trailing '、'. For ids a, b, x where x matches nothing: "A、", then "A、B、", then x strips it
     * to "A、B".
     */
    private StringBuilder getStringBuilder(String[] uids){
        StringBuilder stringBuilder=new StringBuilder();
        for (int i = 0; i < uids.length; i++) {
            User mReceivedByUser = UserModel.getInstance(this.context).queryUserByUserId(uids[i]);
            if (mReceivedByUser != null) {
                stringBuilder.append(mReceivedByUser.getFullname());
                if (i+1<uids.length){
                    stringBuilder.append("、");
                }
            } else {
                Organization organization = OrganizationModel.getInstance(this.context).queryOrganization(uids[i]);
                if (organization != null) {
                    if (TextUtils.isEmpty(organization.getParentId())) {
                        stringBuilder.append("全公司");
                    } else {
                        stringBuilder.append(organization.getFullname());
                    }
                    if (i+1<uids.length){
                        stringBuilder.append("、");
                    }
                } else {
                    ChatData chatData = ChatDataManager.getInstance().getChatDataById(uids[i]);
                    if (chatData != null) {
                        stringBuilder.append(chatData.fullname);
                        if (i+1<uids.length){
                            stringBuilder.append("、");
                        }
                    } else {
                        EmptyContactModel model = getEmptyContactsById(uids[i]);
                        if (model != null) {
                            stringBuilder.append(model.getFullname());
                            if (i+1<uids.length){
                                stringBuilder.append("、");
                            }
                        } else {
                            if (!TextUtils.isEmpty(stringBuilder) && stringBuilder.charAt(stringBuilder.length() - 1) == '、') {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            }
                        }
                    }
                }
            }
        }
        return stringBuilder;
    }

    /**
     * The lookup goes through ScreenTextUtils with this adapter's context.
     */
    private EmptyContactModel getEmptyContactsById(String uid) {
        return ScreenTextUtils.getEmptyContactById(this.context, uid);
    }





}
