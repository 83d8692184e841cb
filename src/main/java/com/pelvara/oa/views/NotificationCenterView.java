package com.pelvara.oa.views;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.NotificationCenterActivity;
import com.pelvara.oa.NotificationLikeActivity;
import com.pelvara.oa.NotificationTypeListActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.net.NotificationReadApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A vertical list with one row per notification category. Items of the same category are merged
 * into one row, and their unread counts are added up.
 */
public class NotificationCenterView extends LinearLayout{

    Activity context;

    private LayoutInflater layoutInflater;

    private NotificationTypeModel reportTypeModel;

    private NotificationTypeModel taskTypeModel;

    private NotificationTypeModel announcementTypeModel;

    private NotificationTypeModel likeTypeModel;

    private NotificationTypeModel approvalTypeModel;

    private NotificationTypeModel outsideTypeModel;

    private NotificationTypeModel scheduleTypeModel;

    private NotificationTypeModel crmTypeModel;

    private List<NotificationTypeModel> modelList=new ArrayList<>();

    /**
     * Needs an Activity because rows start activities and inflate through getLayoutInflater.
     */
    public NotificationCenterView(Activity context) {
        super(context);
        this.context=context;
        layoutInflater = context.getLayoutInflater();
        setOrientation(LinearLayout.VERTICAL);
    }

    NotificationData likeData;

    public void initNotificationData(List<NotificationData> list){
        removeAllViews();
        modelList.clear();
        // A null list throws NullPointerException. An empty list leaves the view empty. Object
        // types not matched by the switch are skipped.
        for(NotificationData data:list) {
            String typeStr = data.objectType;
            int type = DateUtils.parseInt(typeStr);
            String countStr = data.unread;
            int count = DateUtils.parseInt(countStr);
            // The first item of a category creates the row and supplies its content, time and
            // data. Later items only set single to false and add to the count. Rows appear in the
            // order their categories first occur.
            switch (type){
                case 101:
                    if(reportTypeModel==null) {
                        reportTypeModel = new NotificationTypeModel();
                        reportTypeModel.type = 101;
                        reportTypeModel.iconRes = R.drawable.dm_icon_message_log;
                        reportTypeModel.title = context.getResources().getString(R.string.ri_bao);
                        reportTypeModel.content = data.desc+"："+data.title;
                        reportTypeModel.time = data.createAt;
                        reportTypeModel.data=data;
                        modelList.add(reportTypeModel);
                    }else{
                        reportTypeModel.single=false;
                    }
                    reportTypeModel.count += count;
                    break;
                case 103:
                    if(taskTypeModel==null) {
                        taskTypeModel = new NotificationTypeModel();
                        // The stored type is not the incoming code. clickTypeAction sends
                        // model.type as the "type" extra to NotificationTypeListActivity.
                        taskTypeModel.type = 104;
                        taskTypeModel.iconRes = R.drawable.dm_icon_message_remind;
                        taskTypeModel.title = context.getResources().getString(R.string.ri_cheng_tl);
                        taskTypeModel.content = data.desc + "：" + data.title;
                        taskTypeModel.time = data.createAt;
                        taskTypeModel.data = data;
                        modelList.add(taskTypeModel);
                    }else{
                        taskTypeModel.single =false;
                    }
                    taskTypeModel.count += count;
                    break;
                case 104:
                    if(announcementTypeModel==null) {
                        announcementTypeModel = new NotificationTypeModel();
                        announcementTypeModel.type = 106;
                        announcementTypeModel.iconRes = R.drawable.dm_icon_message_anno;
                        announcementTypeModel.title = context.getResources().getString(R.string.gong_gao);
                        announcementTypeModel.content = data.desc+"："+data.title;
                        announcementTypeModel.time = data.createAt;
                        announcementTypeModel.data=data;
                        modelList.add(announcementTypeModel);
                    }else{
                        announcementTypeModel.single=false;
                    }
                    announcementTypeModel.count += count;
                    Log.v("devuser","unread=="+data.unread);
                    break;
                case 106:
                    if(outsideTypeModel==null) {
                        outsideTypeModel = new NotificationTypeModel();
                        outsideTypeModel.type = 102;
                        outsideTypeModel.iconRes = R.drawable.dm_icon_message_vist;
                        outsideTypeModel.title = context.getResources().getString(R.string.wai_chu);
                        outsideTypeModel.content = data.desc+"："+data.title;
                        outsideTypeModel.time = data.createAt;
                        outsideTypeModel.data=data;
                        modelList.add(outsideTypeModel);
                    }else{
                        outsideTypeModel.single=false;
                    }
                    outsideTypeModel.count += count;
                    break;
                case 107:
                    if(scheduleTypeModel==null) {
                        scheduleTypeModel = new NotificationTypeModel();
                        scheduleTypeModel.type = 107;
                        scheduleTypeModel.iconRes = R.drawable.dm_icon_message_schedule;
                        scheduleTypeModel.title = context.getResources().getString(R.string.ri_cheng);
                        scheduleTypeModel.content = data.desc+"："+data.title;
                        scheduleTypeModel.time = data.createAt;
                        scheduleTypeModel.data=data;
                        modelList.add(scheduleTypeModel);
                    }else{
                        scheduleTypeModel.single=false;
                    }
                    scheduleTypeModel.count += count;
                    break;
                case 302:
                    // The like row has no content or data. Its time, id and likeData are
                    // overwritten by each like item, so the last one wins.
                    if(likeTypeModel==null) {
                        likeTypeModel = new NotificationTypeModel();
                        likeTypeModel.type = 105;
                        likeTypeModel.iconRes = R.drawable.dm_icon_message_like;
                        likeTypeModel.title = context.getResources().getString(R.string.like_you);
                        likeTypeModel.isLike = true;
                        modelList.add(likeTypeModel);
                    }else{
                        likeTypeModel.single=false;
                    }
                    likeTypeModel.count += count;
                    likeTypeModel.time = data.createAt;
                    likeTypeModel.id = data.id;
                    likeData=data;
                    break;
                // These three codes share one customer row.
                case 405:
                case 406:
                case 407:
                    if(crmTypeModel==null) {
                        crmTypeModel = new NotificationTypeModel();
                        crmTypeModel.type = 108;
                        crmTypeModel.iconRes = R.drawable.dm_icon_message_client;
                        crmTypeModel.title = context.getResources().getString(R.string.kehu_message);
                        crmTypeModel.content = data.desc+"："+data.title;
                        crmTypeModel.time = data.createAt;
                        crmTypeModel.data=data;
                        modelList.add(crmTypeModel);
                    }else{
                        crmTypeModel.single=false;
                    }
                    crmTypeModel.count += count;
                    break;
                // All eleven codes share one approval row.
                case 211:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                    if(approvalTypeModel==null) {
                        approvalTypeModel = new NotificationTypeModel();
                        approvalTypeModel.type = 103;
                        approvalTypeModel.iconRes = R.drawable.dm_icon_message_sp;
                        approvalTypeModel.title = context.getResources().getString(R.string.content_approval);
                        approvalTypeModel.content = data.desc+"："+data.title;
                        approvalTypeModel.time = data.createAt;
                        approvalTypeModel.data=data;
                        modelList.add(approvalTypeModel);
                    }else{
                        approvalTypeModel.single=false;
                    }
                    approvalTypeModel.count += count;
                    break;
            }
        }
        Iterator<NotificationTypeModel> modelIterator=modelList.iterator();
         while(modelIterator.hasNext()){
            NotificationTypeModel model=modelIterator.next();
            addItemView(model);
        }

    }

    /**
     * Any exception while building a row is caught here, so the remaining rows are still added.
     */
    private void addItemView(NotificationTypeModel model) {
        try{
            if (model != null && model.isLike) {
                addLikeView(model);
            } else {
                addNotiView(model);
            }

        }catch(Exception e){

        }
    }


    private void addNotiView(NotificationTypeModel model) {
        if (model != null) {
            View view = layoutInflater.inflate(R.layout.item_notification_center, null);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_content = view.findViewById(R.id.tv_content);
            TextView tv_date = view.findViewById(R.id.tv_date);
            TextView tv_count = view.findViewById(R.id.tv_count);
            iv_icon.setImageResource(model.iconRes);
            String countStr=""+model.count;
            // For example, a count of 150 shows "99+".
            countStr=model.count>99?"99+":countStr;
            tv_count.setText(countStr);
            tv_title.setText(model.title);
            tv_content.setText(model.content);
            tv_date.setText(DateUtils.formatDate(model.time));
            addView(view);
            view.setOnClickListener(new NotificationItemClickListener(this,model));
        }
    }

    private void addLikeView(NotificationTypeModel model){
        if (model != null) {
            View view_like = layoutInflater.inflate(R.layout.item_notification_center_like, null);
            ImageView iv_icon = view_like.findViewById(R.id.iv_icon);
            TextView tv_title = view_like.findViewById(R.id.tv_title);
            TextView tv_date = view_like.findViewById(R.id.tv_date);
            iv_icon.setImageResource(model.iconRes);
            // title is used as a format pattern, with count as its only argument.
            tv_title.setText(String.format(model.title, model.count));
            tv_date.setText(DateUtils.formatDate(model.time));
            addView(view_like);
            view_like.setOnClickListener(new LikeItemClickListener(this));
        }
    }

    /**
     * Opens the like list, then marks the like item read using the id from the last like item.
     */
    final void clickLikeAction(){
        Intent intent = new Intent(context, NotificationLikeActivity.class);
        context.startActivity(intent);
        changeLikeToRead(likeTypeModel.id);
    }

    final void clickTypeAction(NotificationTypeModel data){
        // A row with one item opens that item's detail directly, but only when its unread value is
        // non-empty and not "0"; otherwise the click does nothing. A merged row opens the list for
        // its type.
        if(data.single){
            if(data.data!=null&&!"0".equals(data.data.unread)&&!TextUtils.isEmpty(data.data.unread)){
                NotificationReadApi readApi = new NotificationReadApi(data.data.id, "4");
                PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(readApi, new NotificationReadCallback(this,data));
                PelvaraRestClient.execute(readApi);
                // The detail opens without waiting for the read request to finish.
                NotificationCenterActivity.openNotificationDetail(context,data.data.objectType,data.data.objectId,data.data.subType);
            }
        }else {
            Intent intent = new Intent(context, NotificationTypeListActivity.class);
            intent.putExtra("type", data.type);
            intent.putExtra("title", data.title);
            context.startActivity(intent);
        }
    }

    private void changeLikeToRead(String id) {
        NotificationReadApi readApi = new NotificationReadApi(id, "4");
        PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(readApi, new LikeReadCallback(this));
        PelvaraRestClient.execute(readApi);
    }

    /**
     * Sends a broadcast with the refresh action so receivers can update unread counts.
     */
    final void notityRefreshUnread(){
        Intent intent = new Intent();
        intent.setAction("com.pelvara.oa.action.refreshlocalnotification");
        context.sendBroadcast(intent);
    }

}
