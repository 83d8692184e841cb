/*
 * Shows one announcement and lets its creator manage it. The announcement comes from a REST GET on
 * "announcements/{id}" (refreshDetail) or from cached JSON (showDetailContent); either way it is
 * stored in `announcement` and drawn by showDetail. showDetail fills the header views that
 * createHeaderView inflates and wires, so createHeaderView must have run first. Rich-text bodies
 * are wrapped into an HTML page for the WebView, and their image URLs are collected into a list
 * that the JavaScript image-click bridge uses. A creator who is an announcement admin can pick a
 * public-period end date, which is sent by PUT and then redrawn through showDetail.
 */
package com.pelvara.app.oa.announce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnouncementDetailModel;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.jsInterface.ImgClickInterface;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AssociateElement;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 */
public class AnnouncementDetailActivity extends DetailActivity implements View.OnClickListener {

    /**
     * These two panels act as a pair: the "more" button shows moreInfoLayout and hides
     * hideInfoLayout, and the "hide" button reverses that.
     */
    protected View hideInfoLayout;
    protected View moreInfoLayout;
    protected TextView workTitleView;
    protected TextView contentView;
    protected TextView createNameView;
    protected TextView accepterView;

    /**
     * The expanded panel repeats the creator and scope names and adds the formatted creation time.
     */
    protected TextView moreCreaterView;
    protected View moreAccepterLayout;

    protected View moreScoperLayout;
    protected TextView moreScoperTitleView;
    protected TextView moreScoperView;
    protected TextView moreCreateTimeView;

    /**
     * Stays hidden unless publicPeriodUntil is greater than zero.
     */
    protected LinearLayout publicPeriodLayout;
    protected TextView publicPeriodView;

    /**
     * receiptLayout is shown only when both the read and unread lists are non-null. receiptDialog
     * is created on the first click and reused after that.
     */
    protected View receiptLayout;
    protected TextView receiptContentView;
    protected ReceiptDialog receiptDialog;

    /**
     * Created the first time showDetail finds votes, then reused through clearVotes on later
     * redraws, so votes are never appended twice.
     */
    protected VoteElement voteElement;

    /**
     * Holds the attachment container and the associate element, added in createHeaderView, plus
     * the vote element that showDetail appends later.
     */
    protected LinearLayout attachmentLayout;
    protected AssociateElement associateElement;
    protected LabelView labelView;
    /**
     * Destroyed explicitly in onDestroy.
     */
    protected WebView webView;

    /**
     * The id goes under "announcementId", which onCreate reads whenever the deep-link flag is
     * absent.
     */
    public static void ActionIntent(Context context, String objectId) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra("announcementId", objectId);
        context.startActivity(intent);
    }

    /**
     * Stays null until the network or the cache supplies data, so the menu and option handlers
     * check it before use.
     */
    private AnnouncementDetailModel announcement;
    /**
     * The same instance is handed to ImgClickInterface in createHeaderView. collectImageUrls
     * clears and refills it rather than assigning a new list.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Makes autoOpenContent run only on the first showDetail. Later redraws (cache then network,
     * refresh after a comment, public-period edit) do not open content again.
     */
    private boolean autoOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Deep links carry the id under "id"; normal launches carry it under "announcementId".
        boolean isDeepLinkFlag = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLinkFlag) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = getIntent().getStringExtra("announcementId");
        }
        // collected is assigned only when a "from" extra exists; otherwise it keeps whatever value
        // it already holds.
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            collected = "collection".equals(from);
        }
        // The same code 104 is returned by getObjectTypeCode, passed to CommentActivity and
        // checked in onLocalDeleted.
        objectType = String.valueOf(104);
        title = getResources().getString(R.string.work_announcement);

        // objectId, objectType and title are assigned above so they already hold values when
        // super.onCreate runs.
        super.onCreate(savedInstanceState);
        // The header stays invisible until showDetail finishes and makes it visible.
        headerLayout.setVisibility(View.INVISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        bottomLayout.setText(getResources().getString(R.string.input_comment));
        // moreAccepterLayout is assigned in createHeaderView, so this line relies on that having
        // run during super.onCreate.
        moreAccepterLayout.setVisibility(View.GONE);
        // Posted so the toolbar has been laid out; before layout getHeight returns 0 and the
        // watermark offset would be wrong.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(AnnouncementDetailActivity.this, toolbar.getHeight(), Utils.dp2px(45f));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the creator's menu is changed. An admin creator gets the placeHold item, titled
        // "添加公示期" when publicPeriodUntil is 0 and "编辑公示期" otherwise. A non-admin creator loses the
        // delete item.
        if (announcement != null && Account.getInstance().isCurrentUserId(announcement.createdById)) {
            if (Account.getInstance().isAnnounceAdmin()) {
                MenuItem menuItem = menu.findItem(R.id.placeHold);
                if (menuItem != null) {
                    menuItem.setTitle(announcement.publicPeriodUntil == 0 ? "添加公示期" : "编辑公示期");
                    menuItem.setVisible(true);
                }
            } else {
                MenuItem menuItem = menu.findItem(R.id.delete);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the base class's teardown finishes first.
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The placeHold selection opens the date picker only once data has loaded and the user is
        // an admin. The item is still passed on to super.
        if (item.getItemId() == R.id.placeHold) {
            if (announcement != null && Account.getInstance().isAnnounceAdmin()) {
                showTimeWheel();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void autoOpenContent() {
        // Does nothing when App.context is null.
        if (App.context == null) return;
        AnnouncementDetailModel model = this.announcement;
        // autoOpen 1 opens the first attachment, in list order, that is an image or a document the
        // viewer supports. autoOpen 2 opens firstLink in WebActivity. Any other value opens
        // nothing.
        if (model.autoOpen == 1) {
            // open the first attachment that can be opened
            List<CommonFileModel> models = attachmentContainer.getFileList();
            if (models != null && !models.isEmpty()) {
                for (int i = 0; i < models.size(); i++) {
                    CommonFileModel attachment = models.get(i);
                    // Openable = previewable in the app: an image or a document type the online
                    // viewer supports.
                    if (OpenFiles.isFrescoSupportedFile(this, attachment.name)
                            || OpenFiles.isIDocViewSupportedFile(this, attachment.name)) {
                        attachmentContainer.openAttachment(attachment);
                        return;
                    }
                }
            }
        } else if (model.autoOpen == 2) {
            WebActivity.navWebActivity(this, model.firstLink, "");
        }
    }

    /**
     * Can run several times for one screen (cached JSON, network response, after a period edit),
     * so each step either overwrites its view or reuses the existing element.
     */
    private void showDetail() {
        // With no data, only the default title is set and everything else is skipped.
        if (announcement == null) {
            setTitle(R.string.announcement_detail);
            return;
        }
        if (!TextUtils.isEmpty(announcement.annTypeName)) {
            // A type name such as "X" gives the title "X详情".
            setTitle(String.format("%s详情", announcement.annTypeName));
        } else {
            setTitle(R.string.announcement_detail);
        }
        // Rebuilds the menu so onCreateOptionsMenu sees the loaded creator and publicPeriodUntil.
        invalidateOptionsMenu();
        likers = announcement.likeList;
        ownerId = announcement.createdById;

        // setMenuFlags(2) is called in every case except a collected announcement viewed by
        // someone other than its creator.
        if (collected && Account.getInstance().isCurrentUserId(ownerId)) {
            setMenuFlags(2);
        } else if (!collected) {
            setMenuFlags(2);
        }

        String creater = announcement.getCreatedByName();
        createNameView.setText(creater);

        // Scope users and @-scoped users are merged and their names joined. An empty result hides
        // the expanded scope row.
        List<UserMeta> scopeMeta = mergeUsers(announcement.scopeInfo, announcement.atScopeInfo);
        String scoper = UserMetaUtils.joinNames(scopeMeta);
        accepterView.setText(scoper);

        if (TextUtils.isEmpty(scoper)) {
            moreScoperLayout.setVisibility(View.GONE);
        } else {
            moreCreaterView.setText(creater);
            moreScoperView.setText(scoper);
        }

        moreScoperTitleView.setText(getString(R.string.text_scoper_see));
        moreCreateTimeView.setText(DateUtils.formatDateTime(announcement.createdAt));
        if (!TextUtils.isEmpty(announcement.title)) {
            workTitleView.setVisibility(View.VISIBLE);
            workTitleView.setText(announcement.title);
        }

        // A value of 0 or less means there is no public period, and the row stays hidden.
        if (announcement.publicPeriodUntil > 0) {
            PelvaraLog.debug("announcement", DateUtils.formatDate(announcement.publicPeriodUntil));
            publicPeriodLayout.setVisibility(View.VISIBLE);
            publicPeriodView.setText(DateUtils.formatDate(announcement.publicPeriodUntil));
        }
        // Hides the comment bar. This must run after onSuccess has made the bar visible, which is
        // why showDetail is called after that step.
        if (announcement.forbidComment == 1) {
            bottomLayout.setVisibility(View.GONE);
        }
        // Rich text goes to the WebView and plain text to contentView; one of the two is hidden.
        // Empty content leaves both as they were.
        if (!TextUtils.isEmpty(announcement.content)) {
            if (announcement.isRichText()) {
                webView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                String content = announcement.content;
                if (content != null) {
                    // Image URLs are collected from the raw content before the @-highlighting
                    // rewrites it.
                    collectImageUrls(content);
                    content = highlightAtUsers(announcement.content, announcement.atUserInfo, announcement.atGroupInfo);
                    // The account's SSL HTTP URL is the base URL, so relative links and images
                    // resolve against it.
                    webView.loadDataWithBaseURL(Account.getInstance().getSslHttpUrl(), wrapHtml(content), "text/html", "UTF-8", null);
                }
            } else {
                webView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // Plain text gets its @-mentions styled with replay_to_color by AtUtils instead of
                // HTML spans.
                AtUtils.showUserMetaText(this, contentView,
                        getResources().getColor(R.color.replay_to_color),
                        announcement.content, announcement.atUserInfo, announcement.atGroupInfo);
            }
        }

        String[] attachments = announcement.attachments;
        // Old-style attachment ids are passed on only when the array is non-empty.
        if (attachments.length > 0) {
            setAttachmentIds(attachments);
        }

        List<CommonFileModel> newAttachments = announcement.newAttachments;
        if (newAttachments != null) {
            setAttachments(newAttachments);
        }

        // Both receipt lists are required, because setReceiptStatus reads the size of each.
        if (announcement.readReceipt != null && announcement.unreadReceipt != null) {
            receiptLayout.setVisibility(View.VISIBLE);
            setReceiptStatus(receiptContentView, announcement.readReceipt, announcement.unreadReceipt);
            setReceiptClickListener(receiptContentView, announcement.readReceiptInfo, announcement.unreadReceiptInfo);
        }

        // The like row and its click handler appear only when likeCount is a non-empty string.
        if (!TextUtils.isEmpty(announcement.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            likeCount = announcement.likeCount;
            likeContentView.setText(String.format(getResources().getString(R.string.text_like_count), announcement.likeCount));
            setupLikesClick(this, likeContentView, announcement.likeList);
        }

        // Hides the view returned by associateElement.createView on each redraw.
        if (associateElement != null) {
            associateElement.createView(attachmentLayout).setVisibility(View.GONE);
        }

        // The icon is chosen again on every redraw, because the like list may have changed since
        // the last one.
        if (isLikedByCurrentUser()) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }

        if (announcement.elementsObject != null) {
            List<VoteModel> voteModels = announcement.elementsObject.getVotes();
            if (voteModels != null) {
                // The first set of votes creates a read-only element. Later sets clear it before
                // re-adding, so a redraw never duplicates votes.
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

        // The creator can edit labels through "announcements/{id}". The title reads label_add
        // while the list is empty and label once it holds any entries.
        if (Account.getInstance().isCurrentUserId(announcement.createdById)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(true);
            labelView.setUpdatePath("announcements/" + announcement.id);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> datas) {
                    if (datas == null || datas.isEmpty()) {
                        labelView.setTitle(R.string.label_add);
                    } else {
                        labelView.setTitle(R.string.label);
                    }
                }
            });
            labelView.setDataList(announcement.tagList);
        } else if (announcement.tagList != null && !announcement.tagList.isEmpty()) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(false);
            labelView.setDataList(announcement.tagList);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
        }

        // The header is revealed and the spinner hidden only after every view has been filled.
        headerLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (!autoOpened) {
            autoOpened = true;
            autoOpenContent();
        }
    }

    /**
     * Builds an XHTML page around the body. The CSS caps images at the viewport width, maps font
     * sizes 1–6 to 12–24px, zeroes block margins and padding, gives lists a 20px indent and wraps
     * pre text. The viewport meta makes the page fit the device width and keeps zoom enabled.
     */
    private String wrapHtml(String content) {
        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> <style>img{max-width:100% !important; width: auto; height:auto;}font[size=\"1\"],\n.font-size-set[commandvalue=\"1\"] {font-size: 12px;}\n" +
                "font[size=\"2\"],\n" +
                ".font-size-set[commandvalue=\"2\"] {font-size: 14px;}\n" +
                "font[size=\"3\"],\n" +
                ".font-size-set[commandvalue=\"3\"] {font-size: 18px;}\n" +
                "font[size=\"4\"],\n" +
                ".font-size-set[commandvalue=\"4\"] {font-size: 20px;}\n" +
                "font[size=\"5\"],\n" +
                ".font-size-set[commandvalue=\"5\"] {font-size: 22px;}\n" +
                "font[size=\"6\"],\n" +
                ".font-size-set[commandvalue=\"6\"] {font-size: 24px;}" +
                "article,aside,blockquote,button,code,dd,details,div,dl,dt,fieldset,figcaption,figure,footer,form,h1,h2,h3,h4,h5,h6,header,hgroup,hr,input,legend,li,menu,nav,p,pre,section,td,textarea,th {    margin: 0;    padding: 0;    -webkit-box-sizing: border-box;    -moz-box-sizing: border-box;    -ms-box-sizing: border-box;    -o-box-sizing: border-box;    box-sizing: border-box}" +
                "ol, ul{    margin: 0;    padding-left:20px;    -webkit-box-sizing: border-box;    -moz-box-sizing: border-box;    -ms-box-sizing: border-box;    -o-box-sizing: border-box;    box-sizing: border-box}" +
                "pre {\n" +
                "    white-space: pre-wrap;\n" +
                "    word-wrap: break-word;\n" +
                "}" +
                "</style></head><body style=\"margin: 0px;\">";
        String footer = "</body></html>";
        return header + content + footer;
    }

    /**
     * For each @-user and @-group id, every opening span with that id gets an inline colour. For
     * example, with id u1, <span id="u1" becomes <span id="u1" style="color:#289bf0". replaceAll
     * treats the search text as a regular expression. Null lists are skipped, and empty content is
     * returned unchanged.
     */
    private String highlightAtUsers(String content, List<UserMeta> atUsers, List<UserMeta> atGroups) {
        if (TextUtils.isEmpty(content)) return content;
        if (atUsers != null) {
            for (UserMeta userMeta : atUsers) {
                String str = "<span id=\"" + userMeta.id + "\"";
                content = content.replaceAll(str, str + " style=\"color:#289bf0\"");
            }
        }
        if (atGroups != null) {
            for (UserMeta userMeta : atGroups) {
                String str = "<span id=\"" + userMeta.id + "\"";
                content = content.replaceAll(str, str + " style=\"color:#289bf0\"");
            }
        }
        return content;
    }

    private void collectImageUrls(String content) {
        // collects the http(s) urls of all <img> tags in the content
        imageUrls.clear();
        Pattern compile = Pattern.compile("<img[^>]*src=(.*?)[^>]*?>");
        Matcher matcher = compile.matcher(content);
        while (matcher.find()) {
            String url = matcher.group();
            Pattern urlPattern = Pattern.compile("(https?://(.*?))(\"|>|\\s+)");
            Matcher urlMatcher = urlPattern.matcher(url);
            while (urlMatcher.find()) {
                imageUrls.add(urlMatcher.group(1));
            }
        }
    }

    /**
     * Each click passes the lists captured here into the dialog. A click while the dialog is
     * already showing is ignored.
     */
    protected void setReceiptClickListener(View receiptContentView, final ArrayList<UserMeta> readReceiptInfo, final ArrayList<UserMeta> unreadReceiptInfo) {
        receiptContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (receiptDialog == null) {
                    receiptDialog = new ReceiptDialog(AnnouncementDetailActivity.this);
                    receiptDialog.setData(readReceiptInfo, unreadReceiptInfo);
                    receiptDialog.show();
                } else if (!receiptDialog.isShowing()) {
                    receiptDialog.setData(readReceiptInfo, unreadReceiptInfo);
                    receiptDialog.show();
                }
            }
        });
    }

    protected void setReceiptStatus(TextView receiptContentView, ArrayList<String> readReceipt, ArrayList<String> unreadReceipt) {
        // The first branch is taken exactly when the unread list is non-empty. With 3 read and 2
        // unread it formats receiptstatus with "2" and "5". With 4 read and 0 unread it formats
        // all_readed with "4".
        receiptContentView.setText(readReceipt.size() != readReceipt.size() + unreadReceipt.size() ? String.format(getString(R.string.receiptstatus), String.valueOf(unreadReceipt.size()), String.valueOf(readReceipt.size() + unreadReceipt.size())) : String.format(getString(R.string.all_readed), String.valueOf(readReceipt.size() + unreadReceipt.size())));
    }

    @Override
    protected void replyToComment(Comment comment) {
        // The comment argument is not used. Every reply opens CommentActivity for this object with
        // request code 1000, which onActivityResult handles. The position extra defaults to -1.
        startActivityForResult(CommentActivity.getIntent(this, objectId, 104, getIntent().getIntExtra("position", -1)), 1000);
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return announcement;
    }

    @Override
    protected int getObjectTypeCode() {
        return 104;
    }

    @Override
    protected void refreshDetail() {
        // The request is tagged with this activity.
        GetRequest request = PelvaraRestClient.get("announcements/" + objectId);
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<AnnouncementDetailModel>>() {
            @Override
            public void onError(String error, String msg) {
                // A toast is shown for every error. Two of the codes also close the screen, and
                // one goes through finishAfterDelete with this object type.
                Toast.makeText(AnnouncementDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                if ("40002".equals(error)
                        || "40017".equals(error)) {
                    finish();
                }
                if ("40012".equals(error)) {
                    finishAfterDelete(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<AnnouncementDetailModel> response) {
                // Shows the comment bar before showDetail so that showDetail can hide it again
                // when forbidComment is 1.
                bottomLayout.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                announcement = response.data;
                showDetail();
                // The detail is cached under objectId and objectType only after it has been drawn.
                cacheDetail(objectId, objectType, announcement);
            }
        });
    }

    @Override
    protected View createHeaderView() {
        View headerView = layoutInflater.inflate(R.layout.activity_announce_detail, null);
        webView = headerView.findViewById(R.id.mWebView);

        // Once a page finishes loading, the image-click script is injected. Every link the page
        // navigates to opens in WebActivity, and returning true keeps the WebView itself on the
        // announcement.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                setImageClickListener();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebActivity.navWebActivity(view.getContext(), url, "");
                return true;
            }
        });
        // JavaScript must be on for the injected script. The bridge name "ImgClickListener" must
        // match window.ImgClickListener in imageClickScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ImgClickInterface(this, imageUrls), "ImgClickListener");

        hideInfoLayout = headerView.findViewById(R.id.layout_hide_info);
        moreInfoLayout = headerView.findViewById(R.id.layout_more_info);
        workTitleView = headerView.findViewById(R.id.textview_work_title);
        contentView = headerView.findViewById(R.id.textview_work_content);
        createNameView = headerView.findViewById(R.id.textview_create_name);
        accepterView = headerView.findViewById(R.id.textview_accepter);

        moreCreaterView = headerView.findViewById(R.id.textview_more_creater);
        moreAccepterLayout = headerView.findViewById(R.id.layout_more_accepter);
        moreScoperLayout = headerView.findViewById(R.id.layout_more_scoper);
        moreScoperTitleView = headerView.findViewById(R.id.text_more_scoper_title);
        moreScoperView = headerView.findViewById(R.id.textview_more_scoper);
        moreCreateTimeView = headerView.findViewById(R.id.textview_more_createtime);

        receiptLayout = headerView.findViewById(R.id.layout_receipt);

        receiptContentView = headerView.findViewById(R.id.textview_receipt_content);
        // showDetail replaces this listener through setReceiptClickListener whenever receipt data
        // exists.
        receiptContentView.setOnClickListener(this);


        publicPeriodLayout = headerView.findViewById(R.id.layout_public_period);
        publicPeriodView = headerView.findViewById(R.id.public_period_text);

        headerView.findViewById(R.id.textview_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.VISIBLE);
                hideInfoLayout.setVisibility(View.GONE);
            }
        });
        headerView.findViewById(R.id.textview_hide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.GONE);
                hideInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        attachmentContainer = new AttachmentContainer(this, false);
        attachmentContainer.getNineGridView().setOnImageItemClickListener(new NineGridView.ImageItemClickListener() {
            @Override
            public void onImageItemClick(Context context, NineGridView nineGridView, int position, List<ImageInfo> infoList) {
                // With 8 or more images, a tap at index 7 or later opens MorePictureScanActivity
                // with the full list. For example, with 12 images a tap at index 7 goes there,
                // while with 5 images a tap at index 4 uses the adapter's default handling.
                if (infoList.size() >= 8 && position >= 7) {
                    Intent intent = new Intent(AnnouncementDetailActivity.this, MorePictureScanActivity.class);
                    intent.putExtra("info", (Serializable) infoList);
                    AnnouncementDetailActivity.this.startActivity(intent);
                } else {
                    attachmentContainer.getNineGridAdapter().onImageItemClick(context, nineGridView, position, infoList);
                }
            }
        });
        attachmentLayout = headerView.findViewById(R.id.attachment_container);
        attachmentLayout.addView(attachmentContainer.getContainer());

        // The associate element is read-only and sits 10dp below the attachments.
        EModel model = new EModel();
        model.setName(getString(R.string.associate));
        associateElement = new AssociateElement(model, associateProcessor);
        associateElement.setEditable(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Utils.dp2px(10f), 0, 0);
        attachmentLayout.addView(associateElement.createView(attachmentLayout), layoutParams);

        labelView = headerView.findViewById(R.id.label_view);

        return headerView;
    }

    @Override
    protected void showDetailContent(String detailContent) {
        // Empty content is ignored. A parse failure is printed and swallowed, so whatever the
        // screen showed before stays in place.
        try {
            if (!TextUtils.isEmpty(detailContent)) {
                announcement = Convert.fromJson(detailContent, AnnouncementDetailModel.class);
                showDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLocalDeleted(String objectType) {
        super.onLocalDeleted(objectType);
        // An OnRefreshEvent is posted only when the deleted object's type parses to 104.
        if (StringUtils.toInt(objectType) == 104) {
            EventBus.getDefault().post(new OnRefreshEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 comes from replyToComment. After a successful comment both the detail
        // and the comment list are reloaded.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshDetail();
            // 评论后需要刷新界面
            fetchComments();
        }
    }

    public void setImageClickListener() {
        HybridUtils.evaluateScript(webView, imageClickScript, null);
    }

    /**
     * Sets onclick on the img elements present when the script runs. Each click passes the image's
     * src to the bridge.
     */
    String imageClickScript = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.ImgClickListener.onImageClick(this.src);      }  }})()";

    /**
     * The picker starts at the later of the current end date and now, and nothing before now can
     * be chosen. For example, an end date that has already passed starts the picker at now, while
     * one a month ahead starts it there.
     */
    public void showTimeWheel() {
        long nowtime = System.currentTimeMillis();
        long low = announcement.publicPeriodUntil;
        if (low < nowtime) {
            low = nowtime;
        }
        long defaultYmd = low;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setTime(defaultYmd);
        builder.setMinTime(nowtime);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

            @Override
            public void onClick(View btn, int year, int month, int day, int hour, int minute, int second, int earlyMillis) {
                showDialog();
                // The picked hour, minute and second are discarded; the period always ends at
                // 23:59:59 of the chosen day.
                final long endTime = TimePickerDialog.toTimeInMillis(year, month, day, 23, 59, 59);
                JSONObject object = new JSONObject();
                // If put throws, the exception is printed and the request still goes out with
                // whatever the object holds.
                try {
                    object.put("publicPeriodUntil", endTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PutRequest request = PelvaraRestClient.put("announcements/" + announcement.id);
                request.tag(AnnouncementDetailActivity.this);
                request.body(object.toString());
                request.execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String error, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> data) {
                        // The message is chosen before the field is updated, so a period that was
                        // 0 reports "添加成功" and an existing one reports "编辑成功".
                        showToast(announcement.publicPeriodUntil == 0 ? "添加成功" : "编辑成功");
                        announcement.publicPeriodUntil = endTime;
                        // showDetail shows the new date and rebuilds the menu, so the item title
                        // changes to the edit wording.
                        OnSimpleEvent event = new OnSimpleEvent(2);
                        EventBus.getDefault().post(event);
                        showDetail();
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading dialog opened by showDialog, whether the request
                        // succeeded or failed.
                        dismissDialog();
                    }
                });
            }
        });
        TimePickerDialog normalDialog = builder.create();
        normalDialog.show();
    }
}
