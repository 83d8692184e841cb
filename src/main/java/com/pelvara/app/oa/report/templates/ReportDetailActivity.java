/*
 * Shows one report's detail screen on top of ARADetailActivity, which supplies the shared views
 * and fields used here. onCreate takes the report id from the launch Intent and fixes the object
 * type to 101 before the base setup runs. Data arrives either as a JSON string passed to
 * showDetailContent or from a GET to reports/<id> in refreshDetail, whose success also passes the
 * model to cacheDetail. Both paths store the model in detailModel first, which getDetailModel
 * returns. renderDetail then fills the header, body, attachments, receipts, likes, votes, related
 * items and labels from that model, and it can run more than once per screen.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.ARADetailActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ReportDetailActivity extends ARADetailActivity implements View.OnClickListener {

    /**
     * Holds the last model received from either source; it stays null until a parse or fetch
     * succeeds, and renderDetail returns early while it is null.
     */
    private BasicDetailModel detailModel;

    private TemplateAtomLayout templateLayout;

    /**
     * True when the launch Intent's "from" extra is "collection"; renderDetail uses it to decide
     * whether setMenuFlags(2) applies.
     */
    private boolean fromCollection;

    /**
     * Stores the id under "reportId", the key onCreate reads when the deep-link flag is absent or
     * false.
     */
    public static void runActivity(Context context, String reportId) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("reportId", reportId);
        context.startActivity(intent);
    }

    @Override
    protected void replyToComment(Comment comment) {
        // 101 matches getObjectTypeCode and objectType; the comment screen's result comes back
        // under request code 1000.
        startActivityForResult(CommentActivity.getIntent(this, comment, objectId, 101), 1000);
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return detailModel;
    }

    @Override
    protected void refreshDetail() {
        PelvaraRestClient.getWithAbsCallback(this, "reports/" + objectId, null,
                new WbgResponseCallback<WbgResponse<BasicDetailModel>>() {
                    @Override
                    public void onError(String errCode, String errMsg) {
                        Toast.makeText(ReportDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        // Codes 40002 and 40017 close the screen, and 40012 goes through
                        // finishAfterDelete with this object's type; any other code only shows the
                        // message.
                        if ("40002".equals(errCode) || "40017".equals(errCode)) {
                            finish();
                        }

                        if ("40012".equals(errCode)) {
                            finishAfterDelete(objectType);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<BasicDetailModel> response) {
                        // The header and bottom bars are shown before the null check, so a success
                        // with no data still reveals them and leaves the previous content in
                        // place.
                        headerLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        detailModel = response.data;
                        if(detailModel == null)
                            return;
                        renderDetail();
                        // Caching runs after rendering and only for a non-null model, under the
                        // same id and type used for the request.
                        cacheDetail(objectId, objectType, detailModel);
                    }
                });
    }

    @Override
    protected View createHeaderView() {
        View view = super.createHeaderView();
        // templateLayout is assigned only here; renderDetail needs it whenever it shows formatted
        // template content.
        templateLayout = view.findViewById(R.id.template_container);
        return view;
    }

    @Override
    protected void showDetailContent(String json) {
        // Blank or null JSON leaves the view as it is. A parse failure, or any exception thrown
        // while rendering, is printed and not rethrown.
        try {
            if (!TextUtils.isEmpty(json)) {
                detailModel = Convert.fromJson(json, BasicDetailModel.class);
                renderDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a broadcast that carries only the fixed action string and no extras.
     */
    protected void onJsWebAction(String action) {
        Intent intent = new Intent("com.pelvara.oa.action.jswebactivity");
        sendBroadcast(intent);
    }

    private void renderDetail() {
        if(detailModel == null)
            return;
        likers = detailModel.likeList;
        ownerId = detailModel.createdById;
        // Menu flags become 2 when the screen was not opened from a collection, or when it was and
        // the current user created the report. A collection view of someone else's report leaves
        // the flags unchanged.
        if (fromCollection && Account.getInstance().isCurrentUserId(ownerId)) {
            setMenuFlags(2);
        } else if (!fromCollection) {
            setMenuFlags(2);
        }

        createNameView.setText(detailModel.getCreatedByName());
        moreCreaterView.setText(detailModel.getCreatedByName());

        if (detailModel.reportToIdsInfo != null && !detailModel.reportToIdsInfo.isEmpty()) {
            showLikers(detailModel.reportToIdsInfo, accepterView, moreAccepterLayout);
            // Copies the text that showLikers has just put into accepterView, so this line must
            // run after that call.
            moreAccepterView.setText(accepterView.getText().toString());
        }

        List<UserMeta> scopeList = mergeUsers(detailModel.scopeInfo, detailModel.atScopeInfo);
        showLikers(scopeList, moreScoperView, moreScoperLayout);

        moreCreateTimeView.setText(DateUtils.formatDateTime(detailModel.createdAt));

        // Set to true once formatted template content is shown, which keeps the plain content text
        // hidden; a model that has both returnFormatedContent and content shows only the template.
        boolean handleContent = false;

        //加载模板
        if(detailModel.returnFormatedContent != null && !detailModel.returnFormatedContent.isEmpty()){
            handleContent = true;
            // Clearing first keeps a second render from appending the template items again.
            templateLayout.clear();
            templateLayout.addTemplateItem(detailModel.returnFormatedContent, false);
            templateLayout.setVisibility(View.VISIBLE);
            templateLayout.markAtString(detailModel.atUserInfo, detailModel.atGroupInfo);
        }

        //无模板时,加载content
        if (!handleContent && !TextUtils.isEmpty(detailModel.content)) {
            workContentView.setVisibility(View.VISIBLE);
            AtUtils.showUserMetaText(this, workContentView, getResources().getColor(R.color.replay_to_color),
                    detailModel.content, detailModel.atUserInfo, detailModel.atGroupInfo);
        }

        if (!TextUtils.isEmpty(detailModel.title)) {
            workTitleView.setVisibility(View.VISIBLE);
            workTitleView.setText(detailModel.title);
        }

        // 设置附件列表
        if (detailModel.attachments.length > 0) {
            setAttachmentIds(detailModel.attachments);
        }
        if (detailModel.newAttachments != null) {
            setAttachments(detailModel.newAttachments);
        }

        // 设置已读未读数据
        if (detailModel.readReceipt != null && detailModel.unreadReceipt != null) {
            // The receipt row appears only when both readReceipt and unreadReceipt are present;
            // one without the other shows nothing.
            receiptLayout.setVisibility(View.VISIBLE);
            setReceiptStatusText(receiptContentView, detailModel.readReceipt,
                    detailModel.unreadReceipt);
            bindReceiptDialog(receiptContentView, detailModel.readReceiptInfo,
                    detailModel.unreadReceiptInfo);
        }

        // 点赞数据处理
        if (!TextUtils.isEmpty(detailModel.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeContentView.setText(String.format(getResources().getString(
                    R.string.text_like_count), detailModel.likeCount));
            setupLikesClick(this, likeLayout, detailModel.likeList);
        }
        // Both branches set an image, so the button shows the current user's like state whether or
        // not a like count exists.
        if (isLikedByCurrentUser()) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }

        // 投票内容
        if (detailModel.elementsObject != null) {
            List<VoteModel> voteModels = detailModel.elementsObject.getVotes();
            if (voteModels != null) {
                // The vote view is added to attachmentLayout only once. Later renders clear and
                // refill the same element, so rendering twice does not stack two vote lists.
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    voteElement.setEditable(false);
                    attachmentLayout.addView(voteElement.createView(attachmentLayout));
                } else {
                    voteElement.clearVotes();
                }
                voteElement.addVotes(voteModels);
            }
        }

        associateProcessor.loadModel(detailModel.relate);
        if (associateProcessor.isAllDataEmpty()){
            if (associateElement != null)
                associateElement.createView(attachmentLayout).setVisibility(View.GONE);
        }

        // The creator gets an editable label view that saves to reports/<id>, and on each change
        // it retitles itself and posts "refresh_list_report" on the default EventBus. Other users
        // see a read-only view, and only when tags exist.
        if (Account.getInstance().isCurrentUserId(detailModel.createdById)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(true);
            labelView.setUpdatePath("reports/" + detailModel.id);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> list) {
                    // A null or empty list switches the title to the add prompt; otherwise the
                    // plain label title is shown.
                    if (list == null || list.isEmpty()) {
                        labelView.setTitle(R.string.label_add);
                    } else
                        labelView.setTitle(R.string.label);
                    EventBus.getDefault().post("refresh_list_report");
                }
            });
            labelView.setDataList(detailModel.tagList);

        } else {
            if (detailModel.tagList != null && !detailModel.tagList.isEmpty()) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setEditable(false);
                labelView.setDataList(detailModel.tagList);
                findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            }
        }

        bottomLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Called last, so the attachments set above are already in attachmentContainer when it
        // looks for one to open.
        openAutoOpenAttachment();
    }

    @Override
    protected int getObjectTypeCode() {
        return 101;
    }

    /**
     * 自动打开附件
     */
    private void openAutoOpenAttachment() {
        // Skips auto-open when App reports no current activity.
        if (App.getCurrentActivity()==null) return;

        // Only autoOpen == 1 triggers it, and only the first attachment in list order whose name
        // passes isIDocViewSupportedFile is opened; for [a, b, c] where b and c pass, only b
        // opens.
        if (detailModel.autoOpen == 1) {
            List<CommonFileModel> attachments= attachmentContainer.getFileList();
            if(attachments==null || attachments.isEmpty()){
                return;
            }

            for (int i = 0; i < attachments.size(); i++) {
                CommonFileModel fileModel = attachments.get(i);
                if(OpenFiles.isIDocViewSupportedFile(this, fileModel.name)){
                    attachmentContainer.openAttachment(fileModel);
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A deep-link launch carries the id under "id"; other launches use "reportId", as
        // runActivity sets it.
        if (intent.getBooleanExtra("is_deep_link_flag",false)) {
            objectId = intent.getStringExtra("id");
        }else {
            objectId = intent.getStringExtra("reportId");
        }
        fromCollection = "collection".equals(intent.getStringExtra("from"));
        // objectId, fromCollection and objectType are assigned before super.onCreate, so they
        // are already set for the base class's setup.
        objectType = String.valueOf(101);
        super.onCreate(savedInstanceState);
        // The bottom bar stays invisible but keeps its space until onSuccess or renderDetail makes
        // it visible.
        bottomLayout.setVisibility(View.INVISIBLE);
        setTitle(R.string.reprot_detail);
        title = getResources().getString(R.string.work_notice);
        workTitleView.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.no_replay_yet);

        // Posting defers the watermark until the UI thread runs the queued task after onCreate has
        // returned; 45 dp is converted to pixels for the call.
        headerContainer.post(new Runnable() {
            @Override
            public void run() {
                //加水印
                SafeWaterMarkUtils.addWaterMark(ReportDetailActivity.this, headerContainer, Utils.dp2px(45.0F));
            }
        });
    }
}
