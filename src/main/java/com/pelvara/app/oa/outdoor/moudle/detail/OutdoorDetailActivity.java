/*
 * Shows one outdoor record with its comments on top of the DetailActivity base, which owns the
 * shared fields and calls back into the overrides here. onCreate sets objectId, objectType, title
 * and the collected flag before super.onCreate, so they are in place when the base runs. The
 * record is either fetched from "outdoor/{id}" or rebuilt from cached JSON in showDetailContent.
 * Both paths store it in detail and call refreshDetailViews, and the header stays invisible until
 * that method fills it.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.view.AttachmentContainer;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.other.activity.ODShowLocationActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

/**
 * 外勤详情: 签到人, 时间, 地点(可在地图上查看), 内容和附件, 以及评论。
 * operable 为 false 时(如从选择列表预览)不提供收藏和删除
 */
public class OutdoorDetailActivity extends DetailActivity {

    /**
     * Type code used as objectType, passed to the comment screen and returned by
     * getObjectTypeCode.
     */
    private static final int OBJECT_TYPE = 106;

    private OutdoorDetail detail;
    /**
     * Defaults to true when the intent carries no operable extra.
     */
    private boolean operable = true;

    private TextView creatorView;
    private TextView timeView;
    private TextView placeView;
    private TextView contentView;

    public static void runActivity(Context context, String outdoorId) {
        // This overload always opens the record with operations enabled.
        runActivity(context, outdoorId, true);
    }

    public static void runActivity(Context context, String outdoorId, boolean operable) {
        Intent intent = new Intent(context, OutdoorDetailActivity.class);
        intent.putExtra("attendanceId", outdoorId);
        intent.putExtra("operable", operable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Deep links carry the id as "id"; the screen's own callers use "attendanceId".
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // A deep link without an "id" extra leaves objectId null.
            objectId = intent.getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("attendanceId");
        }
        operable = intent.getBooleanExtra("operable", true);
        // Only a from extra of exactly "collection" marks the record as collected; null or any
        // other value gives false.
        collected = "collection".equals(intent.getStringExtra("from"));
        title = getString(R.string.od_out_door_name);
        objectType = String.valueOf(OBJECT_TYPE);
        super.onCreate(savedInstanceState);
        setTitle(R.string.od_out_door_name);
        // The header stays hidden until data arrives; refreshDetailViews then shows it and hides
        // the progress bar.
        headerLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setText(getResources().getString(R.string.input_comment));
    }

    @Override
    protected View createHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.od_detail_header, headerContainer, false);
        creatorView = headerView.findViewById(R.id.textview_create_name);
        timeView = headerView.findViewById(R.id.textview_createtime);
        placeView = headerView.findViewById(R.id.textview_place);
        contentView = headerView.findViewById(R.id.textview_work_content);
        attachmentContainer = new AttachmentContainer(this, false);
        ((LinearLayout) headerView.findViewById(R.id.attachment_container)).addView(attachmentContainer.getContainer());
        // Clicks before the detail loads do nothing. After it loads, the whole detail object goes
        // to the map screen as an extra.
        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    Intent intent = new Intent(OutdoorDetailActivity.this, ODShowLocationActivity.class);
                    intent.putExtra("outdoorDetail", detail);
                    startActivity(intent);
                }
            }
        });
        return headerView;
    }

    private void refreshDetailViews() {
        // A null detail leaves every view as it was.
        if (detail == null) {
            return;
        }
        likers = detail.likeList;
        ownerId = detail.createdById;
        if (operable) {
            // Menu flags are set only when operable is true, so previews get no extra menu
            // actions. The value 2 is passed to the base unchanged.
            setMenuFlags(2);
        }
        creatorView.setText(detail.getCreatedByName("佚名"));
        // Example: a record whose startToEnd is "09:00-10:00" shows that range. When startToEnd is
        // empty, the formatted creation time is shown instead.
        timeView.setText(!TextUtils.isEmpty(detail.startToEnd) ? detail.startToEnd : DateUtils.formatDateTime(detail.createdAt));
        // The point-of-interest name is preferred over the raw place text whenever it is
        // non-empty.
        placeView.setText(TextUtils.isEmpty(detail.poi) ? detail.place : detail.poi);
        contentView.setText(detail.content);
        contentView.setVisibility(TextUtils.isEmpty(detail.content) ? View.GONE : View.VISIBLE);
        attachmentContainer.setFileList(detail.newAttachments);
        headerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return detail;
    }

    @Override
    protected void refreshDetail() {
        PelvaraRestClient.getWithAbsCallback(this, "outdoor/" + objectId, null, new WbgResponseCallback<WbgResponse<OutdoorDetail>>() {
            @Override
            public void onError(String error, String reason) {
                Toast.makeText(OutdoorDetailActivity.this, reason, Toast.LENGTH_SHORT).show();
                // Error code "40012" closes the screen through the base's delete handling. Any
                // other error only shows the reason as a toast.
                if ("40012".equals(error)) {
                    finishAfterDelete(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<OutdoorDetail> response) {
                // The comment bar and its divider become visible only after a network load, never
                // from the cached path.
                bottomLayout.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                detail = response.data;
                refreshDetailViews();
                // The fresh detail is cached under this id and type after the views are filled.
                cacheDetail(objectId, objectType, detail);
            }
        });
    }

    @Override
    protected void showDetailContent(String content) {
        // Null or empty cached content is skipped, so any detail already shown is kept.
        if (!TextUtils.isEmpty(content)) {
            detail = Convert.fromJson(content, OutdoorDetail.class);
            refreshDetailViews();
        }
    }

    @Override
    protected void replyToComment(Comment comment) {
        // Every reply opens the comment screen for the record itself, and the comment argument is
        // not used. The caller's position extra, or -1 if it is absent, is passed along.
        startActivityForResult(CommentActivity.getIntent(this, objectId, OBJECT_TYPE, getIntent().getIntExtra("position", -1)), COMMENTFLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful comment result reloads both the detail and the comments. The
        // superclass handler is not called here.
        if (requestCode == COMMENTFLAG && resultCode == RESULT_OK) {
            refreshDetail();
            fetchComments();
        }
    }

    @Override
    protected int getObjectTypeCode() {
        return OBJECT_TYPE;
    }
}
