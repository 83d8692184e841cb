/*
 * Renders one group of global search results as a vertical list. setValue stores the search key
 * and group model, fills the header title and the "more" link from the group's docTypeId, and
 * builds one row per element through getChildeViewByType. That dispatcher picks a report,
 * approval, message, project, contact or document row builder. Matched text is highlighted by
 * turning em tags into colored font tags before Html.fromHtml. Row click handlers read mSearchKey
 * and searchResultGroupModel when they fire, so setValue must run before any row is built.
 */
package com.pelvara.app.oa.core.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.ChatMessageSearchResultActivity;
import com.pelvara.app.oa.chat.SearchMsgActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.ProjectProgressView;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.module.Router;

import java.net.URLEncoder;
import java.util.List;

/**
 * 搜索分组
 */
public class SearchResultGroupView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from the constructor and used to inflate rows and launch screens; the "more" handler
     * casts it to Activity, so the view must live in an Activity context for that link to work.
     */
    private Context mContext;
    private TextView mTextViewTitle;
    private TextView mTextViewMore;
    private View mViewMoreLayout;
    private LinearLayout mLinearLayoutGroups;
    /**
     * Set by setValue and read later, at click time, by row handlers and by the single chat
     * snippet builder.
     */
    private String mSearchKey;
    /**
     * The group being shown; its docTypeId picks the header title, the row builder and the "more"
     * target, and is also reported with each logged click.
     */
    SearchResultGroupModel searchResultGroupModel;

    /**
     * Both constructors inflate the layout at once, so the header and container views exist before
     * setValue is called.
     */
    public SearchResultGroupView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public SearchResultGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    /**
     * 报告，日志
     */
    private View getReportView(final SearchResultGroupModel.Elements elements, UserMeta userMeta, final int reportType, final int position) {
        // Inflated without a parent because the caller adds the row to the group container itself;
        // the root's layout_ attributes are therefore not applied.
        View reportView = LayoutInflater.from(mContext).inflate(R.layout.search_item_report, null);
        TextView nameTv = reportView.findViewById(R.id.name);
        TextView timeTv = reportView.findViewById(R.id.createdTime);
        TextView titleTv = reportView.findViewById(R.id.title);
        TextView contentTv = reportView.findViewById(R.id.content);
        SimpleDraweeView iconView = reportView.findViewById(R.id.avatar);
        // With no user info, the name and avatar keep whatever the layout defines.
        if (userMeta != null) {
            nameTv.setText(userMeta.fullname);
            if (!TextUtils.isEmpty(userMeta.avatar)) {
                iconView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                iconView.setImageURI("");
            }
        }
        timeTv.setText(DateUtils.formatDateTime(elements.createAt));
        // A missing title hides the title line and lets the content take up to 3 lines instead.
        if (!TextUtils.isEmpty(elements.title)) {
            titleTv.setText(Html.fromHtml(getHtmlString(elements.title)));
        } else {
            titleTv.setVisibility(GONE);
            contentTv.setMaxLines(3);
        }
        // Content is chosen in order: the element's own content, else the first project news
        // item's content, else the line is made INVISIBLE, which keeps its space in the row.
        if (!TextUtils.isEmpty(elements.content)) {
            contentTv.setText(Html.fromHtml(getHtmlString(elements.content)));
        } else if (!CollectionUtils.isEmpty(elements.projectNews)) {
            contentTv.setText(Html.fromHtml(getHtmlString(elements.projectNews.get(0).content)));
        } else {
            contentTv.setVisibility(View.INVISIBLE);
        }

        //标签
        LabelView labelView = reportView.findViewById(R.id.label_view);
        // Tags are shown read-only; an empty list removes the label view from the layout.
        if (!elements.tagList.isEmpty()) {
            labelView.setEditable(false);
            labelView.setDataList(elements.tagList);
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }

        // The click is first logged through searchCollection with the docTypeId, docId and
        // zero-based position as a string (row 0 sends "0"). Routing then follows the reportType
        // argument rather than the docTypeId, so a group of type 13 opens like type 9. A
        // reportType with no case still logs the click but opens nothing.
        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.searchCollection(getContext(), mSearchKey, searchResultGroupModel.docTypeId, elements.docId, position + "");
                try {
                    switch (reportType) {
                        case 1://日志
                            ReportDetailActivity.runActivity(mContext, elements.dbId);
                            break;
                        case 2://外勤
                            Router.Builder outBuilder = new Router.Builder();
                            outBuilder.setContext(mContext);
                            outBuilder.setUrl("wbg://outdoor/detail");
                            outBuilder.setId(elements.dbId);
                            outBuilder.open();
                            break;
                        case 3://任务
                            Router.Builder taskBuilder = new Router.Builder();
                            taskBuilder.setContext(mContext);
                            taskBuilder.setUrl("wbg://task/detail");
                            taskBuilder.setId(elements.dbId);
                            taskBuilder.open();
                            break;
                        case 4://公告
                            Router.Builder announceBuilder = Router.newBuilder(mContext);
                            announceBuilder.setUrl("wbg://announce/detail");
                            announceBuilder.setId(elements.dbId);
                            announceBuilder.open();
                            break;
                        case 6://分享
                            Router.Builder shareBuilder = Router.newBuilder(mContext);
                            shareBuilder.setUrl("wbg://share/detail");
                            shareBuilder.setId(elements.dbId);
                            shareBuilder.open();
                            break;
                        case 7://审批
                            // Approvals open by approvalDbId, not dbId; only the type "reimburse"
                            // goes to the reimbursement screen, and every other type goes to the
                            // generic approval detail.
                            if ("reimburse".equals(elements.type)) {
                                ReimburseDetailActivity.navReimburseDetailActivity(mContext, elements.approvalDbId, elements.type);
                            } else {
                                ApprovalDetailActivity.navApprovalDetailActivity(mContext, elements.approvalDbId, elements.type);
                            }
                            break;
                        case 9://动态
                            // Without project news the row opens the project itself, passing dbId
                            // as the projectId param. Otherwise it opens the first news item, the
                            // same item whose text the row shows.
                            if (CollectionUtils.isEmpty(elements.projectNews)) {
                                Router.Builder projectBuilder = new Router.Builder();
                                projectBuilder.setContext(mContext);
                                projectBuilder.setUrl("wbg://project/detail");
                                projectBuilder.putParam("projectId", elements.dbId);
                                projectBuilder.open();
                            } else {
                                Router.Builder projectNewsBuilder = new Router.Builder();
                                projectNewsBuilder.setContext(mContext);
                                projectNewsBuilder.setUrl("wbg://project/news");
                                projectNewsBuilder.setId(elements.projectNews.get(0).id);
                                projectNewsBuilder.open();
                            }
                            break;
                        case 10://审批(ReactNative)
                            Router.Builder bpmBuilder = new Router.Builder();
                            bpmBuilder.setContext(mContext);
                            // The module parameter is a JSON-like string that embeds approvalDbId,
                            // for example {initPage:formPost,params:{id:'42'}}. It is URL-encoded
                            // so its braces, quotes and colons survive inside the query string.
                            bpmBuilder.setUrl("wbg://reactnative/run?module=bpm&param=" + URLEncoder.encode("{initPage:formPost,params:{id:'" + elements.approvalDbId + "'}}"));
                            bpmBuilder.open();
                            break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return reportView;
    }

    /**
     * 审批
     */
    private View getApprovalView(final SearchResultGroupModel.Elements elements, UserMeta userMeta, final int position) {
        // Reuses the report layout and its click routing with type 7, or 10 for workflow approval
        // groups, then restyles the content.
        // Content set here overrides the report view's fallback, so an empty content hides the
        // line even when project news exist.
        int approvalType = StringUtils.toInt(searchResultGroupModel.docTypeId) == 10 ? 10 : 7;
        // The report builder has already set this row's click routing and the shared fields; the
        // steps below only restyle the content and add the brief.
        View approvalView = getReportView(elements, userMeta, approvalType, position);
        TextView brief = approvalView.findViewById(R.id.approval_brief);
        TextView contentTV = approvalView.findViewById(R.id.content);
        // Approval content is drawn in gray at 14dp, which differs from the report row's style.
        contentTV.setTextColor(getResources().getColor(R.color.color_999999));
        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (!TextUtils.isEmpty(elements.content)) {
            contentTV.setText(Html.fromHtml(getHtmlString(elements.content)));
        } else {
            contentTV.setVisibility(View.INVISIBLE);
        }
        // The brief line is shown only when a brief exists; otherwise it keeps the layout's
        // default visibility.
        if (!TextUtils.isEmpty(elements.brief)) {
            brief.setVisibility(View.VISIBLE);
            brief.setText(Html.fromHtml(getHtmlString(elements.brief)));
        }
        return approvalView;
    }

    /**
     * 消息
     */
    private View getMsgView(final SearchResultGroupModel.Elements elements, final int position) {
        View msgView = LayoutInflater.from(mContext).inflate(R.layout.search_item_msg, null);
        TextView titleTv = msgView.findViewById(R.id.title);
        TextView contentTv = msgView.findViewById(R.id.content);
        TextView timeTv = msgView.findViewById(R.id.time);
        View rightArrow = msgView.findViewById(R.id.mRightArrow);
        SimpleDraweeView simpleDraweeView = msgView.findViewById(R.id.avatar);
        // The conversation info supplies the avatar and the title. Without it both are cleared,
        // and a tap only logs the click, because the handler returns early.
        if (elements.instanceInfo != null) {
            if (!TextUtils.isEmpty(elements.instanceInfo.avatar)) {
                simpleDraweeView.setImageURI(ImageUtil.getImageUrl(elements.instanceInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                simpleDraweeView.setImageURI("");
            }
            titleTv.setText(elements.instanceInfo.fullname);
        } else {
            simpleDraweeView.setImageURI("");
            titleTv.setText("");
        }

        // Several hits in one conversation collapse into a summary: numFound 5 gives "5条相关聊天记录",
        // shows the arrow and hides the time. A single hit shows the highlighted message snippet
        // built for the search key, together with its time.
        if (elements.numFound > 1) {
            contentTv.setText(elements.numFound + "条相关聊天记录");
            rightArrow.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(Html.fromHtml(getHtmlString(elements.getSingleChatContent(mSearchKey))));
            rightArrow.setVisibility(View.GONE);
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(DateUtils.formatTime(elements.createAt));
        }

        msgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.searchCollection(getContext(), mSearchKey, searchResultGroupModel.docTypeId, elements.docId, position + "");
                if (elements.instanceInfo == null) {
                    return;
                }
                if (elements.numFound > 1) {
                    // For the multi-hit screen, group status comes from the instance type string,
                    // where "1" or "11" means a group. The single-hit branch asks
                    // instanceInfo.isGroup() instead.
                    String instanceType = String.valueOf(elements.instanceInfo.type);
                    boolean isGroup = "1".equals(instanceType)
                            || "11".equals(instanceType);
                    SearchMsgActivity.navChatMessageSearchActivity(mContext,
                            elements.instance, mSearchKey, instanceType,
                            elements.instanceInfo.fullname, isGroup, elements.numFound);
                } else {
                    // A single hit opens the result screen for that conversation at the matching
                    // message id.
                    ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(mContext, elements.instance,
                            elements.id, elements.instanceInfo.fullname, elements.instanceInfo.isGroup());
                }
            }
        });

        return msgView;
    }

    private void init(Context context) {
        // The layout is inflated into this view itself, so the findViewById calls below find the
        // header and container views on this.
        LayoutInflater.from(context).inflate(R.layout.search_result_group, this);
        mTextViewTitle = findViewById(R.id.result_group_title);
        mTextViewMore = findViewById(R.id.search_more);
        mViewMoreLayout = findViewById(R.id.search_more_layout);
        mLinearLayoutGroups = findViewById(R.id.groups);
    }

    @Override
    public void onClick(View v) {

    }

    public void setValue(final SearchResultGroupModel model, final String searchKey) {
        this.mSearchKey = searchKey;
        this.searchResultGroupModel = model;
        mTextViewTitle.setText(getTitle());
        // The "more" text puts the group title into the more_result format string.
        mTextViewMore.setText(String.format(getResources().getString(R.string.more_result), getTitle()));
        // The "more" link appears only when the model reports more than 3 hits: 3 hides it and 4
        // shows it.
        mViewMoreLayout.setVisibility(model.getFoundNum() > 3 ? View.VISIBLE : View.GONE);
        mViewMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = null;

                    // Each group type opens the search-by-type screen for the same id, with one
                    // exception: 13 maps to 9, so project records open the project news search.
                    switch (StringUtils.toInt(model.docTypeId)) {
                        case 1:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 1, searchKey);
                            break;
                        case 2:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 2, searchKey);
                            break;
                        case 3:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 3, searchKey);
                            break;
                        case 4:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 4, searchKey);
                            break;
                        case 5:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 5, searchKey);
                            break;
                        case 6:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 6, searchKey);
                            break;
                        case 7:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 7, searchKey);
                            break;
                        case 101:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 101, searchKey);
                            break;
                        case 102:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 102, searchKey);
                            break;
                        case 103:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 103, searchKey);
                            break;
                        case 9:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 9, searchKey);
                            break;
                        case 10:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 10, searchKey);
                            break;
                        case 12:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 12, searchKey);
                            break;
                        case 13:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 9, searchKey);
                            break;
                        case 105:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 105, searchKey);
                            break;
                    }
                    ((Activity) mContext).startActivityForResult(intent, 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Old rows are removed first, so calling setValue again replaces the list instead of
        // appending to it.
        mLinearLayoutGroups.removeAllViews();
        if (model.elements != null) {
            // The index i is passed down as the row position. It is used for click logging and,
            // for project groups, to pick the matching ProjectModel. A builder returns null for an
            // unmapped type, and null rows are skipped.
            for (int i = 0; i < model.elements.size(); i++) {
                View v = getChildeViewByType(model.elements.get(i), i);
                if (v != null) {
                    mLinearLayoutGroups.addView(v);
                }
            }
        }
    }

    /**
     * 将搜索高亮标签 em 替换为带颜色的 font 标签
     */
    private String getHtmlString(String param) {
        // Null or empty input gives "", so Html.fromHtml never receives null. For example,
        // "a<em>b</em>" becomes "a<font color=\"#289bf0\">b</font>".
        if (TextUtils.isEmpty(param)) return "";
        return param.replace("<em>", "<font color=\"#289bf0\">")
                .replace("</em>", "</font>");
    }

    private String getTitle() {
        // An unmapped or unparseable docTypeId leaves the title empty, and the "more" text is then
        // formatted with "".
        String title = "";
        try {
            switch (StringUtils.toInt(searchResultGroupModel.docTypeId)) {
                case 1://日志/周报
                    title = getResources().getString(R.string.report);
                    break;
                case 2://外勤
                    title = getResources().getString(R.string.outsideCenter);
                    break;
                case 3://任务
                    title = getResources().getString(R.string.taskCenter);
                    break;
                case 4://公告
                    title = getResources().getString(R.string.announcementCenter);
                    break;
                case 6://同事
                    title = getResources().getString(R.string.colleague);
                    break;
                case 7://审批
                    title = getResources().getString(R.string.approval);
                    break;
                case 10://审批
                    title = getResources().getString(R.string.bpm);
                    break;
                case 101://聊天记录
                    title = "聊天记录";
                    break;
                case 102://联系人
                    title = "联系人";
                    break;
                case 103://群聊
                    title = "群聊";
                    break;
                case 9://项目动态
                // Types 9 and 12 share the 项目 title.
                case 12://项目
                    title = "项目";
                    break;
                case 13://项目记录
                    title = "项目记录";
                    break;
                case 5:
                // Types 5 and 105 share the file center title.
                case 105://文件
                    title = getResources().getString(R.string.filecenter);
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return title;
    }


    /**
     * 文件
     *
     * @param position 当前点击第几个搜索项
     */
    private View getDocumentView(final SearchResultGroupModel.Elements elements, final int position) {
        View documentView = LayoutInflater.from(mContext).inflate(R.layout.search_item_document, null);
        ImageView iconView = documentView.findViewById(R.id.document_icon);
        TextView nameTv = documentView.findViewById(R.id.document_name);
        TextView sizeTv = documentView.findViewById(R.id.document_size);
        TextView timeTv = documentView.findViewById(R.id.createdTime);
        TextView sourceTv = documentView.findViewById(R.id.source);
        CommonFileModel fileMeta = elements.fileMeta;
        // The source line reads "来自" plus the uploader's name, and it is cleared when the file or
        // its source info or name is missing.
        if (fileMeta != null) {
            CommonFileModel.FileUserMeta sourceInfo = fileMeta.sourceIdInfo;
            if (sourceInfo != null && sourceInfo.fullname != null)
                sourceTv.setText("来自" + fileMeta.sourceIdInfo.fullname);
            else
                sourceTv.setText("");
        } else {
            sourceTv.setText("");
        }
        timeTv.setText(DateUtils.formatDateTime(elements.createAt));

        if (elements.fileMeta != null) {
            nameTv.setText(Html.fromHtml(getHtmlString(elements.fileMeta.name)));
            // The size is shown only when a length string exists. It is parsed as a long and
            // formatted with a unit; otherwise the size view keeps its layout text.
            if (!TextUtils.isEmpty(elements.fileMeta.length)) {
                sizeTv.setText(FileUtils.formatSizeWithUnit(StringUtils.toLong(elements.fileMeta.length)));
            }
            // The icon is chosen from the file name.
            iconView.setImageResource(FileUtils.getFileIconRes(elements.fileMeta.name));
            // The click handler is attached only when file metadata exists, so a row without it is
            // not clickable. A tap logs the click and previews just this one file.
            documentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity.searchCollection(getContext(), mSearchKey, searchResultGroupModel.docTypeId, elements.docId, position + "");
                    PreviewParam previewParam = PreviewParam.create();
                    previewParam.addFile(elements.fileMeta);
                    OpenFiles.previewFile(mContext, previewParam);
                }
            });
        }
        return documentView;
    }


    private View getContactView(final SearchResultGroupModel.Elements elements, UserMeta userMeta) {
        View contactView = LayoutInflater.from(mContext).inflate(R.layout.search_item_contact, null);
        SimpleDraweeView simpleDraweeView = contactView.findViewById(R.id.avatar);
        TextView titleTv = contactView.findViewById(R.id.title);
        String depart = "";

        // The department is looked up from the user id; with no user info, "" is passed. The path
        // line is hidden unless a valid department with a non-empty full path comes back.
        DepartObj obj = DepartObj.fromDepartId(userMeta == null ? "" : userMeta.id);
        depart = DepartObj.isValidDepart(obj) ? obj.getFullDepartPath() : "";

        TextView pathTv = contactView.findViewById(R.id.tvPath);
        if (TextUtils.isEmpty(depart)) {
            pathTv.setVisibility(View.GONE);
        } else {
            pathTv.setText(depart);
            pathTv.setVisibility(View.VISIBLE);
        }

        // The contact title is set as plain text, without em highlighting.
        titleTv.setText(elements.title);
        if (userMeta != null) {
            if (!TextUtils.isEmpty(userMeta.avatar)) {
                simpleDraweeView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                simpleDraweeView.setImageURI("");
            }

        }
        // A tap opens a chat with dbId parsed as a long. A parse error is printed and swallowed,
        // and this row does not log the click.
        contactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ChatMessageActivity.runActivity(mContext, StringUtils.toLong(elements.dbId), false);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return contactView;
    }

    /**
     * 按分组的文档类型创建对应的搜索结果项
     */
    private View getChildeViewByType(final SearchResultGroupModel.Elements elements, final int position) {
        View view = null;
        try {
            // docTypeId is parsed once per row. An unmatched type or an exception leaves view
            // null, and setValue then skips the row.
            switch (StringUtils.toInt(searchResultGroupModel.docTypeId)) {
                case 1://周报
                    view = getReportView(elements, elements.userInfo, 1, position);
                    break;
                case 2://外勤
                    view = getReportView(elements, elements.userInfo, 2, position);
                    break;
                case 3://任务
                    view = getReportView(elements, elements.userInfo, 3, position);
                    break;
                case 4://公告
                    view = getReportView(elements, elements.userInfo, 4, position);
                    break;
                case 6://同事
                    view = getReportView(elements, elements.userInfo, 6, position);
                    break;
                case 7://审批
                    view = getApprovalView(elements, elements.userInfo, position);
                    break;
                case 10://审批(RN)
                    view = getApprovalView(elements, elements.userInfo, position);
                    break;
                case 101://聊天记录
                    view = getMsgView(elements, position);
                    break;
                case 9://项目动态
                case 13://项目
                    // Types 9 and 13 both use report routing type 9, so a tap opens the first
                    // project news item, or the project when there is none.
                    view = getReportView(elements, elements.userInfo, 9, position); // 项目动态逻辑和报告框一致
                    break;
                case 12://项目
                    // Project rows ignore the element and take the ProjectModel at the same index
                    // from the group's projectModelList.
                    view = getProjectView(searchResultGroupModel.projectModelList, position);
                    break;
                case 102:
                    view = getContactView(elements, elements.userInfo);
                    break;
                case 103:
                    view = getContactView(elements, elements.userInfo);
                    break;
                case 5:
                case 105://文件
                    view = getDocumentView(elements, position);
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    private View getProjectView(List<ProjectModel> projectModelList, final int position) {
        // An empty list or an out-of-range position yields a blank placeholder View that is still
        // added to the list. For example, a list of 2 at position 2 gives a blank row.
        if (CollectionUtils.isEmpty(projectModelList) || projectModelList.size() <= position) {
            return new View(mContext);
        }
        final ProjectModel projectModel = projectModelList.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_item_project_recort, null);
        TextView nameTv = view.findViewById(R.id.tv_name);
        TextView dateTv = view.findViewById(R.id.date);
        TextView teamNameTV = view.findViewById(R.id.teamName);
        ImageView collectImage = view.findViewById(R.id.project_star);
        ProjectProgressView progress = view.findViewById(R.id.progress);
        TextView tv_progress = view.findViewById(R.id.progress_text);
        View archiveView = view.findViewById(R.id.archive);
        if(projectModel != null){

            nameTv.setText(projectModel.title);
            teamNameTV.setVisibility(View.GONE);

            dateTv.setVisibility(View.VISIBLE);
            // The date line shows the days remaining until dueDate.
            TaskListAdapterHelper.setRemainingDays(dateTv, projectModel.dueDate, false);

            if(projectModel.isArchived()){
                archiveView.setVisibility(View.VISIBLE);
            }else{
                archiveView.setVisibility(View.GONE);
            }
            if(projectModel.attention){
                collectImage.setVisibility(View.VISIBLE);
            }else{
                collectImage.setVisibility(View.GONE);
            }

            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The project id is passed to the detail opener as a string.
                    ProjectInvokeHelper.openProjectDetail(String.valueOf(projectModel.id));
                }
            });

            // The bar defaults to green. When dueDate is set and already in the past it turns red,
            // and a dueDate of 0 stays green.
            int progressColor = Color.parseColor("#48C2A9");
            if(projectModel.dueDate != 0){
                progressColor = projectModel.dueDate - System.currentTimeMillis() < 0 ? Color.parseColor("#FF7979") : Color.parseColor("#48C2A9");
            }
            progress.setProgressColor(progressColor);

            // Without task stats the bar and its text are hidden. Otherwise the bar scales done
            // against total, and the text reads, for example, "3/8".
            if (projectModel.taskStat == null) {
                tv_progress.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                tv_progress.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                progress.setMaxProgress(projectModel.taskStat.total);
                progress.setProgress(projectModel.taskStat.done);
                tv_progress.setText(projectModel.taskStat.done + "/" + projectModel.taskStat.total);
            }
            // Redraws the bar after its color and values change.
            progress.invalidate();
        }
        return view;
    }
}
